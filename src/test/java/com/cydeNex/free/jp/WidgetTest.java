/*
 * Places the home-screen widget the way a launcher does before each test. It checks that placement
 * asked for updateservice, runs that service, and keeps both the widget view and the service
 * controller. The tests then drive the system through the broadcast and click helpers shared with
 * AppTest and check the widget's texts and icons. The last test counts battery receivers across a
 * second start and a destroy.
 */
package com.cydeNex.free.jp;

import static com.cydeNex.free.jp.AppTest.click;
import static com.cydeNex.free.jp.AppTest.icon;
import static com.cydeNex.free.jp.AppTest.send;
import static com.cydeNex.free.jp.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.cydeNex.free.jp.newwidgets.batterywidget;
import com.cydeNex.free.jp.newwidgets.updateservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The home-screen widget, placed as a launcher places it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private View widget;
    /**
     * The controller is kept so a test can send another start command or destroy the service.
     */
    private ServiceController<updateservice> service;

    @Before
    public void place() {
        ShadowWidgetManager manager = (ShadowWidgetManager) shadowOf(AppWidgetManager.getInstance(context));
        int id = manager.createWidget(batterywidget.class, R.layout.widgetlayout);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails early if onUpdate started anything other than updateservice, because buildService
        // would otherwise run with an unrelated intent.
        assertEquals(updateservice.class.getName(), start.getComponent().getClassName());
        // Flags 0 and start id 1 mirror a first start.
        service = Robolectric.buildService(updateservice.class, start).create().startCommand(0, 1);
        // This view receives the updates the service pushes by provider name, through
        // ShadowWidgetManager's forwarding to every widget id.
        widget = manager.getViewFor(id);
    }

    @Test
    public void widgetShowsTheBatteryAndFollowsBroadcasts() {
        send(AppTest.battery(90, 100));
        assertEquals("90%", text(widget, R.id.level));
        assertEquals("Discharging", text(widget, R.id.level_with_status));
        assertEquals("Health : Good", text(widget, R.id.status));
        // The temperature of 300 from AppTest.battery appears here as 30.0 C.
        assertEquals("Temperature :30.0 C", text(widget, R.id.temperature));
        // the service drew 0% before the first battery broadcast, so 90% is a rise
        assertEquals("Time Remaining : Waiting...!", text(widget, R.id.timeremaining));

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on before the broadcast, so the redraw the broadcast causes happens
        // with Wi-Fi already on.
        wifi.setWifiEnabled(true);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(R.drawable.wifion, icon(widget, R.id.wifiimg));

        BluetoothAdapter.getDefaultAdapter().enable();
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(R.drawable.bluetoothon, icon(widget, R.id.bluetoothToggle));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode is changed before each broadcast for the same reason.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(R.drawable.silentoff, icon(widget, R.id.SilentToggle));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(R.drawable.silenton, icon(widget, R.id.SilentToggle));
    }

    @Test
    public void widgetButtonsFlipTheirStates() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The prior states are captured because each widget button flips whatever state it finds.
        boolean wifiBefore = wifi.isWifiEnabled();
        boolean bluetoothBefore = bluetooth.isEnabled();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // Each click drains the looper, so all three toggles have finished by the time the
        // assertions run.
        click(widget, R.id.wifiimg);
        click(widget, R.id.bluetoothToggle);
        click(widget, R.id.SilentToggle);
        assertEquals(!wifiBefore, wifi.isWifiEnabled());
        assertEquals(!bluetoothBefore, bluetooth.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // A second click on the silent toggle brings the ringer back to normal.
        click(widget, R.id.SilentToggle);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /**
     * Counts the registered receivers whose filter includes the battery-changed action, whichever
     * component registered them.
     */
    private long batteryReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)).count();
    }

    @Test
    public void aNewStartReplacesTheReceiversAndDestroyReleasesThem() {
        send(AppTest.battery(90, 100));
        // A second start with id 2 must leave exactly one battery receiver, which shows that a
        // restart replaces the receiver rather than adding another.
        service.startCommand(0, 2);
        assertEquals(1, batteryReceivers());
        // After destroy, no battery receiver may remain registered.
        service.destroy();
        assertEquals(0, batteryReceivers());
    }
}
