/*
 * Runs the background service that connects the player held by ApplicationMain to a media session,
 * the notification, both home-screen widget sizes, media keys and the audio-becoming-noisy
 * broadcast. onCreate hands the service to the application, activates a media session, registers
 * one receiver for the service action, noisy and media-button broadcasts, loads preferences and
 * picks light or dark icons from the notification title colour. Notification and widget buttons
 * send an "Actions" string array, as a broadcast or as a start command, and handleActions turns it
 * into player calls, while media keys go through handleMediaButton. updateNotification refreshes
 * the widgets and the notification and decides whether the service stays in the foreground;
 * shutdown releases everything and points the widgets back at their providers.
 */
package com.welbero.foldermusicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import java.io.File;

public class ServiceMain extends Service {

    /**
     * Application object that owns the player and the nowPlaying list; every control action is
     * forwarded to its player and every title is read from it.
     */
    private ApplicationMain application;

    /**
     * When true, each layout gets a close button bound to STOP_SERVICE and the service stays in
     * the foreground even while paused; when false, dismissing the notification sends STOP_SERVICE
     * through the delete intent instead.
     */
    private boolean closeButton;
    /**
     * When true, a large custom view is attached as the expanded notification.
     */
    private boolean expandedNotification;
    /**
     * True after startForeground and false again after stopForeground(false); onTaskRemoved shuts
     * the player down only while this is false.
     */
    private boolean isForeground;
    /**
     * Computed once in onCreate from the notification title colour, so it is not recalculated if
     * the system theme changes while the service runs.
     */
    private boolean useLightIcons;
    private MediaSessionCompat mediaSession;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // Registering with the application first lets other code reach this service before any of
        // the later setup in this method has run.
        application = (ApplicationMain) getApplication();
        application.setService(this);

        // Media button intents delivered to the session go to handleMediaButton, and returning
        // true reports them as consumed.
        mediaSession = new MediaSessionCompat(getApplicationContext(), "TAG");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                handleMediaButton(mediaButtonEvent);
                return true;
            }
        });
        // A fixed state is set once here: only play/pause is advertised, and the session reports
        // playing at position 0 with speed 0.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE).setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0.0F, 0L).build());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);

        // Notification and widget buttons broadcast the service action, so this receiver handles
        // them; the noisy action arrives when audio output is about to switch to the speaker, for
        // example when headphones are unplugged.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.foldermusicplayer.SERVICE");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.setPriority(1000);

        // The receiver stays registered until shutdown unregisters it.
        registerReceiver(mediaReceiver, filter);

        // Must run before any updateNotification call, which reads closeButton and
        // expandedNotification.
        loadPreferences();

        // Reads the text colour of the compat notification title style, falling back to black if
        // the attribute is missing.
        TypedArray a = obtainStyledAttributes(R.style.TextAppearance_Compat_Notification_Title, new int[]{android.R.attr.textColor});
        int textColor = a.getColor(0, Color.BLACK);
        a.recycle();

        // A bright notification title colour means a dark background, so light icons are used
        double average = (0.299 * Color.red(textColor) + 0.587 * Color.green(textColor) + 0.114 * Color.blue(textColor)) / 255;
        // For example, black text gives 0, and 1 - 0 = 1 is not below 0.5, so dark icons are used;
        // white gives 1, so light icons; mid grey 128,128,128 gives about 0.502, and 0.498 is
        // below 0.5, so light icons.
        useLightIcons = 1 - average < 0.5;

        // A notification is shown at creation only when a song is already prepared; otherwise it
        // first appears when other code calls updateNotification.
        if (application.player.prepared) {
            updateNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The widget providers start the service with the service action and an Actions extra; the
        // intent is null when the system recreates a sticky service, so it is checked first.
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.example.foldermusicplayer.SERVICE")) {
                    handleActions(intent);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent must be accepted above.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // When the task is swiped away and no foreground notification is holding the service, as
        // when paused without a close button, the player is shut down.
        if (!isForeground && application.player != null) {
            application.player.shutdown();
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The application is released before the media session, the receiver and widgets. The widgets
     * are reset to provider-routed buttons because this service's receiver is gone after this call.
     */
    public void shutdown() {

        application.release();
        mediaSession.release();
        unregisterReceiver(mediaReceiver);
        resetWidgets();
        stopSelf();
    }

    public void loadPreferences() {

        // Both switches default to true when the "save" preferences have never been written.
        SharedPreferences preferences = getSharedPreferences("save", Context.MODE_PRIVATE);

        closeButton = preferences.getBoolean("close_button", true);
        expandedNotification = preferences.getBoolean("expanded_notification", true);
    }

    public void updateNotification() {

        // Widgets are refreshed first so they show the same title and play state as the
        // notification.
        updateWidgets();

        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Each button intent has its own request code, 0 to 4; intents that differ only in extras
        // count as the same PendingIntent, so with one shared code FLAG_UPDATE_CURRENT would leave
        // every button sending the last action built.
        PendingIntent play = PendingIntent.getBroadcast(this, 0, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"PLAY"}), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pause = PendingIntent.getBroadcast(this, 1, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"PAUSE"}), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent previous = PendingIntent.getBroadcast(this, 2, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"PREVIOUS"}), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent next = PendingIntent.getBroadcast(this, 3, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"NEXT"}), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent stopService = PendingIntent.getBroadcast(this, 4, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"STOP_SERVICE"}), PendingIntent.FLAG_UPDATE_CURRENT);

        // When a song is prepared, the title is its file name without the extension, e.g.
        // "track.mp3" gives "track"; otherwise a placeholder string resource is shown.
        String name = getResources().getString(R.string.notification_empty);
        if (application.player.prepared) {
            File file = application.nowPlaying.get(application.player.currentIndex);
            name = file.getName().substring(0, file.getName().lastIndexOf("."));
        }

        Notification notification = null;

        // On Android O and later a channel is required; creating a channel that already exists
        // leaves it unchanged, so calling this on every update is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("foldermusicplayer", "Folder Music Player Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "foldermusicplayer");

        // The status-bar icon always uses the light drawables, whatever useLightIcons says.
        if (application.player.isPlaying()) {
            builder.setSmallIcon(R.drawable.play_light);
        } else {
            builder.setSmallIcon(R.drawable.pause_light);
        }

        builder.setContentIntent(activity);
        RemoteViews notificationView;
        // With a close button, the close view stops the service; without one, the delete intent
        // does the same when the user dismisses the notification.
        if (closeButton) {
            notificationView = new RemoteViews(getPackageName(), R.layout.notification_close_small);
            notificationView.setOnClickPendingIntent(R.id.close, stopService);
            if (useLightIcons) {
                notificationView.setImageViewResource(R.id.close, R.drawable.close_light);
            } else {
                notificationView.setImageViewResource(R.id.close, R.drawable.close_dark);
            }
        } else {
            notificationView = new RemoteViews(getPackageName(), R.layout.notification_small);
            builder.setDeleteIntent(stopService);
        }

        // While playing, the middle button shows pause and sends PAUSE; while paused, it shows
        // play and sends PLAY.
        if (application.player.isPlaying()) {
            if (useLightIcons) {
                notificationView.setImageViewResource(R.id.play_pause, R.drawable.pause_light);
            } else {
                notificationView.setImageViewResource(R.id.play_pause, R.drawable.pause_dark);
            }
            notificationView.setOnClickPendingIntent(R.id.play_pause, pause);
        } else {
            if (useLightIcons) {
                notificationView.setImageViewResource(R.id.play_pause, R.drawable.play_light);
            } else {
                notificationView.setImageViewResource(R.id.play_pause, R.drawable.play_dark);
            }
            notificationView.setOnClickPendingIntent(R.id.play_pause, play);
        }

        if (useLightIcons) {
            notificationView.setImageViewResource(R.id.previous, R.drawable.back_light);
            notificationView.setImageViewResource(R.id.next, R.drawable.forward_light);
        } else {
            notificationView.setImageViewResource(R.id.previous, R.drawable.back_dark);
            notificationView.setImageViewResource(R.id.next, R.drawable.forward_dark);
        }
        notificationView.setOnClickPendingIntent(R.id.previous, previous);
        notificationView.setOnClickPendingIntent(R.id.next, next);
        notificationView.setTextViewText(R.id.text, name);

        builder.setCustomContentView(notificationView);

        // The expanded view repeats the compact view's buttons, icons and title in the large
        // layouts.
        if (expandedNotification) {
            RemoteViews notificationViewLarge;

            if (closeButton) {
                notificationViewLarge = new RemoteViews(getPackageName(), R.layout.notification_close_large);
                notificationViewLarge.setOnClickPendingIntent(R.id.close, stopService);
                notificationViewLarge.setImageViewResource(R.id.close, useLightIcons ? R.drawable.close_light : R.drawable.close_dark);
            } else {
                notificationViewLarge = new RemoteViews(getPackageName(), R.layout.notification_large);
            }

            if (application.player.isPlaying()) {
                if (useLightIcons) {
                    notificationViewLarge.setImageViewResource(R.id.play_pause, R.drawable.pause_light);
                } else {
                    notificationViewLarge.setImageViewResource(R.id.play_pause, R.drawable.pause_dark);
                }
                notificationViewLarge.setOnClickPendingIntent(R.id.play_pause, pause);
            } else {
                notificationViewLarge.setImageViewResource(R.id.play_pause, useLightIcons ? R.drawable.play_light : R.drawable.play_dark);
                notificationViewLarge.setOnClickPendingIntent(R.id.play_pause, play);
            }

            if (useLightIcons) {
                notificationViewLarge.setImageViewResource(R.id.previous, R.drawable.back_light);
                notificationViewLarge.setImageViewResource(R.id.next, R.drawable.forward_light);
            } else {
                notificationViewLarge.setImageViewResource(R.id.previous, R.drawable.back_dark);
                notificationViewLarge.setImageViewResource(R.id.next, R.drawable.forward_dark);
            }
            notificationViewLarge.setOnClickPendingIntent(R.id.previous, previous);
            notificationViewLarge.setOnClickPendingIntent(R.id.next, next);
            notificationViewLarge.setTextViewText(R.id.text, name);

            builder.setCustomBigContentView(notificationViewLarge);
        }

        // With a close button, the service always stays in the foreground. Without one, a paused
        // player drops out of the foreground while keeping the notification, and posts it under
        // the same id 1 so the user can swipe it away and fire STOP_SERVICE. A playing player goes
        // back into the foreground.
        if (closeButton) {
            notification = builder.build();
        } else {
            if (!application.player.isPlaying()) {
                if (isForeground) {
                    isForeground = false;
                    stopForeground(false);
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.notify(1, builder.build());
                }
            } else {
                notification = builder.build();
            }
        }
        // notification is null only in the paused case without a close button, where the
        // notification was already posted above.
        if (notification != null) {
            startForeground(1, notification);
            isForeground = true;
        }
    }

    /**
     * Widget buttons broadcast the service action straight to mediaReceiver, so they work only
     * while this service is registered; resetWidgets restores routing through the providers.
     * Request codes match the ones in updateNotification, so both share the same PendingIntents.
     */
    public void updateWidgets() {

        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());

        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent play = PendingIntent.getBroadcast(this, 0, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"PLAY"}), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pause = PendingIntent.getBroadcast(this, 1, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"PAUSE"}), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent previous = PendingIntent.getBroadcast(this, 2, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"PREVIOUS"}), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent next = PendingIntent.getBroadcast(this, 3, new Intent("com.example.foldermusicplayer.SERVICE").putExtra("Actions", new String[]{"NEXT"}), PendingIntent.FLAG_UPDATE_CURRENT);

        String name = getResources().getString(R.string.notification_empty);
        if (application.player.prepared) {
            File file = application.nowPlaying.get(application.player.currentIndex);
            name = file.getName().substring(0, file.getName().lastIndexOf("."));
        }

        // The small and large layouts get identical bindings and always use the light icons;
        // tapping the title opens ActivityMain.
        RemoteViews v1 = new RemoteViews(getPackageName(), R.layout.widget_small);
        v1.setTextViewText(R.id.text, name);

        if (application.player.isPlaying()) {
            v1.setImageViewResource(R.id.play_pause, R.drawable.pause_light);
            v1.setOnClickPendingIntent(R.id.play_pause, pause);
        } else {
            v1.setImageViewResource(R.id.play_pause, R.drawable.play_light);
            v1.setOnClickPendingIntent(R.id.play_pause, play);
        }
        v1.setOnClickPendingIntent(R.id.text, activity);

        v1.setOnClickPendingIntent(R.id.previous, previous);
        v1.setOnClickPendingIntent(R.id.next, next);

        RemoteViews v2 = new RemoteViews(getPackageName(), R.layout.widget_large);
        v2.setTextViewText(R.id.text, name);

        if (application.player.isPlaying()) {
            v2.setImageViewResource(R.id.play_pause, R.drawable.pause_light);
            v2.setOnClickPendingIntent(R.id.play_pause, pause);
        } else {
            v2.setImageViewResource(R.id.play_pause, R.drawable.play_light);
            v2.setOnClickPendingIntent(R.id.play_pause, play);
        }
        v2.setOnClickPendingIntent(R.id.text, activity);

        v2.setOnClickPendingIntent(R.id.previous, previous);
        v2.setOnClickPendingIntent(R.id.next, next);

        ComponentName thisWidget1 = new ComponentName(getApplicationContext().getPackageName(), WidgetProviderSmall.class.getName());
        int[] ids1 = manager.getAppWidgetIds(thisWidget1);
        // Every placed instance of each widget size receives the same view.
        for (int widgetId : ids1) {
            manager.updateAppWidget(widgetId, v1);
        }
        ComponentName thisWidget2 = new ComponentName(getApplicationContext().getPackageName(), WidgetProviderLarge.class.getName());
        int[] ids2 = manager.getAppWidgetIds(thisWidget2);
        for (int widgetId : ids2) {
            manager.updateAppWidget(widgetId, v2);
        }
    }

    /**
     * Rebinds both widget sizes to broadcasts aimed at their own provider with the widget action,
     * so a press starts the service again through the provider. The explicit component makes these
     * PendingIntents distinct from the service broadcasts that use the same request codes, and
     * distinct between the two sizes. Only PLAY is bound, and the title text is not set, so the
     * layout's own text remains.
     */
    public void resetWidgets() {

        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());

        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent play = PendingIntent.getBroadcast(this, 0, new Intent(this, WidgetProviderSmall.class).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"PLAY"}), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent previous = PendingIntent.getBroadcast(this, 2, new Intent(this, WidgetProviderSmall.class).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"PREVIOUS"}), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent next = PendingIntent.getBroadcast(this, 3, new Intent(this, WidgetProviderSmall.class).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"NEXT"}), PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews v1 = new RemoteViews(getPackageName(), R.layout.widget_small);

        v1.setOnClickPendingIntent(R.id.text, activity);

        v1.setOnClickPendingIntent(R.id.previous, previous);
        v1.setOnClickPendingIntent(R.id.play_pause, play);
        v1.setOnClickPendingIntent(R.id.next, next);
        v1.setImageViewResource(R.id.play_pause, R.drawable.play_light);

        // The large widget needs its own PendingIntents because the target component is different.
        play = PendingIntent.getBroadcast(this, 0, new Intent(this, WidgetProviderLarge.class).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"PLAY"}), PendingIntent.FLAG_UPDATE_CURRENT);

        previous = PendingIntent.getBroadcast(this, 2, new Intent(this, WidgetProviderLarge.class).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"PREVIOUS"}), PendingIntent.FLAG_UPDATE_CURRENT);
        next = PendingIntent.getBroadcast(this, 3, new Intent(this, WidgetProviderLarge.class).setAction("com.example.foldermusicplayer.WIDGET").putExtra("Actions", new String[]{"NEXT"}), PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews v2 = new RemoteViews(getPackageName(), R.layout.widget_large);

        v2.setOnClickPendingIntent(R.id.text, activity);

        v2.setOnClickPendingIntent(R.id.previous, previous);
        v2.setOnClickPendingIntent(R.id.play_pause, play);
        v2.setOnClickPendingIntent(R.id.next, next);
        v2.setImageViewResource(R.id.play_pause, R.drawable.play_light);

        ComponentName thisWidget1 = new ComponentName(getApplicationContext().getPackageName(), WidgetProviderSmall.class.getName());
        int[] ids1 = manager.getAppWidgetIds(thisWidget1);
        for (int widgetId : ids1) {
            manager.updateAppWidget(widgetId, v1);
        }
        ComponentName thisWidget2 = new ComponentName(getApplicationContext().getPackageName(), WidgetProviderLarge.class.getName());
        int[] ids2 = manager.getAppWidgetIds(thisWidget2);
        for (int widgetId : ids2) {
            manager.updateAppWidget(widgetId, v2);
        }
    }

    /**
     * Runs each entry of the array in order, so one intent can carry several commands. PAUSE calls
     * beforePause before pause, as every pause path in this class does. NEXT and PREVIOUS pass
     * currentIndex plus or minus one, leaving any index past either end of the list to selectSong.
     */
    private void handleActions(Intent intent) {

        String[] actions = intent.getStringArrayExtra("Actions");
        for (String a : actions) {
            switch (a) {
                case "PLAY":
                    application.player.start();
                    break;
                case "PAUSE":
                    application.player.beforePause();
                    application.player.pause();
                    break;
                case "NEXT":
                    application.player.selectSong(application.player.currentIndex + 1, false);
                    break;
                case "PREVIOUS":
                    application.player.selectSong(application.player.currentIndex - 1, false);
                    break;
                // STOP_SERVICE is the last case, so it needs no break.
                case "STOP_SERVICE":
                    shutdown();
            }
        }
    }

    /**
     * Called by both the media session callback and mediaReceiver. Only key-up events act, so one
     * press, which sends a down and an up event, triggers one action. Play/pause toggles on
     * isPlaying, and the stop key pauses rather than stopping the service.
     */
    private void handleMediaButton(Intent intent) {

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (!application.player.isPlaying()) {
                            application.player.start();
                        } else {
                            application.player.beforePause();
                            application.player.pause();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        application.player.beforePause();
                        application.player.pause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        application.player.selectSong(application.player.currentIndex + 1, false);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        application.player.selectSong(application.player.currentIndex - 1, false);
                        break;
                }
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in shutdown. It pauses on the noisy broadcast,
     * passes media keys to handleMediaButton and passes the service action to handleActions.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case (AudioManager.ACTION_AUDIO_BECOMING_NOISY):
                    application.player.beforePause();
                    application.player.pause();
                    break;
                case (Intent.ACTION_MEDIA_BUTTON):
                    handleMediaButton(intent);
                    break;
                case ("com.example.foldermusicplayer.SERVICE"):
                    handleActions(intent);
            }
        }
    };
}
