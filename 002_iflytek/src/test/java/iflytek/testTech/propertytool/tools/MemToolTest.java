package iflytek.testTech.propertytool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemToolTest {

    @Test
    public void fillsAndReleasesMemoryThroughNativeCore() throws Exception {
        MemTool tool = MemTool.getInstance();
        long before = residentKb();
        tool.startAllocation(64);
        assertTrue(tool.isRunning());
        assertEquals(64, tool.getAllocatedSize());
        long deadline = System.currentTimeMillis() + 10000;
        while (residentKb() - before < 48 * 1024 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        long filled = residentKb();
        assertTrue(filled - before >= 48 * 1024);

        tool.stopAllocation();
        assertFalse(tool.isRunning());
        assertEquals(0, tool.getAllocatedSize());
        assertTrue(filled - residentKb() >= 48 * 1024);
    }

    private static long residentKb() throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
            if (line.startsWith("VmRSS:")) {
                return Long.parseLong(line.replaceAll("\\D", ""));
            }
        }
        throw new IllegalStateException("no VmRSS");
    }
}
