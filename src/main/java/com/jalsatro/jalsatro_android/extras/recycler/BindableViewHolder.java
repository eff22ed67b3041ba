package com.jalsatro.jalsatro_android.extras.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A ViewHolder that fills its views from one item of type T.
 */
public abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
