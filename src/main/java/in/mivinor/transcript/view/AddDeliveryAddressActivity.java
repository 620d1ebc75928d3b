/*
 * An Android screen that collects a delivery address and returns it to the activity that started
 * it: recipient, university, course, two address lines, phone, city and postal code. The city and
 * university boxes are autocomplete fields. Their text watchers wait 500 ms through one shared
 * Handler and the single myRunnable field, then start a background search. The search installs
 * suggestions and a click listener that records the picked id in city_id or application_univ_id.
 * The save button runs checkConstraints, which checks the fields in a fixed order, copies their
 * text into string fields and starts AddAddress. When the server reports the address saved,
 * AddAddress puts every value into a result Intent, calls setResult with RESULT_OK and finishes.
 */
package in.mivinor.transcript.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeliveryAddressActivity extends AppCompatActivity{
    static {
        // Lets vector drawables be loaded through resource references, such as the compound
        // drawables set on the university field, on platforms without native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    EditText courseET, dAddress1ET, dAddress2ET, zipcodeET, recipientET, phoneET;
    TextView university_icon, house_icon_d,home_icon_d,location_icon_d, course_icon, phone_icon,person_icon;
    AutoCompleteTextView autoCity,autoUniv;
    /**
     * One Handler and one pending Runnable are shared by both autocomplete watchers. Each text
     * change removes whatever myRunnable currently holds, so typing in either field also drops a
     * lookup that the other field has pending.
     */
    Handler handler = new Handler();
    Runnable myRunnable;
    /**
     * These hold the last task each watcher started, so that emptying a field can cancel the
     * search still running for it.
     */
    LoadAutocompleteCity cityTask;
    getAutoCompleteUniversities univTask;
    TextView saveBtn;
    CheckNetworkConnection checkNetworkConnection;
    CoordinatorLayout rootLayout;
    Context activityContext;
    int checked;
    TextInputLayout dAddress1TILayout,dAddress2TILayout, deliveryCityTILayout, zipcodeTILayout,recipientTILayout,phoneTILayout,courseTILayout;
    TextInputLayout universityTILayout;
    ProgressBar progressBar, univProgress, addressProgressBar;
    Timer timer;


    /**
     * cityId and countryList are replaced with each city response and stay null until the first
     * one arrives. univsId and urlALias are replaced with each university response.
     */
    List<String> univsList, cityId, countryList, univNameList, univUrl;
    List<String> univCourseList;
    List<String> univCourseId, univsId, urlALias;
    /**
     * Filled on the background thread and copied into univsList only in onPostExecute, so the list
     * behind adapterUnivs changes only on the main thread.
     */
    private ArrayList<String> tempUniv;
    String url_alias;
    /**
     * These are snapshots of the form, taken by checkConstraints just before AddAddress starts.
     * AddAddress reads them for the request and for the result Intent, not the views.
     */
    String delivery_address_id,course,university,recipient,zipcode, dAddress1, dAddress2, deliveryCity, phone, service, delivery_address_entity_id;
    ArrayAdapter<String> adapterUnivs, adapterCity;
    /**
     * -1 means no city has been picked from the suggestions. checkConstraints will not save while
     * it is -1, and deleting any character in the city box sets it back.
     */
    int city_id = -1;
    /**
     * 0 means no university has been picked. While application_univ_id is nonzero, typing starts
     * no new university search; deleting a character resets it.
     */
    int application_univcourse_id = 0,application_univ_id = 0,status = 0;
    Pattern pattern;
    /**
     * Starts empty and backs the placeholder adapter that each new city search installs, so old
     * suggestions vanish while the lookup waits.
     */
    List<String> cityList = new ArrayList<>();
    /**
     * Set to the picked city's country. checkConstraints compares it with "United States" to
     * choose the postal code pattern.
     */
    String country="";
    String amount;


    /**
     * Matches a letter, a digit, a letter, an optional space, then digit, letter, digit. The whole
     * text must match and only uppercase letters are allowed: "N2L3G1" and "N2L 3G1" match, but
     * "n2l3g1" does not.
     */
    String caPattern = "[ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJ-NPRSTV-Z][ ]?\\d[ABCEGHJ-NPRSTV-Z]\\d";
    /**
     * Matches five digits, optionally followed by a space or hyphen and four more digits: "27695"
     * and "27695-1234" match, but "2769" does not.
     */
    String usPattern = "\\d{5}([ \\-]\\d{4})?";
    /**
     * At save time its value is set by validateAutoCompleteUniv. When it is true, the result
     * Intent carries a single space instead of a university id.
     */
    Boolean uniNotPresent = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_delivery_address);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Add Delivery Address");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        courseET = (EditText) findViewById(R.id.courseET);
        dAddress1ET = (EditText) findViewById(R.id.dAddress1ET);
        dAddress2ET = (EditText) findViewById(R.id.dAddress2ET);
        zipcodeET = (EditText) findViewById(R.id.zipcodeET);
        recipientET = (EditText) findViewById(R.id.recipientET);
        phoneET = (EditText) findViewById(R.id.phoneET);
        univProgress = (ProgressBar)findViewById(R.id.univ_loading_progress);

        rootLayout = (CoordinatorLayout)findViewById(R.id.rootLayout);
        saveBtn = (TextView)findViewById(R.id.saveBtn);
        progressBar = (ProgressBar) findViewById(R.id.progressBarCheck);
        addressProgressBar = (ProgressBar) findViewById(R.id.addressProgressBar) ;
        autoCity = (AutoCompleteTextView) findViewById(R.id.autoCity);
        autoUniv = (AutoCompleteTextView) findViewById(R.id.autoUniv);
        universityTILayout = (TextInputLayout) findViewById(R.id.universityTILayout);

        courseTILayout = (TextInputLayout) findViewById(R.id.courseTILayout);
        dAddress1TILayout = (TextInputLayout) findViewById(R.id.dAddress1TILayout);
        dAddress2TILayout = (TextInputLayout) findViewById(R.id.dAddress2TILayout);
        deliveryCityTILayout = (TextInputLayout) findViewById(R.id.deliveryCityTILayout);
        zipcodeTILayout = (TextInputLayout) findViewById(R.id.zipcodeTILayout);
        recipientTILayout = (TextInputLayout) findViewById(R.id.recipientTILayout);
        phoneTILayout = (TextInputLayout) findViewById(R.id.phoneTILayout);
        course_icon = (TextView)findViewById(R.id.course_icon);
        house_icon_d = (TextView)findViewById(R.id.house_icon_d);
        home_icon_d = (TextView)findViewById(R.id.home_icon_d);
        location_icon_d = (TextView)findViewById(R.id.location_icon_d);
        university_icon =  (TextView)findViewById(R.id.university_icon);
        phone_icon = (TextView)findViewById(R.id.phone_icon);
        person_icon = (TextView)findViewById(R.id.person_icon);

        // The icon TextViews hold glyph string resources. They draw as icons only in this typeface
        // loaded from assets; without it the raw characters would show.
        final Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_fontawesome));

// set the font glyph icons
        course_icon.setTypeface(font);
        house_icon_d.setTypeface(font);
        home_icon_d.setTypeface(font);
        location_icon_d.setTypeface(font);
        university_icon.setTypeface(font);
        phone_icon.setTypeface(font);
        person_icon.setTypeface(font);

        course_icon.setText(R.string.fa_book);
        house_icon_d.setText(R.string.fa_home);
        home_icon_d.setText(R.string.fa_home);
        location_icon_d.setText(R.string.fa_map_marker);
        university_icon.setText(R.string.university_icon);
        phone_icon.setText(R.string.fa_phone);
        person_icon.setText(R.string.fa_user);


        activityContext = AddDeliveryAddressActivity.this;
        checkNetworkConnection = new CheckNetworkConnection(AddDeliveryAddressActivity.this);


        // These lists must exist before any watcher fires, because the university task writes into
        // them.
        univsList = new ArrayList<>();
        univsId = new ArrayList<>();
        tempUniv = new ArrayList<>();
        univCourseList = new ArrayList<>();
        univCourseId = new ArrayList<>();
        urlALias = new ArrayList<>();
        univNameList = new ArrayList<>();
        univUrl = new ArrayList<>();

        // An indeterminate spinner has no progress value. showItemsLoading shows it while a
        // university search is pending.
        univProgress.setIndeterminate(true);

        autoCity.addTextChangedListener(new TextWatcher(){
            int beforeLength = 0;
            String textEntered;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("Before text",""+s.toString().trim());
                // The length before the edit lets afterTextChanged tell a deletion from an
                // insertion.
                beforeLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing the pending runnable on every keystroke means a burst of typing runs
                // only the lookup scheduled after the last key.
                handler.removeCallbacks(myRunnable);
                showItemsLoading(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("After text",""+s.toString().trim());
                if (city_id != -1) {
                    Log.d("City ID", "" + city_id);
                }
                textEntered = s.toString();

                // deleting characters resets the selected city
                if (textEntered.length() < beforeLength) {
                    // Any deletion, even of one character, empties the whole field. The setText
                    // call re-enters this watcher with empty text, which schedules a cancel of the
                    // last city task.
                    autoCity.setText(null);
                    city_id = -1;
                }
                // A search starts only from the third character, and only while no city is picked.
                // A set city_id stops further searches until a deletion resets it.
                if (city_id == -1 && textEntered.length() > 2) {
                    textEntered = textEntered.trim();
                    try {
                        // The text goes into a query string, so it is URL-encoded; a space becomes
                        // '+', so "New York" is sent as "New+York".
                        textEntered = URLEncoder.encode(textEntered, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("on text", "changed city");
                    city_id = -1;

                    cityList.clear();

                    // An empty adapter over the cleared cityList replaces the old suggestions
                    // until the new results arrive.
                    autoCity.setAdapter(null);

                    adapterCity = new ArrayAdapter<>(AddDeliveryAddressActivity.this,R.layout.my_spinner_item,cityList);

                    autoCity.setAdapter(adapterCity);
                    CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(activityContext);
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        final String finalTextEntered = textEntered;
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                cityTask = new LoadAutocompleteCity();
                                cityTask.execute(finalTextEntered);
                            }
                        };
                        // 500 ms debounce: if "Tor" and then "Toro" are typed within half a
                        // second, only one task runs, searching for "Toro".
                        handler.postDelayed(myRunnable, 500);
                    } else {
                        Toast.makeText(getApplicationContext(), "NO INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                    }
                }else if (textEntered.length() == 0){

                    // When the field is emptied, the last task is cancelled after the same delay.
                    // A cancelled task's UI block then removes the adapter instead of showing late
                    // results.
                    myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (cityTask != null) cityTask.cancel(true);
                        }
                    };
                    handler.postDelayed(myRunnable, 500);
                }
            }
        });




        zipcodeET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The format example shows only while the field has focus.
                    zipcodeET.setHint("eg. USA:27695, Canada:N2L3G1");
                }else {
                    zipcodeET.setHint("");
                }
            }
        });

        // The dropdown opens only after three characters, although a search can start at two.
        autoUniv.setThreshold(3);

        autoUniv.addTextChangedListener(new TextWatcher() {
            int beforelength;
            String textEntered;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforelength = s.length();
                // All three callbacks clear the alert icon and the error, so the misspelling
                // warning disappears as soon as the user edits.
                autoUniv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                universityTILayout.setErrorEnabled(false);
                universityTILayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autoUniv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                universityTILayout.setErrorEnabled(false);
                universityTILayout.setError(null);
                handler.removeCallbacks(myRunnable);
                showItemsLoading(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                autoUniv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                universityTILayout.setErrorEnabled(false);
                universityTILayout.setError(null);
                // A deletion drops the picked university and its course lists and empties the
                // field, so the next typing searches again.
                if(s.length() < beforelength){
                    univCourseId.clear();
                    univCourseList.clear();
                    autoUniv.setText(null);
                    application_univcourse_id = 0;
                    application_univ_id = 0;
                }

                textEntered = s.toString();
                    // Trimming and encoding happen before the length check, so the check counts
                    // encoded characters: a single "é" becomes "%C3%A9", six characters, and
                    // already starts a search.
                    textEntered = textEntered.trim();
                    try {
                        textEntered = URLEncoder.encode(textEntered, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                // The spinner shows at once, and an empty adapter is installed over univsList. The
                // task later refills that same list in place and notifies this adapter.
                if (textEntered.length() >= 2  && application_univcourse_id == 0 && application_univ_id == 0) {
                    showItemsLoading(true);
                    univsList.clear();
                    autoUniv.setAdapter(null);

                    adapterUnivs = new ArrayAdapter<>(AddDeliveryAddressActivity.this,R.layout.my_spinner_item,univsList);

                    autoUniv.setAdapter(adapterUnivs);

                    CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(AddDeliveryAddressActivity.this);
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        final String finalTextEntered = textEntered;
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                univTask = new getAutoCompleteUniversities();
                                univTask.execute(finalTextEntered);
                            }
                        };
                        handler.postDelayed(myRunnable, 500);
                    } else {
                        // Without a connection no search is scheduled, so the spinner shown above
                        // stays until the next edit hides it.
                        if (getApplicationContext() != null) {
                            Toast.makeText(getApplicationContext(), "NO INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (textEntered.length() == 0){

                    // Emptying the field cancels the last university task after the usual delay.
                    // That task's loop checks isCancelled and stops adding names.
                    myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (univTask != null) univTask.cancel(true);
                        }
                    };
                    handler.postDelayed(myRunnable, 500);
                }
            }
        });

        autoUniv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field with typed text but no picked id shows the warning but does
                // not block saving. Leaving it empty clears the warning and uniNotPresent.
                if(!hasFocus) {
                    if (!autoUniv.getText().toString().equals("")) {
                        if (application_univ_id==0) {
                            uniNotPresent = true;
                            autoUniv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert, 0);
                            universityTILayout.setErrorEnabled(true);
                            universityTILayout.setError("Looks like you've misspelled the university name. Go ahead if you're sure of the name. We'll update our list later.");
                        }

                    } else if(autoUniv.getText().toString().equals("")){
                        uniNotPresent = false;
                        autoUniv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        universityTILayout.setErrorEnabled(false);
                        universityTILayout.setError(null);
                    }
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks and the network request start from checkConstraints; the click does
                // nothing else.
                checkConstraints();
            }
        });


    }


  /**
   * GONE also removes the spinner from the layout, not just from view.
   */
  void showItemsLoading(boolean itemsVisible) {
        if (itemsVisible) univProgress.setVisibility(View.VISIBLE);
        else univProgress.setVisibility(View.GONE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow finishes without calling setResult, so the caller receives the
        // activity's default result, RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void checkConstraints(){
        try {
            if (!recipientET.getText().toString().isEmpty()) {
                recipientTILayout.setError("");
                // validateAutoCompleteUniv is true for any non-empty text. A free-typed university
                // name therefore passes, with a warning.
                if (validateAutoCompleteUniv()) {
                    universityTILayout.setError("");
                    if (!courseET.getText().toString().isEmpty()) {
                        courseTILayout.setError("");
                        if (!dAddress1ET.getText().toString().isEmpty()) {
                            dAddress1TILayout.setError("");
                            if (!dAddress2ET.getText().toString().isEmpty()) {
                                dAddress2TILayout.setError("");
                                if (!phoneET.getText().toString().isEmpty()) {

                                    // Typed city text alone is not enough; a suggestion must be
                                    // picked so that city_id is set.
                                    if (city_id != -1) {
                                        deliveryCityTILayout.setError("");
                                        // Any country other than exactly "United States" gets the
                                        // Canadian pattern, including the "" that country holds
                                        // before any pick.
                                        if (country.equals("United States")) {
                                            pattern  = Pattern.compile(usPattern);
                                        } else {
                                            pattern = Pattern.compile(caPattern);
                                        }
                                        if (!zipcodeET.getText().toString().isEmpty()) {
                                            // matches() requires the whole text to fit the
                                            // pattern, so a trailing space, as in "27695 ", fails.
                                            Matcher matcher = pattern.matcher(zipcodeET.getText().toString());
                                            if (matcher.matches()) {
                                                zipcodeTILayout.setError("");
                                                CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(activityContext);
                                                if (checkNetworkConnection.haveNetworkConnection()) {
                                                    // The text is read here on the UI thread, so the
                                                    // background task uses these fixed values even if
                                                    // the user edits afterwards.
                                                    course = courseET.getText().toString();
                                                    university = autoUniv.getText().toString();
                                                    recipient = recipientET.getText().toString();
                                                    zipcode = zipcodeET.getText().toString();
                                                    dAddress1 = dAddress1ET.getText().toString();
                                                    dAddress2 = dAddress2ET.getText().toString();
                                                    deliveryCity = autoCity.getText().toString();
                                                    phone = phoneET.getText().toString();
                                                     new AddAddress().execute();
                                                } else {
                                                    Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                                                }
                                            } else {
                                                zipcodeTILayout.setError("Please Enter valid zip code.");
                                                zipcodeET.requestFocus();
                                            }
                                        } else {
                                            zipcodeTILayout.setError("Required field");
                                            zipcodeET.requestFocus();
                                        }
                                    } else {
                                        deliveryCityTILayout.setError("Select city from autocomplete");
                                        autoCity.requestFocus();
                                    }
                                } else {
                                    phoneTILayout.setError("Required field");
                                    phoneET.requestFocus();
                                }
                            } else {
                                dAddress2TILayout.setError("Required field");
                                dAddress2ET.requestFocus();
                            }
                        } else {
                            dAddress1TILayout.setError("Required field");
                            dAddress1ET.requestFocus();
                        }
                    } else {
                        courseTILayout.setError("Required field");
                        courseET.requestFocus();
                    }
                } else {

                    universityTILayout.setError("You need to select university from suggestions");
                    autoUniv.requestFocus();
                }
            } else {
                recipientTILayout.setError("Required field");
                recipientET.requestFocus();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the saved form to addresses/add.json in the background. Back on the main thread, it
     * returns the data to the caller or shows an error.
     */
    public class AddAddress extends AsyncTask<Void,Void,Void> {
            String savedValue;
            String url = Urls.BASE_URL + "addresses/add.json";

    @Override
    protected void onPreExecute() {
            super.onPreExecute();
            }

    @Override
    protected Void doInBackground(Void... params) {
            // The two address lines are packed into one JSON object with keys line1 and line2, and
            // sent as its JSON text in the single "address" field.
            JSONObject addressJson = new JSONObject();
        try {
            addressJson.put("line1",dAddress1);
            addressJson.put("line2",dAddress2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> listAddress = new ArrayList<>();
            // entity_type is always "2". company_name carries the university text, whether picked
            // or typed. city_id is sent as a decimal string.
            listAddress.add(new BasicNameValuePair("entity_type", "2"));
            listAddress.add(new BasicNameValuePair("person_name", recipient));
            listAddress.add(new BasicNameValuePair("company_name", university));
            listAddress.add(new BasicNameValuePair("phone", phone));
            listAddress.add(new BasicNameValuePair("address", String.valueOf(addressJson)));
            listAddress.add(new BasicNameValuePair("postal_code", zipcode));
            listAddress.add(new BasicNameValuePair("city_id", String.valueOf(city_id)));
        try {
        // A null response leaves savedValue null. A response without an "address" object throws
        // inside this try and is logged, also leaving savedValue null; either way onPostExecute
        // reports failure.
        JSONObject jsonResponseObj = new JsonParser(AddDeliveryAddressActivity.this).getJSONFromUrl(url, listAddress);
        if(jsonResponseObj != null){
                    Log.v("adddeliveryres", jsonResponseObj.toString());
             JSONObject address_JsonObj = jsonResponseObj.optJSONObject("address");
             savedValue = address_JsonObj.optString("saved");
             delivery_address_id = address_JsonObj.optString("id");
                }

            } catch (Exception e) {
        e.printStackTrace();
            }
        return null;
            }

    @Override
    protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        try {
                    // Only the exact string "true" counts as saved. Comparing from the literal
                    // side also handles a null savedValue.
                    if ("true".equals(savedValue)) {
                        Log.v("savedd",savedValue);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("delivery_address_person_name", recipient);
                    returnIntent.putExtra("delivery_address_id", delivery_address_id);
                    returnIntent.putExtra("university_course_name",course );
                    returnIntent.putExtra("delivery_address_phone",phone);
                    // The entity id is the picked university's id, or a single space when the
                    // university was typed freely.
                    if (!uniNotPresent) {
                    returnIntent.putExtra("delivery_address_entity_id", delivery_address_entity_id);
                    }  else {
                    returnIntent.putExtra("delivery_address_entity_id", " ");
                    }
                    returnIntent.putExtra("delivery_address_line1", dAddress1);
                    returnIntent.putExtra("delivery_address_line2", dAddress2);
                    returnIntent.putExtra("delivery_address_city", deliveryCity);
                    returnIntent.putExtra("delivery_address_city_id",String.valueOf(city_id));
                    returnIntent.putExtra("delivery_address_postal_code",zipcode);
                    returnIntent.putExtra("university", university);

                    // Returns RESULT_OK with the extras to the starting activity and closes this
                    // screen. On failure the screen stays open so the user can retry.
                    setResult(RESULT_OK, returnIntent);
                    Toast.makeText(AddDeliveryAddressActivity.this, "Saved", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                        Toast.makeText(AddDeliveryAddressActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns false only for empty text. If the text is non-empty but no suggestion id is
     * recorded, it sets uniNotPresent, shows the alert icon and the warning, and still returns
     * true. For example, typing a name and never picking it yields true with the warning showing.
     */
    public boolean validateAutoCompleteUniv() {

        if(!autoUniv.getText().toString().equals("")){
            if(application_univ_id==0){
                uniNotPresent = true;

                autoUniv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert, 0);
                universityTILayout.setErrorEnabled(true);
                universityTILayout.setError("Looks like you've misspelled the university name. Go ahead if you're sure of the name. We'll update our list later.");
                return true;
            } else {
                uniNotPresent = false;
                return true;
            }
        }
        return false;
    }
    /**
     * Looks up cities matching the typed text in countries 1 and 3. It builds the suggestion, id
     * and country lists in step, so one index refers to the same city in all three.
     */
    public class LoadAutocompleteCity extends AsyncTask<String, Void, Void> {

        /**
         * Set only when the parser returns null. It stops the UI block from installing an adapter.
         */
        Boolean serverDown = false;
        /**
         * Scratch values, overwritten for each city in the response.
         */
        String name ="";
        String state  = "";
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... arg0) {
            JSONArray citiesJsonArray;
            String text = arg0[0];
            final List<String> newCityId = new ArrayList<>();
            final List<String> newCountryList = new ArrayList<>();
            final List<String> newCityList = new ArrayList<>();

            // The text arrives already URL-encoded from the watcher, so it is appended as it is.
            String url = Urls.BASE_URL + "cities/search.json?name="+ text + "&country_id=1,3";
            try {
                JSONObject citiesJsonObject = new JsonParser(AddDeliveryAddressActivity.this).getJSONFromUrl_re(url);

                if (citiesJsonObject != null) {
                    citiesJsonArray = citiesJsonObject.getJSONArray("cities");
                    // New id, country and suggestion lists are built for every response and
                    // installed together on the UI thread, so a pick always indexes the lists
                    // that match the adapter built below.
                    for (int i = 0; i < citiesJsonArray.length(); i++) {
                        // getString and getJSONObject throw on a missing key, which ends the loop.
                        // The cities read before it stay in the new lists and are still shown: if
                        // the third city lacks "region", the first two appear.
                        JSONObject cityObj = citiesJsonArray.getJSONObject(i);
                        name = cityObj.getString("name");
                        JSONObject regionObj = cityObj.getJSONObject("region");
                        state = regionObj.getString("name");
                        JSONObject countryObj = regionObj.getJSONObject("country");
                        country = countryObj.getString("name");
                        newCountryList.add(country);
                        // The suggestion text joins city, region and country, for example
                        // "Waterloo, Ontario, Canada".
                        newCityList.add(name + ", " + state + ", " + country);
                        newCityId.add(cityObj.getString("id"));

                    }
                } else {
                    serverDown = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Adapters and listeners must be changed on the main thread, so the results are
            // installed from here.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A cancelled task or a null response removes the adapter instead of showing
                    // results.
                    if (!serverDown && !isCancelled()) {
                        cityId = newCityId;
                        countryList = newCountryList;
                        adapterCity = new ArrayAdapter<>(getApplicationContext(), R.layout.my_spinner_item, newCityList);
                        final ArrayAdapter<String> shownCities = adapterCity;

                        autoCity.setAdapter(adapterCity);

                        adapterCity.notifyDataSetChanged();

                        autoCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The picked text, read from the adapter shown, is found in the
                                // unfiltered suggestion list, built in the same order as the id
                                // and country lists.
                                int index = newCityList.indexOf(shownCities.getItem(position));
                                // The id string is parsed to an int, so "42" becomes 42. That
                                // value is sent as city_id and marks the city as picked.
                                city_id = Integer.parseInt(newCityId.get(index));
                                country = newCountryList.get(index);

                                Log.v("city_id",String.valueOf(city_id));
                            }
                        });
                    } else {
                        autoCity.setAdapter(null);
                    }
                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Notifies whichever adapter adapterCity holds by now, from the watcher or from the UI
            // block above.
            adapterCity.notifyDataSetChanged();
        }

    }

    /**
     * Searches universities by name. The background thread collects names into tempUniv and ids
     * into univsId in the same order. onPostExecute moves the names into univsList and installs a
     * click listener that maps a picked position to its id.
     */
    public class getAutoCompleteUniversities extends AsyncTask<String, Void, Void> {

        Boolean isServerDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String str = params[0];
            // The base address comes from the SERVER_URL string resource, while the other requests
            // use Urls.BASE_URL.
            String universitesJSONString = getResources().getString(R.string.SERVER_URL) + "universities/search.json?name=" + str;
            try {
                JSONObject allUnivJsonObj = new JsonParser(AddDeliveryAddressActivity.this).getJSONFromUrl_re(universitesJSONString);
                if (allUnivJsonObj != null) {
                    JSONArray allUniJsonArray = allUnivJsonObj.getJSONArray("universities");
                    Log.d("JSONUNIV", allUniJsonArray.toString());
                    // Fresh lists are made for each response, so univsId positions follow this
                    // response's names.
                    univsId = new ArrayList<>();
                    urlALias = new ArrayList<>();

                    // Cleared here, on the background thread, before each response is read;
                    // onPostExecute copies it afterwards.
                    tempUniv.clear();
                    for (int i = 0; i < allUniJsonArray.length(); i++) {

                        // A cancel stops the loop early, leaving only the names read so far.
                        if (isCancelled()) break;
                        JSONObject univObject = allUniJsonArray.getJSONObject(i);
                        univObject.getJSONObject("region");
                        tempUniv.add(univObject.getString("name"));
                        univsId.add(univObject.getString("id"));
                        univNameList.add(univObject.optString("name"));
                        univUrl.add(univObject.optString("url_alias"));
                    }
                } else {
                isServerDown = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            showItemsLoading(false);
            // univsList is cleared and refilled in place because adapterUnivs was built over this
            // same list; the notify makes the new names visible.
            if (!isServerDown) {
                univsList.clear();
                univsList.addAll(tempUniv);
                adapterUnivs.notifyDataSetChanged();
                autoUniv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        uniNotPresent = true;
                        // The id is stored both as an int, which blocks new searches, and as the
                        // string sent back as delivery_address_entity_id.
                        application_univ_id = Integer.parseInt(univsId.get(position));
                        delivery_address_entity_id = univsId.get(position);
                        Log.v("delivery_add",delivery_address_entity_id);
                        // Hides the soft keyboard after a pick, if a view has focus.
                        View viewC = getCurrentFocus();
                        if (viewC != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewC.getWindowToken(), 0);
                        }
                    }
                });

            } else {
                // A null response keeps the previous suggestions and shows a retry message.
                Toast.makeText(AddDeliveryAddressActivity.this, "Something went wrong, please try again!", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(aVoid);

        }

    }
}
