/*
 * Reads university ids from the intent, fetches each university's JSON in a background AsyncTask,
 * and hands one filled Bundle to a three-page ViewPager. The progress bar shows until the task
 * ends. Then either the error text appears or the pager and tabs are set up. Index i of every list
 * in the Bundle belongs to the i-th id, in the order the ids were passed.
 */
package in.mivinor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.mivinor.fragments.comparer.Conditions;
import in.mivinor.fragments.comparer.Finance;
import in.mivinor.fragments.comparer.Overview;
import in.mivinor.model.WeatherModel;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Compares the universities UniversityComparer picked (extra "univIDList") in three tabs:
 * Overview, Finance and Conditions. Each university's figures come from its review page data; the
 * tabs get them as parallel lists, a missing value as the text "null".
 */
public class UnivComparerOutput extends AppCompatActivity {

    /**
     * Page titles: the array's length is the page count, and its order matches the fragment chosen
     * in getItem.
     */
    static final String[] TABS = {"Overview", "Finance", "Conditions"};

    ViewPager viewPager;
    TabLayout tabLayout;
    ProgressBar progressBar;
    TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_univ_comparer_output);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_comparer));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Compare universities");
        viewPager = findViewById(R.id.viewpager_comparer);
        tabLayout = findViewById(R.id.tabs_comparer);
        progressBar = findViewById(R.id.progressBar_comparer);
        errorText = findViewById(R.id.error_comparer);

        ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("univIDList");
        // The ids reach the task as varargs. An empty list yields a Bundle of empty lists, not an
        // error.
        new GetUniversities().execute(ids.toArray(new Integer[0]));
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
     * Fetches every university in turn; the bundle holds the tabs' arguments, or null when any
     * fetch fails.
     */
    private class GetUniversities extends AsyncTask<Integer, Void, Bundle> {

        /**
         * keys and fields are parallel: keys[k] names the Bundle list and fields[k] the JSON key
         * read from the university object. A null field means the value comes from elsewhere:
         * state from the region name, country from the country name, currency_symbol from
         * forex_currency.
         */
        final String[] keys = {"name", "state", "country", "rank", "enrollment", "acceptance", "avg_gre",
                "placements", "fin_aid", "fees", "expense", "currency_symbol", "type", "location"};
        final String[] fields = {"name", null, null, "country_rank", "enrollment", "acceptance_ratio",
                "average_gre_quant_score", "placements_rating", "financial_aid_rating", "average_annual_fee",
                "average_annual_expense", null, "type", "location_rating"};

        @Override
        protected Bundle doInBackground(Integer... ids) {
            Bundle bundle = new Bundle();
            ArrayList<WeatherModel> weather = new ArrayList<>();
            // Every key gets an empty list first, so the loop below can append without checking.
            for (String key : keys)
                bundle.putStringArrayList(key, new ArrayList<String>());
            JsonParser jsonParser = new JsonParser(UnivComparerOutput.this);
            try {
                for (Integer id : ids) {
                    // Requests run one after another, so three ids mean three requests in sequence
                    // before anything shows.
                    JSONObject root = jsonParser.getJSONFromUrl_re(Urls.BASE_URL + "universities/reviews/" + id + ".json");
                    // One failed fetch drops the whole comparison, so the lists never end up with
                    // different lengths.
                    if (root == null)
                        return null;
                    JSONObject university = root.getJSONObject("university");
                    JSONObject region = university.getJSONObject("region");
                    JSONObject country = region.getJSONObject("country");
                    // This uses opt, not get: a country without forex_currency yields an empty
                    // symbol instead of an exception.
                    JSONObject forex = country.optJSONObject("forex_currency");
                    for (int k = 0; k < keys.length; k++) {
                        String value;
                        // A missing university field becomes the text "null". A missing region or
                        // country name makes getString throw, which ends in the catch.
                        if (fields[k] != null)
                            value = university.optString(fields[k], "null");
                        else if (keys[k].equals("state"))
                            value = region.getString("name");
                        else if (keys[k].equals("country"))
                            value = country.getString("name");
                        else
                            value = forex == null ? "" : forex.optString("symbol");
                        bundle.getStringArrayList(keys[k]).add(value);
                    }
                    // Quarterly temperatures go into a separate parcelable list, one WeatherModel
                    // per university in id order, and a missing quarter is the text "null".
                    weather.add(new WeatherModel(university.optString("temperature_jan_to_mar", "null"),
                            university.optString("temperature_apr_to_jun", "null"),
                            university.optString("temperature_jul_to_sep", "null"),
                            university.optString("temperature_oct_to_dec", "null")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error, such as a missing region object, discards all data and returns
                // null, the same as a failed fetch.
                return null;
            }
            bundle.putParcelableArrayList("weather", weather);
            return bundle;
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            progressBar.setVisibility(View.GONE);
            // A null bundle covers both a failed download and a parse error.
            if (bundle == null) {
                errorText.setVisibility(View.VISIBLE);
                return;
            }
            // The adapter is built only once the data is ready, so no page is created without its
            // arguments.
            viewPager.setAdapter(new ComparerPagerAdapter(getSupportFragmentManager(), bundle));
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Supplies the three comparison pages, and each one receives the same arguments Bundle with
     * every list.
     */
    static class ComparerPagerAdapter extends FragmentPagerAdapter {

        Bundle arguments;

        ComparerPagerAdapter(FragmentManager fm, Bundle arguments) {
            // With this behaviour only the page on screen is resumed, and the neighbouring pages
            // stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.arguments = arguments;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 gives Conditions, and getCount keeps positions within
            // 0 to 2.
            Fragment fragment = position == 0 ? new Overview() : position == 1 ? new Finance() : new Conditions();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS[position];
        }
    }
}
