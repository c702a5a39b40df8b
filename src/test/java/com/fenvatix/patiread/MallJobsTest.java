/*
 * Drives the app's mall, VIP purchase, bought-items list and wallet under Robolectric against the
 * backend that AppHost starts, checking both screen text and backend rows. Each test starts the
 * backend, builds a fresh AppHost, signs a person in through me, then walks screens by tapping
 * views and polling runUntil until an activity, toast or dialog appears. Private fields such as
 * mFragments, fragments, adapter and confirm_textview are read by reflection, so renaming them in
 * the activities breaks these tests. installWeChat, paysOnWeChat and alipayOrders set up the
 * payment sides before the pay-way dialog is used, and weChatPrepayId reads back what the app sent
 * through askedOfSystem.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenvatix.patiread.data.ExtraReadingOutlineData;
import com.fenvatix.patiread.data.HeadFrameBean;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fenvatix.patiread.BookJobsTest.dialog;
import static com.fenvatix.patiread.BookJobsTest.meTab;
import static com.fenvatix.patiread.BookJobsTest.tapRow;
import static com.fenvatix.patiread.BookJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coins, VIP, head frames, payments and the wallet, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallJobsTest {

    /** The main screen on tab 0 with the person signed in, then the Me tab. */
    static MainTabActivity me(AppHost host, String phone) throws Exception {
        host.bringUp(MainTabActivity.getMyIntent(RuntimeEnvironment.getApplication(), 0, ""));
        // Every test signs in with the same password; only the phone number picks the person, such
        // as 13800000003 for the bought-items test.
        host.signIn(phone, "123456");
        return meTab(host);
    }

    /** The text of a view of a page's fragment, once the fragment shows it. */
    static String text(Fragment page, int id) {
        // getView is null until the fragment's view exists; both that case and a missing id give
        // an empty string, so callers can poll on isEmpty without a null check.
        View view = page.getView() == null ? null : page.getView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Opens the wallet from the Me tab on the given tab: 0 cash, 1 coins. */
    static Fragment wallet(AppHost host, MainTabActivity main, int tab) throws Exception {
        host.tap(main.findViewById(R.id.my_frag_account_view));
        assertTrue(host.runUntil(() -> host.current instanceof MyWalletActivity, 2000));
        ((ViewPager) host.current.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // The page comes straight from the activity's mFragments array by the same index as the
        // pager tab, so tab order and array order must match.
        Fragment page = ((Fragment[]) ReflectionHelpers.getField(host.current, "mFragments"))[tab];
        // The number view is filled only once wallet data arrives, so waiting for non-empty text
        // keeps callers from reading a blank balance.
        assertTrue(host.runUntil(() -> !text(page, R.id.number_textview).isEmpty(), 3000));
        return page;
    }

    /** The mall's own confirm button, under its tabs. */
    static TextView confirm(AppHost host) {
        // Read by field name from host.current, so the current activity must be the MallActivity
        // when this is called.
        return ReflectionHelpers.getField(host.current, "confirm_textview");
    }

    /** Taps the mall's confirm for a head frame not yet had, and "确定" in the dialog that asks. */
    static void confirmExchange(AppHost host) throws Exception {
        host.tap(confirm(host));
        // Lets the asking dialog show; the next step takes whatever ShadowDialog holds as the
        // latest dialog, so without the wait it would hit an older one or none.
        host.run(300);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The student opens the mall from the Me tab and goes to its head-frame tab once the frames are in. */
    static RecyclerView headFrames(AppHost host) throws Exception {
        // Always signs in 13800000001, the student whose 50 coins the head-frame tests spend.
        host.tap(me(host, "13800000001").findViewById(R.id.my_frag_mall_view));
        assertTrue(host.runUntil(() -> host.current instanceof MallActivity, 2000));
        Fragment frames = ((Fragment[]) ReflectionHelpers.getField(host.current, "fragments"))[1];
        // More than three rows means the frames have loaded; the pager is switched to tab 1 only
        // afterwards, and the list returned comes from index 1 of fragments.
        assertTrue(host.runUntil(() -> frames.getView() != null && ((RecyclerView) frames.getView().findViewById(R.id.bhf_recycler_view))
                .getAdapter().getItemCount() > 3, 3000));
        ((ViewPager) host.current.findViewById(R.id.mall_view_pager)).setCurrentItem(1);
        return frames.getView().findViewById(R.id.bhf_recycler_view);
    }

    /** Pays through the pay-way dialog: 0 WeChat, 1 Alipay. */
    static void payWith(AppHost host, int way) throws Exception {
        // The dialog fragment appears under the tag payWay after a confirm tap, possibly after the
        // tap returns, so it is polled for; tests call this again on the same open dialog after a
        // failed or cancelled payment.
        assertTrue(host.runUntil(() -> ((android.support.v4.app.FragmentActivity) host.current).getSupportFragmentManager()
                .findFragmentByTag("payWay") != null, 2000));
        DialogFragment payWays = (DialogFragment) ((android.support.v4.app.FragmentActivity) host.current)
                .getSupportFragmentManager().findFragmentByTag("payWay");
        // way is a row index into the dialog's list, so the list's order decides which service is
        // used.
        tapRow(host, payWays.getView().findViewById(R.id.pw_pay_way_list_view), way);
    }

    /**
     * WeChat on this phone: signed with the certificate that WeChat's SDK checks it against (read from the SDK), and
     * naming its pay screen to the SDK, as WeChat does.
     */
    static void installWeChat() throws Exception {
        // ISO-8859-1 maps each byte to one char, so the class file's bytes survive intact as a
        // string the regex can search.
        String sdk = new String(IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(), StandardCharsets.ISO_8859_1);
        // Takes the first lowercase hex run of at least 504 characters starting with 3082; the
        // assertion fails the test if the SDK class holds no such run.
        Matcher certificate = Pattern.compile("3082[0-9a-f]{500,}").matcher(sdk);
        assertTrue(certificate.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Registers this PackageInfo with Robolectric's shadow package manager, so lookups of
        // com.tencent.mm return the signature and meta-data set above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** From now on the person pays on WeChat's pay screen, and the payment service tells the backend the trade is paid. */
    static void paysOnWeChat(AppHost host) {
        // Replaces the host's payer; before this is set, the recharge test's first WeChat attempt
        // ends as cancelled. The lambda marks the prepay id paid on the shared backend before
        // returning ERR_OK, so the app's follow-up check finds the trade paid.
        host.weChatPayer = prepayId -> {
            AppHost.backend.markPaid(prepayId);
            return BaseResp.ErrCode.ERR_OK;
        };
    }

    /** The prepay id of the last payment the app asked WeChat for, as WeChat's SDK hands it to WeChat. */
    static String weChatPrepayId(AppHost host) {
        // Scans from the newest intent backwards so the latest request to com.tencent.mm wins;
        // intents without a component are skipped.
        for (int i = host.askedOfSystem.size() - 1; i >= 0; i--) {
            Intent asked = host.askedOfSystem.get(i);
            if (asked.getComponent() != null && asked.getComponent().getPackageName().equals("com.tencent.mm")) {
                return asked.getStringExtra("_wxapi_payreq_prepayid");
            }
        }
        // An empty result means no intent reached com.tencent.mm, and the comparison with the
        // backend's trade then fails.
        return "";
    }

    /** The orders Alipay's PayTask is handed from now on, as the SDK's own log tells them. */
    static List<String> alipayOrders() {
        // Synchronized because the log callback can run on another thread while the test reads the
        // list.
        List<String> orders = Collections.synchronizedList(new ArrayList<>());
        com.alipay.sdk.interior.Log.setupLogCallback(line -> {
            // The group captures everything between the marker and the closing bracket at the
            // line's end, for example the out_trade_no, total_amount and subject query checked in
            // the recharge test.
            Matcher prepared = Pattern.compile("\\[pay prepared: (.*)]$").matcher(line);
            if (prepared.find()) {
                orders.add(prepared.group(1));
            }
        });
        return orders;
    }

    @Test
    public void boughtBooksAndHeadFramesAreListedAndAFrameIsWornFromThere() throws Exception {
        // The backend is started before AppHost is built, and assertions read it through the
        // static AppHost.backend.
        AppHost.startBackend();
        AppHost host = new AppHost();
        host.tap(me(host, "13800000003").findViewById(R.id.my_frag_me_buy_view));
        assertTrue(host.runUntil(() -> host.current instanceof MyAlreadyBuyActivity, 2000));
        Fragment[] pages = ReflectionHelpers.getField(host.current, "mFragments");
        BaseQuickAdapter<ExtraReadingOutlineData, ?> books = ReflectionHelpers.getField(pages[0], "adapter");
        // This person owns exactly one book; waiting for size 1 also waits for the load to finish.
        assertTrue(host.runUntil(() -> books.getData().size() == 1, 3000));
        assertEquals("夏洛的网", books.getData().get(0).name);
        assertEquals("2030-09-01", books.getData().get(0).due_time);

        ((ViewPager) host.current.findViewById(R.id.viewpager)).setCurrentItem(1);
        BaseQuickAdapter<HeadFrameBean, ?> frames = ReflectionHelpers.getField(pages[1], "adapter");
        // The bare head first, then the frame the teacher bought.
        assertTrue(host.runUntil(() -> frames.getData().size() == 2, 3000));
        assertEquals("春天", frames.getData().get(1).getName());
        // Row 1 is the bought frame; row 0 is the bare head.
        tapRow(host, pages[1].getView().findViewById(R.id.fab_hf_recycler_view), 1);
        assertTrue(host.runUntil(() -> toast().equals("头像框设置成功"), 2000));
        // The checked state is read from the adapter's bean, so the tap must update the data and
        // not only the row's view.
        assertTrue(frames.getData().get(1).isChecked());
    }

    @Test
    public void aRechargeStaysUnpaidUntilItsTradeIsPaidThenItsCoinsCount() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        // Both payment sides are prepared before any payment, so the first WeChat request and the
        // first Alipay order are captured.
        installWeChat();
        List<String> alipay = alipayOrders();
        MainTabActivity main = me(host, "13800000001");
        host.tap(main.findViewById(R.id.my_frag_mall_view));
        // confirm reads a field of host.current, so the instanceof check must come first in the &&
        // to avoid reading a field the activity lacks.
        assertTrue(host.runUntil(() -> host.current instanceof MallActivity && confirm(host).getText().toString().equals("家长确认充值"), 3000));
        Activity mall = host.current;
        RecyclerView packages = ((Fragment[]) ReflectionHelpers.getField(mall, "fragments"))[0].getView().findViewById(R.id.frag_recharge_recycler_view);
        // Row 1 is the 300-coin package and row 0 the 60-coin one, as the trades checked below
        // show.
        tapRow(host, packages, 1);
        host.tap(confirm(host));
        payWith(host, 0);
        // WeChat is handed the 300-coin trade, and the person leaves its pay screen without paying.
        assertTrue(host.runUntil(() -> host.current == mall && toast().equals(mall.getString(R.string.fh43_pay_cancel)), 3000));
        // lastTrade for user 10001 is the trade the backend opened for this payment; its wxpay
        // prefix marks it as a WeChat trade, and it must equal the prepay id the SDK put in the
        // intent.
        String weChatTrade = AppHost.backend.lastTrade("10001");
        assertTrue(weChatTrade.startsWith("wxpay"));
        assertEquals(weChatTrade, weChatPrepayId(host));

        tapRow(host, packages, 0);
        host.tap(confirm(host));
        payWith(host, 1);
        // Alipay is handed the 60-coin trade; without Alipay's service here the payment fails.
        assertTrue(host.runUntil(() -> toast().equals(mall.getString(R.string.fh43_pay_fail)), 5000));
        String alipayTrade = AppHost.backend.lastTrade("10001");
        // The 60-coin order carries total_amount=6, and the list holds only this order, so the
        // WeChat attempt sent nothing to Alipay.
        assertEquals(Arrays.asList("out_trade_no=" + alipayTrade + "&total_amount=6&subject=60朗读币"), alipay);

        // The pay ways stay open: this time the person pays the 60 coins on WeChat, and the payment service tells the backend.
        paysOnWeChat(host);
        // Reuses the still-open pay-way dialog, so this pays the same 60-coin trade that Alipay
        // failed.
        payWith(host, 0);
        assertTrue(host.runUntil(() -> host.current == mall && toast().equals(mall.getString(R.string.fh43_pay_success)), 3000));
        // Finishing the mall returns to the main screen, whose Me tab holds the wallet entry that
        // wallet taps.
        mall.finish();
        host.run(300);
        Fragment coins = wallet(host, main, 1);
        // The student's 50 coins plus the 60 just paid give 110; the unpaid 300-coin trade adds
        // nothing.
        assertEquals("110", text(coins, R.id.number_textview));
        assertTrue(host.runUntil(() -> MeJobsTest.text(coins.getView()).contains("\n+60币\n"), 3000));
    }

    @Test
    public void vipPaidInMoneyComesOnlyWhenItsTradeIsPaid() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        List<String> alipay = alipayOrders();
        host.tap(me(host, "13800000001").findViewById(R.id.my_goto_vip_layout));
        // Five children in the list layout mean the VIP offers have loaded; confirm is tapped only
        // then.
        assertTrue(host.runUntil(() -> host.current instanceof VipBuyActivity
                && ((android.view.ViewGroup) host.current.findViewById(R.id.vp_list_parent_layout)).getChildCount() == 5, 3000));
        host.tap(host.current.findViewById(R.id.vb_confirm_pay_view));
        payWith(host, 1);
        // Alipay has no app here either: the payment fails and the user stays without VIP.
        assertTrue(host.runUntil(() -> toast().equals(host.current.getString(R.string.fh43_pay_fail)), 5000));
        String trade = AppHost.backend.lastTrade("10001");
        // The default offer goes to Alipay as total_amount=25 with subject 1个月, and it is the only
        // order handed over.
        assertEquals(Arrays.asList("out_trade_no=" + trade + "&total_amount=25&subject=1个月"), alipay);
        // isVip is app-wide state; it stays false after the failed Alipay payment.
        assertTrue(!com.fenvatix.patiread.base.set.MyappInfo.isVip());

        // The pay ways stay open: the person pays on WeChat, and the payment service tells the backend.
        installWeChat();
        paysOnWeChat(host);
        payWith(host, 0);
        // A paid VIP returns the app to MainTabActivity, where the Me tab shows the expiry line
        // once the user's data reloads.
        assertTrue(host.runUntil(() -> host.current instanceof MainTabActivity, 3000));
        MainTabActivity main = meTab(host);
        assertTrue(host.runUntil(() -> ((TextView) main.findViewById(R.id.my_frag_class_vip_days_view)).getText().toString().startsWith("VIP有效期至"), 3000));
        assertTrue(com.fenvatix.patiread.base.set.MyappInfo.isVip());
    }

    @Test
    public void aHeadFrameBoughtWithCoinsIsWorn() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        headFrames(host);
        // A frame the student lacks shows the exchange label; after a successful exchange the same
        // button shows the use label.
        assertEquals("确认兑换", confirm(host).getText().toString());
        confirmExchange(host);
        assertTrue(host.runUntil(() -> toast().equals("兑换成功"), 3000));
        assertEquals("确认使用", confirm(host).getText().toString());
        // The frame just bought is worn at once, not offered again: the student's 50 coins were charged its 20 once.
        host.tap(confirm(host));
        assertTrue(host.runUntil(() -> toast().equals("头像框设置成功"), 3000));
        // Exactly one user row holds frame 31 and exactly one holds 30 coins: 50 minus the frame's
        // 20, charged once.
        assertEquals(1, AppHost.backend.count("users", "avatorFrame", "31"));
        assertEquals(1, AppHost.backend.count("users", "ptbAmount", "30"));
    }

    @Test
    public void aHeadFrameWithTooFewCoinsLeadsToTheRechargeTab() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        RecyclerView list = headFrames(host);
        ViewPager tabs = host.current.findViewById(R.id.mall_view_pager);
        // Row 2 is a frame the student cannot afford with 50 coins.
        tapRow(host, list, 2);
        confirmExchange(host);
        // The low-balance dialog opens after the exchange request, so polling checks it is showing
        // and its message contains 余额不足 before its button is clicked.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("余额不足"), 3000));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Confirming that dialog moves the mall pager to tab 0, the recharge list.
        assertTrue(host.runUntil(() -> tabs.getCurrentItem() == 0, 2000));
    }

    @Test
    public void cashIsWithdrawnToTheWeChatAccountTheUserSignsInWith() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        installWeChat();
        // The property holds a comma-separated social account used by the 授权登录 step; it and the
        // default locale are JVM-wide, so both are restored in finally.
        System.setProperty("patiread.social.account", "wx-union-10001,小读者,1,");
        Locale locale = Locale.getDefault();
        try {
            // The phone speaks German, whose numbers have a decimal comma; amounts are still typed with a point.
            Locale.setDefault(Locale.GERMANY);
            Fragment cash = wallet(host, me(host, "13800000001"), 0);
            // The balance keeps a decimal point even under Locale.GERMANY.
            assertEquals("12.50", text(cash, R.id.number_textview));
            host.tap(cash.getView().findViewById(R.id.withdraw_textview));
            host.run(300);
            dialog("授权登录").findViewById(R.id.ok_button).performClick();
            assertTrue(host.runUntil(() -> host.current instanceof WithdrawActivity, 3000));
            ((TextView) host.current.findViewById(R.id.price_edittext)).setText("10.5");
            host.tap(host.current.findViewById(R.id.ok_button));
            assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof com.fenvatix.patiread.view.dialog.WithdrawDialog, 3000));
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
            ((TextView) host.current.findViewById(R.id.price_edittext)).setText("10");
            host.tap(host.current.findViewById(R.id.ok_button));
            assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof com.fenvatix.patiread.view.dialog.WithdrawDialog, 3000));
            // For a withdrawal of 10 the dialog shows a fee of 0.10, still formatted with a point.
            assertEquals("￥0.10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.service_price_textview)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
            // 12.50 minus the 10 withdrawn leaves 2.50; cash is the same fragment instance as
            // before, polled after returning to MyWalletActivity.
            assertTrue(host.runUntil(() -> host.current instanceof MyWalletActivity && text(cash, R.id.number_textview).equals("2.50"), 3000));
            assertTrue(toast().startsWith("提现成功"));
        } finally {
            Locale.setDefault(locale);
            System.clearProperty("patiread.social.account");
        }
    }
}
