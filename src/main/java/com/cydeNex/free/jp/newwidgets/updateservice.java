/*
 * Background service that keeps the battery-and-toggles widget current. Each start swaps in fresh
 * receivers for Bluetooth, battery, Wi-Fi and ringer changes, and they call updateWidget.
 * updateWidget rebuilds the whole RemoteViews from the fields the battery receiver fills plus live
 * Wi-Fi, Bluetooth and ringer queries, then pushes it to the provider. The time remaining comes
 * from getTimeRemaining, which compares the current level with a time-and-level baseline in the
 * database and stores a new baseline whenever the level moves.
 */
package com.cydeNex.free.jp.newwidgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.cydeNex.free.jp.R;
import com.cydeNex.free.jp.database.DBContact;
import com.cydeNex.free.jp.database.DatabaseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class updateservice extends Service {
    /**
     * Battery percentage from 0 to 100, set by the battery receiver; it stays 0 until the first
     * battery broadcast arrives.
     */
    private Integer b_level = 0;


    /**
     * Raw reading from the broadcast in tenths of a degree, converted only when drawn.
     */
    private float b_temperature = 0;
    private Integer b_health = 0;
    private Integer b_status = 0;

    /**
     * Last Bluetooth text seen, used only to skip redraws when a broadcast repeats the known
     * state; the icon itself is read from the adapter.
     */
    private String b_bluetooth;
    private BroadcastReceiver bluetoothReceiver, wifiReceiver, batteryReceiver, silentReceiver;

    /**
     * Text shown in the time-remaining row; updateWidget overwrites it with each result of
     * getTimeRemaining except "abid".
     */
    String lastTimeRemaining = "Waiting..!";

    public void onDestroy() {
        // Receivers must be unregistered before the service goes away, or Android reports them as
        // leaked.
        unregisterReceivers();
        super.onDestroy();

    }

    private void unregisterReceivers() {
        // Null entries are skipped because a field stays null until onStart sets it, and the
        // Bluetooth one stays null on devices without an adapter.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{bluetoothReceiver, wifiReceiver, batteryReceiver, silentReceiver}) {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;

    }


    /**
     * Each start replaces the receivers of the start before with a new set.
     */
    public void onStart(Intent intent, int startId) {
        // Without this, every widget update would stack another set of receivers, and each
        // broadcast would redraw the widget once per set.
        unregisterReceivers();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            bluetoothReceiver = getBluetoothReceiver();
            IntentFilter bluetoothfilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, bluetoothfilter);
            // Seeds b_bluetooth so the receiver can tell a real change from the state already
            // known.
            if (bluetoothAdapter.isEnabled()) {
                b_bluetooth = "ON";
            } else {
                b_bluetooth = "OFF";
            }
        } else {
            b_bluetooth = "Bluetooth not supported";
        }


        //registering for battery updates

        batteryReceiver = getBatteryReceiver();
        IntentFilter batteryfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the new receiver soon gets the current battery
        // intent and fills the b_ fields without waiting for a change.
        registerReceiver(batteryReceiver, batteryfilter);

        //wifi
        wifiReceiver = getWifiReceiver(this);
        IntentFilter wififilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, wififilter);


        //silent
        silentReceiver = getSilentReceiver();
        IntentFilter silentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(silentReceiver, silentFilter);


        // Draws at once with the current fields; the sticky battery delivery then triggers another
        // draw with fresh readings.
        updateWidget(this);
    }

    private BroadcastReceiver getSilentReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any ringer-mode change redraws; updateWidget reads the mode itself, so the
                // intent's extras are not used.
                updateWidget(context);
            }
        };
    }

    private BroadcastReceiver getBluetoothReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String stateString = "";
                // ERROR is the default when the extra is missing; it and any state not listed
                // leave stateString empty.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        stateString = "OFF";
                        break;
                    case BluetoothAdapter.STATE_ON:
                        stateString = "ON";
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        stateString = "ENABLING";
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        stateString = "DISABLING";
                        break;
                }

                // Redraws only when the text changes; for example, two ON broadcasts in a row draw
                // once.
                if (!stateString.equals(b_bluetooth)) {
                    b_bluetooth = stateString;
                    updateWidget(context);
                }

            }
        };
    }

    /**
     * Redraws through the captured service context c rather than the receiver's context; the Wi-Fi
     * icon is read from WifiManager during the redraw.
     */
    private BroadcastReceiver getWifiReceiver(final Context c) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                updateWidget(c);

            }
        };
    }

    /**
     * Builds the time-remaining text from the battery level and the stored baseline. It returns
     * "Calculating...!" when there is no record, "Charging...!" or "abid" when the level has not
     * moved, an hours-and-minutes estimate when it fell, and "Waiting...!" when it rose. Static,
     * so it runs with any Context.
     */
    public static String getTimeRemaining(int level, Context c) {
        String timerem = "";
        DatabaseHandler db = new DatabaseHandler(c);
        String data = db.getRecord();
        Log.i("received from db", data);
        // "no" is what getRecord returns when there is no record; the current level and time
        // become the first baseline.
        if (data.equals("no")) {
            Log.i("database ", "creation called");
            storeBaseline(level, c);
            timerem = "Calculating...!";
        } else {
            String[] record = data.split("--"); // time first, then level
            // If the stored level equals the current level, no estimate is made, only a
            // charging text or "abid", which tells the caller to keep the previous estimate.
            if (record[1].equals(level + "")) {
                Context applicationContext = c.getApplicationContext();

                // Passing a null receiver returns the current sticky battery intent without
                // registering anything, so nothing has to be unregistered.
                Intent batteryStatus = applicationContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    timerem="Charging...!";
                } else {
                    timerem = "abid";
                }
            }
            else {
                int storedLevel = Integer.parseInt(record[1]);
                // The equal case was handled above, so in this branch storedLevel - level is at
                // least 1 and the division below cannot be by zero.
                if (level < storedLevel) {
                    Calendar rightNow = Calendar.getInstance();

                    long millis = (rightNow.getTimeInMillis() - Long.parseLong(record[0]));
                    // Linear extrapolation: time spent per percent lost, times the percent left.
                    // Example: baseline 80% ten minutes ago (600000 ms), now 79%: 600000 * 79 / 1
                    // = 47400000 ms, so hours = 13 and minutes = 790 % 60 = 10, giving "13  Hrs ,
                    // 10 Min".
                    long remainingMillis = (millis * level) / (storedLevel - level);
                    int minutes = (int) (remainingMillis / 60000 % 60);
                    int hours = (int) (remainingMillis / (3600000));


                    timerem = hours + "  Hrs , " + minutes + " Min";
                    // The baseline moves to now, so the next estimate covers only the most recent
                    // drop.
                    storeBaseline(level, c);
                } else if (level > storedLevel) {

                    // A rise restarts the baseline at the higher level, so the next drop is
                    // measured from there.
                    storeBaseline(level, c);
                    timerem = "Waiting...!";
                }


            }

        }
        return timerem;
    }

    /**
     * Saves the current time in milliseconds, as a string, with the level through addRecord;
     * getTimeRemaining expects to read these back as "time--level".
     */
    private static void storeBaseline(int level, Context context) {
        Calendar rightNow = Calendar.getInstance();
        long time = rightNow.getTimeInMillis();
        DatabaseHandler db = new DatabaseHandler(context);
        db.addRecord(new DBContact(time + "", level));
        Log.i("database creation", "data sent " + time + "Level " + level);

    }

    /**
     * Sets every view on each call, since a RemoteViews pushed with updateAppWidget replaces the
     * previous one; a view left unset here would lose its content and click target.
     */
    private void updateWidget(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);


        WifiManager wifiMgr = (WifiManager) context.getSystemService(WIFI_SERVICE);


        Log.i("sent to database", "" + b_level);


        // This call can also write a new database baseline, so each redraw may move it.
        String timeremaining = getTimeRemaining(b_level, context);
        Log.i("In widget", timeremaining);
        if (!timeremaining.equals("abid")) {
            lastTimeRemaining = timeremaining;
        }


        //Get wifi state


        if (wifiMgr.isWifiEnabled()) // Wi-Fi adapter is ON
        {
            remoteViews.setImageViewResource(R.id.wifiimg, R.drawable.wifion);
        } else {
            remoteViews.setImageViewResource(R.id.wifiimg, R.drawable.wifioff);
        }


        //get bluetooth state
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Log.i("upto", "bt");
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            remoteViews.setImageViewResource(R.id.bluetoothToggle, R.drawable.bluetoothon);
        } else {
            remoteViews.setImageViewResource(R.id.bluetoothToggle, R.drawable.bluetoothoff);
        }
        //Silent
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();

        // The icons run opposite to the mode: silent mode shows the silentoff drawable.
        if(mode==AudioManager.RINGER_MODE_SILENT)
        {
            remoteViews.setImageViewResource(R.id.SilentToggle, R.drawable.silentoff);
        }else
        {
            remoteViews.setImageViewResource(R.id.SilentToggle, R.drawable.silenton);
        }


        // An empty or one-character result is shown as calculating.
        if (lastTimeRemaining.length() < 2) {
            remoteViews.setTextViewText(R.id.timeremaining, "Time Remaining : " + "Calculating...");
        } else {
            remoteViews.setTextViewText(R.id.timeremaining, "Time Remaining : " + lastTimeRemaining);
        }


        remoteViews.setTextViewText(R.id.level, b_level + "%");

        remoteViews.setTextViewText(R.id.level_with_status, getStatusString(b_status));
        try {
            // Loads an asset named after the percentage, for example "90.png"; if loading fails
            // the trace is printed and the rest of the widget is still pushed.
            remoteViews.setImageViewBitmap(R.id.battery_image_level, getBitmapFromAsset(b_level+".png"));
        } catch (IOException e) {
            e.printStackTrace();
        }


        remoteViews.setTextViewText(R.id.status, "Health : " + getHealthString(b_health));
        // For example, a raw reading of 315 shows as 31.5 C.
        remoteViews.setTextViewText(R.id.temperature, "Temperature :" + convertToCelsius(b_temperature) + " C");


        Intent wifiIntent = new Intent("com.cydeNex.free.jp.WIFI_Toggle");
        Intent bluetoothIntent = new Intent("com.cydeNex.free.jp.BLUETOOTH_Toggle");
        Intent silentIntent = new Intent("com.cydeNex.free.jp.SILENT_Toggle");


        // All three use request code 0 but different actions, so Android keeps them as separate
        // PendingIntents; FLAG_UPDATE_CURRENT reuses each one across redraws.
        PendingIntent bluetoothPending = PendingIntent.getBroadcast(context, 0, bluetoothIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent silentPending = PendingIntent.getBroadcast(context, 0, silentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent wifiPending = PendingIntent.getBroadcast(context, 0, wifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.wifiimg, wifiPending);

        remoteViews.setOnClickPendingIntent(R.id.bluetoothToggle, bluetoothPending);

        remoteViews.setOnClickPendingIntent(R.id.SilentToggle, silentPending);



        // updateAppWidget with a ComponentName sends the same views to every placed instance of
        // batterywidget.
        ComponentName widget = new ComponentName(this, batterywidget.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(widget, remoteViews);

    }

    /**
     * Builds a broadcast aimed at batterywidget with the standard update action; the intent
     * carries no widget ids.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {

        Intent intent = new Intent(context, batterywidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * open throws IOException when no asset has that name, and updateWidget catches it.
     */
    private Bitmap getBitmapFromAsset(String strName) throws IOException {
        AssetManager assetManager = getAssets();
        InputStream stream = assetManager.open(strName);
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        stream.close();
        return bitmap;
    }

    public BroadcastReceiver getBatteryReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing scale or level stays -1, and the check below then leaves the
                // percentage at 0.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // Read as an int extra and stored as a float, still in tenths of a degree.
                float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                int percentage = 0;
                if (level >= 0 && scale > 0) {
                    // Scales to 0-100 with integer division; for example, level 45 with scale 50
                    // gives 90.
                    percentage = (level * 100) / scale;
                }


                // The fields are written before updateWidget, so the redraw and the time estimate
                // see this broadcast's readings.
                b_level = percentage;

                b_temperature = temperature;
                b_health = health;
                b_status = status;


                updateWidget(context);


            }
        };
    }

    private float convertToCelsius(float temperature) {
        // The battery broadcast gives tenths of a degree Celsius.
        return temperature / 10;
    }

    /**
     * Health codes not in the switch show as "Unknown".
     */
    private String getHealthString(int health) {
        String healthString = "Unknown";
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthString = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthString = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthString = "Over Heat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthString = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthString = "Failure";
                break;
        }

        return healthString;
    }

    /**
     * Status codes not in the switch, including the 0 default for a missing extra, show as
     * "Unknown".
     */
    private String getStatusString(int status) {

        String statusString = "Unknown";
        switch (status) {

            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusString = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusString = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusString = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusString = "Not Charging";
                break;
        }

        return statusString;
    }


}
