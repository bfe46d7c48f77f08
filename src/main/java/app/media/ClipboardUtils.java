/*
 * Writes plain text to the system clipboard and reads text back from it; each method looks up the
 * clipboard service on every call, and the two share no state.
 */
package app.media;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only describes the clip to the user; getClipboardText reads the text of the
        // first item and ignores the label.
        ClipData clip = ClipData
                .newPlainText("my_label", text);
        clipboard.setPrimaryClip(clip);
    }

    /** The primary clip's first item as text, or null when the clipboard holds none. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }
}
