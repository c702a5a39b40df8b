/*
 * Base list adapter that stores the context and data list and prepares shared helpers for
 * subclasses: an inflater, a BitmapUtils for network images, a loading dialog and the screen
 * width. Subclasses implement only getView and read items from list. getCount treats a null list
 * as empty, but getItem does not check for null.
 */
package com.fenvatix.patiread.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 列表适配器的基类：持有数据 list，子类只需实现 getView。
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    protected LayoutInflater inflater;
    /** 加载网络图片 */
    protected BitmapUtils bitmapUtils;
    /** 条目里发请求时显示的加载框 */
    protected LoadingDialog mLoadingDialog;
    protected int screenWidth;

    public MyBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        mLoadingDialog = new LoadingDialog(context, R.style.MyDialogStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, read once at construction; it is not updated if the screen
        // rotates later.
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    /** 换成新的数据并刷新列表 */
    public List<T> getData() {
        return list;
    }

    /**
     * Replaces the list reference, not its contents, then refreshes. Passing null shows an empty
     * list.
     */
    public void updateData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** list 为 null 时为 0 */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
