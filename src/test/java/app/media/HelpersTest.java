/*
 * Checks small view helpers: a square image view, clipboard text, and the bar and FAB animations.
 * The animations run on a paused Choreographer stepped in 16 ms frames. The static isAnimating
 * flag is shared between tests, so it is reset before each one.
 */
package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import org.soldenex.mediacast.views.SquareImageViewAutoResizable;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The flag is static, so a test that ended mid-animation would otherwise leak a true value
        // into the next one.
        ViewAnimations.isAnimating = false;
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The bound is inclusive, so run(0) still steps one frame. run(100) steps 7 frames (112 ms)
     * and run(500) steps 32 (512 ms).
     */
    private static void run(long ms) {
        for (long t = 0; t <= ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void squareImageTakesItsWidthAsHeight() {
        SquareImageViewAutoResizable v = new SquareImageViewAutoResizable(activity, null);
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(200, v.getMeasuredWidth());
        // The 50 px height spec is ignored, and the height copies the 200 px width.
        assertEquals(200, v.getMeasuredHeight());
    }

    @Test
    public void clipboardRoundTrip() {
        // The test expects null while the clipboard holds nothing.
        assertNull(ClipboardUtils.getClipboardText(RuntimeEnvironment.getApplication()));
        ClipboardUtils.copyToClipboard("/sdcard/Movies/Holiday.mp4", RuntimeEnvironment.getApplication());
        assertEquals("/sdcard/Movies/Holiday.mp4", ClipboardUtils.getClipboardText(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void barsSlideOutAndIn() {
        FrameLayout root = new FrameLayout(activity);
        View toolbar = new View(activity);
        BottomNavigationView bottom = new BottomNavigationView(activity, null);
        root.addView(toolbar, 100, 50);
        root.addView(bottom, 100, 50);
        activity.setContentView(root);
        // One frame lays out the views so they have sizes before the animation starts.
        run(0);
        ViewAnimations.slideOutBars(toolbar, bottom);
        run(100);
        // 112 ms in, the slide is still running.
        assertTrue(ViewAnimations.isAnimating);
        run(500);
        assertFalse(ViewAnimations.isAnimating);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        ViewAnimations.slideInBars(toolbar, bottom);
        run(100);
        assertTrue(ViewAnimations.isAnimating);
        // While sliding in, the bottom bar stays INVISIBLE until the animation ends.
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        run(500);
        assertFalse(ViewAnimations.isAnimating);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void fabHidesThenShows() {
        View fab = new View(activity);
        activity.setContentView(fab);
        run(0);
        ViewAnimations.hideFab(fab);
        // Hiding leaves the FAB VISIBLE until the animation finishes. After about 1 s it is GONE
        // with scale 0.
        assertEquals(View.VISIBLE, fab.getVisibility());
        run(1000);
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(0f, fab.getScaleX(), 0.001);
        ViewAnimations.showFab(fab);
        // Showing makes the FAB VISIBLE at once, and its alpha reaches 1 by the end.
        assertEquals(View.VISIBLE, fab.getVisibility());
        run(1000);
        assertEquals(1f, fab.getAlpha(), 0.001);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
