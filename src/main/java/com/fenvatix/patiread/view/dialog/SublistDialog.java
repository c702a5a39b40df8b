/*
 * Shows a two-level picker in a dialog seven-eighths of the screen wide: a root list of
 * CityInfoData items, and a sub list filled from the map entry keyed by the chosen root item's
 * code. Clicking a root item highlights it, swaps in that item's sub list and reveals the sub
 * panel. Clicking a sub item passes both the root item and the sub item to the registered
 * OnSublistListener.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.RootListViewAdapter;
import com.fenvatix.patiread.adapter.SubListViewAdapter;
import com.fenvatix.patiread.data.CityInfoData;

import java.util.List;
import java.util.Map;

public class SublistDialog extends Dialog {

	private ListView rootListView;
	ListView subListView;
	FrameLayout subLayout;
	/**
	 * Receiver of sub-item picks; while it is null, sub-item clicks are ignored.
	 */
	OnSublistListener sublistListener;


	public SublistDialog(final Context context, final List<CityInfoData> list, final Map<String, List<CityInfoData>> map) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.popupwindow_layout);
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;    //宽度设置为屏幕的7/8
		getWindow().setAttributes(p);
		rootListView = (ListView) findViewById(R.id.root_listview);
		RootListViewAdapter adapter = new RootListViewAdapter(context);

		adapter.setItems(list);
		rootListView.setAdapter(adapter);
		subLayout = (FrameLayout) findViewById(R.id.sub_popupwindow);
		subListView = (ListView) findViewById(R.id.sub_listview);
		// The sub panel stays hidden until a root item is clicked.
		subLayout.setVisibility(View.GONE);
		// Preloads the sub list for the first root item, so list must hold at least one element or
		// list.get(0) throws.
		SubListViewAdapter listViewAdapter = new SubListViewAdapter(context, map.get(list.get(0).code));
		subListView.setAdapter(listViewAdapter);

		rootListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
				adapter.setSelectedPosition(i);
				adapter.notifyDataSetInvalidated();
				SubListViewAdapter listViewAdapter = new SubListViewAdapter(context, map.get(list.get(i).code));
				subListView.setAdapter(listViewAdapter);
				subLayout.setVisibility(View.VISIBLE);
				// Replaced on every root click, and the lambda captures this click's index i, so a
				// sub-item pick is always paired with the root item clicked last.
				subListView.setOnItemClickListener((adapterView1, view1, i1, l1) -> {
					if (sublistListener != null) {
						sublistListener.onclick(list.get(i), map.get(list.get(i).code).get(i1));
					}
				});
			}
		});
	}


	public interface OnSublistListener {
		void onclick(CityInfoData data, CityInfoData subData);
	}

	public void setOnItemclickListener(OnSublistListener raddingListener) {
		this.sublistListener = raddingListener;
	}


}
