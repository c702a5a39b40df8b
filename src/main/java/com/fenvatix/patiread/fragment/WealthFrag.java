/*
 * Shows a ranking list fetched in pages of 20 with pull-to-refresh and load-more, stopping at the
 * server's total or 100 entries, whichever is smaller. requestData sends the page counter, clears
 * the list on page 1, stores the reply's total and appends the parsed entries to the list the
 * adapter shows; setLoadDisabled then turns load-more off once the cap is reached.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.WealthAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.UserPtbData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class WealthFrag extends BaseFragment
{

	public static WealthFrag newInstance()
	{
		return new WealthFrag();
	}

	private XListView xlv;
	private List<UserPtbData> list = new ArrayList<>();
	private WealthAdapter adater;
	private int pageNum = 1;
	private String total;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View frag_listview = mInflater.inflate(R.layout.frag_listview, null);
		setContentView(frag_listview);
		initViews();
		initData();
	}

	@Override
	protected void initViews()
	{
		hideTitle();
		xlv = (XListView) findViewById(R.id.xlv);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				pageNum = 1;
				// The cap may have disabled load-more earlier; a refresh restarts from page 1, so
				// it is turned back on here.
				xlv.setPullLoadEnable(true);
				requestData();
			}

			@Override
			public void onLoadMore()
			{
				pageNum += 1;
				requestData();
			}
		});
	}

	@Override
	protected void initData()
	{
		adater = new WealthAdapter(getActivity(), list);
		xlv.setAdapter(adater);
		showLoading();
		requestData();
	}

	private void requestData()
	{
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("pageNum", pageNum+"");
		httpUtils.addBodyParam("pageSize", 20 + "");

		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getptbRankUrl(), new MyHttpUtils.OnNetCallBack()
		{
			@Override
			public void success(String str)
			{
				hideOtherPage();
				stop();
				if (pageNum == 1)
				{
					list.clear();
				}

				JsonObject object = JsonObject.parse(str);
				total = object.getJsonObject("data").getString("total");
				// Checked before parsing so that a total of 0 with the list just cleared disables
				// load-more and adds nothing.
				if (setLoadDisabled())
				{
					adater.notifyDataSetChanged();
					return;
				}

				JsonArray jsonArray = object.getJsonObject("data").getJsonArray("list");
				for (int i = 0; jsonArray != null && i < jsonArray.size(); i++)
				{
					list.add(UserPtbData.parse((JsonObject) jsonArray.get(i)));
				}
				// Rechecked after appending. With a total of 35, page 1 leaves 20 < 35, and page 2
				// adds 15 to reach 35 and stops loading. With a total of 500 the cap is 100,
				// reached after five pages.
				setLoadDisabled();
				adater.notifyDataSetChanged();
			}

			@Override
			public void fail(int errorCode, String error)
			{
				hideOtherPage();
				stop();
				showNullContentPage(new onRefreshContentListener()
				{
					@Override
					public void onRefresh()
					{
						showLoading();
						requestData();
					}
				}, error);
			}
		});
	}

	/**
	 * 如果加载完了所有数据，就不让加载
	 */
	private boolean setLoadDisabled()
	{
		try
		{
			// A missing or non-numeric total throws here; the empty catch then leaves load-more
			// enabled and returns false.
			int total_value = new Integer(total);
			if (list.size() >= Math.min(total_value, 100))
			{
				xlv.setPullLoadEnable(false);
				return true;
			}
		}
		catch (Exception e)
		{

		}
		return false;
	}

	private void stop()
	{
		xlv.stopLoadMore();
		xlv.stopRefresh();
	}
}
