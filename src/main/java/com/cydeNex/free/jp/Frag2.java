/*
 * Shows battery health, plug type, status, temperature and estimated time left, plus the screen
 * brightness as a percent and icons that switch Wi-Fi, Bluetooth and silent mode. onCreateView
 * finds the views and services, sets the silent and Bluetooth icons from the current state, and
 * attaches click listeners. These listeners only ask the system for a change, so the icons are
 * redrawn by receivers for the Wi-Fi, Bluetooth and ringer-mode broadcasts. Battery broadcasts
 * fill the labels and run getTimeRemaining, which compares the level with a record kept through
 * DatabaseHandler. onDestroy unregisters all four receivers and clears their fields.
 */
package com.cydeNex.free.jp;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydeNex.free.jp.database.DBContact;
import com.cydeNex.free.jp.database.DatabaseHandler;

import java.util.Calendar;

public class Frag2 extends Fragment implements SensorEventListener {

    BluetoothAdapter bluetoothAdapter;
    WifiManager wifiManager;
    AudioManager audioManager;
    ImageView battery_wifi;
    ImageView battery_bluetooth;
    ImageView battery_silent;
    TextView battery_info_health;
    TextView battery_info_plugged;
    TextView battery_info_status;
    TextView battery_info_temperature;
    TextView battery_info_brightness;
    TextView battery_info_time;
    ContentResolver cresolver;
    int ringermode;
    float curBrightnessValue;

    public Frag2() {
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.frag2, container, false);


        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getDefaultAdapter returns null on devices without Bluetooth. The click listener and the
        // receiver registration below both check for that.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);


        // The Wi-Fi icon gets no image here; wifi_receiver alone sets it when a Wi-Fi state
        // broadcast arrives.
        battery_wifi = rootView.findViewById(R.id.battery_wifi);
        battery_bluetooth = rootView.findViewById(R.id.battery_bluetooth);
        battery_silent = rootView.findViewById(R.id.battery_silent);

        battery_info_brightness = rootView.findViewById(R.id.battery_info_brightness);
        battery_info_temperature = rootView.findViewById(R.id.battery_info_temperature);
        battery_info_plugged = rootView.findViewById(R.id.battery_info_plugged);
        battery_info_health = rootView.findViewById(R.id.battery_info_health);
        battery_info_status = rootView.findViewById(R.id.battery_info_status);
        battery_info_time = rootView.findViewById(R.id.battery_time_left);

        ringermode = audioManager.getRingerMode();
        // Silent mode is shown with the silentoff image.
        if (ringermode == AudioManager.RINGER_MODE_SILENT) {
            battery_silent.setImageResource(R.drawable.silentoff);
        } else {
            battery_silent.setImageResource(R.drawable.silenton);
        }

        battery_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices without Bluetooth have no adapter
                if (bluetoothAdapter == null) return;
                // enable and disable only start the change. bluetooth_receiver updates the icon
                // once STATE_ON or STATE_OFF is broadcast.
                if (bluetoothAdapter.isEnabled()) bluetoothAdapter.disable();
                else bluetoothAdapter.enable();
            }
        });
        battery_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setWifiEnabled only asks for the switch, based on the current state. The icon
                // changes only when wifi_receiver gets the matching state broadcast.
                if (wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
                else wifiManager.setWifiEnabled(true);
            }
        });
        // Pressing the icon while silent restores normal mode, and pressing it in any other mode,
        // vibrate included, switches to silent. silent_receiver then redraws the icon.
        battery_silent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read again on each press, because it may have changed outside this
                // screen since the view was created.
                ringermode = audioManager.getRingerMode();
                if (ringermode == AudioManager.RINGER_MODE_SILENT) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    ringermode = audioManager.getRingerMode();
                } else {
                    ringermode = audioManager.getRingerMode();
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }
        });
        try {
            // If the setting is missing, the exception is only printed and curBrightnessValue
            // stays 0, so the label shows 0 %.
            curBrightnessValue = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The brightness setting runs from 0 to 255. For example, 128 gives 128 / 255 × 100 ≈
        // 50.2, and the cast drops the fraction to 50.
        int brightnessPercent = (int) ((curBrightnessValue / 255.0F) * 100.0F);
        battery_info_brightness.setText("Brightness Level: " + brightnessPercent + " %");


        // Registration follows the view lookups because the sticky battery broadcast is delivered
        // right away and writes to the info labels.
        registerBatteryLevelReceiver();

        // Without an adapter, bluetooth_receiver is never registered and no Bluetooth image is set
        // here. Unregistering it in onDestroy then reaches the IllegalArgumentException catch.
        if (bluetoothAdapter != null) {

            getActivity().registerReceiver(bluetooth_receiver, new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED));

            if (bluetoothAdapter.isEnabled()) {
                battery_bluetooth.setImageResource(R.drawable.bluetoothon);
            } else {
                battery_bluetooth.setImageResource(R.drawable.bluetoothoff);
            }

        }

        return rootView;
    }

    /**
     * Shown in the time label. Each result from getTimeRemaining replaces it except "abid", and
     * results shorter than two characters reset it to "Calculating...".
     */
    String lastTimeRemaining = "Calculating...";
    /**
     * Runs on every ACTION_BATTERY_CHANGED broadcast while registered, including the sticky one
     * delivered at registration, and refreshes all battery labels from that intent's extras.
     */
    private BroadcastReceiver battery_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT,
                    false);
            String technology = intent
                    .getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    0);
            int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // level stays 0 when the battery is absent, the raw level is missing, or the scale is
            // not positive.
            int level = 0;
            if (present) {
                if (rawlevel >= 0 && scale > 0) {
                    // Integer division gives a whole percent: rawlevel 45 with scale 50 gives 90.
                    // The scale > 0 check also keeps the division from dividing by zero.
                    level = (rawlevel * 100) / scale;
                }
                // Health and status fall back to 0 and plug type to -1 when missing, and the
                // string helpers show all of these as "Unknown".
                battery_info_health.setText("Health :" + getHealthString(health));
                battery_info_plugged.setText("Charging Media : " + getPlugTypeString(plugged));
                battery_info_status.setText("Battery Status : " + getStatusString(status));

                // The extra is in tenths of a degree Celsius held in a float, so 312 is shown as
                // "31.2C".
                battery_info_temperature.setText("Temperature : " + (temperature / 10) + "C");

                // Each broadcast reads the stored record. On first use it stores a baseline and
                // returns "Calculating...!", and on any level change it writes a new baseline.
                String timeremaining = getTimeRemaining(level, context);

                // A result shorter than two characters is shown as "Calculating...", and "abid" keeps
                // the previous estimate. Every other result is shown as it stands.
                if (timeremaining.length() < 2) {
                    lastTimeRemaining = "Calculating...";
                } else if (!timeremaining.equals("abid")) {
                    lastTimeRemaining = timeremaining;
                }
                battery_info_time.setText("Time Remaining : " + lastTimeRemaining);


                // The summary repeats the label values in one block and uses the estimate after
                // the update above.
                StringBuilder batteryLevelText = new StringBuilder();
                batteryLevelText.append("Battery Level: " + level + "%\n");
                batteryLevelText.append("Technology: " + technology + "\n");
                batteryLevelText.append("Plugged: " + getPlugTypeString(plugged)
                        + "\n");
                batteryLevelText.append("Health: " + getHealthString(health)
                        + "\n");
                batteryLevelText.append("Status: " + getStatusString(status)
                        + "\n");
                batteryLevelText.append("Temperature : " + (temperature / 10)
                        + "\n");
                batteryLevelText.append("Time Remaining : "
                        + lastTimeRemaining + " hours");


                setBatteryLevelText(batteryLevelText.toString());


            } else {
                setBatteryLevelText("Battery not present!!!");
            }
        }
    };


    /**
     * Estimates the time left from one stored record and the current level. It returns
     * "Calculating...!" on first use, "Charging...!" or "abid" when the level has not moved,
     * "Waiting...!" when the level rose, and a "H Hrs , M Min" string when it fell.
     */
    public static String getTimeRemaining(int level, Context context) {
        // Stays empty when no branch assigns it, for example when the stored level text differs
        // from the current one but parses to the same number. Such a result resets the caller's
        // label.
        String timerem = "";
        Log.i("Received from service", level + "");
        DatabaseHandler db = new DatabaseHandler(context);
        String data = db.getRecord();
        Log.i("received from db", data);
        // getRecord's "no" result is treated as having no stored record, so the current level and
        // time become the first baseline.
        if (data.equals("no")) {
            Log.i("database ", "creation called");
            storeBaseline(level, context);
            timerem = "Calculating...!";

        } else {
            // The record is split on "--". Index 0 is parsed as the time, and index 1 is the
            // stored level that the current level is compared against.
            String[] record = data.split("--");
            // This is a string comparison against the second "--" part. A record without "--"
            // throws ArrayIndexOutOfBoundsException at record[1].
            if (record[1].equals(level + "")) {


                // A null receiver registers nothing and only returns the current sticky battery
                // intent. Its status decides between "Charging...!" and "abid".
                Intent batteryIntent =  context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
                if(charging){
                    timerem="Charging...!";
                }
                else{
                    timerem="abid";
                }
            } else {
                // This is reached only when the strings differ. A stored level that is not numeric
                // throws NumberFormatException.
                int storedLevel = Integer.parseInt(record[1]);

                if (level < storedLevel) {
                    Calendar now = Calendar.getInstance();
                    long storedTime = Long.parseLong(record[0]);

                    // Elapsed time × current level ÷ levels lost projects the past drain rate onto
                    // the percent left. For example, 1800000 ms from 50 down to 45 gives 1800000 ×
                    // 45 = 81000000, and dividing by 5 gives 16200000 ms.
                    long scaledMillis = (now.getTimeInMillis() - storedTime) * (level);

                    // The divisor is always positive here because this branch requires level <
                    // storedLevel.
                    long remainingMillis = scaledMillis / (storedLevel - level);


                    // Continuing the example, 16200000 ms is 270 whole minutes, so minutes = 270 %
                    // 60 = 30. The whole hours are 4, because 4.5 is truncated, giving "4  Hrs ,
                    // 30 Min".
                    int minutes = (int) ((remainingMillis / (1000 * 60)) % 60);

                    int hours   = (int) (remainingMillis / (1000 * 60 * 60));
                    timerem = hours + "  Hrs , " + minutes + " Min";
                    // The baseline moves to this level and time, so each estimate measures the
                    // drop since the previous change.
                    storeBaseline(level, context);
                } else if (level > storedLevel) {
                    // A rise resets the baseline and returns "Waiting...!", which the caller shows
                    // as it stands.
                    storeBaseline(level, context);
                    timerem = "Waiting...!";
                }
            }

        }


        return timerem;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Writes the current time in milliseconds as text, together with the level. getTimeRemaining
     * reads them back from the "--"-separated record, the time with Long.parseLong and the level
     * with Integer.parseInt.
     */
    private static void storeBaseline(int level, Context context) {
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();

        DatabaseHandler db = new DatabaseHandler(context);
        db.addRecord(new DBContact(time + "", level));
        Log.i("database creation", "data sent " + time + "Level " + level);
    }

    private void setBatteryLevelText(String text) {

    }

    /**
     * Registers the battery, Wi-Fi state and ringer-mode receivers on the activity, and onDestroy
     * unregisters them from the same activity. The Bluetooth receiver is registered separately,
     * only when an adapter exists.
     */
    private void registerBatteryLevelReceiver() {

        IntentFilter batteryLevelFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(battery_receiver, batteryLevelFilter);
        getActivity().registerReceiver(wifi_receiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
        getActivity().registerReceiver(silent_receiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

    }

    /**
     * Only STATE_OFF and STATE_ON change the icon. The turning states and the ERROR default leave
     * the current image as it is.
     */
    BroadcastReceiver bluetooth_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int extraState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);

            switch (extraState) {
                case BluetoothAdapter.STATE_OFF:
                    battery_bluetooth.setImageResource(R.drawable.bluetoothoff);
                    break;
                case BluetoothAdapter.STATE_ON:
                    battery_bluetooth.setImageResource(R.drawable.bluetoothon);
                    break;
            }
        }
    };
    /**
     * ENABLING already shows the on image and DISABLING the off image, so the icon changes as soon
     * as a switch starts. UNKNOWN and the default leave it unchanged.
     */
    BroadcastReceiver wifi_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            switch (wifiStateExtra) {
                case WifiManager.WIFI_STATE_ENABLED:
                    battery_wifi.setImageResource(R.drawable.wifion);
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    battery_wifi.setImageResource(R.drawable.wifion);
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    battery_wifi.setImageResource(R.drawable.wifioff);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    battery_wifi.setImageResource(R.drawable.wifioff);
                    break;
            }

            Log.i("checking", "wifi");
        }
    };

    /**
     * Turns EXTRA_HEALTH codes into labels. Unlisted codes, including the receiver's 0 default,
     * become "Unknown".
     */
    private String getHealthString(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Over Heat";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over Voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Failure";
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
            default:
                return "Unknown";
        }
    }

    /**
     * Only AC and USB have labels. Any other source, including the -1 default, becomes "Unknown".
     */
    private String getPlugTypeString(int plugged) {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            default:
                return "Unknown";
        }
    }

    /**
     * Turns EXTRA_STATUS codes into labels. Unlisted codes and the 0 default become "Unknown".
     */
    private String getStatusString(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not Charging";
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
            default:
                return "Unknown";
        }
    }

    /**
     * Reads the mode from audioManager rather than from the broadcast and uses the same mapping as
     * onCreateView: silent shows silentoff, and normal or vibrate shows silenton.
     */
    BroadcastReceiver silent_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                battery_silent.setImageResource(R.drawable.silentoff);
            } else {
                battery_silent.setImageResource(R.drawable.silenton);
            }

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();


        // Each of the four receivers is unregistered and then set to null, so a repeated onDestroy
        // skips it. bluetooth_receiver reaches the catch when there was no adapter, because it was
        // never registered.
        if (bluetooth_receiver != null) {
            try {
                getActivity().unregisterReceiver(bluetooth_receiver);
            } catch (IllegalArgumentException e) {
                // Android sends IllegalArgumentException if the receiver
                // is not registered but offers no way to check beforehand.
            }
            bluetooth_receiver = null;
        }

        if (wifi_receiver != null) {
            try {
                getActivity().unregisterReceiver(wifi_receiver);
            } catch (IllegalArgumentException e) {
                // Android sends IllegalArgumentException if the receiver
                // is not registered but offers no way to check beforehand.
            }
            wifi_receiver = null;
        }

        if (silent_receiver != null) {
            try {
                getActivity().unregisterReceiver(silent_receiver);
            } catch (IllegalArgumentException e) {
                // Android sends IllegalArgumentException if the receiver
                // is not registered but offers no way to check beforehand.
            }
            silent_receiver = null;
        }
        if (battery_receiver != null) {
            try {
                getActivity().unregisterReceiver(battery_receiver);
            } catch (IllegalArgumentException e) {
                // Android sends IllegalArgumentException if the receiver
                // is not registered but offers no way to check beforehand.
            }
            battery_receiver = null;
        }

    }


}
