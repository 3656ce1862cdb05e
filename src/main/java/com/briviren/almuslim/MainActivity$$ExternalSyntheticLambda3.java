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
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda3 implements View.OnClickListener {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ int[] f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ Runnable f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ int f$6;
    public final /* synthetic */ JSONArray f$7;
    public final /* synthetic */ JSONObject f$8;
    public final /* synthetic */ String f$9;

    /**
     * Arguments are stored in the order given, and onClick passes them on in that same order.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda3(MainActivity mainActivity, int[] intArray, int intValue, String text, Runnable runnable, String text2, int intValue2, JSONArray jsonArray, JSONObject jsonObject, String text3) {
        this.f$0 = mainActivity;
        this.f$1 = intArray;
        this.f$2 = intValue;
        this.f$3 = text;
        this.f$4 = runnable;
        this.f$5 = text2;
        this.f$6 = intValue2;
        this.f$7 = jsonArray;
        this.f$8 = jsonObject;
        this.f$9 = text3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The handler's parameter order must match this call exactly.
        this.f$0._lambda$showDhikr$17$com_briviren_almuslim_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, view);
    }
}
