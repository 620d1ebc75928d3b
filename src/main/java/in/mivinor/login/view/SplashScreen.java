/*
 * Launch screen. It sets up Facebook SDK event logging, the crash handler and Crashlytics
 * collection, and hides the chat button. After a short delay it opens one destination chosen from
 * the session flags: the main screen, login, or the next missing onboarding step. Every route
 * clears the task before starting the target, so back never returns here. The pending route is
 * cancelled in onDestroy, so it never fires after the activity is gone.
 */
package in.mivinor.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zoho.livechat.android.utils.SalesIQCache;

import in.mivinor.R;
import in.mivinor.editprofile.view.HighSchoolDetails;
import in.mivinor.editprofile.view.InterestsForMasters;
import in.mivinor.editprofile.view.ProfileExtras;
import in.mivinor.editprofile.view.UndergradDetails;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.utils.SessionManagement;

public class SplashScreen extends AppCompatActivity {

    private static final String TAG = SplashScreen.class.getSimpleName();
    SessionManagement session;
    /**
     * Delay in milliseconds before routing.
     */
    private int mSplashTimeOut = 300;
    /**
     * Created with the activity on the main thread, so the posted route runs on the UI thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("onCreate", "Splash");
        // These logging settings are applied before super.onCreate, so they take effect before the
        // layout loads.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        super.onCreate(savedInstanceState);

        // Installs the library's crash handler for the app before any content is shown.
        CustomActivityOnCrash.install(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);


        setContentView(R.layout.activity_splash_screen);

        if (getIntent() != null) {
            Log.d("SPLASH SCREEN ", "Notification  - " + getIntent().getStringExtra("data"));

        }

        // If hiding the chat button fails, the error is printed and startup continues.
        try {
            SalesIQCache.setFloatingChatButtonVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        session = new SessionManagement(SplashScreen.this);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Logged-in users go to the main screen when both account and profile are present.
                // With no saved account they go to login. Otherwise they go to the first
                // unfinished onboarding step.
                if (session.isLoggedIn()) {


                    //check if profile has been saved or not
                    if (session.isAccountSaved() && session.isProfilePresent()) {
                        // user has an account and profile present, direct go to main page

                        Intent intent = new Intent(SplashScreen.this, Main2Activity.class);
                        // getAction returns a single string, so at most one of these three checks
                        // adds the "action" extra for the main screen.
                        if ("android.intent.action.MESSAGING".equals(getIntent().getAction())) {
                            intent.putExtra("action", "android.intent.action.MESSAGING");
                        }

                        if ("android.intent.action.CONTACT".equals(getIntent().getAction())) {
                            intent.putExtra("action", "android.intent.action.CONTACT");
                        }

                        if ("android.intent.action.NOTIFICATION".equals(getIntent().getAction())) {
                            intent.putExtra("action", "android.intent.action.NOTIFICATION");
                        }

                        // NEW_TASK with CLEAR_TASK removes the existing task's activities, so the
                        // target becomes the task root.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();


                    } else if (!session.isAccountSaved()) {

                        // user has no account saved, direct go to login page
                        Intent intent = new Intent(SplashScreen.this, LoginMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else if (!session.isProfilePresent()) {


                        //check if profile is saved present and direct accordingly
                        if (session.isUnderGrad() && !session.areHighSchoolAdded()) {

                            // open high school page
                            Intent intent = new Intent(SplashScreen.this, HighSchoolDetails.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if (session.isUnderGrad() && !session.areInterestsAdded()) {

                            // undergrad, user need to fill interests
                            Intent intent = new Intent(SplashScreen.this, InterestsForMasters.class);
                            // The is_undergrad extra is set only on this path. A non-undergrad who
                            // has undergrad details but no interests reaches the later interests
                            // branch without it.
                            intent.putExtra("is_undergrad", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        } else if (!session.areUndergradDetailsAdded() && !session.isUnderGrad()) {
                            // add undergrad details , master
                            Intent intent = new Intent(SplashScreen.this, UndergradDetails.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if (!session.areInterestsAdded()) {

                            //user needs to fill interests
                            Intent intent = new Intent(SplashScreen.this, InterestsForMasters.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        } else {

                            // all details added: mark profile as present and open the extras page
                            session.setIsProfilePresent(true);

                            Intent intent = new Intent(SplashScreen.this, ProfileExtras.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    // A logged-out user's stored session data is cleared first, and they still
                    // land on the main screen, with a slide animation.
                    session.clearPrefs();
                    // user is not logged in, go to main screen
                    Intent intent = new Intent(SplashScreen.this, Main2Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);


                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                    finish();
                }
            }
        }, mSplashTimeOut);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending route, so backing out within the 300 ms delay does not start another
        // screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
