/*
 * Loads the policy page into a WebView and waits for the user's choice: accepting stores
 * policy_accepted through RemoteConfig, starts MainActivity and finishes this screen, and
 * declining only finishes it.
 */
package org.soldenex.mediacast.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.soldenex.mediacast.R;

import app.media.RemoteConfig;

/**
 * Shows the privacy policy (privacy_policy_url) until the user accepts it; accepting is remembered
 * as policy_accepted and opens MainActivity, declining closes the app.
 */
public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        WebView webView = (WebView) findViewById(R.id.policyWebView);
        // With a WebViewClient set, links open inside the WebView instead of in a separate
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(RemoteConfig.getStringPref("privacy_policy_url", getApplicationContext()));

        findViewById(R.id.btnAcceptPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteConfig.setBooleanPref("policy_accepted", true, getApplicationContext());
                startActivity(new Intent(PolicyActivity.this, MainActivity.class));
                // Finishing here means Back from MainActivity does not return to the policy.
                finish();
            }
        });
        findViewById(R.id.btnDeclinePolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
