/*
 * Lets the user choose a saved pickup address or add a new one, then returns the chosen address
 * text and its id to the calling activity. On creation, GetAddresses loads the saved addresses. If
 * the server returns any, they appear in a list with a continue button; otherwise the add form is
 * shown. The add form checks its four fields in order, and accepts the city only after a
 * suggestion from the debounced city search has set city_id. Add then posts the address and, on
 * success, reloads the list. Activity fields such as city_id, cityList, cityId and the entered
 * address parts carry state between the listeners and the background tasks.
 */
package in.mivinor.transcript.view;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.transcript.adapter.AddressesAdapter;
import in.mivinor.transcript.model.AddressModel;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPickupAddressActivity extends AppCompatActivity {

    TextInputLayout pickupAddress1TILayout;
    TextInputLayout pickupAddress2TILayout;
    TextInputLayout pickUpCityTILayout;
    TextInputLayout pincodeTILayout;
    AutoCompleteTextView autoCity;
    RecyclerView recyclerView;
    EditText pickupAddress1ET;
    EditText pickupAddress2ET;
    EditText pincodeET;
    LinearLayout addressLayout;
    CoordinatorLayout coordinatorLayout;
    NestedScrollView rootLayout;
    TextView addBtn;
    TextView continueBtn;
    TextView cancelBtn;
    TextView addressesBtn;
    ProgressBar progressBar;
    TextView orText;
    TextView homeIcon;
    TextView houseIcon;
    TextView locationIcon;

    /**
     * Holds the most recently posted delayed task, so onTextChanged can remove it before it runs;
     * each qualifying edit replaces it with a new one.
     */
    Runnable myRunnable;
    /**
     * The last city search started, kept so that emptying the field can cancel it.
     */
    LoadAutocompleteCity cityTask;
    Timer timer;
    Handler handler = new Handler();

    /**
     * Server ids of the current suggestions, in the same order as cityList; each finished search
     * replaces the whole list.
     */
    List<String> cityId;
    AddressesAdapter addressesAdapter;
    ArrayAdapter<String> adapterCity;

    String pickUpCity;
    String pickupAddress1;
    String pickupAddress2;
    String pincode;
    /**
     * -1 means no city has been chosen. Only tapping a suggestion sets a real id, and deleting
     * text resets it, so the add form refuses to submit while it is -1.
     */
    int city_id = -1;
    /**
     * Set by Add from the server response and overwritten by the continue button with the id of
     * the selected row.
     */
    String pickup_address_id;

    CheckNetworkConnection checkNetworkConnection;

    int checked;

    /**
     * Backing list of the suggestion adapter; it is cleared before each search and replaced by the
     * list that the search builds.
     */
    List<String> cityList = new ArrayList<String>();

    /**
     * Rebuilt from scratch on every GetAddresses run.
     */
    ArrayList<AddressModel> addressesList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pickup_address);
        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Addresses List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }


        pickupAddress1TILayout = findViewById(R.id.pickupAddress1TILayout);
        pickupAddress2TILayout = findViewById(R.id.pickupAddress2TILayout);
        pickUpCityTILayout = findViewById(R.id.pickUpCityTILayout);
        pincodeTILayout = findViewById(R.id.pincodeTILayout);
        recyclerView = findViewById(R.id.addresses_recycler_view);
        pickupAddress1ET = findViewById(R.id.pickupAddress1ET);
        pickupAddress2ET = findViewById(R.id.pickupAddress2ET);
        autoCity = findViewById(R.id.pickUpCityET);
        pincodeET = findViewById(R.id.pincodeET);
        addressLayout = findViewById(R.id.addressLayout);
        rootLayout = findViewById(R.id.rootLayout);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        addBtn = findViewById(R.id.addBtn);
        continueBtn = findViewById(R.id.continueBtn);
        cancelBtn = findViewById(R.id.cancel);
        addressesBtn = findViewById(R.id.addAddressBtn);
        progressBar = findViewById(R.id.progressBarCheck);
        orText = findViewById(R.id.orText);

        homeIcon = findViewById(R.id.home_icon);
        houseIcon = findViewById(R.id.house_icon);
        locationIcon = findViewById(R.id.location_icon);

        // The three icon views take a typeface from the app assets, so the string resources set on
        // them below are drawn in that font.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_fontawesome));
        homeIcon.setTypeface(font);
        houseIcon.setTypeface(font);
        locationIcon.setTypeface(font);

        homeIcon.setText(R.string.fa_home);
        houseIcon.setText(R.string.fa_home);
        locationIcon.setText(R.string.fa_map_marker);

        checkNetworkConnection = new CheckNetworkConnection(this);

        // Loading starts at once; the progress bar stays up until either the list or the add form
        // is revealed.
        new GetAddresses().execute();

        // Reveals the form and hides the add button and the "or" divider. Cancel reverses this but
        // leaves any typed text in the fields.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressLayout.setVisibility(View.VISIBLE);
                addBtn.setVisibility(View.GONE);
                orText.setVisibility(View.GONE);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressLayout.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
                orText.setVisibility(View.VISIBLE);
            }
        });

        addressesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the fields top to bottom and stops at the first failure, marking and
                // focusing only that field; fields that passed get their error cleared with an
                // empty string. For example, pincode "012345" passes the length check but fails
                // isValidPincode.
                if (!pickupAddress1ET.getText().toString().isEmpty()) {
                    pickupAddress1TILayout.setError("");
                    if (!pickupAddress2ET.getText().toString().isEmpty()) {
                        pickupAddress2TILayout.setError("");
                        // The city is judged by city_id, not by its text, so text typed without
                        // picking a suggestion fails as a required field.
                        if (city_id != -1) {
                            pickUpCityTILayout.setError("");
                            if (!pincodeET.getText().toString().isEmpty()) {
                                if (pincodeET.getText().toString().length()==6) {
                                    if (isValidPincode(pincodeET.getText().toString())) {
                                        pincodeTILayout.setError("");
                                        // The form is hidden, and the values are copied into
                                        // activity fields before Add starts, because Add reads
                                        // them from there on a background thread.
                                        addressLayout.setVisibility(View.GONE);
                                        addBtn.setVisibility(View.VISIBLE);
                                        orText.setVisibility(View.VISIBLE);

                                        pickupAddress1 = pickupAddress1ET.getText().toString();
                                        pickupAddress2 = pickupAddress2ET.getText().toString();
                                        // This is the visible text of the picked suggestion, in
                                        // the "city, region, country" form that the search builds.
                                        pickUpCity = autoCity.getText().toString();
                                        pincode = pincodeET.getText().toString();

                                        new Add().execute();

                                    } else
                                        pincodeTILayout.setError("Invalid Pincode");
                                }else pincodeTILayout.setError("Invalid Pincode");
                            } else {
                                pincodeTILayout.setError("Required field");
                                pincodeET.requestFocus();
                            }
                        } else {
                            pickUpCityTILayout.setError("Required field");
                            autoCity.requestFocus();
                        }
                    } else {
                        pickupAddress2TILayout.setError("Required field");
                        pickupAddress2ET.requestFocus();
                    }
                } else {
                    pickupAddress1TILayout.setError("Required field");
                    pickupAddress1ET.requestFocus();
                }
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // addressesAdapter exists only after a load that returned a non-empty array,
                    // which is also the only time the continue button is shown; the catch swallows
                    // any exception raised here.
                    if (addressesAdapter.isChecked()) {
                        String selectedAddress = addressesAdapter.getAddress();
                        pickup_address_id = addressesAdapter.getId();

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("selectedAddress", selectedAddress);
                        // Both extras are strings under the keys "selectedAddress" and
                        // "pickup_address_id", which the caller reads from the result intent.
                        returnIntent.putExtra("pickup_address_id", String.valueOf(pickup_address_id));
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }else Toast.makeText(SelectPickupAddressActivity.this,"Select one of the addresses",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        autoCity.addTextChangedListener(new TextWatcher() {
            // Records the length before each edit so afterTextChanged can tell when characters
            // were deleted.
            int beforeLength = 0;
            String textEntered;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("Before text", "" + s.toString().trim());
                beforeLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops a search that is still waiting for its delay; a search that has
                // already started is not stopped here.
                handler.removeCallbacks(myRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("After text", "" + s.toString().trim());
                if (city_id != -1) {
                    Log.d("City ID", "" + city_id);
                }
                textEntered = s.toString();

                // deleting characters clears the whole field and the chosen city
                if (textEntered.length() < beforeLength) {
                    // Clearing the text runs this watcher again for the emptied field, while this
                    // call carries on with the textEntered it already read.
                    autoCity.setText(null);
                    city_id = -1;
                }
                // A search runs only while no city is chosen and the text has at least three
                // characters: "Pu" does nothing, "Pun" schedules one.
                if ((city_id == -1) && (textEntered.length() > 2 )) {
                    textEntered = textEntered.trim();
                    try {
                        // Encoded because it is appended to the query string; for example, "New
                        // Delhi" becomes "New+Delhi".
                        textEntered = URLEncoder.encode(textEntered, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("on text", "changed city");

                    city_id = -1;
                    // Old suggestions are dropped at once so stale entries don't show while the
                    // new search waits.
                    cityList.clear();
                    autoCity.setAdapter(null);
                    adapterCity = new ArrayAdapter<>(SelectPickupAddressActivity.this, R.layout.my_spinner_item, cityList);
                    autoCity.setAdapter(adapterCity);
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        // debounce the city search while the user is typing
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                cityTask = new LoadAutocompleteCity();
                                cityTask.execute(textEntered);
                            }
                        };
                        // 500 ms debounce. Each edit removes the pending runnable in onTextChanged
                        // and posts a new one, so only text left unchanged for half a second is
                        // searched. The runnable reads textEntered when it runs.
                        handler.postDelayed(myRunnable, 500);

                    } else
                        Toast.makeText(getApplicationContext(), "NO INTERNET CONNECTION", Toast.LENGTH_LONG).show();

                } else if(textEntered.length() == 0){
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without setting a result, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private boolean isValidPincode(String pincode) {
        // A first digit from 1 to 9 followed by exactly five digits: "560001" matches, "056001"
        // does not. The pattern alone fixes the length at six.
        Pattern p = Pattern.compile("^[1-9][0-9]{5}$");
        return p.matcher(pincode).matches();
    }


    /**
     * Runs one city search for the given encoded text and installs the matches as suggestions on
     * autoCity.
     */
    public class LoadAutocompleteCity extends AsyncTask<String, Void, Void> {
        /**
         * Set when the parser returns null; the suggestions are then removed from autoCity instead
         * of being replaced.
         */
        Boolean serverDown = false;
        String name = "";
        String state = "";
        String country = "";


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            String cityText = params[0];

            // The query combines a fixed country_id parameter with the encoded name typed by the
            // user.
            String cityLoadUrl = Urls.BASE_URL + "cities/search.json?country_id="+7+"&name=" + cityText;
            // Filled here off the UI thread and handed to cityList and cityId on it, as the
            // suggestion adapter and its click listener read those fields there.
            final List<String> cities = new ArrayList<>();
            final List<String> ids = new ArrayList<>();

            try {
                JSONObject jsonObjectList = new JsonParser(SelectPickupAddressActivity.this).getJSONFromUrl_re(cityLoadUrl);
                if (jsonObjectList != null) {
                    JSONArray jsonCityLoadArray = jsonObjectList.getJSONArray("cities");

                    for (int i = 0; i < jsonCityLoadArray.length(); i++) {
                        JSONObject jObject = jsonCityLoadArray.getJSONObject(i);

                        // These fields are reused for each entry, and each suggestion reads "city,
                        // region, country".
                        name = jObject.getString("name");
                        JSONObject regionObject = jObject.getJSONObject("region");
                        state = regionObject.getString("name");
                        JSONObject countryObject = regionObject.getJSONObject("country");
                        country = countryObject.getString("name");

                        cities.add(name + ", " + state + ", " + country);
                        // ids is filled in the same order as cities, so a suggestion's
                        // position indexes its id.
                        ids.add(jObject.getString("id"));
                    }

                } else {
                    serverDown = true;
                }
            } catch (JSONException e) {
                // A JSON error ends the loop but keeps the entries already parsed, and since
                // serverDown stays false, that partial list is still installed.
                e.printStackTrace();
            }

            // Results are applied through runOnUiThread from inside doInBackground. isCancelled is
            // checked there so that a cancelled search does not replace the suggestions.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!serverDown && !isCancelled()) {
                        cityList = cities;
                        cityId = ids;
                        adapterCity = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, cityList);
                        autoCity.setAdapter(adapterCity);
                        adapterCity.notifyDataSetChanged();

                        autoCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes cityId because both lists were filled in the
                                // same order; parseInt expects the id string to be numeric.
                                city_id = Integer.parseInt(cityId.get(position));
                                Log.v("city_id", String.valueOf(city_id));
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
            // Runs on the UI thread after doInBackground returns and refreshes whichever
            // suggestion adapter is current.
            adapterCity.notifyDataSetChanged();
        }
    }


    /**
     * Fetches the saved addresses and then shows either the selectable list or, when there are
     * none or the load failed, the add form.
     */
    public class GetAddresses extends AsyncTask<Void, Void, Void> {
        boolean result;
        String url = Urls.BASE_URL + "addresses.json";
        JSONArray jsonArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A new list each run, so the reload after Add replaces the shown addresses rather
            // than adding to them.
            addressesList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JsonParser(SelectPickupAddressActivity.this).getJSONFromUrl_re(url);

                if (jsonObject != null) {

                    Log.v("getAddress", jsonObject.toString());
                    jsonArray = jsonObject.optJSONArray("addresses");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject addressEntry = jsonArray.optJSONObject(i);

                        String pincode = addressEntry.optString("postal_code");
                        JSONObject addressObject = addressEntry.optJSONObject("address");
                        String line1 = addressObject.optString("line1");
                        String line2 = addressObject.optString("line2");
                        JSONObject cityObject = addressEntry.optJSONObject("city");
                        String city_name = cityObject.optString("name");
                        addressEntry.optString("city_id");
                        // Each address becomes three lines, for example "12 Main St\nNear
                        // Park\nPune-411001".
                        String address_final = line1 + "\n" + line2 + "\n" + city_name + "-" + pincode;
                        String add_id = addressEntry.optString("id");
                        String entity_type = addressEntry.optString("entity_type");

                        // Only entries whose entity_type is "1" are shown.
                        if (entity_type.equals("1")) {
                            AddressModel addressModel = new AddressModel(address_final, add_id);
                            addressesList.add(addressModel);
                        }

                    }
                    // If an exception is thrown, result keeps its default of false, and
                    // onPostExecute shows the form.
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty address array (a new user) gets the new address form, as a failed load does.
            // This counts the raw array, so entries dropped by the entity_type filter still count
            // toward it.
            if (result && jsonArray.length() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                continueBtn.setVisibility(View.VISIBLE);
                orText.setVisibility(View.VISIBLE);
                addBtn.setVisibility(View.VISIBLE);

                recyclerView.setLayoutManager(new LinearLayoutManager(SelectPickupAddressActivity.this));
                // A new adapter is made for each load, and the continue button reads the selection
                // from it.
                addressesAdapter = new AddressesAdapter(SelectPickupAddressActivity.this, addressesList);
                recyclerView.setAdapter(addressesAdapter);
                progressBar.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                continueBtn.setVisibility(View.GONE);
                orText.setVisibility(View.GONE);
                addBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // With no list to choose from, only the form and its submit button are shown, and
                // the add button and "or" divider are hidden.
                addressLayout.setVisibility(View.VISIBLE);
                addressesBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the address entered in the form and, if the server reports it saved, reloads the
     * address list.
     */
    public class Add extends AsyncTask<Void, Void, Void> {

        SessionManagement sessionManagement = new SessionManagement(SelectPickupAddressActivity.this);
        String url = Urls.BASE_URL + "addresses/add.json";
        String savedValue;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // line1 and line2 are sent as JSON object text inside a single "address" field,
            // alongside the city text, the postal code and the chosen city_id.
            JSONObject jsonArrayAddress = new JSONObject();
            try {
                jsonArrayAddress.put("line1", pickupAddress1);
                jsonArrayAddress.put("line2", pickupAddress2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("address", String.valueOf(jsonArrayAddress)));
            list.add(new BasicNameValuePair("pickup_address_city", pickUpCity));
            list.add(new BasicNameValuePair("postal_code", pincode));
            list.add(new BasicNameValuePair("city_id", String.valueOf(city_id)));
            list.add(new BasicNameValuePair("type", "user"));

            try {

                // Sends the pairs to the add endpoint; a null reply leaves savedValue null.
                JSONObject jsonObject = new JsonParser(SelectPickupAddressActivity.this).getJSONFromUrl(url, list);
                if (jsonObject != null) {
                    Log.v("addAddress", jsonObject.toString());
                    JSONObject addressObject = jsonObject.optJSONObject("address");

                    savedValue = addressObject.optString("saved");

                    // The new id is kept in pickup_address_id, though continue replaces it with
                    // the id of whichever row is selected.
                    pickup_address_id = addressObject.optString("id");
                    Log.v("ididid", pickup_address_id);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // savedValue stays null when the request or parsing fails, which gets the same toast
            // as a refused address.
            if ("true".equals(savedValue)) {
                // The whole list is fetched again so that the new address appears in it; the form
                // is already hidden, so the user then picks an address and taps continue.
                new GetAddresses().execute();
            } else {
                Toast.makeText(SelectPickupAddressActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
