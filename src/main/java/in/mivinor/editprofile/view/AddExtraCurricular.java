/*
 * Lets the user create or edit an extra-curricular entry, made of a title and a description, and
 * posts it to the server. onCreate prefills the fields when the intent says fromEdit. The save
 * button validates, checks connectivity and then runs saveChanges: its onPreExecute builds the URL
 * and form parameters on the UI thread, doInBackground posts them and reads project.saved, and
 * onPostExecute either reports failure or closes the screen. A SessionManagement flag decides
 * whether that close returns RESULT_OK to the caller or opens ProjectsList.
 */
package in.mivinor.editprofile.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class AddExtraCurricular extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    EditText titleEt,descEt;
    Boolean fromEdit = false;
    Tracker tracker;
    /**
     * Stays 0 unless an edit prefill sets it, and it goes into the URL only when fromEdit is true.
     */
    int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_extra_curricular);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.extracurricular_co_layout);
        titleEt = (EditText) findViewById(R.id.titleEt);
        descEt = (EditText) findViewById(R.id.descriptionEt);

        fromEdit = getIntent().getBooleanExtra("fromEdit",false);
        // An edit launch must carry a ProjectModel under "details"; if it is missing, model is
        // null and getId() throws, crashing the activity.
        if(fromEdit){
            ProjectModel model = (ProjectModel) getIntent().getSerializableExtra("details");
            id = model.getId();
            titleEt.setText(model.getTitle());
            descEt.setText(model.getDesc());
        }

        findViewById(R.id.add_extra_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.saveChangesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(areFieldsValid()) {
                    if (new CheckNetworkConnection(AddExtraCurricular.this).haveNetworkConnection())
                        new saveChanges().execute();
                    else
                        Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // The cast requires the app's Application class to be GoogleAnalyticsApp. tracker is set
        // here, before onResume, which depends on it.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Adding extra curricular");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Hides the soft keyboard first, whatever the outcome, then checks the title before the
     * description, so only the first problem is shown. isEmpty does not trim, so text made only of
     * spaces passes.
     */
    private Boolean areFieldsValid(){
        Boolean isValid = false;
        View v = AddExtraCurricular.this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        if(titleEt.getText().toString().isEmpty())
            Snackbar.make(coordinatorLayout,"Enter title to proceed",Snackbar.LENGTH_LONG).show();
        else if(descEt.getText().toString().isEmpty())
            Snackbar.make(coordinatorLayout,"Enter description to proceed",Snackbar.LENGTH_LONG).show();
        else
            isValid = true;

        return isValid;
    }

    /**
     * An AsyncTask runs only once, so each save needs a new instance, which the click handler
     * creates. The ProgressDialog is created along with the task, on the UI thread.
     */
    private class saveChanges extends AsyncTask<Void,Void,Boolean>{

        String url = "";
        Boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(AddExtraCurricular.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Saving");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // The edit URL embeds id, e.g. id 42 gives BASE_URL + "projects/edit/42.json"; a new
            // entry goes to projects/add.json instead.
            if(fromEdit)
                url = Urls.BASE_URL + "projects/edit/" + id + ".json";
            else
                url = Urls.BASE_URL + "projects/add.json";

            // The EditTexts are read here rather than in doInBackground because views may only be
            // touched on the UI thread. The "type" value 3 matches the type extra passed to
            // ProjectsList below.
            nameValuePairs.add(new BasicNameValuePair("type","3"));
            nameValuePairs.add(new BasicNameValuePair("title",titleEt.getText().toString()));
            // The description is sent as a JSON string in the details field, e.g. "Chess club"
            // becomes {"description":"Chess club"}, with quotes escaped by JSONObject. If put
            // fails, details is left out of the request.
            try {
                JSONObject json = new JSONObject();
                json.put("description",descEt.getText().toString());
                nameValuePairs.add(new BasicNameValuePair("details",json.toString()));
            }catch (Exception e){e.printStackTrace();}
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONObject json = new JsonParser(AddExtraCurricular.this).getJSONFromUrl(url,nameValuePairs);
                // A null reply is treated as the server being unreachable. A reply without a
                // "project" object or "saved" flag throws, is caught, and ends as false.
                if(json==null){
                    serverDown = true;
                    return false;
                }
                Log.d("Saving response","-" + json.toString());
                JSONObject project = json.getJSONObject("project");
                return project.getBoolean("saved");
            }catch (Exception e){e.printStackTrace();}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            progressDialog.dismiss();
            // Both kinds of failure show the same message; res is never null, because
            // doInBackground only returns boolean values.
            if(serverDown || !res)
                Snackbar.make(coordinatorLayout,"Something went wrong! Please try again",Snackbar.LENGTH_LONG).show();
            else{
                SessionManagement management = new SessionManagement(AddExtraCurricular.this);
                // After the first successful save, the flag is set and ProjectsList opens with
                // type 3; later saves return RESULT_OK with an empty intent to the caller.
                // finish() only schedules the close, so startActivity after it still runs.
                if(management.isExtraCurricularAdded()) {
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }else{
                    management.setIsExtraCurricularAdded(true);
                    finish();
                    Intent intent = new Intent(AddExtraCurricular.this,ProjectsList.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
            }
        }
    }
}
