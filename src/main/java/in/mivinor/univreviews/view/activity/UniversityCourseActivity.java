/*
 * Shows one university course fetched from the server. onCreate binds the views and the two click
 * handlers, then starts GetCourse, whose onPostExecute fills the texts and the univId and univName
 * fields on the main thread. Both handlers read those fields only when tapped, so a tap before the
 * reply arrives sends univ_id 0 and empty names. The content is made visible only after every key
 * has been read. A null reply or any missing key lands in the one catch, which shows the error
 * text instead.
 */
package in.mivinor.univreviews.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.mivinor.R;
import in.mivinor.model.CourseModel;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One course at one university (extra "univ_course_id"): its name and degree, the university, and
 * the application deadlines. The university name opens its review page; "View admits" lists the
 * users admitted to this course.
 */
public class UniversityCourseActivity extends AppCompatActivity {

    /**
     * univCourseId comes from the intent; univId comes from the server reply. Both stay 0 until
     * set.
     */
    int univCourseId, univId;
    /**
     * Start empty rather than null, so the admits title can be built even before the reply
     * arrives.
     */
    String courseName = "", univName = "";
    ProgressBar progressBar;
    View content;
    TextView errorText, courseText, degreeText, universityText, regionText, deadlinesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_course);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_univ_course));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Course");
        // The default is 0 when the extra is missing. That 0 then goes into both the course URL
        // and the admits URL.
        univCourseId = getIntent().getIntExtra("univ_course_id", 0);
        progressBar = findViewById(R.id.progressBar_univ_course);
        content = findViewById(R.id.univ_course_content);
        errorText = findViewById(R.id.univ_course_error);
        courseText = findViewById(R.id.univ_course_name);
        degreeText = findViewById(R.id.univ_course_degree);
        universityText = findViewById(R.id.univ_course_university);
        regionText = findViewById(R.id.univ_course_region);
        deadlinesText = findViewById(R.id.univ_course_deadlines);

        universityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UniversityCourseActivity.this, UniversityPage.class);
                intent.putExtra("univ_id", univId);
                intent.putExtra("univ_name", univName);
                startActivity(intent);
            }
        });
        findViewById(R.id.univ_course_admits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UniversityCourseActivity.this, ViewYocketersApplied.class);
                // univCourseId is known from onCreate, but courseName and univName come from
                // GetCourse. Tapped before the reply, the title on the next line is just " at ".
                intent.putExtra("url", Urls.BASE_URL + "application-statuses/find-admits-rejects/" + univCourseId + "/2.json");
                intent.putExtra("statusText", "Admit");
                intent.putExtra("univ_name", courseName + " at " + univName);
                startActivity(intent);
            }
        });
        // Started last, after both handlers exist, so the reply can only fill fields that the
        // handlers already read lazily.
        new GetCourse().execute();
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
     * GET university-courses/view/{id}.json; null (server down or a bad reply) shows the error text.
     */
    private class GetCourse extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Runs off the main thread and touches no view. The activity serves only as the
            // parser's context.
            JSONObject root = new JsonParser(UniversityCourseActivity.this)
                    .getJSONFromUrl_re(Urls.BASE_URL + "university-courses/view/" + univCourseId + ".json");
            // optJSONObject gives null when the key is absent. So both a null root and a reply
            // without universityCourse reach onPostExecute as null.
            return root == null ? null : root.optJSONObject("universityCourse");
        }

        @Override
        protected void onPostExecute(JSONObject course) {
            // Hidden before the try, so it disappears on success and on error alike.
            progressBar.setVisibility(View.GONE);
            try {
                // A null course throws a NullPointerException here, and the catch below turns it
                // into the error text.
                courseName = course.getJSONObject("course").getString("name");
                JSONObject university = course.getJSONObject("university");
                // Set before the region is read. If a later key is missing, the error shows but
                // these fields keep the values already read.
                univId = university.getInt("id");
                univName = university.getString("name");
                JSONObject region = university.getJSONObject("region");
                courseText.setText(courseName);
                // org.json gives a JSON null as the text "null", and the default covers a missing
                // key. Both cases show an empty degree.
                String degree = course.optString("degree", "null");
                degreeText.setText(degree.equals("null") ? "" : degree);
                universityText.setText(univName);
                regionText.setText(region.getString("name") + ", " + region.getJSONObject("country").getString("name"));

                // One line per deadline, as the university page shows them: "Fall deadline: 15 Dec".
                JSONArray deadlines = course.optJSONArray("university_course_deadlines");
                StringBuilder lines = new StringBuilder();
                // A missing array skips the loop. A deadline lacking its date or its type throws,
                // so the error text shows instead of a partial list.
                for (int i = 0; deadlines != null && i < deadlines.length(); i++) {
                    CourseModel model = new CourseModel();
                    model.setDeadlineDate(deadlines.getJSONObject(i).getString("deadline_date"));
                    lines.append(deadlines.getJSONObject(i).getJSONObject("university_course_deadline_type").getString("type"))
                            .append(" deadline: ").append(model.getDeadlineDate()).append("\n");
                }
                // trim drops the newline after the last line. An empty or missing array leaves the
                // builder empty, so the fixed message shows.
                deadlinesText.setText(lines.length() == 0 ? "No deadlines listed" : lines.toString().trim());
                content.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }
}
