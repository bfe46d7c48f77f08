package ui.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

@SuppressWarnings("unused")
public class TypedArrayUtils {

    /**
     * Retrieve a {@link ColorStateList} from a {@link TypedArray}.
     * <p>
     * Unlike {@link TypedArray#getColorStateList(int)}, this first tries to load the referenced
     * resource via {@link TypedArray#getResourceId(int, int)}.
     *
     * @param c  Context to retrieve color state list
     * @param a  TypedArray to retrieve color from
     * @param id index to retrieve color from
     * @return ColorStateList specified by typed array index
     */
    public static ColorStateList getColorStateList(Context c, TypedArray a,
            int id) {
        // A resource reference is tried first so the compat loader can resolve it. A raw value, or
        // a failed load, falls through.
        if (a.hasValue(id)) {
            final int resourceId = a.getResourceId(id, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(c, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // On API 15 and below, fall back to a plain color value if one is set.
            final int color = a.getColor(id, -1);
            // -1 stands for unset, so a color whose int value is exactly -1 (opaque white,
            // 0xFFFFFFFF) is skipped here and reaches getColorStateList instead.
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }

        // Last fallback is whatever TypedArray yields, which is null when the attribute is not
        // defined.
        return a.getColorStateList(id);
    }

    /**
     * Version of {@link #getColorStateList(Context, TypedArray, int)} that reads from a
     * {@link TintTypedArray}.
     */
    public static ColorStateList getColorStateListCompat(Context c, TintTypedArray a,
                                                         int id) {
        // Same lookup order as the TypedArray overload. Keep the two in step.
        if (a.hasValue(id)) {
            final int resourceId = a.getResourceId(id, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(c, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // On API 15 and below, fall back to a plain color value if one is set.
            final int color = a.getColor(id, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }

        return a.getColorStateList(id);
    }

    /**
     * A wrapper around {@link TypedArray#getDimensionPixelSize(int, int)} which supports the
     * theme attribute indirection.
     * <p>
     * If the value at {@code index} is a theme attribute, it is resolved via the theme;
     * otherwise it is read with {@link TypedArray#getDimensionPixelSize(int, int)}.
     *
     * @param c            Context to retrieve dimension from.
     * @param a            The styled attributes set containing the index.
     * @param index        Index of attribute to retrieve; should contain a dimension.
     * @param defaultValue Value to return if the attribute is not defined or not a resource.
     * @return Attribute dimension value multiplied by the appropriate metric and truncated to
     * integer pixels, or defaultValue if the attribute is not defined or not a resource.
     */
    public static int getDimensionPixelSize(Context c, TypedArray a, int index,
            int defaultValue) {
        TypedValue value = new TypedValue();
        final boolean valid = a.getValue(index, value);
        // Only a theme attribute reference is resolved through the theme. Plain dimensions and
        // undefined values take the direct read.
        if (valid && value.type == TypedValue.TYPE_ATTRIBUTE) {
            // For TYPE_ATTRIBUTE, value.data holds the attribute id to look up in the theme.
            // defaultValue applies when the theme does not define it.
            TypedArray resolved = c.getTheme().obtainStyledAttributes(new int[]{value.data});
            int dimension = resolved.getDimensionPixelSize(0, defaultValue);
            // The one-off array is recycled after its single read.
            resolved.recycle();
            return dimension;
        } else {
            return a.getDimensionPixelSize(index, defaultValue);
        }
    }

    /**
     * Retrieve a {@link Drawable} from a {@link TypedArray}.
     * <p>
     * Unlike {@link TypedArray#getDrawable(int)}, this first tries to load the referenced
     * resource via {@link TypedArray#getResourceId(int, int)}.
     *
     * @param c  Context to retrieve drawable
     * @param a  TypedArray to retrieve drawable from
     * @param id index to retrieve drawable from
     * @return Drawable specified by typed array index
     */
    public static Drawable getDrawable(Context c, TypedArray a, int id) {
        // Same resource-first order as getColorStateList, but without the old-API plain color
        // fallback.
        if (a.hasValue(id)) {
            final int resourceId = a.getResourceId(id, 0);
            if (resourceId != 0) {
                Drawable value = AppCompatResources.getDrawable(c, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        // May be null when the index holds no value.
        return a.getDrawable(id);
    }

    /**
     * Returns the given {@code index} if it is defined in the given {@code a}. Otherwise, returns
     * {@code fallbackIndex}.
     *
     * @param a The styled attributes set.
     * @param index The index that should be used when it is defined.
     * @param fallbackIndex The index that should be used when {@code index} is not defined.
     */
    static int getAttrIndex(TypedArray a, int index, int fallbackIndex) {
        // Lets one attribute override another. TextAppearance uses this to prefer the app
        // fontFamily over android:fontFamily.
        if (a.hasValue(index)) {
            return index;
        } else {
            return fallbackIndex;
        }
    }

    /**
     * Creates a TextAppearance object from the style resource referenced at {@code index}.
     *
     * @return An instance of TextAppearance or null if no style resource is referenced there.
     */
    public static TextAppearance createTextAppearance(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            final int appearance = a.getResourceId(index, 0);
            // A zero resource id means no style is referenced, so null is returned rather than a
            // TextAppearance.
            if (appearance != 0) {
                return new TextAppearance(context, appearance);
            }
        }
        return null;
    }

    /**
     * Returns whether the current font scale is considered "large" or not.
     *
     * @return true if {@link android.content.res.Configuration#fontScale} is greater than or
     * equal to 1.3, false otherwise.
     * @see #isExtraLargeFontScale(Context)
     */
    public static boolean isLargeFontScale(Context context) {
        // Example: a font scale of 1.3 counts as large but not extra large, and 2.0 counts as
        // both.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Returns whether the current font scale is considered "extra large" or not.
     *
     * @return true if {@link android.content.res.Configuration#fontScale} is greater than or
     * equal to 2.0, false otherwise.
     * @see #isLargeFontScale(Context)
     */
    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2;
    }
}
