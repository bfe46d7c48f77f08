/*
 * Records a Flurry event named Lang_Chosen with a single parameter, Lang, that holds the given
 * language string.
 */
package app.media;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger {

    public static void logLanguageChosen(String language) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Lang", language);
        FlurryAgent.logEvent("Lang_Chosen", params);
    }
}
