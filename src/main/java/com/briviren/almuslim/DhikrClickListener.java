/*
 * A click listener that keeps nine values captured when it was built and hands them, along with
 * the clicked view, to a handler method on MainActivity when the view is clicked.
 */
package com.briviren.almuslim;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each captured value sits in a final field, so every click sends the same arguments to the
 * handler.
 */
public final class DhikrClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int[] count;
    public final int target;
    public final String key;
    public final Runnable backTo;
    public final String title;
    public final int index;
    public final JSONArray items;
    public final JSONObject item;
    public final String section;

    /**
     * Arguments are stored in the order given, and onClick passes them on in that same order.
     */
    public DhikrClickListener(MainActivity activity, int[] count, int target, String key, Runnable backTo, String title, int index, JSONArray items, JSONObject item, String section) {
        this.activity = activity;
        this.count = count;
        this.target = target;
        this.key = key;
        this.backTo = backTo;
        this.title = title;
        this.index = index;
        this.items = items;
        this.item = item;
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        // The handler's parameter order must match this call exactly.
        this.activity.onDhikrClick(this.count, this.target, this.key, this.backTo, this.title, this.index, this.items, this.item, this.section, view);
    }
}
