package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: the backend stand-in on this machine with the app pointed at
 * it, the launcher activity the manifest declares, the app's own timers and replies let run, and each
 * activity that the app starts brought up in turn. What happens on screen is the app's own doing.
 */
class AppHost {
    static Backend backend;
    Activity current;
    private int screens;

    /** Starts the backend stand-in and points the app's server settings at this machine. */
    static void startBackend() throws IOException {
        if (backend == null) {
            backend = Backend.start();
        }
        System.setProperty("patiread.api.url", backend.url());
        System.setProperty("patiread.h5.url", backend.url());
        System.setProperty("patiread.socket.host", "127.0.0.1");
    }

    /** Launches the app as a person who has granted the permissions its manifest asks for. */
    Activity launch() throws Exception {
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        File[] old = new File("target/screens").listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return bringUp(intent);
    }

    /** Lets the app run for the given time in steps, following the activities it starts. */
    Activity run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                bringUp(next);
            } else if (next != null) {
                System.out.println("Asked the system for: " + next);
            }
        }
        return current;
    }

    private Activity bringUp(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + type.getSimpleName());
        save(type.getSimpleName());
        return current;
    }

    /** Saves a PNG of the current screen to target/screens/. */
    void save(String name) throws IOException {
        View root = current.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++screens, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A person on the guide: pages to its last page and taps it. */
    void passGuide() throws Exception {
        android.support.v4.view.ViewPager pager = current.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        run(500);
        tap(current.findViewById(R.id.guide_imageview_5));
    }

    /** A person's tap: the click goes to the view, or to the nearest parent that listens for clicks. */
    void tap(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
