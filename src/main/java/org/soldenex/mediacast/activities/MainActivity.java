/*
 * Lists the device's videos, audio or images from MediaStore for the checked bottom tab, and sends
 * a picked, shared or typed media item either to a connected Cast device or to a local player.
 * Casting a local file is a chain of callbacks: onPlay hashes the file and searches subtitles, the
 * chosen subtitles are downloaded and then uploaded, and prepareAndCast starts embedded HTTP
 * servers for the file and a thumbnail before buildCastMediaInfo sends their URLs to the receiver.
 * The static currentCastSession is kept up to date by the session listener and decides between
 * casting and the not-connected dialog. The shared playAfterConnectListener slot replays a pending
 * play once the cast state reports 4. The servers are held in static fields so the static
 * stopLocalServers can shut them down during session cleanup.
 */
package org.soldenex.mediacast.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ads.manager.AdPreferences;
import ads.manager.InterstitialAdManager;
import adapters.MediaListAdapter;
import dialogs.ActionDialog;
import dialogs.SortDialog;
import dialogs.SubsListDialog;
import model.MediaItem;
import model.SubtitleEntity;
import org.soldenex.mediacast.R;
import org.soldenex.mediacast.cast.ExpandedControlsActivity;
import subtitles.MovieHasher;
import subtitles.OpenSubtitleFetcher;
import utils.BitmapUtils;
import app.media.ClipboardUtils;
import app.media.FileUtils;
import app.media.FolderStore;
import app.media.HttpServer;
import utils.NetworkUtils;
import app.media.PlayerIntents;
import utils.PortUtils;
import app.media.RemoteConfig;
import app.media.ViewAnimations;

import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

/**
 * Implements the callbacks of the bottom tabs, the subtitle list dialog, the media list adapter,
 * the sort dialog and the long-press action dialog, so choices made in those views come back into
 * this activity's flow.
 */
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        SubsListDialog.SubsListDialogCallback,
        MediaListAdapter.ItemListener, SortDialog.SortCriteriaListener, ActionDialog.ActionListener {

    /**
     * Replaced by every loadMediaList call around a fresh cursor; onCreateOptionsMenu and the
     * list-mode toggle reuse it to set the column width after changing the grid's column count.
     */
    private MediaListAdapter mediaAdapter;
    private GridView mediaGrid;
    /**
     * The item being played or cast. Every step of the subtitle and casting chain reads this field
     * instead of taking the item as a parameter, so starting a new play changes the target of any
     * step still pending.
     */
    private MediaItem currentMedia;
    private BottomNavigationView bottomNavigation;
    private TextView placeholderText;
    /**
     * 0 video, 1 audio, 2 image, following the order of the bottom menu items; onPlay also uses it
     * as the local media type when an item arrives with type -1.
     */
    private int selectedTabIndex;
    private String localMediaUrl;
    private String localUrlPrimary;
    private String localUrlSecondary;
    private MediaRouteActionProvider mediaRouteActionProvider;
    private MenuItem mediaRouteMenuItem;
    /**
     * Static, and assigned by the session listener when a session starts or resumes; onPlay,
     * castWebMedia and loadCastMedia read it to decide whether a cast can be sent.
     */
    public static CastSession currentCastSession;
    CastContext castContext;
    private SessionManagerListener sessionManagerListener;
    /**
     * Raw list of MediaTrack objects, rebuilt from scratch by each buildCastMediaInfo call.
     */
    private List subtitleTracks;
    /**
     * Static so that the static stopLocalServers can reach them; each server serves one fixed file
     * on its own port.
     */
    public static LocalFileServer mediaServer;
    public static LocalFileServer logoServer;
    public static LocalFileServer logoServerAlt;
    /**
     * Ports drawn in startLocalServers; the two thumbnail ports are drawn after the media port,
     * with the ports already taken passed to randomPortExcluding.
     */
    private int mediaServerPort;
    private int logoServerPort;
    private int logoServerAltPort;
    private IntroductoryOverlay introOverlay;
    private CastStateListener castStateListener;
    /**
     * Null or empty means no title filter; otherwise loadMediaList adds a title LIKE condition
     * with the query wrapped in % on both sides.
     */
    private String searchQuery;
    private InterstitialAdManager adManager;
    private AdView adView;

    public static MiniControllerFragment miniController;
    /**
     * First visible grid position at the previous scroll callback; comparing it with the current
     * one tells the scroll direction.
     */
    private int lastFirstVisibleItem;
    /**
     * Last MediaInfo built by buildCastMediaInfo; loadCastMedia sends whatever this field holds
     * when it runs.
     */
    private MediaInfo castMediaInfo;
    private FloatingActionButton fabPickFile;
    private FloatingActionButton fabFromUrl;

    /**
     * Returns true only when a persisted grant for exactly the stored folder URI string carries
     * both read and write. Any other case, including no stored folder, resets the stored folder to
     * the cache directory path and returns false. Either way a subtitle download starts: with the
     * passed list on success, or with currentMedia's list otherwise, which onSubsSelected has just
     * set to that same list.
     */
    private boolean hasPersistedUriPermission(ArrayList subs) {
        List<UriPermission> permissionList = this.getContentResolver().getPersistedUriPermissions();

        boolean persistedUriPermission = false;
        for (int i = 0; i < permissionList.size(); i++) {

            String uriString =  permissionList.get(i).getUri().toString();

            if(FolderStore.getFolderUri(getApplicationContext())!=null && uriString.equals(FolderStore.getFolderUri(getApplicationContext()))){
                if(permissionList.get(i).isWritePermission() && permissionList.get(i).isReadPermission()) {
                    persistedUriPermission = true;
                    break;
                }
            }
        }


        if(!persistedUriPermission){
            // Replacing the stored folder with the cache directory path means later reads of
            // FolderStore.getFolderUri return a directory that belongs to this app.
            FolderStore.setFolderUri(getCacheDir().getAbsolutePath(), getApplicationContext());
            presenter.downloadSubtitles(currentMedia.getSubtitles());
            return false;
        }else{
            presenter.downloadSubtitles(subs);
            return true;
        }
    }

    /**
     * Only hides the banner wrapper, and only for non-pro users whose main-screen banner setting
     * is -1; it never makes the wrapper visible again.
     */
    public void setupBanner(FrameLayout bannerWrapper, Activity activity){
        if(!FolderStore.isPro(activity))
        {
            if(AdPreferences.getBannerMainActivity(activity) == -1) bannerWrapper.setVisibility(View.GONE);
        }
    }


    /** A content link (another app sharing a media file) is looked up by the path the provider gives for it. */
    private File resolveIncomingFile(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return new File(cursor.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new File(uri.getPath());
    }

    /**
     * Maps a document picked through the storage framework to a direct File on a storage volume,
     * or returns null. Works only on Android 10 and later: it tries the relative path under each
     * volume's root and returns the first candidate that passes the checks below.
     */
    public static File resolveDocumentFile(Context context, DocumentFile file) {

     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }

        try {
            StorageManager sm = (StorageManager) context.getSystemService(
                    Context.STORAGE_SERVICE);

            List<StorageVolume> storageVolumes = sm.getStorageVolumes();
            if (storageVolumes == null || storageVolumes.isEmpty()) {
                return null;
            }

            // the document id starts with the volume name, followed by ':' and the relative path
            String docId = DocumentsContract.getDocumentId(file.getUri());
            // Example: an id of vol:Movies/clip.mp4 gives Movies/clip.mp4. An id without ':' is
            // used whole, because lastIndexOf returns -1 and substring(0) keeps everything.
            String docPath = docId.substring(docId.lastIndexOf(':') + 1);
            String pathToFind = docPath;

            for (StorageVolume volume : storageVolumes) {

                // StorageVolume.getDirectory exists only from Android 11, so on Android 10 the
                // hidden getPath method is called through reflection; a reflection failure lands
                // in the catch below and yields null.
                String volumePath = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                        ? (String) Class.forName("android.os.storage.StorageVolume")
                        .getDeclaredMethod("getPath").invoke(volume)
                        : volume.getDirectory().getPath();

                // the candidate only counts when its modification time and size match the document
                File fileFound = new File(volumePath + File.separator + pathToFind);
                boolean correctFile = fileFound.exists()
                        && fileFound.lastModified() == file.lastModified()
                        && fileFound.length() == file.length();
                if (correctFile) {
                    return fileFound;
                }
            }
        }catch (Exception e){
            // Any failure, such as a bad document URI or a volume without a usable path, is logged
            // and treated as no match.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Takes an intent carrying data at most once: it marks the intent with a used extra, so a
     * later call with the same Intent object does nothing. Links starting with http (compared in
     * lower case, so HTTPS links match too) go through a background content-type lookup and
     * castWebMedia. Any other data is resolved to a local file after a subtitle-service login
     * attempt and passed to onPlay. Returns true when it took the intent; onCreate uses that to
     * skip the intro overlay listener and the after-splash ad.
     */
    private boolean handleIncomingIntent(final Intent intent){


        if(intent!=null && intent.getData()!=null && !intent.hasExtra("used")){
            // The progress dialog covers the one-second delay and the lookups that follow; the
            // exit paths below dismiss it themselves.
            showProgressDialog(null);
            intent.putExtra("used",true);

            if(intent.getData().toString().toLowerCase().startsWith("http")) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks run in order: connectivity first, then URL syntax, and only then
                        // the network lookup; each failure shows a toast and dismisses the dialog.
                        if (!NetworkUtils.isOnline(getApplicationContext())) {

                            Toast.makeText(MainActivity.this, R.string.internet_connection_not_available, Toast.LENGTH_SHORT).show();
                            dismissProgressDialog();
                        }else if (URLUtil.isValidUrl(intent.getData().toString())) {

                            final String url = intent.getData().toString();

                            showProgressDialog(getString(R.string.loading_ellipsized));
                            // the content type of the link is looked up in the background

                            new AsyncTask<Void, Void, String>() {

                                @Override
                                protected String doInBackground(Void... params) {
                                    //the result is for example "text/html" or "video/mpeg4"
                                    String result = FileUtils.getUrlContentType(url);
                                    Log.e("content_type", ""+result);
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(final String result) {

                                    // A null content type is reported exactly like an invalid URL.
                                    if (result == null) {

                                        Toast.makeText(MainActivity.this,R.string.url_not_valid, Toast.LENGTH_SHORT).show();
                                        dismissProgressDialog();

                                    } else {

                                        Log.d("url_filetype", "" + result);

                                        final MediaItem item = new MediaItem();

                                        // web link types: 4 video, 5 audio, 6 image, 7 other
                                        if(result.contains("video")){
                                            // Matching is by substring, so video/mp4 gives 4,
                                            // audio/mpeg gives 5 and text/html falls through to 7.
                                            item.setType(4);
                                        }else if(result.contains("audio")){
                                            item.setType(5);
                                        }else if(result.contains("image")){
                                            item.setType(6);
                                        }else{

                                            item.setType(7);

                                        }

                                        item.setTitle(url);
                                        item.setPath(url);

                                        // castWebMedia either casts at once or shows the
                                        // not-connected dialog. When no session exists yet, the
                                        // listener below replays the same item once a session
                                        // appears.
                                        castWebMedia(item);
                                        if (castContext.getSessionManager().getCurrentCastSession() == null) {

                                            try {
                                                // Removing the previous listener first keeps at most
                                                // one replay registered through this shared field.
                                                castContext.removeCastStateListener(playAfterConnectListener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            playAfterConnectListener = new CastStateListener() {
                                                @Override
                                                public void onCastStateChanged(final int sessionState) {

                                                    // Waits for cast state 4, then one more second,
                                                    // before casting the same item; the listener then
                                                    // unregisters itself so the replay happens only
                                                    // once.
                                                    if (sessionState == 4) {
                                                        new android.os.Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                castWebMedia(item);
                                                                    try {
                                                                        castContext.removeCastStateListener(playAfterConnectListener);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                            }
                                                        }, 1000);
                                                    }
                                                }
                                            };

                                            castContext.addCastStateListener(playAfterConnectListener);
                                        }
                                    }
                                }
                            }.execute();

                        }  else {

                            Toast.makeText(getApplicationContext(), R.string.url_not_valid, Toast.LENGTH_SHORT).show();
                            dismissProgressDialog();
                        }

                    }
                }, 1000);

            }else {

                // Non-http data is treated as a local file. A subtitle-service login is attempted
                // first, and both login outcomes go on to play the file.
                final Handler handlerAfterLogin = new Handler();
                handlerAfterLogin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.loginWithListener(new OpenSubtitleFetcher.LoginListener() {
                            @Override
                            public void onLoginSuccess() {

                                Uri uri = intent.getData();
                                // resolveIncomingFile turns a content URI into a real path where
                                // the provider gives one.
                                File selectedFile = resolveIncomingFile(uri);

                                currentMedia = new MediaItem();

                                // local file types: 0 video, 1 audio, 2 image, 3 other
                                String type = FileUtils.getMimeType(selectedFile, MainActivity.this);
                                // The type comes from the MIME string by substring after
                                // upper-casing, so video/mp4 contains VIDEO and gives 0, and
                                // anything without VIDEO, AUDIO or IMAGE gives 3.
                                if (type.toUpperCase(Locale.ROOT).contains("VIDEO"))
                                    currentMedia.setType(0);
                                else if (type.toUpperCase(Locale.ROOT).contains("AUDIO"))
                                    currentMedia.setType(1);
                                else if (type.toUpperCase(Locale.ROOT).contains("IMAGE"))
                                    currentMedia.setType(2);
                                else
                                    currentMedia.setType(3);

                                currentMedia.setTitle(selectedFile.getName());
                                currentMedia.setPath(selectedFile.getPath());

                                dismissProgressDialog();


                                onPlay(currentMedia);

                                // Same replay arrangement as for web links, but the replay calls
                                // onPlay again for currentMedia.
                                if (castContext.getSessionManager().getCurrentCastSession() == null) {
                                    try {
                                        castContext.removeCastStateListener(playAfterConnectListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    playAfterConnectListener = new CastStateListener() {
                                        @Override
                                        public void onCastStateChanged(final int sessionState) {

                                            if (sessionState == 4) {
                                                new android.os.Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        onPlay(currentMedia);
                                                        try {
                                                            castContext.removeCastStateListener(playAfterConnectListener);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    };

                                    castContext.addCastStateListener(playAfterConnectListener);
                                }
                            }

                            @Override
                            public void onLoginFailure() {

                                Uri uri = intent.getData();
                                File selectedFile = resolveIncomingFile(uri);

                                currentMedia = new MediaItem();

                                // No type is set on this path; onPlay keeps whatever type the new
                                // MediaItem has and, if that is -1, substitutes the current tab
                                // index.
                                currentMedia.setTitle(selectedFile.getName());
                                currentMedia.setPath(selectedFile.getPath());

                                dismissProgressDialog();
                                onPlay(currentMedia);

                                if (castContext.getSessionManager().getCurrentCastSession() == null) {
                                    try {
                                        castContext.removeCastStateListener(playAfterConnectListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    playAfterConnectListener = new CastStateListener() {
                                        @Override
                                        public void onCastStateChanged(final int sessionState) {

                                            if (sessionState == 4) {
                                                new android.os.Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        onPlay(currentMedia);
                                                        castContext.removeCastStateListener(playAfterConnectListener);
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    };

                                    castContext.addCastStateListener(playAfterConnectListener);
                                }
                            }
                        });
                    }

                }, 1000);
            }

            return true;
        }
        return false;
    }

    /**
     * Builds the views and listeners, connects to Cast, loads the list for the checked tab, and
     * then handles any incoming intent. castContext and the first loadMediaList run before
     * handleIncomingIntent, whose delayed callbacks read castContext and currentMedia.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the layout is inflated.
        setTheme(R.style.AppTheme_NoActionBarNoTitle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RemoteConfig.getStringPref("privacy_policy_url", getApplicationContext()).length();

        // The initialization callback is empty; the banner is requested right after construction
        // without waiting for it.
        adManager = new InterstitialAdManager(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }


        });

        adView = findViewById(R.id.adView);

        adManager.loadBanner(adView, this);



        miniController = (MiniControllerFragment) getSupportFragmentManager().findFragmentById(R.id.castMiniController);

        placeholderText = (TextView) findViewById(R.id.tvPlaceholder);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        mediaGrid = (GridView) findViewById(R.id.listView);
        fabPickFile = (FloatingActionButton) findViewById(R.id.fab);
        fabFromUrl = (FloatingActionButton) findViewById(R.id.fabFromUrl);
        fabFromUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showUrlInputDialog(null);

            }
        });


        // Nested scrolling lets the grid's scrolls reach a coordinating parent; the method exists
        // only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mediaGrid.setNestedScrollingEnabled(true);

        // Starting value for the direction test in onScroll.
        lastFirstVisibleItem = mediaGrid.getFirstVisiblePosition();

        mediaGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Scrolling down (the first visible position grows, e.g. from 3 to 5) hides both
                // buttons and slides the bottom bars out; scrolling up reverses that. The
                // isAnimating flag and the visibility checks stop a new animation from starting
                // while one is running or when the bars are already in the target state.
                final int currentFirstVisibleItem = view.getFirstVisiblePosition();



                if (currentFirstVisibleItem > lastFirstVisibleItem) {

                    if(!ViewAnimations.isAnimating && findViewById(R.id.bottom_sliding_container).getVisibility() == View.VISIBLE) {

                        ViewAnimations.hideFab(fabPickFile);
                        ViewAnimations.hideFab(fabFromUrl);
                        ViewAnimations.slideOutBars(findViewById(R.id.bottom_sliding_container), bottomNavigation);

                    }
                } else if (currentFirstVisibleItem < lastFirstVisibleItem) {

                    if(!ViewAnimations.isAnimating && findViewById(R.id.bottom_sliding_container).getVisibility() == View.INVISIBLE) {

                        ViewAnimations.showFab(fabPickFile);
                        ViewAnimations.showFab(fabFromUrl);

                        ViewAnimations.slideInBars(findViewById(R.id.bottom_sliding_container), bottomNavigation);
                    }

                }

                // Updated on every callback, including ones that change nothing, so the direction
                // is always relative to the previous call.
                lastFirstVisibleItem = currentFirstVisibleItem;

            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fabPickFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilePicker();
                Toast.makeText(MainActivity.this, R.string.choose_media_file, Toast.LENGTH_LONG).show();
            }
        });

        // The session listener is only built here; onResume registers it and onPause removes it.
        initCastSessionListener();
        castContext = CastContext.getSharedInstance(this);
        // Picks up a session that was already running before this activity started, so onPlay can
        // cast without waiting for a session callback.
        currentCastSession = castContext.getSessionManager().getCurrentCastSession();
        // The first load uses whichever bottom item is checked at this point.
        loadMediaList();

        boolean hasIncomingIntent = handleIncomingIntent(getIntent());
        if(!hasIncomingIntent){
            // Built only when no incoming intent is being handled, so the intro overlay is not
            // offered during that flow; onResume registers it.
            castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(final int sessionState)
                {
                    // Any state other than 1, 3 or 4 asks for the persistent intro overlay;
                    // showIntroOverlay drops the request when an overlay is already showing or the
                    // Cast button is hidden.
                    if(sessionState !=1 && sessionState != 3 && sessionState != 4) {
                        showIntroOverlay(true);
                    }
                }
            };
        }


        setupBanner((FrameLayout) findViewById(R.id.bannerWrapper), this);


        if (savedInstanceState != null) {

            // Restores the item being played and the tab. The tab is restored by clicking its
            // view, and the list is then reloaded so it matches that tab.
            currentMedia = (MediaItem) savedInstanceState.getSerializable("media");
            // A missing key reads as -1, so bundles without a saved tab skip the restore.
            if(savedInstanceState.getInt("bottom_nav_selected_idx", -1) != -1){
                selectedTabIndex = savedInstanceState.getInt("bottom_nav_selected_idx", 0);
                View tabView = null;
                switch (selectedTabIndex){
                    case 0:
                        tabView = bottomNavigation.findViewById(R.id.nav_video);
                        break;
                    case 1:
                        tabView = bottomNavigation.findViewById(R.id.nav_audio);
                        break;
                    case 2:
                        tabView = bottomNavigation.findViewById(R.id.nav_image);
                        break;
                }
                tabView.performClick();
                loadMediaList();
            }

        } else {


            // Counts fresh launches only, since recreations take the branch above. The incremented
            // value is committed before showSponsorDialogIfNeeded reads it back.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            int mainActivityOpenCounter = PreferenceManager.getDefaultSharedPreferences(this).getInt("MainActivityOpenCounter", 0);
            int currentCount = mainActivityOpenCounter+1;
            editor.putInt("MainActivityOpenCounter", currentCount).commit();

            // Short-circuit order matters: pro users skip both the sponsor dialog and the ad.
            // Otherwise the after-splash ad runs only when no sponsor dialog was shown and no
            // incoming intent is being handled.
            if (!FolderStore.isPro(this) && !showSponsorDialogIfNeeded() && !hasIncomingIntent) {
                adManager.onAfterSplashEvent(this);
            }
        }

        // Registered last, so the performClick used to restore the tab does not reach
        // onNavigationItemSelected.
        bottomNavigation.setOnItemSelectedListener(this);
    }

    /**
     * Shows the pro offer at most once. It only fires on launches whose counter is a multiple of 6
     * (the 6th, 12th, ... fresh launch), and only while the ProSponsorDialogShowed2 flag is unset,
     * which it sets before showing. Returns true only when the dialog was shown.
     */
    private boolean showSponsorDialogIfNeeded()
    {
        boolean showProposal = false;
        int mainActivityOpenCounter = PreferenceManager.getDefaultSharedPreferences(this).getInt("MainActivityOpenCounter", 0);


        if( mainActivityOpenCounter % 6 == 0)
        {

            if(!FolderStore.isPro(this))
            {
                if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ProSponsorDialogShowed2", false))
                {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    // The flag is committed before the dialog appears, so a dismissal of any kind
                    // still counts as shown.
                    editor.putBoolean("ProSponsorDialogShowed2", true).commit();
                    showProposal = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                    builder.setTitle(org.soldenex.mediacast.R.string.pro_version_available_sponsor_title);
                    builder.setMessage(org.soldenex.mediacast.R.string.pro_version_available_sponsor_msg);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens settings with buy_pro set; the cancel button and a back
                            // dismissal both show the same hint toast.
                            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                            intent.putExtra("buy_pro", true);
                            MainActivity.this.startActivity(intent);
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(MainActivity.this, R.string.unlock_pro_from_settings_msg, Toast.LENGTH_LONG).show();
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText(MainActivity.this, R.string.unlock_pro_from_settings_msg, Toast.LENGTH_LONG).show();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

        }
        return  showProposal;
    }


    /**
     * Single shared slot for the listener that replays a play once a Cast device connects. Each
     * registration removes the previous listener first, and onPause removes it, so no more than
     * one replay is pending through it.
     */
    CastStateListener playAfterConnectListener;
    /**
     * Asks for a web link; previousInput, when given, is put back pre-selected with an error
     * shown. The builder buttons get null listeners and the real ones are attached after show.
     * getButton returns the buttons only once the dialog is shown, and a listener set on the
     * button itself keeps the dialog open when the input is invalid.
     */
    private void showUrlInputDialog(final String previousInput) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        // The text input layout and the edit field share this fixed height of 200 pixels.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);

        LinearLayout layout = new LinearLayout(this);


        int padding_horizontal = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        int padding_vertical = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        layout.setPadding(padding_horizontal,padding_vertical,padding_horizontal,padding_vertical);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextInputLayout til = new TextInputLayout(this);
        til.setLayoutParams(editParams);
        til.setHint(getString(R.string.input_media_link_here));

        final TextInputEditText input = new TextInputEditText(this);
        input.setLayoutParams(editParams);
        til.addView(input);

        if(previousInput!=null){
            input.setError(getString(R.string.url_not_valid));
            input.setText(previousInput);
            input.selectAll();
        }


        layout.addView(til);
        builder.setView(layout);
        builder.setTitle(R.string.play_from_web_link)
                .setPositiveButton(getString(android.R.string.ok), null)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .setNeutralButton(getString(R.string.paste), null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, then URL syntax, then a background
                // content-type lookup. Each failure leaves the dialog open with a toast or a field
                // error.
                if (!NetworkUtils.isOnline(getApplicationContext())) {

                    Toast.makeText(MainActivity.this, R.string.internet_connection_not_available, Toast.LENGTH_SHORT).show();
                }else if (URLUtil.isValidUrl(input.getText().toString())) {

                    final String url = input.getText().toString();

                    showProgressDialog(getString(R.string.loading_ellipsized));
                    // the content type of the link is looked up in the background

                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {
                            //the result is for example "text/html" or "video/mpeg4"
                            String result = FileUtils.getUrlContentType(url);
                            Log.e("content_type", ""+result);
                            return result;
                        }

                        @Override
                        protected void onPostExecute(final String result) {

                            if (result == null) {

                                input.setError(MainActivity.this.getString(R.string.url_not_valid));
                                input.selectAll();
                                dismissProgressDialog();

                            } else {

                                Log.d("url_filetype", "" + result);

                                // Same substring mapping as for shared links: video 4, audio 5,
                                // image 6, anything else 7.
                                final MediaItem item = new MediaItem();
                                if(result.contains("video")){
                                    item.setType(4);
                                }else if(result.contains("audio")){
                                    item.setType(5);
                                }else if(result.contains("image")){
                                    item.setType(6);
                                }else{
                                    item.setType(7);
                                }
                                item.setTitle(url);
                                item.setPath(url);
                                // This dialog stays open; castWebMedia shows its own dialog when
                                // no device is connected.
                                castWebMedia(item);

                            }
                        }
                    }.execute();

                }  else {

                    input.setError(MainActivity.this.getString(R.string.url_not_valid));
                    input.selectAll();
                }
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pastes only clipboard text that is not blank, appending it after whatever the
                // field already holds.
                if (ClipboardUtils.getClipboardText(MainActivity.this) != null &&
                        ClipboardUtils.getClipboardText(MainActivity.this).trim().length() != 0) {

                    input.append(ClipboardUtils.getClipboardText(MainActivity.this));

                }
            }
        });
    }

    /**
     * Builds a SessionManagerListener that casts each generic Session to CastSession and forwards
     * it to a named handler. Start and resume store the session in currentCastSession. Start
     * failure, resume failure and end all run onSessionCleanup, and the remaining handlers only
     * log.
     */
    private void initCastSessionListener() {
        sessionManagerListener = new SessionManagerListener() {


            // Stops the three local servers, rebuilds the options menu and reports a banner event.
            // Deleting the item's server-side subtitles is wrapped in try, so a null currentMedia
            // or a failed delete cannot break the callback.
            private void onSessionCleanup() {
                stopLocalServers();
                invalidateOptionsMenu();
                adManager.onBannerEvent(MainActivity.this);

                try{
                    OpenSubtitleFetcher.deleteServerSubtitles(currentMedia.getSubtitles(), getApplicationContext());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnding(Session session) {
                onSessionEnding((CastSession)session);
            }

            @Override
            public void onStarting(Session session) {
                onSessionStarting((CastSession)session);

            }

            @Override
            public void onResumeFailed(Session session, int error) {
                onSessionResumeFailed((CastSession)session, error);
            }

            @Override
            public void onResumed(Session session, boolean wasSuspended) {
                onSessionResumed((CastSession)session, wasSuspended);

            }

            @Override
            public void onEnded(Session session, int error) {
                onSessionEnded((CastSession)session, error);

            }

            @Override
            public void onStartFailed(Session session, int error) {
                onSessionStartFailed((CastSession)session, error);

            }

            @Override
            public void onResuming(Session session, String sessionId) {
                onSessionResuming((CastSession)session, sessionId);

            }

            @Override
            public void onSuspended(Session session, int suspensionReason) {
                onSessionSuspended((CastSession)session, suspensionReason);

            }

            @Override
            public void onStarted(Session session, String sessionId) {
                onSessionStarted((CastSession)session, sessionId);
            }

            public void onSessionEnded(CastSession session, int error) {
                Log.d("MainActivity", "CastSessionManager: onSessionEnded");
                onSessionCleanup();
            }

            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                Log.d("MainActivity","CastSessionManager: onSessionResumed");
                setCastSession(session);


            }

            public void onSessionResumeFailed(CastSession session, int error) {
                Log.e("MainActivity", "CastSessionManager: onSessionResumeFailed");
                onSessionCleanup();
            }

            public void onSessionStarted(CastSession session, String sessionId) {
                Log.e("MainActivity","CastSessionManager: onSessionStarted");
                setCastSession(session);



            }

            public void onSessionStartFailed(CastSession session, int error) {
                Log.e("MainActivity", "CastSessionManager: onSessionStartFailed");
                onSessionCleanup();
            }

            public void onSessionStarting(CastSession session){
                Log.e("MainActivity","CastSessionManager: onSessionStarting");



            }

            public void onSessionEnding(CastSession session){
                Log.e("MainActivity", "CastSessionManager: onSessionEnding");

            }

            public void onSessionResuming(CastSession session, String sessionId){
                Log.e("MainActivity", "CastSessionManager: onSessionResuming");

            }

            public void onSessionSuspended(CastSession session, int reason){
                Log.e("MainActivity","CastSessionManager: onSessionSuspended");

            }

            private void setCastSession(CastSession castSession) {

                currentCastSession = castSession;
            }
        };
    }

    /**
     * Queries MediaStore for the checked tab and replaces the grid adapter. The tab index is read
     * from the checked bottom menu item, so callers must check the item first. Without
     * READ_EXTERNAL_STORAGE the cursor stays null, the adapter gets no data and the placeholder is
     * shown.
     */
    public void loadMediaList() {

        selectedTabIndex = 0;
        Menu menu = bottomNavigation.getMenu();
        // If no item is checked the index stays 0 (videos); if several are checked, the last one
        // wins.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isChecked()) {
                selectedTabIndex = i;
            }
        }

        Cursor cursor = null;

        if(selectedTabIndex==0) {

            placeholderText.setText(R.string.no_videos_found_placeholder);

            String sortOrder = null;
            // Sort criteria: 0 newest first, 1 title A to Z, 2 longest first. Any other stored
            // value leaves sortOrder null, so the provider's default order applies.
            switch (FolderStore.getSortCriteria(this)) {
                case 0:
                    sortOrder = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC";
                    break;
                case 1:
                    sortOrder = MediaStore.Video.VideoColumns.TITLE + " ASC";
                    break;
                case 2:
                    sortOrder = MediaStore.Video.VideoColumns.DURATION + " DESC";
                    break;
            }
            // Only videos longer than the configured minimum duration are listed; the minimum is
            // passed as a string argument.
            String durationSelection = MediaStore.Video.VideoColumns.DURATION + ">?";

            String[] durationArgs;
            if (searchQuery != null && searchQuery.length() > 0) {
                durationSelection += " AND " + MediaStore.Video.VideoColumns.TITLE + " LIKE ?";
                durationArgs = new String[] { FolderStore.getMinDuration(this) + "", "%" + searchQuery + "%" };
            } else {
                durationArgs = new String[] { FolderStore.getMinDuration(this) + "" };
            }

            // excluded folders are passed as arguments so that quotes in their names can't break the query
            List<String> selectionArgs = new ArrayList<>(Arrays.asList(durationArgs));
            // Example: with search cat and excluded paths /a and /b, the selection becomes
            // duration>? AND title LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?, with
            // arguments [min, %cat%, %/a%, %/b%]. Only the video tab applies excluded paths.
            String[] excludedPaths = FolderStore.getExcludedPaths(getApplicationContext());
            for (int i = 0; i < excludedPaths.length; i++)
            {
                durationSelection += " AND " + MediaStore.Video.VideoColumns.DATA + " NOT LIKE ?";
                selectionArgs.add("%" + excludedPaths[i] + "%");
            }
            durationArgs = selectionArgs.toArray(new String[0]);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                cursor = this.getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null
                        , durationSelection
                        , durationArgs
                        , sortOrder);
            }
        }
        else if(selectedTabIndex==1){
            placeholderText.setText(R.string.no_audio_found_placeholder);

            String sortOrder = null;
            switch (FolderStore.getSortCriteria(this)){
                case 0: sortOrder = MediaStore.Audio. AudioColumns.DATE_ADDED+ " DESC"; break;
                case 1: sortOrder = MediaStore.Audio.AudioColumns.TITLE + " ASC"; break;
                case 2: sortOrder = MediaStore.Audio.AudioColumns.DURATION + " DESC"; break;
            }


            // Audio uses the same duration and title filters as video, but no excluded-path
            // conditions.
            String durationSelection = MediaStore.Audio.AudioColumns.DURATION + ">?";
            String[] durationArgs;


            if (searchQuery != null && searchQuery.length() > 0) {
                durationSelection += " AND " + MediaStore.Audio.AudioColumns.TITLE + " LIKE ?";
                durationArgs = new String[] { FolderStore.getMinDuration(this) + "", "%" + searchQuery + "%" };
            } else {
                durationArgs = new String[] { FolderStore.getMinDuration(this) + "" };
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                cursor = this.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        , null
                        , durationSelection
                        , durationArgs
                        , sortOrder);
            }
        }
        else if(selectedTabIndex==2){

            placeholderText.setText(R.string.no_images_found_placeholder);

            String sortOrder = null;
            switch (FolderStore.getSortCriteria(this)){
                case 0: sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"; break;
                case 1: sortOrder = MediaStore.Images.ImageColumns.TITLE + " ASC"; break;
                // Criterion 2 sorts by duration for video and audio; images fall back to title
                // order for it.
                case 2: sortOrder = MediaStore.Images.ImageColumns.TITLE + " ASC"; break;
            }


            // Images have no duration filter. With no search, both the selection and the arguments
            // stay null, which lists every image.
            String durationSelection = null;
            String[] durationArgs = null;
            if (searchQuery != null && searchQuery.length() > 0) {
                durationSelection = MediaStore.Images.ImageColumns.TITLE + " LIKE ?";
                durationArgs = new String[] { "%" + searchQuery + "%" };
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                cursor = this.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , null
                        , durationSelection
                        , durationArgs
                        , sortOrder);
            }
        }

        // A new adapter is built on every load; setMediaType then passes the tab index to it.
        mediaAdapter = new MediaListAdapter(MainActivity.this, cursor, this);

        mediaGrid.setAdapter(mediaAdapter);

        if(mediaAdapter!=null){
            mediaAdapter.setMediaType(selectedTabIndex);
            mediaAdapter.notifyDataSetChanged();
        }

        // The placeholder text set above for this tab shows only when the adapter has no rows.
        if (mediaAdapter != null && !mediaAdapter.isEmpty()) {

            placeholderText.setVisibility(View.GONE);
        } else {

            placeholderText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Gives the Cast framework the first chance at volume keys; only events it does not handle
        // reach the normal dispatch.
        return castContext.onDispatchVolumeKeyEventBeforeJellyBean(event) || super.dispatchKeyEvent(event);
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Wrapped in try so a failed registration cannot stop the session listener and media
            // scan below.
            castContext.addCastStateListener(castStateListener);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
        // A media scan is requested on every resume so that new files can appear in later
        // MediaStore queries.
        scanExternalStorage();
    }

    @Override
    protected void onPause() {
        // Both cast-state listeners and the session listener are removed while paused, so a
        // play-after-connect replay that is still pending is dropped once the activity is left.
        try {
            castContext.removeCastStateListener(castStateListener);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            castContext.removeCastStateListener(playAfterConnectListener);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener,
                CastSession.class);
        super.onPause();
    }


    private void openFilePicker(){

        // Any MIME type can be picked; the result returns to onActivityResult with request code
        // 144, where unsupported types are refused.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, 144);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the item and the tab index that onCreate restores; putSerializable requires
        // MediaItem to be Serializable.
        outState.putSerializable("media", currentMedia);
        outState.putInt("bottom_nav_selected_idx", selectedTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }




    /**
     * Routes activity results by request code: 103 and 144 play a picked file, 5 reloads the list,
     * and 2346 stores a folder grant and resumes the subtitle download.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Check which request we're responding to
        if (requestCode == 103) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                // The picked URI's path is used directly as the file path; types other than video,
                // audio or image are refused with a toast.
                Uri uri = intent.getData();
                Log.d("MainActivity", uri.toString());
                File selectedFile = new File(uri.getPath());
                String type = FileUtils.getMimeType(selectedFile, this);

                currentMedia = new MediaItem();

                if(type.toUpperCase(Locale.ROOT).contains("VIDEO"))
                    currentMedia.setType(0);
                else if(type.toUpperCase(Locale.ROOT).contains("AUDIO"))
                    currentMedia.setType(1);
                else if(type.toUpperCase(Locale.ROOT).contains("IMAGE"))
                    currentMedia.setType(2);
                else {
                    Toast.makeText(this, R.string.filetype_not_supported, Toast.LENGTH_SHORT).show();
                    return;
                }

                currentMedia.setTitle(selectedFile.getName());
                currentMedia.setPath(selectedFile.getPath());

                onPlay(currentMedia);
            }
        }else if(requestCode == 5){
            // Code 5 comes back from settings, started in onOptionsItemSelected; the list is
            // reloaded whatever the result code is.
            loadMediaList();
        }else if(requestCode == 2346 && resultCode == RESULT_OK){
            if(intent != null) {
                Uri uri = intent.getData();
                // Only a tree URI that DocumentFile accepts is stored. Its grant is made
                // persistent so it outlasts this process, then the folder is saved and the current
                // item's subtitles are downloaded.
                if (DocumentFile.fromTreeUri(this, uri) != null) {

                    int takeFlags = intent.getFlags();
                    // takePersistableUriPermission accepts only the read and write grant bits, so
                    // every other flag on the result intent is masked away: read, write and some
                    // other flag together become just read and write.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    getContentResolver().takePersistableUriPermission(uri, takeFlags);



                    FolderStore.setFolderUri(uri.toString(), getApplicationContext());

                    presenter.downloadSubtitles(currentMedia.getSubtitles());
                }
            }
        }else if(requestCode == 144 && resultCode == RESULT_OK){

            // Code 144 comes from openFilePicker. A background task waits three seconds behind a
            // progress dialog, then resolves and plays the chosen document on the main thread.
            new AsyncTask<Void, Void, Void>() {

                protected Void doInBackground(Void... params) {


                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    return null;
                }

                protected void onPostExecute(Void result) {

                    dismissProgressDialog();


                    Uri uri = intent.getData();

                    File selectedFile;
                    try {
                        // resolveDocumentFile returns null below Android 10 or when no volume file
                        // matches; getPath on that null throws, and the catch falls back to the
                        // URI's own path.
                        File resolvedFile = resolveDocumentFile(getApplicationContext(),
                                DocumentFile.fromSingleUri(getApplicationContext(), uri));

                        String mPath = resolvedFile.getPath();
                        selectedFile = new File(mPath);

                        Log.e("MainActivity", selectedFile.getPath());
                        Log.d("MainActivity", uri.toString());
                    }catch (Exception e){
                        selectedFile = new File(uri.getPath());
                    }
                    final String type = FileUtils.getMimeType(selectedFile, getApplicationContext());
                    currentMedia = new MediaItem();

                    if(type.toUpperCase(Locale.ROOT).contains("VIDEO"))
                        currentMedia.setType(0);
                    else if(type.toUpperCase(Locale.ROOT).contains("AUDIO"))
                        currentMedia.setType(1);
                    else if(type.toUpperCase(Locale.ROOT).contains("IMAGE"))
                        currentMedia.setType(2);
                    else {
                        // Unsupported types end here with a toast, and nothing is played.
                        Toast.makeText(getApplicationContext(), R.string.filetype_not_supported, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    currentMedia.setTitle(selectedFile.getName());
                    // Rewrites a /document/primary: prefix, which remains when resolution fell
                    // back to the URI path, into a storage path before playing.
                    currentMedia.setPath(selectedFile.getPath().replace("/document/primary:", "storage/emulated/0/"));

                    onPlay(currentMedia);
                }

                protected void onPreExecute() {

                    showProgressDialog(getString(R.string.loading_ellipsized));

                }

            }.execute();


        }
    }



    /**
     * Inflates the menu, wires the Cast button and the search box, and applies the stored list or
     * grid mode to the grid.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The Cast button is attached to the route item. Its action provider is kept so that
        // onPlay and castWebMedia can open the device chooser from their dialogs.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));


        searchView.setQueryHint(getString(R.string.search_ellipsized));


        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {


                return false;
            }
        });


        // Both submit and every text change store the query and run loadMediaList again; returning
        // false leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                searchQuery = s;
                loadMediaList();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                searchQuery = s;
                loadMediaList();
                return false;
            }
        });






        boolean isListMode = FolderStore.isListMode(this);


        MenuItem listModeItem = menu.findItem(R.id.action_list_mode);

        if(isListMode){
            listModeItem.setIcon(R.drawable.ic_action_grid_mode);
            mediaGrid.setNumColumns(1);
        }
        else {
            listModeItem.setIcon(R.drawable.ic_action_mode_list);
            // The column count is the screen width divided by the cell size, and each column gets
            // an equal share: 1080 px wide with a 320 px cell gives 3 columns of 360 px.
            float scale_factor_grid_cell = getResources().getDimensionPixelSize(R.dimen.scale_factor_grid_cell);
            int columns =  (int)(Resources.getSystem().getDisplayMetrics().widthPixels / (scale_factor_grid_cell));
            int widthPx = Resources.getSystem().getDisplayMetrics().widthPixels / columns;
            mediaGrid.setNumColumns(columns);
            mediaAdapter.setColumnWidth(widthPx);

        }
        // Setting the adapter again makes the grid apply the new column settings; mediaAdapter
        // already exists because onCreate called loadMediaList.
        mediaGrid.setAdapter(mediaAdapter);
        mediaAdapter.notifyDataSetChanged();

        return true;
    }




    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to a running instance go through the same one-time handling as the
        // launch intent.
        handleIncomingIntent(intent);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_list_mode:

                // Flips the stored mode and reads it back to choose the icon and the column count;
                // the grid branch repeats the width calculation from onCreateOptionsMenu.
                FolderStore.setListMode(!FolderStore.isListMode(this), this);

                if(FolderStore.isListMode(this)) {
                    item.setIcon(R.drawable.ic_action_grid_mode);
                    mediaGrid.setNumColumns(1);
                }
                else {
                    item.setIcon(R.drawable.ic_action_mode_list);
                    float scale_factor_grid_cell = getResources().getDimensionPixelSize(R.dimen.scale_factor_grid_cell);
                    int columns =  (int)(Resources.getSystem().getDisplayMetrics().widthPixels / (scale_factor_grid_cell));
                    int widthPx = Resources.getSystem().getDisplayMetrics().widthPixels / columns;
                    mediaGrid.setNumColumns(columns);
                    mediaAdapter.setColumnWidth(widthPx);
                }

                mediaGrid.setAdapter(mediaAdapter);
                mediaAdapter.notifyDataSetChanged();

                break;

            case R.id.action_settings:

                Intent startSettings = new Intent(MainActivity.this, SettingsActivity.class);
                startActivityForResult(startSettings, 5);
                break;

            case R.id.action_sort_criteria:

                // The dialog is given the current tab; the chosen criterion returns through
                // onCriteriaChanged.
                SortDialog.newInstance(selectedTabIndex).show(getSupportFragmentManager(), "sort_criteria_dialog");
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Receives the user's subtitle choice, stores it on the current item and starts the download
     * through hasPersistedUriPermission.
     */
    @Override
    public void onSubsSelected(ArrayList selectedSubs) {
        showProgressDialog(null);
        currentMedia.setSubtitles(selectedSubs);

        hasPersistedUriPermission(selectedSubs);

    }
    /**
     * Ignored while the bottom bars are slid out. Returning false tells BottomNavigationView not
     * to mark the item itself, so it is checked by hand before loadMediaList reads the checked
     * item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        if(findViewById(R.id.bottom_sliding_container).getVisibility() == View.VISIBLE) {
            item.setChecked(true);
            loadMediaList();

            adManager.onSwitchTabEvent(this);
        }
        return false;
    }

    /**
     * Entry point for playing an item. With a connected session it hashes the file and starts a
     * subtitle search, whose callbacks continue toward casting. Otherwise it shows a dialog
     * offering to connect a device, when the Cast button is visible, or to play on this phone or
     * tablet.
     */
    @Override
    public void onPlay(MediaItem mediaItem)
    {

        currentMedia = mediaItem;

        // -1 means the item carries no type. The tab index is used instead, and it lines up with
        // the local types 0 video, 1 audio, 2 image.
        if(mediaItem.getType()==-1){
            mediaItem.setType(selectedTabIndex);
        }

        //checking if cast device is already connected

        if(currentCastSession!=null && currentCastSession.isConnected()){

            // The progress dialog stays up during the search; onSubtitlesFound and
            // onSubsRequestFailed dismiss it.
            showProgressDialog(null);

            // The hash of the local file is the only search key given; the other search parameters
            // are null.
            String hash = MovieHasher.computeHash(new File(mediaItem.getPath()), getApplicationContext());

            presenter.searchSubtitles(hash, null, null, null, null, null);



        }else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle(R.string.cast_not_connected_title);

            DialogInterface.OnClickListener connectButton = null;
            int connectDeviceText;
            // A visible Cast button means a device can be chosen, so the positive button connects.
            // Otherwise that button only closes the dialog, since a null listener just dismisses
            // it.
            if (mediaRouteMenuItem.isVisible()) {
                builder.setMessage(R.string.cast_not_connected_msg);

                connectDeviceText = R.string.connect_cast_device;

                connectButton = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // onPerformDefaultAction opens the route chooser. Only when it did is a
                        // replay listener registered, which calls onPlay again for currentMedia
                        // one second after state 4 is reported.
                        if (mediaRouteActionProvider != null && mediaRouteActionProvider.onPerformDefaultAction()) {
                            try {
                                castContext.removeCastStateListener(playAfterConnectListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            playAfterConnectListener = new CastStateListener() {
                                @Override
                                public void onCastStateChanged(final int sessionState) {

                                    if (sessionState == 4) {
                                        new android.os.Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                onPlay(currentMedia);
                                                try {
                                                    castContext.removeCastStateListener(playAfterConnectListener);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            };

                            castContext.addCastStateListener(playAfterConnectListener);
                        }
                    }
                };
            } else {

                builder.setMessage(R.string.cast_not_detected_msg);
                connectDeviceText = R.string.close;

            }
            builder.setPositiveButton(connectDeviceText, connectButton);
            // The label reads play_on followed by tablet or phone, depending on the isTablet
            // resource; this button hands the item to a local player.
            String deviceText = getString(R.string.play_on)+" ";
            int deviceNameId;
            if(getResources().getBoolean(R.bool.isTablet))
                deviceNameId = R.string.tablet;
            else
                deviceNameId = R.string.phone;
            deviceText += getString(deviceNameId);
            builder.setNegativeButton(deviceText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    PlayerIntents.openMedia(MainActivity.this, currentMedia);
                }
            });


            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    @Override
    public void onItemClick(MediaItem item) {
        onPlay(item);
    }

    @Override
    public void onItemLongClick(MediaItem item) {

        // Remembered so that actions chosen in the dialog refer to this item.
        currentMedia = item;

        ActionDialog.newInstance(item).show(this.getSupportFragmentManager(), "choose_action");

    }

    @Override
    public void onSubsRequestFailed(String requestedSubsId) {

        // A failed subtitle request does not block playback; casting or local play continues
        // without subtitles.
        dismissProgressDialog();
        castOrPlayMedia(null);
    }

    @Override
    public void onSubtitlesUploaded() {
        // The subtitles are uploaded at this point, so the cast is built with text tracks.
        prepareAndCast(true);
    }




    /**
     * Like onPlay but for web links: there is no subtitle search, and with a connected session it
     * goes straight to castOrPlayMedia without subtitles. When not connected, it dismisses the
     * caller's progress dialog and shows the same connect or play-here dialog; the replay after
     * connecting calls castOrPlayMedia.
     */
    public void castWebMedia(MediaItem item){


        currentMedia = item;

        if(currentCastSession!=null && currentCastSession.isConnected()){

            castOrPlayMedia(null);

        }else {
            dismissProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle(R.string.cast_not_connected_title);

            DialogInterface.OnClickListener connectButton = null;
            int connectDeviceText;
            if (mediaRouteMenuItem.isVisible()) {
                builder.setMessage(R.string.cast_not_connected_msg);

                connectDeviceText = R.string.connect_cast_device;

                connectButton = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        if (mediaRouteActionProvider != null && mediaRouteActionProvider.onPerformDefaultAction()) {
                            try {
                                castContext.removeCastStateListener(playAfterConnectListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            playAfterConnectListener = new CastStateListener() {
                                @Override
                                public void onCastStateChanged(final int sessionState) {

                                    if (sessionState == 4) {
                                        new android.os.Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                castOrPlayMedia(null);
                                                try {
                                                    castContext.removeCastStateListener(playAfterConnectListener);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            };

                            castContext.addCastStateListener(playAfterConnectListener);
                        }
                    }
                };
            } else {

                builder.setMessage(R.string.cast_not_detected_msg);
                connectDeviceText = R.string.close;

            }
            builder.setPositiveButton(connectDeviceText, connectButton);
            String deviceText = getString(R.string.play_on)+" ";
            int deviceNameId;
            if(getResources().getBoolean(R.bool.isTablet))
                deviceNameId = R.string.tablet;
            else
                deviceNameId = R.string.phone;
            deviceText += getString(deviceNameId);
            builder.setNegativeButton(deviceText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    PlayerIntents.openMedia(MainActivity.this, currentMedia);
                }
            });



            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    @Override
    public void onFolder(MediaItem item) {

        // The parent folder is everything before the last slash, so /sdcard/Movies/a.mp4 gives
        // /sdcard/Movies.
        String folder = item.getPath().substring(0, item.getPath().lastIndexOf("/"));
        PlayerIntents.openFolder(folder, this);
    }

    @Override
    public void onShare(MediaItem item) {
        PlayerIntents.shareFile(item.getPath(), this);
    }

    @Override
    public void onCriteriaChanged(int criteriaIndex) {

        // One stored criterion is shared by all tabs; the current list is reloaded to apply it.
        FolderStore.setSortCriteria(getApplicationContext(), criteriaIndex);
        loadMediaList();
    }

    /**
     * With any results, the list is sorted and offered in SubsListDialog, whose choice comes back
     * through onSubsSelected. A null or empty list continues without subtitles.
     */
    @Override
    public void onSubtitlesFound(ArrayList subtitles) {

        dismissProgressDialog();
        if (subtitles != null && subtitles.size() > 0) {

            //sorting the subs list alphabetically
            Collections.sort(subtitles, new Comparator() {
                // Orders by name with String.compareTo, which is case-sensitive: English sorts
                // before english, and Zulu before arabic.
                public int compare(SubtitleEntity a, SubtitleEntity b) {
                    return a.getName().compareTo(b.getName());
                }

                @Override
                public int compare(Object o1, Object o2) {
                    // Collections.sort calls this raw-type overload; it casts and delegates, so an
                    // element that is not a SubtitleEntity throws ClassCastException.
                    return compare((SubtitleEntity) o1, (SubtitleEntity) o2);
                }
            });
            SubsListDialog.newInstance(subtitles).show(this.getSupportFragmentManager(), "choose_subs_dialog");
        } else {
            castOrPlayMedia(null);
        }
    }

    @Override
    public void onNoSubs(){

        castOrPlayMedia(null);
    }

    @Override
    public void onSubtitlesDownloaded(ArrayList uploadedSubs){
        // The downloaded subtitles replace the item's list and are passed on, so castOrPlayMedia
        // uploads them before casting.
        currentMedia.setSubtitles(uploadedSubs);
        castOrPlayMedia(uploadedSubs);
    }

    /**
     * Shows the Cast introduction overlay on the route button, at most one at a time. It returns
     * early while one is showing or when the button is missing or hidden, and the dismissal
     * listener clears the field. Building is posted to the main handler so it runs after the
     * current callback; setSingleTime is used only when persistent is false.
     */
    private void showIntroOverlay(final boolean persistent) {

        try{
            if(introOverlay !=null)
                return;

            if(mediaRouteMenuItem == null || !mediaRouteMenuItem.isVisible())
                return;


            new android.os.Handler().post(new Runnable() {
                @Override
                public void run() {


                    IntroductoryOverlay.Builder builder = new IntroductoryOverlay.Builder(MainActivity.this, mediaRouteMenuItem)
                            .setTitleText(R.string.introduction_overlay_text)
                            .setOverlayColor(R.color.colorPrimary)
                            .setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
                                @Override
                                public void onOverlayDismissed() {
                                    introOverlay = null;
                                }
                            });
                    if(!persistent){

                        builder.setSingleTime();
                    }
                    introOverlay = builder.build();
                    introOverlay.show();

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the media server for currentMedia's path and, once a thumbnail is ready, two servers
     * for it, each on a random port. It also builds the three base URLs from the Wi-Fi address.
     * Servers from an earlier call are stopped first, and failures are only logged.
     */
    private void startLocalServers(){

        stopLocalServers();

        try{

            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();




            // Ports are drawn from 1100 to 65500; the thumbnail ports are drawn with the ports
            // already taken passed as exclusions.
            mediaServerPort = PortUtils.randomPort(1100, 65500);

            int minLogoPort = 1100;
            int maxLogoPort = 65500;


            logoServerPort = PortUtils.randomPortExcluding(minLogoPort, maxLogoPort, mediaServerPort);
            logoServerAltPort = PortUtils.randomPortExcluding(minLogoPort, maxLogoPort, mediaServerPort, logoServerPort );


            //initializing the local server modules for hosting the video stream to Cast Device
            localMediaUrl = String.format(Locale.US, "http://%d.%d.%d.%d:"+ mediaServerPort, (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
            localUrlPrimary = String.format(Locale.US, "http://%d.%d.%d.%d:"+ logoServerPort, (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
            localUrlSecondary = String.format(Locale.US, "http://%d.%d.%d.%d:"+ logoServerAltPort, (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));


            // Start local media server
            mediaServer = new LocalFileServer(mediaServerPort, currentMedia.getPath(), "*/*");
            mediaServer.start();



            // Glide loads the media itself as the thumbnail source asynchronously; the logo
            // servers are started from its callback, after this method has returned.
            Glide.with(this)
                    .load(currentMedia.getPath())
                    .e().into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    saveLogo((Drawable) resource, transition);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                public void saveLogo(Drawable resource, Transition transition) {
                    // The drawable becomes a bitmap, which is written as a JPEG at quality 100 to
                    // a new temporary file in the cache directory; both logo servers serve that
                    // same file.
                    Bitmap bm  = BitmapUtils.drawableToBitmap(resource);
                    FileOutputStream out = null;
                    File file = null;

                    try {

                        file = File.createTempFile("tmp_logo","jpg",getCacheDir());

                        out = new FileOutputStream(file.getPath());
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);



                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // the logo servers are only started when the stream could be closed
                        try {
                            if (out != null) {
                                out.close();
                            }

                            // Start local logo server
                            logoServer = new LocalFileServer(logoServerPort, file.getPath(), "*/*");
                            logoServer.start();

                            logoServerAlt = new LocalFileServer(logoServerAltPort, file.getPath(), "*/*");
                            logoServerAlt.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });



            Log.d("MainActivity", "Local Video IP: "+ localMediaUrl + "\n" + localUrlPrimary + "\n" + localUrlSecondary);



        } catch (Exception e) {
            e.printStackTrace();

            Log.d("MainActivity", "The Httpd server could not start.");
        }
    }


    /**
     * Chooses between casting and local play by whether the session manager has a current cast
     * session. A non-empty subtitle list is uploaded first, and onSubtitlesUploaded then continues
     * with prepareAndCast(true). Otherwise prepareAndCast(false) runs at once. Without a session,
     * PlayerIntents opens the item locally.
     */
    private void castOrPlayMedia(ArrayList uploadedSubs){

        if(mediaRouteMenuItem.isVisible()){
            castContext.getSessionManager().getCurrentCastSession();
        }
        if(castContext.getSessionManager().getCurrentCastSession()!=null){
            //casting
            if(uploadedSubs!=null && uploadedSubs.size()>0) {
                presenter.uploadSubtitles(uploadedSubs);
                showProgressDialog(null);
            }else {
                prepareAndCast(false);

            }

        }else{
            //playing
            PlayerIntents.openMedia(MainActivity.this, currentMedia);
        }
    }

    // types 0-3 are local files served by the local server, types 4-7 are web links
    private void buildCastMediaInfo(boolean useSubs){
        // Track ids are list indexes. With three subtitles where the second has no URL, the tracks
        // get ids 0 and 2, and their names end in (1) and (3). Each track points to the
        // remote-configured subtitle folder URL, followed by the file id and .vtt.
        subtitleTracks = new ArrayList<>();


        if(useSubs) {
            for (int i = 0; i < currentMedia.getSubtitles().size(); i++) {

                if(((SubtitleEntity) currentMedia.getSubtitles().get(i)).getUrl()!=null) {

                    String subtitleFileUrl = RemoteConfig.getStringPref("server_subs_folder_url", this)+((SubtitleEntity) currentMedia.getSubtitles().get(i)).getFileId()+".vtt";
                    MediaTrack subtitleTrack = new MediaTrack.Builder(i, MediaTrack.TYPE_TEXT)
                            .setName(((SubtitleEntity) currentMedia.getSubtitles().get(i)).getName() + " (" + (i + 1) + ")")
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentId(subtitleFileUrl)
                            .setLanguage(((SubtitleEntity) currentMedia.getSubtitles().get(i)).getLanguage())
                            .build();

                    subtitleTracks.add(subtitleTrack);
                }
            }
        }

        MediaMetadata mediaMetadata;
        MediaInfo mediaInfo;

        // Local video sends the media server URL and uses the two logo server URLs as artwork.
        if (currentMedia.getType() == 0){

            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.addImage(new WebImage(Uri.parse(localUrlPrimary)));
            mediaMetadata.addImage(new WebImage(Uri.parse(localUrlSecondary)));
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());

            mediaInfo = new MediaInfo.Builder(localMediaUrl)
                    .setContentType("video/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(subtitleTracks)
                    .build();
        }
        else if (currentMedia.getType() == 1){

            // Audio and photos use the media URL itself for both artwork images.
            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.addImage(new WebImage(Uri.parse(localMediaUrl)));
            mediaMetadata.addImage(new WebImage(Uri.parse(localMediaUrl)));
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());

            mediaInfo = new MediaInfo.Builder(localMediaUrl)
                    .setContentType("audio/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(subtitleTracks)
                    .build();
        }
        else if (currentMedia.getType() == 2){

            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
            mediaMetadata.addImage(new WebImage(Uri.parse(localMediaUrl)));
            mediaMetadata.addImage(new WebImage(Uri.parse(localMediaUrl)));
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());

            mediaInfo = new MediaInfo.Builder(localMediaUrl)
                    .setContentType("image/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(subtitleTracks)
                    .build();
        }
        else if(currentMedia.getType() == 3){

            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());

            mediaInfo = new MediaInfo.Builder(localMediaUrl)
                    .setContentType("video/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(subtitleTracks)
                    .build();
        }
        else if (currentMedia.getType() == 4){

            // Web links (types 4 to 7) send their own URL, so the receiver fetches them directly
            // and not from the local servers.
            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());

            mediaInfo = new MediaInfo.Builder(currentMedia.getPath())
                    .setContentType("video/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(subtitleTracks)
                    .build();
        }
        else if (currentMedia.getType() == 5){

            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());

            mediaInfo = new MediaInfo.Builder(currentMedia.getPath())
                    .setContentType("audio/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(subtitleTracks)
                    .build();
        }
        else if (currentMedia.getType() == 6){

            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());

            mediaInfo = new MediaInfo.Builder(currentMedia.getPath())
                    .setContentType("image/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(subtitleTracks)
                    .build();
        }
        else if (currentMedia.getType() == 7){
            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());

            mediaInfo = new MediaInfo.Builder(currentMedia.getPath())
                    .setContentType("video/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setMediaTracks(subtitleTracks)
                    .build();
        }
        else {

            // Any other type leaves castMediaInfo as it was and loads that value.
            loadCastMedia(0, true);
            return;
        }

        castMediaInfo = mediaInfo;

        loadCastMedia(0, true);

    }

    /**
     * Starts the local servers, then after the delay builds and loads the cast info and dismisses
     * the progress dialog. The servers are started for web links too, although the info built for
     * those does not use them.
     */
    private void prepareAndCast(final boolean useSubs){


        startLocalServers();

        android.os.Handler handler = new android.os.Handler();

        showProgressDialog(null);
        // gives the local servers time to start before the media is sent to the cast device
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buildCastMediaInfo(useSubs);
                dismissProgressDialog();
            }
        }, 3000);

    }

    // loads the prepared media on the connected cast device
    private void loadCastMedia(int startPosition, boolean autoPlay){

        // Nothing is sent without a session or a remote media client.
        if (currentCastSession == null) return;

        final RemoteMediaClient remoteMediaClient = currentCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) return;

        // One-shot listener: the first status update after loading opens the expanded controls,
        // except for photos (type 2), and then removes itself.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void onStatusUpdated() {

                if(currentMedia.getType()!=2){

                    Intent intent = new Intent(MainActivity.this, ExpandedControlsActivity.class);
                    startActivity(intent);
                }
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void e() {

            }

            @Override
            public void k() {

            }

            @Override
            public void o() {

            }
        });
        // load takes the MediaInfo, the autoplay flag and the start position in milliseconds, so
        // (0, true) plays from the beginning.
        remoteMediaClient.load(castMediaInfo, autoPlay, startPosition);

    }

    // called by ExpandedControlsActivity when the cast session ends
    public static void onCastSessionEnded(){
        // Only the servers are stopped; currentCastSession is left for the session listener to
        // update.
        stopLocalServers();
    }

    /**
     * Stops whichever of the three servers exist. The fields are not cleared, and any exception is
     * logged and swallowed.
     */
    public static void stopLocalServers(){
        try{

            if(mediaServer!=null)
                mediaServer.stop();

            if(logoServer!=null)
                logoServer.stop();
            if(logoServerAlt!=null)
                logoServerAlt.stop();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void scanExternalStorage(){

        // Issue a new media scan intent to have the system find new images / videos for us
        Intent scanFileIntent;
        // KitKat and later send ACTION_MEDIA_SCANNER_SCAN_FILE for the external storage root;
        // older releases send ACTION_MEDIA_MOUNTED for the same root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        }
        else {
            scanFileIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        }
        sendBroadcast(scanFileIntent);
    }

    /**
     * Minimal HTTP server that serves one fixed file whatever path is requested, with byte-range
     * support so the receiver can seek. The 200, 206 and 416 responses carry
     * Access-Control-Allow-Origin: * so cross-origin pages may read them.
     */
    public class LocalFileServer extends HttpServer {

        private String filePath;
        private String mimeType = null;

        public LocalFileServer(final int port, final String filePath, final String mimeType) {
            super(port);
            this.filePath = filePath;
            this.mimeType = mimeType;
        }

        /**
         * A full 200 response streaming the file from its start; a missing file throws
         * FileNotFoundException, which serve turns into a 404.
         */
        private Response serveWholeFile(final String mimeType) throws FileNotFoundException {

            FileInputStream fis = null;
            fis = new FileInputStream(filePath);
            Response res = new Response(Response.Status.OK, mimeType, fis);
            res.addHeader("Access-Control-Allow-Origin", "*");
            return res;
        }

        /**
         * Answers a single byte range of the file with 206, or with 416 when the range starts past
         * the end.
         */
        private Response serveRange(final String mimeType, final String rangeHeader) throws IOException {

            File file = new File(filePath);

            // Strips bytes= after trimming; the rest is read in the single-range forms a-b, a- or
            // -n.
            String rangeValue = rangeHeader.trim().substring("bytes=".length());
            long fileLength = file.length();
            long start, end;
            // Suffix form: bytes=-200 on a 1000-byte file gives start 800 and end 999. A suffix
            // longer than the file, such as -5000, clamps start to 0.
            if (rangeValue.startsWith("-")) {
                end = fileLength - 1;
                start = Math.max(0, fileLength - Long.parseLong(rangeValue.substring("-".length())));
            } else {
                // Open and closed forms: bytes=500- splits to [500], so end becomes 999 for a
                // 1000-byte file, while bytes=0-499 gives 0 and 499.
                String[] range = rangeValue.split("-");
                start = Long.parseLong(range[0]);
                end = range.length > 1 ? Long.parseLong(range[1]) : fileLength - 1;
            }
            // An end past the file is clamped, so bytes=900-2000 on 1000 bytes serves 900 to 999.
            if (end > fileLength - 1) {
                end = fileLength - 1;
            }

            if (start <= end) {
                // For bytes=0-499 of 1000 bytes this answers 206 with Content-Length 500 and
                // Content-Range bytes 0-499/1000; skip moves the stream to the first requested
                // byte.
                long contentLength = end - start + 1;
                FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.skip(start);
                Response response = new Response(Response.Status.PARTIAL_CONTENT, mimeType, fileInputStream);
                response.addHeader("Content-Length", contentLength + "");
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
                response.addHeader("Content-Type", mimeType);
                response.addHeader("Access-Control-Allow-Origin", "*");
                return response;
            } else {
                // A start past the end, e.g. bytes=1200- on 1000 bytes, gives 416 with the range
                // header echoed as the body.
                Response response = new Response(Response.Status.RANGE_NOT_SATISFIABLE, "text/html", rangeHeader);
                response.addHeader("Access-Control-Allow-Origin", "*");
                return response;
            }
        }

        /**
         * Logs every request header, takes the one keyed exactly as lower-case range, and answers
         * with part or all of the file; the requested uri is not used.
         */
        @Override
        public Response serve(final String uri, final HttpServer.Session session,
                                      final Map headers, final Map params, final Map files) {

            // The configured MIME type is used for every response, including the 404.
            final String mimeTypeForFile = mimeType;
            Response response = null;

            String mimeType = mimeTypeForFile;

            Log.d("MainActivity", "Request headers:");
            String rangeHeader = null;
            Set headerNames = headers.keySet();
            for (String headerName : (Set<String>)headerNames) {
                Log.d("MainActivity", "  " + headerName + ":" + (String) headers.get(headerName));
                if ("range".equals(headerName)) {
                    rangeHeader = (String) headers.get(headerName);
                }
            }

            try
            {
                // if there is no range header, serve the entire file
                if (rangeHeader == null) {
                    return serveWholeFile(mimeType);
                }

                // return the partial content
                return serveRange(mimeType, rangeHeader);
            }
            catch (IOException ioe) {
                Log.e("MainActivity", "Exception serving file: " + filePath, ioe);
                // Any IO error, including a file that no longer exists, becomes a 404 with a plain
                // message.
                response = new Response(Response.Status.NOT_FOUND, mimeType, "File not found");
            }

            return response;
        }
    }


    /**
     * Copies the item's path text, not the file itself, to the clipboard and confirms with a
     * toast.
     */
    @Override
    public void onCopy(MediaItem item) {

        ClipboardUtils.copyToClipboard(item.getPath(),getApplicationContext());

        Toast.makeText(this, R.string.path_copied_to_clipboard, Toast.LENGTH_SHORT).show();


    }

}
