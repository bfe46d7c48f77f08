/*
 * Tests the subtitle language dialog inside a small host activity. The host records the subtitles
 * passed to its callback. Each case saves a language preference and builds one subtitle per given
 * language. It then shows the dialog and idles the main looper so the dialog exists, and checks
 * the preselected row or what OK delivers and logs.
 */
package dialogs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.SubtitleEntity;

@RunWith(RobolectricTestRunner.class)
public class SubsListDialogTest {

    /**
     * Only the selection callback records anything; onNoSubs does nothing here.
     */
    public static class HostActivity extends Activity implements SubsListDialog.SubsListDialogCallback {
        ArrayList selected;

        public void onNoSubs() {
        }

        public void onSubsSelected(ArrayList subtitles) {
            selected = subtitles;
        }
    }

    private HostActivity host;
    private ArrayList subs;

    @Test
    public void preselectsSavedLanguageElseLastEnglishElseFirstRow() {
        // "french" picks row 1 ("French"), so the saved language matches regardless of case.
        assertEquals(1, show("french", "German", "French", "English").getListView().getCheckedItemPosition());
        // Spanish is not offered, so the expected row 2 is the later of the two spellings of
        // English.
        assertEquals(2, show("Spanish", "English", "German", "english").getListView().getCheckedItemPosition());
        // With neither the saved language nor English, the first row is checked.
        assertEquals(0, show("Spanish", "German", "French").getListView().getCheckedItemPosition());
    }

    @Test
    public void okGathersEverySubtitleOfTheChosenLanguageAndLogsIt() {
        // Logged events are cleared so the last entry can only come from this dialog.
        FlurryAgent.clearLoggedEvents();
        AlertDialog dialog = show("English", "French", "English", "French");
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Both English subtitles, rows 0 and 2, are handed to the host in list order.
        assertEquals(List.of(subs.get(0), subs.get(2)), host.selected);
        List<Map.Entry<String, Map<String, String>>> events = FlurryAgent.getLoggedEvents();
        // The last logged event must be "Lang_Chosen", with the single "Lang" entry shown on the
        // next line.
        assertEquals("Lang_Chosen", events.get(events.size() - 1).getKey());
        assertEquals(Collections.singletonMap("Lang", "French"), events.get(events.size() - 1).getValue());
    }

    private AlertDialog show(String saved, String... languages) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language_preference", saved).commit();
        subs = new ArrayList();
        for (String language : languages) {
            SubtitleEntity sub = new SubtitleEntity();
            sub.setLanguage(language);
            // Names like "English0.srt" keep every subtitle distinct, even when languages repeat.
            sub.setName(language + subs.size() + ".srt");
            subs.add(sub);
        }
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        SubsListDialog.newInstance(subs).show(new FragmentManager(host.getFragmentManager()), "subs");
        // Showing a fragment is queued, so the looper must run before the dialog can be looked up
        // by its "subs" tag.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ((android.app.DialogFragment) host.getFragmentManager().findFragmentByTag("subs")).getDialog();
    }
}
