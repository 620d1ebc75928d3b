/*
 * Collects the user's reason for choosing their final university plus an optional scholarship
 * note, posts them to the profile form endpoint, and then opens GreQuestionare. The question title
 * uses the university name from SessionManagement. The toolbar background is fetched separately by
 * GetUniversityImage using the final_univ_id intent extra. The floating button skips straight
 * ahead when both fields are empty; otherwise it runs SendForm, which advances only once the
 * server reports the data as saved.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UniversityQuestionare extends AppCompatActivity {

    TextView title;
    EditText answerEt, scholarshipEt;
    ImageView univ_background;
    CheckNetworkConnection checkNetworkConnection;
    CoordinatorLayout coordinatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_questionare);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        title = findViewById(R.id.question);
        title.setText("Why "+new SessionManagement(this).getFinalUnivName()+"?");
        answerEt = findViewById(R.id.reasonEt);
        scholarshipEt = findViewById(R.id.scholarshipEt);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        checkNetworkConnection = new CheckNetworkConnection(this);

        univ_background = findViewById(R.id.toolbar_background);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed from whichever view holds focus; when nothing is focused
                // there is no window token to use, so the step is skipped.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                // Both fields blank means nothing to save, so the form moves on without a network
                // call; one filled field is enough to trigger a send.
                if (answerEt.getText().toString().isEmpty() && scholarshipEt.getText().toString().isEmpty()){
                    loadnext();
                } else {
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        // Both answers travel as one value: reason "Location" and scholarship
                        // "None" become "Location\nScholarship - None", and a blank field still
                        // leaves its label part in the text.
                        new SendForm().execute(answerEt.getText().toString()+"\nScholarship - "+scholarshipEt.getText().toString());
                    } else {
                        Snackbar.make(coordinatorLayout,"No internet connection", Snackbar.LENGTH_LONG)
                                .show();
                    }
                }

            }
        });

        Intent intent = getIntent();
        String final_univ_id = intent.getStringExtra("final_univ_id");
        // The image request needs both a connection and the id extra; if either is missing, the
        // bundled default background is shown at once.
        if (checkNetworkConnection.haveNetworkConnection() && final_univ_id != null) {
            new GetUniversityImage().execute(final_univ_id);
        } else {
            Glide.with(this)
                    .load(R.drawable.profile_background)
                    .into(univ_background);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen with the same slide animation used for the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the empty-form shortcut and a successful save; this activity is not finished here,
     * so going back from the next screen returns to it.
     */
    private void loadnext() {
        startActivity(new Intent(this, GreQuestionare.class));
        overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    /**
     * Posts the combined answer under final_university_reason and decides in onPostExecute whether
     * to advance, based on the saved flag read from the response.
     */
    private class SendForm extends AsyncTask<String, Void, Void> {

        String url;
        /**
         * Stays false unless the response carries userProfileExtra.saved as true, so a null
         * response, a missing key or any caught exception all end in the retry Snackbar.
         */
        Boolean saved = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(UniversityQuestionare.this);

        @Override
        protected void onPreExecute() {
            url = getResources().getString(R.string.PROFILE_FORM_URL);
            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... answers) {

            nameValuePairs.add(new BasicNameValuePair("final_university_reason", answers[0]));
            JSONObject jsonObject;

            try {
                JsonParser jsonParser = new JsonParser(UniversityQuestionare.this);
                jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);
                if (jsonObject != null) {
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
            progressDialog.dismiss();
            if (saved) {
                loadnext();
            } else {
                Snackbar.make(coordinatorLayout,"Something went wrong! Please try again", Snackbar.LENGTH_LONG)
                        .show();
            }
            nameValuePairs.clear();
        }
    }

    /**
     * Looks up the university's background image name and loads it into the toolbar background
     * once the request completes.
     */
    public class GetUniversityImage extends AsyncTask<String, Void, Void> {

        /**
         * imageUrl keeps its initial value when the request fails or returns null, and
         * onPostExecute then leaves the choice of image to Util.isValidImageName.
         */
        String url, imageUrl = "";
        @Override
        protected void onPreExecute() {
            url = Urls.BASE_URL;
        }

        @Override
        protected Void doInBackground(String... univ_id) {

            // The id is appended to the base set in onPreExecute; an id of 42 gives BASE_URL
            // followed by universities/reviews/42.json.
            url += "universities/reviews/"+univ_id[0] + ".json";
            Log.d("Image url", url);
            try {
                JsonParser jsonParser = new JsonParser(UniversityQuestionare.this);
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);
                if (jsonObject != null) {
                    Log.d("Response",jsonObject.toString());
                    JSONObject university = jsonObject.getJSONObject("university");
                    imageUrl = university.getString("bg_image");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            univ_background.setVisibility(View.VISIBLE);
            // The response supplies only a name, which is joined to the SERVER_IMAGE_URL prefix;
            // the full URL is loaded only when that name passes the validity check.
            String fullUrl = getResources().getString(R.string.SERVER_IMAGE_URL) + imageUrl;
            if (Util.isValidImageName(imageUrl)) {
                Glide.with(UniversityQuestionare.this)
                        .load(fullUrl)
                        .into(univ_background);
            } else {
                Glide.with(UniversityQuestionare.this)
                        .load(R.drawable.profile_background)
                        .into(univ_background);
            }
        }
    }
}
