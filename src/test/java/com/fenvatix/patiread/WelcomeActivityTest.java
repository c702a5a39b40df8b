/*
 * Checks WelcomeActivity's routing without AppHost. Each case writes Setting preferences, builds
 * the activity, advances the main looper by three seconds and reads the next activity the
 * application was asked to start. The guide case flips the seen flag and the stored version. The
 * promo case saves a StartScreenData with a time window and writes its two images where the
 * routing looks for them. The last case destroys the activity before the delay ends to show that
 * nothing is started.
 */
package com.fenvatix.patiread;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.StartScreenData;
import com.fenvatix.patiread.data.StartScreenResourceInfoData;
import com.fenvatix.patiread.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Where WelcomeActivity routes three seconds after the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {
    /**
     * The app's own client version. Storing it with the seen flag means no update, while a
     * different stored version such as "0.0.1" counts as one.
     */
    private final String version = MyappInfo.get_ClientInfoData().get_clientVersion();

    private Class<?> route() throws Exception {
        // setup creates, starts and resumes the activity. The route comes three seconds later, and
        // idleFor releases it on the main looper.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getNextStartedActivity removes the intent it returns, so each route call sees only its
        // own launch.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }

    private File promoImage(String url) throws Exception {
        // The file name is the URL-encoded image URL under pati/image/ in the app's file path,
        // where the routing expects downloaded promo images.
        File file = new File(FileUtil.getFilePath(RuntimeEnvironment.getApplication()) + "pati/image/" + URLEncoder.encode(url, "UTF-8"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any decodable image will do, here a 4×4 PNG.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theGuideShowsUntilSeenAndAgainAfterAnUpdate() throws Exception {
        Setting.getPreferences().setIsGuide(false);
        Setting.getPreferences().setVersion(version);
        // The guide has not been seen, so the route goes to the guide even with the current
        // version.
        assertEquals(GuideActivity.class, route());

        Setting.getPreferences().setIsGuide(true);
        Setting.getPreferences().setVersion("0.0.1");
        // The guide is marked seen but under another version, so the guide shows again.
        assertEquals(GuideActivity.class, route());

        Setting.getPreferences().setVersion(version);
        assertEquals(MainTabActivity.class, route());
    }

    @Test
    public void theStartScreenShowsOnlyInsideItsTimeWindowAndWithBothImages() throws Exception {
        Setting.getPreferences().setIsGuide(true);
        Setting.getPreferences().setVersion(version);
        StartScreenData promo = new StartScreenData();
        promo.resource_info = new StartScreenResourceInfoData();
        promo.resource_info.fg_url = "http://127.0.0.1/img/start-fg.png";
        promo.resource_info.bg_url = "http://127.0.0.1/img/start-bg.png";
        // Times are stored as epoch seconds in strings, so the window runs from now − 100 to now +
        // 100.
        long now = System.currentTimeMillis() / 1000;
        promo.start_time = String.valueOf(now - 100);
        promo.end_time = String.valueOf(now + 100);
        Setting.getPreferences().saveStartScreenInfoData(promo);
        File fg = promoImage(promo.resource_info.fg_url);
        File bg = promoImage(promo.resource_info.bg_url);
        assertEquals(StartScreenActivity.class, route());

        // The window ended 10 s ago, so the route goes to the main screen.
        promo.end_time = String.valueOf(now - 10);
        Setting.getPreferences().saveStartScreenInfoData(promo);
        assertEquals(MainTabActivity.class, route());

        promo.end_time = String.valueOf(now + 100);
        Setting.getPreferences().saveStartScreenInfoData(promo);
        bg.delete();
        assertEquals(MainTabActivity.class, route());
        // With the background image gone, the route skips the promo, and the leftover foreground
        // image is deleted too.
        assertFalse(fg.exists());
    }

    @Test
    public void leavingBeforeTheThreeSecondsAreUpOpensNoOtherScreen() throws Exception {
        Setting.getPreferences().setIsGuide(true);
        Setting.getPreferences().setVersion(version);
        // Destroyed before the three seconds pass, the pending route never starts anything, so the
        // queue stays empty.
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
