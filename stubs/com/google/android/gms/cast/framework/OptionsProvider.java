/* Stand-in for the Cast framework's OptionsProvider: the app's class that the manifest names gives the CastOptions. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List getAdditionalSessionProviders(Context context);
}
