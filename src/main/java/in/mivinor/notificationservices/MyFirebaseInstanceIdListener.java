/*
 * Handles Firebase token refreshes by posting the new token with device details to the server, and
 * after a confirmed reply caches the token, the app version code and a 30-day expiry in default
 * SharedPreferences. onNewToken sets mPrefs, sessionManagement and ud_id before starting the
 * AsyncTask, which reads them on a background thread. The upload is skipped when there is no
 * network or the token is null.
 */
package in.mivinor.notificationservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyFirebaseInstanceIdListener extends FirebaseMessagingService {

    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    /**
     * 1000 × 3600 × 24 × 30 = 2,592,000,000 ms, which is 30 days; the L suffix keeps the product
     * in long because it exceeds the int maximum of 2,147,483,647.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000L * 3600 * 24 * 30;
    SharedPreferences mPrefs;
    final String TAG = "InstanceIdListener";
    SessionManagement sessionManagement;
    String ud_id = "";
    String url;
    public static final String REG_ID = "registration_id";
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("InstanceIdListener", "Refreshed token received");

        // These fields must be set before updateRegId, since the background task and
        // setRegistrationId read them.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sessionManagement = new SessionManagement(this);

        ud_id = sessionManagement.getDeviceId();

        updateRegId(token);
    }
    /* Helper functions to set registration ID and app version */

    private void setRegistrationId(Context context, String regId) {
        Log.d("InstanceIdListener","Setting Registration ID in SP");
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // Expiry counts from when the server reply is saved, not from when the token arrived.
        long expirationTime =
                System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        editor.apply();
    }

    /**
     * Returns the versionCode of this app's own package, turning a failed lookup into a
     * RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            Log.i("Package Version", packageInfo.versionCode + "");
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /* AsyncTask to update registration ID to server */
    private void updateRegId(String registrationId){
        // Without a connection or with a null token, this token is not sent and nothing is cached
        // here.
        if(new CheckNetworkConnection(this).haveNetworkConnection()) {
            if (registrationId != null) {
                sendFireBaseIdToServer s = new sendFireBaseIdToServer();
                s.execute(registrationId);
            }
        }
    }

    /**
     * Runs the upload off the main thread; its outcome is only logged or cached, as the task
     * returns null.
     */
    private class sendFireBaseIdToServer extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String regId = "";
            try {
                regId = params[0];
                List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
                JSONObject regResponse;
                JsonParser jsonParser = new JsonParser(getApplicationContext());
                url = Urls.BASE_URL + "mobile-app-installs/edit.json";

                /*
                for server side
                user_id -- "user_id"
                is_online -- "$is_online"
                mobile_device_id -- "$mobile_device_id"
                registration_token -- "$registration_token"
                mobile_device_name -- "$mobile_device_name"
                mobile_device_os -- "$mobile_device_os"
                mobile_device_os_version -- "$mobile_device_os_version"
                * */

                postParams.add(new BasicNameValuePair("user_id", sessionManagement.getUserId()+""));
                // is_online is the fixed "0" and mobile_device_os the fixed "A"; the device name
                // is brand and model joined by a dash, and the OS version is the SDK level number.
                postParams.add(new BasicNameValuePair("is_online", "0" + ""));
                postParams.add(new BasicNameValuePair("mobile_device_id", ud_id + ""));
                postParams.add(new BasicNameValuePair("registration_token", regId));
                postParams.add(new BasicNameValuePair("mobile_device_name", Build.BRAND+"-"+Build.MODEL));
                postParams.add(new BasicNameValuePair("mobile_device_os", "A"));
                postParams.add(new BasicNameValuePair("mobile_device_os_version", Build.VERSION.SDK_INT + ""));
                // A null response leaves the cached token, version and expiry unchanged.
                regResponse = jsonParser.getJSONFromUrl(url, postParams);

                try {
                    if (regResponse == null) {
                        Log.d("Registration Response", " is NULL");
                    } else {
                        // getString throws JSONException when mobileAppInstall is absent; the
                        // inner catch then logs it, so the token is cached only when that key is
                        // present.
                        if (regResponse.getString("mobileAppInstall") != null) {
                            setRegistrationId(getApplicationContext(), regId);
                            Log.d("Response: success", regResponse.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.d("Registration Exception", "");
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // The outer catch covers failures while building or sending the request; they are
                // logged and the task ends without caching anything.
                Log.v("Registration Exception", "");
                e.printStackTrace();
            }
            return null;
        }

    }
}
