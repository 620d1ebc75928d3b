/*
 * Joins two free-text answers into one gre_details form field and posts it in the background. Both
 * a saved reply and an empty form lead to loadNext, which closes this screen. The FAB click
 * chooses between skipping, sending and showing an offline message. SendForm's progress dialog
 * blocks input until the reply arrives.
 */
package in.mivinor.questionnaire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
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

/**
 * Last screen of the questionnaire, opened by UniversityQuestionare and WorkExQuestionare: the GRE
 * score and how the user prepared. Leaving both empty skips saving. Either way the questionnaire
 * ends by going up to the parent screen named in the manifest, closing the screens above it.
 */
public class GreQuestionare extends AppCompatActivity {

    /**
     * Both the click listener and SendForm read these fields.
     */
    EditText scoreEt, preparationEt;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gre_questionare);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        scoreEt = findViewById(R.id.greScoreEt);
        preparationEt = findViewById(R.id.grePreparationEt);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCurrentFocus returns null when no view has focus, so the keyboard is hidden
                // only when there is a focused window token.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                // The step is skipped only when both fields are empty. If one is filled, both are
                // sent: a score of 320 with no preparation text sends "GRE score:
                // 320\nPreparation: ".
                if (scoreEt.getText().toString().isEmpty() && preparationEt.getText().toString().isEmpty()) {
                    loadNext();
                } else if (new CheckNetworkConnection(GreQuestionare.this).haveNetworkConnection()) {
                    new SendForm().execute("GRE score: " + scoreEt.getText().toString()
                            + "\nPreparation: " + preparationEt.getText().toString());
                } else {
                    Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow does not navigate to the parent. It finishes this screen, which returns
            // to whichever questionnaire screen opened it.
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadNext() {
        // This is null when no parent activity is declared, and then the screen only finishes.
        Intent intent = NavUtils.getParentActivityIntent(this);
        if (intent != null) {
            // With SINGLE_TOP, an existing parent instance is reused through onNewIntent instead
            // of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
    }

    /**
     * Posts the answers to the profile form URL under gre_details; the reply carries
     * userProfileExtra.saved.
     */
    private class SendForm extends AsyncTask<String, Void, Void> {

        String url;
        /**
         * This stays false on a null reply, a missing key or any exception, and onPostExecute then
         * shows the error snackbar.
         */
        Boolean saved = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        /**
         * The dialog is built when the task is created, which happens on the UI thread where
         * execute is called.
         */
        ProgressDialog progressDialog = new ProgressDialog(GreQuestionare.this);

        @Override
        protected void onPreExecute() {
            // JsonParser resolves this path against BASE_URL.
            url = getResources().getString(R.string.PROFILE_FORM_URL);
            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            // Because the dialog cannot be dismissed, the user cannot tap the FAB again while the
            // request runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... answers) {
            nameValuePairs.add(new BasicNameValuePair("gre_details", answers[0]));
            try {
                JSONObject jsonObject = new JsonParser(GreQuestionare.this).getJSONFromUrl(url, nameValuePairs);
                if (jsonObject != null) {
                    // getJSONObject and getBoolean throw when the key is absent, and the catch
                    // below then leaves saved false.
                    saved = jsonObject.getJSONObject("userProfileExtra").getBoolean("saved");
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
                loadNext();
            } else {
                Snackbar.make(coordinatorLayout, "Something went wrong! Please try again", Snackbar.LENGTH_LONG)
                        .show();
            }
            nameValuePairs.clear();
        }
    }
}
