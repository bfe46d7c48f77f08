/* Stand-in for the Mobile Ads SDK's InitializationStatus: handed to the listener when initialization is done. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
