package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.data.MyTextbookData2;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * PK题材选择题目（课文）对话框
 */

public class ChoosePKReadtextDialog extends Dialog
{
    private Context mContext;

    private MyTextbookData2 mTextbookData;
    /**
     * Editions map to grade books, which map to lessons. Spinner positions are turned back into
     * keys by walking these maps in iteration order, so the maps must keep a stable order, as a
     * LinkedHashMap does.
     */
    private LinkedHashMap<LessonData, ArrayList<LessonData>> mLevelMap = new LinkedHashMap<LessonData, ArrayList<LessonData>>();
    private ArrayList<LessonData> mLessonList = new ArrayList<LessonData>();

    private OnEditSuccessListener editSuccessListener;

    private Spinner mSpEdition;
    private Spinner mSpLevel;
    private Spinner mSpLesson;

    private LessonData mSelData;

    private Button btOk;

    /**
     * 当前教材id_年级id_作业课文idid
     */
    private String defaultArr[] = new String[] {"-1", "-1", "-1"};

    private String class_id;

    private int defaultEdition;
    private int defaultLevel;
    private int defaultLesson;

    public ChoosePKReadtextDialog(Context context, int theme)
    {
        this(context, theme, null);
    }

    /**
     * @param context
     * @param theme
     * @param textbookData 教材所有的数据
     */
    public ChoosePKReadtextDialog(final Context context, int theme, MyTextbookData2 textbookData)
    {
        super(context, theme);
        mContext = context;
        this.class_id = class_id;
        defaultArr = defaultArr;
        setContentView(R.layout.dialog_choose_pk_readtext);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dialog is 7/8 of the screen width, using integer division: 1080 px gives 945 px.
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;

        getWindow().setAttributes(params);

        mSpEdition = (Spinner) findViewById(R.id.spinner_edition);
        mSpLevel = (Spinner) findViewById(R.id.spinner_level);
        mSpLesson = (Spinner) findViewById(R.id.spinner_lesson);

        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();

            }
        });

        btOk = (Button) findViewById(R.id.bt_ok);

        btOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A lesson counts as chosen only if its id is non-empty and not "-1". Otherwise
                // the dialog stays open and shows a hint.
                if (mSelData != null && !TextUtils.equals(mSelData.id, "-1") && !TextUtils.isEmpty(mSelData.id))
                {
                    editSuccessListener.success(mSelData);
                    dismiss();
                }
                else
                {
                    MToast.toast(context, "您还没有选择课文~");
                }

            }
        });

        mSpEdition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                MyLog.i("zhl", "选择教材版本listener...");
                // Steps the iterator to the key at the chosen position. The adapter was built from
                // this same key set in the same order, so the position lines up with a key.
                Iterator<LessonData> iterator = mTextbookData.map.keySet().iterator();
                int i = 0;
                while (iterator.hasNext())
                {
                    if (i == position)
                    {
                        break;
                    }
                    else
                    {
                        i++;
                        iterator.next();
                    }
                }
                LessonData data = iterator.next();

                MyLog.i("zhl", "教材版本, id = " + data.id + ", name = " + data.name);
                // Picking an edition rebuilds the grade spinner. That fires the grade listener,
                // which rebuilds the lesson spinner in turn.
                mLevelMap = mTextbookData.map.get(data);
                setLevelData();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        mSpLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                MyLog.i("zhl", "选择年级课本listener...");

                Iterator<LessonData> iterator = mLevelMap.keySet().iterator();
                int i = 0;
                while (iterator.hasNext())
                {
                    if (i == position)
                    {
                        break;
                    }
                    else
                    {
                        i++;
                        iterator.next();
                    }
                }
                LessonData data = iterator.next();

                MyLog.i("zhl", "年级课本, id = " + data.id + ", name = " + data.name);
                mLessonList = mLevelMap.get(data);
                MyLog.i("zhl", "年级课本, mLessonList.size() = " + mLessonList.size());
                setLessonData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        mSpLesson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                MyLog.i("zhl", "选择作业课文listener...");
                // An empty lesson list leaves nothing to pick, so any earlier choice is dropped.
                if (mLessonList.size() == 0)
                {
                    mSelData = null;
                    return;
                }
                mSelData = mLessonList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });
        if (textbookData != null)
        {
            setTextBookData(textbookData);
        }
    }

    public void setTextBookData(MyTextbookData2 mTextbookData)
    {
        this.mTextbookData = mTextbookData;

        // With no editions, none of the spinners gets an adapter.
        if (this.mTextbookData.map.size() == 0)
        {
            MToast.toast(getContext(), "当前无可选择的内容~");
            return;
        }

        // The default indexes must be worked out before the edition adapter is set, because
        // setEditionData reads defaultEdition.
        getSelection();

        setEditionData();
    }

    private void getSelection()
    {
        MyLog.i("zhl", "初始化版本、课本、课文的角标");

        // 初始化版本角标
        int i = 0;
        // When no id matches, i ends equal to the size and falls back to 0. For example, with 3
        // editions and no match, i = 3 and defaultEdition = 0.
        for (LessonData data : mTextbookData.map.keySet())
        {
            if (TextUtils.equals(defaultArr[0], data.id))
            {
                mLevelMap = mTextbookData.map.get(data);

                break;
            }
            i++;
        }
        defaultEdition = i >= mTextbookData.map.keySet().size() ? 0 : i;

        MyLog.i("zhl", "defaultEdition = " + defaultEdition);

        // 初始化课本角标

        i = 0;

        // If no edition matched, mLevelMap keeps whatever value it already had, and the grade
        // search runs over that map.
        if (mLevelMap.size() > 0)
        {
            for (LessonData data : mLevelMap.keySet())
            {
                if (TextUtils.equals(defaultArr[1], data.id))
                {
                    mLessonList = mLevelMap.get(data);
                    break;
                }
                i++;
            }
        }
        defaultLevel = i >= mLevelMap.keySet().size() ? 0 : i;
        MyLog.i("zhl", "defaultLevel = " + defaultLevel);

        // 初始课文角标
        i = 0;
        if (mLessonList.size() > 0)
        {
            for (LessonData data : mLessonList)
            {
                if (TextUtils.equals(defaultArr[2], data.id))
                {
                    mSelData = data;
                    break;
                }
                i++;
            }
        }
        defaultLesson = i >= mLessonList.size() ? 0 : i;

        MyLog.i("zhl", "defaultLesson = " + defaultLesson);
    }

    /**
     * 设置教材所在的课本列表
     */
    private void setEditionData()
    {
        MyLog.i("zhl", "设置教材版本数据...");
        // Names are listed in key iteration order, which the listeners rely on to map a position
        // back to its key.
        String dataSource[] = new String[mTextbookData.map.keySet().size()];
        Iterator<LessonData> iterator = mTextbookData.map.keySet().iterator();
        int i = 0;
        while (iterator.hasNext())
        {
            LessonData data = iterator.next();
            dataSource[i] = data.name;
            i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.adapter_mytopactionbar_spinner, dataSource);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);

        mSpEdition.setAdapter(adapter);
        mSpEdition.setSelection(defaultEdition);
        // Each default index applies only to the first fill and is then reset to 0. Later rebuilds
        // start at the first item, and levels and lessons are reset the same way.
        defaultEdition = 0;
    }

    private void setLevelData()
    {
        MyLog.i("zhl", "设置年级课本数据...");
        // The empty adapter is still set, so names from the previous edition do not stay visible.
        if (mLevelMap.size() == 0)
        {
            mSelData = null;
            MToast.toast(mContext, "当前教材下暂无课本~");
        }
        String dataSource[] = new String[mLevelMap.keySet().size()];
        Iterator<LessonData> iterator = mLevelMap.keySet().iterator();
        int i = 0;
        while (iterator.hasNext())
        {
            LessonData data = iterator.next();
            dataSource[i] = data.name;
            i++;
        }
        MyLog.i("zhl", "-----------------------------1");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.adapter_mytopactionbar_spinner, dataSource);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);

        mSpLevel.setAdapter(adapter);
        mSpLevel.setSelection(defaultLevel);
        defaultLevel = 0;
        MyLog.i("zhl", "-----------------------------2");

        // An empty spinner reports no item selection, so the grade listener never refreshes the
        // lessons. The lesson spinner is cleared here directly instead.
        if (mLevelMap.size() == 0)
        {
            MyLog.i("zhl", "-----------------------------3");
            mLessonList.clear();
            setLessonData();
        }
    }

    private void setLessonData()
    {
        MyLog.i("zhl", "设置作业课文数据...");
        if (mLessonList.size() == 0)
        {
            mSelData = null;
            MToast.toast(mContext, "当前课本下暂无课文~");
        }

        String dataSource[] = new String[mLessonList.size()];
        Iterator<LessonData> iterator = mLessonList.iterator();
        int i = 0;
        while (iterator.hasNext())
        {
            LessonData data = iterator.next();
            dataSource[i] = data.name;
            i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.adapter_mytopactionbar_spinner, dataSource);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);

        mSpLesson.setAdapter(adapter);
        mSpLesson.setSelection(defaultLesson);
        defaultLesson = 0;
    }

    public void setOnEditSuccessListener(OnEditSuccessListener editSuccessListener)
    {
        this.editSuccessListener = editSuccessListener;
    }

    /**
     * Receives the chosen lesson when OK is pressed with a valid selection.
     */
    public interface OnEditSuccessListener
    {
        public void success(LessonData courseData);
    }
}
