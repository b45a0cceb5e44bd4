/*
 * Estimates frame rate and jank for the app whose window has focus, by parsing dumpsys gfxinfo
 * output fetched through SocketClient. start allocates fpsData and the frame lists, which each
 * getQuotaResult call clears and refills. stop nulls them, and any later sample returns "-1" in
 * every figure. countFPS reads the focused component and package from dumpsys window, then
 * loadFpsDataForPkg picks a parser by API level: before M it sums per-frame stage times from the
 * profile table, and from M on it uses framestats timestamps. stop and getQuotaResult lock
 * CpuQuota.class, so a teardown cannot interleave with a sample.
 */
package iflytek.testTech.propertytool.monitor;

import android.os.Build;
import android.text.TextUtils;

import iflytek.testTech.propertytool.beans.DeviceSpec;
import iflytek.testTech.propertytool.monitor.interfaces.Quota;
import iflytek.testTech.propertytool.tools.SocketClient;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Computes frame rate and jank for the focused window from dumpsys gfxinfo every 800 ms. The
 * figures go into fpsData, while getQuotaResult returns only the time and the fps and jank fields.
 */
public class FpsQuota implements Quota<String[]> {
    /**
     * One 60 Hz frame in microseconds; a frame time in microseconds is divided by this and rounded
     * up to get the number of vsyncs it spans.
     */
    private static final double fpsPeriod = 16666.0;
    private DeviceSpec fpsData;
    /**
     * Column indexes of IntendedVsync and FrameCompleted in the framestats header. They are found
     * once and kept across samples, including across stop and start.
     */
    private int startPos = -1, endPos = -1;
    private List<Float> jankList;
    private List<Long> startRenderTimes;
    private List<Long> endRenderTimes;

    @Override
    public void start(String pkgName) {
        fpsData = new DeviceSpec();
        jankList = new ArrayList<>();
        startRenderTimes = new ArrayList<>();
        endRenderTimes = new ArrayList<>();
    }

    @Override
    public void stop() {
        // Same monitor as getQuotaResult, so the fields cannot be nulled in the middle of a
        // sample.
        synchronized (CpuQuota.class){

            fpsData = null;

            if (jankList != null) jankList.clear();
            jankList = null;

            if (startRenderTimes != null) startRenderTimes.clear();
            startRenderTimes = null;
            if (endRenderTimes != null) endRenderTimes.clear();
            endRenderTimes = null;

        }
    }

    @Override
    public long getRefreshFrequency() {
        return 800L;
    }

    @Override
    public void clear() {
    }

    @Override
    public String[] getQuotaResult() {
        synchronized (CpuQuota.class){

            // Called for its effect on fpsData. Each fps and jank field stays "-1" unless fpsData has
            // fps >= 0.
            countFPS();

            String time = MiscUtils.formatTime(System.currentTimeMillis());
            String fps = "-1";
            String jankCount = "-1";
            String maxJank = "-1";
            String jankPercent = "-1";

            if (fpsData != null && fpsData.fps >= 0) {
                fps = String.valueOf(fpsData.fps);
                jankCount = String.valueOf(fpsData.jankCount);
                maxJank = String.valueOf(fpsData.maxJank);
                jankPercent = MiscUtils.formatFloat(fpsData.jankPercent, "#.##");
            }
            return new String[]{time, fps, jankCount, maxJank, jankPercent};
        }
    }

    private void countFPS() {
        String topActivity = "-";
        String tmpPkgName = "-";
        String[] activityPkg = getTopActivityAndProcess();
        if (activityPkg != null && activityPkg.length == 2) {
            topActivity = activityPkg[0];
            tmpPkgName = activityPkg[1];
        }
		// Cleared on every sample so each result comes only from the current dump; the null checks
		// cover calls made after stop.
		if(jankList != null) jankList.clear();
        if(startRenderTimes != null) startRenderTimes.clear();
        if(endRenderTimes != null) endRenderTimes.clear();

        // The package name is passed both as the gfxinfo target and as the process name to match
        // in the profile headers.
        loadFpsDataForPkg(tmpPkgName, topActivity, tmpPkgName);

    }

    private static String[] getTopActivityAndProcess() {
        String resultRow = SocketClient.sendCommand(
                "cmd:" + "dumpsys window | grep mCurrentFocus").trim();
        String[] result = new String[0];
        try {
            // A focus line ending like "Window{... u0 com.a/com.a.Main}" gives the text after the
            // last space, minus "}", so the result is ["com.a/com.a.Main", "com.a"]. With no "}"
            // or "/" the array is empty and countFPS falls back to "-".
            final String prefix = "}";
            if (!TextUtils.isEmpty(resultRow) && resultRow.contains(prefix)) {
                resultRow = resultRow.substring(resultRow.lastIndexOf(" ") + 1);
                resultRow = resultRow.replace(prefix, "").trim();
                if (resultRow.contains("/")) {
                    result = new String[]{resultRow, resultRow.substring(0, resultRow.lastIndexOf("/"))};
                }
            } else result = new String[0];
        } catch (Exception e) {
            Logger.error("getTopActivityAndProcess error " + resultRow, e);
        }
        return result;
    }

    private void loadFpsDataForPkg(String packageName, String topActivity, String processName) {
        // fpsData is null after stop, so a late sample changes nothing.
        if (fpsData == null) return;

        long startTime = System.currentTimeMillis();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            String[] gfxinfoList;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                gfxinfoList =
                        SocketClient.sendCommand("cmd:dumpsys gfxinfo " + packageName + " | grep '" + topActivity + "' -A129 | grep Draw -B1 -A128").split("\n");
            } else {
                gfxinfoList =
                        SocketClient.sendCommand("cmd:dumpsys gfxinfo " + packageName + " | grep '" + topActivity + ".*visibility=0' -A129 | grep Draw -B1 -A128").split("\n");
            }
            Logger.warn("Fps get gfxinfo cost: " + (System.currentTimeMillis() - startTime) + "ms");
            Logger.info("receive response: " + Arrays.toString(gfxinfoList));
            // Fewer than three lines means nothing matched; the check also keeps
            // gfxinfoList[headMark + 1] in range on the first loop test below.
            if (gfxinfoList.length < 3) {
                fpsData.setAll(packageName, topActivity, 0, 0, 0, 0f);
                return;
            }

            int flag = 1, headMark = 1, visibilityStartPos = 1, tailMark = 1;

            //找到visibility的位置，flag设成1，排除其他visibility
            while (!gfxinfoList[headMark + 1].contains(".")) {
                for (headMark = visibilityStartPos + 1; headMark < gfxinfoList.length; headMark++) {
                    if (gfxinfoList[headMark].startsWith("**")) {
                        //进程名+visibility
                        flag = !gfxinfoList[headMark].contains(processName) ? 2 : 1;
                        continue;
                    }
                    if (flag == 1 && gfxinfoList[headMark].contains("Draw")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (gfxinfoList[headMark - 1].contains("visibility=0")) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                }
                //没有找到则停在上次的位置
                if (headMark >= gfxinfoList.length) headMark = visibilityStartPos;
                if (headMark == visibilityStartPos) break;
                else visibilityStartPos = headMark;
            }

            //表名activity不可见
            if (headMark == gfxinfoList.length - 1) {
                fpsData.setAll(packageName, topActivity, 0, 0, 0, 0f);
            }

            // The line above the Draw header names the window; when it has more than two
            // "/"-separated parts, only the first two are kept.
            String[] topActivityContainsPkg = gfxinfoList[headMark - 1].split("/");
            String activity = gfxinfoList[headMark - 1];
            if (topActivityContainsPkg.length > 2) {
                activity = topActivityContainsPkg[0] + "/" + topActivityContainsPkg[1];
            } else if (activity.length() == 2) {
                activity = topActivityContainsPkg[0];

            }
            tailMark = headMark + 1;
            String line = null;
            try {
                // Each row's fields are summed into one frame time in ms. A row with fewer than
                // three fields ends the table, and a non-numeric field stops parsing but keeps the
                // rows already added.
                while (tailMark < gfxinfoList.length) {
                    line = gfxinfoList[tailMark];

                    String[] records = line.split("\\s+");
                    if (records.length < 3) {
                        break;
                    }
                    float jank = 0;
                    for (String item : records) {
                        if (!TextUtils.isEmpty(item)) {
                            jank += Float.parseFloat(item);
                        }
                    }

                    Logger.debug("jank: " + jank);
                    jankList.add(jank);

                    tailMark++;

                }
            } catch (NumberFormatException e) {
                Logger.error("Catch NumberFormatException: " + e.getMessage(), e);
            }

            int jankCount = 0, totalFrame = 0, period = 0, fps = 60;
            float maxJank = 0;
            // Walks from the newest row back with a budget of 60 frames. A 40 ms row spans
            // ceil(40000 / 16666) = 3 vsyncs, counts as one jank and adds 2 dropped frames to
            // totalFrame. Once a row needs at least the remaining budget, that budget is added and
            // the walk stops, and fps becomes 60 minus totalFrame.
            for (int i = jankList.size() - 1; i > -1; i--) {
                float jank = jankList.get(i);
                period += 1;
                int frame = 0;
                if (jank > maxJank) maxJank = jank;
                frame = ((int) Math.ceil(jank * 1000 / fpsPeriod));
                if (frame > 1) {
                    jankCount += 1;
                }
                //当前帧率大于等于一秒可显示帧率帧
                if (fps <= frame) {
                    totalFrame += fps;
                    break;
                }
                fps -= frame;
                totalFrame += (frame - 1);
            }
            Logger.warn("Fps result cost: " + (System.currentTimeMillis() - startTime) + "ms");
            Logger.debug("Total period: " + period + "/Expect period: " + jankList.size());
            // With no rows, period is 0, so returning here avoids dividing by it.
            if (jankList.size() == 0) {
                fpsData.setAll(packageName, activity, 0, 0, 0, 0f);
                return;
            }
            // The jank percent is taken over the rows actually visited: 3 janks in 50 rows give 6.
            fpsData.setAll(packageName, activity, 60 - totalFrame, jankCount,
                    (int) maxJank, (float) jankCount / (float) period * 100f);

        }else {
            //6.0以上

            String rowData = SocketClient.sendCommand("cmd:dumpsys gfxinfo " + packageName + " framestats| grep '" + topActivity + "' -A280");
            String[] lines = rowData.split("\n");
            if (lines.length < 3) {
                fpsData.setAll(packageName, topActivity, 0, 0, 0, 0f);
                return;
            }
            int head = 0, flag = 1, idx = 0;
            //找到所需的行标
            while (!lines[head].contains("---PROFILEDATA---")) {
                for (idx = head; idx < lines.length; idx++) {
                    if (flag == 1 && lines[idx].contains(topActivity)) {
                        flag = 2;
                        continue;
                    }
                    if (flag == 2 && lines[idx].contains("---PROFILEDATA---")) {
                        flag = 3;
                        break;
                    }
                }
                //没有找到则停在上次的位置
                if (idx >= lines.length) idx = head;
                if (idx == head) break;
                else head = idx;
            }

            //取IntendedVsync和FrameCompleted列的位置
            if (startPos == -1 || endPos == -1) {
                String[] pos = lines[head + 1].split(",");
                for (int j = 0; j < pos.length; j++) {
                    if ("IntendedVsync".equals(pos[j])) {
                        startPos = j;
                    } else if ("FrameCompleted".equals(pos[j])) {
                        endPos = j;
                    }
                }
            }
            int i = head + 2;
            while (i < lines.length) {
                String line = lines[i];
                // Only rows whose flags column starts with "0" are used, and their nanosecond
                // timestamps are turned into microseconds.
                if (line != null && line.startsWith("0")) {
                    String[] items = line.split(",");
                    if (items.length < 5) {
                        break;
                    }
                    startRenderTimes.add(Long.parseLong(items[startPos]) / 1000);
                    endRenderTimes.add(Long.parseLong(items[endPos]) / 1000);
                }
                i++;
            }

            if (startRenderTimes.size() == 0) {
                fpsData.setAll(packageName, topActivity, 0, 0, 0, 0f);
                return;
            }
            // Keeps the frames that started within one second (1,000,000 µs) before the newest
            // frame completed.
            long threshold = 0;
            int startIndex = startRenderTimes.size() - 1;
            if (startIndex < endRenderTimes.size()) {
                threshold = endRenderTimes.get(startIndex) - 1000000;
            }
            long maxFrameCostTime = 0;

            int totalFrame = 0;
            int validJankCount = 0;
            int frameCount = 0;
            // Walks back from the newest frame. Each frame costs FrameCompleted minus
            // IntendedVsync, rounded up to whole vsyncs, and any frame over one vsync counts as
            // jank.
            while (startIndex > -1 && startRenderTimes.get(startIndex) > threshold) {

                long frameCostTime = endRenderTimes.get(startIndex) - startRenderTimes.get(startIndex);
                frameCount += 1;
                int frame = (int) Math.ceil(frameCostTime / fpsPeriod);
                if (frameCostTime > maxFrameCostTime) maxFrameCostTime = frameCostTime;
                if (frame > 1) validJankCount += 1;
                startIndex -= 1;
                totalFrame += (frame);
            }
            if (totalFrame < 0) {
                fpsData.setAll(packageName, topActivity, 0, 0, 0, 0f);
                return;
            }
            // While fewer than 60 vsyncs are busy, the idle vsyncs count as frames. For example,
            // 50 frames of 10 ms use 50 vsyncs, giving 60 - 50 + 50 = 60 fps, while 30 frames of
            // 40 ms take 90 vsyncs, so fps is just 30.
            int fps = totalFrame < 60 ? 60 - totalFrame + frameCount : frameCount;
            // The maximum jank is reported in whole milliseconds, rounded up.
            fpsData.setAll(packageName, topActivity, fps, validJankCount, (int) Math.ceil(maxFrameCostTime / 1000f),
                    (float) validJankCount / (float) frameCount * 100f);

        }
    }

}
