/*
 * Static helpers for the tool's files: the path fields build fixed locations under
 * AppConfig.appDir and the external storage root, and the methods back up, write, delete, copy
 * from assets, list, hash, split and zip files. loadEntries turns tab-separated time/value text
 * into chart points whose x is the time elapsed since the first valid line. zipToTemp hands its
 * output stream to zipPath, which walks the tree through addToZip and closes that stream itself.
 * deleteRecursively removes children depth-first through deleteFile before it removes their
 * directory. getApkPath asks the PackageManager for an installed package's source path.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

import iflytek.testTech.propertytool.config.AppConfig;

@SuppressWarnings("unused")
public class FileHelper {

    /**
     * Evaluated once when the class loads, so a later change to the saveDir preference does not
     * move this path until the class is loaded again; handTest is the value passed as the
     * fallback.
     */
    public static String saveDir = AppConfig.appDir + File.separator + PrefsCache.getString("saveDir", "handTest");
    public static String pluginDir = AppConfig.appDir + File.separator + "plugins";
    public static String awlStringsPath = AppConfig.appDir + File.separator + "monkey" + File.separator + "awl.strings";
    public static String appsStringsPath = AppConfig.appDir + File.separator + "monkey" + File.separator + "apps.strings";
    public static String monkeyOutDir = AppConfig.appDir + File.separator + "monkey" + File.separator + "out";
    /**
     * These two sit directly in the external storage root rather than under AppConfig.appDir.
     */
    public static String widgetBlackPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "max.widget.black";
    public static String configPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "max.config";

    /**
     * 备份一个目录  会在当前目录下加上日期后缀
     *
     * @param path 绝对路径
     */
    public static void backupDirectory(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            // The suffix runs down to milliseconds: a directory named logs becomes logs followed
            // by -year-month-day-hour-minute-second-millis, so two backups taken in the same
            // second still get different names.
            SimpleDateFormat formatter = new SimpleDateFormat("-yyyy-MM-dd-HH-mm-ss-SSS", Locale.CHINA);
            String newPath = file.getParent() + "/" + file.getName() + formatter.format(new Date());
            // The backup is a rename, so the original path no longer exists afterwards and the
            // next writer creates it fresh; a missing path or a plain file is left alone.
            if (file.renameTo(new File(newPath))) {
                Logger.info("备份目录" + path + "为" + newPath);
            } else {
                Logger.error("备份目录" + path + "为" + newPath + "时失败！");
            }
        }
    }

    /**
     * 将字符串写入文件
     *
     * @param file   保存字符串的文件
     * @param string 要保存的字符串
     * @param append 是否是追加的方式
     * @return 是否写入成功
     */
    public static boolean writeString(File file, String string, boolean append) {
        if (file == null) {
            Logger.error("输入的File对象是null！无法保存数据。");
            return false;
        }
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the directory still can't be made, the write below
        // throws and the method returns false.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        try {
            // Text is encoded as UTF-8; with append true it is added after the existing content,
            // otherwise the file is replaced.
            FileUtils.writeStringToFile(file, string, "utf-8", append);
            return true;
        } catch (IOException e) {
            Logger.error("error write file " + file.getName(), e);
            return false;
        }
    }

    // 递归删除一个文件或目录
    public static void deleteRecursively(File fileOrDirectory) {
        // A path that is neither a file nor a directory, such as one that does not exist, is
        // ignored.
        if (fileOrDirectory.isFile()) {
            deleteFile(fileOrDirectory);
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            // listFiles gives null when the directory can't be read; in that case, as for an empty
            // directory, only the directory itself is removed.
            if (files == null || files.length == 0) {
                deleteFile(fileOrDirectory);
            } else {
                // Children go first because a directory must be empty before it can be deleted.
                for (int index = 0; index < files.length; index++) {
                    deleteRecursively(files[index]);
                }
                deleteFile(fileOrDirectory);
            }
        }
    }

    // 删除目录或文件
    private static boolean deleteFile(File file) { // 不能递归的文件删除方法
        boolean result = false;
        if (file != null) {
            // The target is renamed to a sibling named by the current millisecond count and that
            // name is deleted, freeing the original name at once; if the rename fails, tempFile
            // does not exist, delete returns false and the original stays.
            String tempPath = file.getParent() + File.separator + System.currentTimeMillis();
            File tempFile = new File(tempPath);
            file.renameTo(tempFile);
            result = tempFile.delete();
        }
        return result;
    }

    /**
     * Copies each asset listed under the given asset folder into the external storage root under
     * its bare name, replacing any file already there; an empty folder name or an empty listing
     * does nothing.
     */
    public static void copyPluginsFromAssets(Context context, String assetsPluginDirName) {
        if (TextUtils.isEmpty(assetsPluginDirName)) {
            return;
        }
        try {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(assetsPluginDirName);
            if (files != null && files.length != 0) {
                for (String fileName : files) {
                    if (!TextUtils.isEmpty(fileName)) {
                        File outFile = new File(Environment.getExternalStorageDirectory(), fileName);
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        // The asset is opened under the folder it was listed from.
                        FileUtils.copyInputStreamToFile(assetManager.open(assetsPluginDirName + File.separator + fileName), outFile);
                    }
                }
            }

        } catch (IOException e) {
            // IO failures are only printed, so a failure part-way leaves the earlier files copied
            // and skips the rest.
            e.printStackTrace();
        }
    }

    /**
     * Copies one asset to outFile, deleting any existing file and creating parent directories
     * first; a null target is ignored and IO errors are only printed.
     */
    public static void copyAssetToFile(Context context, String assetFilePath, File outFile) {
        if (outFile == null) {
            return;
        }
        if (outFile.exists()) {
            outFile.delete();
        }
        File parentFile = outFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            FileUtils.copyInputStreamToFile(context.getAssets().open(assetFilePath), outFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 列出目录下的文本文件
     *
     * @param path 文件夹路径
     * @return 返回文本文件列表
     */
    public static List<File> listTxtFiles(String path) {
        List<File> result = null;
        File file = new File(path);
        // Returns null rather than an empty list when the path is missing or is a plain file.
        if (!file.exists() || file.isFile()) {
            return null;
        }
        result = new ArrayList<>();
        for (File child : file.listFiles()) {
            // Only direct children are checked, without descending into subdirectories, and
            // endsWith is case-sensitive, so a.TXT is left out.
            if (child.isFile() && child.getName().endsWith(".txt")) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * 从txt数据文件中生成曲线的点
     *
     * @param path 传入文件路径
     * @return 返回生成的点，横坐标为相对第一行的时间差；路径为空时返回null
     */
    public static List<Entry> loadEntries(String path) {
        // Each valid line adds one point; x is the running sum of gaps between consecutive valid
        // lines, in whatever unit MiscUtils.parseTime returns, so the first point sits at 0.
        List<Entry> entries = null;
        BufferedReader reader = null;

        // Only an empty or null path yields null; a missing or unreadable file yields an empty or
        // partial list, because the errors below are logged and the list built so far is returned.
        if (TextUtils.isEmpty(path)) {
            return entries;
        }
        entries = new ArrayList<>();

        // time holds the running x value and lastTime the timestamp of the previous valid line.
        Long lastTime = 0L;
        Long time = 0L;
        Long secondTime = 0L;
        try {
            reader = new BufferedReader(new FileReader(new File(path)));

            String line;
            int points = 0;
            while ((line = reader.readLine()) != null) {
                // 每行的格式是：times\tdata
                line = line.replaceAll("\r|\n", "");
                String[] values = line.split("\t");
                // Short lines are skipped without touching points or lastTime, so the next gap is
                // measured from the last valid line.
                if (values.length < 2) {
                    Log.i("iTest", "initDataSets file: " + path + " error :" + line);
                    continue;
                }
                Float y;
                Float x;
                long serverTimes = MiscUtils.parseTime(values[0]);
                // A value that isn't a number is skipped like a short line.
                try {
                    y = Float.parseFloat(values[1]);
                } catch (NumberFormatException e) {
                    Log.i("iTest", "initDataSets file: " + path + " error :" + line);
                    continue;
                }
                // The first point keeps a gap of 0; later ones add their distance from the
                // previous valid line, e.g. times 1000, 1500 and 2300 give x = 0, 500 and 1300.
                if (points > 0) {
                    secondTime = serverTimes - lastTime.longValue();
                }
                time += secondTime;
                x = Float.parseFloat(time.toString());
                entries.add(new Entry(x, y));
                points++;
                lastTime = serverTimes;
                // Reading stops at 100000 points, so a longer file is charted only up to its first
                // 100000 valid lines.
                if (points >= 100000) {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.error("文件未找到！" + path);
        } catch (IOException e) {
            Logger.error("IO异常!");
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while the list grows is caught and the points gathered so far
            // are returned.
            Logger.error("oom文件过大，读取oom");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return entries;
    }

    /**
     * Returns the SHA-1 of the file's bytes as 40 lowercase hex digits, or an empty string if
     * opening, reading or hashing fails.
     */
    public static String getFileSha1(File file) {
        String sha1 = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            int len;
            // The file is read in chunks of up to 10 MB.
            byte[] buf = new byte[1024 * 1024 * 10];
            while ((len = fis.read(buf)) > 0) {
                md.update(buf, 0, len);
            }
            // Signum 1 makes the digest an unsigned value; toString(16) drops leading zero digits,
            // so the loop below pads the result back to 40, e.g. 38 digits get two zeros in front.
            BigInteger bi = new BigInteger(1, md.digest());
            sha1 = bi.toString(16);
            if (sha1.length() < 40) {
                int num = 40 - sha1.length();
                for (int i = 0; i < num; i++) {
                    sha1 = "0" + sha1;
                }
            }
        } catch (Exception ex) {
            Logger.error("getFileSha1 error", ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Logger.error("getFileSha1 error", ex);
                }
            }
        }

        return sha1;
    }

    /**
     * Writes the archive as file.zip into a temp folder beside the file, e.g. /x/log.txt gives
     * /x/temp/log.txt.zip, and returns that File; a null or missing input yields null.
     */
    public static File zipToTemp(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        File zipFile = null;
        FileOutputStream out = null;
        try {
            zipFile = new File(file.getParent() + File.separator + "temp", file.getName() + ".zip");
            if (!zipFile.getParentFile().exists()) {
                zipFile.getParentFile().mkdirs();
            }
            out = new FileOutputStream(zipFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // zipPath closes the stream and throws RuntimeException if compression fails, so that
        // exception reaches this method's caller.
        zipPath(file.getAbsolutePath(), out, true);
        return zipFile;
    }


    /**
     * 切分文件，每份不超过30MB
     *
     * @param common  要切分的文件
     * @param tempDir 输出的目录
     * @return 切分出的文件列表，文件不存在或不是文件时返回null，切分失败时为空列表
     */
    public static List<File> splitFile(File common, String tempDir) {
        if (common == null || !common.exists()) {
            return null;
        }
        if (common.length() < 0 || !common.isFile()) {
            return null;
        }
        List<File> result = new ArrayList<>();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(common);
            long partCount;
            // partCount is the length divided by 30 MB, rounded up: exactly 60 MB gives 2 parts,
            // 70 MB gives 3.
            if (common.length() % (1024 * 1024 * 30) == 0) {
                partCount = common.length() / (1024 * 1024 * 30);
            } else {
                partCount = (common.length() / (1024 * 1024 * 30)) + 1;
            }
            byte[] buf = new byte[1024 * 10];
            int len = -1;

            for (int part = 0; part < partCount; part++) {
                // Parts are named name.0, name.1 and so on inside tempDir, which is not created
                // here; if it is missing, opening the first part fails and the list comes back
                // empty.
                File tempFile = new File(tempDir + File.separator + common.getName() + "." + part);
                result.add(tempFile);
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                while ((len = fileInputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                    // A part stops once its length on disk reaches 30 MB, checked after each write
                    // of up to 10 KB; the next part continues from where the input stream left
                    // off.
                    if (tempFile.length() >= 1024 * 1024 * 30) {
                        break;
                    }

                }
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure clears the list so callers get an empty result instead of a partial set;
            // part files already written stay on disk.
            result.clear();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 压缩特定路径下的所有文件
     *
     * @param path             要压缩的文件或目录路径
     * @param out              压缩结果的输出流，结束后会被关闭
     * @param keepDirStructure 是否保留目录结构
     */
    public static void zipPath(String path, OutputStream out, boolean keepDirStructure) throws RuntimeException {
        long start = System.currentTimeMillis();
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(out);
            File sourceFile = new File(path);
            // Entry names start at the source's own name, so zipping /x/logs with keepDirStructure
            // true gives entries such as logs/a.txt.
            addToZip(sourceFile, zipOutputStream, sourceFile.getName(), keepDirStructure);
            long end = System.currentTimeMillis();
            Logger.info("压缩完成，耗时：" + (end - start) + " ms");
        } catch (Exception e) {
            // 对外层暴露压缩异常
            throw new RuntimeException("zip error from ZipUtils", e);
        } finally {
            if (zipOutputStream != null) {
                try {
                    // Closing the zip stream writes the archive's end records; out is closed as
                    // well, so callers can't reuse it.
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Recursive worker for zipPath: a file becomes one entry copied in 2 KB chunks, a directory
     * recurses into its children, and an empty or unreadable directory becomes a name/ entry only
     * when keepDirStructure is true.
     */
    private static void addToZip(File sourceFile, ZipOutputStream zipOutputStream, String entryName, boolean keepDirStructure) throws Exception {
        byte[] buf = new byte[2048];

        // 是文件
        if (sourceFile.isFile()) {
            zipOutputStream.putNextEntry(new ZipEntry(entryName));
            // copy文件到zip输出流中
            FileInputStream inputStream = new FileInputStream(sourceFile);
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                zipOutputStream.write(buf, 0, len);
            }
            zipOutputStream.closeEntry();
            inputStream.close();
            return;
        }
        // 是目录或目录是空
        File[] files = sourceFile.listFiles();
        if (files == null || files.length == 0) {
            if (keepDirStructure) {
                zipOutputStream.putNextEntry(new ZipEntry(entryName + "/"));
                zipOutputStream.closeEntry();
            }
        } else {
            for (File file : files) {
                if (keepDirStructure) {
                    addToZip(file, zipOutputStream, entryName + "/" + file.getName(), keepDirStructure);
                } else {
                    // Without structure every file is stored under its bare name, so two files
                    // with the same name in different folders give a duplicate entry, which
                    // ZipOutputStream rejects with a ZipException that zipPath rethrows as
                    // RuntimeException.
                    addToZip(file, zipOutputStream, file.getName(), keepDirStructure);
                }
            }
        }
    }

    /**
     * 根据包名获取对应的包的安装路径,区分大小写
     *
     * @param packageName 包名
     * @param context     上下文
     * @return 路径，找不到则返回空。同时也可能抛异常，如果异常则返回空。
     */
    public static String getApkPath(String packageName, Context context) {
        // Returns the installed APK's sourceDir, or null when the name is empty, the context is
        // null or the package is not installed.
        String result = null;
        if (!TextUtils.isEmpty(packageName) && context != null) {
            try {
                result = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
