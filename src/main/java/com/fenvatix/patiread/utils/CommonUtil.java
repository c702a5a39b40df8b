/*
 * Sends the app's internal broadcasts so that open screens can refresh after an account, class,
 * homework or wallet change. Each public method fixes one action string, and the two class events
 * add extras. Everything goes through send. Receivers match on the exact action string, so
 * changing one here cuts it off from its receivers.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The app's own broadcasts. Each action string is the one its receivers register (MainTabActivity,
 * StudentActivity, StudentClassActivity, WodeActivity, MyWalletActivity, HomeworkProgressActivity).
 */
public class CommonUtil {

    private static void send(Context context, Intent intent) {
        // A null context is ignored, so callers holding a page that may already be gone need no
        // check of their own.
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /** 登录成功 */
    public static void sendLoginBoardcast(Context context) {
        send(context, new Intent("com.fenvatix.patiread.login"));
    }

    /** 绑定手机成功 */
    public static void sendBindNumBoardcast(Context context) {
        send(context, new Intent("com.fenvatix.patiread.bindnumber"));
    }

    /** 资料完善成功 */
    public static void sendFullinfoBoardcast(Context context) {
        send(context, new Intent("fillinfo_action"));
    }

    /** 作品上传成功 */
    public static void sendPublishProductBoardcast(Context context) {
        send(context, new Intent("publish_product_success"));
    }

    /** 作业完成（提交作业或收听作业音频） */
    public static void sendPublishHomeworkBoardcast(Context context) {
        send(context, new Intent("com.fenvatix.patiread.teacher.publish.homework"));
    }

    /** 班级动态发布成功 */
    public static void sendPublishClassFeedBoardcast(Context context) {
        send(context, new Intent("publish_class_feen_success"));
    }

    /** 老师点评成功 */
    public static void sendPublishTeacherCommentBoardcast(Context context) {
        send(context, new Intent("com.fenvatix.patiread.teacher.publish.comment"));
    }

    /** 提现成功 */
    public static void sendWithdrawSuccessBoardcase(Context context) {
        send(context, new Intent("com.fenvatix.patiread.withdraw.success"));
    }

    /** 没有班级 */
    public static void sendNoClassBoardcast(Context context) {
        send(context, new Intent("com.fenvatix.patiread.class.noclass"));
    }

    /** 老师申请已通过（还没有班级） */
    public static void sendApplyTeacherPassBoardcast(Context context) {
        send(context, new Intent("com.fenvatix.patiread.teacher.applypass"));
    }

    /** 打开老师/助教的班级 */
    public static void sendOpenTeacherAndAssistantBoardcast(Context context, String classId, boolean isAssistant) {
        Intent intent = new Intent("com.fenvatix.patiread.class.teacher.class");
        // The extra keys class_id and isAssistant are part of this broadcast's contract, so
        // receivers must use the same names.
        intent.putExtra("class_id", classId);
        intent.putExtra("isAssistant", isAssistant);
        send(context, intent);
    }

    /** 班级已创建、编辑或解散 */
    public static void sendEditOrCreateClassBoardcast(Context context, String classId, boolean isAssistant) {
        // Like several actions here, this one has no package prefix and is matched exactly as
        // written.
        Intent intent = new Intent("edit_or_create_class_boardcast");
        intent.putExtra("class_id", classId);
        intent.putExtra("isAssistant", isAssistant);
        send(context, intent);
    }
}
