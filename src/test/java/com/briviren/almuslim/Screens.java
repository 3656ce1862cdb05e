/* Test helpers: find and tap the views of the screen that MainActivity shows, and list their texts. */
package com.briviren.almuslim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

final class Screens {
    private Screens() {
    }

    static List<TextView> views(Activity a) {
        List<TextView> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static String text(Activity a) {
        StringBuilder s = new StringBuilder();
        for (TextView v : views(a)) {
            s.append(v.getText()).append('\n');
        }
        return s.toString();
    }

    static TextView find(Activity a, String start) {
        for (TextView v : views(a)) {
            if (v.getText().toString().startsWith(start)) {
                return v;
            }
        }
        fail("no view starting with " + start + " in:\n" + text(a));
        return null;
    }

    static void tap(Activity a, String start) {
        find(a, start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a choice button, then the item at index in the list it opens. */
    static void pick(Activity a, String start, int index) {
        tap(a, start);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(d).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
