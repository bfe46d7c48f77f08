/*
 * Keeps storage write permission and a recent login in place for every screen built on it.
 * onCreate creates the presenter and passes this activity as its context, login listener and
 * subtitle callback. onResume calls login() when a stored login is more than ten minutes old, with
 * a progress dialog that onLoginSuccess or onLoginFailure closes, and then checks the permission.
 * A denial leads to a rationale dialog, or to a dialog that sends the user to app settings once
 * the system will no longer prompt, and declining either dialog finishes the activity.
 */
package org.soldenex.mediacast.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.soldenex.mediacast.R;

import app.media.FolderStore;
import subtitles.OpenSubtitleFetcher;

public abstract class BaseActivity extends AppCompatActivity implements OpenSubtitleFetcher.LoginListener, OpenSubtitleFetcher.SubtitleCallback {

    /**
     * Created in onCreate and open to subclasses; onResume calls its login() when the stored login
     * is stale.
     */
    protected OpenSubtitleFetcher presenter;
    /**
     * Current loading dialog; null until showProgressDialog first runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Last permission dialog built, kept so onResume can skip showing another while this one is
     * still on screen.
     */
    private AlertDialog permissionDialog;

    /**
     * Asks only while the permission is missing; request code 101 is the value
     * onRequestPermissionsResult switches on.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    101);
        }
    }

    /**
     * OK asks the system again, while Cancel, back or an outside tap all finish the activity, so
     * the user cannot dismiss it and stay on this screen.
     */
    private void showPermissionRationaleDialog() {
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_needed_dialog_title)
                .setMessage(R.string.intro_allow_storage_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();
        permissionDialog.show();
    }

    /**
     * Used once the system will no longer show its own prompt: OK opens this app's details page in
     * system settings and finishes, and any other way out also finishes.
     */
    private void showSettingsRedirectDialog() {
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_needed_dialog_title)
                .setMessage(R.string.enable_storage_from_settings_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI scheme with this package name targets this app's own
                        // details page rather than the general settings list.
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();
        permissionDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new OpenSubtitleFetcher(this, this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // An empty grant array, which the platform returns when the request is
                // interrupted, is handled the same as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale returning false after a denial means
                    // the system will not prompt again, so only the settings route is offered;
                    // otherwise the rationale dialog allows another request.
                    if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
                        showSettingsRedirectDialog();
                    else {
                        showPermissionRationaleDialog();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs in again only when a login exists and is older than 600000 ms; e.g. a login 11
        // minutes ago gives 660000 > 600000, so login() runs behind a progress dialog.
        if (FolderStore.isLoggedIn(this) && System.currentTimeMillis() - FolderStore.getLastLoginTime(this) > 600000) {
            showProgressDialog(null);
            presenter.login();
        }

        // Runs on every resume, including the one after the permission prompt closes; the
        // isShowing check keeps a second rationale dialog from stacking on an open one.
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && (permissionDialog == null || !permissionDialog.isShowing())) {
            showPermissionRationaleDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the window it is
        // attached to.
        dismissProgressDialog();
        super.onDestroy();
    }

    protected void dismissProgressDialog() {

        // dismiss can throw once the activity's window is gone; the exception is only logged.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open loading dialog, so repeated calls leave one on screen; a null text falls
     * back to the loading_ellipsized string, and the dialog is cancelable so a slow login can be
     * backed out of.
     */
    protected void showProgressDialog(String text) {
        dismissProgressDialog();

        try {
            progressDialog = new ProgressDialog(this, R.style.AlertDialogCustom);
            progressDialog.setMessage(text != null ? text : getResources().getString(R.string.loading_ellipsized));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both login outcomes only close the loading dialog opened in onResume; subclasses may
     * override to react further.
     */
    @Override
    public void onLoginSuccess() {
        dismissProgressDialog();
    }

    @Override
    public void onLoginFailure() {
        dismissProgressDialog();
    }
}
