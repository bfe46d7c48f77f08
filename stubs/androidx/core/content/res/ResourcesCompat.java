/* Stand-in for AndroidX Core's ResourcesCompat font calls: font resources loaded through Resources.getFont
   and kept by id; getFont with a callback answers on the handler (the main thread when none is given). */
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class ResourcesCompat {

    private static final HashMap<Integer, Typeface> cache = new HashMap<>();

    /** The font already loaded for this resource, or null. */
    public static synchronized Typeface getCachedFont(Context context, int id) {
        return cache.get(id);
    }

    /** Loads the font resource; throws Resources.NotFoundException for an unknown id. */
    public static Typeface getFont(Context context, int id) {
        Typeface font = context.getResources().getFont(id);
        synchronized (ResourcesCompat.class) {
            cache.put(id, font);
        }
        return font;
    }

    /** Loads the font and reports it on the handler; an unknown id throws Resources.NotFoundException here. */
    public static void getFont(Context context, int id, final FontCallback callback, Handler handler) {
        final Typeface font = getFont(context, id);
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                if (font != null) callback.onFontRetrieved(font);
                else callback.onFontRetrievalFailed(-3);
            }
        });
    }

    public interface FontCallback {
        void onFontRetrievalFailed(int reason);

        void onFontRetrieved(Typeface typeface);
    }
}
