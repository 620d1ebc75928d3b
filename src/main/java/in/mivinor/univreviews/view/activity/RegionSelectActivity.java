/*
 * Lets the user pick regions of the stored country and returns the choice to the caller as a
 * filter result. onCreate reads the country id from preferences and the previously chosen region
 * ids from the intent. If the network check passes, it starts GetRegions, which first looks up the
 * country's name and then loads its regions, marking rows whose id was chosen before.
 * onPostExecute appends those rows to regionList, the list the adapter shows. Apply packs the
 * checked rows into result extras and cancel returns RESULT_CANCELED; the error layout replaces
 * the screen when offline or when no country name was found.
 */
package in.mivinor.univreviews.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.adapter.AdapterRegionSelect;
import in.mivinor.model.UniversityRowItem;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionSelectActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager manager;
    AdapterRegionSelect adapterRegionSelect;
    ArrayList<UniversityRowItem> regionList = new ArrayList<>();
    ProgressBar pBar;
    TextView cnclBtn, applyBtn;
    private TextView errorText, errorIcon, errorAction;
    boolean haveNetworkConnection;

    /**
     * Result extra keys: VALUE_RESULT is a comma-joined id string and VALUE_COUNT is the number
     * picked. VALUE_ID is an int array, and it is also the key read from the incoming intent.
     */
    public static final String VALUE_RESULT = "result";
    public static final String VALUE_COUNT = "count";
    public static final String VALUE_ID = "region_id";
    /**
     * Holds the previously chosen region ids from the launching intent and is replaced with the
     * new picks on apply. doInBackground reads id.length, so the caller has to supply this extra.
     */
    int[] id;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select);

        pBar = (ProgressBar)findViewById(R.id.progressBar);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerList);
        cnclBtn =(TextView)findViewById(R.id.btnCancel);
        applyBtn =(TextView)findViewById(R.id.btnReset);

        manager = new LinearLayoutManager(this);
        // The adapter is given regionList itself, so rows appear only after they are added to that
        // list and notifyDataSetChanged is called.
        adapterRegionSelect = new AdapterRegionSelect(this,regionList);
        recyclerView.setAdapter(adapterRegionSelect);
        recyclerView.setLayoutManager(manager);



        // Country id stored under "mivinor"/"CountryID"; 1 is used when nothing has been saved yet.
        SharedPreferences sp = getSharedPreferences("mivinor", MODE_PRIVATE);
        int curr_country = sp.getInt("CountryID", 1);

        id = getIntent().getIntArrayExtra(VALUE_ID);

        CheckNetworkConnection cnc = new CheckNetworkConnection(this);
        haveNetworkConnection = cnc.haveNetworkConnection();
        // Offline, the whole content view is swapped for the error layout. Try-again finishes and
        // restarts the activity with the same intent, so the VALUE_ID extra is kept.
        if (haveNetworkConnection)
            new GetRegions().execute("" + curr_country);
            else{
            setContentView(R.layout.error_layout);

            errorText = (TextView) findViewById(R.id.errorText);
            errorIcon = (TextView) findViewById(R.id.errorIcon);
            errorAction = (TextView) findViewById(R.id.btnTryAgain);

            errorIcon.setText("\uf12a");
            errorAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    startActivity(getIntent());
                }
            });
            errorText.setText(getResources().getString(R.string.no_internet));
        }


        cnclBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The rows currently checked in the adapter, in the order it returns them.
                ArrayList<UniversityRowItem> universityRowItems = adapterRegionSelect.getCheckedRegions();
                int size = universityRowItems.size();
                String result = "";
                // Example: checked ids 4, 9 and 12 give result "4,9,12", count 3 and id {4, 9,
                // 12}, each built in one pass over the rows.
                if(size != 0) {
                    result = "" + universityRowItems.get(0).getUnivID();
                    id = new int[size];

                    id[0] = universityRowItems.get(0).getUnivID();
                    for (int k = 1; k < size; k++) {
                        result = result + "," + universityRowItems.get(k).getUnivID();
                        id[k] = universityRowItems.get(k).getUnivID();
                    }
                    intent.putExtra(VALUE_RESULT, result);
                    intent.putExtra("filter_type", UnivFilters.FILTER_REGIONS);
                    intent.putExtra(VALUE_COUNT, size);
                    intent.putExtra(VALUE_ID, id);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }else{
                    // With nothing checked the activity still returns RESULT_OK, carrying
                    // filter_type and a count of 0 but no VALUE_RESULT or VALUE_ID extra.
                    intent.putExtra("filter_type", UnivFilters.FILTER_REGIONS);
                    intent.putExtra(VALUE_COUNT, size);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }
            }
        });

    }

    private class GetRegions extends AsyncTask<String, Void, String> {

        /**
         * The country name found in the background doubles as the success marker: it stays empty
         * unless a matching country was found.
         */
        String country = "";
        ArrayList<UniversityRowItem> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pBar.setVisibility(View.GONE);
            // Loaded rows are appended before the result is checked, so regionList grows even when
            // the error screen is shown.
            regionList.addAll(loaded);
            // Only the country name decides between the list and the error screen. If
            // countries.json fails or has no matching id, the error layout appears even when
            // regions did load.
            if(!result.equals(""))
                adapterRegionSelect.notifyDataSetChanged();
            else{
                recyclerView.setVisibility(View.GONE);
                setContentView(R.layout.error_layout);
                errorText = (TextView) findViewById(R.id.errorText);
                errorIcon = (TextView) findViewById(R.id.errorIcon);
                errorAction = (TextView) findViewById(R.id.btnTryAgain);

                errorIcon.setText("\uf0f4");
                errorText.setText(getResources().getString(R.string.something_is_wrong));
                errorAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This flag is the value computed once in onCreate and is not checked
                        // again on click.
                        if (haveNetworkConnection) {
                            finish();
                            startActivity(getIntent());
                        } else {
                            Toast toast = Toast.makeText(RegionSelectActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // The first request resolves the country's display name by matching each entry's "id"
            // against the country id in params[0]. The loop stops at the first match.
            String url = Urls.BASE_URL+"countries.json";
            JsonParser jsonParser = new JsonParser(RegionSelectActivity.this);
            JSONObject obj = jsonParser.getJSONFromUrl_re(url);
            if(obj!=null) {
                try {
                    JSONArray cArray = obj.getJSONArray("countries");
                    for(int index = 0; index<cArray.length(); index++) {
                        if (cArray.getJSONObject(index).getInt("id") == Integer.parseInt(params[0])){
                            country = cArray.getJSONObject(index).getString("name");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The second request fetches only the regions of that country, keyed by the same id
            // string.
            String newURL = Urls.BASE_URL+"regions.json?country_id=" + params[0];
            jsonParser = new JsonParser(RegionSelectActivity.this);
            // Rows are collected on the background thread and moved into regionList in
            // onPostExecute, where the adapter is notified, after this method returns.
            int size = id.length;
            obj = jsonParser.getJSONFromUrl_re(newURL);
            if(obj!=null) {
                try {
                    JSONArray cArray = obj.getJSONArray("regions");
                    for(int index = 0; index<cArray.length(); index++) {
                        JSONObject jobj = cArray.getJSONObject(index);
                        int reg_id = jobj.getInt("id");
                        boolean isSelected = false;
                        // A region counts as selected when its id appears anywhere in id. An empty
                        // array leaves every row unchecked.
                        if(size!=0){
                            for(int i: id){
                                if(reg_id == i){
                                    isSelected = true;
                                }
                            }
                        }

                        // Each row holds the region id, name, abbreviation, the country name found
                        // above, and its initial checked state.
                        if(isSelected) {
                            loaded.add(new UniversityRowItem(reg_id, jobj.getString("name"), jobj.getString("abbreviation"),country, true));
                        }else
                            loaded.add(new UniversityRowItem(reg_id, jobj.getString("name"), jobj.getString("abbreviation"),country, false));
                    }

                } catch (JSONException e) {
                    // On a JSON error, rows already added to loaded are kept and the rest are
                    // skipped.
                    e.printStackTrace();
                }
            }

            // An empty string here sends onPostExecute to the error screen.
            return country;

        }
    }

}
