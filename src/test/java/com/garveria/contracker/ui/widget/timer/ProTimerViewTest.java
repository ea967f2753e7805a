/*
 * Robolectric tests of ProTimerView: setUp builds the view from an attribute set carrying its two
 * timer texts, counts listener callbacks in taps, then measures and lays it out at exactly 300 px
 * so the drawing and hit area are fixed. Each test either sets a progress and reads back the first
 * text drawn on a fresh canvas, or sends down/up pairs at chosen points.
 */
package com.garveria.contracker.ui.widget.timer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.garveria.contracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * ProTimerView measured and laid out at 300x300 px: its ring spans 28..272 on both axes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProTimerViewTest {

    private ProTimerView view;
    private int taps;

    @Before
    public void setUp() {
        view = new ProTimerView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.timerActiveText, "active").addAttribute(R.attr.timerIdleText, "idle").build());
        // Each callback from the view increments taps; JUnit makes a new instance per test, so the
        // count starts at 0.
        view.setEventListener(() -> taps++);
        final int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 300, 300);
    }

    /** Seconds show as mm:ss with the fraction dropped; a negative progress is clamped to 0. */
    @Test
    public void progressTextAndClamping() {
        // 125.7 s drops to 125 s, which is 2 min 5 s, hence 02:05.
        view.updateProgress(125.7f, false);
        assertEquals("02:05", drawnTime());
        view.updateProgress(-5, false);
        assertEquals(0, view.getProgress(), 0);
        assertEquals("00:00", drawnTime());
    }

    /** A tap inside the ring reaches the TapListener; one outside it doesn't. */
    @Test
    public void tapOnlyInsideRing() {
        tap(150, 150);
        assertEquals(1, taps);
        // (10, 10) lies left of and above the 28 px edge of the ring's bounds.
        tap(10, 10);
        assertEquals(1, taps);
    }

    private String drawnTime() {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Index 0 expects the time to be the first text drawn; a new canvas per call keeps earlier
        // draws out of the events.
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    private void tap(float x, float y) {
        // DOWN then UP at the same point, both at time 0, make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
