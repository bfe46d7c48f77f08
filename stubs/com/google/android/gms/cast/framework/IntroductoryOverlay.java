/* Stand-in for the Cast framework's IntroductoryOverlay: a text over the activity that points at the Cast
   button; a tap dismisses it and tells the listener. Single-time overlays show once per install. */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IntroductoryOverlay {

    /** The overlay's dismiss listener. */
    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    /** Builder. */
    public static class Builder {

        private final IntroductoryOverlay overlay = new IntroductoryOverlay();

        public Builder(Activity activity, MenuItem item) {
            overlay.activity = activity;
            overlay.item = item;
        }

        public Builder setTitleText(int textRes) {
            overlay.textRes = textRes;
            return this;
        }

        public Builder setOverlayColor(int colorRes) {
            overlay.colorRes = colorRes;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            overlay.listener = listener;
            return this;
        }

        public Builder setSingleTime() {
            overlay.singleTime = true;
            return this;
        }

        public IntroductoryOverlay build() {
            return overlay;
        }
    }

    private static final String PREFS = "cast_introductory_overlay";

    private Activity activity;
    private MenuItem item;
    private int textRes;
    private int colorRes;
    private OnOverlayDismissedListener listener;
    private boolean singleTime;
    private TextView view;

    /** Shows the overlay. */
    public void show() {
        if (view != null || activity.isFinishing() || (item != null && !item.isVisible())) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (singleTime) {
            if (prefs.getBoolean("shown", false)) {
                return;
            }
            prefs.edit().putBoolean("shown", true).apply();
        }
        // The overlay is a plain TextView filling the whole window, and the menu item only gates
        // showing through its visibility; it is not highlighted, as the Cast SDK's overlay
        // highlights the Cast button.
        view = new TextView(activity);
        if (textRes != 0) {
            view.setText(textRes);
        }
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        if (colorRes != 0) {
            view.setBackgroundColor(activity.getResources().getColor(colorRes, activity.getTheme()));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** Dismisses the overlay and tells the listener. */
    public void remove() {
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        if (listener != null) {
            listener.onOverlayDismissed();
        }
    }
}
