package com.jalsatro.jalsatro_android.extras.recycler;

import android.view.View;

/**
 * Click and long click on a list row, with the row's item.
 */
public interface OnItemClickListener<T> {
    void onItemClick(View v, T data);

    boolean onItemLongClick(View v, T data);
}
