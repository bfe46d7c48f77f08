/*
 * Exercises subtitle search, download and the movie file hash against a local backend that Host
 * starts on a fresh temporary catalog folder for each test. The test class is itself the
 * OpenSubtitleFetcher callback. The fetcher reports asynchronously through onSubtitlesFound,
 * onSubtitlesDownloaded and onSubsRequestFailed, which set found, downloaded and failed, and
 * Host.waitFor polls until the awaited field is set. Host.fetchConfig runs once the backend is up,
 * and again after a test edits the backend config.
 */
package subtitles;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.soldenex.mediacast.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import app.media.FolderStore;
import backend.BackendServer;
import model.SubtitleEntity;

@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest implements OpenSubtitleFetcher.SubtitleCallback {

    private static final String HASH = "0123456789abcdef";
    private final Application app = RuntimeEnvironment.getApplication();
    private File work;
    private File catalog;
    private BackendServer backend;
    /**
     * Raw lists as the callback delivers them; failed is never reset, so it stays true for the
     * rest of a test once set.
     */
    private ArrayList found;
    private ArrayList downloaded;
    private boolean failed;

    @Before
    public void setUp() throws Exception {
        work = Files.createTempDirectory("subs").toFile();
        catalog = new File(work, "catalog");
        backend = Host.startBackend(catalog);
        Host.fetchConfig();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void movieHashIsSizePlusLittleEndianWordsOfFirstAndLast64K() throws Exception {
        byte[] data = new byte[200003];
        new Random(7).nextBytes(data);
        File file = new File(work, "movie.mkv");
        Files.write(file.toPath(), data);
        // The expected hash starts at the file size, 200003, then adds each byte of the first and
        // last 65536 bytes, shifted by 8*(i%8), so every 8 bytes form one little-endian 64-bit
        // word. For example, bytes 01 02 at i=0,1 add 0x0201. The file is over 128K, so the
        // windows (from 0 and from 134467) don't overlap; long addition wraps mod 2^64, and the
        // result is printed as 16 lowercase hex digits.
        long hash = data.length;
        for (int start : new int[] {0, data.length - 65536}) {
            for (int i = 0; i < 65536; i++) hash += (long) (data[start + i] & 0xff) << (8 * (i % 8));
        }
        assertEquals(String.format("%016x", hash), MovieHasher.computeHash(file, app));
    }

    @Test
    public void searchLogsInFirstAndListsSubtitlesOrNone() throws Exception {
        Host.addSubtitle(catalog, HASH, "English", "Film.srt", "x");
        OpenSubtitleFetcher fetcher = new OpenSubtitleFetcher(app, null, this);
        SubtitleEntity sub = (SubtitleEntity) search(fetcher, HASH).get(0);
        assertEquals(1, found.size());
        // A search must log in first, so the login flag is set once results arrive.
        assertTrue(FolderStore.isLoggedIn(app));
        assertEquals("Film.srt", sub.getName());
        assertEquals("English", sub.getLanguage());
        // The first catalog entry is expected to get id 1, and its download URL is the backend
        // base plus /download/<id>.
        assertEquals("1", sub.getFileId());
        assertEquals(backend.baseUrl() + "/download/1", sub.getUrl());
        // An unknown hash gives an empty list, not a failure, so failed must still be false.
        assertTrue(search(fetcher, "fedcba9876543210").isEmpty());
        assertFalse(failed);
    }

    @Test
    public void serviceErrorReportsRequestFailed() throws Exception {
        // A blank user agent is expected to make the service refuse. The fetcher must then report
        // onSubsRequestFailed, never deliver a list, and remain logged out.
        backend.config().put("opensubs_useragent", "");
        Host.fetchConfig();
        new OpenSubtitleFetcher(app, null, this).searchSubtitles(HASH, null, null, null, null, null);
        Host.waitFor(() -> failed);
        assertNull(found);
        assertFalse(FolderStore.isLoggedIn(app));
    }

    @Test
    public void downloadWritesUtf8IntoTheFolder() throws Exception {
        File french = new File(catalog, HASH + "/French/a.srt");
        french.getParentFile().mkdirs();
        // The French file is stored as windows-1252 bytes, while the German one holds a check mark
        // that windows-1252 cannot encode. Both must read back as UTF-8 text, so the download has
        // to re-encode the French bytes.
        Files.write(french.toPath(), "Caf\u00e9 cr\u00e8me".getBytes("windows-1252"));
        Host.addSubtitle(catalog, HASH, "German", "b.srt", "Gr\u00fc\u00dfe \u2713");
        OpenSubtitleFetcher fetcher = new OpenSubtitleFetcher(app, null, this);
        search(fetcher, HASH);
        File folder = new File(work, "downloads");
        FolderStore.setFolderUri(folder.getPath(), app);
        fetcher.downloadSubtitles(found);
        Host.waitFor(() -> downloaded != null);
        assertEquals(2, downloaded.size());
        for (Object o : downloaded) {
            File local = new File(((SubtitleEntity) o).getLocalPath());
            // Each file lands directly in the chosen folder, not in a subfolder.
            assertEquals(folder, local.getParentFile());
            String text = new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8);
            assertEquals(((SubtitleEntity) o).getLanguage().equals("French") ? "Caf\u00e9 cr\u00e8me" : "Gr\u00fc\u00dfe \u2713", text);
        }
    }

    private ArrayList search(OpenSubtitleFetcher fetcher, String hash) {
        // Clears the previous result so that waitFor cannot return at once on an earlier search's
        // list. On failure the method returns null.
        found = null;
        fetcher.searchSubtitles(hash, null, null, null, null, null);
        Host.waitFor(() -> found != null || failed);
        return found;
    }

    public void onSubtitlesFound(ArrayList subtitles) {
        found = subtitles;
    }

    public void onNoSubs() {
    }

    public void onSubtitlesDownloaded(ArrayList subtitles) {
        downloaded = subtitles;
    }

    public void onSubsRequestFailed(String id) {
        failed = true;
    }

    public void onSubtitlesUploaded() {
    }
}
