/*
 * Exposes either an array or an ArrayList as wheel items, turning each element into text with
 * toString and reporting a fixed maximum length. Each constructor fills only one source and leaves
 * the other null, and every lookup checks the array first and falls back to the list only when the
 * array is null.
 */
package com.fenvatix.patiread.view.wheel;

import java.util.ArrayList;

public class ArrayWheelAdapter<T> implements WheelAdapter {
    
    // items
    private T items[];
    private ArrayList<T> arraylist;
    
    private int length;
    
    /**
     * A value of -1 tells the wheel to use its default width.
     */
    public static final int DEFAULT_LENGTH = -1;
    
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }
    
    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    
    public ArrayWheelAdapter(ArrayList<T> items) {
        this.length = DEFAULT_LENGTH;
        this.arraylist = items;

    }
    
    @Override
    public String getItem(int index) {
        // Indexes outside 0 to count minus 1 yield null instead of throwing, and the same bounds
        // check applies to whichever source is set.
        if (items != null) {
            if (index >=0 && index < items.length) {
                return items[index].toString();
            }else
                return null;
        } else {
            if(arraylist != null && index >= 0 && index < arraylist.size()){
                return arraylist.get(index).toString();
            }else
                return null;
        }
    }
    
    @Override
    public int getItemsCount() {
        if(items != null)
            return items.length;
        else
        {
            // With neither source set, the count is 0.
            if(arraylist != null)
                return arraylist.size();
            else
                return 0;
        }
    }
    
    @Override
    public int getMaximumLength() {
        return length;
    }

}
