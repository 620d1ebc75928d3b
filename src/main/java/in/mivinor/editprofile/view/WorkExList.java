/*
 * Lists work experience entries for either the signed-in user or another user, fetched from the
 * server as JSON. onCreate takes the edit mode and user id from the intent and session, then
 * starts a getWorkExperiences task if a network is available or shows an ErrorFragment otherwise.
 * The task builds its URL on the UI thread and parses the response into WorkExModel objects in the
 * background. onPostExecute then binds those objects to AdapterWorkExperience. In edit mode the
 * add button opens AddWorkExp with request code 1, and a successful result hides the list and
 * fetches it again; the session's work flag and count are updated only in edit mode.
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
import in.mivinor.editprofile.adapter.AdapterWorkExperience;
import in.mivinor.editprofile.model.WorkExModel;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkExList extends AppCompatActivity {
    final String TAG = "WorkExList";

    SessionManagement sessionManagement;
    ProgressBar progressBar;
    Tracker tracker;

    RecyclerView recyclerView;

    /**
     * True by default, so an intent without allow_edit shows a list that can be edited.
     */
    Boolean allowEdit = true;
    String user_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_ex_list);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        allowEdit = getIntent().getBooleanExtra("allow_edit", true);
        sessionManagement = new SessionManagement(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // In edit mode the id comes from the session. Otherwise it comes from the intent's user_id
        // extra, the add button is hidden and the list's margins are zeroed so it fills the freed
        // space.
        if (allowEdit) {
            user_id = sessionManagement.getUserId();

            findViewById(R.id.addWorkBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WorkExList.this, AddWorkExp.class);
                    // Request code 1 is the value onActivityResult checks before reloading.
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            user_id = getIntent().getStringExtra("user_id");
            findViewById(R.id.addWorkBtn).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(mlp);
        }


        // The no-network fallback, the reload path and the server-down path all place their
        // ErrorFragment in R.id.fragContainer, so each one replaces whatever the previous one
        // showed.
        if (new CheckNetworkConnection(this).haveNetworkConnection()) {
            new getWorkExperiences().execute();
        } else {
            Fragment frag = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("errorAction", "no_action");
            bundle.putString("errorIcon", "\uf12a");
            bundle.putString("errorText", getString(R.string.no_internet));
            frag.setArguments(bundle);
            // commitAllowingStateLoss lets the transaction run even after the activity's state has
            // been saved, at the cost that the change may be lost if the state is restored.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragContainer, frag)
                    .commitAllowingStateLoss();

        }

        // The tracker is set at the end of onCreate; onResume runs after onCreate and uses it.
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name tells own and other users' lists apart, and the hit is sent on every
        // resume.
        if(allowEdit)
            tracker.setScreenName("Own work experience list");
        else
            tracker.setScreenName("Other's work experience list");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The old list is hidden before the reload. onPostExecute shows it again only if
                // the new fetch returns entries.
                recyclerView.setVisibility(View.GONE);
                if (new CheckNetworkConnection(this).haveNetworkConnection()) {
                    new getWorkExperiences().execute();
                } else {
                    Fragment frag = new ErrorFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorAction", "no_action");
                    bundle.putString("errorIcon", "\uf12a");
                    bundle.putString("errorText", getString(R.string.no_internet));
                    frag.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragContainer, frag)
                            .commitAllowingStateLoss();

                }
            }
        }
    }

    /**
     * An AsyncTask can execute only once, so each fetch creates a new instance. list collects the
     * parsed rows, and serverDown tells onPostExecute whether to show the error fragment.
     */
    private class getWorkExperiences extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        Boolean serverDown = false;

        ArrayList<WorkExModel> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Built from user_id at the moment the task starts; for example, user id 42 gives
            // BASE_URL followed by workExperiences/listByUser/42.json.
            url = Urls.BASE_URL + "workExperiences/listByUser/" + user_id + ".json";
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JsonParser(WorkExList.this).getJSONFromUrl_re(url);
                // A null response is the only case marked as server down. Parse errors and an
                // empty array return false with serverDown left false.
                if (jsonObject == null) {
                    serverDown = true;
                    return false;
                } else {
                    Log.d(TAG, " Response- " + jsonObject.toString());
                    JSONArray workExperiences = jsonObject.getJSONArray("workExperiences");

                    // An empty array counts as no entries, so the list stays empty.
                    if (workExperiences.length() == 0)
                        return false;

                    for (int i = 0; i < workExperiences.length(); i++) {
                        JSONObject b = workExperiences.getJSONObject(i);
                        WorkExModel workExModel = new WorkExModel();

                        // Every field below is read with a throwing getter. One entry missing a
                        // key aborts the loop through the catch below, and the entries already
                        // added stay in list.
                        workExModel.setId(b.getInt("id"));

                        JSONObject organization = b.getJSONObject("organization");
                        workExModel.setCompanyName(organization.getString("name"));
                        workExModel.setCompany_id(organization.getInt("id"));

                        workExModel.setPosition(b.getJSONObject("job_position").getString("title"));
                        workExModel.setPosition_id(b.getJSONObject("job_position").getInt("id"));

                        workExModel.setCity_id(b.getJSONObject("city").getInt("id"));
                        workExModel.setCityName(b.getJSONObject("city").getString("name"));

                        workExModel.setDescription(b.getString("job_description"));
                        // Upper-cased before it is stored, so the model holds the display form.
                        workExModel.setTypeText(b.getString("job_type_text").toUpperCase());
                        workExModel.setType(b.getInt("job_type"));

                        workExModel.setStart_date(b.getString("from_date"));

                        // getString returns the text "null" for a JSON null, so that string is
                        // checked and the end date is left unset on the model.
                        String end_date = b.getString("to_date");
                        if (!end_date.equals("null"))
                            workExModel.setEnd_date(end_date);

                        list.add(workExModel);

                    }

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasEntries) {
            super.onPostExecute(hasEntries);
            progressBar.setVisibility(View.GONE);
            // With the server reachable, a false result leaves the list hidden or unbound and, in
            // edit mode, clears the session's work-added flag.
            if (!serverDown) {
                SessionManagement sessionManagement = new SessionManagement(WorkExList.this);
                if (hasEntries) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(WorkExList.this));
                    // allowEdit is passed on so the adapter knows whether this is the user's own,
                    // editable list.
                    recyclerView.setAdapter(new AdapterWorkExperience(WorkExList.this, list, allowEdit));
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    if(allowEdit)
                        sessionManagement.setIsWorkAdded(false);
                }
                // The value is 0 when nothing was parsed before a failure or when the list is empty.
                if (allowEdit)
                    sessionManagement.setWorkExCount(list.size());
            } else {
                // The server-down case uses its own icon and message, distinct from the no-network
                // fragment.
                Fragment frag = new ErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("errorAction", "no_action");
                bundle.putString("errorIcon", "\uf0f4");
                bundle.putString("errorText", getString(R.string.something_is_wrong));
                frag.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragContainer, frag)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow just finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
