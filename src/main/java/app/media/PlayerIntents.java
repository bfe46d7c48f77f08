/*
 * Launches other apps for media items, files and store pages. openMedia dispatches on an item's
 * type code to a video, audio or image path. For video, playInVlc is used when one of two player
 * packages is installed; otherwise a dialog offers a download or another player. For audio and
 * images, a chooser is built from the matching apps other than this one. The store-search methods
 * show a toast when nothing handles market URIs, and shareFile sends a file typed by
 * FileUtils.getMimeType.
 */
package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.MediaItem;
import model.Track;

import org.soldenex.mediacast.R;

import torvatec.PlayerActivity;
import torvatec.PlayerService;

public class PlayerIntents {


    /**
     * GET_ACTIVITIES only selects what the returned info contains; the result depends only on
     * whether NameNotFoundException is thrown.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openVideoPlayerSearch(Activity context) {
        final String appPackageName = "video player";
        Uri uri = Uri.parse("market://search?q=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(context, R.string.play_store_missing_alert, Toast.LENGTH_LONG).show();
        }
    }


    public static void openFolder(String path, Activity context) {

        File file = new File(path);

        Uri selectedUri = null;
        // For a file, its parent directory is opened instead, so "/sdcard/Movies/a.mp4" gives
        // "/sdcard/Movies".
        if (file.isDirectory()) {
            selectedUri = Uri.parse(file.getPath());
        } else {
            selectedUri = Uri.parse(file.getParent());
        }


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "resource/folder");


        Intent fileManagerIntent = intent;
        // resolveActivityInfo checks whether any installed activity accepts this data and type
        // before starting it, so startActivity is only called when a match exists; otherwise a
        // store search for a file manager is opened.
        if (fileManagerIntent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
            context.startActivity(fileManagerIntent);
        } else {

            final String appPackageName = "file manager";
            Uri uri = Uri.parse("market://search?q=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, R.string.play_store_missing_alert, Toast.LENGTH_LONG).show();
            }
        }

    }

    public static void openVlcDownload(Activity context) {
        // The store app's details page is tried first; without a market handler, the same page is
        // opened as an https URL.
        final String appPackageName = "org.videolan.vlc";
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Builds one ACTION_VIEW intent per resolved activity outside this app, each pinned to its
     * package with setPackage, so the chooser offers each such app directly.
     */
    private static void openAudioWith(MediaItem item, Activity context) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if(item.getPath().startsWith("http")) {
            uri = Uri.parse(item.getPath());
        } else {
            uri = Uri.fromFile(new File(item.getPath()));
        }
        shareIntent.setDataAndType(uri, "audio/*");
        // When no other app matches, the track plays in this app's own audio player.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                // leave this app out of the chooser
                if (!packageName.equals(context.getPackageName())) {
                    Intent intent = new Intent();
                    intent.setDataAndType(uri, "audio/*");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
        }
        if (!targetedShareIntents.isEmpty()) {
            // The first targeted intent becomes the chooser's main target and the rest go into
            // EXTRA_INITIAL_INTENTS, so every collected app is listed; with only one app, the
            // chooser offers just that one.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Play");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            context.startActivity(chooserIntent);
        } else {
            // The path is passed as both the first and third Track argument. The service is told
            // to start the new song before the player screen opens, and both intents carry the
            // same Track extra.
            Track track = new Track(item.getPath(), item.getTitle(), item.getPath());
            context.startService(new Intent(context, PlayerService.class).setAction("action.action_new_song").putExtra("track", track));
            context.startActivity(new Intent(context, PlayerActivity.class).putExtra("track", track));
        }
    }

    private static void openImageWith(MediaItem item, Activity context) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if(item.getPath().startsWith("http")) {
            uri = Uri.parse(item.getPath());
        } else {
            uri = Uri.fromFile(new File(item.getPath()));
        }
        shareIntent.setDataAndType(uri, "image/*");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                // leave this app out of the chooser
                if (!packageName.equals(context.getPackageName())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/*");
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
            if (!targetedShareIntents.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "View");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } else {
                Toast.makeText(context, R.string.no_player_detected, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Type codes 0 and 4 open as video, 1 and 5 as audio, and 2 and 6 as images; any other code
     * matches no case, and nothing opens.
     */
    public static void openMedia(Activity context, MediaItem item) {
        switch(item.getType()) {
            case 0: {
                openVideo(item.getPath(), context);
                break;
            }
            case 4: {
                openVideo(item.getPath(), context);
                break;
            }
            case 1: {
                openAudioWith(item, context);
                break;
            }
            case 5: {
                openAudioWith(item, context);
                break;
            }
            case 2: {
                openImageWith(item, context);
                break;
            }
            case 6: {
                openImageWith(item, context);
                break;
            }
        }
    }

    /**
     * Checks the stable package first and then the betav7neon one, and builds a dialog only when
     * neither is installed; whether any other app resolves a video intent decides which dialog is
     * built.
     */
    private static void openVideo(final String path, final Activity context) {
        if (isPackageInstalled("org.videolan.vlc", context)) {
            playInVlc(false, path, null, context);
        } else if (isPackageInstalled("org.videolan.vlc.betav7neon", context)) {
            playInVlc(true, path, null, context);
        } else {
            Intent canPlayintent=new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            // setDataAndType replaces the data set by the constructor, so the query uses the same
            // http-or-file URI that playInVlc builds.
            canPlayintent.setDataAndType(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)), "video/*");
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(canPlayintent, 0);
            Dialog playerDialog;

            // When some video app is available, the negative button opens a chooser over those
            // apps; when none is, the dialog has a title and the negative button searches the
            // store for video players.
            if (resInfo.size() > 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogCustom);

                alert.setMessage(R.string.we_suggest_vlc_msg)
                        .setPositiveButton(R.string.download_vlc, new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openVlcDownload(context);
                            }
                        }).setNegativeButton(R.string.use_other_player, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent canPlayintent=new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                                canPlayintent.setDataAndType(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)), "video/*");
                                try {
                                    // The chooser makes the user pick a player each time; an
                                    // ActivityNotFoundException is only printed.
                                    Intent intentOpen = Intent.createChooser(canPlayintent, context.getString(R.string.choose_player));
                                    context.startActivity(intentOpen);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                playerDialog = alert.create();
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogCustom);

                alert.setTitle(R.string.no_player_detected)
                        .setMessage(context.getString(R.string.we_suggest_vlc_msg))
                        .setPositiveButton(context.getString(R.string.download_vlc), new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openVlcDownload(context);
                            }
                        }).setNegativeButton(R.string.download_other_player, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openVideoPlayerSearch(context);
                            }
                        });
                playerDialog = alert.create();
            }
            // Both branches assign playerDialog, so exactly one dialog is shown.
            playerDialog.show();
        }
    }

    public static void shareFile(String path, Activity context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        File file = new File(path);
        uri = Uri.fromFile(file);
        String mime = FileUtils.getMimeType(file, context);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
    }

    /**
     * The subtitles_location extra is added only for a non-empty subtitlesPath; a null or empty
     * one adds nothing.
     */
    public static void playInVlc(boolean useBeta, String path, String subtitlesPath, Activity context) {
        Uri vlcUri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent vlcIntent = new Intent(Intent.ACTION_VIEW);

        if(subtitlesPath!=null && subtitlesPath.length()>0)
            vlcIntent.putExtra("subtitles_location", subtitlesPath);

        // From API 16 on, setDataAndTypeAndNormalize lowercases the URI scheme and the MIME type
        // before setting them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            vlcIntent.setDataAndTypeAndNormalize(vlcUri, "video/*");
        } else {
            vlcIntent.setDataAndType(vlcUri, "video/*");
        }
        try {
            // The title is the text after the last slash, so "/sdcard/Movies/a.mp4" gives "a.mp4";
            // a path with no slash gives the whole path, because lastIndexOf returns -1.
            vlcIntent.putExtra("title", path.substring(path.lastIndexOf("/") + 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The beta package is targeted by package name only, while the stable package is pinned to
        // one explicit activity class, which must exist in the installed app for the launch to
        // resolve.
        if(useBeta) {
            vlcIntent.setPackage("org.videolan.vlc.betav7neon");

        } else {
            vlcIntent.setPackage("org.videolan.vlc");
            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
        }


        // Request code 42 lets the calling activity's onActivityResult recognize the result of
        // this launch.
        context.startActivityForResult(vlcIntent, 42);
    }

}
