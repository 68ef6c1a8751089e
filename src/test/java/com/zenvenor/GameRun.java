/*
 * Shared helpers for the Robolectric tests. launch starts the app through its launcher intent. The
 * server helpers bind to the port in the Client_Url value that AFSDK holds, and told, codes and
 * logged read back what ShadowLog captured. idle and await run the main looper, where handler
 * messages and HTTP answers are delivered, so tests call them before checking results.
 */
package com.zenvenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalrilin.lieyantianxia.MainActivity;
import com.zenvenor.library.AFSDK;
import com.zenvenor.server.LoginServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and reads what the game was told. */
public final class GameRun {

    /** Launches the activity that the manifest's launcher intent names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loading the class by name runs whichever activity the manifest names; the cast is
        // unchecked.
        Class<MainActivity> main = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(main, intent).setup();
        // Idling delivers messages posted during start-up, such as the first code sent to the
        // game.
        idle();
        return controller;
    }

    /** The login-server stand-in, on the port of the Client_Url setting. */
    public static HttpServer loginServer() throws Exception {
        return LoginServer.start(loginPort());
    }

    /** A login server that answers every request with json. */
    public static HttpServer answering(String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", loginPort()), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Client_Url must already be in AFSDK, as it is after launch, so tests call the server helpers
     * only then.
     */
    private static int loginPort() {
        return Uri.parse(AFSDK.getInstance().getValue("Client_Url")).getPort();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to the game through method, in order. */
    public static List<String> told(String method) {
        // Each game message is expected as a Unity-tag log line such as UnitySendMessage
        // AFSDK.U3D_SdkMessage(1000), from which this returns 1000.
        String prefix = "UnitySendMessage " + AFSDK.GAME_OBJECT + "." + method + "(";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith(prefix))
                messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
        return messages;
    }

    public static List<String> codes() {
        return told("U3D_SdkMessage");
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    /** Runs the main looper until done holds; the HTTP client's answers arrive there. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1500 rounds of idle plus a 20 ms sleep, about 30 s in all. Idling first
        // lets answers that were already posted count.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Fails the test if done still does not hold after the last round.
        assertTrue("waited 30 s", done.getAsBoolean());
    }
}
