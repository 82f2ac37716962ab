/*
 * Home-screen widget provider for the small layout that mirrors the large provider. onUpdate binds
 * the title to ActivityMain and the previous, play and next buttons to broadcasts sent back to
 * this class with the widget action. onReceive forwards the Actions array from those broadcasts to
 * ServiceMain by starting it with the service action, which works even when the service is not
 * running. While the service is running, it rebinds these widgets directly to its receiver through
 * updateWidgets, and resetWidgets rebinds them to this provider.
 */
package com.welbero.foldermusicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProviderSmall extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Calling super first keeps onUpdate and the other standard widget callbacks working.
        super.onReceive(context, intent);

        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ("com.example.foldermusicplayer.WIDGET"):
                // Broadcasts without an Actions array are still forwarded, as a start command
                // whose extra is null.
                Intent i = new Intent(context, ServiceMain.class);
                i.setAction("com.example.foldermusicplayer.SERVICE");
                i.putExtra("Actions", intent.getStringArrayExtra("Actions"));
                context.startService(i);
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        PendingIntent activity = PendingIntent.getActivity(context, 0, new Intent(context, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Request codes 0, 2 and 3 keep the three broadcasts separate even though they differ only
        // in their extras.
        PendingIntent play = PendingIntent.getBroadcast(context, 0, new Intent(context, getClass()).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"PLAY"}), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent previous = PendingIntent.getBroadcast(context, 2, new Intent(context, getClass()).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"PREVIOUS"}), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent next = PendingIntent.getBroadcast(context, 3, new Intent(context, getClass()).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"NEXT"}), PendingIntent.FLAG_UPDATE_CURRENT);

        for (int widgetId : appWidgetIds) {
            // No title or play state is set here; the service fills them in when it updates the
            // widgets.
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_small);

            view.setOnClickPendingIntent(R.id.text, activity);

            view.setOnClickPendingIntent(R.id.previous, previous);
            view.setOnClickPendingIntent(R.id.play_pause, play);
            view.setOnClickPendingIntent(R.id.next, next);

            appWidgetManager.updateAppWidget(widgetId, view);

        }
    }
}
