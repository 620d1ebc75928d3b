/*
 * Shows one user's list of projects, technical papers or extra-curriculars, chosen by the integer
 * "type" extra (1, 2 or 3), and lets the signed-in user add entries when "allow_edit" is true.
 * onCreate reads both extras and picks whose list to load: the session's user id when editing, the
 * "user_id" extra otherwise. It then calls getProjects, which checks connectivity and starts the
 * getProjects task. That task builds the URL on the UI thread, parses the JSON into ProjectModel
 * items in the background, and then either fills the RecyclerView or swaps in an ErrorFragment. In
 * edit mode it also writes the per-type count and "added" flag to SessionManagement, and an add
 * screen returning RESULT_OK reloads the list.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.editprofile.adapter.AdapterProjects;
import in.mivinor.editprofile.model.ProjectModel;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectsList extends AppCompatActivity {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    AppCompatButton addBtn;
    SessionManagement sessionManagement;
    final String TAG = "ProjectsList";
    String user_id = "";
    // 1 -> projects, 2 -> paper, 3 -> extra-curriculars
    int type = 1;
    /**
     * True means the list belongs to the session user and can be added to; false means a read-only
     * view of another user's list.
     */
    Boolean allowEdit = true;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_list);
        Toolbar toolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra defaults to true, so an intent without it opens the list in edit mode.
        allowEdit = getIntent().getBooleanExtra("allow_edit", true);
        sessionManagement = new SessionManagement(this);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        addBtn = findViewById(R.id.addProjectBtn);

        // Any value other than 2 or 3 keeps the layout's own title and button text; only values
        // outside 1 to 3 reach the "Invalid type" log when the button is clicked.
        type = getIntent().getIntExtra("type", 1);

        if (type == 2) {
            setTitle("Technical papers");
            addBtn.setText(getString(R.string.add_paper));
        } else if (type == 3) {
            setTitle("Extra curriculars");
            addBtn.setText(getString(R.string.add_extra_curricular));
        }

        if (allowEdit) {
            // The id chosen here is read later in onPreExecute to build the request URL, so it
            // must be set before getProjects runs.
            user_id = sessionManagement.getUserId();
            // Every add screen is started with request code 1, the only code onActivityResult
            // reacts to.
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {
                        case 1:
                            startActivityForResult(new Intent(ProjectsList.this, AddProjects.class), 1);
                            break;
                        case 2:
                            startActivityForResult(new Intent(ProjectsList.this, AddPaper.class), 1);
                            break;
                        case 3:
                            startActivityForResult(new Intent(ProjectsList.this, AddExtraCurricular.class), 1);
                            break;
                        default:
                            Log.d(TAG, "Invalid type");
                    }
                }
            });
        } else {
            // In read-only mode the add button is removed and the list's margins are set to zero,
            // so the viewer has no way to add entries.
            user_id = getIntent().getStringExtra("user_id");
            addBtn.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            recyclerView.setLayoutParams(layoutParams);
        }

        // The tracker is assigned after the load starts; this is fine because it is first used in
        // onResume, which runs only after onCreate returns.
        getProjects();

        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = "projects";
        // The screen name combines ownership and type, e.g. type 3 viewed from another user's
        // profile gives "Other's extra curriculars list".
        if (type == 2) {
            title = "technical papers";
        } else if (type == 3) {
            title = "extra curriculars";
        }
        if (allowEdit) {
            tracker.setScreenName("Own " + title + " list");
        } else {
            tracker.setScreenName("Other's " + title + " list");
        }
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add (RESULT_OK for request 1) triggers a reload; hiding the list first
        // keeps old rows off screen until the new task shows it again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //reload the list
            recyclerView.setVisibility(View.GONE);
            getProjects();
        }
    }

    // Fetch all projects
    private void getProjects() {
        // When offline no task runs; the ErrorFragment replaces whatever is in fragContainer, and
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        CheckNetworkConnection cnnection = new CheckNetworkConnection(ProjectsList.this);
        if (cnnection.haveNetworkConnection()) {
            new getProjects().execute();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Get all projects information from server
    private class getProjects extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        ArrayList<ProjectModel> list = new ArrayList<>();
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Built on the UI thread from the current user_id and type, e.g. user 42 with type 2
            // gives BASE_URL + "projects/listByUser/42.json?type=2".
            url = Urls.BASE_URL + "projects/listByUser/" + user_id + ".json?type=" + type;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JsonParser jsonParser = new JsonParser(ProjectsList.this);
                JSONObject object = jsonParser.getJSONFromUrl_re(url);

                // A null response is treated as a server failure, so onPostExecute shows the error
                // screen instead of the empty-list handling.
                if (object == null) {
                    serverDown = true;
                    return false;
                }

                Log.d(TAG, " Projects- " + object.toString());
                JSONArray array = object.getJSONArray("projects");

                // An empty array returns false without setting serverDown; onPostExecute reads
                // this as "nothing added".
                if (array.length() == 0) {
                    return false;
                }

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object1 = array.getJSONObject(i);
                    ProjectModel model = new ProjectModel();
                    model.setId(object1.getInt("id"));
                    model.setTitle(object1.getString("title"));

                    // Details are parsed in their own try block, so a missing or malformed
                    // "details" object or field only leaves that item's optional fields unset; any
                    // fields set before the failure are kept, and the item is still added with its
                    // id and title.
                    try {
                        JSONObject details = object1.getJSONObject("details");
                        model.setDesc(details.getString("description"));
                        if (type == 1) {
                            model.setDuration(details.getInt("duration"));
                            model.setUrl(details.getString("project_link"));
                            model.setTeam_size(details.getInt("team_size"));
                        } else if (type == 2) {
                            model.setPaper_level(details.getInt("level"));
                        }
                        // if type == 3, do nothing extra
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    list.add(model);
                }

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
            // The progress bar is hidden in every outcome, including the error path.
            progressBar.setVisibility(View.GONE);

            // serverDown takes precedence over the result flag, and the early return also skips
            // the session count update below.
            if (serverDown) {
                Fragment fragment = new ErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("errorAction", "no_action");
                bundle.putString("errorIcon", "\uf0f4");
                bundle.putString("errorText", getString(R.string.something_is_wrong));
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, fragment).commitAllowingStateLoss();
                return;
            }

            if (aBoolean) {
                // Each successful load sets a new layout manager and adapter, replacing those from
                // any earlier load.
                recyclerView.setLayoutManager(new LinearLayoutManager(ProjectsList.this));
                recyclerView.setAdapter(new AdapterProjects(ProjectsList.this, list, type, allowEdit));
                recyclerView.setVisibility(View.VISIBLE);
            } else if (allowEdit) {
                // Reached only for an empty list in edit mode; it clears the "added" flag for the
                // current type using a new local SessionManagement instead of the activity's
                // field.
                SessionManagement sessionManagement = new SessionManagement(ProjectsList.this);
                switch (type) {
                    case 1:
                        sessionManagement.setIsProjectAdded(false);
                        break;
                    case 2:
                        sessionManagement.setIsPaperAdded(false);
                        break;
                    case 3:
                        sessionManagement.setIsExtraCurricularAdded(false);
                        break;
                }

            }

            // Runs on success and on an empty list. It stores list.size(), so an empty list gives
            // 0.
            if (allowEdit) {
                switch (type) {
                    case 1:
                        sessionManagement.setProjectsCount(list.size());
                        break;
                    case 2:
                        sessionManagement.setPapersCount(list.size());
                        break;
                    case 3:
                        sessionManagement.setExtraCurricularCount(list.size());
                        break;
                }
            }
        }
    }
}
