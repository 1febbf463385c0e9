/*
 * Handles a broadcast carrying a base64 network name and password. It decodes and checks them,
 * saves an open or WPA-PSK network through WifiManager, then joins it. In test mode it deletes the
 * network again, only proving the system accepts it. The outcome is reported through the broadcast
 * result: 1 with the netId on success, 2 for bad input, 3 when addNetwork refuses.
 */
package com.ralnerel.mirrorclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;

/**
 * Receives broadcasts that reconfigure the device's wifi connection.
 */
public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // ssid/psk arrive base64-encoded. `quote()` below adds the
        // wifi-API quote marks, the decoded values are plain.
        String ssid = decode(intent.getStringExtra("ssid"));
        String psk = decode(intent.getStringExtra("psk"));
        boolean test = intent.getBooleanExtra("test", false);

        // 32 is the SSID length limit, counted here in chars of the decoded string rather than in
        // bytes.
        if (ssid == null || ssid.isEmpty() || ssid.length() > 32) {
            setResult(2, "bad network name", null);
            return;
        }
        // A missing psk means an open network. A psk that is present but fails to decode is
        // rejected, so it never silently becomes an open network.
        if (psk == null && intent.hasExtra("psk")) {
            setResult(2, "password is not base64", null);
            return;
        }
        if (psk == null) psk = "";
        // 8-63 is the WPA passphrase length range. An empty password skips this check and selects
        // KeyMgmt.NONE below.
        if (!psk.isEmpty() && (psk.length() < 8 || psk.length() > 63)) {
            setResult(2, "password must be 8-63 characters", null);
            return;
        }

        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true); // harmless if already on

        WifiConfiguration cfg = new WifiConfiguration();
        cfg.SSID = quote(ssid);
        // Makes the system probe for the name directly, so a network that does not broadcast its
        // SSID can still be joined.
        cfg.hiddenSSID = true;
        if (psk.isEmpty()) {
            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            cfg.preSharedKey = quote(psk);
        }

        // netId < 0 means the system refused the configuration.
        int netId = wm.addNetwork(cfg);
        if (netId < 0) {
            setResult(3, "Android refused the network", null);
            return;
        }
        if (test) {
            // Creds accepted by the system store; don't touch the radio.
            wm.removeNetwork(netId);
        } else {
            // Passing true disables the other saved networks, so the device attempts this one.
            wm.enableNetwork(netId, true);
            wm.reconnect();
        }
        setResult(1, "netId=" + netId, null);
    }

    private static String decode(String b64) {
        if (b64 == null) return null;
        try {
            // Any decode or charset failure returns null, which onReceive treats as a bad name or
            // bad password.
            return new String(Base64.decode(b64, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static String quote(String s) {
        // Example: home becomes "home" with literal quote marks, the form WifiConfiguration uses
        // for text SSIDs and passphrases.
        return "\"" + s + "\"";
    }
}
