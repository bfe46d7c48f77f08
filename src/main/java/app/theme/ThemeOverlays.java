package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Manages initializing a ContextWrapper with a Theme Overlay. The theme attribute
 * R.attr.materialThemeOverlay defines which theme overlay resource should be applied.
 */
public class ThemeOverlays {

    /** Theme attributes that we'll check for a theme resource. */
    private static final int[] THEME_ATTRS = new int[] {
            android.R.attr.theme,
            R.attr.theme
    };

    /** Helper array to read the material theme overlay. */
    private static final int[] OVERLAY_ATTRS = new int[] {
            R.attr.materialThemeOverlay
    };

    /** Returns a safely resolved theme resource from the given theme attrs. */
    private static int readThemeAttr(Context context, AttributeSet attrs) {
        // Index 0 is android:theme and index 1 is the app-namespace theme, matching the order of
        // THEME_ATTRS.
        TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int theme = ta.getResourceId(0, 0);
        int themeAttr = ta.getResourceId(1, 0);
        ta.recycle();
        // The framework android:theme wins; the app attribute is used only when the framework one
        // is unset (0).
        return theme == 0 ? themeAttr : theme;
    }

    /** Returns the theme overlay resource. */
    private static int readOverlayAttr(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        // Unlike readThemeAttr, this lookup honours defStyleAttr and defStyleRes, so a default
        // style can supply the overlay.
        TypedArray ta = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr,
                defStyleRes);
        int themeOverlay = ta.getResourceId(0, 0);
        ta.recycle();
        return themeOverlay;
    }

    /**
     * Returns a themed context if the given attrs define a theme overlay and returns the same
     * context otherwise.
     */
    public static Context createThemedContext(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        int themeOverlay = readOverlayAttr(context, attrs, defStyleAttr, defStyleRes);
        // Skips rewrapping when the context already carries exactly this overlay, so nested views
        // don't stack the same wrapper twice.
        boolean alreadyThemed = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == themeOverlay;
        if (themeOverlay == 0 || alreadyThemed) {
            return context;
        }

        // Wrap context in the theme overlay, then apply the view's own theme on top.
        Context themedContext = new ContextThemeWrapper(context, themeOverlay);
        int theme = readThemeAttr(context, attrs);
        if (theme != 0) {
            // force=true lets the view's own theme override values the overlay already set.
            themedContext.getTheme().applyStyle(theme, true);
        }
        return themedContext;
    }
}
