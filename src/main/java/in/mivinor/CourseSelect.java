/*
 * Lists the published course groups from course-groups.json in a RecyclerView, reusing the
 * region-select layout with the title "Courses" and the reset button hidden. GetCourses fetches
 * the groups in the background and builds UniversityRowItem rows. When hasFilters is set in
 * filterPrefs, the row whose id matches the saved course_id is marked selected. The rows are then
 * added to the shared list on the main thread. With no connection, or when loading fails, the
 * error layout replaces the screen, and its button relaunches the activity's own intent. Cancel
 * closes the screen with a slide animation.
 */
package in.mivinor;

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

import in.mivinor.adapter.AdapterCourseSelect;
import in.mivinor.model.UniversityRowItem;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSelect extends AppCompatActivity {

    TextView btnCancel, btnReset;
    RecyclerView.LayoutManager layoutManager;
    AdapterCourseSelect adapterCourseSelect;
    /**
     * This list is shared with AdapterCourseSelect and is appended to only in onPostExecute, on
     * the main thread.
     */
    ArrayList<UniversityRowItem> universityRowItemArrayList = new ArrayList<>();
    RecyclerView recyclerView;

    ProgressBar pBar;

    SharedPreferences filterPrefs;
    TextView title;
    private TextView errorIcon, errorText;
    TextView errorAction;

    /**
     * initializeView must run after setContentView, because findViewById searches the current
     * layout.
     */
    private void initializeView(){
        btnCancel = (TextView)findViewById(R.id.btnCancel);
        btnReset = (TextView)findViewById(R.id.btnReset);
        title = (TextView)findViewById(R.id.title);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select);

        initializeView();

        // The same "filterPrefs" file holds hasFilters and course_id, read in GetCourses.
        filterPrefs = getSharedPreferences("filterPrefs", MODE_PRIVATE);
        btnReset.setVisibility(View.GONE);
        title.setText("Courses");

        //Initialize pBar
        pBar = (ProgressBar)findViewById(R.id.pBarRegionSelect);

        //setup the recycler view
        recyclerView = (RecyclerView)findViewById(R.id.recyclerList);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapterCourseSelect = new AdapterCourseSelect(this,universityRowItemArrayList);
        recyclerView.setAdapter(adapterCourseSelect);

        // Without a connection the error layout replaces the list, and GetCourses is never
        // started.
        if(Util.isConnected(this))
        {
            String urlStr = Urls.BASE_URL+"course-groups.json";
            new GetCourses().execute(urlStr);
        }else
        {
            setContentView(R.layout.error_layout);
            errorText = (TextView)findViewById(R.id.errorText);
            errorIcon = (TextView)findViewById(R.id.errorIcon);
            errorAction = (TextView)findViewById(R.id.btnTryAgain);

            errorIcon.setText("\uF12A");

            errorAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Retrying finishes the activity and starts its own intent, so onCreate checks
                    // the connection again.
                    CourseSelect.this.finish();
                    startActivity(getIntent());

                }
            });

            errorText.setText(getResources().getString(R.string.no_internet));
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseSelect.this.finish();
                CourseSelect.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });

    }


    //fetch the item list
    private class GetCourses extends AsyncTask<String, Void, Void>{
        /**
         * isLoaded turns true once the courseGroups array is read, even if the array is empty or a
         * later row fails to parse. In that case the rows read so far are still shown.
         */
        boolean isLoaded;
        /**
         * loadedItems is filled on the background thread and copied into the adapter's list in
         * onPostExecute.
         */
        ArrayList<UniversityRowItem> loadedItems = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {

            String urlStr = params[0];
            //parse the JSON and enter the data into arraylist
            JSONObject jsonObject = new JsonParser(CourseSelect.this).getJSONFromUrl_re(urlStr);

            if(jsonObject!=null)
            {
                try
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("courseGroups");
                    UniversityRowItem universityRowItem;
                    JSONObject jsonObj;
                    isLoaded = true;

                    //enter all the data into he arraylist
                    for(int i=0;i<jsonArray.length();i++){
                        jsonObj = jsonArray.getJSONObject(i);

                        // Unpublished groups are skipped. Without hasFilters every row starts
                        // unselected. With hasFilters, only the row whose id equals course_id
                        // (default 0) is selected; for example, course_id 4 selects the group with
                        // id 4.
                        if(jsonObj.getBoolean("published")){
                            if(!filterPrefs.getBoolean("hasFilters",false)){
                                universityRowItem = new UniversityRowItem();
                                universityRowItem.setUniv_list1(jsonObj.getString("name"));
                                universityRowItem.setUnivID(jsonObj.getInt("id"));
                                universityRowItem.setSelected(false);
                                loadedItems.add(universityRowItem);
                            }
                            else{
                                if(jsonObj.getInt("id") == filterPrefs.getInt("course_id",0)){
                                    universityRowItem = new UniversityRowItem();
                                    universityRowItem.setUniv_list1(jsonObj.getString("name"));
                                    universityRowItem.setUnivID(jsonObj.getInt("id"));
                                    universityRowItem.setSelected(true);
                                    loadedItems.add(universityRowItem);
                                }
                                else{
                                    universityRowItem = new UniversityRowItem();
                                    universityRowItem.setUniv_list1(jsonObj.getString("name"));
                                    universityRowItem.setUnivID(jsonObj.getInt("id"));
                                    universityRowItem.setSelected(false);
                                    loadedItems.add(universityRowItem);
                                }
                            }
                        }

                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pBar.setVisibility(View.GONE);

            //if the data was loaded, refresh the list
            if(isLoaded)
            {
                // The rows were read on the background thread and are added to the list and
                // announced to the adapter only here, on the main thread.
                universityRowItemArrayList.addAll(loadedItems);
                adapterCourseSelect.notifyDataSetChanged();
            }
            //else show the error view
            else
            {
                // On failure the error layout replaces the list. Its button restarts the activity
                // only when connected, and otherwise shows the no-internet toast.
                recyclerView.setVisibility(View.GONE);
                setContentView(R.layout.error_layout);
                errorText = (TextView)findViewById(R.id.errorText);
                errorIcon = (TextView) findViewById(R.id.errorIcon);
                errorAction = (TextView) findViewById(R.id.btnTryAgain);

                errorIcon.setText("\uF0F4");

                errorText.setText(getResources().getString(R.string.something_is_wrong));

                errorAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Util.isConnected(CourseSelect.this)){
                            CourseSelect.this.finish();
                            startActivity(getIntent());
                        }else{
                            Toast.makeText(CourseSelect.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }


        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy adds nothing beyond the superclass behaviour.
        super.onDestroy();

    }

}
