/* Stand-in for AndroidX Core's ResourcesCompat font calls: font resources loaded through Resources.getFont
   and kept by id; requestFont answers on the handler (the main thread when none is given). */
package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class FontResources {

    private static final HashMap<Integer, Typeface> cache = new HashMap<>();

    /** The font already loaded for this resource, or null. */
    public static synchronized Typeface getCachedFont(Context context, int id) {
        return cache.get(id);
    }

    /** Loads the font resource; throws Resources.NotFoundException for an unknown id. */
    public static Typeface loadFont(Context context, int id) {
        Typeface font = context.getResources().getFont(id);
        synchronized (FontResources.class) {
            cache.put(id, font);
        }
        return font;
    }

    /** Loads the font and reports it on the handler; an unknown id throws Resources.NotFoundException here. */
    public static void requestFont(Context context, int id, final FontRequestCallback callback, Handler handler) {
        final Typeface font = loadFont(context, id);
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                if (font != null) callback.onLoaded(font);
                else callback.onFailed(-3);
            }
        });
    }

    public interface FontRequestCallback {
        void onFailed(int reason);

        void onLoaded(Typeface typeface);
    }
}
