/*
 * Parses each server reply as JSON, logs it, and dispatches on header.code. 200 stores the user
 * role and session details, may show an upgrade dialog, then calls success. 512 and 517 show login
 * or binding dialogs on the current activity, and every other code goes to fail with the server
 * message. Any parse error or missing field ends in fail(500, ...). The upgrade dialog is held
 * statically, so one is tracked across all instances, while the login dialogs belong to each
 * instance.
 */
package com.fenvatix.patiread.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.LoginDialog;
import com.fenvatix.patiread.view.dialog.LoginNeedBindDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认处理服务器代码数据，JSON数据，并控制跳转
 */

public class JSONResponseProcess implements IResponseProcess {
    public static final String TAG = "JSONResponseProcess";
    private static final boolean show_over = false;
    /**
     * Static so every instance sees the same upgrade dialog; checkHead uses it to avoid opening a
     * second one while one is showing.
     */
    private static AlertDialog isForceUpgradeDialog;
    /**
     * Created lazily on first use and then kept, so it stays bound to whichever activity was
     * current at that moment.
     */
    private LoginDialog loginDialog;
    private LoginNeedBindDialog loginNeedBindDialog;

    @Override
    public void process(String result, MyHttpUtils.OnNetCallBack callBack) {
        try {
            JSONObject object = new JSONObject(result);
            String log = object.toString();
            if (log != null) {
                // n is the ceiling of length / 2000, the number of log chunks: a 4500-character
                // reply gives n = 3 (0–2000, 2000–4000, 4000–end), while exactly 4000 gives n = 2.
                int n;
                if (log.length() % 2000 == 0) {
                    n = log.length() / 2000;
                } else {
                    n = log.length() / 2000 + 1;
                }
                MyLog.i("applog", "length = " + n + ", 返回的初始数据object = ");
                for (int i = 0; i < n; i++) {
                    // The last chunk runs to the end of the string because it may be shorter than
                    // 2000.
                    if (i == n - 1) {
                        MyLog.i(TAG, "---" + i + "---" + log.substring(i * 2000));
                    } else {
                        MyLog.i(TAG, "---" + i + "---" + log.substring(i * 2000, (i + 1) * 2000));
                    }
                }
            }
            JSONObject mObject = object.getJSONObject("header");
            int code = mObject.getInt("code");
            MyLog.i("applog", "返回码code = " + code);
            switch (code) {
                case 200: {
                    // The reply is parsed again with the project JsonObject type because checkHead
                    // takes that type.
                    JsonObject jObject = JsonObject.parse(result);
                    JsonObject header = jObject.getJsonObject("header");
                    // getInt throws JSONException when userRole is absent or not numeric, which
                    // skips checkHead and success and reports fail(500) instead.
                    int userRole = object.getJSONObject("header").getInt("userRole");
                    Setting.getPreferences().saveUserRole(userRole);
                    // Runs before success so the stored sid and VIP flags are already updated when
                    // the caller handles the result.
                    checkHead(header);
                    callBack.success(result);
                }
                break;
                case 512:
                    // Nothing happens and no callback fires unless the guide flag is set and an
                    // activity is in front.
                    if (Setting.getPreferences().getIsGuide() && AppManager.getAppManager().currentActivity() != null) {
                        // Clears the stored user id before asking the user to log in again.
                        Setting.getPreferences().setUserId("");
                        if (loginDialog == null) {
                            loginDialog = new LoginDialog(AppManager.getAppManager().currentActivity(), R.style.MyDialogStyle);
                        }
                        // If the dialog is already up this returns without any callback, so
                        // repeated 512 replies share one dialog and only the first caller hears
                        // fail.
                        if (loginDialog.isShowing()) {
                            return;
                        }
                        loginDialog.show();
                        callBack.fail(code, object.getJSONObject("header").getString("message") == null ? "" : object.getJSONObject("header").getString("message"));
                    }
                    break;
                /**
                 * 登录需要绑定，弹出绑定对话框
                 */
                case 517:
                    // Same guards as 512, but the stored user id is left unchanged.
                    if (Setting.getPreferences().getIsGuide() && AppManager.getAppManager().currentActivity() != null) {
                        if (loginNeedBindDialog == null) {
                            loginNeedBindDialog = new LoginNeedBindDialog(AppManager.getAppManager().currentActivity(), R.style.MyDialogStyle, false);
                        }
                        if (loginNeedBindDialog.isShowing()) {
                            return;
                        }
                        loginNeedBindDialog.show();
                        callBack.fail(code, object.getJSONObject("header").getString("message") == null ? "" : object.getJSONObject("header").getString("message"));
                    }
                    break;
                default:
                    // getString throws when header has no message, which lands in the catch block
                    // as fail(500).
                    callBack.fail(code, object.getJSONObject("header").getString("message") == null ? "" : object.getJSONObject("header").getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Status 500 here marks a local parse failure or missing field, not a code sent by the
            // server.
            callBack.fail(500, "网络返回数据异常");
        }
    }

    /**
     * Copies sid, isZhong and isVip from the header into the shared login data, then decides
     * whether to show an upgrade prompt.
     */
    private static void checkHead(@Nullable JsonObject data) {
        if (null == data)
            return;

        String sid = data.getString("sid");
        MyappInfo.get_LoginInfoData().set_sid(sid);

        String isVip = data.getString("isVip");
        String isZhong = data.getString("isZhong");
        MyappInfo.get_LoginInfoData().set_isZhong(isZhong);
        // When isVip reads as null or empty, the value from getNum is stored as text instead.
        isVip = TextUtils.isEmpty(isVip) ? ("" + data.getNum("isVip")) : isVip;
        MyappInfo.get_LoginInfoData().set_Vip(isVip);

        boolean is_upgrade = data.getBool("isUpgrade");
        boolean is_force_upgrade = data.getBool("isForceUpgrade");
        final String upgrade_url = data.getString("upgradeUrl");
        String upgrade_desc = data.getString("upgradeDesc");
        Activity activity = AppManager.getAppManager().currentActivity();
        // No prompt without an activity to attach to or when isUpgrade is false; isForceUpgrade
        // only matters once isUpgrade is true.
        if (null == activity || !is_upgrade) {
            return;
        }

        // Keeps a single upgrade dialog on screen across repeated replies.
        if (null != isForceUpgradeDialog && isForceUpgradeDialog.isShowing()) {
            return;
        }

        if (is_force_upgrade) {
            isForceUpgradeDialog = new AlertDialog.Builder(activity).create();
            // show() comes before setContentView because AlertDialog builds its own content when
            // first shown, which would replace a view set earlier.
            isForceUpgradeDialog.show();
            // Forced mode: not cancelable, cancel area hidden, and OK opens the browser without
            // dismissing, so the dialog stays until the process ends.
            isForceUpgradeDialog.setCancelable(false);
            Window window = isForceUpgradeDialog.getWindow();
            if (null != window) {
                window.setContentView(R.layout.my_upgrade_dialog_layout);
                View cancel_layout = window.findViewById(R.id.cancel_layout);
                cancel_layout.setVisibility(View.GONE);

                TextView content_textview = (TextView) window.findViewById(R.id.content_textview);
                content_textview.setText(upgrade_desc);

                Button ok_button = (Button) window.findViewById(R.id.ok_button);
                ok_button.setOnClickListener((View v) -> AppTools.gotoBrowser(upgrade_url));

                isForceUpgradeDialog.setOnKeyListener(
                        ((DialogInterface dialog, int keyCode, KeyEvent event) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                System.exit(0);
                            }
                            return false;
                        }));
            }
        } else {
            // Optional mode: OK opens the browser and dismisses, cancel only dismisses.
            isForceUpgradeDialog = new AlertDialog.Builder(activity).create();
            isForceUpgradeDialog.show();

            Window window = isForceUpgradeDialog.getWindow();
            if (null != window) {
                window.setContentView(R.layout.my_upgrade_dialog_layout);
                TextView content_textview = (TextView) window.findViewById(R.id.content_textview);
                content_textview.setText(upgrade_desc);

                ((Button) window.findViewById(R.id.ok_button)).setOnClickListener((View v) -> {
                    AppTools.gotoBrowser(upgrade_url);
                    isForceUpgradeDialog.dismiss();
                });

                ((Button) window.findViewById(R.id.cancel_button))
                        .setOnClickListener(v -> isForceUpgradeDialog.dismiss());
            }
        }
    }
}
