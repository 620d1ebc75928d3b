/*
 * Lets the user create or edit a project entry and post it to the server; the entry holds a title,
 * link, team size, duration in months and description. team_size and duration live in fields that
 * are updated both by the plus and minus buttons and by text watchers on their boxes. Validation
 * and the save task read those fields, not the boxes. An edit launch, flagged by the fromEdit
 * extra, fills every box from the serialized ProjectModel and keeps its id for the edit URL.
 * Saving validates, checks connectivity and runs saveChanges, which on success returns RESULT_OK
 * or, the first time, opens the projects list.
 */
package in.mivinor.editprofile.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.editprofile.model.ProjectModel;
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

public class AddProjects extends AppCompatActivity {
    /**
     * Starts at 1, the lowest value the decrement button allows. Typed text can set any integer.
     */
    int team_size = 1;
    /**
     * Starts at 0, which validation rejects, so a new project needs at least one month typed or
     * stepped up.
     */
    int duration = 0;
    int project_id = 0;
    Tracker tracker;
    Boolean fromEdit = false;

    CoordinatorLayout coordinatorLayout;
    EditText titleEt, linkEt, teamSizeEt, durationEt, descEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_projects);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        titleEt = findViewById(R.id.project_title);
        linkEt = findViewById(R.id.project_link);
        teamSizeEt = findViewById(R.id.input_team_size);
        descEt = findViewById(R.id.project_description);
        durationEt = findViewById(R.id.project_duration);

        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        if(fromEdit){
            ProjectModel obj = (ProjectModel) getIntent().getSerializableExtra("details");
            project_id = obj.getId();
            // The fields are assigned directly here because the text watchers are only added
            // further down in onCreate, so these setText calls do not reach them.
            team_size = obj.getTeam_size();
            teamSizeEt.setText(String.valueOf(team_size));
            duration = obj.getDuration();
            durationEt.setText(String.valueOf(duration));
            descEt.setText(obj.getDesc());
            titleEt.setText(obj.getTitle());
            linkEt.setText(obj.getUrl());
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the count at 1 or more. At 1 a tap leaves the value unchanged but still
                // rewrites the box, which restores the number if the box held unparsable text.
                if(team_size>1){
                    team_size--;
                }
                teamSizeEt.setText(String.valueOf(team_size));
            }
        });
        findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no upper bound. The setText call fires the watcher, which parses the same
                // value back into team_size.
                team_size++;
                teamSizeEt.setText(String.valueOf(team_size));
            }
        });
        findViewById(R.id.decrement_months).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the duration at 0 or more, not 1, so stepping down to 0 is allowed but
                // then fails validation.
                if(duration>0){
                    duration--;
                }
                durationEt.setText(String.valueOf(duration));
            }
        });
        findViewById(R.id.increment_months).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration++;
                durationEt.setText(String.valueOf(duration));
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(areFieldsValid()){
                    if(new CheckNetworkConnection(AddProjects.this).haveNetworkConnection()){
                        new saveChanges().execute();
                    }else{
                        Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Keeps team_size in step with typed text. When the text does not parse, such as an empty
        // box or a number beyond int range, the exception is caught and team_size keeps its last
        // value; for example, deleting the 3 in the box leaves team_size at 3.
        teamSizeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    team_size = Integer.parseInt(s.toString());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Does the same syncing for duration. The plus and minus handlers also pass through this
        // watcher because they call setText.
        durationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    duration = Integer.parseInt(s.toString());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Adding project");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    private Boolean areFieldsValid(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if(titleEt.getText().toString().isEmpty()){
            Snackbar.make(coordinatorLayout, "Enter project title to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if(descEt.getText().toString().isEmpty()){
            Snackbar.make(coordinatorLayout, "Enter description to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // These checks use the fields, not the box text, so a box emptied after typing still
        // passes with the last parsed number.
        if(team_size<1){
            Snackbar.make(coordinatorLayout, "Enter team size to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // Rejects 0 and negative typed values, while team size accepts 1 and up.
        if(duration<=0){
            Snackbar.make(coordinatorLayout, "Enter project duration to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Follows the same flow as the paper screen's task. Inputs are captured on the UI thread in
     * onPreExecute, posted in doInBackground, and the result is handled in onPostExecute.
     */
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        Boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(AddProjects.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Saving");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            if(fromEdit){
                // For example, project_id 7 posts to BASE_URL + projects/edit/7.json.
                url = Urls.BASE_URL+"projects/edit/"+project_id+".json";
            }else{
                url = Urls.BASE_URL+"projects/add.json";
            }
            try {
                // Numbers go into details as JSON numbers, for example
                // {"team_size":3,"duration":6,"description":"...","project_link":""}. The link is
                // not validated and is sent even when empty.
                JSONObject obj = new JSONObject();
                obj.put("team_size", team_size);
                obj.put("duration", duration);
                obj.put("description", descEt.getText().toString());
                obj.put("project_link", linkEt.getText().toString());
                nameValuePairs.add(new BasicNameValuePair("details", obj.toString()));
            }catch(Exception e){
                e.printStackTrace();
            }
            // Type 1 marks a project. Type and title are sent as plain form fields outside the
            // details JSON, after it. If building details throws, only these two fields are
            // posted.
            nameValuePairs.add(new BasicNameValuePair("type", "1"));
            nameValuePairs.add(new BasicNameValuePair("title", titleEt.getText().toString()));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                JsonParser jsonParser = new JsonParser(AddProjects.this);
                JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);
                // A null reply is flagged as serverDown; exceptions below also give false, so
                // onPostExecute shows the same message for both.
                if(jsonObject==null){
                    serverDown = true;
                    return false;
                }
                Log.d("Saving response", "-"+jsonObject.toString());
                // Missing project or saved keys throw and are caught, which gives false.
                return jsonObject.getJSONObject("project").getBoolean("saved");
            }catch(Exception e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success){
            super.onPostExecute(success);
            progressDialog.dismiss();
            if((!serverDown)&&(success)){
                SessionManagement session = new SessionManagement(AddProjects.this);
                // The first successful save sets the flag and opens the projects list, with no
                // type extra. Later saves just return RESULT_OK to the caller.
                if(session.isProjectAdded()){
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    session.setIsProjectAdded(true);
                    finish();
                    startActivity(new Intent(AddProjects.this, ProjectsList.class));
                }
            }else{
                Snackbar.make(coordinatorLayout, "Something went wrong! Please try again", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
