/*
 * Static helpers that find an item's child views by id, cache them in a SparseArray stored as the
 * item view's tag, and then set text, colour, visibility or an image on them. The holder instance
 * itself only keeps its item view.
 */
package com.fenvatix.patiread.base;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecycleViewViewHolder extends RecyclerView.ViewHolder {
    private  View view;
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }



    public static void setTextView(View view, int id, String txt) {
        TextView textview = RecycleViewViewHolder.get(view, id);
        // Always makes the view visible, which undoes an earlier setVisibility(GONE) on the same
        // id.
        textview.setVisibility(View.VISIBLE);
        textview.setText(txt);
    }

    public static void setTextColor(View view, int id, int color) {
        TextView textview = RecycleViewViewHolder.get(view, id);
        textview.setTextColor(color);
    }

    public static void setVisibility(View view, int i, int visibility) {
        View v = RecycleViewViewHolder.get(view, i);
        v.setVisibility(visibility);

    }

    public static void setImageView(View view, int id, int ResId) {
        ImageView iv = RecycleViewViewHolder.get(view, id);
        iv.setImageResource(ResId);
    }

    public static void setImageView(View view, int id, Bitmap bitmap) {
        ImageView iv = RecycleViewViewHolder.get(view, id);
        iv.setImageBitmap(bitmap);
    }

    public RecycleViewViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }
}
