/* Stand-in for Material's TextAppearanceFontCallback: told when a text appearance's font is retrieved or not. */
package ui.text;

import android.graphics.Typeface;

public abstract class FontCallback {

    public abstract void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);

    public abstract void onFontRetrievalFailed(int reason);
}
