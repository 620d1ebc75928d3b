/*
 * Records the user's visa outcome for their final university. On start, a Retrofit call fetches a
 * visa experience id, a server response text and a list of document types. The user picks a final
 * university if none is stored, then a consulate through a search screen, then a status. The
 * consulate row only gets a click listener once a final university is known, so choices go in that
 * order. Save posts the consulate id and status to the profile edit endpoint. On success it opens
 * either the experience details screen, with the document lists and id, or the main screen,
 * depending on the stored response text.
 */
package in.mivinor.editprofile.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonIOException;

import in.mivinor.R;
import in.mivinor.editprofile.api.VisaAPI;
import in.mivinor.editprofile.model.DocumentType;
import in.mivinor.editprofile.model.VisaExperienceAdd;
import in.mivinor.main.Main2Activity;
import in.mivinor.model.UnivApplicationsListModel;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddVisa extends AppCompatActivity {
    CoordinatorLayout coordinatorLayout;
    RadioGroup radioGroup;
    RelativeLayout finalunirl, consulaterl;
    /**
     * finalUniCourseID starts from the launching intent and is passed to the consulate search.
     * setFinalUniversity replaces it once the server saves a new final university. visaid is
     * filled by getVisaExperienceId and forwarded to the details screen.
     */
    int finalUniCourseID, visaid;
    TextView finalUniTxt, consulateText, finaluniarrowtxt, consulateNametxt;
    NestedScrollView nsviewAddVisa;
    /**
     * finalUniId is the course id, as a string, picked in the university dialog. An empty string
     * or the literal "null" counts as no pick. finalUniName being empty is what areFieldsValid
     * treats as no final university.
     */
    String finalUniId, finalUniName;
    /**
     * responseServer holds the text returned with the visa id. saveChanges compares it to choose
     * the next screen, so it must be filled before a save succeeds.
     */
    private String email, authKey, responseServer;
    SessionManagement session;
    Tracker tracker;
    /**
     * A consulate_id of 0 means no consulate is chosen, and areFieldsValid refuses to save while
     * it stays 0.
     */
    int consulate_id = 0;
    String consulate_name = "";
    String country="";

    Boolean isFromEdit = false;

    /**
     * This dialog is shared by the initial visa-id load and saveChanges. setFinalUniversity
     * declares its own dialog field, which hides this one inside that task.
     */
    ProgressDialog progressDialog;
    /**
     * Admitslist is filled by getAdmits with accepted applications only, and read by
     * showFinalUnivDialog to build its choices.
     */
    private ArrayList<UnivApplicationsListModel> Admitslist = new ArrayList<>();
    List<DocumentType> documentsList=new ArrayList<>();

    /**
     * docslist and docsidlist are parallel: index i in each describes the same document type. They
     * are appended in the same loop so the indexes stay aligned.
     */
    ArrayList<String> docslist=new ArrayList<>();
    ArrayList<Integer> docsidlist=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visa);

        consulateText = (TextView) findViewById(R.id.consulate_text);
        consulateNametxt = (TextView) findViewById(R.id.consulate_name_txt);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_status);
        finalunirl = (RelativeLayout) findViewById(R.id.select_finaluni_layout);
        consulaterl = (RelativeLayout) findViewById(R.id.select_consulate_layout);
        finalUniTxt = (TextView) findViewById(R.id.finalUni_text);
        finaluniarrowtxt = (TextView) findViewById(R.id.final_univ_arrow_txt);
        nsviewAddVisa = (NestedScrollView) findViewById(R.id.nsaddvisa);

        session = new SessionManagement(this);
        email = session.getUserEmail();
        authKey = session.getAuthKey();

        // Tapping the title cancels the screen with RESULT_CANCELED, so the caller can tell
        // nothing was saved.
        findViewById(R.id.title_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        // Extras from the launcher: the edit flag, a final university name and course id. Missing
        // values default to false, null and 0.
        isFromEdit = getIntent().getBooleanExtra("fromEdit", false);
        finalUniName = getIntent().getStringExtra("finalUniName");
        finalUniCourseID = getIntent().getIntExtra("finalUniCourseId", 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);

        // The visa-id request runs only when online. Its callbacks are what make the form and the
        // save button visible, so offline the user sees just the toast.
        CheckNetworkConnection checkNetworkConnection=new CheckNetworkConnection(AddVisa.this);
        if(checkNetworkConnection.haveNetworkConnection())
            getVisaExperienceId();
        else
            Toast.makeText(this, "No Internet connection", Toast.LENGTH_SHORT).show();

        // Edit mode prefills the consulate, the country label and the status from the intent.
        // Because consulate_id is restored, a save can go through without choosing a consulate
        // again.
        if (isFromEdit) {
            consulate_id = getIntent().getIntExtra("consulate_id", 0);
            consulate_name = getIntent().getStringExtra("consulate_name");
            country = getIntent().getStringExtra("consulate_country");

            // A stored final university locks its row, hides the arrow and enables consulate
            // selection. If the stored name is empty, neither row gets a listener here.
            if (session.isFinalUnivSet()) {
                if (!TextUtils.isEmpty(session.getFinalUnivName())) {
                    finalUniTxt.setText(session.getFinalUnivName());
                    finalUniName = session.getFinalUnivName();
                    finalunirl.setClickable(false);
                    finaluniarrowtxt.setVisibility(View.GONE);
                    consulaterl.setClickable(true);
                    consulaterl.setOnClickListener(onClickListener);
                }
            } else {
                finalunirl.setClickable(true);
                finalunirl.setOnClickListener(onClickListener);
            }

            if (consulate_name != null) {
                consulateText.setText(consulate_name);
            }
            if(country!=null){
                // The label becomes "CONSULATE (" + country + ")"; for a country of Canada it
                // reads "CONSULATE (Canada)".
                consulateNametxt.setText("CONSULATE"+" (" + country+")");
            }
            // Status codes map to radio buttons: 1 pending, 2 accepted, 3 rejected. Any other
            // value, including the default 0, leaves nothing checked, so validation will ask for a
            // status.
            int status = getIntent().getIntExtra("status", 0);
            if (status == 1) {
                radioGroup.check(R.id.radio_pending);
            } else if (status == 2) {
                radioGroup.check(R.id.radio_accepted);
            } else if (status == 3) {
                radioGroup.check(R.id.radio_rejected);
            }
        } else {
            // In new-entry mode the stored final university decides which row is active. Without
            // one, only the university row is clickable, and the consulate row has no listener
            // until setFinalUniversity succeeds.
            if (session.isFinalUnivSet()) {

                finalUniTxt.setText(session.getFinalUnivName());
                finalUniName = session.getFinalUnivName();
                finalunirl.setClickable(false);
                finaluniarrowtxt.setVisibility(View.GONE);
                consulaterl.setClickable(true);
                consulaterl.setOnClickListener(onClickListener);
            } else if (!session.isFinalUnivSet()) {
                finalunirl.setClickable(true);
                finalunirl.setOnClickListener(onClickListener);
            }
        }

        // Saving checks the network first and then validation; saveChanges only starts when both
        // pass.
        findViewById(R.id.save_changes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(AddVisa.this);
                if (checkNetworkConnection.haveNetworkConnection()) {
                    if (areFieldsValid()) {
                        new saveChanges().execute();
                    }
                } else {
                    Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // The tracker is set here because onResume, which runs after onCreate, uses it to report
        // the screen view.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }


    /**
     * Builds the Retrofit client with an empty parameter map and fetches the visa experience id.
     * On any response or failure it hides the progress dialog and shows the form.
     */
    public void getVisaExperienceId() {
        progressDialog.setMessage("Loading");
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        Retrofit retrofit= ApiClient.makeAPICall(AddVisa.this,params);
        VisaAPI visaAPI= retrofit.create(VisaAPI.class);
        Call<VisaExperienceAdd> c=visaAPI.getVisaId();
        c.enqueue(new Callback<VisaExperienceAdd>() {
            @Override
            public void onResponse(Call<VisaExperienceAdd> call, Response<VisaExperienceAdd> response) {

                progressDialog.dismiss();
                nsviewAddVisa.setVisibility(View.VISIBLE);
                findViewById(R.id.save_changes_button).setVisibility(View.VISIBLE);

                // Only an HTTP 200 body is read. It supplies visaid, documentsList and
                // responseServer, then each document's id and title are appended to the parallel
                // lists. Each run appends, and onCreate calls this once.
                if(response.isSuccessful()&&response.code()==200) {

                    visaid = response.body().getExperienceId();
                    documentsList=response.body().getDocumentTypes();
                    responseServer=response.body().getResponse();
                    for(int i=0;i<documentsList.size();i++){
                        docsidlist.add(documentsList.get(i).getId());
                        docslist.add(documentsList.get(i).getTitle());

                    }


                }
            }

            @Override
            public void onFailure(Call<VisaExperienceAdd> call, Throwable t) {

                progressDialog.dismiss();
                nsviewAddVisa.setVisibility(View.VISIBLE);
                findViewById(R.id.save_changes_button).setVisibility(View.VISIBLE);
                // On failure visaid stays 0 and the document lists stay empty, but the form is
                // still shown.
                Toast.makeText(AddVisa.this,"Something went wrong.Please try again",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * One listener serves both rows and branches on the clicked view's id. The university row
     * loads accepted admissions; the consulate row opens the search screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_finaluni_layout:
                    new AddVisa.getAdmits().execute();
                    break;
                case R.id.select_consulate_layout:
                    getconsulatedata();
                    break;

            }
        }
    };

    /**
     * Opens SearchData with the current final university course id and the search type as given.
     * Request code 1 is what onActivityResult matches to read the chosen consulate back.
     */
    private void getconsulatedata() {
        Intent intent = new Intent(AddVisa.this, SearchData.class);
        intent.putExtra("finalUniCourseId", finalUniCourseID);
        intent.putExtra("search_type", 11);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Adding VISA details");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Checks run in a fixed order, and only the first missing item is reported: final university,
     * then consulate, then status. A checked id of -1 means no radio button is selected.
     */
    private Boolean areFieldsValid() {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        if (TextUtils.isEmpty(finalUniName)) {
            Snackbar.make(coordinatorLayout, "Select Final University to proceed", Snackbar.LENGTH_LONG).show();
            return false;
        } else if (consulate_id == 0) {
            Snackbar.make(coordinatorLayout, "Select VISA consulate to proceed", Snackbar.LENGTH_LONG).show();
            return false;
        } else if (selectedId == -1) {
            Snackbar.make(coordinatorLayout, "Select VISA status to proceed", Snackbar.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK updates the consulate. A result without a consulate_id
        // extra sets the id to 0, which validation treats as not chosen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            consulate_id = data.getIntExtra("consulate_id", 0);
            consulate_name = data.getStringExtra("consulate_name");
            consulateText.setText(consulate_name);
        }
    }

    /**
     * Builds two parallel lists from Admitslist so the index the dialog reports picks both the
     * label and the course id. Selecting a row only records the choice; the server is not
     * contacted until Confirm and then YES are pressed.
     */
    private void showFinalUnivDialog() {
        final List<String> univ = new ArrayList<>();
        final List<Integer> univId = new ArrayList<>();

        for (UnivApplicationsListModel application : Admitslist) {
            univ.add(application.getUnivName());
            univId.add(application.getUnivId());
        }

        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, R.layout.my_single_choice_list_item, univ);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogLayout = factory.inflate(R.layout.final_univ_dialog_title, null);
        builder.setCustomTitle(dialogLayout);
        builder.setCancelable(false);
        builder.setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("Selected id", "" + which);
                finalUniId = univId.get(which).toString();
                finalUniName = univ.get(which);
            }
        });

        // Cancel clears finalUniId but leaves finalUniName as the last row tapped.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finalUniId = "";
            }
        });

        // Listener is set after show() so the dialog stays open until a university is chosen
        builder.setPositiveButton("Confirm", null);

        final AlertDialog listdialog = builder.create();
        listdialog.show();

        // With no pick yet, Confirm shows a toast and the list dialog stays open. With a pick and
        // a connection, the list closes and an irreversible-choice warning opens.
        listdialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(finalUniId) || finalUniId.equals("null")) {
                    Toast.makeText(AddVisa.this, "Tap on your final university to proceed", Toast.LENGTH_SHORT).show();
                } else {
                    final CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(AddVisa.this);
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        listdialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddVisa.this);
                        builder.setTitle("Alert!");
                        builder.setMessage("You can't delete your final university once you set it.\nDo you want to proceed ?");
                        builder.setCancelable(false);
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finalUniId = "";
                            }
                        });

                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The network is checked again on YES, since time may pass while
                                // the warning is on screen.
                                if (checkNetworkConnection.haveNetworkConnection()) {
                                    new setFinalUniversity().execute();
                                } else {
                                    Toast.makeText(AddVisa.this, "No internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.create().show();
                    } else {
                        Toast.makeText(AddVisa.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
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
     * Saves finalUniId as the user's final university course on the profile edit endpoint. On
     * success it updates the session and the screen, and makes the consulate the next step.
     */
    public class setFinalUniversity extends AsyncTask<Void, Void, Boolean> {

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(AddVisa.this);
        String url = "";
        Boolean isServerDown = false;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Saving");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            url = Urls.BASE_URL;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The endpoint is BASE_URL + "user-profiles/edit/" + user id + ".json"; for a user id
            // of 42 the path ends "user-profiles/edit/42.json".
            url = url + "user-profiles/edit/" + session.getUserId() + ".json";
            nameValuePairs.add(new BasicNameValuePair("final_university_course_id", finalUniId));
            JsonParser jsonParser = new JsonParser(AddVisa.this);
            try {
                JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);
                // A null reply marks the server as down. A reply without userProfile.saved throws
                // JSONException and also gives false, but leaves isServerDown unset.
                if (jsonObject == null) {
                    isServerDown = true;
                    return false;
                } else {
                    return jsonObject.getJSONObject("userProfile").getBoolean("saved");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // UI updates are skipped once the activity is destroyed, so a late result doesn't
            // touch a dead window.
            if (!isDestroyed()) {
                progressDialog.dismiss();
                if (saved && !isServerDown) {
                    session.setIsFinalUnivSet(true);
                    // finalUniId came from an int read out of the admissions JSON, so it parses
                    // back to a number here.
                    finalUniCourseID = Integer.parseInt(finalUniId);
                    session.setFinalUnivName(finalUniName);
                    finalunirl.setClickable(false);
                    finaluniarrowtxt.setVisibility(View.GONE);
                    finalUniTxt.setText(finalUniName);
                    consulaterl.setClickable(true);
                    consulaterl.setOnClickListener(onClickListener);
                    consulateText.setText("Select Visa consulate");
                    // Clearing the consulate forces a new choice that matches the new final
                    // university; areFieldsValid blocks saving until one is picked.
                    consulate_id = 0;
                    consulate_name = "";
                    radioGroup.setSelected(false);
                } else {
                    // Clearing finalUniId on failure means the next dialog starts with no pick
                    // recorded.
                    finalUniId = "";
                }
            }
        }
    }

    /**
     * Loads the user's applications and keeps only those with status 2, the accepted ones, as
     * final university candidates. onPostExecute shows the choice dialog only when at least one
     * remains.
     */
    public class getAdmits extends AsyncTask<Void, Void, Void> {
        String url = "";
        Boolean failed = false;

        @Override
        protected void onPreExecute() {
            url = Urls.BASE_URL + "users/view/" + session.getUserUuid() + ".json";
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject obj = null;
            try {
                JsonParser jParser = new JsonParser(AddVisa.this);

                obj = jParser.getJSONFromUrl_re(url);
                failed = obj == null;

                if (obj != null) {

                    // The getJSONObject call on user_profile is made only so that a missing
                    // profile throws. That sends control to the outer catch and marks the load as
                    // failed.
                    JSONObject userObj = obj.getJSONObject("user");
                    // Throws if the user profile is missing
                    userObj.getJSONObject("user_profile");
                    try {
                        JSONArray applications = userObj.getJSONArray("application_statuses");
                        // The list is cleared before parsing, so repeated taps don't duplicate
                        // entries. An exception partway through leaves only the entries parsed so
                        // far.
                        Admitslist.clear();
                        try {
                            for (int i = 0; i < applications.length(); i++) {
                                JSONObject items = applications.getJSONObject(i);
                                UnivApplicationsListModel application = new UnivApplicationsListModel();
                                JSONObject univCourseObj = items.getJSONObject("university_course");
                                application.setCourse(univCourseObj.getJSONObject("course").getString("name"));
                                // The label joins university and course with line breaks;
                                // University X and course MS CS give "University X\nMS CS\n".
                                application.setUnivName(univCourseObj.getJSONObject("university").getString("name") + "\n" + univCourseObj.getJSONObject("course").getString("name") + "\n");
                                application.setStatus(items.getInt("status"));
                                application.setUnivId(univCourseObj.getInt("id"));
                                if (application.getStatus() == 2) {
                                    Admitslist.add(application);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    } catch (JsonIOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed load that still parsed some entries shows both the dialog and the error
            // toast. With no accepted applications and no failure, nothing at all is shown.
            if (Admitslist.size() > 0) {
                showFinalUnivDialog();
            }
            if (failed) {
                Toast.makeText(AddVisa.this, "Something went wrong.Please try again", Toast.LENGTH_SHORT).show();
            }


        }
    }


    /**
     * Posts the chosen consulate and status to the profile edit endpoint and routes the user by
     * the result and responseServer.
     */
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        Boolean serverDown = false;

        /**
         * The parameters are built here on the main thread because they read the radio group. The
         * id-to-code mapping is the reverse of the one onCreate uses to prefill the status.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Saving");
            progressDialog.show();
            SessionManagement sessionManagement = new SessionManagement(getApplicationContext());
            String userId = sessionManagement.getUserId();
            url = Urls.BASE_URL + "user-profiles/edit/" + userId + ".json";
            nameValuePairs.add(new BasicNameValuePair("visa_consulate_id", String.valueOf(consulate_id)));
            int selectedId = radioGroup.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.radio_pending:
                    nameValuePairs.add(new BasicNameValuePair("visa_status", "1"));
                    break;
                case R.id.radio_accepted:
                    nameValuePairs.add(new BasicNameValuePair("visa_status", "2"));
                    break;
                case R.id.radio_rejected:
                    nameValuePairs.add(new BasicNameValuePair("visa_status", "3"));
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JsonParser jsonparser = new JsonParser(AddVisa.this);
                JSONObject jsonobject = jsonparser.getJSONFromUrl(url, nameValuePairs);
                if (jsonobject != null) {
                    Log.v("Response: ", jsonobject.toString());
                    return jsonobject.getJSONObject("userProfile").getBoolean("saved");
                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean save) {
            super.onPostExecute(save);
            if (!isDestroyed())
                progressDialog.dismiss();
            // A null reply gives the retry message before the saved flag is looked at.
            if (serverDown) {
                Snackbar.make(coordinatorLayout, "Something went wrong! Try again", Snackbar.LENGTH_LONG).show();
            } else {
                // A successful save sets RESULT_OK for the caller. The next screen is chosen only
                // if responseServer has text; otherwise the user stays on this screen.
                if(save) {
                    setResult(RESULT_OK);

                    if(!TextUtils.isEmpty(responseServer)) {
                        // When the server said no visa experience exists yet, the details screen
                        // gets the document titles, their ids and visaid. Any other text returns
                        // to the main screen with the back stack cleared.
                        if (responseServer.equalsIgnoreCase("Visa experience Not Exists")) {
                            Intent intent = new Intent(AddVisa.this, AddVisaExperienceDetails1.class);
                            intent.putStringArrayListExtra("docslist",docslist);
                            intent.putIntegerArrayListExtra("docsidlist",docsidlist);
                            intent.putExtra("visaid",visaid);
                            startActivity(intent);

                        } else {

                            Intent intent = new Intent(AddVisa.this, Main2Activity.class);
                            Toast.makeText(AddVisa.this, "Congratulations! Visa details Updated", Toast.LENGTH_SHORT).show();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }

                }else
                    Snackbar.make(coordinatorLayout,"Your details were not saved",Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
