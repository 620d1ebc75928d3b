package in.mivinor.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import in.mivinor.utils.Util;

/**
 * Synchronous requests to the app's server, made from background tasks. getJSONFromUrl posts the
 * pairs as a form, getJSONFromUrl_re is a GET. Both send the user's credentials and return the
 * reply as a JSONObject, or null on any failure (no network, an error status, a reply that is not
 * a JSON object).
 */
public class JsonParser {

    private static final String TAG = "JsonParser";
    private final String authorization;

    public JsonParser(Context context) {
        authorization = authorization(context);
    }

    public JsonParser(String authKey, String email) {
        authorization = authorization(authKey, email);
    }

    /**
     * "Basic " + base64(email:authKey) of the signed-in user, read from the session prefs
     * (SessionManagement's "mivinor" file), or null when nobody is signed in.
     */
    static String authorization(Context context) {
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences("mivinor", Context.MODE_PRIVATE);
        return authorization(prefs.getString("authKey", ""), prefs.getString("email", ""));
    }

    static String authorization(String authKey, String email) {
        if (authKey == null || authKey.isEmpty()) return null;
        String credentials = String.format("%s:%s", email, authKey);
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public JSONObject getJSONFromUrl(String url, List<? extends NameValuePair> params) {
        StringBuilder form = new StringBuilder();
        try {
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    if (pair.getValue() != null) {
                        form.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            Util.debugLog(TAG, "Form not built: " + e);
            return null;
        }
        return request(url, form.toString());
    }

    public JSONObject getJSONFromUrl_re(String url) {
        return request(url, null);
    }

    /** A GET when form is null, else a form POST. */
    private JSONObject request(String url, String form) {
        HttpURLConnection connection = null;
        try {
            // a path alone (e.g. a string resource's) is taken from BASE_URL, as the other paths are
            connection = (HttpURLConnection) new URL(new URL(Urls.BASE_URL), url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (form != null) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Util.debugLog(TAG, url + " answered " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Util.debugLog(TAG, url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
