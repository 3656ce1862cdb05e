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
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda60 implements View.OnClickListener {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ int[] f$1;
    public final /* synthetic */ String[] f$2;
    public final /* synthetic */ int[] f$3;
    public final /* synthetic */ TextView f$4;
    public final /* synthetic */ Button f$5;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda60(MainActivity mainActivity, int[] intArray, String[] textArray, int[] intArray2, TextView textView, Button button) {
        this.f$0 = mainActivity;
        this.f$1 = intArray;
        this.f$2 = textArray;
        this.f$3 = intArray2;
        this.f$4 = textView;
        this.f$5 = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked view goes last in the argument list.
        this.f$0._lambda$showTasbih$21$com_briviren_almuslim_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
