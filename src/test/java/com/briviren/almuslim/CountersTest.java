package com.briviren.almuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountersTest {
    private static final String BISMILLAH = "بسم الله الذي";
    private static final String SUBHAN = "سبحان الله وبحمده";

    @Test
    public void aDhikrTapCountsToItsTargetForTodayAndIsKept() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences sp = Prefs.sp(a);
        sp.edit().putInt("dhikr_morning_1_2000-01-01", 7).apply();
        Screens.tap(a, "أذكار الصباح");
        String shown = Screens.text(a);
        assertTrue(shown, shown.contains("أصبحنا") && shown.contains(SUBHAN + "\n0 / 100") && shown.contains("\n0 / 3"));
        for (int i = 0; i < 4; i++) {
            Screens.tap(a, BISMILLAH);
        }
        assertTrue(Screens.find(a, BISMILLAH).getText().toString().endsWith("3 / 3   تم"));
        assertEquals(3, sp.getInt("dhikr_morning_2_" + Prefs.today(), 0));
        Screens.tap(a, SUBHAN);
        a.onBackPressed();
        Screens.tap(a, "أذكار الصباح");
        assertTrue(Screens.find(a, SUBHAN).getText().toString().endsWith("1 / 100"));
        a.onBackPressed();
        Screens.tap(a, "أذكار المساء");
        assertTrue(Screens.find(a, SUBHAN).getText().toString().endsWith("0 / 100"));
    }

    @Test
    public void tasbihMovesToTheNextPhraseAfterEachRoundAndWraps() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Screens.tap(a, "التسبيح");
        assertEquals("0", Screens.find(a, "0").getText().toString());
        for (int i = 0; i < 32; i++) {
            Screens.tap(a, "سبحان الله");
        }
        assertTrue(Screens.text(a).contains("\n32\nسبحان الله\n"));
        Screens.tap(a, "سبحان الله");
        assertTrue(Screens.text(a).contains("\n0\nالحمد لله\n"));
        for (int i = 0; i < 66; i++) {
            Screens.tap(a, i < 33 ? "الحمد لله" : "الله أكبر");
        }
        assertTrue(Screens.text(a).contains("\n0\nسبحان الله\n"));
    }
}
