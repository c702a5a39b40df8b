/*
 * Shows a text's analysis screen with three optional sections (author, creative background and
 * translation), filled from an OriginalAnalysisData passed in through the launching Intent. start
 * packs the object as a serializable extra and onCreate reads it back and inflates the layout.
 * onCreate then runs initViews before initData, so the section views exist when setData fills
 * them. requestData can reload the object from the server and reuses setData to redraw the same
 * sections.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.OriginalAnalysisData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

public class TextAnalysisActivity extends MybaseActivity{
    private TextAnalysisActivity activity;
    private View rootView;

    private LinearLayout author_layout;
    private TextView author_textview;
    private LinearLayout background_layout;
    private TextView background_textview;
    private LinearLayout translate_layout;
    private TextView translate_textview;

    private OriginalAnalysisData data;

    /**
     * Callers should pass a non-null data, because onCreate goes through initData to setData,
     * which reads its fields without a null check.
     */
    public static void start(Context context,OriginalAnalysisData data){
        Intent intent = new Intent(context,TextAnalysisActivity.class);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // The cast relies on start having stored the object under the same "data" key as a
        // Serializable extra.
        data = (OriginalAnalysisData) getIntent().getSerializableExtra("data");
        // Inflated with attachToRoot false and then handed to setMyContentView, so initViews looks
        // up the section views through rootView.
        rootView = mInflater.inflate(R.layout.activity_model_analysis,
                getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("原文解析");
        setLeftButton(R.layout.fh41_backbutton, new BackButtonOnClick() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });


        author_layout = (LinearLayout)rootView.findViewById(R.id.author_layout);
        author_textview = (TextView)rootView.findViewById(R.id.author_textview);

        background_layout = (LinearLayout)rootView.findViewById(R.id.background_layout);
        background_textview = (TextView)rootView.findViewById(R.id.background_textview);

        translate_layout = (LinearLayout)rootView.findViewById(R.id.translate_layout);
        translate_textview = (TextView)rootView.findViewById(R.id.translate_textview);
    }

    @Override
    protected void initData() {
        setData();
    }

    /**
     * Each section follows the same rule: TextUtils.isEmpty treats null and "" alike. A section
     * shows only when its text has at least one character; otherwise its whole layout is GONE, so
     * no empty heading is left behind.
     */
    private void setData(){
        if(!TextUtils.isEmpty(data.author)){
            author_layout.setVisibility(View.VISIBLE);
            author_textview.setText(data.author);
        }else{
            author_layout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.creativeBg)){
            background_layout.setVisibility(View.VISIBLE);
            background_textview.setText(data.creativeBg);
        }else{
            background_layout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.translation)){
            translate_layout.setVisibility(View.VISIBLE);
            translate_textview.setText(data.translation);
        }else{
            translate_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The loading indicator shows only when nothing is displayed yet; with data present, the old
     * content stays visible while the request runs. On success the response's "data" object
     * replaces the field and the sections are redrawn.
     */
    public void requestData(){
        if(data==null){
            showLoading();
        }
        MyHttpUtils httputils = new MyHttpUtils();
        httputils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_DiscoveryIndexUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        MyLog.i("com.fenvatix.patiread.base.MybaseActivity", result);

                        hideOtherPage();
                        JsonObject object = JsonObject.parse(result);
                        data = OriginalAnalysisData.parser(object.getJsonObject("data"));
                        // A null parse result gets the empty page rather than calling setData,
                        // which would read fields of a null object.
                        if(data==null){
                            showNullContentPage("无数据");
                        }else{
                            setData();
                            hideOtherPage();
                        }



                    }

                    @Override
                    public void fail(int i, String s) {
                        showNullContentPage(s);
                    }
                });
    }


    /**
     * The empty page's button calls requestData again, so each failure or empty result offers
     * another attempt along with the given message.
     */
    private void showNullContentPage(String info){
        hideOtherPage();
        showNullContentPage(new NullContentPageButtonOnClickListener() {

            @Override
            public void onClick() {
                requestData();
            }
        }, info);
    }
}
