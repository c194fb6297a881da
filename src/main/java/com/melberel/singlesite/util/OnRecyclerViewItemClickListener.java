/*
 * Callback passing a tapped item's view and its view model, typed by T.
 */
package com.melberel.singlesite.util;

import android.view.View;

public interface OnRecyclerViewItemClickListener<T> {
    void onItemClick(View view, T viewModel);
}
