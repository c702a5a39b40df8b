/*
 * Lists ranking entries with rank, avatar, nickname, text title and score, and gives each row a PK
 * button that posts the entry's read_id to the launch-PK endpoint. The reply's pkStatus picks one
 * of three AsyncPKDialog modes, FREE, BUY or RECHARGE. Each mode is fed a positional Object array
 * of prompt text and reading ids. The base adapter's loading dialog covers the time between the
 * request and its reply.
 */
package com.fenvatix.patiread.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.AsyncPKActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.LaunchPKResultData;
import com.fenvatix.patiread.data.RankingInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.dialog.AsyncPKDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class AsyncPKFragmentAdapter extends MyBaseAdapter<RankingInfoData> {
    private AsyncPKActivity context;
    public AsyncPKFragmentAdapter(Activity context, List<RankingInfoData> list) {
        super(context, list);
        // The cast ties this adapter to AsyncPKActivity; passing any other Activity throws
        // ClassCastException here.
        this.context=(AsyncPKActivity)context;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_async_pk, null);
        }
        final RankingInfoData data = list.get(i);
        // The rank comes from the list position, not from the data: index 0 shows 1.
        ViewHolder.setTextView(convertView, R.id.rank_textview, (i + 1) + "");
        AvatarView headImageView = (AvatarView) ViewHolder.get(convertView, R.id.head_imageview);
        headImageView.setAvatarHead(data.user_info, 55, 40);
        ViewHolder.setTextView(convertView, R.id.name_textview, data.user_info.nick);
        ViewHolder.setTextView(convertView, R.id.text_textview, data.read_info.text_name);
        ViewHolder.setTextView(convertView, R.id.scores_textview, data.read_info.score + "分");
        TextView pk_textview = (TextView) ViewHolder.get(convertView, R.id.pk_textview);
        // A fresh listener per bind captures this row's entry, so a recycled view always
        // challenges the entry it currently shows.
        pk_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPK(data);
            }
        });
        return convertView;
    }
    private void requestPK(final RankingInfoData data){
        mLoadingDialog.show();
        // The dialog cannot be cancelled while the request runs; both callbacks cancel it first.
        mLoadingDialog.setCancelable(false);
        MyHttpUtils utils=new MyHttpUtils();
        String url= RequstManagerWrapper.get_LaunchPKUrl();
        // Only the target reading's read_id goes in the body.
        utils.addBodyParam("readId",data.read_info.read_id);
        utils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                mLoadingDialog.cancel();
                JsonObject jsonObject=JsonObject.parse(json);
                LaunchPKResultData resultData=LaunchPKResultData.parser(jsonObject.getJsonObject("data"));
                // A missing data object gives the generic failure toast.
                if(resultData==null){
                    MToast.toast(context,"发起PK失败，请稍后重试~");
                    return;
                }
                // The FREE array holds the prompt, the quota line, read_id, text_id and an empty
                // string. For example, freeTimes 3 and leftTimes 2 give 每天免费挑战3次，今日剩2次.
                if(TextUtils.equals(resultData.pkStatus,"1")) {//免费次数内
                    Object[] datas=new Object[5];
                    datas[0]="您将挑战用户"+data.user_info.nick;
                    datas[1]="每天免费挑战"+resultData.freeTimes+"次，今日剩"+resultData.leftTimes+"次";
                    datas[2]=data.read_info.read_id;
                    datas[3]=data.read_info.text_id;
                    datas[4]="";
                    AsyncPKDialog pkDialog=new AsyncPKDialog(context, R.style.MyDialogStyle,AsyncPKDialog.FREE,datas);
                    pkDialog.show();
                }else if(TextUtils.equals(resultData.pkStatus,"2")) {
                    Object[] datas=new Object[4];
                    datas[0]="免费次数已用完， 本次挑战需"+resultData.pkCost+"朗读币，确认挑战吗？";
                    datas[1]=data.read_info.read_id;
                    datas[2]=data.read_info.text_id;
                    datas[3]="";
                    AsyncPKDialog pkDialog=new AsyncPKDialog(context, R.style.MyDialogStyle,AsyncPKDialog.BUY,datas);
                    pkDialog.show();
                }else if(TextUtils.equals(resultData.pkStatus,"3")) {
                    Object[] datas=new Object[1];
                    datas[0]="本次挑战需"+resultData.pkCost+"朗读币，您的朗读币不足，是否进行充值？";
                    AsyncPKDialog pkDialog=new AsyncPKDialog(context, R.style.MyDialogStyle,AsyncPKDialog.RECHARGE,datas);
                    pkDialog.show();
                }

            }

            @Override
            public void fail(int errcode, String msg) {
                mLoadingDialog.cancel();
                // A non-empty server message is shown as is; otherwise the generic retry text
                // appears.
                MToast.toast(context, TextUtils.isEmpty(msg)?"发起PK失败，请稍后重试~":msg);
            }
        });
    }
}
