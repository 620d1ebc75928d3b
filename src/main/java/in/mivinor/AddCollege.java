/*
 * Lets a user add a new institute by picking a city from server-backed suggestions and typing the
 * institute's name, then links that institute to the user. Typing more than two characters in the
 * city field schedules a city search 500 ms later, and clicking a suggestion sets city_id. The add
 * button validates both fields, then SaveCollege posts city_id and the name to
 * institutes/add.json. On a saved reply, undergraduate sessions register the institute through
 * HighschoolAPI, while other sessions run addCollege to edit the user profile. Each path then
 * broadcasts UPDATE_COLG with the new id and name and closes the screen. SaveCollege creates
 * progressDialog, and whichever step ends the flow dismisses it.
 */
package in.mivinor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;

import in.mivinor.editprofile.api.HighschoolAPI;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCollege extends AppCompatActivity {

    TextView btnAddColg;
    EditText colgEt;

    AutoCompleteTextView cityAutoText;
    ProgressBar loadingCity;
    ArrayAdapter<String> adapterCity;
    TextInputLayout colgTl,cityTl;

    //Variables
    int city_id = -1;
    /**
     * SaveCollege fills new_colg_id and new_colg_name from the server reply, and addHighSchool and
     * addCollege read them for the request and the broadcast extras. new_colg_id is passed through
     * Integer.parseInt and Integer.valueOf, so it must hold integer text.
     */
    String new_colg_id = "";
    String new_colg_name = "";

    CheckNetworkConnection checkNetworkConnection;
    ProgressDialog progressDialog;
    SessionManagement sessionManagement;
    /**
     * cityList holds display strings such as "name, state, country", and cityId holds the id at
     * the same index. LoadAutocompleteCity replaces both lists together on the main thread.
     */
    List<String> cityList = new ArrayList<>();
    List<String> cityId;
    /**
     * handler and myRunnable debounce the city search. Each text change removes the pending
     * runnable, so only the last edit within 500 ms starts a request.
     */
    Handler handler = new Handler();
    Timer timer;
    Runnable myRunnable;
    /**
     * cityTask keeps the latest search so that emptying the field can cancel it.
     */
    LoadAutocompleteCity cityTask;
    TextView addCollegeDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_college);

        sessionManagement  = new SessionManagement(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_ug_add);
        addCollegeDetails = (TextView)findViewById(R.id.addCollegeDetails);

        // isUnderGrad picks the wording here, and later the is_undergrad parameter and which
        // follow-up call links the institute.
        if (sessionManagement.isUnderGrad()){
            toolbar.setTitle("Add High School");
        }else {
            toolbar.setTitle("Add College");
        }
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        checkNetworkConnection = new CheckNetworkConnection(this);

        loadingCity = (ProgressBar)findViewById(R.id.progressLoadingCity_AddColg);

        cityAutoText = (AutoCompleteTextView)findViewById(R.id.auto_ug_city);
        colgEt = (EditText)findViewById(R.id.input_ug_name);

        colgTl = (TextInputLayout)findViewById(R.id.input_layout_ug_name);
        cityTl = (TextInputLayout)findViewById(R.id.input_layout_ug_city);

        if (sessionManagement.isUnderGrad()){
            colgTl.setHint("Enter high school name");
            addCollegeDetails.setText("You are the first user on Mivinor from your school.\nSelect the city of your school and enter the official name of your school (with abbreviation if any). We'll add it right away for you and your school mates.\n\nSample:\nRVS School of Arts (RVSSA) would be perfect");

        }else {
            addCollegeDetails.setText("You are the first user on Mivinor from your college.\nSelect the city of your college and enter the official name of your college (with abbreviation if any). We'll add it right away for you and your college mates.\n\nSample:\nRVS College of Engineering (RVSCE) would be perfect");

            colgTl.setHint("Enter college name");
        }

        btnAddColg  = (TextView)findViewById(R.id.btnAddCollege);

        cityAutoText.addTextChangedListener(new TextWatcher() {

            String textEntered;
            // beforeLength records the text length before each change, so afterTextChanged can
            // tell a deletion from an addition.
            int beforeLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("Before text", "" + s.toString().trim());
                beforeLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This removes only a search still waiting out its 500 ms delay. A task that is
                // already running is not stopped here.
                handler.removeCallbacks(myRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("After text", "" + s.toString().trim());
                if(city_id != -1){
                    Log.d("City ID", "" + city_id);
                }

                textEntered = s.toString();
                // Any deletion clears the whole field and resets city_id, so a chosen city cannot
                // be edited in part. For example, removing one letter from "Pune, Maharashtra,
                // India" empties the field. The resulting empty text then reaches the length-0
                // branch below.
                if (textEntered.length() < beforeLength){
                    cityAutoText.setText(null);
                    city_id=-1;
                }

                // A search runs only while no city is chosen and the text is longer than two
                // characters. For example, "Pun" searches but "Pu" does not.
                if(city_id == -1 && textEntered.length() > 2)
                {
                    textEntered = textEntered.trim();
                    try {
                        // The text is encoded because LoadAutocompleteCity appends it straight
                        // into a query string; "New Delhi" becomes "New+Delhi".
                        textEntered = URLEncoder.encode(textEntered, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("on text","changed city");

                    //Check internet connectivity
                    city_id = -1;
                    // The old suggestions are dropped and an adapter over the now-empty list is
                    // installed, so stale cities are not offered while the new search loads.
                    cityList.clear();
                    cityAutoText.setAdapter(null);
                    loadingCity.setVisibility(View.VISIBLE);
                    adapterCity = new ArrayAdapter<>(AddCollege.this, R.layout.my_spinner_item, cityList);
                    cityAutoText.setAdapter(adapterCity);
                    if(checkNetworkConnection.haveNetworkConnection()){
                        // The runnable reads textEntered only when it fires. Because every change
                        // first removes the pending runnable, the value it reads is the one from
                        // the last edit.
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                cityTask = new LoadAutocompleteCity();
                                cityTask.execute(textEntered);
                            }
                        };

                        handler.postDelayed(myRunnable, 500);
                    }
                    else{
                        loadingCity.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),"NO INTERNET CONNECTION",Toast.LENGTH_LONG).show();
                    }
                }else
                {
                    // When the field becomes empty, a started search is cancelled after the same
                    // delay. Its result is then dropped by the isCancelled check in
                    // LoadAutocompleteCity.
                    if(textEntered.length() == 0)
                    {
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (cityTask != null) cityTask.cancel(true);
                            }
                        };

                        handler.postDelayed(myRunnable, 500);
                    }
                }
            }
        });

        btnAddColg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkTextFields marks every invalid field before returning, so both error
                // messages can show at once.
                if (checkTextFields()){
                    if(checkNetworkConnection.haveNetworkConnection())
                    {
                        new SaveCollege().execute();
                    }else {
                        Snackbar.make(v,"No internet connection",Snackbar.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    /**
     * Returns false when no city was picked from the suggestions, when the city text is empty, or
     * when the name is empty. Each failing check sets an error on its own layout.
     */
    private Boolean checkTextFields() {
         Boolean isValid = true;
        if (city_id == -1 || cityAutoText.getText().toString().isEmpty()) {
            cityTl.setError("Select City");
            isValid = false;
        }

        if (colgEt.getText().toString().isEmpty()){
            if (sessionManagement.isUnderGrad())
                colgTl.setError("Add high school name");
            else
                colgTl.setError("Add college name");
            isValid = false;
        }
        return isValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow and the back button both finish with the same slide animation.
        if (item.getItemId() == android.R.id.home){
            finish();
            AddCollege.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        AddCollege.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);

    }

    /**
     * SaveCollege creates the institute on the server. doInBackground sets serverDown and saved,
     * and onPostExecute reads them to choose the next step.
     */
    private class SaveCollege extends AsyncTask<Void,Void,Void>{

        Boolean serverDown = false;
        Boolean saved = false;
        String url = "";
        List<NameValuePair> nameValuePair = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(AddCollege.this);
            // The add button stays hidden while the request runs, and only the failure branch
            // below shows it again. The dialog is not cancelable, so the user cannot dismiss it
            // while the request is in flight.
            btnAddColg.setVisibility(View.GONE);
            url = Urls.BASE_URL+"institutes/add.json";
            progressDialog.setMessage("Adding");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Values are read from the fields here on the main thread, before doInBackground runs.
            // is_undergrad is sent only for undergraduate sessions.
            nameValuePair.add(new BasicNameValuePair("city_id",String.valueOf(city_id)));
            nameValuePair.add(new BasicNameValuePair("name",colgEt.getText().toString()));
            if (sessionManagement.isUnderGrad()){
                nameValuePair.add(new BasicNameValuePair("is_undergrad","true"));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null reply counts as the server being down. A JSON error thrown before saved
                // is read leaves saved false, so onPostExecute shows the error toast.
                JSONObject json = new JsonParser(AddCollege.this)
                        .getJSONFromUrl(url, nameValuePair);
                if (json != null) {
                    JSONObject jsonObject = json.getJSONObject("institute");
                    saved = jsonObject.getBoolean("saved");
                    if (saved){
                        new_colg_id = jsonObject.getString("id");
                        new_colg_name = jsonObject.getString("name");
                    }

                } else {
                    serverDown = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Success needs both a reply and a true saved flag. Undergraduate sessions register
            // the high school, and others update the profile.
            if (!serverDown && saved){
                if (sessionManagement.isUnderGrad()){
                    addHighSchool(AddCollege.this,new_colg_id);
                }else {
                    new addCollege().execute();
                }
            }else {
                Toast.makeText(AddCollege.this,"Something went wrong!",Toast.LENGTH_SHORT).show();
                btnAddColg.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Registers the institute through HighschoolAPI, using the institute id parsed as an integer
     * and the session's undergraduate user id. params carries the same id as institute_id into
     * makeAPICall. instituteId must be numeric text, or Integer.valueOf throws
     * NumberFormatException.
     */
    private void addHighSchool(Context context, String instituteId){
        HashMap<String, String> params = new HashMap<>();
        params.put("institute_id",""+Integer.valueOf(instituteId));
        ApiClient.makeAPICall(context,params).create(HighschoolAPI.class).addHighSchool(Integer.valueOf(instituteId),sessionManagement.getUndergradUserId()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Only a successful response closes the screen.
                if(response.isSuccessful()){
                    Intent intent = new Intent();
                    intent.putExtra("colg_id",Integer.parseInt(new_colg_id));
                    intent.putExtra("colg_name",new_colg_name);
                    // isNewSchoolAdded is sent only on this high-school path; addCollege's
                    // broadcast carries just the id and the name.
                    intent.putExtra("isNewSchoolAdded", true);
                    intent.setAction("UPDATE_COLG");
                    sendBroadcast(intent);
                    progressDialog.dismiss();
                    AddCollege.this.finish();
                    AddCollege.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }else {
                    Toast.makeText(AddCollege.this,"Something went wrong!",Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // On a network failure the dialog closes and the message is logged through
                // Util.debugLog.
                progressDialog.dismiss();
                Util.debugLog("MesageFromNotification","ON FAILED "+t.getMessage());

            }
        });
    }
    /**
     * Sets the newly created institute as the user's ug_institute_id, then reports it to listeners of
     * UPDATE_COLG.
     */
    private class addCollege extends AsyncTask<Void,Void,Boolean>{
        Boolean serverDown = false;
        String url = "";
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The profile to edit comes from the session's user id, and ug_institute_id is set to
            // the id returned by SaveCollege.
            String user_id = new SessionManagement(getApplicationContext())
                    .getUserId();
            url = Urls.BASE_URL+"user-profiles/edit/"+user_id+".json";
            nameValuePairs
                    .add(new BasicNameValuePair("ug_institute_id", String.valueOf(new_colg_id)));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                boolean saved = false;
                JSONObject json = new JsonParser(AddCollege.this)
                        .getJSONFromUrl(url, nameValuePairs);
                // Returns the userProfile saved flag, or false when the reply is null or cannot be
                // parsed.
                if (json != null) {
                    Log.v("Response: ", json.toString());
                    saved = json.getJSONObject("userProfile")
                            .getBoolean("saved");

                    return saved;

                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // Broadcasts UPDATE_COLG with the new id and name, closes the dialog, and finishes the
            // activity with the slide animation.
            Intent intent = new Intent();
            intent.putExtra("colg_id",Integer.parseInt(new_colg_id));
            intent.putExtra("colg_name",new_colg_name);
            intent.setAction("UPDATE_COLG");
            sendBroadcast(intent);
            progressDialog.dismiss();
            AddCollege.this.finish();
            AddCollege.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }
    }

    /**
     * Fetches the cities that match the typed text and installs them as the autocomplete
     * suggestions.
     */
    public class LoadAutocompleteCity extends AsyncTask<String,Void,Void>{

        Boolean serverDown = false;
        String name = "", state = "", country ="";

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Void doInBackground(String... params) {
            // params[0] is already URL-encoded by the text watcher and is appended to the URL
            // as-is.
            String textEntered = params[0];

            String urlCity = Urls.BASE_URL+"cities/search.json?name="+textEntered;
            // Filled here off the main thread and swapped into cityList and cityId on it, so the
            // adapter and click listener in use never see a half-built list.
            final List<String> names = new ArrayList<>(), ids = new ArrayList<>();

            try {
                // The reply comes from getJSONFromUrl_re, and a null reply is treated as the
                // server being down.
                JSONObject json = new JsonParser(AddCollege.this).getJSONFromUrl_re(urlCity);
                if (json != null) {
                    JSONArray itemsObject = json.getJSONArray("cities");
                    // ids and names are filled in the same loop, so index i in one matches
                    // index i in the other.
                    //Get data in json array
                    for (int i = 0; i < itemsObject.length(); i++) {
                        JSONObject c = itemsObject.getJSONObject(i);
                        // Each suggestion joins the city name, its region name and the region's
                        // country name. For example, city "Pune", region "Maharashtra" and country
                        // "India" give "Pune, Maharashtra, India".
                        name = c.getString("name");
                        JSONObject region = c.getJSONObject("region");
                        state = region.getString("name");
                        JSONObject country_name = region.getJSONObject("country");
                        country = country_name.getString("name");
                        names.add(name+", "+state+", "+country);
                        ids.add(c.getString("id"));
                    }

                }
                else
                {
                    serverDown = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Views may only be changed on the main thread, so the new lists and adapter are
            // posted there from the background thread.
            AddCollege.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed or cancelled search removes the adapter, so no suggestions are
                    // shown.
                    if (!serverDown && !isCancelled())
                    {
                        cityList = names;
                        cityId = ids;
                        adapterCity = new ArrayAdapter<>(getApplicationContext(), R.layout.my_spinner_item, cityList);
                        cityAutoText.setAdapter(adapterCity);
                        adapterCity.notifyDataSetChanged();
                        cityAutoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                loadingCity.setVisibility(View.GONE);
                                // The click position indexes cityId, whose entries line up with
                                // the rows built in the loop above. The loading spinner hides only
                                // when a suggestion is clicked.
                                city_id = Integer.parseInt(cityId.get(position));
                            }
                        });
                    }
                    else
                    {
                        cityAutoText.setAdapter(null);
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This notifies whichever adapter the activity field holds at this moment: either the
            // empty one from the text watcher or the one posted above.
            adapterCity.notifyDataSetChanged();
        }
    }

}
