/*
 * Adds a publish button to each row of the personal record list, reusing the parent's row view and
 * then setting the button from the item's isPublish flag. Unpublished works get an enabled 发布
 * button that posts the work id to the publish endpoint while mLoadingDialog is shown. Published
 * works get a disabled 已发布 button. When the server reports success, the item is flagged published,
 * the list is redrawn, the work's detail page opens and a publish_product_success broadcast is
 * sent. Any other result, and any network failure, is shown as a toast.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class UnPublishWorksAdapter extends MyselfRecordFragmentAdapter{
    public UnPublishWorksAdapter(Context context, List<ReadInfoBaseData> list) {
        super(context, list);
    }

    @Override
    public View getView( final int index, View convertView, ViewGroup parent) {
        // The parent builds and fills the row; only the publish button is adjusted here, so the
        // parent's layout must contain tv_publish.
        View view = super.getView(index, convertView, parent);

        final ReadInfoBaseData mData = list.get(index);

        TextView tv_publish= ViewHolder.get(view,R.id.tv_publish);

        // Made visible for every row of this adapter, whatever state the recycled view was in.
        tv_publish.setVisibility(View.VISIBLE);

        if (!mData.isPublish){
            tv_publish.setEnabled(true);
            tv_publish.setBackgroundResource(R.drawable.shape_circle_light_blue);
            tv_publish.setText("发布");
            tv_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publish(index);
                }
            });
        }else {
            tv_publish.setEnabled(false);
            tv_publish.setBackgroundResource(R.drawable.shape_circle_gray);
            tv_publish.setText("已发布");
        }

        return view;
    }

    /**
     * The index is captured at click time and read again in the callback, so the response updates
     * whichever item sits at that index when it arrives.
     */
    private void publish(final int index) {
        mLoadingDialog.show();
        MyHttpUtils mHttpUtils=new MyHttpUtils();
        mHttpUtils.addBodyParam("readinfoId",list.get(index).id);

        mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.publishRead(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                // The dialog is dismissed first in both callbacks, before any parsing or toast.
                mLoadingDialog.dismiss();
                JsonObject jsonObject=JsonObject.parse(result);
                JsonObject data=jsonObject.getJsonObject("data");
                String connect=data.getString("result");

                // The server signals success with the string "1" in data.result; any other value
                // shows data.message.
                if (connect.equals("1")){
                    //发布成功
                    MToast.toast(context,"发布成功");
                    list.get(index).isPublish=true;
                    notifyDataSetChanged();

                    DetailActivity.showPage(context,list.get(index).id,true);

                    // Sent as a broadcast that carries only the action and no extras.
                    Intent mIntent=new Intent();
                    mIntent.setAction("publish_product_success");
                    context.sendBroadcast(mIntent);
                }else {
                    String message=data.getString("message");
                    MToast.toast(context,message);
                }
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                mLoadingDialog.dismiss();
                MToast.toast(context,strMsg);
            }
        });
    }
}
