/*
 * Sets Robolectric's active network through the ConnectivityManager shadow and reads
 * CommentInfoConfig.getCommonMap after each change. The networkType label follows the active
 * network: "WIFI" for a Wi-Fi connection, "4G" for mobile LTE, "NONE" when there is no active
 * network. The map also carries an isEmulator flag of 0 or 1 and an ext key, checked with and
 * without a network.
 */
package com.xl.sdklibrary.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.xl.test.Demo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

/** The common request params carry the connection type and the emulator flag, and the keys after them. */
@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {

    @Rule
    public final TestRule cleanSdk = Demo.cleanSdk();

    /**
     * Changes the connection the application's ConnectivityManager reports as active, which
     * getCommonMap reads.
     */
    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void commonMapCarriesNetworkTypeAndEmulatorFlag() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // getCommonMap is called again after each network change, so its values reflect the
        // network at call time.
        HashMap<String, Object> map = CommentInfoConfig.getInstance().getCommonMap();
        assertEquals("WIFI", map.get("networkType"));
        Object emulator = map.get("isEmulator");
        // Either flag value is accepted, since whether the test device counts as an emulator is
        // not fixed; it must still be an Integer, not a string or boolean.
        assertTrue(String.valueOf(emulator), Integer.valueOf(0).equals(emulator) || Integer.valueOf(1).equals(emulator));
        assertTrue(map.containsKey("ext"));

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", CommentInfoConfig.getInstance().getCommonMap().get("networkType"));

        // null means no active network; the map still holds the ext key in that case.
        setNetwork(null);
        map = CommentInfoConfig.getInstance().getCommonMap();
        assertEquals("NONE", map.get("networkType"));
        assertTrue(map.containsKey("ext"));
    }
}
