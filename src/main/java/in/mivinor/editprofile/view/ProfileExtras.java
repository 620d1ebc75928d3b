/*
 * Shows a hub screen for the optional parts of a user's profile (work experience, skills,
 * projects, papers, extracurriculars and test scores), where each row opens either a list screen
 * or an add screen depending on flags kept in SessionManagement. onCreate picks a layout by the
 * undergraduate flag and wires the rows and buttons. When a network connection exists, it also
 * starts GetCounts, which downloads the user record, writes each section's count and added flag
 * back into the session, then redraws the count badges. onResume redraws the badges from the
 * stored counts, so returning from an editing screen shows what was saved there. The forward
 * button either just finishes or routes onward to the test-score screen or the main screen.
 */
package in.mivinor.editprofile.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.login.view.HelpActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.main.api.MainApiInterface;
import in.mivinor.main.model.UserUuidResponse;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileExtras extends AppCompatActivity {
    /**
     * Count badges for each row; a badge is shown with its number when the count is above zero and
     * hidden (GONE) otherwise.
     */
    TextView workexCount;
    TextView skillsCount;
    TextView projectsCount;
    TextView papersCount;
    TextView extracurricularsCount;
    TextView testscoresCount;
    SessionManagement sessionManagement;
    ProgressBar progressBar;

    FirebaseFirestore db;

    /**
     * Read from the "showBack" intent extra. When true, the screen acts as an editor reached from
     * elsewhere (up arrow, DONE button, no logout menu); when false, it is a step in a forward
     * flow that ends in next().
     */
    Boolean showBack = false;

    Tracker tracker;

    private static final String TAG = ProfileExtras.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sessionManagement = new SessionManagement(this);

        // Both layouts must contain every id looked up below, because the findViewById results are
        // dereferenced without null checks and a missing view would throw NullPointerException.
        if (sessionManagement.isUnderGrad()) {
            setContentView(R.layout.undergrad_profile_extras);
        } else {
            setContentView(R.layout.activity_exams_and_workexp);
        }

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        db = FirebaseFirestore.getInstance();

        // The extras step is marked as done as soon as the screen opens, whether or not the user
        // adds anything.
        sessionManagement.setAreProfileExtrasAdded(true);

        // Defaults to false when the caller passes no extra, which selects the forward-flow
        // behaviour.
        showBack = getIntent().getBooleanExtra("showBack", false);


        TextView nextBtn = (TextView) findViewById(R.id.nextBtn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        if (sessionManagement.isUnderGrad()) {
            findViewById(R.id.technicalPaperLayout).setVisibility(View.GONE);
        }

        // In editor mode, both DONE and skip only close this screen and return to the caller; in
        // flow mode, both buttons go through next().
        if (showBack) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            nextBtn.setText("DONE");
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });

            findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });
            findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });
        }


        workexCount = (TextView) findViewById(R.id.work_ex_count);
        skillsCount = (TextView) findViewById(R.id.skills_count);
        projectsCount = (TextView) findViewById(R.id.projects_count);
        papersCount = (TextView) findViewById(R.id.papers_count);
        extracurricularsCount = (TextView) findViewById(R.id.extracurricular_count);
        testscoresCount = (TextView) findViewById(R.id.testscores_count);

        // The isWorkAdded flag decides list versus add screen. GetCounts rewrites this flag from
        // the server, so after a download that finds zero entries the row opens the add screen.
        findViewById(R.id.work_ex_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManagement.isWorkAdded()) {
                    startActivity(new Intent(ProfileExtras.this, WorkExList.class));
                } else {
                    startActivity(new Intent(ProfileExtras.this, AddWorkExp.class));
                }

            }
        });

        findViewById(R.id.tests_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileExtras.this, TestScores.class));


            }
        });
        findViewById(R.id.projects_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManagement.isProjectAdded()) {
                    startActivity(new Intent(ProfileExtras.this, ProjectsList.class));
                } else {
                    startActivity(new Intent(ProfileExtras.this, AddProjects.class));
                }

            }
        });
        findViewById(R.id.skills_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManagement.isSkillAdded()) {
                    startActivity(new Intent(ProfileExtras.this, SkillsList.class));
                } else {
                    startActivity(new Intent(ProfileExtras.this, AddSkill.class));
                }
            }
        });
        findViewById(R.id.papers_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManagement.isPaperAdded()) {
                    // Papers reuse the projects list screen with "type" 2 and extracurriculars
                    // with "type" 3; the plain projects row starts that screen with no type extra.
                    Intent i = new Intent(ProfileExtras.this, ProjectsList.class);
                    i.putExtra("type", 2);
                    startActivity(i);
                } else {
                    startActivity(new Intent(ProfileExtras.this, AddPaper.class));
                }

            }
        });
        findViewById(R.id.extracurricular_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManagement.isExtraCurricularAdded()) {
                    Intent i = new Intent(ProfileExtras.this, ProjectsList.class);
                    i.putExtra("type", 3);
                    startActivity(i);
                } else {
                    startActivity(new Intent(ProfileExtras.this, AddExtraCurricular.class));
                }
            }
        });

        // Without a connection no download starts, and the badges show only the counts already
        // stored in the session, filled in by onResume.
        if (new CheckNetworkConnection(this).haveNetworkConnection()) {
            progressBar.setVisibility(View.VISIBLE);
            new GetCounts().execute();
        }


        // The tracker is assigned at the end of onCreate; onResume always runs after onCreate, so
        // it is set before it is used there.
        tracker = ((GoogleAnalyticsApp) this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent every time the screen returns to the foreground, not just once
        // per creation.
        tracker.setScreenName("Profile Extras");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Counts come from the session, whether written by GetCounts or by other screens. A count
        // of 0 or below hides the badge.
        int work_count = sessionManagement.getWorkExCount();
        if (work_count > 0) {
            workexCount.setVisibility(View.VISIBLE);
            workexCount.setText(String.valueOf(work_count));
        } else {
            workexCount.setVisibility(View.GONE);
        }

        int skills_count = sessionManagement.getSkillsCount();
        if (skills_count > 0) {
            skillsCount.setVisibility(View.VISIBLE);
            skillsCount.setText(String.valueOf(skills_count));
        } else {
            skillsCount.setVisibility(View.GONE);
        }

        int projects_count = sessionManagement.getProjectsCount();
        if (projects_count > 0) {
            projectsCount.setVisibility(View.VISIBLE);
            projectsCount.setText(String.valueOf(projects_count));
        } else {
            projectsCount.setVisibility(View.GONE);
        }

        int papers_count = sessionManagement.getPapersCount();
        if (papers_count > 0) {
            papersCount.setVisibility(View.VISIBLE);
            papersCount.setText(String.valueOf(papers_count));
        } else {
            papersCount.setVisibility(View.GONE);
        }

        int extra_count = sessionManagement.getExtraCurricularCount();
        if (extra_count > 0) {
            extracurricularsCount.setVisibility(View.VISIBLE);
            extracurricularsCount.setText(String.valueOf(extra_count));
        } else {
            extracurricularsCount.setVisibility(View.GONE);
        }

        // The test-score badge reads 2 when both exam flags are set and 1 when exactly one is set.
        // When neither is set, this block leaves the badge's visibility as the layout or an
        // earlier call left it.
        if (sessionManagement.isGreAdded() && sessionManagement.isEnAdded()) {
            testscoresCount.setVisibility(View.VISIBLE);
            testscoresCount.setText("2");
        } else if (sessionManagement.isEnAdded() || sessionManagement.isGreAdded()) {
            testscoresCount.setVisibility(View.VISIBLE);
            testscoresCount.setText("1");
        }
    }


    /*
     * Fetches the user's profile and stores the count of each profile section
     * */
    private class GetCounts extends AsyncTask<Void, Void, Void> {
        /**
         * These initializers run when GetCounts is constructed on the main thread, so they
         * snapshot the stored counts. If the download fails or a section is absent, onPostExecute
         * shows these snapshot values. Example: stored skills 4 and a response without
         * "users_skills" leaves the skills badge at 4.
         */
        int work_ex_count = sessionManagement.getWorkExCount();
        int skills_count = sessionManagement.getSkillsCount();
        int papers_count = sessionManagement.getPapersCount();
        int projects_count = sessionManagement.getProjectsCount();
        int extra_count = sessionManagement.getExtraCurricularCount();


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Fetches BASE_URL + "users/view/" + uuid + ".json" and takes its "user" object.
                // getJSONObject throws if "user" is missing, and that exception, like any network
                // or parse error, lands in the catch below with every count left at its snapshot.
                JSONObject jsonObject = new JsonParser(ProfileExtras.this)
                        .getJSONFromUrl_re(Urls.BASE_URL + "users/view/" + sessionManagement.getUserUuid() + ".json").getJSONObject("user");


                // optJSONArray gives null when the key is missing or is not an array, and then the
                // count and flag stay unchanged. An empty array stores 0 and clears the flag, so
                // the row will open the add screen.
                JSONArray work_experiences = jsonObject.optJSONArray("work_experiences");
                if (work_experiences != null) {
                    work_ex_count = work_experiences.length();
                    sessionManagement.setWorkExCount(work_ex_count);
                    if (work_ex_count > 0) {
                        sessionManagement.setIsWorkAdded(true);
                    } else {
                        sessionManagement.setIsWorkAdded(false);
                    }
                }

                // Same rule as work experience: a present array overwrites both the stored count
                // and the added flag.
                JSONArray users_skills = jsonObject.optJSONArray("users_skills");
                if (users_skills != null) {
                    skills_count = users_skills.length();
                    sessionManagement.setSkillsCount(skills_count);
                    if (skills_count > 0) {
                        sessionManagement.setIsSkillAdded(true);
                    } else {
                        sessionManagement.setIsSkillAdded(false);
                    }
                }

                JSONArray projects = jsonObject.optJSONArray("projects");
                if (projects != null) {
                    projects_count = projects.length();
                    sessionManagement.setProjectsCount(projects_count);
                    if (projects_count > 0) {
                        sessionManagement.setIsProjectAdded(true);
                    } else {
                        sessionManagement.setIsProjectAdded(false);
                    }
                }

                // The server's "publications" array feeds the papers count and flag.
                JSONArray publications = jsonObject.optJSONArray("publications");
                if (publications != null) {
                    papers_count = publications.length();
                    sessionManagement.setPapersCount(papers_count);
                    if (papers_count > 0) {
                        sessionManagement.setIsPaperAdded(true);
                    } else {
                        sessionManagement.setIsPaperAdded(false);
                    }
                }

                JSONArray extracurriculars = jsonObject.optJSONArray("extracurriculars");
                if (extracurriculars != null) {
                    extra_count = extracurriculars.length();
                    sessionManagement.setExtraCurricularCount(extra_count);
                    if (extra_count > 0) {
                        sessionManagement.setIsExtraCurricularAdded(true);
                    } else {
                        sessionManagement.setIsExtraCurricularAdded(false);
                    }
                }

            } catch (Exception e) {
                // Errors are only printed; the task still completes and onPostExecute runs with
                // whatever counts were set before the failure.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (work_ex_count > 0) {
                workexCount.setVisibility(View.VISIBLE);
                workexCount.setText(String.valueOf(work_ex_count));
            } else {
                workexCount.setVisibility(View.GONE);
            }

            if (skills_count > 0) {
                skillsCount.setVisibility(View.VISIBLE);
                skillsCount.setText(String.valueOf(skills_count));
            } else {
                skillsCount.setVisibility(View.GONE);
            }

            if (projects_count > 0) {
                projectsCount.setVisibility(View.VISIBLE);
                projectsCount.setText(String.valueOf(projects_count));
            } else {
                projectsCount.setVisibility(View.GONE);
            }

            if (papers_count > 0) {
                papersCount.setVisibility(View.VISIBLE);
                papersCount.setText(String.valueOf(papers_count));
            } else {
                papersCount.setVisibility(View.GONE);
            }

            if (extra_count > 0) {
                extracurricularsCount.setVisibility(View.VISIBLE);
                extracurricularsCount.setText(String.valueOf(extra_count));
            } else {
                extracurricularsCount.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Enqueues an asynchronous Retrofit call with empty post parameters. Only a successful HTTP
     * response leads on to subscribeGroupChat, and failures are ignored.
     */
    private void getUserUUid() {
        HashMap<String, String> postParams = new HashMap<>();
        MainApiInterface apiService =
                ApiClient.makeAPICall(ProfileExtras.this, postParams).create(MainApiInterface.class);

        Call<UserUuidResponse> call = apiService.getUserUUID();

        call.enqueue(new Callback<UserUuidResponse>() {
            @Override
            public void onResponse(Call<UserUuidResponse> call, Response<UserUuidResponse> response) {

                if (response.isSuccessful()) {
                    response.body().getUuid();

                    subscribeGroupChat();
                }
            }

            @Override
            public void onFailure(Call<UserUuidResponse> call, Throwable t) {

            }
        });
    }


    /**
     * Queries the Firestore "Conversation" collection for documents whose "group_members" array
     * contains the user's uuid, then subscribes this device to a messaging topic named by each
     * matching document's id.
     */
    public void subscribeGroupChat() {
        String user_uuid = sessionManagement.getUserUuid();
        // An empty stored uuid is replaced by "-1" so the query is run with a non-empty value.
        if (user_uuid.equals("")) {
            user_uuid = "-1";
        }
        // Only a success listener is attached, so a failed query produces no subscriptions and no
        // callback here.
        db.collection("Conversation")
                .whereArrayContains("group_members", user_uuid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        for (DocumentSnapshot doc : queryDocumentSnapshots) {
                            FirebaseMessaging.getInstance().subscribeToTopic(doc.getId());
                        }

                    }
                });

    }




    /*
     * Moving user to next screen
     * */
    private void next() {


        // Graduate users whose exam key is still -1 are sent to enter test scores with
        // "goToHomepage" set, and this screen stays on the back stack. Everyone else, including
        // any undergraduate whatever the exam key, is marked as having a profile and sent to the
        // main screen.
        if (sessionManagement.getGradExamKey() == -1 && !sessionManagement.isUnderGrad()) {
            Intent intent1 = new Intent(this, TestScoreActivity.class);
            intent1.putExtra("goToHomepage", true);
            startActivity(intent1);
        } else {


            sessionManagement.setIsProfilePresent(true);
            Intent intent = new Intent(this, Main2Activity.class);
            intent.putExtra("openProfile", true);
            // Together the three flags start the main screen in a fresh task with the old back
            // stack cleared, so Back from it does not return to this flow. finish() then closes
            // this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1, the returned "skills_count" extra (defaulting to 0) is only logged
        // and not stored.
        if (requestCode == 1) {

            int count = data.getIntExtra("skills_count", 0);
            Log.d("Skills count", " returned -> " + count);


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // These checks are independent ifs, not else-ifs; after any action the call still falls
        // through to the superclass handler.
        if (id == android.R.id.home) {

            finish();
        }


        if (id == R.id.action_need_help) {
            Intent intent = new Intent(ProfileExtras.this, HelpActivity.class);
            intent.putExtra("from", ProfileExtras.class.getSimpleName());
            startActivity(intent);
        }

        // Logout clears all of the app's notifications, deletes the local database tables and
        // clears the session before closing this screen, so nothing from the old account remains
        // locally.
        if (id == R.id.btnLogout_AS) {
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            new DatabaseHandler(ProfileExtras.this).deleteTables();
            new SessionManagement(ProfileExtras.this).logoutUser();


            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout and help menu is inflated only in flow mode. Returning true still shows the
        // menu, which stays empty in editor mode.
        if (!showBack) {
            getMenuInflater().inflate(R.menu.menu_logout, menu);
        }


        return true;
    }

}
