/*
 * Shows one course group, reading the group id from the launching intent. If a network is
 * available, it plays a frame animation while GetData fetches the group's JSON in the background.
 * GetData builds the description, name and two university lists, then on the main thread either
 * installs an AdapterCourseReviews and titles the screen, or replaces the fragment container with
 * an ErrorFragment. Without a network the error fragment appears at once and no request is made.
 * onResume and onPause report the screen to Google Analytics.
 */
package in.mivinor.coursereviews;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseReview extends AppCompatActivity {
    AdapterCourseReviews adapterCourseReviews;
    int course_id;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ImageView mivinorAnimation;
    AnimationDrawable frameAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_review);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title stays empty until the server's course name arrives in onPostExecute.
        setTitle("");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mivinorAnimation = (ImageView) findViewById(R.id.mivinor_animation);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        Intent i = getIntent();
        // A missing extra falls back to 0, which still builds a request URL for id 0.
        course_id = i.getIntExtra("course_group_id", 0);
        Log.v("CourseID", String.valueOf(course_id));

        CheckNetworkConnection cd = new CheckNetworkConnection(this);
        if (cd.haveNetworkConnection()) {
            //running window animation
            mivinorAnimation.setVisibility(View.VISIBLE);
            mivinorAnimation.setBackgroundResource(R.drawable.anim);
            // Started from a posted Runnable so the AnimationDrawable begins after the view is
            // attached. frameAnimation stays null until this runs, which onPostExecute checks.
            mivinorAnimation.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorAnimation.getBackground();
                    frameAnimation.start();
                }
            });

            GetData getData = new GetData();
            // An AsyncTask instance can execute only once, so a new one is made for each load.
            getData.execute();
        } else {
            Fragment fragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putString("errorAction", "no_action");
            // The icon is passed to ErrorFragment as a glyph code alongside the message text.
            args.putString("errorIcon", "\uf12a");
            args.putString("errorText", getResources().getString(R.string.no_internet));
            fragment.setArguments(args);

            // A plain commit is fine here because onCreate runs before any state is saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer, fragment)
                    .commit();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker t = ((GoogleAnalyticsApp) this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Course description");
        t.send(new HitBuilders.AppViewBuilder().build());
        try {
            // Any exception from the analytics start call is printed and swallowed, so resuming
            // continues.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with reportActivityStart in onResume.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Fields are filled in onPreExecute and doInBackground and read in onPostExecute. AsyncTask
     * runs the first and last of these on the main thread.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {
        String url;
        /**
         * Stays false unless fetching or parsing fails, and it decides between the adapter and the
         * error fragment.
         */
        Boolean serverDown = false;
        String name;
        List<UnivModel> bestUnivsList;
        List<UnivModel> avgUnivsList;
        String desc;

        @Override
        protected void onPreExecute() {
            // For example, course_id 7 gives BASE_URL + "course-groups/view/7.json".
            url = Urls.BASE_URL + "course-groups/view/" + course_id + ".json";
            // Each task gets fresh lists, so running again never appends to old results.
            bestUnivsList = new ArrayList<>();
            avgUnivsList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JsonParser parser = new JsonParser(CourseReview.this);
                JSONObject jo = parser.getJSONFromUrl_re(url);
                // A null response or a parse error sets serverDown, and the error fragment is
                // shown instead of the adapter.
                if (jo == null) {
                    serverDown = true;
                    return null;
                }
                // The expected shape is courseGroup with description, name and two arrays whose
                // items each hold a university object with name and id. Any missing key throws a
                // JSONException, which is caught below.
                JSONObject object = jo.getJSONObject("courseGroup");
                desc = object.getString("description");
                name = object.getString("name");
                JSONArray bestUniversities = object.getJSONArray("best_university_courses");
                for (int i = 0; i < bestUniversities.length(); i++) {
                    UnivModel element = new UnivModel();
                    JSONObject c = bestUniversities.getJSONObject(i);
                    // Only the university's name and id are kept; other fields of each course
                    // entry are ignored.
                    element.setName(c.getJSONObject("university").getString("name"));
                    element.setId(c.getJSONObject("university").getString("id"));
                    bestUnivsList.add(element);
                }
                JSONArray averageUniversities = object.getJSONArray("average_university_courses");
                for (int i = 0; i < averageUniversities.length(); i++) {
                    UnivModel element = new UnivModel();
                    JSONObject c = averageUniversities.getJSONObject(i);
                    element.setName(c.getJSONObject("university").getString("name"));
                    element.setId(c.getJSONObject("university").getString("id"));
                    avgUnivsList.add(element);
                }
            } catch (Exception e) {
                e.printStackTrace();
                serverDown = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // frameAnimation is null if the posted Runnable never ran.
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    frameAnimation.stop();
                }
                mivinorAnimation.setVisibility(View.GONE);
                if (!serverDown) {
                    setTitle(name);
                    // desc may be the text "null" here, which the adapter treats as no
                    // description.
                    adapterCourseReviews = new AdapterCourseReviews(CourseReview.this, bestUnivsList, avgUnivsList, desc);
                    recyclerView.setAdapter(adapterCourseReviews);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    Fragment fragment = new ErrorFragment();
                    Bundle args = new Bundle();
                    args.putString("errorAction", "no_action");
                    args.putString("errorIcon", "\uf0f4");
                    args.putString("errorText", getResources().getString(R.string.something_is_wrong));
                    fragment.setArguments(args);
                    // commitAllowingStateLoss avoids the IllegalStateException a plain commit
                    // throws if the task finishes after the activity has saved its state.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, fragment).commitAllowingStateLoss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
