/* Stand-in for Play services' GoogleApiAvailability: l() the instance, g(context) availability; present (SUCCESS). */
package com.google.android.gms.common;

import android.content.Context;

public class e_2 {

    private static final e_2 INSTANCE = new e_2();

    /** The instance. */
    public static e_2 l() {
        return INSTANCE;
    }

    /** Is Play services available. */
    public int g(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
