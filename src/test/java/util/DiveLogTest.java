/*
 * Before each test, starts stubs/DiveLogServer.java as a separate Java process with target/ as its
 * working directory and waits until port 9506 accepts connections. The tests then send data
 * through DepthLogUtil and DepthLogUtil2 and read back the result. For DepthLogUtil this is the
 * divelog.txt the server appends to; for DepthLogUtil2 it is the reply placed in a TextView. After
 * each test the process is destroyed and awaited.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Dive logs sent to the dive-log stand-in (stubs/DiveLogServer.java), reached as divelog.example. */
@RunWith(RobolectricTestRunner.class)
public class DiveLogTest {
    Process server;
    /**
     * The server writes divelog.txt in its working directory, target/, so this is the same file.
     */
    final File log = new File("target/divelog.txt");
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startTheStandIn() throws Exception {
        // The server appends to the file, so it is deleted first, leaving only this test's posts
        // in it.
        log.delete();
        // The java launcher runs the single source file directly, using the same Java installation
        // as the tests.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                new File("stubs/DiveLogServer.java").getAbsolutePath())
                .directory(new File("target")).inheritIO().start();
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", 9506)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void stopTheStandIn() throws InterruptedException {
        // Waiting frees the port, so the next test's stand-in can take it.
        server.destroy();
        server.waitFor();
    }

    /**
     * Tries up to 600 times, 50 ms apart (about 30 s). Each round idles the main looper so that
     * callbacks posted by the code under test can run. The final assert fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns "" while the file does not exist yet, so waitFor simply tries again.
     */
    String logged() {
        try {
            return new String(Files.readAllBytes(log.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void depthLogKeepsTheMaximumDepthAndSendsALinePerDive() throws Exception {
        DepthLogUtil depthLog = new DepthLogUtil(context);
        depthLog.updateDepth(12.5f);
        // A shallower reading does not lower the maximum: 12.5 then 8 leaves 12.5.
        depthLog.updateDepth(8f);
        assertEquals(12.5f, depthLog.getDepth(), 0);
        depthLog.end();
        depthLog.reset();
        depthLog.updateDepth(6f);
        depthLog.end();
        depthLog.sendData();

        waitFor(() -> logged().contains("textlog.php"));
        // The file line is "path data". Splitting at the first space drops the path, trim removes
        // the trailing newline, and the dives are separated by CRLF.
        String[] dives = logged().split(" ", 2)[1].trim().split("\r\n");
        assertEquals(2, dives.length);
        assertTrue(dives[0].endsWith(",12.5"));
        assertTrue(dives[1].endsWith(",6.0"));
    }

    @Test
    public void depthLog2SendsItsEntriesAndShowsTheServersTable() throws Exception {
        DepthLogUtil2 depthLog = new DepthLogUtil2(context);
        depthLog.addLog(10.2, 2050, 45);
        depthLog.addLog(12.4, 2270, 38);
        depthLog.save();
        TextView reply = new TextView(context);
        depthLog.sendData(reply);

        waitFor(() -> reply.getText().length() > 0);
        String table = reply.getText().toString();
        // The server's table holds a header row plus one row per entry, so two entries give three
        // rows.
        assertEquals(3, table.split("<tr>").length - 1);
        assertTrue(table.contains("<td>10.2</td><td>45.0</td>"));
        assertTrue(table.contains("<td>12.4</td><td>38.0</td>"));
    }
}
