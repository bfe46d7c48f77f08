package app.media;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData
                .newPlainText("my_label", text);
        // Replaces the current primary clip with plain text under the label "my_label".
        clipboard.setPrimaryClip(clip);
    }
}
