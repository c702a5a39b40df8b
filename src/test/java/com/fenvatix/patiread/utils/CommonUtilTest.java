/*
 * Registers one broadcast receiver on the Robolectric application for a list of actions, fires
 * CommonUtil's broadcast helpers and checks which actions arrive, in what order and with which
 * extras. register must run before the helpers are called. receivedActions then idles the main
 * looper so the queued deliveries reach the shared received list before it is read. Several
 * registered actions are never sent, so the expected lists also show that each helper sends only
 * its own action, once.
 */
package com.fenvatix.patiread.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    /**
     * Filled in delivery order; JUnit makes a new test instance per test, so each test starts with
     * an empty list.
     */
    private final List<Intent> received = new ArrayList<>();

    private Context register(String... actions) {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return context;
    }

    private List<String> receivedActions() {
        // Robolectric queues the deliveries on the main looper; without idling, received would
        // still be empty here.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void broadcastsReachMainTabActivitysHomeReceiver() {
        // the actions MainTabActivity.registerHomeReceiver() registers
        Context context = register(
                "com.fenvatix.patiread.teacher.Applying",
                "com.fenvatix.patiread.class.noclass",
                "com.fenvatix.patiread.teacher.applypass",
                "com.fenvatix.patiread.teacher.applyrefuse",
                "com.fenvatix.patiread.class.teacher.class",
                "com.fenvatix.patiread.class.student.class",
                "com.fenvatix.patiread.addplan",
                "com.fenvatix.patiread.login",
                "com.fenvatix.patiread.bindnumber",
                "com.fenvatix.patiread.logout",
                "publish_class_feen_success",
                "edit_or_create_class_boardcast",
                "com.fenvatix.patiread.teacher.publish.homework");

        // Applying, applyrefuse, student.class, addplan and logout are registered but never sent,
        // so an extra or wrong action from any helper would show up in the list.
        CommonUtil.sendLoginBoardcast(context);
        CommonUtil.sendBindNumBoardcast(context);
        CommonUtil.sendNoClassBoardcast(context);
        CommonUtil.sendApplyTeacherPassBoardcast(context);
        // The class id and the assistant flag passed here come back as the extras class_id and
        // isAssistant on the fifth delivery, index 4.
        CommonUtil.sendOpenTeacherAndAssistantBoardcast(context, "42", true);
        CommonUtil.sendPublishClassFeedBoardcast(context);
        CommonUtil.sendEditOrCreateClassBoardcast(context, "", false);
        CommonUtil.sendPublishHomeworkBoardcast(context);

        assertEquals(Arrays.asList(
                "com.fenvatix.patiread.login",
                "com.fenvatix.patiread.bindnumber",
                "com.fenvatix.patiread.class.noclass",
                "com.fenvatix.patiread.teacher.applypass",
                "com.fenvatix.patiread.class.teacher.class",
                "publish_class_feen_success",
                "edit_or_create_class_boardcast",
                "com.fenvatix.patiread.teacher.publish.homework"), receivedActions());
        // the receiver opens the teacher's class from these extras
        assertEquals("42", received.get(4).getStringExtra("class_id"));
        // Reading with a default of false means this only passes when the extra really was set to
        // true.
        assertEquals(true, received.get(4).getBooleanExtra("isAssistant", false));
    }

    @Test
    public void broadcastsReachTheOtherScreensReceivers() {
        // WodeActivity, StudentClassActivity, MyWalletActivity, HomeworkProgressActivity
        Context context = register(
                "fillinfo_action",
                "publish_product_success",
                "com.fenvatix.patiread.withdraw.success",
                "com.fenvatix.patiread.teacher.publish.comment");

        // Same pattern as the home test: one broadcast per call, received in call order, with no
        // extras checked.
        CommonUtil.sendFullinfoBoardcast(context);
        CommonUtil.sendPublishProductBoardcast(context);
        CommonUtil.sendWithdrawSuccessBoardcase(context);
        CommonUtil.sendPublishTeacherCommentBoardcast(context);

        assertEquals(Arrays.asList(
                "fillinfo_action",
                "publish_product_success",
                "com.fenvatix.patiread.withdraw.success",
                "com.fenvatix.patiread.teacher.publish.comment"), receivedActions());
    }
}
