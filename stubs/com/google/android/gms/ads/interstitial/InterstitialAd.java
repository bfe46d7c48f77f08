/* Stand-in for the Mobile Ads SDK's InterstitialAd: loads at once; show() counts the ad as shown
   (getShownCount(), resetShownCount() for tests) and reports it dismissed. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private static int shownCount;

    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd(adUnitId));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        shownCount++;
        Log.i("InterstitialAd", "Interstitial " + adUnitId + " shown over " + activity.getClass().getSimpleName());
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }

    /** Test hook: interstitials shown since the last reset. */
    public static int getShownCount() {
        return shownCount;
    }

    /** Test hook: sets the shown count back to 0. */
    public static void resetShownCount() {
        shownCount = 0;
    }
}
