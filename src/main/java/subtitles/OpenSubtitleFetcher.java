/*
 * Wraps the subtitle service's XML-RPC calls and the form posts to the app server behind callback
 * interfaces. The session token from an anonymous LogIn is kept in a volatile field: runWithToken
 * logs in first when it is null, and call() clears it on a 401 status so the next request logs in
 * again. Search and download run on a new thread and post either their result or
 * onSubsRequestFailed to the main looper. Uploads and deletes queue Volley POSTs, and postForms
 * counts their answers down. Downloaded subtitles are gunzipped, turned into UTF-8 and written
 * into the configured folder, or into the cache folder.
 */
package subtitles;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import app.media.FileUtils;
import app.media.FolderStore;
import app.media.RemoteConfig;
import de.timroes.axmlrpc.XMLRPCClient;
import model.SubtitleEntity;

/**
 * Talks to the subtitle service (the OpenSubtitles XML-RPC API at opensubs_endpoint) and to the
 * app's own subtitle server (server_upload_sub_endpoint, server_delete_sub_endpoint). Network work
 * runs off the main thread; every callback arrives on the main thread.
 */
public class OpenSubtitleFetcher {

    public interface LoginListener {
        void onLoginSuccess();
        void onLoginFailure();
    }

    public interface SubtitleCallback {
        void onSubtitlesFound(ArrayList subtitles);
        void onNoSubs();
        void onSubtitlesDownloaded(ArrayList uploadedSubs);
        void onSubsRequestFailed(String requestedSubsId);
        void onSubtitlesUploaded();
    }

    /**
     * Lets the body throw any exception, which runWithToken turns into onSubsRequestFailed.
     */
    private interface Work {
        void run() throws Exception;
    }

    private interface FormsDone {
        /** failedId is null when every form was accepted. */
        void done(String failedId);
    }

    private final Context context;
    private final LoginListener loginListener;
    private final SubtitleCallback callback;
    /**
     * Volatile because background threads write it and other threads read it.
     */
    private volatile String token;

    public OpenSubtitleFetcher(Context context, LoginListener loginListener, SubtitleCallback callback) {
        // Holds only the application context, so the fetcher does not keep the given Activity
        // alive.
        this.context = context.getApplicationContext();
        this.loginListener = loginListener;
        this.callback = callback;
    }

    public void login() {
        loginWithListener(loginListener);
    }

    /**
     * The login runs on its own thread and the result is posted to the main thread; a null
     * listener gets nothing.
     */
    public void loginWithListener(final LoginListener listener) {
        new Thread(() -> {
            final boolean ok = logIn();
            post(() -> {
                if (listener == null) return;
                if (ok) listener.onLoginSuccess();
                else listener.onLoginFailure();
            });
        }).start();
    }

    /** Searches by movie hash; the other criteria are sent only when given. */
    public void searchSubtitles(final String hash, final String byteSize, final String imdbId,
                                final String query, final String season, final String episode) {
        // The hash serves as the id reported on failure.
        runWithToken(hash, () -> {
            // A null hash throws, so the failure callback gets null.
            if (hash == null) throw new IOException("no movie hash");
            Map<String, Object> criteria = new HashMap<>();
            criteria.put("moviehash", hash);
            // Asks for subtitles in every language.
            criteria.put("sublanguageid", "all");
            putIfSet(criteria, "moviebytesize", byteSize);
            putIfSet(criteria, "imdbid", imdbId);
            putIfSet(criteria, "query", query);
            putIfSet(criteria, "season", season);
            putIfSet(criteria, "episode", episode);

            // Sends the token and then the criteria wrapped in a one-element array.
            Map response = call("SearchSubtitles", token, new Object[]{criteria});
            final ArrayList subtitles = new ArrayList();
            Object data = response.get("data");
            // When data is not an array, the callback still runs, with an empty list.
            if (data instanceof Object[]) {
                for (Object o : (Object[]) data) {
                    Map item = (Map) o;
                    SubtitleEntity sub = new SubtitleEntity();
                    sub.setName(string(item.get("SubFileName")));
                    sub.setLanguage(string(item.get("LanguageName")));
                    sub.setUrl(string(item.get("SubDownloadLink")));
                    sub.setFileId(string(item.get("IDSubtitleFile")));
                    subtitles.add(sub);
                }
            }
            post(() -> callback.onSubtitlesFound(subtitles));
        });
    }

    /** Saves each subtitle, in UTF-8, into the folder FolderStore.getFolderUri names and sets its local path. */
    public void downloadSubtitles(final ArrayList list) {
        // The first file id is the one reported on failure; an empty list reports null.
        String firstId = list.isEmpty() ? null : ((SubtitleEntity) list.get(0)).getFileId();
        runWithToken(firstId, () -> {
            Object[] ids = new Object[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((SubtitleEntity) list.get(i)).getFileId();
            }
            Map<String, Object> files = new HashMap<>();
            // An empty list skips the network call and reaches onSubtitlesDownloaded with nothing
            // saved.
            if (ids.length > 0) {
                Object data = call("DownloadSubtitles", token, ids).get("data");
                if (data instanceof Object[]) {
                    for (Object o : (Object[]) data) {
                        Map item = (Map) o;
                        // Results are keyed by idsubtitlefile as a string, to match each entity's
                        // getFileId.
                        files.put(string(item.get("idsubtitlefile")), item.get("data"));
                    }
                }
            }

            File folder = subtitleFolder();
            for (Object o : list) {
                SubtitleEntity sub = (SubtitleEntity) o;
                Object data = files.get(sub.getFileId());
                // One id missing from the answer fails the whole batch, though files written
                // before it stay on disk.
                if (data == null) throw new IOException("subtitle " + sub.getFileId() + " not returned");
                // Named by file id: id 1951 with name "Movie.EN.SRT" is saved as "1951.srt".
                File out = new File(folder, sub.getFileId() + extension(sub.getName()));
                writeUtf8(gunzip(data), out);
                sub.setLocalPath(out.getAbsolutePath());
            }
            // Passes back the same list, now with local paths set.
            post(() -> callback.onSubtitlesDownloaded(list));
        });
    }

    /** Sends each downloaded subtitle to the app's server under its file id. */
    public void uploadSubtitles(ArrayList list) {
        // The local files are read on the caller's thread; only the POSTs run through Volley.
        List<Map<String, String>> forms = new ArrayList<>();
        for (Object o : list) {
            SubtitleEntity sub = (SubtitleEntity) o;
            Map<String, String> form = new HashMap<>();
            form.put("file_id", sub.getFileId());
            try {
                form.put("content", new String(readAll(new FileInputStream(sub.getLocalPath())), StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                final String id = sub.getFileId();
                post(() -> callback.onSubsRequestFailed(id));
                // The first unreadable file ends the upload before any form is sent, and only its
                // id is reported.
                return;
            }
            forms.add(form);
        }
        // Volley delivers answers on the main thread, so the callback runs there.
        postForms(context, RemoteConfig.getStringPref("server_upload_sub_endpoint", context), forms, failedId -> {
            if (failedId == null) callback.onSubtitlesUploaded();
            else callback.onSubsRequestFailed(failedId);
        });
    }

    /** Asks the app's server to delete each subtitle; nobody waits for the answers. */
    public static void deleteServerSubtitles(ArrayList list, Context context) {
        // A null list sends nothing.
        if (list == null) return;
        List<Map<String, String>> forms = new ArrayList<>();
        for (Object o : list) {
            Map<String, String> form = new HashMap<>();
            form.put("file_id", ((SubtitleEntity) o).getFileId());
            forms.add(form);
        }
        postForms(context, RemoteConfig.getStringPref("server_delete_sub_endpoint", context), forms, failedId -> { });
    }

    /** Anonymous LogIn; keeps the token and records the login on "200 OK". */
    private boolean logIn() {
        try {
            String userAgent = RemoteConfig.getStringPref("opensubs_useragent", context);
            // Anonymous LogIn: empty user name and password, language "en" and the configured user
            // agent.
            Map response = call("LogIn", "", "", "en", userAgent);
            // Reached only after call() has checked for a 200 status, so a failed login leaves the
            // token and the login flags as they were.
            token = string(response.get("token"));
            FolderStore.setLoggedIn(context, true);
            FolderStore.setLastLoginTime(context, System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Runs work on a background thread after logging in when there is no token; any failure reports failedId. */
    private void runWithToken(final String failedId, final Work work) {
        new Thread(() -> {
            try {
                // Logs in only when no token is held; a failed login becomes an exception and so a
                // failure callback.
                if (token == null && !logIn()) throw new IOException("login failed");
                work.run();
            } catch (Exception e) {
                e.printStackTrace();
                post(() -> callback.onSubsRequestFailed(failedId));
            }
        }).start();
    }

    /** One XML-RPC call; a status other than "200 ..." is an error. */
    private Map call(String method, Object... params) throws Exception {
        // A new client is built for each call, so the endpoint and user agent are read from
        // RemoteConfig every time.
        XMLRPCClient client = new XMLRPCClient(new URL(RemoteConfig.getStringPref("opensubs_endpoint", context)),
                RemoteConfig.getStringPref("opensubs_useragent", context));
        client.setTimeout(30);
        Map response = (Map) client.call(method, params);
        String status = string(response.get("status"));
        if (status != null && status.startsWith("401")) token = null; // log in again next time
        // "200 OK" passes; "401 Unauthorized" has cleared the token and still throws, as does a
        // missing status.
        if (status == null || !status.startsWith("200")) throw new IOException(method + ": " + status);
        return response;
    }

    /** POSTs each form (form-urlencoded) to url; done runs once on the main thread. */
    private static void postForms(Context context, String url, final List<Map<String, String>> forms, final FormsDone done) {
        if (forms.isEmpty()) {
            post(() -> done.done(null));
            return;
        }
        // Each batch gets its own queue, stopped once every form has been answered.
        final RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        // Arrays act as counters the callbacks can change; Volley calls them on the main thread,
        // one at a time.
        final int[] pending = {forms.size()};
        final boolean[] reported = {false};
        for (final Map<String, String> form : forms) {
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // With three forms the count goes 3, 2, 1, 0, and done(null) runs at 0
                        // only if no error was reported.
                        if (--pending[0] == 0) {
                            queue.stop();
                            if (!reported[0]) done.done(null);
                        }
                    },
                    error -> {
                        if (--pending[0] == 0) queue.stop();
                        // Only the first error is reported, with its file_id; later answers only
                        // count down.
                        if (!reported[0]) {
                            reported[0] = true;
                            done.done(form.get("file_id"));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // These values are sent as the form-urlencoded body.
                    return form;
                }
            };
            // A 15-second timeout with no retries, so each form is sent once.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
            queue.add(request);
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private File subtitleFolder() {
        String folder = FolderStore.getFolderUri(context);
        if (folder != null && folder.startsWith("file://")) folder = Uri.parse(folder).getPath();
        // a content:// tree cannot be written as a path: the cache folder takes its place
        File dir = folder == null || folder.contains("://") ? context.getCacheDir() : new File(folder);
        // The mkdirs result is not checked; a folder that cannot be made shows up as a failed
        // write.
        dir.mkdirs();
        return dir;
    }

    private static byte[] gunzip(Object data) throws IOException {
        // The subtitle data may come as bytes or as a base64 string, and both are gunzipped.
        byte[] gzipped = data instanceof byte[] ? (byte[]) data : Base64.decode(String.valueOf(data), Base64.DEFAULT);
        return readAll(new GZIPInputStream(new ByteArrayInputStream(gzipped)));
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        // Closes the stream it was given, even on failure.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return out.toByteArray();
        }
    }

    /** Writes bytes as UTF-8: kept as they are when they decode as UTF-8, else read as windows-1252. */
    private static void writeUtf8(byte[] bytes, File out) throws IOException {
        // The raw bytes go to a ".raw" file next to the target first, so they can be copied or
        // converted into it.
        File raw = new File(out.getPath() + ".raw");
        try (FileOutputStream stream = new FileOutputStream(raw)) {
            stream.write(bytes);
        }
        boolean utf8 = true;
        try {
            // A fresh decoder reports malformed input instead of replacing it, so an invalid byte
            // sequence throws and marks the bytes as not UTF-8.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
        } catch (CharacterCodingException e) {
            utf8 = false;
        }
        // Any earlier file with the target name is removed before the copy or conversion.
        out.delete();
        if (utf8) FileUtils.copyFile(raw, out);
        else FileUtils.convertFileEncoding(raw, "windows-1252", out, "UTF-8");
        raw.delete();
        // The result of the copy or conversion is checked by whether the target file exists
        // afterwards.
        if (!out.isFile()) throw new IOException("could not write " + out);
    }

    /** The subtitle file name's extension (".srt", ".vtt" ...), ".srt" when it has none. */
    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
        // ".SRT" gives ".srt"; ".backup" has more than four characters after the dot and, like a
        // name with no dot, gives ".srt".
        return ext.matches("\\.[a-z0-9]{1,4}") ? ext : ".srt";
    }

    private static void putIfSet(Map<String, Object> map, String key, String value) {
        // Only null is left out; an empty string is still sent.
        if (value != null) map.put(key, value);
    }

    private static String string(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
