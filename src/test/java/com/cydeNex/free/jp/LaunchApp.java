/*
 * Sends a sticky battery broadcast first, so receivers see it as soon as they register. It then
 * opens the launcher activity and prints every text on its screen. After that it places the widget
 * the way a launcher would, runs the service that placement asked for, and prints the widget's
 * texts. Level and scale come from the system properties "level" and "scale", with defaults of 150
 * and 200, which show as 75%. Nothing is asserted, so output differences are left for a person to
 * judge.
 */
package com.cydeNex.free.jp;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydeNex.free.jp.newwidgets.batterywidget;
import com.cydeNex.free.jp.newwidgets.updateservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone would, places its widget as the launcher would, and prints what
 * both show. Not a test: run it with
 * mvn -q test -Dtest=LaunchApp [-Dlevel=150 -Dscale=200].
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // the phone's part: the sticky battery broadcast
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 150))
                .putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 200))
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        System.out.println("== app screen ==");
        printTexts(activity.getWindow().getDecorView());

        // the launcher's part: place the widget and start the service that its onUpdate asked for
        ShadowWidgetManager widgets = (ShadowWidgetManager) shadowOf(AppWidgetManager.getInstance(context));
        // Placing the widget runs the provider's onUpdate, which records a service start instead
        // of running it.
        int widget = widgets.createWidget(batterywidget.class, R.layout.widgetlayout);
        // The recorded start intent is fed to a real updateservice, with flags 0 and start id 1.
        Robolectric.buildService(updateservice.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Drains the main looper so the broadcasts and updates the service queued reach the widget
        // before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== widget ==");
        printTexts(widgets.getViewFor(widget));
    }

    /**
     * Walks the view tree depth first and prints each TextView's text. Views that are neither
     * TextView nor ViewGroup are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
