/*
 * Loads Mobile Ads interstitials and banners and decides, for each event, whether to show an
 * interstitial. Each event handler bumps a persisted counter and passes it, with that event's
 * interval, to showInterstitialIfDue. That method shows the cached ad or starts a load that shows
 * the ad when it arrives. Once a shown ad is dismissed or fails to show, the cache is cleared and
 * a fresh ad is preloaded.
 */
package ads.manager;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.soldenex.mediacast.R;

import app.media.FolderStore;

public class InterstitialAdManager {

    /**
     * The cached ad, ready to show. It is null until the first load succeeds and becomes null
     * again once a shown ad is dismissed or fails to show.
     */
    private InterstitialAd interstitialAd;
    /** A load that shows its ad on arrival is in flight; due events wait for it. */
    private boolean showPending;
    private Activity activity;
    private OnInitializationCompleteListener initListener;

    public InterstitialAdManager(Activity activity, OnInitializationCompleteListener listener) {
        this.activity = activity;
        this.initListener = listener;
        // The constructor starts a preload. If that throws, it falls back to initializing the SDK
        // with the listener and does not retry the load.
        try {
            if (interstitialAd == null) {
                loadInterstitial(false);
            }
        } catch (Exception e) {
            initializeAds(activity, listener);
            e.printStackTrace();
        }
    }

    private void loadInterstitial(boolean showIfLoaded) {
        final AdRequest request = new AdRequest.Builder().build();

        // The callback captures showIfLoaded. A load started by showInterstitialIfDue shows its ad
        // as soon as it arrives, while a preload only caches it.
        InterstitialAd.load(activity, activity.getString(R.string.admob_interstitial_id), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                InterstitialAdManager.this.interstitialAd = interstitialAd;

                InterstitialAdManager.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Clearing the field before reloading keeps a used ad from being shown
                        // twice. The new load is a plain preload.
                        InterstitialAdManager.this.interstitialAd = null;
                        loadInterstitial(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        InterstitialAdManager.this.interstitialAd = null;
                        loadInterstitial(false);
                    }
                });

                if (showIfLoaded) {
                    showPending = false;
                    InterstitialAdManager.this.interstitialAd.show(activity);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
                // A failed show-on-load clears the flag so that a later due event can try again. A
                // failed preload leaves the flag alone and is not retried here.
                if (showIfLoaded) showPending = false;
            }
        });
    }

    private void showInterstitialIfDue(int adInterval, int counter, Activity activity) {
        if (!FolderStore.isPro(activity)) {
            if (adInterval == -1) {
                return;
            }

            // With interval 3, counts 3, 6 and 9 show an ad and every other count skips it.
            // Interval 0 short-circuits the check, so counter % 0 is never evaluated and no
            // division by zero is thrown.
            if ((adInterval == 0) || (counter % adInterval == 0)) {
                if (interstitialAd != null) {
                    // The ad is shown on the activity given to the constructor. The activity
                    // parameter is used only for the pro check.
                    interstitialAd.show(this.activity);
                } else if (!showPending) {
                    showPending = true;
                    loadInterstitial(true);
                }
            }
        }
    }

    //Init
    public void initializeAds(Activity activity, OnInitializationCompleteListener listener) {
        MobileAds.initialize(activity, listener);
    }

    //Banners
    public void loadBanner(AdView mAdView, Activity activity) {
        if (!FolderStore.isPro(activity)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    //Interstitials
    public void onBannerEvent(Activity activity) {
        int interval = AdPreferences.getCastDisconnectedAd(activity);
        int counter = AdPreferences.getCastDisconnectedAdCount(activity) + 1;
        // The count is stored before the pro check, so it advances on every event.
        // showInterstitialIfDue then repeats the pro check itself.
        AdPreferences.setCastDisconnectedAdCount(activity, counter);

        if (!FolderStore.isPro(activity)) {
            showInterstitialIfDue(interval, counter, activity);
        }
    }

    public void onExpandedControllerEvent(Activity activity) {
        final int interval = AdPreferences.getExpandedControllerAd(activity);
        final int counter = AdPreferences.getExpandedControllerAdCount(activity) + 1;
        AdPreferences.setExpandedControllerAdCount(activity, counter);

        if (!FolderStore.isPro(activity)) {
            showInterstitialIfDue(interval, counter, activity);
        }
    }

    public void onAfterSplashEvent(Activity activity) {
        final int interval = AdPreferences.getAfterSplashAd(activity);
        final int counter = AdPreferences.getAfterSplashAdCount(activity) + 1;
        AdPreferences.setAfterSplashAdCount(activity, counter);

        if (!FolderStore.isPro(activity)) {
            showInterstitialIfDue(interval, counter, activity);
        }
    }

    public void onSwitchTabEvent(Activity activity) {
        final int interval = AdPreferences.getSwitchTabAd(activity);
        final int counter = AdPreferences.getSwitchTabAdCount(activity) + 1;
        AdPreferences.setSwitchTabAdCount(activity, counter);

        if (!FolderStore.isPro(activity)) {
            showInterstitialIfDue(interval, counter, activity);
        }
    }
}
