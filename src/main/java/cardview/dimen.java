/*
 * Holds integer identifiers for card-view dimensions; only cardview_compat_inset_shadow is
 * assigned later, in the static block.
 */
package cardview;

public final class dimen {

    public static  final int cardview_compat_inset_shadow;

    public static  final int cardview_default_elevation=0x7f070058;

    public static  final int cardview_default_radius=0x7f070059;

    static {
        cardview_compat_inset_shadow=0x7f070057;
    }
}
