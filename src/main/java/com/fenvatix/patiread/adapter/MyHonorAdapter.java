/*
 * Lists the user's honors, each with an icon, name, description and a button whose text,
 * background and enabled state follow isUserHonor. Tapping an enabled button posts the
 * constructor's userId and the honor's honorId to the honor-gift address. When the reply's
 * data.status is 1, the honor is marked as claimed in place and the whole list is redrawn, which
 * turns that button into the disabled claimed state. Network failures and unreadable replies end
 * in a toast.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.HonorData;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONObject;

public class MyHonorAdapter extends MyBaseAdapter<HonorData> {
    public static final String TAG = MyHonorAdapter.class.getName();
    /**
     * Sent as uId with every claim request; it is fixed at construction.
     */
    private String userId ;

    public MyHonorAdapter(Context context, List<HonorData> list, String userId) {
        super(context,list);
        this.userId = userId ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_my_honor,null);
        }
        // Declared final so the click listener created below can capture it.
        final HonorData data=list.get(position);
        final ImageView icon_imageview=ViewHolder.get(convertView,R.id.icon_imageview);
        if(!TextUtils.isEmpty(data.icon)){
            icon_imageview.setVisibility(View.VISIBLE);
            // The load callback lets the bitmap be scaled to a 30 dp square before it is shown.
            // onLoadFailed does nothing, so a failed load sets no image.
            bitmapUtils.display(icon_imageview, data.icon, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    Bitmap adapt = BitmapUtil.zoom(bitmap, AppTools.dip2px(context,30), AppTools.dip2px(context,30));
                    icon_imageview.setImageBitmap(adapt);
                }
                @Override
                public void onLoadFailed(View view, String s, Drawable drawable) {

                }
            });
        }else{
            // Rows without an icon hide the view, which also keeps a recycled row from showing an
            // earlier icon.
            icon_imageview.setVisibility(View.GONE);
        }


        TextView name_textview=ViewHolder.get(convertView,R.id.name_textview);
        name_textview.setText(data.honorName);
        TextView content_textview=ViewHolder.get(convertView,R.id.content_textview);
        content_textview.setText(data.honorInfo);

        final TextView get_textview=ViewHolder.get(convertView,R.id.get_textview);
        // The listener is rebound each time so it captures this row's honor.
        get_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGetHonorGift(data);
            }
        });
        // Only state 1 leaves the button enabled. A disabled view does not deliver clicks, so
        // states 0 and 2 and unknown values can never start a claim request.
        if (TextUtils.equals(data.isUserHonor,"0")){//未获取奖励
            get_textview.setText("未获取奖励");
            get_textview.setEnabled(false);
            get_textview.setBackgroundResource(R.drawable.gray_circular_bg);
        }else if (TextUtils.equals(data.isUserHonor,"1")){//可领取奖励
            get_textview.setText("可领取奖励");
            get_textview.setEnabled(true);
            get_textview.setBackgroundResource(R.drawable.yellow_circular_bg);
        }else if (TextUtils.equals(data.isUserHonor,"2")) {//已领取奖励
            get_textview.setText(R.string.str_get_gift_2);
            get_textview.setEnabled(false);
            get_textview.setBackgroundResource(R.drawable.gray_circular_bg);
        }else{
            get_textview.setText("未获取奖励");
            get_textview.setEnabled(false);
            get_textview.setBackgroundResource(R.drawable.gray_circular_bg);
        }
        return convertView;
    }


    /**
     * 获取荣誉的礼物
     * @param honor 荣誉，领取成功后置为已领取
     */
    private void requestGetHonorGift(final HonorData honor){

        // A new MyHttpUtils is built for each tap and given only this claim's two body parameters.
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("uId",userId);
        utils.addBodyParam("honorId",honor.honorId);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getHonorGiftUrl(), new MyHttpUtils.OnNetCallBack(){

            @Override
            public void success(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // getJSONObject and getString throw when "data" or "status" is missing, and
                    // the catch below turns that into a toast. Any status other than "1" leaves
                    // the honor unchanged and shows nothing.
                    JSONObject dataObject = resultObject.getJSONObject("data");
                    String status = dataObject.getString("status");//状态（1领取成功）

                    if(!TextUtils.isEmpty(status) &&  TextUtils.equals("1",status)){
                        // Setting 2 makes the next bind take the claimed branch;
                        // notifyDataSetChanged asks the list to call getView again for the visible
                        // rows.
                        honor.isUserHonor = "2";
                        notifyDataSetChanged();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    ShowMsg.show(context,"数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int errorId, String error) {
                // The error code and message go to the log; the user only sees a generic retry
                // toast.
                MyLog.e(TAG,MessageFormat.format("礼物获取失败 code = {0},message = {1}",errorId, error));
                ShowMsg.show(context,"获取失败，请稍候再试！");
            }
        });

    }

}
