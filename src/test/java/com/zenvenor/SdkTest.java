/*
 * Drives AFSDK as the game does, through callFunction and setValue, against a freshly launched app
 * with the test login server running. Results are read from the codes sent to the game, the values
 * the SDK writes back into AFSDK, and lines logged under the Unity tag and the SDK's tag. Tests
 * that wait on HTTP use await; the rest only idle the main looper.
 */
package com.zenvenor;

import static com.zenvenor.GameRun.await;
import static com.zenvenor.GameRun.codes;
import static com.zenvenor.GameRun.launch;
import static com.zenvenor.GameRun.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;
import com.zalrilin.lieyantianxia.MainActivity;
import com.zenvenor.library.AFSDK;
import com.zenvenor.sdk.SDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The game bridge: the game's calls made through AFSDK as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private final AFSDK afsdk = AFSDK.getInstance();
    private ActivityController<MainActivity> app;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        app = launch();
        // Started after launch, since its port comes from the Client_Url setting.
        server = GameRun.loginServer();
    }

    @After
    public void stopServer() {
        // Frees the port for the next test's server.
        server.stop(0);
    }

    @Test
    public void startInitsTheSdkAndKeepsTheChannel() {
        // Launch alone sends exactly one code, 1000.
        assertEquals(Arrays.asList("1000"), codes());
        assertEquals("1", afsdk.getValue("SDK_LOGIN_EXTRA"));
        assertEquals("1", afsdk.getValue("From_Id"));

        // With Product_Key empty, a second SDK start sends 1001 after the first 1000.
        afsdk.setValue("Product_Key", "");
        SDK.androidOnCreate();
        GameRun.idle();
        assertEquals(Arrays.asList("1000", "1001"), codes());
    }

    @Test
    public void lifecycleReachesPlayerAndSdk() {
        // Each lifecycle step must reach both the Unity player and the SDK, as their log lines
        // show.
        app.pause().stop().restart().start().resume();
        assertTrue(logged("Unity", "player pause"));
        assertTrue(logged("Unity", "player resume"));
        for (String call : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume"})
            assertTrue(call, logged("QuickSDK", call));
        MainActivity activity = app.get();
        // The back key and the touch report as consumed and are passed to the player, which logs
        // them.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(logged("Unity", "injectEvent KeyEvent"));
        assertTrue(logged("Unity", "injectEvent MotionEvent"));
        app.pause().stop().destroy();
        assertTrue(logged("QuickSDK", "onDestroy"));
        assertTrue(logged("Unity", "player quit"));
    }

    @Test
    public void loginChecksTheSessionWithTheServer() throws Exception {
        // Every login is told 1008 first. The test login server accepts the session, giving 1002
        // and a guest uid.
        afsdk.callFunction("Fun_Login");
        await(() -> codes().contains("1002"));
        assertEquals(Arrays.asList("1000", "1008", "1002"), codes());
        assertTrue(afsdk.getValue("Game_Sdk_Uid").matches("1_guest\\w+"));

        server.stop(0);
        // A server answering {} fails the check: 1003 and an empty uid.
        server = GameRun.answering("{}");
        afsdk.callFunction("Fun_Login");
        await(() -> codes().contains("1003"));
        assertEquals("", afsdk.getValue("Game_Sdk_Uid"));

        // With no server the request fails and also gives 1003, making seven codes in all.
        server.stop(0);
        afsdk.callFunction("Fun_Login");
        await(() -> codes().size() == 7);
        assertEquals(Arrays.asList("1000", "1008", "1002", "1008", "1003", "1008", "1003"), codes());
    }

    @Test
    public void switchAccountLogsOutAndInAgain() throws Exception {
        afsdk.callFunction("Fun_Login");
        await(() -> codes().contains("1002"));
        afsdk.callFunction("Fun_SwitchAccount");
        // Switching gives 1008 twice, then 1002 for the new login, six codes in all.
        await(() -> codes().size() == 6);
        assertEquals(Arrays.asList("1000", "1008", "1002", "1008", "1008", "1002"), codes());
        assertTrue(logged("QuickSDK", "logout"));
    }

    @Test
    public void quitDialogClosesOnItsNegativeButton() {
        afsdk.callFunction("Fun_QuitDialog");
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isShown());
        // The negative button dismisses the dialog; idling lets the dismissal run.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        GameRun.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userCenterShowsItsToast() {
        afsdk.callFunction("Fun_EnterUserCenter");
        GameRun.idle();
        assertEquals("暂不支持该功能操作", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeOrdersTheCoinsAtTheRate() {
        // Money is in hundredths and coins are money times rate: 650 gives amount 6.5 and 650 ×
        // 1.5 = 975 coins.
        afsdk.setValue("Game_Charge_Money", "650");
        afsdk.setValue("Rate", "1.5");
        afsdk.setValue("Game_Money_Name", "元宝");
        afsdk.setValue("Game_Charge_Cpid", "cp1");
        afsdk.callFunction("Fun_Charge");
        GameRun.idle();
        assertTrue(logged("QuickSDK", "cpOrderID=cp1, goods=975/元宝, desc=6.5元购买975元宝, count=975个, amount=6.5"));
        // Before setPaidForTest(true) the charge ends with 1005; after it, with 1004.
        assertEquals(Arrays.asList("1000", "1005"), codes());

        com.quicksdk.Payment.getInstance().setPaidForTest(true);
        afsdk.callFunction("Fun_Charge");
        GameRun.idle();
        assertEquals(Arrays.asList("1000", "1005", "1004"), codes());

        // Without a charge amount, no code is sent.
        afsdk.setValue("Game_Charge_Money", null);
        afsdk.callFunction("Fun_Charge");
        GameRun.idle();
        assertEquals(3, codes().size());
    }

    @Test
    public void roleReportsCarryTheCreateFlag() {
        afsdk.setValue("Game_Role_Name", "hero");
        afsdk.callFunction("Fun_OnRoleCreate");
        // Role creation fills in level 1, vip 0 and balance 0 where the game set nothing, and
        // reports create=true.
        assertTrue(logged("QuickSDK", "/hero, level=1, vip=0, balance=0, party=暂无, created=null} create=true"));
        afsdk.setValue("Game_Role_Level", "7");
        afsdk.callFunction("Fun_OnEnterGame");
        afsdk.callFunction("Fun_OnRoleLevelUp");
        // Later reports take level 7 from the value, leave vip and balance null, and report
        // create=false.
        assertTrue(logged("QuickSDK", "level=7, vip=null, balance=null, party=暂无, created=null} create=false"));
    }
}
