/*
 * Shows a list of countries passed in by the launching intent. The intent carries four parallel
 * lists: names, abbreviations, ids and university counts. One CountryRowItem is built per index,
 * and AdapterCountryList receives both the rows and the original lists to fill the ListView. A
 * toolbar with an up arrow tops the screen.
 */
package in.mivinor.univreviews.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import in.mivinor.R;
import in.mivinor.adapter.AdapterCountryList;
import in.mivinor.model.CountryRowItem;

import java.util.ArrayList;
import java.util.List;

public class CountrySelect extends AppCompatActivity {

    Toolbar toolbar;
    Fragment mFragment;
    SharedPreferences mSharedPreferences;
    ListView list;
    List<CountryRowItem> mCountryList = new ArrayList<>();
    List<String> country_name = new ArrayList<>();
    List<String> country_abbr = new ArrayList<>();
    List<Integer> country_ID = new ArrayList<>();
    List<Integer> country_total_univs = new ArrayList<>();
    AdapterCountryList adapterCountryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);

        toolbar = (Toolbar) findViewById(R.id.countryToolbar);
        toolbar.setTitle("Change Country");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = (ListView) findViewById(R.id.countryList);

        // These extras are parallel lists read by the same index. The loop below takes its length
        // from the name list, so the other three must hold at least as many entries.
        country_name = getIntent().getStringArrayListExtra("name");
        country_abbr = getIntent().getStringArrayListExtra("abbr");
        country_ID = getIntent().getIntegerArrayListExtra("id");
        country_total_univs = getIntent().getIntegerArrayListExtra("univs");
        Log.e("inside country select", "the values aare.. " + country_name + "  " + country_total_univs + " " + country_ID);

        for(int i=0; i<country_name.size();i++){
            // For example, index 0 combines country_ID[0], name[0], abbr[0] and univs[0] into one
            // row, with an empty string as the last field.
            CountryRowItem item = new CountryRowItem(country_ID.get(i), country_name.get(i),country_abbr.get(i),country_total_univs.get(i),"");
            mCountryList.add(item);
        }

        // The adapter gets the built rows and also the four source lists it came from.
        adapterCountryList = new AdapterCountryList(this, mCountryList, country_ID, country_name, country_abbr, country_total_univs, null);
        list.setAdapter(adapterCountryList);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            // The up-arrow press is consumed by returning true without further action, so the
            // superclass handling is skipped.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
