package com.cydeNex.free.jp;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part: Robolectric's ShadowAppWidgetManager ignores
 * updateAppWidget(ComponentName, RemoteViews), so this hands it on to every widget of that
 * provider, as the launcher would.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Only widgets placed through createWidget for this provider get the views; with none
        // placed, the update is dropped.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
