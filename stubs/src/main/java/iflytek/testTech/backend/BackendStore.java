/* Stand-in for the iTest backend server's storage, see the class comment and BackendServer. */
package iflytek.testTech.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the iTest backend's storage (used by BackendServer): the state that the endpoints
 * keep, in the data folder given at start.
 * <pre>
 * store.json         users, tokens, devices, feedback, articles, outbox (the mails the server would send)
 * icons/             the avatars uploaded through user/update
 * uploads/&lt;totalSHA&gt;/ the files uploaded through data/upload (parts/ while chunks are missing)
 * releases/          the app's releases, put there by hand: &lt;anything&gt;_&lt;versionCode&gt;.apk,
 *                    with an optional &lt;same name&gt;.txt beside it holding the change log
 * </pre>
 */
class BackendStore {

    private static final Pattern RELEASE_NAME = Pattern.compile(".*_(\\d{1,9})\\.apk");

    final File dataDir;
    private final File stateFile;
    private final JSONObject state;

    BackendStore(File dataDir) throws IOException {
        this.dataDir = dataDir;
        dir("releases");
        stateFile = new File(dataDir, "store.json");
        state = stateFile.exists()
                ? JSON.parseObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
    }

    /** A map of the state by name (users, tokens, devices), made when first asked. */
    JSONObject map(String name) {
        JSONObject map = state.getJSONObject(name);
        if (map == null) {
            map = new JSONObject();
            state.put(name, map);
        }
        return map;
    }

    /** A list of the state by name (feedback, articles, outbox), made when first asked. */
    JSONArray list(String name) {
        JSONArray list = state.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            state.put(name, list);
        }
        return list;
    }

    JSONObject user(String account) {
        return account == null ? null : map("users").getJSONObject(account);
    }

    /** The account a token was given to, null for a missing or unknown token. */
    String accountOf(String token) {
        return token == null || token.isEmpty() ? null : map("tokens").getString(token);
    }

    void save() throws IOException {
        File tmp = new File(dataDir, "store.json.tmp");
        Files.write(tmp.toPath(), JSON.toJSONString(state, SerializerFeature.PrettyFormat)
                .getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    JSONObject copy() {
        return JSON.parseObject(state.toJSONString());
    }

    File dir(String path) {
        File dir = new File(dataDir, path);
        dir.mkdirs();
        return dir;
    }

    /** The release of that version code, or the newest one for -1; null when there is none. */
    File release(int versionCode) {
        File found = null;
        File[] files = dir("releases").listFiles();
        if (files != null) {
            for (File file : files) {
                int code = versionCode(file);
                if (code >= 0 && (versionCode == -1 ? found == null || code > versionCode(found) : code == versionCode)) {
                    found = file;
                }
            }
        }
        return found;
    }

    static int versionCode(File release) {
        Matcher matcher = RELEASE_NAME.matcher(release.getName());
        return release.isFile() && matcher.matches() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    static String changeLog(File release) throws IOException {
        String name = release.getName();
        File log = new File(release.getParentFile(), name.substring(0, name.length() - 4) + ".txt");
        return log.isFile()
                ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim()
                : "版本 " + versionCode(release);
    }
}
