/*
 * Shows a user's skills grouped by level (Expert, then Intermediate, then Beginner) and lets the
 * signed-in user add skills when "allow_edit" is true. onCreate picks the user id, from the
 * session when editing and from the "user_id" extra otherwise, and calls GetSkills. GetSkills
 * checks connectivity and runs the getData task. That task fetches the skills as JSON, builds
 * SearchModel items and reorders them by level in the background, then shows them or an
 * ErrorFragment. The total is kept in number_of_skills, stored in the session in edit mode, and
 * returned as the "skills_count" result extra when the user leaves by back or up.
 */
package in.mivinor.editprofile.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.editprofile.adapter.AdapterSkills;
import in.mivinor.editprofile.model.SearchModel;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillsList extends AppCompatActivity {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    final String TAG = "SkillsList";
    SessionManagement sessionManagement;
    String user_id = "", uuid = "";
    Boolean allowEdit = true;
    Tracker tracker;

    /**
     * Per-level counts, set both by the load task and by setCountsOfAllSkills.
     */
    private int noOfExpertSkills;
    private int noOfIntermediateSkills;
    private int noOfBeginnerSkills;

    /**
     * These must match the server's "skill_level" strings exactly, because the string switch
     * compares with case-sensitive equals.
     */
    public static final String expertLabel = "Expert";
    public static final String intermediateLabel = "Intermediate";
    public static final String beginnerLabel = "Beginner";

    /**
     * Assigned on the background thread and read by goBack. It stays 0 until a load finds at least
     * one skill, and is not reset before a reload, so a reload that returns an empty array keeps
     * the previous value.
     */
    int number_of_skills = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills_list);
        Toolbar toolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra defaults to true, so the list opens in edit mode.
        allowEdit = getIntent().getBooleanExtra("allow_edit", true);
        sessionManagement = new SessionManagement(this);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        if (allowEdit) {
            user_id = sessionManagement.getUserId();
            uuid = sessionManagement.getUserUuid();
            // Request code 1 is the only code onActivityResult reacts to.
            findViewById(R.id.addSkillBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(SkillsList.this, AddSkill.class), 1);
                }
            });
        } else {
            // In read-only mode the add button is removed and the list's margins are set to zero,
            // leaving no way to add skills.
            user_id = getIntent().getStringExtra("user_id");
            findViewById(R.id.addSkillBtn).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            recyclerView.setLayoutParams(layoutParams);
        }

        GetSkills();
        // Assigned after the load starts; it is first used in onResume, which runs only after
        // onCreate returns.
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Skills list");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Hiding the list keeps old rows off screen until the reload shows it again.
            recyclerView.setVisibility(View.GONE);
            GetSkills();
        }
    }

    // Fetch user skills
    private void GetSkills() {
        // When offline no task runs and the ErrorFragment replaces the content of fragContainer.
        CheckNetworkConnection cnnection = new CheckNetworkConnection(SkillsList.this);
        if (cnnection.haveNetworkConnection()) {
           new getData().execute();
        } else {
            Fragment fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("errorAction", "no_action");
            bundle.putString("errorIcon", "\uf12a");
            bundle.putString("errorText", getString(R.string.no_internet));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, fragment).commitAllowingStateLoss();
        }

    }

    /**
     * The result is set before finish so the caller receives it. RESULT_OK and the current count
     * are returned every time, including in read-only mode and after a failed load.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("skills_count", number_of_skills);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Back is routed through goBack so leaving this way also returns the count.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Get user skills information from server
    private class getData extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        Boolean serverDown = false;
        ArrayList<SearchModel> list = new ArrayList<>();
        ArrayList<SearchModel> sortedArrayList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // For example, user 42 gives BASE_URL + "usersSkills/listByUser/42.json".
            url = Urls.BASE_URL + "usersSkills/listByUser/" + user_id + ".json";
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JsonParser jsonParser = new JsonParser(SkillsList.this);
                JSONObject object = jsonParser.getJSONFromUrl_re(url);

                if (object == null) {
                    serverDown = true;
                    return false;
                }

                Log.d(TAG, " Response- " + object.toString());
                // A missing "usersSkills" key, or an item without id, skill_level or skill name,
                // throws and is handled as a server failure below.
                JSONArray array = object.getJSONArray("usersSkills");

                // An empty array returns false without updating number_of_skills or setting
                // serverDown.
                if (array.length() == 0) {
                    return false;
                }
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object1 = array.getJSONObject(i);
                    SearchModel model = new SearchModel();
                    model.setId(object1.getInt("id"));
                    model.setSubtitle(object1.getString("skill_level"));
                    JSONObject object2 = object1.getJSONObject("skill");
                    model.setTitle(object2.getString("name"));
                    list.add(model);
                }
                // The count is the array length, so it includes skills of every level, even ones
                // the sort below drops.
                number_of_skills = array.length();

                // sort the list according to level
                ArrayList<SearchModel> expert = new ArrayList<>();
                ArrayList<SearchModel> intermediate = new ArrayList<>();
                ArrayList<SearchModel> beginner = new ArrayList<>();

                for (int i = 0 ; i < list.size() ; i++) {
                    switch (list.get(i).getSubtitle()) {
                        case expertLabel:
                            expert.add(list.get(i));
                            break;
                        case intermediateLabel:
                            intermediate.add(list.get(i));
                            break;
                        case beginnerLabel:
                            beginner.add(list.get(i));
                            break;
                    }
                }
                noOfExpertSkills = expert.size();
                noOfIntermediateSkills = intermediate.size();
                noOfBeginnerSkills = beginner.size();

                // Appending bucket by bucket keeps the server's order within each level.
                sortedArrayList.addAll(expert);
                sortedArrayList.addAll(intermediate);
                sortedArrayList.addAll(beginner);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                serverDown = true;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);

            // serverDown takes precedence, and the early return skips the session count update.
            if(serverDown) {
                Fragment fragment = new ErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("errorAction", "no_action");
                bundle.putString("errorIcon", "\uf0f4");
                bundle.putString("errorText", getString(R.string.something_is_wrong));
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, fragment).commitAllowingStateLoss();
                return;
            }

            // The skills count below is stored in edit mode only.
            SessionManagement sessionManagement = new SessionManagement(SkillsList.this);

            // Only sortedArrayList is handed to the adapter; the unsorted list is used only for
            // bucketing.
            if (aBoolean) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                AdapterSkills adapter = new AdapterSkills(SkillsList.this, sortedArrayList, allowEdit);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
            } else if (allowEdit) {
                // Reached on an empty list in edit mode.
                sessionManagement.setIsSkillAdded(false);
            }

            // Runs on both a successful and an empty load. After an empty reload it stores the
            // count kept from the previous load, or 0 if no load has found skills.
            if (allowEdit)
                sessionManagement.setSkillsCount(number_of_skills);
        }
    }

    /**
     * Repeats the task's level bucketing for any given list but only updates the three per-level
     * counters; number_of_skills and the displayed list stay unchanged. For example, Expert,
     * Beginner, Beginner gives counts 1, 0, 2.
     */
    public void setCountsOfAllSkills(ArrayList<SearchModel> list) {

        ArrayList<SearchModel> expert = new ArrayList<>();
        ArrayList<SearchModel> intermediate = new ArrayList<>();
        ArrayList<SearchModel> beginner = new ArrayList<>();

        for (int i = 0 ; i < list.size() ; i++) {
            switch (list.get(i).getSubtitle()) {
                case expertLabel:
                    expert.add(list.get(i));
                    break;
                case intermediateLabel:
                    intermediate.add(list.get(i));
                    break;
                case beginnerLabel:
                    beginner.add(list.get(i));
                    break;
            }
        }
        noOfExpertSkills = expert.size();
        noOfIntermediateSkills = intermediate.size();
        noOfBeginnerSkills = beginner.size();
    }
}
