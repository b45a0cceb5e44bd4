package iflytek.testTech.propertytool;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.Robolectric;

import iflytek.testTech.backend.BackendServer;
import iflytek.testTech.propertytool.core.CoreService;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.tools.SocketClient;
import iflytek.testTech.propertytool.util.PrefsCache;

/**
 * Starts, once per test JVM, the servers the app talks to: Assist (001_part, in-process, with
 * stubs/device first on PATH) and the backend stand-in, which the app's "baseUrl" setting points at.
 */
public class TestServers {
    private static BackendServer backend;
    /** The running CoreService; CommandReceiver holds it weakly, as the system holds it on a phone. */
    private static CoreService core;

    /** CoreService, as the Monitor tab starts it: it registers CommandReceiver. */
    public static void startCore() {
        PrefsCache.putBoolean("isStarted", false);
        core = Robolectric.setupService(CoreService.class);
    }
    /** The backend stand-in's data folder (store.json, releases/, uploads/...). */
    public static File backendDir;

    public static void startAssist() throws Exception {
        if (SocketClient.isServerRunning()) {
            return;
        }
        // Assist is in the default package, so it is reached by name.
        Class<?> assistClass = Class.forName("Assist");
        final Object assist = assistClass.getConstructor().newInstance();
        final Method run = assistClass.getMethod("run", boolean.class);
        Thread thread = new Thread(() -> {
            try {
                run.invoke(assist, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The backend stand-in, started on a free port; the app's setting points at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backendDir = Files.createTempDirectory("backend").toFile();
            backend = BackendServer.start(0, backendDir);
        }
        PrefsCache.putString("baseUrl", backend.baseUrl());
        resetClient();
        return backend;
    }

    /** The app's API client reads the baseUrl setting when it is built; the next call builds it anew. */
    public static void resetClient() throws Exception {
        Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * FileProvider keeps the roots it read in a static cache, but each test has an external storage
     * folder of its own: a test that shares files starts from an empty cache.
     */
    public static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
