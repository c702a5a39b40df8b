/*
 * Lets the user pick a replacement reading text for a class through three linked spinners
 * (edition, level, lesson) and posts that choice to the server. setTextBookData must be called
 * with the textbook tree first: it turns defaultArr into start positions and fills the edition
 * spinner. Each spinner's selection callback fills the next one: edition sets mLevelMap and calls
 * setLevelData, level sets mLessonList and calls setLessonData, and lesson sets mSelData. The OK
 * button sends mSelData's id and, on a confirmed success, hands that lesson to the registered
 * listener before closing.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.data.MyTextbookData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class EditHomeworkDialog extends Dialog {
    private Spinner mSpEdition, mSpLevel, mSpLesson;
    private MyTextbookData mTextbookData;
    private LinkedHashMap<LessonData, List<LessonData>> mLevelMap;// 级别---课程
    /**
     * Lessons of the currently selected level, in the same order as the lesson spinner's items.
     */
    private List<LessonData> mLessonList;
    private Context mContext;
    /**
     * Ids used to preselect the spinners, matched against LessonData.id: index 0 is an edition, 1
     * a level and 2 a lesson.
     */
    private String[] defaultArr;
    private String class_id;
    /**
     * Start positions computed by getSelection. Each fill method uses its value once and then
     * resets it to 0, so later refills start at the first item.
     */
    private int defaultEdition, defaultLevel, defaultLesson;
    private OnEditSuccessListener editSuccessListener;
    /**
     * Set by the lesson spinner's selection callback and cleared when the lesson spinner is
     * refilled. editClassHomework reads its id.
     */
    private LessonData mSelData;

    public EditHomeworkDialog(Context context, int theme, String class_id, String[] defaultArr) {
        super(context, theme);
        mContext = context;
        this.class_id = class_id;
        this.defaultArr = defaultArr;
        setContentView(R.layout.dialog_edit_homework);
        WindowManager.LayoutParams param = this.getWindow().getAttributes();
        // The dialog is as wide as the display less 200 pixels.
        param.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 200;
        this.getWindow().setAttributes(param);
        mSpEdition = findViewById(R.id.spinner_edition);
        mSpLevel = findViewById(R.id.spinner_level);
        mSpLesson = findViewById(R.id.spinner_lesson);
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editClassHomework();
            }
        });
        mSpLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The level spinner lists mLevelMap's keys in the map's iteration order, so the
                // selected key is reached by stepping the iterator position times; for example,
                // position 2 skips two keys and takes the third.
                Iterator iterator = mLevelMap.keySet().iterator();
                for (int i = 0; i < position; i++) {
                    iterator.next();
                }
                LessonData level = (LessonData) iterator.next();
                mLevelMap.get(level);
                mLessonList = mLevelMap.get(level);
                setLessonData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpEdition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the same positional walk as in the level callback, over the edition keys
                // of mTextbookData.map.
                Iterator iterator = mTextbookData.map.keySet().iterator();
                for (int i = 0; i < position; i++) {
                    iterator.next();
                }
                LessonData edition = (LessonData) iterator.next();
                mLevelMap = mTextbookData.map.get(edition);
                setLevelData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpLesson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The lesson items were built from mLessonList in list order, so the position
                // indexes the list directly.
                mSelData = mLessonList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Turns the ids in defaultArr into spinner positions. An id that is not found leaves its
     * position equal to the number of entries searched, for example 3 with three editions; the
     * bounds checks in the fill methods then skip it, and the spinner keeps its first item. The
     * level search runs only when mLevelMap is set, and the lesson search only when mLessonList is
     * set; otherwise that position is 0.
     */
    private void getSelection() {
        Iterator iterator = mTextbookData.map.keySet().iterator();
        int position = 0;
        while (iterator.hasNext()) {
            LessonData data = (LessonData) iterator.next();
            if (TextUtils.equals(defaultArr[0], data.id)) {
                mLevelMap = mTextbookData.map.get(data);
                break;
            }
            position++;
        }
        defaultEdition = position;
        position = 0;
        if (mLevelMap != null) {
            iterator = mLevelMap.keySet().iterator();
            while (iterator.hasNext()) {
                LessonData data = (LessonData) iterator.next();
                if (TextUtils.equals(defaultArr[1], data.id)) {
                    mLessonList = mLevelMap.get(data);
                    break;
                }
                position++;
            }
        }
        defaultLevel = position;
        position = 0;
        if (mLessonList != null) {
            for (LessonData data : mLessonList) {
                if (TextUtils.equals(defaultArr[2], data.id)) {
                    break;
                }
                position++;
            }
        }
        defaultLesson = position;
    }

    /**
     * The spinner callbacks read mTextbookData, so this must run before the user interacts.
     * Edition names are built in key order so that spinner positions match the iterator walk in
     * the edition callback.
     */
    public void setTextBookData(MyTextbookData data) {
        mTextbookData = data;
        getSelection();
        String[] arr = new String[data.map.keySet().size()];
        int position = 0;
        Iterator iterator = data.map.keySet().iterator();
        while (iterator.hasNext()) {
            arr[position] = ((LessonData) iterator.next()).name;
            position++;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext,
                R.layout.adapter_mytopactionbar_spinner, arr);
        arrayAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
        mSpEdition.setAdapter(arrayAdapter);
        if (defaultEdition < arr.length)
            mSpEdition.setSelection(defaultEdition);
        defaultEdition = 0;
        // With defaultLevel at 0, mLevelMap is pointed at the first edition's level map. This
        // needs data.map to have at least one key, because next() on an empty iterator throws.
        if (defaultLevel == 0) {
            iterator = data.map.keySet().iterator();
            LessonData key = (LessonData) iterator.next();
            mLevelMap = data.map.get(key);
        }
    }

    private void setLevelData() {
        // Requires mLevelMap to be set, either by the edition callback or by setTextBookData.
        String[] arr = new String[mLevelMap.keySet().size()];
        int position = 0;
        Iterator iterator = mLevelMap.keySet().iterator();
        while (iterator.hasNext()) {
            arr[position] = ((LessonData) iterator.next()).name;
            position++;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext,
                R.layout.adapter_mytopactionbar_spinner, arr);
        arrayAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
        mSpLevel.setAdapter(arrayAdapter);
        if (defaultLevel < arr.length)
            mSpLevel.setSelection(defaultLevel);
        defaultLevel = 0;
        // When no lesson default is pending, mLessonList starts as the lessons of the first level.
        if (defaultLesson == 0) {
            iterator = mLevelMap.keySet().iterator();
            LessonData key = (LessonData) iterator.next();
            mLessonList = mLevelMap.get(key);
        }
    }

    private void setLessonData() {
        String[] arr = new String[mLessonList.size()];
        int position = 0;
        Iterator iterator = mLessonList.iterator();
        while (iterator.hasNext()) {
            arr[position] = ((LessonData) iterator.next()).name;
            position++;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext,
                R.layout.adapter_mytopactionbar_spinner, arr);
        arrayAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
        // Cleared before the new adapter is set, so a lesson from the previous level cannot be
        // submitted. It is set again when the lesson spinner reports a selection.
        mSelData = null;
        mSpLesson.setAdapter(arrayAdapter);
        if (defaultLesson < arr.length)
            mSpLesson.setSelection(defaultLesson);
        defaultLesson = 0;
    }

    private void editClassHomework() {
        // Until a lesson has been selected, an OK tap does nothing.
        if (mSelData == null) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(mContext, R.style.MyDialogStyle);
        dialog.show();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("class_id", class_id);
        httpUtils.addBodyParam("readtext_id", mSelData.id);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.editClassHomeworkUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                // The loading dialog is closed first on every response path.
                dialog.dismiss();
                // The server reports success with data.result equal to "1". Any other value keeps
                // this dialog open and shows a failure toast.
                JsonObject jsonObject = JsonObject.parse(json).getJsonObject("data");
                String result = jsonObject.getString("result");
                if (TextUtils.equals(result, "1")) {
                    MToast.toast(mContext, "修改成功");
                    if (editSuccessListener != null) {
                        // The listener receives the submitted lesson before the dialog closes.
                        editSuccessListener.success(mSelData);
                    }
                    dismiss();
                } else {
                    MToast.toast(mContext, "修改失败");
                }
            }

            @Override
            public void fail(int errorNo, String errorMsg) {
                dialog.dismiss();
                MToast.toast(mContext, errorMsg);
            }
        });
    }

    public void setOnEditSuccessListener(OnEditSuccessListener listener) {
        editSuccessListener = listener;
    }

    /**
     * Callback for a confirmed change; it receives the lesson whose id was sent.
     */
    public interface OnEditSuccessListener {
        public void success(LessonData data);
    }
}
