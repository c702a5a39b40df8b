/*
 * Runs ThirdLoginProcess.login for QQ and WeChat and checks what reaches the callback and what is
 * saved in Setting's preferences. Each test sets the account the sign-in returns through the
 * UMShareAPI.ACCOUNT_PROPERTY system property, as uid, name, sex and head image joined by commas.
 * When the property is left unset, the sign-in fails. clearAccount removes the property after each
 * test so one test's account never carries into the next.
 */
package com.fenvatix.patiread.login;

import android.app.Activity;
import android.os.Looper;

import com.fenvatix.patiread.base.set.Setting;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginProcessTest {

    private Activity activity;
    private HashMap<String, String> result;
    /**
     * Boxed Boolean, so it stays null until the callback runs.
     */
    private Boolean success;

    @Before
    public void setUp() {
        // Set before any login so code that reads MyApplication.context finds the application.
        MyApplication.context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clearAccount() {
        System.clearProperty(UMShareAPI.ACCOUNT_PROPERTY);
    }

    private void login(SHARE_MEDIA platform) {
        ThirdLoginProcess.login(activity, platform, (map, isSuccess) -> {
            result = map;
            success = isSuccess;
        });
        // Runs anything posted to the main looper so the callback has fired before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aQqSignInKeepsTheAccountForTheLoginRequestAndHandsOverTheProfile() {
        System.setProperty(UMShareAPI.ACCOUNT_PROPERTY, "qq-42,小明,男,http://img.example/a.png");

        login(SHARE_MEDIA.QQ);

        assertTrue(success);
        assertEquals("小明", result.get("name"));
        assertEquals("男", result.get("sex"));
        assertEquals("http://img.example/a.png", result.get("head_image"));
        // The uid is saved for the later login request, and QQ is saved as login type 4.
        assertEquals("qq-42", Setting.getPreferences().getThirdUid());
        assertEquals("4", Setting.getPreferences().getLoginType());
    }

    @Test
    public void aWeChatSignInIsLoginTypeThree() {
        System.setProperty(UMShareAPI.ACCOUNT_PROPERTY, "wx-7,Amy,女,");

        login(SHARE_MEDIA.WEIXIN);

        // For WeChat the first field comes back in the map as unionid.
        assertEquals("wx-7", result.get("unionid"));
        assertEquals("3", Setting.getPreferences().getLoginType());
    }

    @Test
    public void aCancelledSignInFails() {
        login(SHARE_MEDIA.WEIXIN);

        assertFalse(success);
        // A failed sign-in passes a null map.
        assertNull(result);
    }
}
