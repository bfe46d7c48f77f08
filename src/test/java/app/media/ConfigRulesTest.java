/*
 * Checks remote config fetching against a local backend started in a temporary folder for each
 * test. It also checks that the folder store reads the values the settings screen writes. A fetch
 * reports through a callback whether it failed. The test then compares what reached the default
 * shared preferences with the backend's config map.
 */
package app.media;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;
import org.soldenex.mediacast.Host;
import org.soldenex.mediacast.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, so config edits in one test never reach another.
        backend = Host.startBackend(tmp.newFolder());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private boolean fetch() {
        // The array lets the callback lambda write the result; null means the callback has not run
        // yet.
        Boolean[] error = new Boolean[1];
        new RemoteConfig(e -> error[0] = e).fetchRemoteConfig(app);
        Host.waitFor(() -> error[0] != null);
        // true means the fetch reported an error.
        return error[0];
    }

    @Test
    public void successStoresEveryKey() {
        // The test expects every key in the backend map, including this added one, to be stored
        // with an equal value.
        backend.config().put("switch_tab_ad", 4);
        assertFalse(fetch());
        for (Map.Entry<String, Object> e : backend.config().entrySet()) {
            assertEquals(e.getKey(), e.getValue(), prefs.getAll().get(e.getKey()));
        }
    }

    @Test
    public void errorsReportTrueAndKeepEarlierKeys() {
        Object upload = backend.config().remove("server_upload_sub_endpoint");
        // With the upload endpoint missing, keys before it are kept. The privacy URL is also left
        // unstored, along with the missing key itself.
        assertTrue(fetch());
        assertEquals(backend.baseUrl() + "/subs/", prefs.getString("server_subs_folder_url", null));
        assertFalse(prefs.contains("server_upload_sub_endpoint"));
        assertFalse(prefs.contains("privacy_policy_url"));

        backend.config().put("server_upload_sub_endpoint", upload);
        // A string is given here, and the test expects this key to be rejected with an error.
        backend.config().put("after_splash_ad", "often");
        assertTrue(fetch());
        assertEquals(backend.baseUrl() + "/privacy", prefs.getString("privacy_policy_url", null));
        // On this second fetch, keys up to the bad value are written, such as the privacy URL and
        // banner_main_activity = 0. The bad key and switch_tab_ad are left out.
        assertEquals(0, prefs.getInt("banner_main_activity", -1));
        assertFalse(prefs.contains("after_splash_ad"));
        assertFalse(prefs.contains("switch_tab_ad"));

        // A config URL that points at no file must also end in an error.
        System.setProperty("mediacast.config.url", backend.baseUrl() + "/gone.json");
        assertTrue(fetch());
    }

    @Test
    public void folderStoreReadsWhatSettingsWrite() {
        // Before the settings screen is opened, the store falls back to 0 and "English".
        assertEquals(0, FolderStore.getMinDuration(app));
        assertEquals("English", FolderStore.getLanguage(app));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference length = (ListPreference) settings.findPreference("hide_videos_by_length");
        // Each list entry the settings screen saves must read back unchanged, parsed as a long for
        // the length.
        assertEquals(Long.parseLong(length.getValue()), FolderStore.getMinDuration(app));
        for (CharSequence value : length.getEntryValues()) {
            length.setValue(value.toString());
            assertEquals(Long.parseLong(value.toString()), FolderStore.getMinDuration(app));
        }
        ListPreference language = (ListPreference) settings.findPreference("language_preference");
        assertEquals(language.getValue(), FolderStore.getLanguage(app));
        for (CharSequence value : language.getEntryValues()) {
            language.setValue(value.toString());
            assertEquals(value.toString(), FolderStore.getLanguage(app));
        }
    }
}
