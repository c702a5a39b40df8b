// Stand-in for Baidu location's LocationClient. No positioning service is asked: the position is the
// system property patiread.location, "lat,lng" (further comma fields, such as city and address, are
// ignored). start() delivers a fix to the registered listeners on the main thread, then one every
// scanSpan ms (if 1000 or more) until stop(). A set property gives a network fix (TypeNetWorkLocation);
// none, or one that does not parse, gives TypeCriteriaException. enableLocInForeground shows the given
// notification; disableLocInForeground(true) removes it.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String LOCATION_PROPERTY = "patiread.location";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private int foregroundId = -1;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = current();
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (option.getScanSpan() >= 1000) {
                main.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        main.post(locate);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(locate);
    }

    /**
     * Only posts the notification through NotificationManager; in Baidu's SDK the same call runs
     * its location service in the foreground under that notification, and disableLocInForeground
     * takes the service out of the foreground again.
     */
    public void enableLocInForeground(int id, Notification notification) {
        foregroundId = id;
        manager().notify(id, notification);
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification && foregroundId >= 0) {
            manager().cancel(foregroundId);
        }
        foregroundId = -1;
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static BDLocation current() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value != null) {
            String[] f = value.split(",");
            try {
                double lat = Double.parseDouble(f[0].trim());
                double lng = Double.parseDouble(f[1].trim());
                return new BDLocation(BDLocation.TypeNetWorkLocation, "网络定位成功", lat, lng);
            } catch (RuntimeException ignored) {
                // falls through to a failed fix
            }
        }
        return new BDLocation(BDLocation.TypeCriteriaException, "定位失败：没有可用的定位依据", 0, 0);
    }
}
