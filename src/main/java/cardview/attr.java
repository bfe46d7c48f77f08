/*
 * Holds integer identifiers for card-view attributes as public constants. Most are initialized
 * inline, while cardViewStyle is a blank final set in the static block.
 */
package cardview;

public final class attr {

    public static final int cardBackgroundColor=0x7f04007c;
    public static final int cardCornerRadius=0x7f04007d;
    public static final int cardElevation=0x7f04007e;
    public static final int cardMaxElevation=0x7f040080;
    public static final int cardPreventCornerOverlap=0x7f040081;
    public static final int cardUseCompatPadding=0x7f040082;
    public static final int cardViewStyle;
    public static final int contentPadding=0x7f04010e;
    public static final int contentPaddingBottom=0x7f04010f;
    public static final int contentPaddingLeft=0x7f040111;
    public static final int contentPaddingRight=0x7f040112;
    public static final int contentPaddingTop=0x7f040114;

    static {
        // Because it is assigned here, cardViewStyle is not a compile-time constant, so it cannot
        // serve as a switch case label.
        cardViewStyle = 0x7f040083;
    }
}
