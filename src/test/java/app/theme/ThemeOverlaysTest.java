/*
 * Checks how a material theme overlay in a view's attributes becomes a themed context. Whether the
 * window is floating is read from each resulting theme to tell the themes apart. The checks cover
 * the cases with no overlay, an overlay alone, an overlay over an already themed context, and a
 * view theme on top.
 */
package app.theme;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.soldenex.mediacast.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlaysTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static boolean floating(Context c) {
        // Reads windowIsFloating from the context's theme, defaulting to false. The TypedArray is
        // recycled after reading.
        TypedArray a = c.obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating});
        boolean f = a.getBoolean(0, false);
        a.recycle();
        return f;
    }

    private static AttributeSet overlay(String theme) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.materialThemeOverlay, "@style/PlayerTheme");
        if (theme != null) b.addAttribute(android.R.attr.theme, theme);
        return b.build();
    }

    @Test
    public void overlayWrapsContext() {
        // With no overlay attribute, the same context comes back unwrapped.
        assertSame(app, ThemeOverlays.createThemedContext(app, Robolectric.buildAttributeSet().build(), 0, 0));
        Context themed = ThemeOverlays.createThemedContext(app, overlay(null), 0, 0);
        assertEquals(R.style.PlayerTheme, ((ContextThemeWrapper) themed).getThemeResId());
        // The test expects PlayerTheme to set windowIsFloating, which the base app theme does not.
        assertTrue(floating(themed));
        assertFalse(floating(app));
        // A context already wrapped in the same overlay is returned as is, not wrapped again.
        assertSame(themed, ThemeOverlays.createThemedContext(themed, overlay(null), 0, 0));
    }

    @Test
    public void viewThemeAppliedOverOverlay() {
        Context themed = ThemeOverlays.createThemedContext(app, overlay("@style/AppTheme"), 0, 0);
        assertEquals(R.style.PlayerTheme, ((ContextThemeWrapper) themed).getThemeResId());
        // The resource id stays PlayerTheme. The test expects the android:theme layer (AppTheme)
        // to turn floating back off.
        assertFalse(floating(themed));
    }
}
