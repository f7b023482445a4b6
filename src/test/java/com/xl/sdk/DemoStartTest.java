/*
 * Starts the test server, builds MainActivity as Robolectric launches it, and checks that the
 * SDK's core manager holds MyApplication. It then draws the window's decor view into a PNG, prints
 * the server address, the file path and the screen texts, and asserts that every demo button label
 * is among those texts.
 */
package com.xl.sdk;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.test.Demo;
import com.xl.test.Screen;
import com.xl.test.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The demo's start (README): the stand-in server, then the app as Android starts it (MyApplication,
 * then MainActivity), its screen rendered to target/demo-screen.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStartTest {

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    @Test
    public void appStartsAndShowsEveryJobButton() throws Exception {
        // The server is started before the activity is built, so it is already running when the
        // app comes up.
        String server = TestServer.ensureStarted().baseUrl();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppCoreManger.getInstance().getApplication() instanceof MyApplication);

        View root = activity.getWindow().getDecorView();
        // After setup() the decor view is laid out, so its size is nonzero; native graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/demo-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = Screen.texts();
        System.out.println("Stand-in server: " + server);
        System.out.println("Demo screen: " + png);
        System.out.println("Texts: " + texts);
        for (String label : new String[]{"初始化", "登录", "角色信息", "支付", "登出", "权限拦截测试", "打开H5",
                "礼包码", "用户安全", "充值记录", "客服中心", "反馈", "网页跳转"}) {
            // The label is the failure message, so a missing button is named.
            assertTrue(label, texts.contains(label));
        }
    }
}
