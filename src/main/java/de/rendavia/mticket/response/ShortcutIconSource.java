package de.rendavia.mticket.response;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import de.talnolor.android.TalnolorWidgetProvider;
import de.talnolor.framework.TalnolorBaseApp;

/**
 * Takes the favourite chosen while a home-screen widget is configured: the request is stored for
 * the widget, the widget is updated and the configuration ends with OK. Leaving without a choice
 * ends it cancelled.
 */
public class ShortcutIconSource implements FavoriteChoiceListener {

    final TalnolorBaseApp app;
    final int widgetId;

    public ShortcutIconSource(TalnolorBaseApp app, Bundle extras) {
        this.app = app;
        this.widgetId = extras == null ? AppWidgetManager.INVALID_APPWIDGET_ID
                : extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onStart() {
        // the result is already set to cancelled
        app.finish();
    }

    @Override
    public void onResult(JourneyRequest request) {
        RecordStoreCache.open(app, "widgetdata").put(String.valueOf(widgetId), request.toBytes());
        TalnolorWidgetProvider.updateWidgets(app);
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        app.setResult(Activity.RESULT_OK, result);
        app.finish();
    }
}
