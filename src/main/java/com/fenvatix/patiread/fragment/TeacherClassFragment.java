/*
 * Hosts a teacher's class screen: a two-tab ViewPager holding the exercise list
 * (TeacherWorksFragment) and the class feed (TeacherAnecdoteFragment), plus title-bar controls to
 * switch class, manage classes and create an exercise. The current class id lives in class_id.
 * setBaseData, the class picker, onActivityResult and the public refresh methods update it and
 * push it to the children through mFragments. The children are built in initViews before initData
 * creates the adapter, and setBaseData must come after both, since it casts and calls
 * mFragments[1]. Creating an exercise first loads the textbook structure from the server, then
 * opens PublishHomeworkDialog with it.
 */
package com.fenvatix.patiread.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvatix.patiread.ClassAdminListActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.PublishClassAnecdoteActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.data.MyTextbookData2;
import com.fenvatix.patiread.data.TeacherAndAssistantClassHomeData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.PublishHomeworkDialog;
import com.lidroid.xutils.http.client.HttpRequest;

public class TeacherClassFragment extends BaseFragment {

    /**
     * Request code passed to ClassAdminListActivity.start and matched again in onActivityResult.
     */
    public static final int TEACHER_CLASS_FRAGMENT_REQUESTCODE = 0x7100;
    private View rootView;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private FragmentPagerAdapter mAdapter;

    /**
     * getPageTitle indexes these by position, so their order must match the order of mFragments.
     */
    private String[] titles = {"全部练习", "班级动态"};
    /**
     * Both children are built in initViews; the adapter swaps in any restored instances. Other methods cast index
     * 0 to TeacherWorksFragment and index 1 to TeacherAnecdoteFragment, so the order must match
     * titles.
     */
    private BaseFragment[] mFragments = new BaseFragment[2];
    private MainTabActivity activity;
    private TeacherAndAssistantClassHomeData homeData;
    private String homeworkid;
    private String class_id;
    /**
     * Index preselected in the class picker; it is taken from the entry flagged as selected each
     * time the picker opens, and set to the picked index.
     */
    private int mWhich;
    private boolean isDestoryed = false;
    private Handler handler = new Handler();
    private boolean isAssistant = false;

    /**
     * The class id and role go into a Bundle that onCreate reads back.
     */
    public static TeacherClassFragment getInstance(Context context, String classId, boolean isAssistant) {
        TeacherClassFragment fragment = new TeacherClassFragment();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putBoolean("isAssistant", isAssistant);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainTabActivity) getActivity();
        // getArguments is used without a null check, so the fragment must be created with
        // arguments, as getInstance does.
        class_id = getArguments().getString("class_id");
        isAssistant = getArguments().getBoolean("isAssistant", false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = mInflater.inflate(R.layout.fragment_teacher_class, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("教师班级");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two tabs, a limit of 1 makes the pager create and keep both pages, so the feed
        // fragment builds its views before its tab is opened.
        mViewPager.setOffscreenPageLimit(1);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Both children start with the class id from the arguments; setBaseData or a class switch
        // may replace it later.
        mFragments[0] = TeacherWorksFragment.newInstance(class_id);
        mFragments[1] = TeacherAnecdoteFragment.newInstance(class_id, isAssistant);
    }

    @Override
    protected void initData() {
        // getItem hands out the prebuilt instances rather than creating new ones. instantiateItem
        // stores the instances the pager actually uses, so calls made through mFragments reach
        // the fragments the pager shows.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mFragments[position] = (BaseFragment) fragment;
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                // Fixed at two to match titles and mFragments.
                return 2;
            }
        };
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
    }

    /**
     * A null response or an empty class list sends the apply-teacher broadcast and leaves the
     * screen unchanged. Otherwise classInfo supplies the current class id and title, and the feed
     * reloads behind its loading view. The title bar then gets its create-exercise, class-manager
     * and class-switch controls, which read homeData and data later.
     */
    public void setBaseData(final TeacherAndAssistantClassHomeData data) {
        if (data == null || data.classInfoList == null || data.classInfoList
                .size() == 0) {
            CommonUtil.sendApplyTeacherPassBoardcast(activity);
            return;
        }
        this.homeData = data;
        class_id = homeData.classInfo.id;
        setTitleStr(homeData.classInfo.name);
        ((TeacherAnecdoteFragment) mFragments[1]).refreshInternalListByClass(class_id);
        setTitleRightInfo("创建练习", "#FF27AAFD", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTextbookStructure(data);
            }
        });
        setLeftButton(R.layout.class_manager_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassAdminListActivity.start(activity, TEACHER_CLASS_FRAGMENT_REQUESTCODE);
            }
        });
        // The arrow points down while the picker is closed and up while it is open; the dialog's
        // dismiss listener turns it back down after both a pick and a cancel.
        titleGroup.findViewById(R.id.title_switch_imageview).setVisibility(View.VISIBLE);
        ((ImageView) titleGroup.findViewById(R.id.title_switch_imageview)).setImageResource(R.drawable
                .change_class_arrow_down);
        getTitleCenterGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) titleGroup.findViewById(R.id.title_switch_imageview)).setImageResource(R.drawable
                        .change_class_arrow_up);
                selectClass();
            }
        });
    }

    /**
     * Fills the picker with class names and preselects the one whose selected flag is "1"; if none
     * is flagged, the previous mWhich stays. Example: with three classes and the second flagged,
     * the dialog opens on index 1.
     */
    private void selectClass() {
        int length = homeData.classInfoList.size();
        final String[] arr = new String[length];

        for (int i = 0; i < length; i++) {
            arr[i] = homeData.classInfoList.get(i).name;
            if (TextUtils.equals("1", homeData.classInfoList.get(i).selected)) {
                mWhich = i;
            }
        }

        new AlertDialog.Builder(activity).setTitle("选择班级").setSingleChoiceItems(arr, mWhich, new
                DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A pick changes class_id, clears homeworkid, sets the title and reloads
                        // both tabs for the new class, with the feed showing its loading view.
                        mWhich = which;
                        class_id = homeData.classInfoList.get(which).id;
                        homeworkid = null;
                        setTitleStr(arr[which]);
                        dialog.dismiss();
                        ((TeacherWorksFragment) mFragments[0]).refreshClass(class_id);
                        ((TeacherAnecdoteFragment) mFragments[1]).refreshInternalListByClass(class_id);
                    }
                }).setNegativeButton("取消", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((ImageView) titleGroup.findViewById(R.id.title_switch_imageview)).setImageResource(R.drawable
                        .change_class_arrow_down);
            }
        }).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result PUBLISH_FEED_SUCCESS refreshes only the feed, whatever the request code was.
        if (resultCode == PublishClassAnecdoteActivity.PUBLISH_FEED_SUCCESS) {
            ((TeacherAnecdoteFragment) mFragments[1]).refreshInternalListByClassNoLoading(class_id);
        } else if (requestCode == TEACHER_CLASS_FRAGMENT_REQUESTCODE && resultCode == 21760) {
            // For result 21760 from the class admin list, a returned class_id equal to the one
            // shown clears the title and reloads the exercise tab with an empty id. A missing or
            // different id reloads that tab for the current class.
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("class_id")) && TextUtils.equals(class_id,
                    data.getStringExtra("class_id"))) {
                setTitleStr("");
                ((TeacherWorksFragment) mFragments[0]).refreshClass("");
            } else {
                ((TeacherWorksFragment) mFragments[0]).refreshClass(class_id);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads only the feed, keeping its current rows visible until the response arrives.
     */
    public void refreshClassFeed() {
        ((TeacherAnecdoteFragment) mFragments[1]).refreshInternalListByClassNoLoading(class_id);
    }

    /**
     * Reloads both tabs for the current class without the feed's loading view.
     */
    public void refreshClass() {
        ((TeacherWorksFragment) mFragments[0]).refreshClass(class_id);
        ((TeacherAnecdoteFragment) mFragments[1]).refreshInternalListByClassNoLoading(class_id);
    }

    public void refreshClass(String class_id) {
        // The new id is stored before the reload so later picker and result handling use it.
        this.class_id = class_id;
        ((TeacherWorksFragment) mFragments[0]).refreshClass(class_id);
        ((TeacherAnecdoteFragment) mFragments[1]).refreshInternalListByClassNoLoading(class_id);
    }

    /**
     * Shows the progress dialog, posts for the textbook structure and, on success, opens the
     * publish dialog preset to the checked version, textbook and text.
     */
    private void getTextbookStructure(TeacherAndAssistantClassHomeData data) {
        mDialog.show();
        MyHttpUtils hh = new MyHttpUtils();
        // readtext_id is sent only when the class data carries a homework; otherwise the request
        // has no body parameters.
        if (data.homework != null) {
            hh.addBodyParam("readtext_id", data.homework.readtext.id);
        }
        hh.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getTextbookStructureUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                MyLog.i(TAG, result);
                mDialog.dismiss();
                JsonObject jsonObject = JsonObject.parse(result);
                final MyTextbookData2 myTextbookData2 = MyTextbookData2.parse(jsonObject.getJsonObject("data"));
                String[] books = new String[3];
                // A failure while reading the checked entry is caught. Slots read before it keep
                // their values, the rest stay null, and the dialog still opens.
                try {
                    books[0] = jsonObject.getJsonObject("data").getJsonObject("checked").getString("version");
                    books[1] = jsonObject.getJsonObject("data").getJsonObject("checked").getString("textbook_id");
                    books[2] = jsonObject.getJsonObject("data").getJsonObject("checked").getString("readtext_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final PublishHomeworkDialog dialog = new PublishHomeworkDialog(activity, R.style.MyDialogStyle,
                        class_id, books);
                dialog.setTextBookData(myTextbookData2);
                // When the dialog reports a published exercise, only the exercise tab reloads.
                dialog.setOnEditSuccessListener(new PublishHomeworkDialog.OnEditSuccessListener() {
                    @Override
                    public void success(LessonData data) {
                        ((TeacherWorksFragment) mFragments[0]).refresh();
                    }
                });
                dialog.show();
            }

            @Override
            public void fail(int error, String msg) {
                // The progress dialog is closed on failure as on success, and the server message
                // is shown as a toast.
                mDialog.dismiss();
                MToast.toast(activity, msg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestoryed = true;
    }
}
