/*
 * Shows a book's chapters in a RecyclerView and decides, on each click, whether the reader may
 * open that chapter. Chapters and pricing flags arrive from outside through updateList, which may
 * be called before the views exist. The values are stored in fields, and initViews passes them to
 * the adapter it creates. A chapter opens when the user is a VIP, when both exchange flags are
 * "1", or when that chapter's is_free is "1". Otherwise, for a bound account, a one-button notice
 * dialog appears. Each time the reader is opened, a ChangeUpdateEvent is posted first.
 */
package com.fenvatix.patiread.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatix.patiread.NewModelReadActivity;
import com.fenvatix.patiread.OutsideReadingDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.BookChapterListAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ReadingChapterOutlineData;
import com.fenvatix.patiread.event.ChangeUpdateEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookChapterListFragment extends BaseFragment {
    private OutsideReadingDetailActivity activity;
    private BookChapterListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Both this flag and is_user_exchange must equal "1" to unlock every chapter for a non-VIP
     * user.
     */
    private String is_exchange;
    private String is_user_exchange;
    private String price;
    private List<ReadingChapterOutlineData> chapters;
    /**
     * Stays "PTB" until updateList runs; after that it holds whatever value was passed, even null.
     */
    private String priceType = "PTB";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an OutsideReadingDetailActivity. The activity field is what the dialog
        // code uses.
        activity = (OutsideReadingDetailActivity) getActivity();
        View view = mInflater.inflate(R.layout.fragment_book_chapter_list, getContentGroup(), false);
        recyclerView = ((RecyclerView) view.findViewById(R.id.book_detail_chapter_list_view));
        setContentView(view);
        // The adapter is only created in initViews, which shows the chapters that updateList kept
        // before this point.
        initData();
        initViews();
    }

    @Override
    protected void initViews() {
        hideTitle();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BookChapterListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // chapters is set only when updateList received a non-empty list, so without one the
        // adapter starts empty.
        if (chapters != null) {
            adapter.updateList(chapters, is_exchange, is_user_exchange, price, priceType);
        }
        adapter.setOnItemClickListener((view, position, viewType, object) -> {
            // position indexes the adapter's current list, not the stored chapters field.
            String id = adapter.getList().get(position).id;
            if (MyappInfo.isVip() || (TextUtils.equals(is_exchange, "1") && TextUtils.equals(is_user_exchange, "1"))) {
                EventBus.getDefault().post(new ChangeUpdateEvent());
                NewModelReadActivity.start(getActivity(), id, price, priceType, is_exchange, is_user_exchange);
            } else {
                // Non-VIP users without both exchange flags may open only chapters whose is_free
                // is exactly "1".
                String is_free = adapter.getList().get(position).is_free;
                if (!TextUtils.isEmpty(is_free) && TextUtils.equals("1", is_free)) {
                    EventBus.getDefault().post(new ChangeUpdateEvent());
                    NewModelReadActivity.start(getActivity(), id, price, priceType, is_exchange, is_user_exchange);
                } else {
                    // The dialog is shown only while the fragment is still attached to an
                    // activity.
                    if (getActivity() != null){
                        showAlertDialog();
                    }
                }
            }
        });
    }

    public void showAlertDialog() {
        // The dialog appears only when checkBind returns true for the host.
        if (MyappInfo.checkBind(activity)) {
            final Dialog mDialog = new AlertDialog.Builder(activity).create();
            mDialog.show();
            if (mDialog.getWindow() == null) {
                return;
            }
            // The dialog is shown first, and then its window's content is swapped for the custom
            // layout.
            mDialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
            // Sets the width to 70% of the display. For example, a 1080-pixel-wide display gives 7
            // * 1080 / 10 = 756.
            attributes.width = 7 * mDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 10;
            mDialog.getWindow().setAttributes(attributes);
            TextView content_textView = (TextView) mDialog.getWindow().findViewById(R.id.content_textview);
            TextView content_textView2 = (TextView) mDialog.getWindow().findViewById(R.id.content_textview2);
            Button ok_button = (Button) mDialog.getWindow().findViewById(R.id.ok_button);
            Button cancel_button = (Button) mDialog.getWindow().findViewById(R.id.cancel_button);
            // The dialog has a single button: the cancel button and the second text line are
            // hidden, and both OK and close just dismiss it.
            cancel_button.setVisibility(View.GONE);
            content_textView.setText("此书籍需要您单独购买或者直接开通VIP会员哦~");
            content_textView2.setVisibility(View.GONE);
            ok_button.setText("我知道了");
            ok_button.setOnClickListener(view1 -> mDialog.dismiss());
            Button close_button = (Button) mDialog.getWindow().findViewById(R.id.close_button);
            close_button.setOnClickListener(view2 -> mDialog.dismiss());
        }
    }

    /**
     * The flags and price are always stored. A null or empty list is ignored, so the chapters
     * shown earlier remain. The adapter is null until initViews, so early calls only fill the
     * fields.
     */
    public void updateList(List<ReadingChapterOutlineData> list, String is_exchange, String is_user_exchange, String price, String priceType) {
        this.is_exchange = is_exchange;
        this.is_user_exchange = is_user_exchange;
        this.price = price;
        this.priceType = priceType;
        if (list != null && list.size() > 0) {
            chapters = list;
            if (adapter != null) adapter.updateList(list, is_exchange, is_user_exchange, price, priceType);
        }
    }

    /**
     * There is nothing to load here; the chapter data comes in through updateList.
     */
    @Override
    protected void initData() {

    }
}
