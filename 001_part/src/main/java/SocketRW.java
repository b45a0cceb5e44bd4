import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理一个socket连接：读取一条命令，执行后返回结果并关闭连接
 */
public class SocketRW implements Runnable
{
    /**
     * Answer of the commands that have no output of their own.
     */
    private static final String OK = "ok\n";

    /**
     * Threads of the CPU load; shared by all connections, so cpu_stop ends what cpu_start began.
     */
    private static final List<Thread> sCpuThreads = new ArrayList<Thread>();

    /**
     * The running Monkey process, or null.
     */
    private static Process sMonkeyProcess = null;

    private Socket mSocket;
    private boolean mShowLog;

    public SocketRW(Socket socket, boolean showLog)
    {
        mSocket = socket;
        mShowLog = showLog;
    }

    @Override
    public void run()
    {
        try
        {
            // The client half-closes after the command, so the command ends with the stream.
            String request = new String(readAll(mSocket.getInputStream()), "UTF-8");
            if (mShowLog)
            {
                System.out.println("request: " + request);
            }

            // An empty or unknown request is closed without an answer.
            String answer = handle(request);
            if (answer != null)
            {
                OutputStream os = mSocket.getOutputStream();
                os.write(answer.getBytes("UTF-8"));
                os.flush();
            }
            if (mShowLog)
            {
                System.out.println("answer: " + answer);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                mSocket.close();
            }
            catch (IOException e)
            {

            }
        }
    }

    private String handle(String request) throws Exception
    {
        if (request.startsWith("cmd:"))
        {
            return exec(request.substring("cmd:".length()), mShowLog);
        }
        else if (request.startsWith("logcat_start:"))
        {
            // <filter>:<dir>; the filter may hold ':' itself (com.a:remote), the dir does not.
            String args = request.substring("logcat_start:".length());
            int split = args.lastIndexOf(':');
            String filter = split < 0 ? "" : args.substring(0, split);
            LogcatTool.getLogcatTool().start(args.substring(split + 1), filter);
            return OK;
        }
        else if (request.equals("logcat_stop"))
        {
            LogcatTool.getLogcatTool().stop();
            return OK;
        }
        else if (request.startsWith("cpu_start:"))
        {
            // <percent>,<cores>
            String[] args = request.substring("cpu_start:".length()).split(",");
            startCpu(Integer.parseInt(args[0].trim()), Integer.parseInt(args[1].trim()));
            return OK;
        }
        else if (request.equals("cpu_stop"))
        {
            stopCpu();
            return OK;
        }
        else if (request.startsWith("monkey_start:"))
        {
            startMonkey(request.substring("monkey_start:".length()), mShowLog);
            return OK;
        }
        else if (request.equals("monkey_stop"))
        {
            stopMonkey();
            return OK;
        }

        return null;
    }

    /**
     * 进程列表：每行一个进程，字段以单个空格分隔：user pid ppid name
     */
    public static String runPs()
    {
        StringBuilder builder = new StringBuilder();
        try
        {
            // "=" after each field leaves the header out; the name is argv[0], the first word of args
            // (comm is cut to 15 characters).
            String res = exec("ps -eo user=,pid=,ppid=,args=", false);
            for (String line : res.split("\n"))
            {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4)
                {
                    builder.append(fields[0]).append(" ").append(fields[1]).append(" ").append(fields[2]).append(" ").append(fields[3]).append("\n");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /** 用sh执行命令，返回其标准输出 */
    private static String exec(String line, boolean showLog) throws IOException, InterruptedException
    {
        Process process = new ProcessBuilder("sh", "-c", line).redirectError(console(showLog)).start();
        process.getOutputStream().close();
        String out = new String(readAll(process.getInputStream()), "UTF-8");
        process.waitFor();

        return out;
    }

    /**
     * Where a command's other output goes: Assist's console with showLog, else nowhere.
     */
    private static ProcessBuilder.Redirect console(boolean showLog)
    {
        return showLog ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.to(new File("/dev/null"));
    }

    private static byte[] readAll(InputStream is) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1)
        {
            bos.write(buffer, 0, n);
        }

        return bos.toByteArray();
    }

    /** 启动cores个线程，每个占用percent%的CPU；已有的负载先停止 */
    private static synchronized void startCpu(final int percent, int cores)
    {
        stopCpu();
        for (int i = 0; i < cores; i++)
        {
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Of every 100 ms, busy for percent ms and asleep for the rest.
                        while (!Thread.currentThread().isInterrupted())
                        {
                            long start = System.currentTimeMillis();
                            while (System.currentTimeMillis() - start < percent)
                            {
                                // busy
                            }
                            Thread.sleep(100 - percent);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // cpu_stop
                    }
                }
            }, "cpu_load_" + i);
            thread.setDaemon(true);
            thread.start();
            sCpuThreads.add(thread);
        }
    }

    private static synchronized void stopCpu()
    {
        for (Thread thread : sCpuThreads)
        {
            thread.interrupt();
        }
        for (Thread thread : sCpuThreads)
        {
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {

            }
        }
        sCpuThreads.clear();
    }

    /** 后台启动Monkey命令，已有的先结束 */
    private static synchronized void startMonkey(String line, boolean showLog) throws IOException
    {
        stopMonkey();
        // The command line sends its log to a file itself.
        sMonkeyProcess = new ProcessBuilder("sh", "-c", line).redirectOutput(console(showLog)).redirectError(console(showLog)).start();
    }

    private static synchronized void stopMonkey()
    {
        if (sMonkeyProcess != null)
        {
            sMonkeyProcess.destroy();
            sMonkeyProcess = null;
        }
    }
}
