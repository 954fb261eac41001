/*
 * Handles the button broadcasts the widget sends and flips Wi-Fi, Bluetooth or ringer mode. It
 * does not redraw the widget; updateservice's receivers hear the resulting state-change broadcasts
 * and redraw it.
 */
package com.cydeNex.free.jp.newwidgets;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

public class batterywidgetw extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // These action strings must match the ones updateservice puts into the button
        // PendingIntents, or taps are dropped.
        if (intent.getAction().equals("com.cydeNex.free.jp.WIFI_Toggle")) {

            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifiMgr.isWifiEnabled()) // Wi-Fi adapter is ON
            {
                wifiMgr.setWifiEnabled(false);
            } else {
                wifiMgr.setWifiEnabled(true);
            }
        }
        // The checks are separate ifs, but an intent carries one action, so at most one branch
        // runs.
        if (intent.getAction().equals("com.cydeNex.free.jp.BLUETOOTH_Toggle")) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on devices without Bluetooth, so the tap does nothing
            // there.
            if (defaultAdapter != null) {
                if (defaultAdapter.isEnabled()) {
                    defaultAdapter.disable();
                } else {
                    defaultAdapter.enable();
                }
            }

        }
        if (intent.getAction().equals("com.cydeNex.free.jp.SILENT_Toggle")) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mode = audioManager.getRingerMode();
            // Silent goes to normal, and normal or vibrate goes to silent.
            if(mode==AudioManager.RINGER_MODE_SILENT)
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
            else
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }

    }
}
