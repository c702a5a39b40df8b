/*
 * Drives the app through AppHost, either from a cold launch or from a direct MainTabActivity
 * intent, and checks which fragment fills the main screen's content frame and what text is
 * visible. Two helpers serve every test: shows walks the view tree for visible text, and content
 * picks the fragment on screen in fl_content. Each test starts the backend before it builds its
 * host. Between actions the test runs the host, so that queued work and backend replies land
 * before anything is asserted.
 */
package com.fenvatix.patiread;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.fragment.MainExploreFragment;
import com.fenvatix.patiread.fragment.MainInClassReadHomeFragment;
import com.fenvatix.patiread.fragment.MainOutClassReadHomeFragment;
import com.fenvatix.patiread.view.dialog.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start job: the guide on a first run, then the main screen on tab 2 filled from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest {

    /**
     * A depth-first search from the given view. A TextView counts only when isShown is true, so
     * text inside a hidden or gone parent never matches. Because the match uses contains, a short
     * label such as "上册" also matches a longer title that includes it.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Fragment content(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Matching both the frame id and isVisible gives the fragment actually shown in the
            // content frame. When none is visible the method returns null, which makes the
            // instanceof asserts fail.
            if (f.getId() == R.id.fl_content && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void aFirstRunShowsTheGuideThenTheTextbookTabFilledFromTheServer() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        host.launch();
        host.run(4000);
        // Each Robolectric test starts with empty preferences, so nothing marks the guide as seen
        // and the launch routes to it.
        assertTrue(host.current instanceof GuideActivity);

        host.passGuide();
        host.run(5000);
        MainTabActivity main = (MainTabActivity) host.current;
        assertTrue(content(main) instanceof MainInClassReadHomeFragment);
        View screen = main.getWindow().getDecorView();
        assertTrue(shows(screen, "人教版"));
        assertTrue(shows(screen, "上册"));
    }

    @Test
    public void aGuestTappingClassOrMeGetsTheLoginDialogWhileTheOtherTabsOpen() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        // Opening MainTabActivity directly with index 2 skips the welcome and guide screens and
        // lands on tab 2 with no one signed in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 2);
        MainTabActivity main = (MainTabActivity) host.bringUp(intent);
        host.run(1000);

        // Tabs 1 and 4 need a signed-in user. Each tap raises a LoginDialog and leaves tab 2's
        // fragment in place. Each dialog is dismissed so that the final count of showing dialogs
        // can be zero.
        for (int tab : new int[]{1, 4}) {
            main.getMainTabFragment().getTabView(tab).performClick();
            host.run(200);
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
            assertTrue(content(main) instanceof MainInClassReadHomeFragment);
            ShadowDialog.getLatestDialog().dismiss();
        }
        main.getMainTabFragment().getTabView(3).performClick();
        host.run(1000);
        assertTrue(content(main) instanceof MainExploreFragment);
        main.getMainTabFragment().getTabView(0).performClick();
        host.run(1000);
        assertTrue(content(main) instanceof MainOutClassReadHomeFragment);
        // Every dialog shown during the test is counted here, including the two dismissed
        // LoginDialogs, so a zero means tabs 3 and 0 raised none.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }

    @Test
    public void theNextStartShowsThePromoWhoseTapOpensItsLessonOverTheMainScreen() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        host.launch();
        host.run(4000);
        host.passGuide();
        // The main screen fetches the promo's pictures for the next start; then the person leaves the app.
        host.run(3000);
        // Finishing the main screen ends this start. The second launch then reads the promo data
        // saved during the first run.
        host.current.finish();
        host.run(300);

        host.launch();
        assertTrue(host.runUntil(() -> host.current instanceof StartScreenActivity, 4000));
        // The tap on the foreground image opens the promo's target; "102" is the lesson id that
        // target carries.
        host.tap(host.current.findViewById(R.id.foreground_imageview));
        assertTrue(host.runUntil(() -> host.current instanceof NewModelReadActivity, 3000));
        assertEquals("102", host.current.getIntent().getStringExtra("id"));
        // Closing the lesson must reveal the main screen that the start screen opened beneath it.
        host.current.finish();
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity, 2000));
    }
}
