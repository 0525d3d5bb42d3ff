/*
 * Callback contract for RecyclerView scroll events: state changes and horizontal and vertical
 * scroll deltas dx and dy.
 */
package com.peltatix.crm.utils.listener;

import android.support.v7.widget.RecyclerView;

public interface OnRecyclerViewScrollListener {

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

}
