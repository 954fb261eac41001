/*
 * Starts MainActivity under Robolectric the way a home screen does and checks what Frag1 and Frag2
 * show. send posts a sticky broadcast and then drains the main looper, so the receivers have run
 * before any assertion. text, icon, click, send and battery are static so WidgetTest and
 * TimeRemainingTest can reuse them. The tests check battery lines, brightness, the policy link and
 * the Wi-Fi, Bluetooth and ringer toggles along with the icons their broadcasts set.
 */
package com.cydeNex.free.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as a user starts it: the launcher activity with Frag1 and Frag2, fed by the phone's
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private MainActivity activity;
    private View screen;

    private void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, the same one a home screen fires,
        // so a missing launcher declaration makes the test fail here.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so the fragments added in
        // onCreate are attached and their views exist once this returns.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        screen = activity.getWindow().getDecorView();
    }

    /**
     * Only level and scale vary. Health good, AC power, discharging and a temperature of 300
     * tenths of a degree (shown as 30.0C) stay fixed for every call.
     */
    static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
    }

    static void send(Intent intent) {
        // The broadcast is sticky, so a receiver registered later still gets the last battery
        // state when it registers. Idling the main looper runs the queued onReceive calls before
        // the caller asserts.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(View root, int id) {
        // Compares by the resource id the drawable was loaded from, so callers check against
        // R.drawable ids rather than pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void click(View root, int id) {
        // Idling after the click runs any work the click handler posted to the main looper.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap batteryPicture() {
        // The percentage picture is the background of this view, not an ImageView source, so it is
        // read back as a BitmapDrawable.
        return ((BitmapDrawable) screen.findViewById(R.id.battery_image_layout1).getBackground()).getBitmap();
    }

    @Test
    public void launcherShowsBothFragmentsAndTheirReceiversRun() {
        launch();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.frag1_container) instanceof Frag1);
        assertTrue(fragments.findFragmentById(R.id.frag2_container) instanceof Frag2);
        send(battery(50, 100));
        assertEquals("50%", text(screen, R.id.battery_text));
        assertEquals("Health :Good", text(screen, R.id.battery_info_health));
    }

    @Test
    public void batteryLevelShowsPercentAndItsPicture() {
        launch();
        // 150 of a 200 scale gives 75%, which selects the 75 picture.
        send(battery(150, 200));
        assertEquals("75%", text(screen, R.id.battery_text));
        // 75.png is 60x100, yellow-green (red 127, green 255)
        assertEquals(0xff7fff00, batteryPicture().getPixel(5, 5));

        // 150% has no asset: the launcher icon (48x48) is shown instead
        send(battery(300, 200));
        // 300 of 200 gives 150%, and the check then falls back to the width of the substitute
        // icon.
        assertEquals("150%", text(screen, R.id.battery_text));
        assertEquals(48, batteryPicture().getWidth());

        // without a scale the level stays 0
        send(battery(150, -1));
        assertEquals("0%", text(screen, R.id.battery_text));
    }

    @Test
    public void privacyPolicyOpensTheUrl() {
        launch();
        click(screen, R.id.ppolicy);
        // getNextStartedActivity returns the intent that the click passed to startActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://policy.example/", started.getDataString());
    }

    @Test
    public void batteryDetailsShowEachLine() {
        // The setting is written before launch so it is already there when the fragment reads it.
        // A value of 128 on the 0–255 brightness scale shows as 50 %.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
        launch();
        send(battery(80, 100));
        assertEquals("Health :Good", text(screen, R.id.battery_info_health));
        assertEquals("Charging Media : AC", text(screen, R.id.battery_info_plugged));
        assertEquals("Battery Status : Discharging", text(screen, R.id.battery_info_status));
        assertEquals("Temperature : 30.0C", text(screen, R.id.battery_info_temperature));
        assertEquals("Brightness Level: 50 %", text(screen, R.id.battery_info_brightness));
        // Robolectric starts each test with an empty database, so the first estimate has no
        // baseline to measure from.
        assertEquals("Time Remaining : Calculating...!", text(screen, R.id.battery_time_left));
    }

    @Test
    public void brightnessIsZeroWithoutTheSetting() {
        launch();
        // When the setting has never been written, brightness reads as 0.
        assertEquals("Brightness Level: 0 %", text(screen, R.id.battery_info_brightness));
    }

    @Test
    public void wifiTogglesAndItsBroadcastSetsTheIcon() {
        launch();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The starting state is recorded because the button flips whatever state Wi-Fi is in.
        boolean before = wifi.isWifiEnabled();
        click(screen, R.id.battery_wifi);
        assertEquals(!before, wifi.isWifiEnabled());

        // Each icon check follows the state extra in the broadcast, not the earlier click.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(R.drawable.wifion, icon(screen, R.id.battery_wifi));
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(R.drawable.wifioff, icon(screen, R.id.battery_wifi));
    }

    @Test
    public void bluetoothTogglesAndItsBroadcastSetsTheIcon() {
        launch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean before = adapter.isEnabled();
        click(screen, R.id.battery_bluetooth);
        assertEquals(!before, adapter.isEnabled());

        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(R.drawable.bluetoothon, icon(screen, R.id.battery_bluetooth));
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(R.drawable.bluetoothoff, icon(screen, R.id.battery_bluetooth));
    }

    @Test
    public void silentTogglesAndTheRingerBroadcastSetsTheIcon() {
        launch();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Normal mode is set first so that one click is known to lead to silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        click(screen, R.id.battery_silent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // A silent ringer shows silentoff, and normal mode shows silenton.
        assertEquals(R.drawable.silentoff, icon(screen, R.id.battery_silent));

        click(screen, R.id.battery_silent);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(R.drawable.silenton, icon(screen, R.id.battery_silent));
    }
}
