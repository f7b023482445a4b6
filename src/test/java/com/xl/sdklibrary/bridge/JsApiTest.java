/*
 * Checks two page-to-SDK flows through the DWebView bridge: closeWeb finishing WebActivity, and
 * PayWebDialog's order-id handshake followed by the pay result reaching the game. Demo.pageCall
 * returns the bridge's JSON reply at once, while the SDK's actual work is posted to the main
 * looper. Each test therefore asserts once before and once after ShadowLooper.idleMainLooper,
 * showing the work waited for the main thread.
 */
package com.xl.sdklibrary.bridge;

import static com.xl.test.Demo.pageCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.xl.sdklibrary.ui.activity.WebActivity;
import com.xl.sdklibrary.ui.dialog.PayWebDialog;
import com.xl.sdklibrary.ui.view.web.DWebView;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.test.Demo;
import com.xl.test.EventRecorder;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pages call the SDK through the bridge object DWebView registers ("_dsbridge"); Robolectric runs no
 * JavaScript, so the tests call that object as the page would, from another thread as the
 * JavaBridge thread does, and read the script the SDK sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Test
    public void closeFromPage_finishesWebActivityOnMainThread_andIsIgnoredAfterDestroy() throws Exception {
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), WebActivity.class)
                .putExtra("key_url", "http://127.0.0.1/h5");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity activity = controller.get();
        DWebView web = activity.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_activity_web"));
        // The url passed as the key_url extra is the one the activity's DWebView loads.
        assertEquals("http://127.0.0.1/h5", shadowOf(web).getLastLoadedUrl());

        String ret = pageCall(web, "closeWeb", null);
        assertEquals(0, new JSONObject(ret).getInt("code"));
        // The bridge has already replied with code 0, but the finish is only posted and has not
        // run yet.
        assertFalse("must not run on the bridge thread", activity.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // After the activity is destroyed the bridge replies -1 to closeWeb, and draining the
        // looper afterwards shows that no posted work fails.
        controller.pause().stop().destroy();
        assertEquals(-1, new JSONObject(pageCall(web, "closeWeb", null)).getInt("code"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void payPage_getsOrderIdOnceReady_andReportsPayResultToGame() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Set before the dialog opens because the order id sent to the page is read from this
        // static.
        ConstantUtils.payOrderId = "order-42";
        // Records the thread paySuccess ran on, for the main-thread check at the end.
        Thread[] payThread = new Thread[1];
        EventRecorder game = new EventRecorder() {
            @Override
            public void paySuccess(String oid, String msg) {
                payThread[0] = Thread.currentThread();
                super.paySuccess(oid, msg);
            }
        };
        PayWebDialog dialog = PayWebDialog.getInstance(activity, game);
        try {
            // onStart asks the page for the order id before the page has loaded: it is held back
            dialog.show();
            ShadowLooper.idleMainLooper();
            DWebView web = dialog.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_pay_web"));
            // Nothing has been evaluated yet: the order request is held until the page reports
            // ready.
            assertNull(shadowOf(web).getLastEvaluatedJavascript());

            // The page's dsinit call marks it ready; after the looper runs, the held-back
            // callbackOrder message is sent.
            pageCall(web, "_dsb.dsinit", null);
            ShadowLooper.idleMainLooper();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            assertNotNull(js);
            // The script passes the page a JSON message whose method is callbackOrder and which
            // carries the order id.
            assertTrue(js, js.startsWith("window._handleMessageFromNative("));
            assertTrue(js, js.contains("\"method\":\"callbackOrder\"") && js.contains("order-42"));

            pageCall(web, "payResult", new JSONObject().put("code", 0).put("order_id", "order-42").put("msg", "ok"));
            // The pay result is not reported to the game until the main looper runs.
            assertNull(game.find("pay"));
            ShadowLooper.idleMainLooper();
            assertEquals("paySuccess order-42 ok", game.find("pay"));
            assertEquals(Looper.getMainLooper().getThread(), payThread[0]);
        } finally {
            // Torn down in finally so a failed assertion does not leave the dialog from
            // getInstance open for later tests.
            dialog.destroyView();
        }
    }
}
