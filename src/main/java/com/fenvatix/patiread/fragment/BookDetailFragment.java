/*
 * Shows a single text string in a TextView. The string comes from the "param1" argument or from
 * updateText. onCreateView inflates the layout and keeps the text view. onViewCreated then calls
 * initViews, which writes the stored text into it.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.BaseFragment;

public class BookDetailFragment extends BaseFragment {
    /**
     * The argument key under which newInstance stores the initial text.
     */
    private static final String ARG_PARAM1 = "param1";

    private String mParam1;

    private TextView textView;

    public BookDetailFragment() {
        // Required empty public constructor
    }

    public static BookDetailFragment newInstance(String param1) {
        BookDetailFragment fragment = new BookDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, mParam1 stays null until updateText sets it.
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_detail, container, false);
        // The reference is kept so updateText can change the text after the view exists.
        textView = (TextView) view.findViewById(R.id.book_detail_text_view);
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData does nothing here, so initViews does all of the setup.
        initData();
        initViews();
    }

    @Override
    protected void initViews() {
        hideTitle();
        textView.setText(mParam1);
    }

    @Override
    protected void initData() {

    }

    /**
     * Before onCreateView has created textView, the text is kept for initViews to show.
     */
    public void updateText(String text) {
        mParam1 = text;
        if (textView != null) textView.setText(text);
    }
}
