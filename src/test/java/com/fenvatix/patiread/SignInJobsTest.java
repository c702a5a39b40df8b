/*
 * Covers the rest of sign-in under Robolectric: changing or setting a password with SMS and image
 * codes read from the test backend, signing in through a scanned QR card, binding after a WeChat
 * sign-in, and the guest's scan icon opening a lesson link. scan feeds a ZXing-drawn QR bitmap to
 * the capture screen through AppHost.pictures and must run after that screen is opening.
 * mainScreen brings up the main screen the way the app opens, and weChatUser leaves the
 * phone-binding dialog showing for the test that follows it. Sign-in state lives in MyappInfo's
 * login data, which the tests check through its user id.
 */
package com.fenvatix.patiread;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.view.dialog.LoginBySMSDialog;
import com.fenvatix.patiread.view.dialog.LoginDialog;
import com.fenvatix.patiread.view.dialog.LoginNeedBindDialog;
import com.fenvatix.patiread.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.fenvatix.patiread.BookJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rest of sign-in: the password set or changed by SMS code, the QR sign-in card and the scan icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInJobsTest {

    /** A QR code of the text in front of the phone's camera, once the scan screen shows. */
    static void scan(AppHost host, String text) throws Exception {
        // The picture is supplied only after the capture screen is current, so it is the frame
        // that screen decodes.
        assertTrue(host.runUntil(() -> host.current instanceof CaptureActivity, 2000));
        // ZXing encodes the text as a 200 × 200 module matrix; its true cells are the dark ones.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark modules become black pixels and the rest white, giving the plain contrast a
                // decoder reads.
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        AppHost.pictures(picture);
    }

    /** The main screen on tab 2, as the app opens it. */
    static MainTabActivity mainScreen(AppHost host) throws Exception {
        MainTabActivity main = (MainTabActivity) host.bringUp(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 2));
        host.run(1000);
        return main;
    }

    /** The seed WeChat user (no phone) signs in through WeChat from the login dialog, which offers a guest the QR sign-in too; the app asks for a phone to bind. */
    static void weChatUser(AppHost host) throws Exception {
        MallJobsTest.installWeChat();
        // The fake social login answers with this account only while the property is set; it is
        // cleared once the bind dialog shows so later sign-ins do not reuse it.
        System.setProperty("patiread.social.account", "wx-openid-1,微信用户,2,");
        Dialog login = new LoginDialog(host.current, R.style.MyDialogStyle);
        login.show();
        // The guest's login dialog shows the QR sign-in entry.
        assertEquals(View.VISIBLE, login.findViewById(R.id.center_textview).getVisibility());
        host.tap(login.findViewById(R.id.wx_textview));
        // A WeChat account without a phone is asked to bind one rather than being signed in
        // outright.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginNeedBindDialog, 3000));
        System.clearProperty("patiread.social.account");
    }

    @Test
    public void thePasswordIsChangedWithTheSmsCodeAndNotWithAWrongOne() throws Exception {
        // Opens settings from the Me page.
        AppHost host = MeJobsTest.openedFromMe(R.id.my_setting_layout);
        MeJobsTest.open(host, host.current.findViewById(R.id.us_change_password_view));
        ChangePasswordActivity screen = (ChangePasswordActivity) host.current;
        EditText phone = screen.findViewById(R.id.cp_input_number_view);
        // The screen fills the signed-in account's phone on its own; the test waits for it rather
        // than typing it.
        assertTrue(host.runUntil(() -> phone.getText().toString().equals("13800000001"), 3000));
        host.tap(screen.findViewById(R.id.cp_get_verification_code_view));
        assertTrue(host.runUntil(() -> AppHost.backend.imageCode("13800000001") != null, 3000));
        // The image code dialog is a support DialogFragment found by its tag; its code is read
        // from the backend, which issued it.
        View picture = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("imageCodeDialog")).getDialog().getWindow().getDecorView();
        ((EditText) picture.findViewById(R.id.ic_input_code_view)).setText(AppHost.backend.imageCode("13800000001"));
        host.tap(picture.findViewById(R.id.ic_commit_code_view));
        // The SMS code is sent only after the image code is accepted, so waiting for it proves
        // that step passed.
        assertTrue(host.runUntil(() -> AppHost.backend.smsCode("13800000001") != null, 3000));
        String code = AppHost.backend.smsCode("13800000001");
        ((EditText) screen.findViewById(R.id.cp_input_password_view)).setText("abc654321");
        ((EditText) screen.findViewById(R.id.cp_input_confirm_password_view)).setText("abc654321");

        ((EditText) screen.findViewById(R.id.cp_input_verification_code_view)).setText(code.equals("0000") ? "1111" : "0000");
        host.tap(screen.findViewById(R.id.cp_confirm_change_view));
        assertTrue(host.runUntil(() -> toast().equals("验证码错误"), 3000));
        // A wrong code keeps the screen open so the user can correct it.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.cp_input_verification_code_view)).setText(code);
        host.tap(screen.findViewById(R.id.cp_confirm_change_view));
        assertTrue(host.runUntil(() -> host.current instanceof UserSettingActivity, 3000));
        assertEquals("密码修改成功", toast());
        // The new password signs in; the old one no longer does.
        MyappInfo.get_LoginInfoData().logout();
        host.signIn("13800000001", "123456");
        // The old password no longer signs in, leaving the user id empty.
        assertEquals("", MyappInfo.get_LoginInfoData().get_userId());
        // The latest dialog is dismissed before the second sign-in.
        ShadowDialog.getLatestDialog().dismiss();
        host.signIn("13800000001", "abc654321");
        assertEquals("10001", MyappInfo.get_LoginInfoData().get_userId());
    }

    @Test
    public void aPhoneWithoutAPasswordGetsAFirstOneBySmsCodeFromTheLoginDialogAndItSignsIn() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        // Tab 4 tapped by a guest brings up the login dialog, taken next as the latest dialog.
        mainScreen(host).getMainTabFragment().getTabView(4).performClick();
        host.run(200);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.phone_number_edittext)).setText("13800000007");
        // A phone with no password is moved on to the SMS login dialog.
        host.tap(login.findViewById(R.id.next_button));
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginBySMSDialog, 3000));
        Dialog sms = ShadowDialog.getLatestDialog();
        host.tap(sms.findViewById(R.id.get_verify_button));
        assertTrue(host.runUntil(() -> AppHost.backend.smsCode("13800000007") != null, 3000));
        ((EditText) sms.findViewById(R.id.verify_edittext)).setText(AppHost.backend.smsCode("13800000007"));
        ((EditText) sms.findViewById(R.id.password_edittext)).setText("abc654321");
        host.tap(sms.findViewById(R.id.next_button));
        // The seeded account signs in, not a new one.
        assertTrue(host.runUntil(() -> "10007".equals(MyappInfo.get_LoginInfoData().get_userId()), 3000));
        MyappInfo.get_LoginInfoData().logout();
        // Signing out and back in with the new password proves it was saved.
        host.signIn("13800000007", "abc654321");
        assertEquals("10007", MyappInfo.get_LoginInfoData().get_userId());
    }

    @Test
    public void aUserSignedInByQrCodeHasTheAccountsPhoneFetchedOnThePasswordScreen() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        MainTabActivity main = mainScreen(host);
        // The capture screen is started directly with a callback that does nothing.
        CaptureActivity.start(host.current, bind -> { });
        host.run(300);
        scan(host, "PTQR-7C41-10001");
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity, 3000));
        // A QR sign-in gives no phone number locally; the password screen must fetch it from the
        // server.
        assertEquals("", MyappInfo.get_LoginInfoData().getPhoneNumber());
        main.getMainTabFragment().getTabView(4).performClick();
        assertTrue(host.runUntil(() -> MeJobsTest.me(main) != null && MeJobsTest.text(MeJobsTest.me(main).getView()).contains("小读者"), 4000));
        MeJobsTest.open(host, MeJobsTest.me(main).getView().findViewById(R.id.my_setting_layout));
        MeJobsTest.open(host, host.current.findViewById(R.id.us_change_password_view));
        EditText phone = host.current.findViewById(R.id.cp_input_number_view);
        assertTrue(host.runUntil(() -> phone.getText().toString().equals("13800000001"), 3000));
    }

    @Test
    public void aQrSignInCardSignsInFromTheLoginDialog() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        mainScreen(host);
        weChatUser(host);
        // reset_textview on the bind dialog gives up binding and returns to the login dialog.
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.reset_textview));
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        assertEquals(View.VISIBLE, login.findViewById(R.id.center_textview).getVisibility());
        host.tap(login.findViewById(R.id.center_textview));
        scan(host, "PTQR-7C41-10001");
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity, 3000));
        assertEquals("10001", MyappInfo.get_LoginInfoData().get_userId());
        // The account the card signs in already has a phone, so it counts as bound and the login
        // dialog closes.
        assertTrue(MyappInfo.get_LoginInfoData().get_bind());
        assertFalse(login.isShowing());
    }

    @Test
    public void anUnknownQrCodeSignsNoOneIn() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        mainScreen(host);
        CaptureActivity.start(host.current, bind -> { });
        host.run(300);
        // A code the backend does not know brings back the main screen with an invalid-code toast
        // and no user.
        scan(host, "PTQR-0000-00000");
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity, 3000));
        assertEquals("二维码无效", toast());
        assertEquals("", MyappInfo.get_LoginInfoData().get_userId());
    }

    @Test
    public void theScanIconOfAGuestOpensTheLessonOfAScannedLink() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        MainTabActivity main = mainScreen(host);
        assertTrue(host.runUntil(() -> main.findViewById(R.id.scan_layout).getVisibility() == View.VISIBLE, 3000));
        host.tap(main.findViewById(R.id.scan_layout));
        host.run(300);
        // A link of the app's own scheme names a lesson; the scan opens its lesson page with the
        // id passed as an intent extra.
        scan(host, "patiread#appTarget://readtextInfo/?id=102");
        assertTrue(host.runUntil(() -> host.current instanceof NewModelReadActivity, 3000));
        assertEquals("102", host.current.getIntent().getStringExtra("id"));
    }
}
