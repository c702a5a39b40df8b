/*
 * Shows a batch-download screen for a list of chapter outline records passed in through the "list"
 * extra, which start puts there. initData copies each record into an unchecked OutsideDownloadBean
 * and hands the list to a RecyclerView adapter. arrayList is the state shared by the adapter, the
 * item-click, select-all and download handlers, and each handler writes its changes back through
 * updateList or notifyItemChanged. onCreate must call initViews before initData and initEvent,
 * because both use the views, adapter and popup that initViews creates.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.OutsideDownloadListAdapter;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.DownloadSelectBean;
import com.fenvatix.patiread.data.OutsideDownloadBean;
import com.fenvatix.patiread.data.ReadingChapterOutlineData;
import com.fenvatix.patiread.popup.DownloadSelectWindow;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OutsideDownloadListActivity extends MyBaseFragmentActivity {

    private ImageView backView;
    private TextView titleView;
    private TextView allSelectView;
    private TextView allClassNumberView;
    private TextView downloadClickView;

    private OutsideDownloadListAdapter adapter;
    /**
     * Item positions reported by the adapter are used as indexes into this list, so it must stay
     * in the same order as the rows on screen.
     */
    private ArrayList<OutsideDownloadBean> arrayList = new ArrayList<>();
    /**
     * Tracks which icon the select-all view shows; each select-all tap flips it, and
     * cancelSelectAll forces it back to false.
     */
    private boolean isSelectAll = false;

    private DownloadSelectWindow selectWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated against the base class's content group without attaching, then handed to
        // setMyContentView.
        View contentView = mInflater.inflate(R.layout.activity_outside_download_list, getContentGroup(), false);
        setMyContentView(contentView);
        hideTitle();
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        backView = findViewById(R.id.outside_download_back_view);
        titleView = findViewById(R.id.outside_download_title_view);
        RecyclerView listView = findViewById(R.id.outside_download_list_view);
        allSelectView = findViewById(R.id.outside_download_select_view);
        allClassNumberView = findViewById(R.id.outside_download_all_class_number_view);
        downloadClickView = findViewById(R.id.outside_download_view);

        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OutsideDownloadListAdapter(this);
        listView.setAdapter(adapter);

        // Created once and reused; showDownloadWindow refills it with new contents before each
        // showing.
        selectWindow = new DownloadSelectWindow(this);
    }

    @Override
    protected void initData() {
        titleView.setText("批量下载");

        //获取数据
        List<ReadingChapterOutlineData> datalist = (List<ReadingChapterOutlineData>)
                getIntent().getSerializableExtra("list");
        // Each field is copied over, and checked starts false, so the screen opens with no rows
        // selected.
        for (ReadingChapterOutlineData data : datalist) {
            OutsideDownloadBean downloadBean = new OutsideDownloadBean();
            downloadBean.setId(data.id);
            downloadBean.setIs_free(data.is_free);
            downloadBean.setLink(data.link);
            downloadBean.setName(data.name);
            downloadBean.setUpdatetime(data.updatetime);
            downloadBean.setChecked(false);

            arrayList.add(downloadBean);
        }
        // For example, 12 incoming records give the text "共12课".
        allClassNumberView.setText(MessageFormat.format("共{0}课", arrayList.size()));

        adapter.updateList(arrayList);
    }

    private void initEvent() {
        //返回
        backView.setOnClickListener(v -> finish());
        //全选
        allSelectView.setOnClickListener(v -> {
            arrayList.remove(arrayList.size() - 1);
            for (OutsideDownloadBean downloadBean : arrayList) {
                // Each bean gets the opposite of the current flag: when isSelectAll is false,
                // every bean becomes checked, and the next tap unchecks them.
                downloadBean.setChecked(!isSelectAll);
            }
            adapter.updateList(arrayList);
            // The icon is chosen from the flag's value before the flip, so a false flag switches
            // to the "true" icon.
            if (isSelectAll) {
                allSelectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_select_false, 0, R.drawable.icon_select_down, 0);
            } else {
                allSelectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_select_true, 0, R.drawable.icon_select_down, 0);
            }
            isSelectAll = !isSelectAll;
        });
        //下载
        downloadClickView.setOnClickListener(v -> {
            // Resetting first means the popup opens with rows unchecked and the select-all icon
            // back in its off state.
            cancelSelectAll();
            showDownloadWindow(v);
        });
        //item点击事件
        adapter.setOnItemClickListener((view, position, viewType, data) -> {
            switch (view.getId()) {
                case R.id.item_outside_download_item_listener_view: {

                    break;
                }
                case R.id.item_outside_download_item_select_view: {
                    // The bean flips in place, and only that row is redrawn instead of the whole
                    // list being pushed again.
                    arrayList.get(position).toggle();
                    adapter.notifyItemChanged(position);

                    break;
                }
                default:
                    break;
            }
        });
        selectWindow.setOnDismissListener(() -> {
        });
    }


    /**
     * 展示下载弹窗
     *
     * @param view 父view将要在的位置
     */
    private void showDownloadWindow(View view) {
        // A one-entry list is built fresh on every call, so the popup always starts with "全部选择"
        // unselected.
        DownloadSelectBean select = new DownloadSelectBean();
        select.setTitle("全部选择");
        select.setSelect(false);
        ArrayList<DownloadSelectBean> list = new ArrayList<>();
        list.add(select);
        selectWindow.update(list);
        // The view only supplies the window token; NO_GRAVITY with offsets 0,0 puts the popup at
        // the top-left corner.
        selectWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 取消全选
     */
    private void cancelSelectAll() {
        isSelectAll = false;
        allSelectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_select_false, 0, R.drawable.icon_select_down, 0);
        arrayList.remove(arrayList.size() - 1);
        for (OutsideDownloadBean downloadBean : arrayList) {
            downloadBean.setChecked(false);
        }
        adapter.updateList(arrayList);
    }

    public static void start(Context context, ArrayList<ReadingChapterOutlineData> kechengList) {
        Intent intent = new Intent(context, OutsideDownloadListActivity.class);
        // The key must match the one initData reads, and the list travels as a Serializable extra.
        intent.putExtra("list", kechengList);
        context.startActivity(intent);
    }
}
