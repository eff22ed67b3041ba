package com.jalsatro.jalsatro_android.extras.recycler;

import android.view.ViewGroup;

/**
 * Creates the holder of one view type for an adapter.
 */
public interface ViewHolderFactory<T> {
    T create(ViewGroup parent);
}
