/*
 * Shows switches for five notification types, keeps them in step with a server-side list of type
 * IDs, and can re-register the device for chat push messages. onCreate checks connectivity once.
 * It then either starts CheckUserSubscription or swaps in the error layout. That task loads the
 * user's type IDs, turns off the matching switches, and only then attaches listeners that route
 * each toggle through switchValueUpdate to one of two posting tasks. The reset button runs
 * setupFirebaseNotifcation, which drops the Firebase instance ID, requests a new token, sends it
 * to the installs endpoint and subscribes to messaging topics; all these tasks share the session,
 * preference and URL fields set in onCreate.
 */
package in.mivinor.notifications.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import in.mivinor.R;
import in.mivinor.base.BaseActivity;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested tasks are inner classes, so they read and write these activity fields directly; their
 * onPreExecute and onPostExecute run on the main thread.
 */
public class NotificationSettings extends BaseActivity {

    /**
     * The switches map to notification type IDs: applied 2, admits 3, reject 4, interested 5,
     * events 6, both when loading state and in the listeners.
     */
    Switch appliedSwitch;
    Switch rejectSwitch;
    Switch admitsSwitch;
    Switch interestedSwitch;
    Switch eventsSwitch;
    /**
     * Assigned in onCreate; supplies the user ID, UUID, program flag and device ID to the tasks,
     * so no task may start before onCreate sets it.
     */
    SessionManagement session = null;
    Toolbar toolbar;
    TextView tvResetChatButton;

    /**
     * Holds the FCM token under REG_ID, the integer version under PROPERTY_APP_VERSION and the
     * expiry time under PROPERTY_ON_SERVER_EXPIRATION_TIME.
     */
    private SharedPreferences defaultSharedPref = null;
    /**
     * Set by createUserId and later read by SendFireBaseIdToServer, so the send only carries the
     * right ID when it follows createUserId.
     */
    String udId = "";
    private String REG_ID = "registration_id";
    private String PROPERTY_APP_VERSION = "appVersion";
    String TAG = LoginMainActivity.class.getSimpleName();
    /**
     * Empty until initializeView builds it from Urls.BASE_URL.
     */
    String mobileAppInstallsUrl = "";
    private String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

    /**
     * Firestore handle queried by subscribeGroupChat for the user's conversations.
     */
    FirebaseFirestore db = null;

    /**
     * Becomes visible only after subscriptions load successfully.
     */
    View rootLayout;

    /**
     * Must run after the activity layout is set, because every lookup here targets views in that
     * layout.
     */
    private void initializeView() {
        appliedSwitch = (Switch) findViewById(R.id.n_settings_switch_applied);
        rejectSwitch = (Switch) findViewById(R.id.n_settings_switch_reject);
        admitsSwitch = (Switch) findViewById(R.id.n_settings_switch_admits);
        interestedSwitch = (Switch) findViewById(R.id.n_settings_switch_interested);
        eventsSwitch = (Switch) findViewById(R.id.n_settings_switch_events);
        rootLayout = findViewById(R.id.rootLayout);
        toolbar = (Toolbar) findViewById(R.id.recommendUnivToolbar);
        tvResetChatButton = (TextView) findViewById(R.id.tvResetChatButton);
        defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mobileAppInstallsUrl = Urls.BASE_URL + "mobile-app-installs/edit.json";
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Computed once in onCreate; switchValueUpdate and the error retry button read this value
     * rather than probing the network again.
     */
    boolean hasNetworkConnection;
    private TextView errorText;
    private TextView errorIcon;
    private TextView errorAction;
    ImageView animImageView;
    AnimationDrawable frameAnimation;
    protected String SERVER_URL;
    private LinearLayout mInappLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        initializeView();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hasNetworkConnection = new CheckNetworkConnection(this).haveNetworkConnection();
        mInappLL = (LinearLayout) findViewById(R.id.in_app_notification);
        animImageView = (ImageView) findViewById(R.id.animImageView);
        SERVER_URL = Urls.BASE_URL;

        session = new SessionManagement(this);
        // The session user ID must be a numeric string; parseInt throws before any connectivity
        // branch otherwise.
        int userId = Integer.parseInt(session.getUserId());
        if (hasNetworkConnection) {
            CheckUserSubscription myUserSubscriptions = new CheckUserSubscription();
            myUserSubscriptions.execute(userId);
        } else {
            // mInappLL and tvResetChatButton were found in the activity layout before this swap,
            // so the listener setup below still gets non-null views even though they are no longer
            // shown.
            setContentView(R.layout.error_layout);
            errorText = (TextView) findViewById(R.id.errorText);
            errorIcon = findViewById(R.id.errorIcon);
            errorAction = (TextView) findViewById(R.id.btnTryAgain);
            errorIcon.setText("\uf12a");
            errorAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restarting with the same intent reruns onCreate and its connectivity check.
                    finish();
                    startActivity(getIntent());
                }
            });
            errorText.setText(getResources().getString(R.string.no_internet));
        }

        mInappLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationSettings.this, NotificationInstructions.class);
                startActivity(intent);
            }
        });

        tvResetChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh instance per click, since an AsyncTask instance can execute only once.
                new setupFirebaseNotifcation().execute();
            }
        });
    }

    /**
     * Resets chat notifications: clears the old token, fetches and registers a new one, and
     * resubscribes to topics, all driven from doInBackground.
     */
    public class setupFirebaseNotifcation extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressbar();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            try {
                // deleteInstanceId invalidates the current token and blocks, so it belongs on this
                // background thread. Removing REG_ID afterwards makes getRegistrationId return "",
                // so createUserId always requests a new token in this flow.
                FirebaseInstanceId.getInstance().deleteInstanceId();
                defaultSharedPref.edit().remove(REG_ID).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each step has its own try so a failure in one still lets the next run.
            try {
                createUserId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                subscribeGroupChat();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs once doInBackground returns, but the token request, server send and Firestore query
         * are asynchronous and may still be pending, so this toast does not confirm their outcome.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgressbar();
            Toast.makeText(NotificationSettings.this, "Refreshed Messages Notification Successfully", Toast.LENGTH_LONG).show();
        }

        /** 1) Save UDID in the session
         * 2) If no valid reg ID is stored in SP,
         * fetch a new token and send it to the server
         */
        private void createUserId() {

            /** Generate UDID & set reg ID */
            udId = session.getUserId() + Build.MANUFACTURER + Build.MODEL;
            // For example user ID "42" on a device with manufacturer "Acme" and model "X1" hashes
            // the string "42AcmeX1"; the same user on the same model always yields the same ID.
            udId = CommonFunctionsKt.createMD5Hash(udId);
            String regId = getRegistrationId();
            Log.v("my regId", regId + "");
            session.setDeviceId(udId);
            // Empty means no stored token or a version mismatch; a stored current token skips both
            // the fetch and the server send.
            if (regId.isEmpty()) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                // A failed token request is only logged; nothing retries it.
                                if (!task.isSuccessful()) {
                                    Log.w("TAG", "getInstanceId failed", task.getException());
                                    return;
                                }
                                // Get new Instance ID token
                                String token = task.getResult().getToken();
                                updateRegId(token);
                            }
                        });
            }
        }

        /**
         * Get Registration ID stored in SP
         *
         * @return "" if <=> SP Reg ID is Empty
         * || If SP App Version is Incorrect
         */
        private String getRegistrationId() {

            // Try to fetch Registration ID stored in SP. If empty, return ""
            String registrationId = defaultSharedPref.getString(REG_ID,
                    "");
            // No stored token means the device must register again.
            if (registrationId.isEmpty()) {
                return "";
            }

            // Get App Version stored in SP.
            // If Invalid/Older App Version, return ""
            int registeredVersion = defaultSharedPref.getInt(
                    PROPERTY_APP_VERSION, -1);
            // Must match the 243 written by setRegistrationId; if they differed every stored token
            // would be treated as stale.
            int currentVersion = 243;
            Util.debugLog(TAG, "Reg Version: " + registeredVersion);
            Util.debugLog(TAG, "Current Version: " + currentVersion);
            if (registeredVersion != currentVersion) {
                return "";
            }

            // Otherwise return the valid Reg ID
            return registrationId;
        }

        /**
         * Send the reg ID to the server if there is a network connection
         */
        private void updateRegId(String regid) {
            // Connectivity is checked afresh here; when offline the token is neither sent nor
            // stored, so a later reset fetches again.
            if (new CheckNetworkConnection(NotificationSettings.this).haveNetworkConnection()) {
                if (regid != null) {
                    new SendFireBaseIdToServer().execute(regid);
                }
            }
        }

        /**
         * Posts the user ID, device ID, token and device details to mobileAppInstallsUrl and
         * stores the token locally only on an accepted reply.
         */
        class SendFireBaseIdToServer extends AsyncTask<String, Void, Void> {
            @Override
            protected Void doInBackground(String... params) {
                try {

                    String regId = params[0];

                    List<NameValuePair> p;
                    p = new ArrayList<NameValuePair>();
                    // Reads the outer udId at run time, after createUserId has set it.
                    String mobile_device_id = udId;

                    p.add(new BasicNameValuePair("user_id", "" + session.getUserId()));
                    p.add(new BasicNameValuePair("is_online", "1"));
                    p.add(new BasicNameValuePair("mobile_device_id", "" + mobile_device_id));
                    p.add(new BasicNameValuePair("registration_token", regId));
                    p.add(new BasicNameValuePair("mobile_device_name", "" + Build.BRAND + '-' + Build.MODEL));
                    p.add(new BasicNameValuePair("mobile_device_os", "A"));
                    p.add(new BasicNameValuePair("mobile_device_os_version", "" + Build.VERSION.SDK_INT));
                    // The version string sent to the server is separate from the integer 243 kept
                    // in preferences.
                    p.add(new BasicNameValuePair("app_version", "8.2.14"));

                    JSONObject json = new JsonParser(NotificationSettings.this).getJSONFromUrl(mobileAppInstallsUrl, p);

                    try {
                        if (json != null) {
                            // getString throws JSONException when the key is absent; that is
                            // caught below, so only a reply carrying mobileAppInstall leads to a
                            // local save.
                            String mobileAppInstall = json.getString("mobileAppInstall");
                            if (mobileAppInstall != null) {
                                // Saving only after the server accepts keeps REG_ID empty after a
                                // failed send, which forces a new fetch next time.
                                setRegistrationId(regId);
                                Log.d("Response: success", json.toString());

                            }
                        } else {
                            Log.d("Registration Response", " is NULL");
                        }
                    } catch (Exception e) {
                        Log.d("Registration Exception", "");
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Log.v("Registration Exception", "");
                    e.printStackTrace();
                }
                return null;
            }
        }

        /**
         * Store the Reg ID, App Version & expiration time in SP
         * @param regId
         */
        private void setRegistrationId(String regId) {
            Util.debugLog(TAG, "Setting Registration ID in SP: $regId");
            int appVersion = 243;
            // The same constant is written to the session and to preferences.
            session.setAppVersion(appVersion);
            SharedPreferences.Editor editor = defaultSharedPref.edit();
            editor.putString(REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            // 86400000 ms is one day; times 30 gives 2,592,000,000 ms, above the int limit of
            // 2,147,483,647, so the L suffix keeps the math in long. The expiry lands 30 days from
            // now.
            Long expirationTime = 86400000L * 30 + System.currentTimeMillis();
            editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
            // apply writes to disk asynchronously, without blocking this thread.
            editor.apply();
        }

        /**
         * Subscribes the device to one topic per conversation containing the user, plus one
         * program-level topic.
         */
        public void subscribeGroupChat() {
            String mivinorID = session.getUserUuid();
            // An empty UUID is replaced with "-1" so the array-contains query still gets a
            // non-empty value.
            if (mivinorID.equals("")) {
                mivinorID = "-1";
            }
            db.collection("Conversation").whereArrayContains("group_members", mivinorID)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // Each conversation document ID is used directly as a topic name.
                            for (DocumentSnapshot document : queryDocumentSnapshots) {
                                FirebaseMessaging.getInstance().subscribeToTopic(document.getId());
                            }
                        }
                    });

            // Subscribes to exactly one of "masters" or "undergrad"; the other topic is not
            // unsubscribed here.
            if (session.isUnderGrad() == false) {
                FirebaseMessaging.getInstance().subscribeToTopic("masters");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("undergrad");
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the user's stored type IDs and, on success, reflects them in the switches and wires
     * the listeners.
     */
    private class CheckUserSubscription extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible on the main thread.
         */
        int[] unsubscribedNotificationIDs;
        /**
         * Kept so the switch listeners can send the same user ID later.
         */
        int userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            animImageView.setVisibility(View.VISIBLE);
            animImageView.setBackgroundResource(R.drawable.anim);
            // The start is posted to run once the view is attached; frameAnimation is only
            // assigned when this Runnable runs.
            animImageView.post(new Runnable() {

                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) animImageView.getBackground();
                    frameAnimation.start();
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean results) {
            super.onPostExecute(results);
            // True only when a reply arrived and parsed without JSONException.
            if (results) {
                animImageView.setVisibility(View.GONE);
                frameAnimation.stop();
                rootLayout.setVisibility(View.VISIBLE);
                // Every listed ID turns its switch off; IDs outside 2 to 6 are ignored, and
                // unlisted switches keep their layout default.
                if (unsubscribedNotificationIDs.length != 0) {
                    for (int id : unsubscribedNotificationIDs) {
                        switch (id) {
                            case 2:
                                appliedSwitch.setChecked(false);
                                break;
                            case 3:
                                admitsSwitch.setChecked(false);
                                break;
                            case 4:
                                rejectSwitch.setChecked(false);
                                break;
                            case 5:
                                interestedSwitch.setChecked(false);
                                break;
                            case 6:
                                eventsSwitch.setChecked(false);
                                break;
                        }
                    }
                }

                // Listeners are attached only after the setChecked calls above, so loading server
                // state does not send updates back.
                interestedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switchValueUpdate(5, userId, isChecked);
                    }
                });

                appliedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switchValueUpdate(2, userId, isChecked);
                    }
                });

                admitsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switchValueUpdate(3, userId, isChecked);
                    }
                });

                rejectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switchValueUpdate(4, userId, isChecked);
                    }
                });

                eventsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switchValueUpdate(6, userId, isChecked);
                    }
                });

            } else {
                // Reached when the reply was null or failed to parse.
                setContentView(R.layout.error_layout);
                errorText = (TextView) findViewById(R.id.errorText);
                errorIcon = findViewById(R.id.errorIcon);
                errorAction = (TextView) findViewById(R.id.btnTryAgain);
                errorIcon.setText("\uf0f4");
                errorText.setText(getResources().getString(R.string.something_is_wrong));
                errorAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the flag from onCreate; a retry restarts the activity, which checks
                        // again.
                        if (hasNetworkConnection) {
                            finish();
                            startActivity(getIntent());
                        } else {
                            Toast.makeText(NotificationSettings.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Boolean results = false;
            JsonParser jParser = new JsonParser(NotificationSettings.this);
            // Asks for the user's type IDs by GET with user_id in the query string.
            JSONObject json = jParser.getJSONFromUrl_re(SERVER_URL + "notificationSubscriptions.json?user_id=" + params[0]);
            JSONArray jsonArray;
            userId = params[0];
            JSONObject s;
            if (json != null) {
                try {
                    // For example [{"notification_type_id":2},{"notification_type_id":6}] becomes
                    // {2, 6}, and onPostExecute then turns off the applied and events switches.
                    jsonArray = json.getJSONArray("notificationSubscriptions");
                    if (jsonArray != null) {
                        int jsonCount = jsonArray.length();
                        if (jsonCount == 0) {
                            unsubscribedNotificationIDs = new int[0];
                        } else {
                            unsubscribedNotificationIDs = new int[jsonCount];
                            for (int i = 0; i < jsonCount; i++) {
                                s = jsonArray.getJSONObject(i);
                                unsubscribedNotificationIDs[i] = s.getInt("notification_type_id");
                            }
                        }
                    }
                    results = true;
                } catch (JSONException e) {
                    results = false;
                    e.printStackTrace();
                }
            }
            return results;
        }
    }

    /**
     * Run when a switch is turned on; posts user and type ID to
     * notificationSubscriptions/delete.json and counts success as "deleted" being true.
     */
    private class AddUserSubscription extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result)
                Toast.makeText(NotificationSettings.this, "Something went wrong and we couldn't update your settings, please try again", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            JsonParser jParser = new JsonParser(NotificationSettings.this);
            JSONObject json;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Boolean response = false;
            nameValuePairs.add(new BasicNameValuePair("user_id", "" + params[0]));
            nameValuePairs.add(new BasicNameValuePair("notification_type_id", "" + params[1]));
            // A null reply or missing keys leaves response false, which triggers the error toast.
            json = jParser.getJSONFromUrl(SERVER_URL + "notificationSubscriptions/delete.json", nameValuePairs);
            if (json != null) {
                try {
                    response = json.getJSONObject("notificationSubscription").getBoolean("deleted");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

    }

    /**
     * Run when a switch is turned off; posts user and type ID to
     * notificationSubscriptions/add.json and counts success as "saved" being true.
     */
    private class DeleteUserSubscription extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result)
                Toast.makeText(NotificationSettings.this, "Something went wrong and we couldn't update your settings, please try again", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            JsonParser jParser = new JsonParser(NotificationSettings.this);
            JSONObject json;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Boolean response = false;
            nameValuePairs.add(new BasicNameValuePair("user_id", "" + params[0]));
            nameValuePairs.add(new BasicNameValuePair("notification_type_id", "" + params[1]));
            // As in AddUserSubscription, a null reply or parse error leaves response false.
            json = jParser.getJSONFromUrl(SERVER_URL + "notificationSubscriptions/add.json", nameValuePairs);
            if (json != null) {
                try {
                    response = json.getJSONObject("notificationSubscription").getBoolean("saved");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }
    }

    /**
     * Passes userID then notificationID, which the tasks read as params[0] and params[1].
     */
    private void switchValueUpdate(int notificationID, int userID, boolean isChecked) {
        if (hasNetworkConnection) {
            if (isChecked) {
                // THREAD_POOL_EXECUTOR lets requests from quick successive toggles run in parallel
                // instead of queuing, so their completion order is not fixed.
                new AddUserSubscription().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userID, notificationID);
            } else {
                new DeleteUserSubscription().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userID, notificationID);
            }
        } else {
            // The switch stays in its new position even though nothing was sent to the server.
            Toast.makeText(NotificationSettings.this, "No internet connection found! could not update your preferences, please try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
