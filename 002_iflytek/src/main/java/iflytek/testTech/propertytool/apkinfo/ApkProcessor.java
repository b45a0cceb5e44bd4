/*
 * Analyses an APK file as a zip archive and returns a pretty-printed JSON report. main opens the
 * archive and hands it to processApk. processApk parses AndroidManifest.xml first, then walks
 * every entry once: it sizes the res/ and assets/ trees, lists dex files and native libraries, and
 * recurses into native libraries that are themselves zips. It decodes resources.arsc last. main
 * then adds the file size and the installed app's name and version before serialising. The static
 * recursionLevel is shared by nested processApk calls and limits arsc decoding to the outer
 * archive.
 */
package iflytek.testTech.propertytool.apkinfo;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import brut.androlib.AndrolibException;
import brut.androlib.res.data.ResResSpec;
import brut.androlib.res.data.ResResource;
import brut.androlib.res.data.value.ResStringValue;
import brut.androlib.res.decoder.ARSCDecoder;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.util.PackageQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解析apk文件
 */
public class ApkProcessor {

    /**
     * Rule file on external storage; initSensitiveDeclareList tolerates its absence.
     */
    private static String sensitiveCheckFile =
        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "plugin/SafeCheck.txt";

    /**
     * Depth of nested processApk calls, where 0 means the outer APK; being static, it is shared by
     * every analysis in the process.
     */
    private static int recursionLevel = 0;

    private static String mappingFile;

    public static final String OS_ID = "android";

    /**
     * 解析apk文件
     *
     * @param path apk的地址
     * @return 分析结果的JSON字符串
     */
    public static String main(String path) throws IOException {
        Log.i("iTest", "analyse started");
        File apkFile = new File(path);
        // processApk closes this archive when it finishes.
        ZipFile apkZip = new ZipFile(path);
        // bundleBinary为false
        AppEntity retv = processApk(apkZip, false);
        retv.setOsid(OS_ID);// 设置操作系统

        // 获取apk大小(单位byte)
        long apkSize = apkFile.length();
        // 设置apk大小
        retv.setApkSize(apkSize);

        // 获取应用名称和版本信息
        PackageQuery pq = PackageQuery.getInstance(LauncherApplication.getContext());
        // Looks up the installed package by the name read from the APK; the values are used only
        // when exactly three come back, in the order name, version, version code.
        String[] info = pq.getAppSummary(retv.getAppPkg());
        if(info != null && info.length==3){
        	// info - [appName, version, versionCode]
            retv.setAppName(info[0]);
            retv.setVersion(info[1]);
            retv.setVersionCode(info[2]);
        }

        // 序列化为JSON后解析，再重新输出
        String exposedJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(retv);
        final String json = new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(exposedJson));
        Log.i("iTest", "analyse finished");
        return json;
    }

    private static AppEntity processApk(ZipFile apkZip, boolean bundleBinary) throws IOException {
        // The enumeration is taken before the manifest is read but walked afterwards, so the
        // manifest entry itself is also recorded in the loop.
        Enumeration<? extends ZipEntry> entries = apkZip.entries();
        AppEntity result = new AppEntity();
        ZipEntry arscRes = null;// zip包内的arsc资源
        result.setBundleApk(bundleBinary);
        long resFileSize = 0;
        long assetsFileSize = 0;
        // 存储文件名及大小
        List<FileSize> fileSizeList = new ArrayList<FileSize>();

        MethodEntity method = null;
        // 获取AndroidManifest.xml
        ZipEntry manifestEntry = apkZip.getEntry("AndroidManifest.xml");
        // Runs before the entry loop, so whatever manifest parsing puts into result, such as
        // appName, is already there when handleArscData reads it at the end.
        if (manifestEntry != null) {
            Log.i("iTest", "analyse AndroidManifest");
            InputStream manifestIns = apkZip.getInputStream(manifestEntry);
            if (sensitiveCheckFile != null) {
                result.initSensitiveDeclareList(sensitiveCheckFile);
            }
            // 进行AndroidManifest解析
            XmlProcessor.processXml(manifestIns, result);
            manifestIns.close();
            // 从AndroidManifest.xml的package字段取不到的话，另行从apk中取应用的包名
            if (TextUtils.isEmpty(result.getAppPkg())) {
                result.setAppPkg(XmlProcessor.getAppPackageName(apkZip));
            }

            if (TextUtils.isEmpty(result.getAppPkg())) {
                result.setAppPkg(XmlProcessor.getAppPackageName(apkZip));
            }
        }

        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            Log.i("iTest", "analyse others:" + entry.getName());
            // All sizes here are compressed sizes; each res/ or assets/ file goes into its tree
            // and into the running total.
            if (entry.getName().startsWith("res/")) {
                // 获取resFiles 转换数据
                result.addFileEntity(entry.getName(), entry.getCompressedSize());
                resFileSize += entry.getCompressedSize();
            } else if (entry.getName().startsWith("assets/")) {
                // assetsFiles 转换数据
                result.addFileEntity(entry.getName(), entry.getCompressedSize());
                assetsFileSize += entry.getCompressedSize();
            } else if (entry.getName().startsWith("lib/armeabi")) {
                InputStream is = apkZip.getInputStream(entry);
                // The library is copied out to a temp file because ZipFile needs a file in order
                // to probe whether it is itself an archive.
                File tempFileHandler = File.createTempFile("sodeps", ".so");
                FileOutputStream fos = new FileOutputStream(tempFileHandler);
                byte[] buffer = new byte[32768];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                // 若so实为zip包，则作为bundle递归解析
                ZipFile bundleZip = null;
                try {
                    // A ZipException means a plain library: bundleZip stays null and the entry is
                    // listed as a .so.
                    bundleZip = new ZipFile(tempFileHandler);
                }
                catch (ZipException e) {
                }
                if (bundleZip != null) {
                    recursionLevel++;
                    // The nested call closes bundleZip itself. Raising the level first keeps the
                    // bundle's resources.arsc from being decoded; it drops again even if that throws.
                    AppEntity bundle;
                    try {
                        bundle = processApk(bundleZip, true);
                    } finally {
                        recursionLevel--;
                    }
                    // The bundle's size is its extracted, uncompressed length, unlike the
                    // compressed sizes used elsewhere.
                    bundle.setApkSize(tempFileHandler.length());
                    result.addBundle(bundle);
                }
                else {
                    result.addSo(new NameSize(entry.getName(), entry.getCompressedSize()));
                }
                tempFileHandler.delete();
                is.close();
            } else if (entry.getName().matches("classes.*\\.dex")) {
                result.addDex(new NameSize(entry.getName(), entry.getCompressedSize()));
                InputStream is = apkZip.getInputStream(entry);
                File tempFileHandler = File.createTempFile("dexdeps", ".dex");
                RandomAccessFile raf = new RandomAccessFile(tempFileHandler, "rw");
                // Deleting the name while raf is open leaves the data readable through raf on
                // Android's Linux file system, and nothing remains once raf closes.
                tempFileHandler.delete();
                byte[] buffer = new byte[32768];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, count);
                }
                DexProcessor dexProcessor = new DexProcessor();
                // The previous MethodEntity is passed in and the returned one replaces it, so a
                // single value is carried through the dex entries in archive order.
                method = dexProcessor.processDex(raf, method, result);
                result.setMethod(method);
                raf.close();
                is.close();
            } else if (entry.getName().equals("resources.arsc") && recursionLevel == 0) {
                arscRes = entry;
            }

            // 增加新的文件
            String namePath = entry.getName();
            // 获取文件大小
            long fileSize = entry.getCompressedSize();
            // Every entry, whatever its kind, is recorded with its compressed size.
            FileSize fileSizeItem = new FileSize(namePath, fileSize);
            fileSizeList.add(fileSizeItem);
        }
        if (arscRes != null) {
            // A decode failure is only printed, and the rest of the report is still returned.
            try {
                ARSCDecoder.ARSCData decoded = ARSCDecoder.decode(apkZip.getInputStream(arscRes), true, true);
                handleArscData(decoded, result);
            }
            catch (AndrolibException e) {
                e.printStackTrace();
            }
        }
        result.setResSize(resFileSize);
        result.setAssetsSize(assetsFileSize);

        // With no dex processed, the count is reported as 0.
        if (result.getMethod() != null) {
            result.setDexMethodsCount(result.getMethod().getSize());
        }
        else {
            result.setDexMethodsCount(0);
        }
        // Closes the archive at every level, nested bundles included.
        apkZip.close();
        // 排序
        Collections.sort(fileSizeList);
        return result;
    }

    public static String getMappingFile() {
        return mappingFile;
    }

    private static void handleArscData(ARSCDecoder.ARSCData decoded, AppEntity result) throws UnsupportedEncodingException {
        // Only the first package in the decoded table is used.
        if (!(decoded.getPackages().length > 0) || decoded.getPackages()[0] == null) {
            return;
        }
        final List<ResResSpec> listResSpecs = decoded.getPackages()[0].listResSpecs();
        String appName = result.getAppName();

        if (listResSpecs == null || listResSpecs.size() <= 0) {
            return;
        }
        if (appName == null || appName.length() <= 0) {
            return;
        }

        // appName is treated as a resource reference: the first character is dropped and the rest
        // lower-cased. For example, "@7F0B0021" gives "7f0b0021", which then matches a string
        // resource whose id text, minus its first two characters, is the same, as "0x7f0b0021"
        // would be.
        final String labelId = appName.substring(1).toLowerCase();

        // 只处理第一个id匹配的string资源
        for (ResResSpec resSpec : listResSpecs) {
            if (!"string".equals(resSpec.getType().getName())) {
                continue;
            }
            if (resSpec.getId() == null
                || !resSpec.getId().toString().substring(2).equals(labelId.toLowerCase())) {
                continue;
            }
            final Set<ResResource> resSources = resSpec.listResources();
            if (resSources == null || resSources.size() <= 0) {
                return;
            }
            // The first non-null string value among the resource's entries wins, so which one is
            // chosen follows the set's iteration order.
            for (ResResource res : resSources) {
                if (res == null || !(res.getValue() instanceof ResStringValue)) {
                    continue;
                }
                result.setAppName(((ResStringValue)res.getValue()).encodeAsResXmlValue());
                return;
            }
            // Stops after the first matching spec even when none of its values was a string.
            return;
        }
    }

    /**
     * 保存文件名及其大小的类，实现Comparable接口
     */
    private static class FileSize implements Comparable<FileSize> {
        String name = "";
        long size = 0;

        public FileSize(String name, long size) {
            super();
            this.name = name;
            this.size = size;
        }

        /**
         * @return 占用的存储空间
         */
        public long getSize() {
            return size;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * 设置size大小
         * 
         * @param size 占用的存储空间大小
         */
        public void setSize(int size) {
            this.size = size;
        }

        /**
         * @return 文件名
         */
        public String getName() {
            return name;
        }

        @Override
        public int compareTo(FileSize another) {
            // Larger sizes sort first: comparing a 10 against a 30 gives 30 - 10 = 20, so the 30
            // goes ahead.
            return (int)(another.getSize() - size);
        }

    }

}
