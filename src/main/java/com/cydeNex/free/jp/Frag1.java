/*
 * Shows the battery charge as a percent and as a background image chosen from assets by that
 * percent, and estimates the time left from a record kept through DatabaseHandler. onCreateView
 * finds the views and system services, then registers battery_receiver and silent_receiver on the
 * hosting activity. Each ACTION_BATTERY_CHANGED broadcast makes battery_receiver compute the
 * percent, load the matching asset, set the label and call getTimeRemaining. getTimeRemaining
 * reads the stored time and level, compares the new level with it, and calls storeBaseline to save
 * a new baseline when the level has changed. onDestroy unregisters both receivers and clears their
 * fields.
 */
package com.cydeNex.free.jp;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydeNex.free.jp.database.DBContact;
import com.cydeNex.free.jp.database.DatabaseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class Frag1 extends Fragment implements SensorEventListener {

    BluetoothAdapter bluetoothAdapter;
    WifiManager wifiManager;
    AudioManager audioManager;
    TextView battery_level_text;
    RelativeLayout battery_level_image;
    ContentResolver cresolver;
    int ringermode;
    float curBrightnessValue;

    public Frag1() {
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.frag1, container, false);
        TextView privacy=rootView.findViewById(R.id.ppolicy);
        // The tap sends an ACTION_VIEW intent, so the system picks which app opens the policy
        // address; startActivity throws ActivityNotFoundException when no app can handle it.
        privacy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://policy.example/"));
                startActivity(intent);
            }
        });

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getDefaultAdapter returns null on devices without Bluetooth, so bluetoothAdapter may be
        // null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        battery_level_text = rootView.findViewById(R.id.battery_text);
        battery_level_image = rootView.findViewById(R.id.battery_image_layout1);


        ringermode = audioManager.getRingerMode();

        try {
            // If the setting is missing, the exception is only printed and curBrightnessValue
            // keeps its default of 0.
            curBrightnessValue = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }




        // Registration comes after the view lookups because the sticky battery broadcast is
        // delivered right after registering, and the receiver writes to battery_level_text and
        // battery_level_image.
        registerBatteryLevelReceiver();

        return rootView;
    }

    /**
     * Starts as null and is replaced by each getTimeRemaining result except "abid", so the summary
     * shows the last real estimate.
     */
    String lastTimeRemaining;
    /**
     * Receives every ACTION_BATTERY_CHANGED broadcast while registered, including the current
     * sticky value sent at registration, and turns the extras into the percent, image, label and
     * summary text.
     */
    private BroadcastReceiver battery_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT,
                    false);
            String technology = intent
                    .getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // Missing plug type and scale default to -1. Health and status default to 0, and the
            // string helpers map these values to "Unknown".
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    0);
            // A -1 default marks the level as missing.
            int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // The extra is an int in tenths of a degree Celsius. Holding it in a float keeps the
            // decimal in temperature / 10, so 312 becomes 31.2.
            float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            int level = 0;
            // A missing EXTRA_PRESENT counts as false and takes the "Battery not present" branch.
            if (present) {
                if (rawlevel >= 0 && scale > 0) {
                    // Integer division turns the raw reading into a percent: rawlevel 45 with
                    // scale 50 gives 4500 / 50 = 90. A missing level or a scale of 0 or less
                    // leaves level at 0, and the scale check also keeps the division from dividing
                    // by zero.
                    level = (rawlevel * 100) / scale;
                }
                // setBackground exists only from API 16 (JELLY_BEAN). Older devices therefore get
                // setBackgroundDrawable, and newer ones call setBackground in the else branch.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    try {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                            // The asset name is the percent with ".png", such as "75.png". A
                            // missing asset falls back to the launcher icon inside
                            // getDrawableFromAsset.
                            battery_level_image.setBackground(getDrawableFromAsset(level+".png"));
                        } else {
                            battery_level_image.setBackgroundDrawable(getDrawableFromAsset(level+".png"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    try {

                        battery_level_image.setBackground(getDrawableFromAsset(level+".png"));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The label uses the same whole percent as the asset name, so both always show the
                // same value.
                battery_level_text.setText(level + "%");



                // This call reads the database each time, and writes a new baseline whenever the
                // level has changed since the stored one.
                String timeremaining = getTimeRemaining(level, context);
                if (!timeremaining.equals("abid")) {
                    lastTimeRemaining = timeremaining;
                }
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
     * "Calculating...!" on first use, "Charging...!" or the sentinel when the level has not moved,
     * "Waiting...!" when the level rose, and a "H Hrs , M Min" string when it fell.
     */
    public static String getTimeRemaining(int level, Context context) {
        // The empty value survives when no branch assigns one, for example when the stored level
        // text differs from the current one but parses to the same number.
        String timerem = "";
        Log.i("Received from service", level + "");
        DatabaseHandler db = new DatabaseHandler(context);
        String data = db.getRecord();
        Log.i("received from db", data);
        // getRecord's "no" result is treated as having no stored record. The current level and
        // time become the first baseline, and no estimate is possible yet.
        if (data.equals("no")) {
            Log.i("database ", "creation called");
            storeBaseline(level, context);
            timerem = "Calculating...!";

        } else {
            // The record is split on "--". Index 0 is parsed as the time, and index 1 is the
            // stored level that the current level is compared against.
            String[] record = data.split("--");
            // This is a string comparison, so level 80 matches a stored "80". The record must have
            // at least two "--" parts, or indexing record[1] throws
            // ArrayIndexOutOfBoundsException.
            if (record[1].equals(level + "")) {


                // "abid" tells the caller to keep the previous estimate
                Intent batteryIntent =  context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // The previous line passes a null receiver, which registers nothing and only
                // returns the current sticky battery intent. Its status chooses between the two
                // results for an unchanged level.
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
                // throws NumberFormatException here.
                int storedLevel = Integer.parseInt(record[1]);

                if (level < storedLevel) {
                    Calendar now = Calendar.getInstance();
                    long storedTime = Long.parseLong(record[0]);

                    // Projects the observed drain rate onto the percent left: elapsed time ×
                    // current level ÷ levels lost. For example, 600000 ms from 80 down to 78 gives
                    // 600000 × 78 = 46800000, and dividing by 2 gives 23400000 ms.
                    long scaledMillis = (now.getTimeInMillis() - storedTime) * (level);

                    // The divisor is always positive here because this branch requires level <
                    // storedLevel.
                    long remainingMillis = scaledMillis / (storedLevel - level);

                    // Continuing the example, 23400000 ms is 390 whole minutes. The remainder 390
                    // % 60 gives 30 minutes, and the whole hours are 6, so the result is "6  Hrs ,
                    // 30 Min".
                    int minutes = (int) ((remainingMillis / (1000 * 60)) % 60);

                    int hours   = (int) (remainingMillis / (1000 * 60 * 60));
                    timerem = hours + "  Hrs , " + minutes + " Min";
                    // The baseline moves to this level and time, so the next estimate uses only
                    // the drop since this broadcast.
                    storeBaseline(level, context);
                } else if (level > storedLevel) {
                    // A rise also resets the baseline, so the next drop is measured from the
                    // higher level.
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
     * Saves the current wall-clock time in milliseconds as a string, together with the level.
     * getTimeRemaining parses that time back with Long.parseLong from the "--"-separated record.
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
     * Both receivers are registered on the activity rather than the fragment, so onDestroy
     * unregisters them from the same activity.
     */
    private void registerBatteryLevelReceiver() {

        IntentFilter batteryLevelFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(battery_receiver, batteryLevelFilter);
        getActivity().registerReceiver(silent_receiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

    }

    /**
     * Opens the asset by file name and decodes it into a drawable. Every IOException inside the
     * try, from a missing file or a failed close, is caught and replaced by the launcher icon.
     */
    private Drawable getDrawableFromAsset(String strName) throws IOException {
        AssetManager assetManager = getActivity().getAssets();
        try {
            InputStream stream = assetManager.open(strName);
            Drawable d=Drawable.createFromStream(stream,null);
            stream.close();

            return d;
        } catch (IOException e) {
            return getResources().getDrawable(R.mipmap.ic_launcher);
        }
    }


    /**
     * Turns EXTRA_HEALTH codes into labels. Any code not listed, including the receiver's 0
     * default, becomes "Unknown".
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
     * Only AC and USB have labels. Any other value, including the receiver's -1 default, becomes
     * "Unknown".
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
     * Turns EXTRA_STATUS codes into labels. Unlisted codes and the receiver's 0 default become
     * "Unknown".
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


    BroadcastReceiver silent_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered and then set to null, so a second onDestroy call skips it
        // instead of unregistering again.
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
