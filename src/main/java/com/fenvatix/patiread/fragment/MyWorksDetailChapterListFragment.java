/*
 * Shows the chapter list of a work in a RecyclerView whose rows come from outside through
 * updateList. The view is found in onCreateView and the adapter is built in onViewCreated, so
 * updateList must only be called after onViewCreated. When the single argument equals the
 * logged-in user's id, an upload header is added that opens UploadHintDialog.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.WorksDetailChapterAdapter;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.MyWorksDetailBean;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.UploadHintDialog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 MyWorksDetailChapterListFragment
 * @功能描述 作品详情章节列表
 */
public class MyWorksDetailChapterListFragment extends Fragment {

    private static final String TAG = "MWDCLFragment";

    private static final String ARG_PARAM1 = "param1";

    /**
     * Compared with the logged-in user's id to decide whether the upload header is shown.
     */
    private String mParam1;
    private RecyclerView recyclerView;
    private WorksDetailChapterAdapter adapter;

    public MyWorksDetailChapterListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MyWorksDetailChapterListFragment.
     */
    public static MyWorksDetailChapterListFragment newInstance(String param1) {
        MyWorksDetailChapterListFragment fragment = new MyWorksDetailChapterListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
        MyLog.d(TAG, "mParam1 = " + mParam1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_works_detail_chapter_list, container, false);
        // Kept in a field because the layout manager, adapter and divider are set on it later, in
        // onViewCreated.
        recyclerView = view.findViewById(R.id.mwd_cl_recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty; rows arrive only through updateList.
        adapter = new WorksDetailChapterAdapter(new ArrayList<>());

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_upload_chapter_layout, recyclerView, false);
        headerView.setOnClickListener(v -> {
            // The click may arrive after the fragment has left its activity, when there is no
            // fragment manager to show the dialog with.
            if (MyWorksDetailChapterListFragment.this.getActivity() == null) {
                return;
            }
            new UploadHintDialog().show(MyWorksDetailChapterListFragment.this.getActivity().getSupportFragmentManager(), "upload");
        });
        // 只有自己的作品，才有headerView
        if (TextUtils.equals(MyappInfo.get_LoginInfoData().get_userId(), mParam1)) {
            adapter.setHeaderView(headerView);
        }

        recyclerView.setAdapter(adapter);

        if (getActivity() != null) {
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .colorResId(R.color.line_color_3)
                    .build());
        }
    }

    public void updateList(List<MyWorksDetailBean.ChapterBean> list) {
        // A null or empty list is ignored, so the rows already shown stay; a non-empty list
        // replaces them all.
        if (list != null && list.size() > 0) {
            adapter.setNewData(list);
        }
    }
}
