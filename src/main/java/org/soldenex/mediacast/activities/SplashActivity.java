/*
 * Gates app start behind a network connection, a fetched remote config, a check of the remove_ads
 * purchase and storage write permission, in that order. onCreate fetches the config, or shows a
 * retry dialog when offline, and onConfigResult then starts billing. The setup callback continues
 * straight on for pro users and otherwise first runs queryPurchases. proceedToNextScreen asks for
 * the permission through PermissionDialog when needed and otherwise opens MainActivity, or
 * PolicyActivity when a privacy policy URL exists and has not been accepted. onAllow2 requests the
 * permission and onAllow opens app settings, and declining finishes the activity.
 */
package org.soldenex.mediacast.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

import org.soldenex.mediacast.R;

import app.media.FolderStore;
import utils.NetworkUtils;
import app.media.RemoteConfig;

import dialogs.AdditionalPermissionDialog;
import dialogs.PermissionDialog;

import z1.a_2;
import z1.b_2;
import z1.c_2;
import z1.e_2;
import z1.g_2;
import z1.h_2;
import z1.i_2;
import z1.j_2;

public class SplashActivity extends AppCompatActivity implements RemoteConfig.ConfigCallback ,
        PermissionDialog.PermissionListener, AdditionalPermissionDialog.AdditionalPermissionListener {

    /**
     * Created in setupBilling; queryPurchases and acknowledgePurchase use it afterwards.
     */
    private c_2 billingClient;
    /**
     * Set from the most recent remove_ads purchase seen in queryPurchases and saved through
     * FolderStore.setPro.
     */
    private boolean adsRemoved;
    /**
     * The RemoteConfig instance used for the first fetch and for each retry from the offline
     * dialog.
     */
    private RemoteConfig networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        networkChecker = new RemoteConfig(this);

        if (NetworkUtils.isNetworkAvailable(this)) {
            networkChecker.fetchRemoteConfig(this);
        } else {
            showNoInternetDialog();
        }

    }

    private void requestStoragePermission() {
        // Request code 135 is the value onRequestPermissionsResult switches on; when the
        // permission is already granted, startup continues at once.
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    135);
        } else {
            proceedToNextScreen();
        }
    }

    private void setupBilling() {
        // The listener given here does nothing; purchases are read through queryPurchases instead.
        billingClient = c_2.c(this)
                .c(new j_2() {
                    @Override
                    public void a(g_2 billingResult, List<h_2> list) {

                    }
                }).b().a();


        billingClient.f(new e_2() {
            @Override
            public void a(g_2 billingResult) {

                // A failed setup skips the purchase query and falls through to
                // proceedToNextScreen, so startup still goes on.
                if (billingResult.b() != 0) {
                    Log.d("SplashActivity", "Problem setting up In-app Billing: " + billingResult.b() + "\n" + billingResult.a());
                } else {
                    // The BillingClient is ready. You can query purchases here.
                    Log.d("SplashActivity", "In-App billing success setup ");
                    if (FolderStore.isPro(getApplicationContext())) {
                        Log.d("SplashActivity", "is Pro" + billingResult.b());
                    } else {
                        Log.d("SplashActivity", "is not Pro" + billingResult.b());
                        // The return leaves the next step to queryPurchases' callback, so
                        // proceedToNextScreen runs once on this path.
                        queryPurchases();
                        return;
                    }
                }
               proceedToNextScreen();
            }

            @Override
            public void b() {

            }
        });
    }

    private void queryPurchases() {
        try {
            billingClient.d("inapp", new i_2() {
                @Override
                public void a(g_2 billingResult, List<h_2> list) {

                    // Only a zero result is read: each purchase whose e() list contains remove_ads
                    // is passed to acknowledgePurchase and sets the pro flag from b() == 1; any
                    // result then continues startup.
                    if (billingResult.b() == 0) {
                        for (h_2 purchase : list) {
                            ArrayList<String> purchaseSkus = (ArrayList<String>) purchase.e();
                            for (String sku : purchaseSkus) {
                                if (sku.equals("remove_ads")) {
                                    acknowledgePurchase(purchase);
                                    adsRemoved = (purchase.b() == 1);
                                    FolderStore.setPro(getApplicationContext(), adsRemoved);
                                    Log.d("SplashActivity", "Inventory query success: " + adsRemoved + purchase.b());
                                }
                            }
                        }
                    }
                    proceedToNextScreen();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // If the query cannot be started, the stored pro flag stays as it was and startup goes
            // on.
            proceedToNextScreen();
        }
    }
    void acknowledgePurchase(final h_2 purchase) {
        // Sends the acknowledgement only when b() is 1 and f() is false, building it from c(); the
        // callback ignores the result.
        if (purchase.b() == 1) {
            if (!purchase.f()) {
                a_2 acknowledgePurchase = a_2.b()
                        .b(purchase.c()).a();
                billingClient.a(acknowledgePurchase, new b_2() {
                    @Override
                    public void a(g_2 billingResult) {
                    }
                });
            }
        }
    }


    private void showNoInternetDialog() {


        // Not cancelable, so the user must either retry or close the app; Retry calls
        // fetchRemoteConfig again with the application context.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setCancelable(false)
                .setMessage(R.string.internet_connection_not_available)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        networkChecker.fetchRemoteConfig(getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.close_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    private void proceedToNextScreen() {
        // The permission is checked again here because this is the only place in this class that
        // leaves for the next screen.
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog dialog = PermissionDialog.newInstance();
            dialog.show(getSupportFragmentManager(), "askpermissiondialog");
        } else {

            if (NetworkUtils.isNetworkAvailable(this)) {
                Intent intent;
                // An accepted policy or a zero-length privacy policy URL goes to MainActivity;
                // otherwise PolicyActivity opens first.
                if (RemoteConfig.getBooleanPref("policy_accepted", this))

                    intent = new Intent(this, MainActivity.class);
                else if (RemoteConfig.getStringPref("privacy_policy_url", getApplicationContext()).length() == 0)
                    intent = new Intent(this, MainActivity.class);
                else
                    intent = new Intent(this, PolicyActivity.class);
                // NO_ANIMATION with finish() swaps the splash out without a transition and removes
                // it from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            } else {

                showNoInternetDialog();
            }
        }
    }

    @Override
    public void onDeny() {
        finish();
    }

    @Override
    public void onConfigResult(boolean result) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A successful fetch that still left no opensubs_endpoint in the default shared
        // preferences is handled like being offline; a failed fetch still goes on to billing.
        if (result &&!sharedPreferences.contains("opensubs_endpoint")) {
            showNoInternetDialog();

        } else  setupBilling();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 135:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proceedToNextScreen();
                } else {
                    // With no rationale allowed after a denial, AdditionalPermissionDialog is
                    // shown; otherwise PermissionDialog asks again.
                    if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        AdditionalPermissionDialog dialog = AdditionalPermissionDialog.newInstance();
                        dialog.show(getSupportFragmentManager(), "askaddpdf");
                    } else {
                        PermissionDialog dialog = PermissionDialog.newInstance();
                        dialog.show(getSupportFragmentManager(), "askpermissiondialog");
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs once per launch intent: when Play services are unavailable, the services_checked
        // extra is set and the activity recreated, and the extra makes the recreated activity skip
        // this check.
        if (getIntent() != null && !getIntent().hasExtra("services_checked")) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                getIntent().putExtra("services_checked", true);
                recreate();
            }
        }
    }


    @Override
    public void onAllow2() {
        // Asks the system for the permission, or continues at once when it is already granted.
        requestStoragePermission();
    }

    @Override
    public void onDeny2() {
        finish();
    }

    @Override
    public void onAllow() {
        // Opens this app's details page in system settings and closes the splash, so startup
        // begins again from the next launch.
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(settingsIntent);
        finish();
    }
}
