/*
 * Checks for existing discussions that resemble a new post before sending it, and sends the post
 * itself. onCreate reads the category and text from the intent. It then either posts at once, when
 * the dismissUnivCard extra is true, or starts GetSimilarDiscussions, which queries the search
 * endpoint with the URL-encoded text. If matches come back they are listed under a header and the
 * post button is shown; otherwise the post button is clicked from code. Every send goes through
 * that button's listener, which checks connectivity and runs SavePost; a saved post opens
 * Main2Activity and closes this screen.
 */
package in.mivinor.discussions.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.discussions.adapter.AdapterSearchPosts;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.main.Main2Activity;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SimilarDiscussions extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView postBtn;
    /**
     * post_category_id and postText come from the intent and go unchanged into the save request;
     * searchText is the URL-encoded copy of postText, used only in the search query string.
     */
    String post_category_id = "", postText = "", searchText = "";
    Bundle extras;
    /**
     * Read from the extras and false when absent; when true the similar-post search is skipped
     * entirely.
     */
    boolean dismissUnivCard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_similar_discussions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        postBtn = (TextView)findViewById(R.id.postDiscussion);

        post_category_id = getIntent().getStringExtra("post_category_id");
        postText = getIntent().getStringExtra("post_text");
        // Encoding turns spaces into '+' and reserved characters into %XX escapes, so text such as
        // "gre score?" becomes "gre+score%3F" and cannot break the query string; if encoding
        // throws, searchText keeps its initial value.
        try {
            searchText = URLEncoder.encode(postText,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        extras = getIntent().getExtras();
        if (extras!=null) {
            dismissUnivCard = extras.getBoolean("dismissUnivCard", false);
        }

        // Every send, whether tapped by the user or triggered from code, passes through this
        // listener, so the connectivity check covers all of them; without a connection nothing is
        // sent and only a snackbar appears.
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new CheckNetworkConnection(getApplicationContext()).haveNetworkConnection())
                    new SavePost().execute();
                else
                    Snackbar.make(findViewById(R.id.coordinatorLayout), "NO INTERNET CONNECTION", Snackbar.LENGTH_SHORT).show();
            }
        });

        // Sending straight away also records in the session that the university prompt was
        // dismissed, the same flag SavePost sets after a successful save.
        if (dismissUnivCard) {
            setTitle("Sending Post");
            new SessionManagement(this).setHasDismissedUniversityConfusion(true);
            // performClick runs the listener set above synchronously, so it has to come after
            // setOnClickListener.
            postBtn.performClick();
        } else {
            new GetSimilarDiscussions().execute();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the similar-post search off the main thread and builds one PostsModel per result;
     * postList is filled in the background and read only in onPostExecute, after doInBackground
     * has finished.
     */
    private class GetSimilarDiscussions extends AsyncTask<Void, Void, Boolean> {

        String url="";
        ArrayList<PostsModel> postList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            url = Urls.BASE_URL;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // url was reset to the base address in onPreExecute, so each run builds the full
                // search address once; the category filter uses the same id the post will be saved
                // under.
                url += "posts/search.json?term="+searchText+"&parent-id=0&post-category-id="+post_category_id;

                Log.d("Similar discussion URL:",url);

                JsonParser jsonParser = new JsonParser(SimilarDiscussions.this);
                JSONObject returnedObject = jsonParser.getJSONFromUrl_re(url);
                if (returnedObject != null) {
                    Log.d("SD response", returnedObject.toString());
                    JSONArray posts = returnedObject.getJSONArray("posts");
                    // No matches, a null response and a parse failure return false. onPostExecute
                    // treats false as "post directly".
                    if(posts.length() == 0)
                        return false;

                    for (int i=0;i<posts.length();++i){
                        PostsModel postsModel = new PostsModel();
                        JSONObject postsObject = posts.getJSONObject(i);

                        JSONObject userObject = postsObject.getJSONObject("user");
                        postsModel.setYocketerName(userObject.getString("name"));
                        postsModel.setMessage(postsObject.getString("content"));
                        // Replies point at the discussion they belong to: a result with id 42 and
                        // parent_id 7 gets post id 7, while a result whose parent_id reads "null"
                        // keeps its own id 42.
                        if (postsObject.getString("parent_id").equals("null")) {
                            postsModel.setPostId(postsObject.getString("id"));
                        } else {
                            postsModel.setPostId(postsObject.getString("parent_id"));
                        }
                        postsModel.setDate_string(postsObject.getString("posted_at"));
                        JSONObject cateObject = postsObject.getJSONObject("post_category");
                        postsModel.setColor(cateObject.getString("label_colour"));
                        postsModel.setCategory(cateObject.getString("name"));

                        // The name set from the user object above is overwritten here: results
                        // whose posted_by equals the session's user id show "You", and others get
                        // the user object's name again.
                        SessionManagement session = new SessionManagement(SimilarDiscussions.this);
                        postsModel.setYocketer_id(postsObject.getString("posted_by"));
                        if (postsObject.getString("posted_by").equals(session.getUserId()))
                            postsModel.setYocketerName("You");
                        else
                            postsModel.setYocketerName(postsObject.getJSONObject("user").getString("name"));
                        postList.add(postsModel);
                    }

                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // The spinner is hidden on both outcomes; the post button is revealed only when there
            // are matches to read first.
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            if(response) {
                findViewById(R.id.postDiscussion).setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.setAdapter(new AdapterSearchPosts(SimilarDiscussions.this, postList, "We found some similar discussions for you.\nYou could read them before posting your discussion"));
                recyclerView.setVisibility(View.VISIBLE);
            }
            else {
                // With nothing similar the post is saved at once; SavePost then opens the feed.
                postBtn.performClick();
            }
        }
    }

    /**
     * Sends the post as form fields and reports success only when the response carries post.saved
     * as true; a null response, a missing key or any exception counts as failure.
     */
    private class SavePost extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        /**
         * The dialog is made non-cancelable below, which keeps the user from dismissing it or
         * tapping the screen while the upload runs.
         */
        ProgressDialog progressDialog = new ProgressDialog(SimilarDiscussions.this);

        @Override
        protected void onPreExecute() {

            url = Urls.BASE_URL + "posts/add.json";

            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            nameValuePairs.add(new BasicNameValuePair("post_category_id", post_category_id));
            // posted_by is read from the session at send time; it is the same id
            // GetSimilarDiscussions compares against to label the user's own posts.
            nameValuePairs.add(new BasicNameValuePair("posted_by", new SessionManagement(SimilarDiscussions.this).getUserId()));
            nameValuePairs.add(new BasicNameValuePair("content", postText));

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                JsonParser jsonParser = new JsonParser(SimilarDiscussions.this);
                JSONObject returnedObject = jsonParser.getJSONFromUrl(url, nameValuePairs);

                if (returnedObject != null) {
                    Log.d("Saving posts response -", returnedObject.toString());
                    JSONObject postObject = returnedObject.getJSONObject("post");

                    if (postObject != null) {
                        Boolean saved = Boolean.valueOf(postObject.getBoolean("saved"));
                        if (saved) return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploaded) {
            super.onPostExecute(uploaded);
            // The dialog is dismissed only while the activity is still alive.
            if (!SimilarDiscussions.this.isFinishing())
                progressDialog.dismiss();
            if (uploaded) {

                new SessionManagement(SimilarDiscussions.this).setHasDismissedUniversityConfusion(true);
                Intent i = new Intent(SimilarDiscussions.this, Main2Activity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing
                // Main2Activity in the task, and finish() below also removes this screen, so going
                // back does not return to the draft.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                Toast.makeText(getApplicationContext(), "Your discussion was posted successfully", Toast.LENGTH_LONG).show();
                SimilarDiscussions.this.finish();
            } else {
                // On failure the screen stays open with the draft still held in postText.
                Snackbar.make(findViewById(R.id.coordinatorLayout), "Something went wrong! Please try again", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

}
