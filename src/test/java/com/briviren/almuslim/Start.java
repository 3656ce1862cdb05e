/*
 * Starts the app in its host here, Robolectric: launches MainActivity and prints the texts its home
 * screen shows. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.briviren.almuslim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        System.out.print(Screens.text(Robolectric.setupActivity(MainActivity.class)));
    }
}
