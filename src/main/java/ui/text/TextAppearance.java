package ui.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * A wrapper for a text appearance style. Reads its attributes from a text appearance
 * style definition.
 *
 */
@SuppressWarnings("unused")
public class TextAppearance {
    /**
     * Not final. Callers may change it, and applyTypefaceToPaint always writes the current value
     * to the paint.
     */
    public float textSize;
    public final ColorStateList textColor;

    // The parsed values from the text appearance. Defaults are provided in case the TextAppearance does not define one
    // of these attributes.
    public final int textStyle; //Default is Typeface.NORMAL
    public final int typefaceIndex; //Default is 1 (sans serif)
    public final String fontFamily; //Default is null
    public final float letterSpacing; // Default is 0
    public final boolean hasLetterSpacing;
    public final ColorStateList shadowColor; //Default is null
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius; // Default is 0

    private final int fontFamilyResId;
    private boolean fontResolved = false;
    private Typeface font;


    /**
     * Reads the style into fields once. Letter spacing comes from a separate styleable set, so a
     * second array is obtained. Each array is recycled after use.
     */
    public TextAppearance(Context context, int id) {
        TypedArray a = context.obtainStyledAttributes(id, R.styleable.TextAppearance);
        textSize = a.getDimension(R.styleable.TextAppearance_android_textSize, 0);
        textColor = TypedArrayUtils.getColorStateList(context, a, R.styleable.TextAppearance_android_textColor);

        TypedArrayUtils.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorHint);
        TypedArrayUtils.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorLink);

        textStyle = a.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
        typefaceIndex = a.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // The app-namespace fontFamily wins. android:fontFamily is used only when it is unset.
        int fontFamilyName = TypedArrayUtils.getAttrIndex(a, R.styleable.TextAppearance_fontFamily, R.styleable.TextAppearance_android_fontFamily);
        // Nonzero only when the family refers to a font resource. Zero means a plain family name
        // or nothing, and fetchFont then finishes synchronously.
        fontFamilyResId = a.getResourceId(fontFamilyName, 0);
        fontFamily = a.getString(fontFamilyName);
        a.getBoolean(R.styleable.TextAppearance_textAllCaps, false);

        shadowColor = TypedArrayUtils.getColorStateList(context, a, R.styleable.TextAppearance_android_shadowColor);
        shadowDx = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        shadowDy = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        shadowRadius = a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        a.recycle();

        // Letter spacing is applied only from API 21, so earlier versions record it as absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray aLetterSpacing = context.obtainStyledAttributes(id,
                    R.styleable.MaterialTextAppearance);
            // Separates an explicit 0 from not set, so the paint keeps its own spacing when the
            // style defines none.
            hasLetterSpacing =
                    aLetterSpacing.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
            letterSpacing =
                    aLetterSpacing.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0);
            aLetterSpacing.recycle();

        } else {
            hasLetterSpacing = false;
            letterSpacing = 0f;
        }
    }

    /**
     * Resolves the font from the font family name or the typeface index if no font is set yet.
     */
    private void updateTypeface() {
        // Try the font family name first, then fall back to the typeface index.
        if (font == null && fontFamily != null) {
            // A font that is already resolved is left untouched.
            font = Typeface.create(fontFamily, textStyle);
        }

        if (font == null) {
            // Any index other than 1, 2 or 3, including 0, uses the default typeface.
            switch (typefaceIndex) {
                case 1: // sans
                    font = Typeface.SANS_SERIF;
                    break;

                case 2: // serif
                    font = Typeface.SERIF;
                    break;

                case 3: // monospace
                    font = Typeface.MONOSPACE;
                    break;
                default:
                    font = Typeface.DEFAULT;
                    break;
            }
            // Applies textStyle on top of the chosen family; for example, SERIF with BOLD gives
            // bold serif.
            font = Typeface.create(font, textStyle);
        }
    }

    private boolean isFontResourceAvailable(Context context) {
        // True when synchronous loading is configured, or when the font resource is already
        // cached. A zero resource id never counts as cached.
        return TextAppearanceConfig.shouldLoadSynchronously()
                || (fontFamilyResId != 0
                    ? ResourcesCompat.getCachedFont(context, fontFamilyResId)
                    : null) != null;
    }

    /**
     * Returns the font for this text style. The font is a combination of the typeface and style in this TextAppearance.
     */
    public Typeface getTypeface() {
        updateTypeface();
        return font;
    }

    /**
     * Synchronously loads the font for this text style, or returns it if it was already resolved.
     */
    public Typeface loadTypeface(Context context) {
        // Memoized. Once resolved, the stored font is returned without touching resources again.
        if (fontResolved) {
            return font;
        }
        // Restricted contexts skip resource loading and go straight to the name or index fallback.
        if (!context.isRestricted()) {
            try {
                font = ResourcesCompat.getFont(context, fontFamilyResId);
                if (font != null) {
                    font = Typeface.create(font, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // Falls back to the family name or typeface index below.
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }
        // Fills in a font when loading failed or was skipped, so the returned font is never left
        // unset.
        updateTypeface();
        fontResolved = true;
        return font;
    }

    /**
     * Applies the current typeface to the paint, then fetches the font via
     * {@link #fetchFont(Context, TextAppearanceFontCallback)} and applies it again once it is retrieved.
     */
    public void updateDrawState(
            final Context context, final TextPaint tp, final TextAppearanceFontCallback fontCallback) {
        // Applies the best available typeface now, so text draws while the fetch is pending. The
        // callback reapplies the final typeface.
        applyTypefaceToPaint(tp, getTypeface());

        fetchFont(
                context,
                new TextAppearanceFontCallback() {
                    @Override
                    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
                        // May run inside fetchFont, before updateDrawState returns.
                        applyTypefaceToPaint(tp, typeface);
                        fontCallback.onFontRetrieved(typeface, fontResolvedSynchronously);
                    }

                    @Override
                    public void onFontRetrievalFailed(int reason) {
                        fontCallback.onFontRetrievalFailed(reason);
                    }
                });
    }

    /**
     * Asynchronously fetches the font described by this style. {@link TextAppearanceFontCallback}'s
     * callback methods will be triggered once the Typeface has been resolved.
     * <p>
     * This is similar to {@link #loadTypeface(Context)} except that it will load the font asynchronously.
     */
    public void fetchFont(Context context, final TextAppearanceFontCallback fontCallback) {
        // Resolves what is possible now. Only the loadTypeface path can mark the font resolved
        // here.
        if (isFontResourceAvailable(context)) {
            loadTypeface(context);
        } else {
            updateTypeface();
        }

        // With no font resource there is nothing to fetch, so the name or index font is final.
        if (fontFamilyResId == 0) {
            fontResolved = true;
        }

        // The synchronous path calls back before this method returns, with
        // fontResolvedSynchronously set to true.
        if (fontResolved) {
            fontCallback.onFontRetrieved(font, true);
            return;
        }

        try {
            ResourcesCompat.getFont(
                    context,
                    fontFamilyResId,
                    new ResourcesCompat.FontCallback() {
                        @Override
                        public void onFontRetrievalFailed(int reason) {
                            // Marked resolved even on failure, so later calls report the fallback
                            // font instead of requesting again.
                            fontResolved = true;
                            fontCallback.onFontRetrievalFailed(reason);
                        }

                        @Override
                        public void onFontRetrieved(Typeface typeface) {
                            // The style is applied to the fetched typeface, just as in
                            // loadTypeface.
                            font = Typeface.create(typeface, textStyle);
                            fontResolved = true;
                            fontCallback.onFontRetrieved(font, false);
                        }
                    },
                    null);
        } catch (Resources.NotFoundException e) {
            // A missing resource is reported as reason 1 and any other error as -3.
            fontResolved = true;
            fontCallback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontResolved = true;
            fontCallback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * Updates a TextPaint to the text appearance described by this TextAppearance instance.
     */
    public void applyToPaint(
            Context context, TextPaint textPaint, TextAppearanceFontCallback fontCallback) {
        // Font first, then color and shadow on top. The font may be applied again later through
        // fontCallback.
        applyToPaintWithFont(context, textPaint, fontCallback);

        // Uses the color for the paint's drawableState, or the default color when no state
        // matches. Black when no textColor is set.
        final int jc = textColor != null ?
                textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor()) :
                Color.BLACK;
        textPaint.setColor(jc);

        final float sr = shadowRadius;
        final float dx = shadowDx;
        final float dy = shadowDy;
        // A transparent color when no shadow color is set, so the shadow layer draws nothing
        // visible.
        final int color = shadowColor != null ?
                shadowColor.getColorForState(textPaint.drawableState, shadowColor.getDefaultColor()) :
                Color.TRANSPARENT;
        textPaint.setShadowLayer(sr, dx, dy, color);
    }

    /**
     * Applies the font of this text appearance to a TextPaint, loading it synchronously when
     * possible and asynchronously otherwise.
     */
    public void applyToPaintWithFont(
            Context context, TextPaint textPaint, TextAppearanceFontCallback fontCallback) {
        if (isFontResourceAvailable(context)) {
            applyTypefaceToPaint(textPaint, loadTypeface(context));
        } else {
            updateDrawState(context, textPaint, fontCallback);
        }
    }

    public void applyTypefaceToPaint(TextPaint tp, Typeface typeface) {
        tp.setTypeface(typeface);

        // Enable fake bold and italic as necessary.
        int didTypefaceChange = textStyle & ~typeface.getStyle();
        tp.setFakeBoldText((didTypefaceChange & Typeface.BOLD) != 0);
        // A -0.25 horizontal skew stands in for italic.
        tp.setTextSkewX((didTypefaceChange & android.graphics.Typeface.ITALIC) != 0
                ? -0.25f
                : 0);

        tp.setTextSize(textSize);
        // Set only when the style defined letter spacing, leaving the paint's own value otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasLetterSpacing) {
            tp.setLetterSpacing(letterSpacing);
        }
    }
}
