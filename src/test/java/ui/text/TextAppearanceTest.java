/*
 * Checks TextAppearance, which reads a text appearance style into fields (size, color, typeface
 * index, font family) and applies them to a TextPaint. It also checks
 * TypedArrayUtils.createTextAppearance, which builds a TextAppearance from a styled attribute.
 * Font results come back through one shared callback, which keeps the last typeface in got and the
 * last failure reason in failed.
 */
package ui.text;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextAppearanceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Typeface[] got = new Typeface[1];
    private int[] failed = {0};
    private final TextAppearanceFontCallback callback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrieved(Typeface typeface, boolean sync) {
            got[0] = typeface;
        }

        @Override
        public void onFontRetrievalFailed(int reason) {
            failed[0] = reason;
        }
    };

    private float sp(float v) {
        // Converts sp to pixels the way the style sizes are resolved; TextAppearance.Large is
        // 22sp.
        return v * ctx.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void frameworkStyleAppliedToPaint() {
        TextAppearance t = new TextAppearance(ctx, android.R.style.TextAppearance_Large);
        assertEquals(sp(22), t.textSize, 0.01);
        TypedArray a = ctx.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        int primary = a.getColorStateList(0).getDefaultColor();
        a.recycle();
        // The style's color is the theme's textColorPrimary, so the expected value is read from
        // the theme rather than fixed.
        assertEquals(primary, t.textColor.getDefaultColor());
        // Index 1 is sans in the textAppearance typeface enum, and there is no family, so the
        // typeface is SANS_SERIF at NORMAL weight.
        assertEquals(1, t.typefaceIndex);
        assertNull(t.fontFamily);

        TextPaint paint = new TextPaint();
        t.applyToPaint(ctx, paint, callback);
        assertEquals(sp(22), paint.getTextSize(), 0.01);
        assertEquals(primary, paint.getColor());
        assertEquals(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL), t.getTypeface());
        // applyToPaint puts the same Typeface object on the paint and also hands it to the
        // callback.
        assertSame(t.getTypeface(), paint.getTypeface());
        assertSame(t.getTypeface(), got[0]);
    }

    @Test
    public void createTextAppearanceOnlyForReferencedStyle() {
        int[] attr = {android.R.attr.textAppearance};
        TypedArray a = ctx.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@android:style/TextAppearance.Small").build(), attr);
        // A referenced style yields an appearance (Small is 14sp), while @null yields null instead
        // of a default appearance.
        assertEquals(sp(14), TypedArrayUtils.createTextAppearance(ctx, a, 0).textSize, 0.01);
        a = ctx.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@null").build(), attr);
        assertNull(TypedArrayUtils.createTextAppearance(ctx, a, 0));
    }

    @Test
    public void familyNamedByStringResourceFallsBackToName() {
        TextAppearance t = new TextAppearance(ctx, android.R.style.TextAppearance_Material_Body1);
        // Body1 names its family by a string resource, so fontFamily holds a name.
        assertNotNull(t.fontFamily);
        t.fetchFont(ctx, callback);
        // Fetching by that name reports failure with reason 1, then falls back to
        // Typeface.create(name, NORMAL).
        assertEquals(1, failed[0]);
        assertEquals(Typeface.create(t.fontFamily, Typeface.NORMAL), t.getTypeface());
    }
}
