/*
 * Lets the user add one skill with a level and post it to the server. The skill is chosen in
 * SearchData, launched with search type 8 and request code 1 from either the name row or the
 * snackbar action. onActivityResult stores the returned id and name. Save checks that a skill and
 * a level are chosen, checks connectivity and runs saveChanges. That task posts either the id or
 * the name, plus the level text, to usersSkills/add.json. On success it returns RESULT_OK or, the
 * first time, opens the skills list, and in both cases it shows a tip toast.
 */
package in.mivinor.editprofile.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddSkill extends AppCompatActivity {
    /**
     * 0 means no id is known. Together with skill_name, it decides whether the server gets an id
     * or a name.
     */
    int skill_id = 0;
    String skill_name = "";
    CoordinatorLayout coordinatorLayout;
    TextView skillText;
    Tracker tracker;
    RadioGroup radioGroup;

    /**
     * Level labels sent as the skill_level value, chosen from the checked radio button.
     */
    final String BEGINNER = "Beginner";
    final String INTERMEDIATE = "Intermediate";
    final String EXPERT = "Expert";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_skill);

        Toolbar toolbar = findViewById(R.id.toolbar_add_skill);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles by
        // closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        skillText = findViewById(R.id.skill_name_text);
        radioGroup = findViewById(R.id.radioGroupSkill);

        findViewById(R.id.skill_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_skill  = new Intent(AddSkill.this, SearchData.class);
                intent_skill.putExtra("search_type", 8);
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(intent_skill, 1);
            }
        });

        findViewById(R.id.addSkillBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areFieldsValid()) {
                    if(new CheckNetworkConnection(AddSkill.this).haveNetworkConnection()) {
                        new saveChanges().execute();
                    }else{
                        Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Adding skill");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored and keep the previous choice. A result with no
        // skill_id extra yields 0, so the name is sent instead; for example, id 0 and name Kotlin
        // posts skill_name=Kotlin.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            skill_id = data.getIntExtra("skill_id", 0);
            skill_name = data.getStringExtra("skill_name");
            skillText.setText(skill_name);
        }
    }

    private Boolean areFieldsValid() {
        // Passes when either an id or a non-empty name is set, and blocks only when both are
        // missing. The snackbar action reopens the same search as the name row.
        if ((skill_id == 0) && (skill_name.isEmpty())) {
            Snackbar.make(coordinatorLayout, "Select skill to proceed", Snackbar.LENGTH_SHORT).setAction("SELECT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_skill  = new Intent(AddSkill.this, SearchData.class);
                    intent_skill.putExtra("search_type", 8);
                    startActivityForResult(intent_skill, 1);
                }
            }).show();
            return false;
        }
        if((radioGroup.getCheckedRadioButtonId() == -1)){
            Snackbar.make(coordinatorLayout, "Select skill level to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new task is made on each tap. onPreExecute reads the choices on the UI thread, and
     * doInBackground only posts the prepared pairs.
     */
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        Boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(AddSkill.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Saving");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            url = Urls.BASE_URL + "usersSkills/add.json";
            // Exactly one of skill_id or skill_name is sent, and a nonzero id wins over the name.
            if (skill_id == 0) {
                nameValuePairs.add(new BasicNameValuePair("skill_name", skill_name));
            } else {
                nameValuePairs.add(new BasicNameValuePair("skill_id", "" + skill_id));
            }
            if(radioGroup.getCheckedRadioButtonId() == R.id.radio_beginner){
                nameValuePairs.add(new BasicNameValuePair("skill_level", BEGINNER));
            }else if(radioGroup.getCheckedRadioButtonId() == R.id.radio_intermediate){
                nameValuePairs.add(new BasicNameValuePair("skill_level", INTERMEDIATE));
            }else if(radioGroup.getCheckedRadioButtonId() == R.id.radio_expert){
                nameValuePairs.add(new BasicNameValuePair("skill_level", EXPERT));
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JsonParser jsonParser = new JsonParser(AddSkill.this);
                JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);
                if (jsonObject == null) {
                    serverDown = true;
                    return false;
                }
                Log.d("Saving response", "-" + jsonObject.toString());
                // This response wraps its flag in usersSkill, not in project as on the project
                // screens. A missing key throws and yields false.
                return jsonObject.getJSONObject("usersSkill").getBoolean("saved");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            if ((!serverDown) && (success)) {
                SessionManagement session = new SessionManagement(AddSkill.this);
                // The first success sets the session flag and opens the skills list. Later
                // successes return RESULT_OK to the caller.
                if (session.isSkillAdded()) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    session.setIsSkillAdded(true);
                    finish();
                    startActivity(new Intent(AddSkill.this, SkillsList.class));
                }
                // Shown on both success paths, after finish has been called.
                Toast.makeText(AddSkill.this, "Tip: Add more skills to make your profile awesome!", Toast.LENGTH_LONG).show();
            } else {
                Snackbar.make(coordinatorLayout, "Something went wrong! Please try again", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
