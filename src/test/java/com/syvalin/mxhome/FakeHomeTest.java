/*
 * Checks that FakeHome, once Robolectric has created, started and resumed it through setup, is
 * already finishing.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FakeHomeTest {
    @Test
    public void finishesAtOnce() {
        FakeHome home = Robolectric.buildActivity(FakeHome.class).setup().get();
        assertTrue(home.isFinishing());
    }
}
