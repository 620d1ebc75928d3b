/*
 * Lets the user create or edit a technical paper entry and post it to the server. When the
 * fromEdit extra is true, onCreate fills the title, description and level from the serialized
 * ProjectModel and keeps its id. Tapping save validates the three inputs, checks connectivity and
 * runs a new saveChanges task. That task builds the form fields on the UI thread and posts them in
 * the background. On a saved response it either returns RESULT_OK to the caller or, the first
 * time, opens the paper list, and then calls SendHighestPaperLevel.
 */
package in.mivinor.editprofile.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.editprofile.SendHighestPaperLevel;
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

public class AddPaper extends AppCompatActivity {
    Boolean fromEdit = false;
    /**
     * Server id of the paper being edited. It stays 0 when adding, and only the edit URL uses it.
     */
    int paper_id = 0;

    CoordinatorLayout coordinatorLayout;
    EditText titleEt, descEt;
    RadioGroup radioGroup;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_paper);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        titleEt = findViewById(R.id.paper_title);
        descEt = findViewById(R.id.paper_desc);
        radioGroup = findViewById(R.id.radioGroup_papers);

        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        if(fromEdit){
            ProjectModel object = (ProjectModel) getIntent().getSerializableExtra("details");
            paper_id = object.getId();
            titleEt.setText(object.getTitle());
            descEt.setText(object.getDesc());
            // Maps the stored numeric level to a radio button: 1 local, 2 national, 3
            // international. Any other value leaves the group unchecked, so validation will then
            // ask for a level.
            switch(object.getPaper_level()){
                case 1:
                    radioGroup.check(R.id.radio_local);
                    break;
                case 2:
                    radioGroup.check(R.id.radio_national);
                    break;
                case 3:
                    radioGroup.check(R.id.radio_international);
                    break;
            }
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the connectivity check, so an invalid form shows its own
                // snackbar and never reaches the network check.
                if(areFieldsValid()){
                    if(new CheckNetworkConnection(AddPaper.this).haveNetworkConnection()){
                        new saveChanges().execute();
                    }else{
                        Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The tracker is assigned here because onResume uses it, and onResume always runs after
        // onCreate.
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Adding Technical paper");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    private Boolean areFieldsValid(){
        // Hides the soft keyboard before any snackbar is shown, but only when some view holds
        // focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Checks run in the order title, description, level and stop at the first failure, so each
        // tap shows one message. Only zero-length text fails, so whitespace-only text passes.
        if(titleEt.getText().toString().isEmpty()){
            Snackbar.make(coordinatorLayout, "Enter title to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if(descEt.getText().toString().isEmpty()){
            Snackbar.make(coordinatorLayout, "Enter description to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if(radioGroup.getCheckedRadioButtonId()==-1){
            Snackbar.make(coordinatorLayout, "Select level of publication to proceed", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Values are read from the views on the UI thread in onPreExecute and stored in url and
     * nameValuePairs, so doInBackground touches no views. A new instance is made on each tap
     * because an AsyncTask can be executed only once.
     */
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        /**
         * Set only when the parser returns null. A thrown exception leaves it false but still
         * yields false, so both cases reach the same error snackbar.
         */
        Boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(AddPaper.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Saving");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // Editing posts to the paper's own endpoint; for example, paper_id 42 gives BASE_URL +
            // projects/edit/42.json. Adding posts to projects/add.json.
            if(fromEdit){
                url = Urls.BASE_URL+"projects/edit/"+paper_id+".json";
            }else{
                url = Urls.BASE_URL+"projects/add.json";
            }
            // Type 2 marks the entry as a paper on the projects endpoints, while AddProjects sends
            // type 1 to the same URLs.
            nameValuePairs.add(new BasicNameValuePair("type", "2"));
            nameValuePairs.add(new BasicNameValuePair("title", titleEt.getText().toString()));
            try {
                JSONObject obj = new JSONObject();
                obj.put("description", descEt.getText().toString());
                // Reverses the mapping in onCreate. For example, the national button gives details
                // {"description":"...","level":2}.
                int level=0;
                if(radioGroup.getCheckedRadioButtonId()==R.id.radio_local){
                    level=1;
                }else if(radioGroup.getCheckedRadioButtonId()==R.id.radio_national){
                    level=2;
                }else if(radioGroup.getCheckedRadioButtonId()==R.id.radio_international){
                    level=3;
                }
                obj.put("level", level);
                nameValuePairs.add(new BasicNameValuePair("details", obj.toString()));
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                JsonParser jsonParser = new JsonParser(AddPaper.this);
                JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);
                if(jsonObject==null){
                    serverDown = true;
                    return false;
                }
                Log.d("Saving response", "-"+jsonObject.toString());
                // A response without a project object or a saved flag throws a JSONException,
                // which is caught below and counts as a failure.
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
                SessionManagement session = new SessionManagement(AddPaper.this);
                // If the session flag is already set, the caller gets RESULT_OK and this screen
                // closes. Otherwise the flag is set and the projects list is opened with type 2
                // instead of returning a result.
                if(session.isPaperAdded()){
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    session.setIsPaperAdded(true);
                    finish();
                    Intent new_i = new Intent(AddPaper.this, ProjectsList.class);
                    new_i.putExtra("type", 2);
                    startActivity(new_i);
                }
                // Reached in both branches after a successful save, and never after a failure.
                SendHighestPaperLevel send = new SendHighestPaperLevel(AddPaper.this);
                send.NotifyServer();
            }else{
                Snackbar.make(coordinatorLayout, "Something went wrong! Please try again", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
