/*
 * Keeps an ad interval and a running event count for each of four ad-trigger events, plus one
 * banner value, in the default shared preferences. Interval getters default to -1 and count
 * getters default to 0. Each setter writes a single key and commits it synchronously.
 */
package ads.manager;

import android.content.Context;
import android.preference.PreferenceManager;

public class AdPreferences {
    public static int getBannerMainActivity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("banner_main_activity", -1);
    }

    /**
     * Counts start at 0, so on the first event the caller reads 0, adds 1 and stores 1.
     */
    public static int getCastDisconnectedAdCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cast_disconnected_ad_c", 0);
    }

    /**
     * When the key is unset, the -1 default makes showInterstitialIfDue skip the ad. A value of 0
     * shows an ad on every event, and a value n shows one whenever the count is a multiple of n.
     */
    public static int getCastDisconnectedAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cast_disconnected_ad", -1);
    }

    public static int getExpandedControllerAdCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("expanded_controller_ad_c", 0);
    }

    public static int getExpandedControllerAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("expanded_controller_ad", -1);
    }

    public static int getAfterSplashAdCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("after_splash_ad_c", 0);
    }

    public static int getAfterSplashAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("after_splash_ad", -1);
    }

    /**
     * Each count key is its interval key with a _c suffix, and the two are read together for each
     * event.
     */
    public static int getSwitchTabAdCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("switch_tab_ad_c", 0);
    }

    public static int getSwitchTabAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("switch_tab_ad", -1);
    }

    public static void setBannerMainActivity(Context context, int setBanner) {
        // commit writes synchronously before returning, so a read made right after this call sees
        // the new value. Its boolean result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("banner_main_activity", setBanner).commit();
    }

    /**
     * InterstitialAdManager writes the incremented count here on every event, before it checks for
     * pro users. The count therefore keeps advancing even when no ad can be shown.
     */
    public static void setCastDisconnectedAdCount(Context context, int setAdCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("cast_disconnected_ad_c", setAdCount).commit();
    }

    public static void setExpandedControllerAdCount(Context context, int setAdCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("expanded_controller_ad_c", setAdCount).commit();
    }

    public static void setSwitchTabAd(Context context, int setSwitchTab) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("switch_tab_ad", setSwitchTab).commit();
    }

    public static void setExpandedControllerAd(Context context, int setExpandedController) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("expanded_controller_ad", setExpandedController).commit();
    }

    public static void setAfterSplashAdCount(Context context, int setAfterSplash) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("after_splash_ad_c", setAfterSplash).commit();
    }

    public static void setAfterSplashAd(Context context, int setAfterSplashAd) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("after_splash_ad", setAfterSplashAd).commit();
    }

    public static void setCastDisconnectedAd(Context context, int setAd) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("cast_disconnected_ad", setAd).commit();
    }

    public static void setSwitchTabAdCount(Context context, int setSwitchTab) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("switch_tab_ad_c", setSwitchTab).commit();
    }
}
