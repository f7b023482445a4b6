/*
 * ExitProxy wraps the activity's Window.Callback so back presses pass through the SDK. While
 * logged in, back shows one ExitGameDialog and the activity keeps running; while logged out, back
 * reaches the activity, which finishes. exitDialogs counts every ExitGameDialog Robolectric
 * recorded as shown, not only the latest one, so a second copy would be caught.
 */
package com.xl.sdklibrary.proxy;

import static com.xl.test.Demo.pressBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Window;

import com.xl.sdklibrary.ui.dialog.ExitGameDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.test.Demo;
import com.xl.test.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Back on the game activity goes through the SDK exit flow (exit dialog) once logged in. */
@RunWith(RobolectricTestRunner.class)
public class ExitProxyTest {

    private Activity activity;

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private long exitDialogs() {
        // Counts over all shown dialogs, so duplicates shown one after another are each counted.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ExitGameDialog).count();
    }

    @Test
    public void backWhileLoggedInShowsExitDialogOnce() throws InterruptedException {
        ExitProxy.getInstance().exitProxy(activity);
        // Calling exitProxy a second time leaves the same callback in place, so back is not
        // handled by two wrappers.
        Window.Callback wrapped = activity.getWindow().getCallback();
        ExitProxy.getInstance().exitProxy(activity);
        assertSame(wrapped, activity.getWindow().getCallback());

        ConstantUtils.isLogin = true;
        pressBack(activity);
        TestServer.waitFor("exit dialog", () -> exitDialogs() > 0);
        // After the first dialog appears, about 300 ms (ten rounds of 30 ms plus a looper drain)
        // gives any late second dialog time to show before the count is checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, exitDialogs());
        // Back was consumed by the exit flow; the activity was not finished.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWhileLoggedOutIsLeftToTheActivity() {
        ExitProxy.getInstance().exitProxy(activity);
        pressBack(activity);
        ShadowLooper.idleMainLooper();
        // Logged out, the back press falls through to the activity's default handling, which
        // finishes it.
        assertTrue(activity.isFinishing());
        assertEquals(0, exitDialogs());
    }
}
