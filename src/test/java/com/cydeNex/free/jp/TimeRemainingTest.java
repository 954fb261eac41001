package com.cydeNex.free.jp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.BatteryManager;

import com.cydeNex.free.jp.database.DBContact;
import com.cydeNex.free.jp.database.DatabaseHandler;
import com.cydeNex.free.jp.newwidgets.updateservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BiFunction;

/**
 * The time-remaining estimate of Frag1, Frag2 and updateservice, each over the real database.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRemainingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void checkBranches(BiFunction<Integer, Context, String> getTimeRemaining) {
        DatabaseHandler db = new DatabaseHandler(context);
        // Each run starts with no record, which the first branch needs.
        context.deleteDatabase(db.getDatabaseName());

        // no record yet: a baseline is stored
        assertEquals("Calculating...!", getTimeRemaining.apply(82, context));
        assertEquals("82", db.getRecord().split("--")[1]);

        // 82 to 80 in ten minutes: 600000 * 80 / 2 ms left, and 80 becomes the baseline
        db.addRecord(new DBContact((System.currentTimeMillis() - 600000) + "", 82));
        // 600000 * 80 / 2 = 24,000,000 ms, which is 6 hours 40 minutes.
        assertEquals("6  Hrs , 40 Min", getTimeRemaining.apply(80, context));
        assertEquals("80", db.getRecord().split("--")[1]);

        // a rise makes no estimate and moves the baseline
        assertEquals("Waiting...!", getTimeRemaining.apply(85, context));
        assertEquals("85", db.getRecord().split("--")[1]);

        // an unchanged level: "Charging...!" while charging, else "abid" to keep the last estimate
        AppTest.send(AppTest.battery(85, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("Charging...!", getTimeRemaining.apply(85, context));
        AppTest.send(AppTest.battery(85, 100));
        assertEquals("abid", getTimeRemaining.apply(85, context));

        // 81 to 80 in twenty minutes: 26 hours 40 minutes, whole days kept
        db.addRecord(new DBContact((System.currentTimeMillis() - 1200000) + "", 81));
        // 1200000 * 80 / 1 = 96,000,000 ms, shown as 26 hours, not wrapped at a day.
        assertEquals("26  Hrs , 40 Min", getTimeRemaining.apply(80, context));
    }

    @Test
    public void frag1() {
        checkBranches(Frag1::getTimeRemaining);
    }

    @Test
    public void frag2() {
        checkBranches(Frag2::getTimeRemaining);
    }

    @Test
    public void updateservice() {
        checkBranches(updateservice::getTimeRemaining);
    }
}
