/*
 * Sets up one notification channel and builds notifications for it. Creating an instance fetches
 * the system NotificationManager and registers the channel. After that,
 * getAndroidChannelNotification returns a builder tied to the same channel id.
 */
package com.fenvatix.patiread.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.fenvatix.patiread.R;

public class NotificationUtils {

    private NotificationManager mManager;
    private static final String ANDROID_CHANNEL_ID = "com.fenvatix.patiread";
    private static final String ANDROID_CHANNEL_NAME = "GPS";
    private Context     context;

    public NotificationUtils(Context context) {
        this.context = context;

        if (mManager == null) {
            mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        createChannels();
    }

    /**
     * The channel uses minimum importance, green lights, no vibration and private lock-screen
     * visibility. Registering an id that already exists does not reset the settings the user has
     * changed, so each new instance can call this again.
     */
    @TargetApi(26)
    private void createChannels() {
        NotificationChannel mChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);

        mChannel.enableLights(true);
        mChannel.enableVibration(false);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mManager.createNotificationChannel(mChannel);
    }

    /**
     * Returns the builder unbuilt so callers can add more fields; with auto-cancel set, tapping
     * the notification removes it.
     */
    @TargetApi(26)
    public Notification.Builder getAndroidChannelNotification(String title, String body) {
        return new Notification.Builder(context.getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.icon_notification)
                .setAutoCancel(true);
    }
}
