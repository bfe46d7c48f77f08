/*
 * Holds integer identifiers for card-view styles; CardView alone is assigned in the static block
 * rather than inline.
 */
package cardview;

public final class style {

    public static final int Base_CardView=0x7f110014;
    public static final int CardView;
    public static final int CardView_Dark=0x7f1100ec;
    public static final int CardView_Light=0x7f1100ed;
    static {
        CardView = 0x7f1100eb;
    }
}
