/*
 * Shows the preference screen with a toolbar and handles its actions: a video-length filter, a
 * language choice, links for rating, contact, website and privacy policy, an excluded-folders
 * screen and a remove_ads purchase. onCreate applies the theme and inserts the toolbar above the
 * preference list. onPostCreate then loads the preference XML, starts billing through
 * billingClient and, if the launching intent carries buy_pro, starts the purchase one second
 * later. When billingClient reports a zero setup result, the remove_ads entry is updated from
 * FolderStore.isPro, and a remove_ads purchase with b() of 1 sets the pro flag and relaunches the
 * app. Changing the filter or opening excluded folders sets result code 1.
 */
package org.soldenex.mediacast.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.soldenex.mediacast.R;

import app.media.FolderStore;
import app.media.RemoteConfig;

import z1.c_2;
import z1.e_2;
import z1.f_2;
import z1.g_2;
import z1.h_2;
import z1.j_2;
import z1.k_2;
import z1.l_2;
import z1.m_2;

/**
 * The settings activity.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Built in setupBilling during onPostCreate; launchRemoveAdsPurchase uses it, so a purchase
     * must only start after that.
     */
    private c_2 billingClient;
    /**
     * The LinearLayout three levels above the preference list, into which onCreate inserts the
     * toolbar at index 0.
     */
    private LinearLayout toolbarHost;
    private Preference storagePathPreference;


    /**
     * Acts only when the first entry of e() is remove_ads and b() returns 1; it then stores the
     * pro flag, shows a toast and relaunches the app through restartApp.
     */
    private void handlePurchase(h_2 purchase) {
        if (((String) purchase.e().get(0)).equals("remove_ads") && purchase.b() == 1) {
            Log.d("SettingsAct", "Success purchasing: " );
            FolderStore.setPro(this, true);
            Toast.makeText(this, R.string.ads_removed_msg, Toast.LENGTH_LONG).show();
            restartApp();
        }
    }

    /**
     * The listener handed to c(...) receives purchase lists: a b() of 0 with a non-null list sends
     * each entry to handlePurchase, and every other result is ignored. f(...) then starts setup,
     * and its callback sets the remove_ads entry.
     */
    private void setupBilling(final Activity activity) {
        billingClient = c_2.c(this)
                .c(new j_2() {
                    @Override
                    public void a(g_2 billingResult, List<h_2> list) {
                        if (billingResult.b() == 0 && list != null) {
                            for (h_2 purchase : list) {
                                handlePurchase(purchase);
                            }
                        } else if (billingResult.b() == 1) {
                        } else {
                        }
                    }
                }).b().a();


        billingClient.f(new e_2() {
            @Override
            public void a(g_2 billingResult) {
                // On a non-zero result the remove_ads entry keeps its state from the preference
                // XML.
                if (billingResult.b() != 0) {
                    Log.d("SettingsAct", "Problem setting up In-app Billing: " + billingResult.a());
                } else {
                    Log.d("SettingsAct", "In-App billing success setup "+ billingResult.a());
                    // A pro user gets a disabled entry with a success title so the purchase cannot
                    // be started again; others get the normal title and an enabled entry.
                    if (FolderStore.isPro(activity)) {
                        Log.d("SettingsAct", "is Pro");
                        findPreference("remove_ads").setTitle("Ads removed successfully!");
                        findPreference("remove_ads").setEnabled(false);
                    } else {
                        findPreference("remove_ads").setTitle(activity.getString(R.string.remove_ads));
                        findPreference("remove_ads").setEnabled(true);
                        Log.d("SettingsAct", "is not Pro");
                    }
                }

            }
            @Override
            public void b() {

            }
        });
    }

    /**
     * Helper method to determine if the Settings are displayed at all
     *
     * @param context A Context instance.
     * @return boolean to indicate whether the settings are displayed or not.
     */
    private static boolean isSettingsEnabled(final Context context) {
        // Always true, so setupPreferences always loads the XML and onIsMultiPane always returns
        // false.
        return true;
    }

    /**
     * Helper method to determine if the device has an extra-large screen.
     */
    private static boolean isLargeScreen(final Context context) {
        // Keeps only the size bits of screenLayout; only the XLARGE bucket or larger passes.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void restartApp() {
        // Starts the app's launch activity again; CLEAR_TOP with NEW_TASK clears activities above
        // it in its task so it comes up fresh.
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }


    /**
     * Set up all Preferences defined in xml and adds appropriate listeners
     * for Preferences
     */
    @SuppressWarnings("deprecation")
    private void setupPreferences() {
        if (!SettingsActivity.isSettingsEnabled(this)) {
            return;
        }

        // Must come before every findPreference call below, each of which looks up a key defined
        // in this XML.
        addPreferencesFromResource(R.xml.preferences);

        findPreference("view_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openPrivacyPolicy();
                // Returning false leaves the click unconsumed, so the default preference handling
                // also runs.
                return false;
            }
        });

        findPreference("exclude_scan_dummy_pref").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sets result code 1 before leaving, the same code the filter listener below sets.
                setResult(1, new Intent());
                startActivity(new Intent(getApplicationContext(), ExcludedFoldersActivity.class));
                return true;
            }
        });

        //set current value for filter preference
        final ListPreference filterListPreference = (ListPreference) findPreference("hide_videos_by_length");
        // The initial summary is the label of the currently stored entry.
        filterListPreference.setSummary(filterListPreference.getEntry());
        filterListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
                    Preference preference, Object newValue) {
                setResult(1, new Intent());
                ListPreference listPreference = (ListPreference) preference;
                // newValue is the stored entry value; its index maps back to the visible label,
                // e.g. a value at index 2 shows getEntries()[2] as the summary.
                int index = listPreference.findIndexOfValue(newValue.toString());
                //display selected preference as summary
                preference.setSummary(listPreference.getEntries()[index]);
                return true;
            }
        });

        //set listener for in-app purchase
        findPreference("remove_ads").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launchRemoveAdsPurchase();
                return false;
            }
        });


        final ListPreference languagePreference = (ListPreference) findPreference("language_preference");
        languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
                    Preference preference, Object newValue) {
                // Shows the raw new value, and the initial summary below comes from
                // FolderStore.getLanguage, so both show the stored value rather than an entry
                // label.
                languagePreference.setSummary(newValue.toString());
                return true;
            }

        });

        languagePreference.setSummary(FolderStore.getLanguage(this));


        findPreference("rate_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                rateApp();
                return false;
            }

        });

        findPreference("contact_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                contactUs();
                return false;
            }

        });

        findPreference("visit_website").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                openWebsite();
                return false;
            }

        });
    }

    private void contactUs() {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; the subject is the
        // app name.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.our_email)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_us)));
    }

    private void openWebsite() {
        String url = getString(R.string.my_website);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void openPrivacyPolicy() {
        // ".php" is appended to the remote-config value, so the stored URL is kept without the
        // extension.
        String url = RemoteConfig.getStringPref("privacy_policy_url",getApplicationContext()) + ".php";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void launchRemoveAdsPurchase() {
        try {
            // Requests details for the one remove_ads id with type inapp; the callback passed to
            // billingClient.e casts the first element of its list to k_2, builds the flow
            // parameters with it and hands them to billingClient.b along with this activity.
            final List skuList = new ArrayList();
            skuList.add("remove_ads");
            l_2.a_2 b = l_2.c();
            b.b(skuList).c("inapp");
            billingClient.e(b.a(), new m_2() {
                @Override
                public void a(g_2 billingResult,List skuDetailsList) {
                    f_2 flowParam = f_2.b()
                            .b((k_2) skuDetailsList.get(0))
                            .a();
                    billingClient.b(SettingsActivity.this, flowParam);
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),R.string.inapp_purchases_not_available,Toast.LENGTH_SHORT).show();
        }
    }

    private void rateApp() {
        // Tries the store app's market: scheme first; NO_HISTORY, MULTIPLE_TASK and NEW_DOCUMENT
        // open it as its own task that leaves no entry behind.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SettingsAct", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 498 carries a picked folder: the path of the returned URI is saved as the
        // storage path and shown as that preference's summary.
        if (requestCode == 498) {
            if (resultCode == Activity.RESULT_OK) {

                Uri treeUri = data.getData();
                Log.d("SettingsAct", treeUri.toString());
                File selectedPath = new File(treeUri.getPath());
                FolderStore.setStoragePath(selectedPath.getPath(), this);
                storagePathPreference.setSummary(selectedPath.getPath());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(final List<Header> target) {
        // Adds no headers; the screen is the single preference list that setupPreferences builds.
        SettingsActivity.isSettingsEnabled(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views created there use it.
        setTheme(R.style.SettingsTheme);
        super.onCreate(savedInstanceState);
        try {
            // Climbs three parents from the list view to the layout that hosts it; this relies on
            // PreferenceActivity's view tree, so any exception is caught and the screen then shows
            // without the toolbar.
            toolbarHost = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, toolbarHost, false);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbarHost.addView(toolbar, 0);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            Drawable upArrow = getResources().getDrawable(R.drawable.ic_baseline_arrow_back_white_24);
            // SRC_ATOP tints only the drawable's opaque pixels, turning the back arrow white.
            upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(upArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Below Lollipop, views the framework did not create are made as AppCompat versions so
        // preference widgets are tinted; from Lollipop on, null lets normal inflation continue.
        final View view = super.onCreateView(name, context, attrs);
        if (view != null) return view;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return null;

        switch (name) {
            case "EditText":
                return new AppCompatEditText(this, attrs);
            case "Spinner":
                return new AppCompatSpinner(this, attrs);
            case "CheckBox":
                return new AppCompatCheckBox(this, attrs);
            case "RadioButton":
                return new AppCompatRadioButton(this, attrs);
            case "CheckedTextView":
                return new AppCompatCheckedTextView(this, attrs);
            default:
                return null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onIsMultiPane() {
        // Because isSettingsEnabled is always true, this is always false and the screen stays
        // single-pane.
        final boolean isMulti = (SettingsActivity.isLargeScreen(this) &&
                !SettingsActivity.isSettingsEnabled(this));
        return isMulti;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Preferences load before billing starts because the billing setup callback looks up the
        // remove_ads entry.
        setupPreferences();
        setupBilling(this);
        if (getIntent().getBooleanExtra("buy_pro", false)) {
            // The purchase runs 1000 ms after setupBilling was called, on a timer rather than
            // after the setup callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchRemoveAdsPurchase();
                }
            }, 1000L);
        }


    }

}
