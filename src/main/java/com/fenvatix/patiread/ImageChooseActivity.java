/*
 * Shows a grid of images passed in by the caller, lets the user select up to a set count, then
 * sends the selection to a publish screen. onCreate reads the "image_list" and
 * "can_add_image_size" extras, initView binds the adapter and finish button, and initListener
 * wires the taps. Each tap flips an ImageItem's isSelected flag and keeps selectedImgs in step,
 * keyed by imageId, while the button label shows the count against the limit. Finishing starts
 * either PublishFeedActivity or PublishClassAnecdoteActivity with the selected items.
 */
package com.fenvatix.patiread;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.fenvatix.patiread.adapter.ImageGridAdapter;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.constant.CustomConstants;
import com.fenvatix.patiread.data.ImageItem;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooseActivity extends MybaseActivity{

    private List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private ImageGridAdapter mAdapter;

    private GridView mGridView;
    private Button mFinishBtn;
    private int availableSize;

    /**
     * Keyed by imageId, so items sharing an id count as one selection.
     */
    private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setMyContentView(R.layout.activiity_imagechoose);
        // A missing list becomes empty, so the adapter and the tap handler's get(position) still
        // have a list to work on.
        mDataList = (List<ImageItem>)getIntent().getSerializableExtra("image_list");
        if (mDataList == null) {
            mDataList = new ArrayList<ImageItem>();
        }

        String buck_name= getIntent().getStringExtra("buck_name");
        if(!TextUtils.isEmpty(buck_name)){
        }
        // Upper limit on selected images; it is CustomConstants.MAX_IMAGE_SIZE when the caller
        // passes none.
        availableSize = getIntent().getIntExtra("can_add_image_size", CustomConstants.MAX_IMAGE_SIZE);
        initView();
        initListener();
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    private void initView() {

        setTitleStr("图片");
        setLeftButton(R.layout.fh41_backbutton, view -> {
            ImageChooseActivity.this.finish();
        });
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(0));
        mAdapter = new ImageGridAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);
        mFinishBtn = (Button)findViewById(R.id.finish_btn);
        // With a limit of 9 the label starts as 完成(0/9).
        mFinishBtn.setText(MessageFormat.format("完成({0}/{1})", selectedImgs.size(),availableSize));


        mAdapter.notifyDataSetChanged();
    }

    private void initListener(){
        mFinishBtn.setOnClickListener(v ->{
            Intent intent ;
            // The activity third from the top of the app's stack decides which publish screen
            // receives the selection.
            if(AppManager.getAppManager().thirdLastActivity() instanceof PublishFeedActivity){
                intent = new Intent(ImageChooseActivity.this, PublishFeedActivity.class);
            }else{
                intent = new Intent(ImageChooseActivity.this, PublishClassAnecdoteActivity.class);
            }

            // CLEAR_TOP with SINGLE_TOP brings an existing publish screen back to the top, closing
            // the screens above it, and delivers the intent to that instance instead of creating a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            List<ImageItem> chooesImgs = new ArrayList<ImageItem>();
            for(String iKey : selectedImgs.keySet()){
                chooesImgs.add(selectedImgs.get(iKey));
            }
            intent.putExtra("image_list", (Serializable)chooesImgs);
            startActivity(intent);

        } );

        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = mDataList.get(position);
            if (item.isSelected) {
                item.isSelected = false;

                selectedImgs.remove(item.imageId);
            } else {
                // Example: with a limit of 3 and 3 already chosen, a fourth tap only shows the
                // toast and changes nothing; deselecting is never blocked by the limit.
                if(selectedImgs.size()>= availableSize){
                    Toast.makeText(ImageChooseActivity.this, "最多选择"+ availableSize +"张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                item.isSelected = true;
                selectedImgs.put(item.imageId,  item);

            }
            // Refreshes the count in the label and redraws the grid so the tapped cell shows its
            // new state.
            mFinishBtn.setText(MessageFormat.format("完成({0}/{1})",  selectedImgs.size(),availableSize));
            mAdapter.notifyDataSetChanged();

        });
    }
}
