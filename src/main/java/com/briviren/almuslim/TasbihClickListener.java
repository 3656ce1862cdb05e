/*
 * A click listener that forwards four captured values, a TextView and a Button to a MainActivity
 * handler each time the view is clicked.
 */
package com.briviren.almuslim;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The captured arrays are shared by reference, so changes the handler makes to them carry over to
 * later clicks.
 */
public final class TasbihClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int[] count;
    public final String[] phrases;
    public final int[] index;
    public final TextView counter;
    public final Button button;

    public TasbihClickListener(MainActivity activity, int[] count, String[] phrases, int[] index, TextView counter, Button button) {
        this.activity = activity;
        this.count = count;
        this.phrases = phrases;
        this.index = index;
        this.counter = counter;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last in the argument list.
        this.activity.onTasbihClick(this.count, this.phrases, this.index, this.counter, this.button, view);
    }
}
