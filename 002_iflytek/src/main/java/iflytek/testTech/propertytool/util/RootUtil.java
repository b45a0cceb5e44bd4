/*
 * Detects root and lists process lines for a package. Root is tested by feeding "id" to su and
 * looking for uid=0. The result is cached in a Boolean that stays null until the first isRooted,
 * refresh or prepare. Process listing pipes ps into grep: through SocketClient on API 24+, locally
 * through sh below it.
 */
package iflytek.testTech.propertytool.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import iflytek.testTech.propertytool.tools.SocketClient;

/**
 * root与进程相关工具
 */
public class RootUtil {
    /**
     * null means not yet checked.
     */
    private static Boolean rooted;

    /**
     * 是否已获得root权限（结果缓存，refresh后重新检测）
     */
    public static boolean isRooted() {
        if (rooted == null) {
            refresh();
        }
        return rooted;
    }

    /**
     * 重新检测root权限：su能以uid 0执行id即为已root
     */
    public static void refresh() {
        boolean result = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            OutputStream os = process.getOutputStream();
            // Commands go through su's stdin; "exit" ends the shell so the read loop reaches end
            // of stream.
            os.write("id\nexit\n".getBytes());
            os.flush();
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("uid=0")) {
                    result = true;
                }
            }
            reader.close();
        } catch (Exception e) {
            // A missing su binary or a denial leaves the result false.
            Logger.warn("su不可用：" + e.getMessage());
        } finally {
            if (process != null) {
                // destroy in finally so the su process is ended even after an exception.
                process.destroy();
            }
        }
        rooted = result;
    }

    public static void prepare() {
        refresh();
    }

    /**
     * 获取包含包名的ps行：用户 PID ... 进程名。
     * 7.0起应用看不到其他进程，交给Assist服务执行
     */
    public static String[] getProcessLines(String pkg) {
        // On API 26+ plain ps shows only the caller's processes, hence -A. grep on the package
        // also matches lines like pkg:remote.
        String cmd = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "ps -A" : "ps") + " | grep " + pkg;
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = SocketClient.sendCommand("cmd:" + cmd);
        } else {
            result = run(cmd);
        }
        List<String> lines = new ArrayList<>();
        // Blank lines are dropped; empty output gives an empty array.
        for (String line : result.split("\n")) {
            if (line.trim().length() > 0) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }

    private static String run(String cmd) {
        StringBuilder builder = new StringBuilder();
        try {
            // sh -c makes the pipe work, since Runtime.exec does no shell parsing.
            Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();
            // Output is read fully before waitFor, so a full pipe can't stall the child.
            process.waitFor();
        } catch (Exception e) {
            Logger.error("执行" + cmd + "失败", e);
        }
        return builder.toString();
    }
}
