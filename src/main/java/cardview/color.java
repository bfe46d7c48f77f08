/*
 * Holds four integer identifiers for card-view colors, each a blank final set in the static block,
 * so none is a compile-time constant.
 */
package cardview;

public final class color {

    public static final int cardview_dark_background;
    public static final int cardview_light_background;
    public static final int cardview_shadow_end_color;
    public static final int cardview_shadow_start_color;

    static {
        cardview_dark_background=0x7f06002e;
        cardview_light_background=0x7f06002f;
        cardview_shadow_end_color=0x7f060030;
        cardview_shadow_start_color=0x7f060031;
    }
}
