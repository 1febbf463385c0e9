/*
 * Robolectric tests for the SET_WIFI broadcast handler. Each test sends the action to this package
 * as an ordered broadcast with Base64-encoded extras and lets the main looper deliver it. It then
 * reads back the result code and data set by the receiver and inspects the shadow WifiManager's
 * configured networks. Code 1 means success with the new network id, 2 means rejected input, and 3
 * means the add failed.
 */
package com.ralnerel.mirrorclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /** Sends SET_WIFI to the package as an ordered broadcast, as `am broadcast` does;
     *  returns "code data". */
    private String send(String ssid, String psk, boolean test) {
        // The ssid and psk are Base64-encoded before sending, so the receiver has to decode them,
        // and the psk extra is left out entirely when null.
        Intent intent = new Intent("com.ralnerel.mirrorclock.SET_WIFI").setPackage(app.getPackageName())
                .putExtra("ssid", Base64.encodeToString(ssid.getBytes(), Base64.DEFAULT))
                .putExtra("test", test);
        if (psk != null) intent.putExtra("psk", Base64.encodeToString(psk.getBytes(), Base64.DEFAULT));
        return send(intent);
    }

    private String send(Intent intent) {
        // A one-element array lets the anonymous result receiver hand its value back; it stays
        // null if no result arrives.
        String[] result = new String[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent i) {
                result[0] = getResultCode() + " " + getResultData();
            }
        }, null, 0, null, null);
        // Idling the main looper runs both the target receiver and the final result receiver
        // before the value is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Asserts that exactly one network is configured, so a test also fails if the receiver added
     * duplicates.
     */
    private WifiConfiguration onlyNetwork() {
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        return networks.get(0);
    }

    @Test
    public void addsAndEnablesNetwork() {
        // Wi-Fi starts off, so the last assertion shows that the receiver switches it on.
        wifi.setWifiEnabled(false);
        String result = send("Home", "secret-pass", false);
        WifiConfiguration cfg = onlyNetwork();
        assertEquals("1 netId=" + cfg.networkId, result);
        // The SSID and key are stored wrapped in double quotes, the form WifiConfiguration uses
        // for plain-text values.
        assertEquals("\"Home\"", cfg.SSID);
        assertEquals("\"secret-pass\"", cfg.preSharedKey);
        assertTrue(cfg.hiddenSSID);
        assertTrue(cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(shadowOf(wifi).isNetworkEnabled(cfg.networkId));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void testRunRemovesNetworkAgain() {
        // With test set, the add still reports success, but the network is removed afterwards and
        // never enabled.
        assertTrue(send("Home", "secret-pass", true).startsWith("1 netId="));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void noPskMakesOpenNetwork() {
        assertTrue(send("Cafe", null, false).startsWith("1 netId="));
        assertTrue(onlyNetwork().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void badInputIsRejected() {
        assertEquals("2 bad network name", send("", "secret-pass", false));
        // A 33-character name is rejected as a bad name, the same as an empty one.
        assertEquals("2 bad network name", send("x".repeat(33), "secret-pass", false));
        assertEquals("2 password must be 8-63 characters", send("Home", "short", false));
        // This intent is built by hand so the psk extra reaches the receiver without Base64
        // encoding, and it carries no test flag.
        assertEquals("2 password is not base64", send(new Intent("com.ralnerel.mirrorclock.SET_WIFI")
                .setPackage(app.getPackageName()).putExtra("ssid", "SG9tZQ==").putExtra("psk", "not base64")));
        // None of the rejected requests may leave a network behind.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void refusedNetworkIsReported() {
        // When the shadow's addNetwork is forced to fail, the receiver reports it as result code 3
        // with this message.
        shadowOf(wifi).setAddNetworkFailure();
        assertEquals("3 Android refused the network", send("Home", "secret-pass", false));
    }
}
