/*
 * Checks the session before a login, after one, and with the server gone, all in one test against
 * a freshly launched app.
 */
package com.zenvenor;

import static com.zenvenor.GameRun.await;
import static com.zenvenor.GameRun.codes;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zenvenor.library.AFSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Fun_CheckSession, in a process of its own: before any login there is no session to check. */
@RunWith(RobolectricTestRunner.class)
public class SessionCheckTest {

    @Test
    public void checkSessionAnswersAfterALogin() throws Exception {
        GameRun.launch();
        HttpServer server = GameRun.loginServer();
        AFSDK afsdk = AFSDK.getInstance();
        afsdk.callFunction("Fun_CheckSession"); // the server answers false
        await(() -> codes().contains("1007"));

        afsdk.callFunction("Fun_Login");
        await(() -> codes().contains("1002"));
        afsdk.callFunction("Fun_CheckSession");
        await(() -> codes().contains("1006"));

        server.stop(0);
        afsdk.callFunction("Fun_CheckSession");
        await(() -> codes().size() == 6);
        // In order: 1000 from launch, 1007 for the check with no login, 1008 and 1002 for the
        // login, 1006 for the check after it, and 1007 once the server is stopped.
        assertEquals(Arrays.asList("1000", "1007", "1008", "1002", "1006", "1007"), codes());
    }
}
