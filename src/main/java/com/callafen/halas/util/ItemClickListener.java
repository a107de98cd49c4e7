package com.callafen.halas.util;

/**
 * Tap on a list row.
 */
public interface ItemClickListener {
    void onItemClicked(int position);
}
