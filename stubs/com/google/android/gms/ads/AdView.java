/* Stand-in for the Mobile Ads SDK's AdView: the banner; loadAd marks it loaded (isLoaded()) and it takes a
   standard banner's room (320x50 dp), none before. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(loaded ? (int) (320 * dp) : 0, widthSpec),
                resolveSize(loaded ? (int) (50 * dp) : 0, heightSpec));
    }

    public boolean isLoaded() {
        return loaded;
    }
}
