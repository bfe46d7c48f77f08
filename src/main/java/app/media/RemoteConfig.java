/*
 * Fetches a JSON config with Volley, stores its values in the default SharedPreferences and in
 * AdPreferences, and reports the outcome to the ConfigCallback given to the constructor. The
 * static preference helpers read with a false or empty-string default and write with commit. The
 * callback gets false after every value is stored, and true on a network error or on any missing
 * or mistyped field.
 */
package app.media;

import ads.manager.AdPreferences;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class RemoteConfig {


    /**
     * Both the success and the error paths call this without a null check, so it must be non-null.
     */
    private ConfigCallback listener;

    public RemoteConfig(ConfigCallback listener) {
        this.listener = listener;
    }

    public static final boolean getBooleanPref(String pref, Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(pref, false);
    }

    /**
     * An unset key reads as the empty string, not null, so callers can test its length directly.
     */
    public static final String getStringPref(String pref, Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(pref, "");
    }

    public static final void setBooleanPref(String pref, boolean value, Context ctx) {
        // commit writes synchronously on the calling thread, so the value is saved by the time
        // this returns.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(pref, value).commit();
    }

    public static final void setStringPref(String pref, String value, Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(pref, value).commit();
    }

    public void fetchRemoteConfig(final Context context) {
        // The system property mediacast.config.url, when set, overrides the default URL; the null
        // request body makes this a GET.
        JsonObjectRequest request = new JsonObjectRequest(System.getProperty("mediacast.config.url", "https://config-host.example/ChromecastVideoPlayer/config.json"), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Fields are stored one by one, so if one is absent or of the wrong
                            // type, the getter throws. Keys stored before it keep their new
                            // values, keys after it keep their old ones, and the callback then
                            // reports an error.
                            setStringPref("opensubs_endpoint", response.getString("opensubs_endpoint"), context);
                            setStringPref("opensubs_useragent", response.getString("opensubs_useragent"), context);
                            setBooleanPref("hasher_experimental", response.getBoolean("hasher_experimental"), context);
                            setStringPref("server_subs_folder_url", response.getString("server_subs_folder_url"), context);
                            setStringPref("server_upload_sub_endpoint", response.getString("server_upload_sub_endpoint"), context);
                            setStringPref("server_delete_sub_endpoint", response.getString("server_delete_sub_endpoint"), context);
                            setStringPref("privacy_policy_url", response.getString("privacy_policy_url"), context);
                            AdPreferences.setBannerMainActivity(context, response.getInt("banner_main_activity"));
                            AdPreferences.setAfterSplashAd(context, response.getInt("after_splash_ad"));
                            AdPreferences.setSwitchTabAd(context, response.getInt("switch_tab_ad"));
                            AdPreferences.setExpandedControllerAd(context, response.getInt("expanded_controller_ad"));
                            AdPreferences.setCastDisconnectedAd(context, response.getInt("cast_disconnected_ad"));
                            listener.onConfigResult(false);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            listener.onConfigResult(true);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onConfigResult(true);
            }
        });
        // Builds a new request queue on every call, stopped once its request is finished.
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> finished) {
                queue.stop();
            }
        });
        queue.add(request);
    }


    public interface ConfigCallback {

        /**
         * error is true when the request failed or the response could not be fully stored, and
         * false when every key was written.
         */
        void onConfigResult(boolean error);

    }

}
