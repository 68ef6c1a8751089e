/*
 * Runs CacheManager downloads against a local HttpServer and collects in told every message its
 * handler gets. The server stalls /large after its first 4096 bytes until the stopped latch opens.
 * This lets a test stop a download midway and check that nothing more is told. Stopping the server
 * before a download yields the failure message.
 */
package com.quicksdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenvenor.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private final List<Integer> told = new ArrayList<>();
    /**
     * The callback runs on the main looper, so messages reach told only when a test idles it; add
     * returns true, marking each one handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> told.add(msg.what));
    private final CacheManager manager = new CacheManager(Robolectric.buildActivity(Activity.class).setup().get(), handler);
    private final CountDownLatch stopped = new CountDownLatch(1);
    private HttpServer server;

    /** Serves /small whole, and /large as one chunk, then the rest once the test has stopped. */
    private int serve() throws Exception {
        // Port 0 lets the system pick a free port, which serve returns.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean large = exchange.getRequestURI().getPath().equals("/large");
            byte[] body = new byte[large ? 1 << 20 : 10000];
            // Declaring the length lets the client read it as the content length, which becomes
            // the manager's total.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, large ? 4096 : body.length);
                if (large) {
                    // Flushing sends the first chunk, so downloaded grows while the handler waits
                    // on the latch.
                    out.flush();
                    stopped.await();
                    out.write(body, 4096, body.length - 4096);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opening the latch in teardown frees a handler still waiting, so the server can stop.
        stopped.countDown();
        if (server != null)
            server.stop(0);
    }

    @Test
    public void downloadsIntoTheCacheAndStops() throws Exception {
        int port = serve();
        manager.startDownload("http://127.0.0.1:" + port + "/small", "small.bin");
        GameRun.await(() -> !told.isEmpty());
        assertEquals(List.of(DownloadThread.DOWNLOAD_FINISHED), told);
        assertEquals(10000, manager.getTotal());
        assertEquals(10000, manager.getDownloaded());
        assertEquals(10000, new File(manager.cacheDir, "small.bin").length());

        CacheManager large = new CacheManager(Robolectric.buildActivity(Activity.class).get(), handler);
        large.startDownload("http://127.0.0.1:" + port + "/large", "large.bin");
        GameRun.await(() -> large.getDownloaded() > 0);
        // The stop comes before the latch opens, so the loop sees stopped as soon as its blocked
        // read returns.
        large.stop();
        stopped.countDown();
        // The sleep lets the thread finish. idle then delivers anything it sent, and only the
        // small download's message may be there.
        Thread.sleep(500);
        GameRun.idle();
        assertTrue(large.getDownloaded() < large.getTotal());
        assertEquals(1, told.size());
    }

    @Test
    public void aFailedDownloadIsTold() throws Exception {
        int port = serve();
        server.stop(0);
        manager.startDownload("http://127.0.0.1:" + port + "/small", "small.bin");
        GameRun.await(() -> !told.isEmpty());
        assertEquals(List.of(DownloadThread.DOWNLOAD_FAILED), told);
    }
}
