import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Assist asked through its socket as the app asks it; the phone's commands are the stubs/device stand-ins
 * (surefire puts them first on PATH and their state in ITEST_DEVICE_DIR).
 */
public class AssistTest
{
    private static final File DEVICE = new File(System.getenv("ITEST_DEVICE_DIR"));
    private static final String SELF = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
    /** This JVM's name and another process's pid and name, as runPs lists them. */
    private static String selfName;
    private static String other;
    private static String otherName;

    @BeforeClass
    public static void startAssist() throws Exception
    {
        final Assist assist = new Assist();
        Thread thread = new Thread(() -> assist.run(false));
        thread.setDaemon(true);
        thread.start();

        String[] ps = SocketRW.runPs().split("\n");
        for (String line : ps)
        {
            String[] f = line.split(" ");
            if (f[1].equals(SELF))
            {
                selfName = f[3];
            }
        }
        for (String line : ps)
        {
            String[] f = line.split(" ");
            if (otherName == null && f.length == 4 && !f[3].equalsIgnoreCase(selfName))
            {
                other = f[1];
                otherName = f[3];
            }
        }
    }

    @AfterClass
    public static void stopLogcat()
    {
        LogcatTool.getLogcatTool().stop();
    }

    @Test
    public void servesTheAppsCommands() throws Exception
    {
        assertEquals("hi\n", send("cmd:echo hi"));
        send("cmd:settings put system screen_off_timeout 30000");
        assertEquals("30000\n", send("cmd:settings get system screen_off_timeout"));

        // logcat: with no folder set yet, an empty one is the working directory; then every entry, then
        // one process's entries only, then nothing after logcat_stop
        DEVICE.mkdirs();
        File here = new File(System.getProperty("user.dir"));
        File all = Files.createTempDirectory(DEVICE.toPath(), "all").toFile();
        File one = Files.createTempDirectory(DEVICE.toPath(), "one").toFile();
        Files.write(new File(DEVICE, "logcat.log").toPath(), entry(other, "first").getBytes());
        assertEquals("ok\n", send("logcat_start::"));
        waitFor(here, "first");
        assertEquals("ok\n", send("logcat_start::" + all));
        waitFor(all, "first");
        for (File file : here.listFiles((d, name) -> name.startsWith("logcat_") && name.endsWith(".log")))
        {
            file.delete();
        }

        send("logcat_start:" + selfName + ":" + one);
        log(entry(other, "dropped") + entry(SELF, "kept"));
        waitFor(one, "kept");
        assertFalse(read(one).contains("dropped"));

        send("logcat_stop");
        log(entry(SELF, "after stop"));
        Thread.sleep(1000);
        assertFalse(read(all).contains("after stop") || read(one).contains("after stop"));

        // cpu_start:50,1 keeps one core half busy until cpu_stop
        send("cpu_start:50,1");
        long on = cpuTimeOver(1000);
        send("cpu_stop");
        long off = cpuTimeOver(1000);
        assertTrue(on + " ns " + off + " ns", on > 100000000L && off < on / 2);
    }

    @Test
    public void emptyOrUnknownRequestIsClosedWithoutAnswer() throws Exception
    {
        assertEquals("", send(""));
        assertEquals("", send("no_such_command"));
    }

    @Test
    public void clientBeyondTheTwentyInHandIsTurnedAwayAndServingGoesOn() throws Exception
    {
        // Twenty clients still writing their commands hold the ten threads and the ten queue places
        List<Socket> writing = new ArrayList<>();
        try
        {
            for (int i = 0; i < 20; i++)
            {
                writing.add(new Socket("127.0.0.1", 8888));
                Thread.sleep(20);
            }
            try (Socket late = new Socket("127.0.0.1", 8888))
            {
                late.setSoTimeout(10000);
                assertEquals(-1, late.getInputStream().read());
            }
        }
        finally
        {
            for (Socket socket : writing)
            {
                socket.close();
            }
        }
        assertEquals("hi\n", send("cmd:echo hi"));
    }

    @Test
    public void runPsListsUserPidPpidNameOneLineEach()
    {
        String ps = SocketRW.runPs();
        assertTrue(ps.matches("(\\S+ \\d+ \\d+ \\S.*\n)+"));
        assertTrue(ps.contains(" " + SELF + " "));
    }

    @Test
    public void logcatFilterForms() throws Exception
    {
        assertEquals("self other", mapped(""));
        assertEquals(" other", mapped("!" + selfName));
        assertEquals(" other", mapped("nothing, " + otherName.toUpperCase()));
        assertEquals("self", mapped(selfName.toUpperCase()));
    }

    /** Which of this JVM and the other process LogcatTool's pid map keeps under the filter. */
    @SuppressWarnings("unchecked")
    private static String mapped(String filter) throws Exception
    {
        LogcatTool tool = LogcatTool.getLogcatTool();
        Field filterField = LogcatTool.class.getDeclaredField("mFilterApplicationNameStr");
        filterField.setAccessible(true);
        filterField.set(tool, filter);
        Method map = LogcatTool.class.getDeclaredMethod("mapApplicationNameAndPID");
        map.setAccessible(true);
        map.invoke(tool);
        Field mapField = LogcatTool.class.getDeclaredField("mApplicationMap");
        mapField.setAccessible(true);
        Map<Integer, String> pids = (Map<Integer, String>) mapField.get(tool);

        return (pids.containsKey(Integer.valueOf(SELF)) ? "self" : "") + (pids.containsKey(Integer.valueOf(other)) ? " other" : "");
    }

    /** One command a connection: write, half-close, read every line. */
    private static String send(String command) throws Exception
    {
        try (Socket socket = new Socket("127.0.0.1", 8888))
        {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(command.getBytes(StandardCharsets.UTF_8));
            socket.shutdownOutput();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder answer = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; )
            {
                answer.append(line).append("\n");
            }
            return answer.toString();
        }
    }

    private static String entry(String pid, String message)
    {
        return "[ 01-02 03:04:05.678 " + pid + ": " + pid + " I/itest ]\n" + message + "\n\n";
    }

    private static void log(String entries) throws Exception
    {
        Files.write(new File(DEVICE, "logcat.log").toPath(), entries.getBytes(), StandardOpenOption.APPEND);
    }

    /** The logcat_*.log files in dir. */
    private static String read(File dir) throws Exception
    {
        StringBuilder text = new StringBuilder();
        for (File file : dir.listFiles((d, name) -> name.startsWith("logcat_") && name.endsWith(".log")))
        {
            text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    private static void waitFor(File dir, String text) throws Exception
    {
        for (int i = 0; i < 100 && !read(dir).contains(text); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(read(dir).contains(text));
    }

    private static long cpuTimeOver(long millis) throws InterruptedException
    {
        com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long start = os.getProcessCpuTime();
        Thread.sleep(millis);
        return os.getProcessCpuTime() - start;
    }
}
