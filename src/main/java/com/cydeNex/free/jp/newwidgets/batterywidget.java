/*
 * Widget provider whose update callback starts updateservice, which registers the state receivers
 * and draws the widget; each further update starts that service again.
 */
package com.cydeNex.free.jp.newwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class batterywidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent serviceIntent = new Intent(context, updateservice.class);
        context.startService(serviceIntent);
    }



}
