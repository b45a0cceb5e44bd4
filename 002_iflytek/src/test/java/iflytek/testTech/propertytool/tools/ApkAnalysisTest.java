/*
 * Builds an APK by copying the light plug-in's APK from the app's assets, swapping in a manifest
 * compiled by aapt and adding a generated classes.dex and one asset. It then installs the APK and
 * picks it in SelectAppActivity through choose. The analysis JSON under appDir/apkInfos is checked
 * against sizes recomputed from the zip. ApkAnalyseActivity is then opened with the returned
 * intent to check the shown values and the upload toast. A second test gives the dex class 32768
 * interfaces and writes a rule file. A third checks that clearing the picker's filter restores the
 * list in the same order.
 */
package iflytek.testTech.propertytool.tools;

import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.install;
import static iflytek.testTech.propertytool.tools.ToolJobs.click;
import static iflytek.testTech.propertytool.tools.ToolJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.immutable.ImmutableMethodParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.activity.ApkAnalyseActivity;
import iflytek.testTech.propertytool.activity.SelectAppActivity;
import iflytek.testTech.propertytool.adapters.AppListAdapter;
import iflytek.testTech.propertytool.beans.AppItem;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.PrefsCache;

/**
 * APK analysis: an installed app whose APK is the light plug-in's (from the assets) with a small dex added is
 * chosen in the picker; ApkProcessor's figures are written, shown and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkAnalysisTest {
    /**
     * Package of both the generated manifest and the installed app; the picker row is found by it
     * and the JSON file is named after it.
     */
    private static final String PKG = "iflytek.testTech.plugin.light";

    @Test
    public void choosingAnAppAnalysesItsApkShowsTheSumsAndUploadsThem() throws Exception {
        // Starts the backend and registers and logs in a user, so that PrefsCache holds a token
        // when the confirm button uploads later.
        TestServers.backend();
        ApiClient.getInstance().register("tools9", "secret", "tools9@example.com", "", "").blockingFirst();
        PrefsCache.putString("token", ApiClient.getInstance().login("tools9", "secret").blockingFirst()
                .getJSONObject("data").getString("token"));
        // Empty interface list: the dex holds one class with three methods, so dexMethodsCount is
        // expected to be 3.
        File apk = apk(Files.createTempDirectory("apk").toFile(), Collections.emptyList());
        Intent result = choose(apk);

        // The intent's "file" extra must point exactly at this file.
        File json = new File(AppConfig.appDir + "/apkInfos", PKG + ".json");
        assertEquals(json, result.getSerializableExtra("file"));
        JSONObject figures = JSONObject.parseObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
        // Recomputes the res and assets sums from the APK itself by adding each entry's compressed
        // size by name prefix, so the analysis must report compressed sizes to match.
        long res = 0;
        long assets = 0;
        try (ZipFile zip = new ZipFile(apk)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                res += entry.getName().startsWith("res/") ? entry.getCompressedSize() : 0;
                assets += entry.getName().startsWith("assets/") ? entry.getCompressedSize() : 0;
            }
        }
        assertEquals(PKG, figures.getString("appPkg"));
        // Compared as one JSON array string, in the order the manifest declares the permissions.
        assertEquals("[\"android.permission.CAMERA\",\"android.permission.FLASHLIGHT\",\"android.permission.WAKE_LOCK\"]",
                figures.getString("permissions"));
        assertEquals(PKG + ".MainActivity", figures.getJSONArray("activities").getJSONObject(0).getString("name"));
        assertEquals(PKG + ".SettingActivity", figures.getJSONArray("activities").getJSONObject(1).getString("name"));
        assertEquals(PKG + ".LightService", figures.getJSONArray("services").getJSONObject(0).getString("name"));
        assertEquals(PKG + ".LightReceiver", figures.getJSONArray("receivers").getJSONObject(0).getString("name"));
        // Equals the three methods the apk helper generates.
        assertEquals(3, figures.getIntValue("dexMethodsCount"));
        assertEquals(apk.length(), figures.getLongValue("apkSize"));
        assertEquals(res, figures.getLongValue("resSize"));
        assertEquals(assets, figures.getLongValue("assetsSize"));
        // Both sums are non-zero (res entries come from the copied plug-in, assets/torch.txt is
        // added), so the equalities above cannot pass on zeros.
        assertTrue(res > 0 && assets > 0);

        // Opens the analysis screen with the same intent the picker started.
        ApkAnalyseActivity screen = Robolectric.buildActivity(ApkAnalyseActivity.class, result).setup().get();
        TextView methods = screen.findViewById(R.id.methodCount);
        // The method count is polled before the other fields are read, so the screen has its
        // values.
        waitFor(() -> "3".equals(methods.getText().toString()));
        assertEquals("闪光灯测试", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        // The APK holds a single dex, so the multi-dex field reads 1.
        assertEquals("1", ((TextView) screen.findViewById(R.id.multiDex)).getText().toString());
        // Confirm uploads the figures; after the success toast the confirm button must be hidden.
        click(screen, R.id.app_confirm);
        waitFor(() -> ShadowToast.showedToast("上传成功"));
        assertEquals(View.GONE, screen.findViewById(R.id.app_confirm).getVisibility());
    }

    /**
     * 32767 is the largest signed 16-bit value, so this checks that the count stays 3 when the
     * class and parameter type ids lie past it.
     */
    @Test
    public void aDexOfOver32767TypesIsCountedAndASensitiveRuleKeepsItsMatch() throws Exception {
        // the rules file beside the app's folder on the storage: exported components
        File rules = new File(new File(AppConfig.appDir).getParentFile(), "plugin/SafeCheck.txt");
        // The plugin folder may not exist yet, so it is created before the one-line rule file is
        // written.
        rules.getParentFile().mkdirs();
        Files.write(rules.toPath(), "android:exported=true=导出的组件=true".getBytes("UTF-8"));
        // interfaces named before the class give it and its methods' parameter type ids above 32767
        List<String> interfaces = new ArrayList<>();
        // Interface names numbered 0 to 32767.
        for (int i = 0; i < 32768; i++) {
            interfaces.add("La/I" + i + ";");
        }
        Intent result = choose(apk(Files.createTempDirectory("apk").toFile(), interfaces));
        JSONObject figures = JSONObject.parseObject(new String(Files.readAllBytes(
                ((File) result.getSerializableExtra("file")).toPath()), "UTF-8"));
        assertEquals(3, figures.getIntValue("dexMethodsCount"));
        // One rule gives one list entry, and MainActivity is the only component declared exported
        // in the manifest, so it is the sole match.
        assertEquals(1, figures.getJSONArray("sensitiveDeclareList").size());
        assertEquals("[\"" + PKG + ".MainActivity\"]", figures.getJSONArray("sensitiveDeclareList")
                .getJSONObject(0).getString("sensitiveDeclares"));
    }

    /**
     * Two apps are installed so the list has an order to keep; after typing "1" and clearing it,
     * the names must come back equal and in the same order.
     */
    @Test
    public void clearingTheFilterKeepsTheAppsInTheirOrder() throws Exception {
        install("com.example.one", "1号", null);
        install("com.example.two", "2号", null);
        SelectAppActivity picker = Robolectric.setupActivity(SelectAppActivity.class);
        ListView list = picker.findViewById(R.id.appList);
        // The adapter may not be set when setupActivity returns, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        List<String> shown = names((AppListAdapter) list.getAdapter());
        EditText filter = picker.findViewById(R.id.filter_edit);
        filter.setText("1");
        filter.setText("");
        assertEquals(shown, names((AppListAdapter) list.getAdapter()));
    }

    /**
     * Copies the item names in adapter order so lists can be compared by value.
     */
    private static List<String> names(AppListAdapter apps) {
        List<String> names = new ArrayList<>();
        for (AppItem item : apps.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    /** Installs the APK as the light plug-in's, chooses it in the picker and returns the screen it opens. */
    private static Intent choose(File apk) throws Exception {
        install(PKG, "闪光灯测试", apk);
        SelectAppActivity picker = Robolectric.setupActivity(SelectAppActivity.class);
        ListView list = picker.findViewById(R.id.appList);
        waitFor(() -> list.getAdapter() != null);
        AppListAdapter apps = (AppListAdapter) list.getAdapter();
        // Linear search for PKG's row; if the package is not in the list, get throws
        // IndexOutOfBoundsException and the test fails.
        int position = 0;
        while (!PKG.equals(apps.getItems().get(position).getInfo().getPackageName())) {
            position++;
        }
        // Taps the row through the ListView, with the position also passed as the row id, then
        // confirms the choice.
        list.performItemClick(apps.getView(position, null, list), position, position);
        click(picker, R.id.app_confirm);
        Application app = RuntimeEnvironment.getApplication();
        // Waits until the picker has started the next screen; getNextStartedActivity then removes
        // that intent from the queue, unlike peek.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The light plug-in's APK with a dex of one class (with the given interfaces) and three methods, one asset,
     * and a manifest of three permissions, two activities (the first exported), a service and a receiver.
     */
    private static File apk(File dir, List<String> interfaces) throws Exception {
        // Three public abstract void methods on Torch, each with one Bulb parameter and no code,
        // so only method and type ids enter the dex.
        List<ImmutableMethod> methods = new ArrayList<>();
        for (String name : new String[]{"on", "off", "blink"}) {
            methods.add(new ImmutableMethod("Lcom/example/Torch;", name,
                    Collections.singletonList(new ImmutableMethodParameter("Lcom/example/Bulb;", null, null)), "V",
                    AccessFlags.PUBLIC.getValue() | AccessFlags.ABSTRACT.getValue(), null, null, null));
        }
        File dex = new File(dir, "classes.dex");
        DexFileFactory.writeDexFile(dex.getPath(), new ImmutableDexFile(Opcodes.getDefault(), Collections.singleton(
                new ImmutableClassDef("Lcom/example/Torch;", AccessFlags.PUBLIC.getValue() | AccessFlags.ABSTRACT.getValue(),
                        "Ljava/lang/Object;", interfaces, null, null, null, methods))));
        File apk = new File(dir, "light.apk");
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("external/light.apk");
             ZipInputStream in = new ZipInputStream(asset);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // Each entry is rewritten under a new ZipEntry that carries only its name, so the
            // output stream works out size, CRC and deflate compression itself; the manifest entry
            // gets the compiled bytes instead.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                if (entry.getName().equals("AndroidManifest.xml")) {
                    out.write(manifest(dir));
                } else {
                    copy(in, out);
                }
            }
            // The dex and the asset go after the copied entries; a classes.dex already present in
            // the plug-in would be a duplicate name and putNextEntry would throw ZipException.
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(Files.readAllBytes(dex.toPath()));
            out.putNextEntry(new ZipEntry("assets/torch.txt"));
            // Default-charset bytes, but the text is ASCII, so the bytes are the same on any host.
            out.write("flash".getBytes());
        }
        return apk;
    }

    /** The manifest as aapt compiles it. */
    private static byte[] manifest(File dir) throws Exception {
        // Names use the PKG placeholder, which is replaced below, so the package attribute and
        // every component name share the constant.
        String tags = "<uses-permission android:name='android.permission.CAMERA'/>"
                + "<uses-permission android:name='android.permission.FLASHLIGHT'/><uses-permission android:name='android.permission.WAKE_LOCK'/>"
                + "<application android:label='闪光灯测试'><activity android:name='PKG.MainActivity' android:exported='true'/><activity android:name='PKG.SettingActivity'/>"
                + "<service android:name='PKG.LightService'/><receiver android:name='PKG.LightReceiver'/></application>";
        File xml = new File(dir, "AndroidManifest.xml");
        Files.write(xml.toPath(), ("<manifest xmlns:android='http://schemas.android.com/apk/res/android' package='PKG'>"
                + tags + "</manifest>").replace("PKG", PKG).getBytes("UTF-8"));
        File compiled = new File(dir, "manifest.ap_");
        // Runs aapt from PATH against framework resources at a fixed system path, so the host
        // needs both; -f overwrites an earlier output, and inheritIO sends aapt's messages to the
        // test's console.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", xml.getPath(), "-F", compiled.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk").inheritIO().start();
        // A non-zero exit fails here instead of later with an unreadable manifest.
        assertEquals(0, aapt.waitFor());
        // aapt writes a resource package; only its binary AndroidManifest.xml entry is returned.
        try (ZipFile zip = new ZipFile(compiled)) {
            return IOUtils.toByteArray(zip.getInputStream(zip.getEntry("AndroidManifest.xml")));
        }
    }

    private static void copy(InputStream in, ZipOutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        // Copies the current zip entry only: read returns -1 at the entry's end, which ends the
        // loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
