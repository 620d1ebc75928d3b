/*
 * Turns the intent extras into form pairs, sends them in a background AsyncTask, and splits the
 * JSON reply into three lists in the order of GROUPS. GROUPS, COLORS, HEADERS and LISTS are
 * parallel arrays: index g picks the JSON key, the row colour, and the header and RecyclerView for
 * that group. Views of a group with no rows are left as the layout sets them.
 */
package in.mivinor.gradschoolfinder;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results of the grad school finder: sends the scores GradSchoolFinderNew collected and lists the
 * suggested university courses in three groups, ambitious, moderate and safe.
 */
public class GradschoolfinderResult extends AppCompatActivity {

    /**
     * The reply must hold a JSON array under each of these keys. A missing one throws, and the
     * task returns null.
     */
    static final String[] GROUPS = {"ambitious", "moderate", "safe"};
    // Chance colours of the rows: red ambitious, orange moderate, green safe
    static final String[] COLORS = {"#E53935", "#FB8C00", "#43A047"};
    /**
     * HEADERS and LISTS follow the same order as GROUPS.
     */
    static final int[] HEADERS = {R.id.ambitious_header, R.id.moderate_header, R.id.safe_header};
    static final int[] LISTS = {R.id.ambitious_list, R.id.moderate_list, R.id.safe_list};

    ProgressBar progressBar;
    TextView noResultsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradschoolfinder_result);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_gsf_result));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Suggested universities");
        progressBar = findViewById(R.id.progressBar_gsf);
        noResultsText = findViewById(R.id.no_results_gsf);

        // The keys are the profile's own: en_exam_key 2 TOEFL / 1 IELTS, ug_score_key 2 % / 1 CGPA.
        List<NameValuePair> pairs = new ArrayList<>();
        // A missing int extra falls back to 0, so an absent field, score or count is sent as "0".
        pairs.add(new BasicNameValuePair("course_group_id", String.valueOf(getIntent().getIntExtra("Field", 0))));
        pairs.add(new BasicNameValuePair("gre_verbal_score", String.valueOf(getIntent().getIntExtra("verbal", 0))));
        pairs.add(new BasicNameValuePair("gre_quant_score", String.valueOf(getIntent().getIntExtra("quant", 0))));
        // A missing extra falls back to 2, which selects TOEFL here and percentage for
        // ug_score_key below.
        pairs.add(new BasicNameValuePair("en_exam_key", String.valueOf(getIntent().getIntExtra("toeflPattern", 2))));
        pairs.add(new BasicNameValuePair("en_exam_score", getIntent().getStringExtra("toeflScore")));
        pairs.add(new BasicNameValuePair("ug_score_key", String.valueOf(getIntent().getIntExtra("gradPattern", 2))));
        pairs.add(new BasicNameValuePair("ug_score", getIntent().getStringExtra("gradScore")));
        pairs.add(new BasicNameValuePair("work_experience_months", String.valueOf(getIntent().getIntExtra("workExp", 0))));
        pairs.add(new BasicNameValuePair("tpp_key", String.valueOf(getIntent().getIntExtra("paperPublish", 0))));
        pairs.add(new BasicNameValuePair("sop", String.valueOf(getIntent().getIntExtra("sop", 0))));
        pairs.add(new BasicNameValuePair("lor", String.valueOf(getIntent().getIntExtra("lor", 0))));
        pairs.add(new BasicNameValuePair("extracurricular", String.valueOf(getIntent().getIntExtra("extraC", 0))));
        pairs.add(new BasicNameValuePair("community", String.valueOf(getIntent().getIntExtra("community", 0))));
        // The pairs are built on the main thread, and the task only reads them.
        new GetResults(pairs).execute();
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
     * Posts the scores and fills one list per group; null (server down or a bad reply) shows the
     * error text.
     */
    private class GetResults extends AsyncTask<Void, Void, List<ArrayList<ModelFinder>>> {

        List<NameValuePair> pairs;

        GetResults(List<NameValuePair> pairs) {
            this.pairs = pairs;
        }

        @Override
        protected List<ArrayList<ModelFinder>> doInBackground(Void... voids) {
            // A null reply from the parser ends the task with null, which onPostExecute shows as
            // the error text.
            JSONObject jsonObject = new JsonParser(GradschoolfinderResult.this)
                    .getJSONFromUrl(Urls.BASE_URL + "grad-school-finder/get-universities.json", pairs);
            if (jsonObject == null)
                return null;
            List<ArrayList<ModelFinder>> groups = new ArrayList<>();
            try {
                for (int g = 0; g < GROUPS.length; g++) {
                    ArrayList<ModelFinder> list = new ArrayList<>();
                    // A missing group key throws here, so the whole result becomes null instead of
                    // partial.
                    JSONArray array = jsonObject.getJSONArray(GROUPS[g]);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        // Ids, university name and course name are required, and a missing one
                        // throws. State and country fall back to "", the averages to "-" and
                        // experience to 0. For example, a moderate row with only the four required
                        // keys gets state "", averages "-", 0 months and colour #FB8C00.
                        list.add(new ModelFinder(row.getInt("university_course_id"), row.getInt("university_id"),
                                row.getString("university_name"), row.getString("course_name"),
                                row.optString("state"), row.optString("country"),
                                row.optString("average_gre_score", "-"), row.optString("average_ug_score", "-"),
                                row.optString("average_en_exam_score", "-"),
                                row.optInt("average_work_experience_months", 0), COLORS[g]));
                    }
                    // groups.get(g) always matches GROUPS[g], because groups are added in loop
                    // order or the task aborts.
                    groups.add(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return groups;
        }

        @Override
        protected void onPostExecute(List<ArrayList<ModelFinder>> groups) {
            progressBar.setVisibility(View.GONE);
            if (groups == null) {
                // This error text covers a failed request and a reply missing a required key
                // alike.
                noResultsText.setText(R.string.something_is_wrong);
                noResultsText.setVisibility(View.VISIBLE);
                return;
            }
            // Starts true and turns false at the first group with rows, so it stays true only if
            // all three groups are empty.
            boolean empty = true;
            for (int g = 0; g < GROUPS.length; g++) {
                RecyclerView recyclerView = findViewById(LISTS[g]);
                // A group without rows shows neither its header nor its list.
                if (groups.get(g).isEmpty())
                    continue;
                empty = false;
                findViewById(HEADERS[g]).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // Each group with rows gets its own layout manager and adapter.
                recyclerView.setLayoutManager(new LinearLayoutManager(GradschoolfinderResult.this));
                // g + 1 passes a 1-based group number: 1 for ambitious, 2 for moderate, 3 for
                // safe.
                recyclerView.setAdapter(new AdapterFinderResults(GradschoolfinderResult.this, groups.get(g), g + 1));
            }
            // Reached when all three arrays are empty, which is a valid reply, so it gets its own
            // message instead of the error string.
            if (empty) {
                noResultsText.setText("No universities found for these scores");
                noResultsText.setVisibility(View.VISIBLE);
            }
        }
    }
}
