/* Stand-in for the phone's MediaStore provider (authority "media"): an in-memory SQLite store with one table per
 * kind (video, audio, images) behind content://media/external/{video,audio,images}/media (one item at /media/id),
 * filled from real files by scan(). Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media"). */
package backend;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves video, audio and image rows from an in-memory SQLite database that only holds what is
 * inserted or scan() adds, and checks no permissions, unlike the device's MediaStore.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] TABLES = {"video", "audio", "images"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** extension -> mime type; the mime type's first part gives the kind. */
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        for (String volume : new String[] {"external", "external_primary"}) {
            for (int i = 0; i < TABLES.length; i++) {
                MATCHER.addURI("media", volume + "/" + TABLES[i] + "/media", i);
                MATCHER.addURI("media", volume + "/" + TABLES[i] + "/media/#", TABLES.length + i);
            }
        }
        String[] pairs = {"mp4", "video/mp4", "mkv", "video/x-matroska", "webm", "video/webm", "3gp", "video/3gpp",
                "avi", "video/x-msvideo", "mov", "video/quicktime", "mp3", "audio/mpeg", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "m4a", "audio/mp4", "flac", "audio/flac", "aac", "audio/aac",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "bmp", "image/bmp"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME.put(pairs[i], pairs[i + 1]);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " title TEXT, _display_name TEXT, mime_type TEXT, duration INTEGER,"
                            + " date_added INTEGER, size INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match % TABLES.length];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For a single-item URI the caller's selection is replaced, not combined, so any extra
        // condition passed in is dropped; the real MediaStore adds the id condition to the
        // caller's selection.
        if (MATCHER.match(uri) >= TABLES.length) { // one item: its _id is the last segment
            selection = "_id = ?";
            selectionArgs = new String[] {uri.getLastPathSegment()};
        }
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An item URI's id is ignored here, so update on /media/id touches every row the selection
        // matches (all rows when it is null), whereas the real MediaStore limits it to that item.
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Likewise, delete on /media/id ignores the id and, with a null selection, empties the
        // whole table; the real MediaStore deletes only that item.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Item URIs get the same directory type as the collection here; the real MediaStore
        // answers an item URI with that item's own mime type.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    /** Inserts every media file under folder (recursively) through the context's ContentResolver. */
    public static void scan(Context context, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(context, file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null : MIME.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (mime == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", name.substring(0, dot));
            values.put("_display_name", name);
            values.put("mime_type", mime);
            values.put("duration", mime.startsWith("image") ? 0 : durationMs(file));
            values.put("date_added", file.lastModified() / 1000);
            values.put("size", file.length());
            String kind = mime.startsWith("video") ? "video" : mime.startsWith("audio") ? "audio" : "images";
            context.getContentResolver().insert(Uri.parse("content://media/external/" + kind + "/media"), values);
        }
    }

    /** Duration in ms: WAV header, MP4/MOV mvhd box, else MediaMetadataRetriever, else 0. */
    static long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long ms = wavDuration(in);
            if (ms < 0) {
                ms = mvhdDuration(in, 0, in.length());
            }
            if (ms >= 0) {
                return ms;
            }
        } catch (IOException e) {
            // fall through to the retriever
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /** Walks ISO boxes in [start, end), descending into moov; -1 when there is no mvhd. */
    private static long mvhdDuration(RandomAccessFile in, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return -1;
            }
            if (name.equals("moov")) {
                return mvhdDuration(in, pos + header, pos + size);
            }
            if (name.equals("mvhd")) {
                int version = in.read();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale == 0 ? -1 : duration * 1000 / timescale;
            }
            pos += size;
        }
        return -1;
    }

    /** RIFF/WAVE: data chunk size / byte rate of the fmt chunk; -1 when not a WAV file. */
    private static long wavDuration(RandomAccessFile in) throws IOException {
        byte[] id = new byte[12];
        in.seek(0);
        String head = new String(id, 0, Math.max(in.read(id), 0), "ISO-8859-1");
        if (head.length() < 12 || !head.startsWith("RIFF") || !head.endsWith("WAVE")) {
            return -1;
        }
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= in.length()) {
            in.seek(pos);
            byte[] chunk = new byte[4];
            in.readFully(chunk);
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            String name = new String(chunk, "ISO-8859-1");
            if (name.equals("fmt ")) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            } else if (name.equals("data")) {
                return byteRate == 0 ? -1 : size * 1000 / byteRate;
            }
            pos += 8 + size + (size & 1);
        }
        return -1;
    }
}
