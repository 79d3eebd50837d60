package helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import network.download.DownloadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DownloadHelper runs one download at a time through PRDownloader and reports to its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    /**
     * The file is large enough to produce more than one progress report. The fixed seed makes its
     * content the same on every run.
     */
    private final byte[] served = new byte[300_000];
    private HttpServer server;
    private String base;

    /**
     * Listener calls are collected here, in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();
    private final List<long[]> progress = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(served);
        // Port 0 takes any free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/files/report.pdf");
            // A length of -1 sends a response with no body, used for the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? served.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(served);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/files/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadHelper helperWithListener() {
        DownloadHelper helper = new DownloadHelper();
        helper.addDownloadListener(new DownloadHelper.IDownloadListener() {
            @Override
            public void onDownloadComplete(DownloadRequest request) {
                events.add("complete " + request.getKey());
            }

            @Override
            public void onDownloadProgress(DownloadRequest request, long current, long total) {
                progress.add(new long[]{current, total});
            }

            @Override
            public void onDownloadCanceled(DownloadRequest request) {
                events.add("canceled " + request.getKey());
            }

            @Override
            public void onDownloadFail(DownloadRequest request, String msg) {
                events.add("fail " + request.getKey() + " " + msg);
            }
        });
        return helper;
    }

    private void waitForEvents(int count) throws InterruptedException {
        // After ten seconds this returns without failing, and the assertions then report the
        // missing events.
        long end = System.currentTimeMillis() + 10_000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper lets callbacks posted to it run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storesTheServedFileAndReportsProgress() throws Exception {
        DownloadHelper helper = helperWithListener();
        String url = base + "report.pdf";

        helper.requestDownload("m1", url);
        waitForEvents(1);

        assertEquals(List.of("complete m1"), events);
        assertTrue(helper.isAlreadyDownloadedFile(url));
        assertArrayEquals(served, Files.readAllBytes(new File(helper.getDownloadedFilePath(url)).toPath()));
        assertTrue(progress.size() > 1);
        long[] last = progress.get(progress.size() - 1);
        assertEquals(served.length, last[0]);
        assertEquals(served.length, last[1]);
    }

    @Test
    public void failureIsReportedAndTheQueueMovesOn() throws Exception {
        DownloadHelper helper = helperWithListener();

        // The failing download is queued first. The second one must still run after it fails.
        helper.requestDownload("gone", base + "missing.pdf");
        helper.requestDownload("m2", base + "report.pdf");
        waitForEvents(2);

        assertEquals(2, events.size());
        // The failure message must carry the HTTP status.
        assertTrue(events.get(0), events.get(0).startsWith("fail gone") && events.get(0).contains("404"));
        assertEquals("complete m2", events.get(1));
    }
}
