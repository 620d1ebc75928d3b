/*
 * Collects work experience and internship details, merges them into one text value and posts it to
 * the profile form endpoint before moving on to GreQuestionare. The floating button closes the
 * keyboard and skips ahead when both fields are empty. Otherwise it checks the connection before
 * starting SendForm. SendForm shows a blocking progress dialog and reads userProfileExtra.saved
 * from the JSON response, then either advances or shows a retry Snackbar.
 */
package in.mivinor.questionnaire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WorkExQuestionare extends AppCompatActivity {

    EditText workEt, internshipEt;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_ex_questionare);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        workEt = findViewById(R.id.nameEt);
        internshipEt = findViewById(R.id.experienceEt);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                // Nothing entered means nothing to save, so the screen advances with no request.
                if (workEt.getText().toString().isEmpty() && internshipEt.getText().toString().isEmpty()) {
                    loadNext();
                } else {
                    // A new connection checker is built on each tap instead of being held in a
                    // field.
                    if (new CheckNetworkConnection(WorkExQuestionare.this).haveNetworkConnection()) {
                        // Only filled fields get a labelled part: internship "3 months" alone
                        // gives "Internship: 3 months", work "2 years" alone gives "Work ex: 2
                        // years", and both give "Work ex: 2 years\nInternship: 3 months".
                        if (workEt.getText().toString().isEmpty()) {
                            new SendForm().execute("Internship: "+internshipEt.getText().toString());
                        } else if (internshipEt.getText().toString().isEmpty()) {
                            new SendForm().execute("Work ex: "+workEt.getText().toString());
                        } else {
                            new SendForm().execute("Work ex: "+workEt.getText().toString()+"\nInternship: "+internshipEt.getText().toString());
                        }
                    } else {
                        Snackbar.make(coordinatorLayout,"No internet connection", Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen with the same reverse slide used on back press.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached from the empty-form shortcut and after a confirmed save; this activity is not
     * finished, so it stays beneath GreQuestionare.
     */
    private void loadNext() {
        startActivity(new Intent(this, GreQuestionare.class));
        overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity is finished and the reverse slide replaces
        // the default transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    /**
     * Sends the prepared text as the work_experience field and moves on only if the server
     * confirms the save.
     */
    private class SendForm extends AsyncTask<String, Void, Void> {

        String url;
        /**
         * Starts false and becomes true only from userProfileExtra.saved, so a null response,
         * missing keys or a caught exception leave it false and show the retry message.
         */
        Boolean saved = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(WorkExQuestionare.this);

        @Override
        protected void onPreExecute() {
            url = getResources().getString(R.string.PROFILE_FORM_URL);
            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog, so the form stays blocked until onPostExecute
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... answers) {

            nameValuePairs.add(new BasicNameValuePair("work_experience", answers[0]));
            JSONObject jsonObject;

            try {
                JsonParser jsonParser = new JsonParser(WorkExQuestionare.this);
                jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);
                if (jsonObject != null) {
                    Log.d("Reporting response -", jsonObject.toString());
                    JSONObject profileExtra = jsonObject.getJSONObject("userProfileExtra");
                    if(profileExtra != null) {
                        saved = profileExtra.getBoolean("saved");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the result decides whether to move on or stay.
            progressDialog.dismiss();
            if (saved) {
                loadNext();
            } else {
                Snackbar.make(coordinatorLayout,"Something went wrong! Please try again", Snackbar.LENGTH_LONG)
                        .show();
            }
            // The pair list belongs to this task instance and is emptied once the result has been
            // handled.
            nameValuePairs.clear();
        }
    }
}
