/* Stand-in for the Mobile Ads SDK's FullScreenContentCallback: what became of a shown full-screen ad. */
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
