/* Stand-in for the Play services ads-identifier parcel helper: a boolean travels as the int 1 or 0. */
package ads.identifier;

import android.os.Parcel;

public class ParcelUtils {

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
