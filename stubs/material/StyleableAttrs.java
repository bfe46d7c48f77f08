/* Stand-in for Material's R.styleable entries that TextAppearance reads: each attribute array sorted by
   attribute id, as obtainStyledAttributes requires, with the index of each attribute in it. */
package material;

public final class StyleableAttrs {

    public static final int[] TextAppearance = {
            android.R.attr.textSize,            // 0x01010095
            android.R.attr.typeface,            // 0x01010096
            android.R.attr.textStyle,           // 0x01010097
            android.R.attr.textColor,           // 0x01010098
            android.R.attr.textColorHint,       // 0x0101009a
            android.R.attr.textColorLink,       // 0x0101009b
            android.R.attr.shadowColor,         // 0x01010161
            android.R.attr.shadowDx,            // 0x01010162
            android.R.attr.shadowDy,            // 0x01010163
            android.R.attr.shadowRadius,        // 0x01010164
            android.R.attr.textAllCaps,         // 0x0101038c
            android.R.attr.fontFamily,          // 0x010103ac
            com.google.android.material.R.attr.fontFamily, // 0x7f......: app ids come after every framework id
    };
    public static final int TextAppearance_android_textSize = 0;
    public static final int TextAppearance_android_typeface = 1;
    public static final int TextAppearance_android_textStyle = 2;
    public static final int TextAppearance_android_textColor = 3;
    public static final int TextAppearance_android_textColorHint = 4;
    public static final int TextAppearance_android_textColorLink = 5;
    public static final int TextAppearance_android_shadowColor = 6;
    public static final int TextAppearance_android_shadowDx = 7;
    public static final int TextAppearance_android_shadowDy = 8;
    public static final int TextAppearance_android_shadowRadius = 9;
    /** textAllCaps is read as android:textAllCaps; there is no app-namespace one. */
    public static final int TextAppearance_textAllCaps = 10;
    public static final int TextAppearance_android_fontFamily = 11;
    /** The app-namespace fontFamily (app:fontFamily). */
    public static final int TextAppearance_fontFamily = 12;

    public static final int[] MaterialTextAppearance = {
            android.R.attr.letterSpacing,       // 0x010104b6
    };
    public static final int MaterialTextAppearance_android_letterSpacing = 0;
}
