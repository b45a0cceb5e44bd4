/*
 * Captures the device log by running logcat in long format, optionally keeps only entries from
 * chosen processes, and appends them to timestamped files in a given directory. start sets the
 * directory, file and filter and launches a reader thread, which spawns logcat and reads each
 * header to learn the current pid. It refreshes a pid-to-name map from a ps listing at most every
 * two seconds and writes the kept lines through writeFile. A watchdog thread restarts logcat when
 * it should be running but its process has ended, and stop ends both. The singleton's threads
 * share the running flag and the process under its lock.
 */
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取logcat日志工具类
 */
public class LogcatTool
{
    /**
     * Minimum milliseconds between two pid map refreshes; because lastMapTime starts at 0, the
     * first filtered line always triggers one.
     */
    private static final int RE_MAP_TIME_THRESHOLD = 2000;

    public static LogcatTool logcatTool = null;

    private WatchDog watchDog;
    /**
     * Set by startLogcat and cleared by stopLogcat; volatile so that the reader and watchdog
     * threads see the change without taking the lock.
     */
    private volatile boolean mRunLogcat = false;
    /**
     * The logcat process owned by the current reader thread; null means none has been spawned
     * since the last stopLogcat.
     */
    private Process mProcess = null;
    private final String endOfLine = "\r\n";
    private String mFilterApplicationNameStr;
    private long lastMapTime = 0;
    private boolean isStopped = false;
    /**
     * Matches a long-format header of the form "[ timestamp pid: field L/tag ]": group 2 is the
     * pid and group 4 the level letter.
     */
    private static Pattern sLogHeaderPattern = Pattern.compile("^\\[\\s(\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d+)\\s+(\\d*):\\s*(\\S+)\\s([VDIWEAF])/(.*)\\]$");
    /**
     * Pid from the latest header; the message lines that follow carry no pid of their own, so they
     * are filtered by this one.
     */
    private int mPid = -1;
    /** 保存的文件夹 */
    private File mSaveFileDir;
    private File logFile;
    // 以application.process的值为key，applicationName为Value
    private HashMap<Integer, String> mApplicationMap = new HashMap<Integer, String>();

    private int mlogNo = 1;
    private int mTotalByte = 0;


    /**
     * Private, so getLogcatTool is the only entry point; construction starts a watchdog thread at
     * once, even before start is called.
     */
    private LogcatTool()
    {
        if (watchDog == null) watchDog = new WatchDog();
        new Thread(watchDog).start();
    }

    /**
     * 获取单例
     */
    public static LogcatTool getLogcatTool()
    {
        if (logcatTool == null)
        {
            synchronized (LogcatTool.class)
            {
                // Checked again under the class lock so that two racing callers create only one
                // instance.
                if (logcatTool == null) logcatTool = new LogcatTool();
            }
        }

        return logcatTool;
    }

    /**
     * @param savePathStr 要保存的文件夹路径
     * @param filterName 过滤的多个应用名字
     */
    public synchronized void start(String savePathStr, String filterName)
    {
        // stop ended the watchdog; a new start watches again
        if (!watchDog.mWatch)
        {
            watchDog = new WatchDog();
            new Thread(watchDog).start();
        }
        // A null or empty path keeps the previous directory; on a first call that leaves it null,
        // so the file is created in the working directory.
        if (savePathStr != null && !"".equals(savePathStr))
        {
            mSaveFileDir = new File(savePathStr);
            if (!mSaveFileDir.exists())
            {
                mSaveFileDir.mkdirs();
            }
        }
        // 创建文件
        logFile = createFile();

        mFilterApplicationNameStr = filterName;
        // startLogcat kills any running logcat first, so calling start again switches the file and
        // filter without leaving two readers.
        startLogcat();
    }

    public synchronized void stop()
    {
        if (watchDog != null)
        {
            // This only ends the watchdog loop; a later start finds mWatch false and creates a
            // fresh watchdog.
            watchDog.stopWatch();
        }

        stopLogcat();
    }

    private synchronized void startLogcat()
    {
        // The old process must be destroyed and cleared first: a reader thread refuses to spawn
        // while mProcess is non-null, so an exited process the watchdog finds would otherwise
        // block every restart.
        stopLogcat();
        mRunLogcat = true;
        new Thread(new LogcatRunnable()).start();
    }

    private synchronized void stopLogcat()
    {
        // Clearing the flag ends the reader loop at its next line, and destroying the process ends
        // its stream, so a blocked readLine returns or throws.
        mRunLogcat = false;
        System.out.println("stopLogcat");

        if (mProcess != null)
        {
            mProcess.destroy();
            mProcess = null;
        }
    }

    /** 获取进程状态，true为存活，false为不存活 */
    private boolean getStat()
    {
        boolean stat = false;

        if (mProcess != null)
        {
            try
            {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // so reaching the catch marks it alive; a finished or null process gives false.
                mProcess.exitValue();
            }
            catch (Exception e)
            {
                stat = true;
            }
        }

        return stat;
    }

    // application.process和Application对应起来
    private void mapApplicationNameAndPID()
    {
        mApplicationMap.clear();
        final String res = SocketRW.runPs();

        if (res != null && res.length() != 0)
        {
            // Each line is split on single spaces: field 1 is read as the pid and field 3 as the
            // process name, compared ignoring case.
            String[] singlePssInfos = res.split("\n");
            for (String singlePssInfo : singlePssInfos)
            {
                if (!TextUtils.isEmpty(singlePssInfo))
                {
                    String[] stringPieces = singlePssInfo.split(" ");
                    // A leading ! keeps every process except the named one: with "!com.a", each
                    // pid whose name is not com.a is mapped.
                    if (mFilterApplicationNameStr.startsWith("!"))
                    {
                        String substr = mFilterApplicationNameStr.substring(1);
                        if (!substr.equalsIgnoreCase(stringPieces[3]))
                            mApplicationMap.put(Integer.parseInt(stringPieces[1]), stringPieces[3]);
                    }
                    else if (mFilterApplicationNameStr.contains(","))
                    {
                        // For a comma list, "a, b" splits into "a" and " b", and trim lets both of
                        // them match.
                        String[] names = mFilterApplicationNameStr.split(",");
                        for (String name : names)
                        {
                            if (name.trim().equalsIgnoreCase(stringPieces[3])) mApplicationMap.put(Integer.parseInt(stringPieces[1]), stringPieces[3]);
                        }
                    }
                    else if (mFilterApplicationNameStr.trim().equals(""))
                    {
                        // A filter made only of spaces ends up here and maps every process,
                        // because the reader skips mapping only for an exactly empty filter.
                        mApplicationMap.put(Integer.parseInt(stringPieces[1]), stringPieces[3]);
                    }
                    else
                    {
                        if (mFilterApplicationNameStr.equalsIgnoreCase(stringPieces[3]))
                            mApplicationMap.put(Integer.parseInt(stringPieces[1]), stringPieces[3]);
                    }
                }
            }
        }
    }

    /** 创建文件 */
    private File createFile()
    {
        // Millisecond precision keeps names distinct when a new file follows the previous one
        // quickly.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.CHINA);
        File tempFile = new File(mSaveFileDir, "logcat_" + simpleDateFormat.format(new Date()) + ".log");

        return tempFile;
    }

    /**
     * 写文件
     *
     * @param writefile 写入的文件
     * @param writestr 写入的内容
     * @param append 是否在文件末尾添加
     * @param encoding 字符编码
     */
    public void writeFile(File writefile, String writestr, boolean append, String encoding)
    {
        if (writefile != null)
        {
            if (!writefile.exists())
            {
                // A file of the working directory (no directory set yet) has no parent to make.
                File parentFile = writefile.getParentFile();
                if (parentFile != null && !parentFile.exists())
                {
                    if (writefile.getParentFile().mkdirs()) {
                        try {
                            writefile.createNewFile();
                        } catch (IOException e) {

                        }
                    }
                }
                else {
                    try {
                        writefile.createNewFile();
                    } catch (IOException e) {

                    }
                }
            }

            // 15M
            if (writefile.length() < 15 * 1024 * 1024)
            {
                OutputStream outputStream = null;
                BufferedWriter bufferedWriter = null;
                OutputStreamWriter osw = null;
                try
                {
                    outputStream = new FileOutputStream(writefile, append);
                    osw = new OutputStreamWriter(outputStream, encoding);
                    bufferedWriter = new BufferedWriter(osw);
                    // The append flag given to FileOutputStream already decides whether the file
                    // is extended or truncated; append and write both just buffer the string.
                    if (append)
                    {
                        bufferedWriter.append(writestr);
                    }
                    else
                    {
                        bufferedWriter.write(writestr);
                    }
                    bufferedWriter.flush();
                }
                catch (Exception e)
                {
                    StringWriter sw = null;
                    PrintWriter pw = null;
                    try
                    {
                        sw = new StringWriter();
                        pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        pw.flush();
                        sw.flush();
                        // On failure, the stack trace text replaces the content and goes to
                        // standard output instead of the file.
                        writestr = sw.toString();
                    }
                    finally
                    {
                        if (sw != null)
                        {
                            try
                            {
                                sw.close();
                            }
                            catch (IOException e1)
                            {

                            }
                        }
                        if (pw != null)
                        {
                            pw.close();
                        }
                    }
                    System.out.println(writestr);
                }
                finally
                {
                    // Each close is tried on its own so that one failure does not skip the others.
                    if (bufferedWriter != null)
                    {
                        try
                        {
                            bufferedWriter.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (osw != null)
                    {
                        try
                        {
                            osw.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null)
                    {
                        try
                        {
                            outputStream.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                // At 15 MB (15728640 bytes) or more, a new timestamped file replaces logFile, so
                // this write and all later ones go there; the recursive call checks the new, empty
                // file.
                logFile = createFile();
                writeFile(logFile, writestr, append, encoding);
            }
        }
    }

    /**
     * 看门狗负责在logcat进程终止后重新启动logcat
     */
    private class WatchDog implements Runnable
    {
        private boolean mWatch = true;

        public void stopWatch()
        {
            mWatch = false;
        }

        @Override
        public void run()
        {

            // 先等待十秒再开始检查
            try
            {
                // The first check comes after ten seconds, then every five.
                Thread.sleep(10000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            while (mWatch)
            {
                // Restarts only when logcat is meant to run and its process is missing or has
                // exited; after stop, mRunLogcat is false, so nothing restarts.
                if (mRunLogcat && !getStat()) startLogcat();

                try
                {
                    Thread.sleep(5000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private class LogcatRunnable implements Runnable
    {
        BufferedReader reader;

        @Override
        public void run()
        {
            Process process = null;
            try
            {
                synchronized (LogcatTool.this)
                {
                    // A stop since this thread was started, or a newer start's thread that spawned
                    // first, leaves this one nothing to run.
                    if (!mRunLogcat || mProcess != null)
                    {
                        return;
                    }
                    // Assigning mProcess inside the lock lets stopLogcat destroy this process and
                    // lets other readers see that one is already running.
                    process = mProcess = Runtime.getRuntime().exec(new String[]{"sh", "-c", "logcat -v long"});
                }
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                System.out.println("mRunLogcat:" + mRunLogcat);
                while (mRunLogcat)
                {
                    String temp;
                    // A null line means the stream has ended, for example after the process was
                    // destroyed, and the loop breaks.
                    if ((temp = reader.readLine()) != null)
                    {
                        if (temp.trim().equals(""))
                        {
                            continue;
                        }
                        Matcher matcher = sLogHeaderPattern.matcher(temp);
                        boolean newLog;
                        if (matcher.matches())
                        {
                            mPid = Integer.valueOf(matcher.group(2));
                            newLog = true;
                        }
                        else
                        {
                            newLog = false;
                        }

                        // An exactly empty filter writes every line without building the pid map.
                        if (!mFilterApplicationNameStr.equals(""))
                        {
                            // 超过间隔时间才重新映射进程
                            long nowTime = System.currentTimeMillis();
                            if (nowTime - lastMapTime > RE_MAP_TIME_THRESHOLD)
                            {
                                lastMapTime = nowTime;
                                mapApplicationNameAndPID();
                            }
                            if (mApplicationMap.containsKey(mPid))
                            {
                                // A header ends with a space instead of a line break so that it
                                // joins the message line after it: "[ ... 123: 456 I/Tag ]"
                                // followed by "hello" is written as "[ ... 123: 456 I/Tag ] hello"
                                // plus CRLF.
                                String strTemp = (temp + (newLog ? " " : "\r\n"));
                                writeFile(logFile, strTemp, true, "utf-8");
                            }
                        }
                        else
                        {
                            String strTemp = (temp + (newLog ? " " : "\r\n"));
                            writeFile(logFile, strTemp, true, "utf-8");

                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // A reader that failed ends its process too, so the watchdog starts logcat again.
                if (process != null)
                {
                    process.destroy();
                }
                try
                {
                    if (reader != null)
                    {
                        reader.close();
                    }
                }
                catch (Exception e1)
                {

                }

            }
        }

    }

}
