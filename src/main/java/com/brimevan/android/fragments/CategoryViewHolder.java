/*
 * Holder kept in a category row's tag by PlaylistCategoryAdapter, so the title view is looked up
 * only when a row is inflated.
 */
package com.brimevan.android.fragments;

import com.brimevan.android.views.RobotoTextView;

public class CategoryViewHolder {
    final PlaylistCategoryAdapter adapter;
    RobotoTextView titleView;

    public CategoryViewHolder(PlaylistCategoryAdapter playlistCategoryAdapter) {
        adapter = playlistCategoryAdapter;
    }
}
