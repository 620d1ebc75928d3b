/*
 * Searches discussions either by free text or by hashtag and shows the results in a RecyclerView.
 * When launched with a non-empty "hashtag" extra, it puts the tag in the search box and runs a
 * hashtag search at once; otherwise it focuses the box and shows the keyboard. The search button
 * sends text that begins with "#" to GetHashtagSearchResult and any other text to GetSearchResult.
 * Each task parses its response in the background into a fresh list. On the main thread it then
 * replaces searchList and installs a new AdapterSearchPosts, or shows a no-results or error
 * message.
 */
package in.mivinor.discussions.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.discussions.adapter.AdapterSearchPosts;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.model.HelpLayout;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPosts extends AppCompatActivity {

    EditText searchEt;
    ProgressBar progressBar;
    TextView iconText, msgText;

    LinearLayout noResultsLayout;
    HelpLayout helpLayout;

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;

    CheckNetworkConnection checkNetworkConnection;

    ArrayList<PostsModel> searchList = new ArrayList<>();
    AdapterSearchPosts adapterPosts;

    /**
     * Set from the intent extra or from the latest search text. A plain-text search leaves hashtag
     * holding the previous tag, and the hashtag task reads this field for its results header.
     */
    boolean isHashtag = false;
    String hashtag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_posts);

        searchEt= (EditText) findViewById(R.id.search_post_text);

        checkNetworkConnection = new CheckNetworkConnection(this);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        iconText = (TextView) findViewById(R.id.iconText);
        msgText = (TextView) findViewById(R.id.msgText);
        noResultsLayout = (LinearLayout) findViewById(R.id.noResultsLayout);
        helpLayout = new HelpLayout(this, iconText, msgText);

        recyclerView.setLayoutManager(linearLayoutManager);

        if (getIntent().hasExtra("hashtag")){

            hashtag = getIntent().getStringExtra("hashtag");

            // An empty extra leaves the screen idle: no search is started and the keyboard mode is
            // not changed.
            if (!TextUtils.isEmpty(hashtag)){
                isHashtag = true;
                searchEt.setText("#" + hashtag);
                // The keyboard stays hidden because results for the tag are already loading.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                String encodedTag = hashtag;

                try {
                    // If UTF-8 encoding throws, the unencoded tag is sent.
                    encodedTag = URLEncoder.encode(hashtag,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                new GetHashtagSearchResult().execute(encodedTag);
            }

        } else {
            searchEt.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String term = searchEt.getText().toString();

                // For "#gre", hashtag becomes "gre". Plain text only clears isHashtag and leaves
                // hashtag as it was.
                if (term.startsWith("#")) {
                    isHashtag = true;
                    hashtag = term.substring(1);
                } else {
                    isHashtag = false;
                }

                String encodedTag = hashtag;
                try {
                    // URLEncoder escapes the query for the URL, e.g. "gre prep" becomes
                    // "gre+prep". The tag goes into the URL path, where "+" is a literal plus,
                    // so a space in it is sent as "%20".
                    term= URLEncoder.encode(term,"UTF-8");
                    if (isHashtag) {
                        encodedTag = URLEncoder.encode(hashtag,"UTF-8").replace("+", "%20");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Nothing happens, not even a message, when offline or when the box is empty. Only
                // the raw box text is checked, not the encoded term.
                if (checkNetworkConnection.haveNetworkConnection() && !searchEt.getText().toString().isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    // Empties the list the current adapter shows while the spinner is visible; the
                    // task later replaces searchList with its own list.
                    searchList.clear();

                    if (isHashtag) {
                        new GetHashtagSearchResult().execute(encodedTag);
                    } else {
                        new GetSearchResult().execute(term);
                    }
                }
            }
        });

    }

    private class GetSearchResult extends AsyncTask<String, Void, Void> {

        /**
         * noPosts starts true and turns false only when the response holds at least one post.
         */
        Boolean serverDown = false, noPosts = true;
        String url = "";
        int resultCount = 0;

        ArrayList<PostsModel> tempList = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            // Only the base URL is set here; doInBackground appends the encoded term.
            url = Urls.BASE_URL;
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                url = url + "posts/search.json?term=" + params[0];
                JsonParser jsonParser = new JsonParser(SearchPosts.this);
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);

                if (jsonObject != null) {
                    resultCount = jsonObject.getInt("result_count");
                    Log.d("Search response obj - ", jsonObject.toString());

                    JSONArray jsonArray = jsonObject.getJSONArray("posts");

                    if (jsonArray.length() != 0) {
                        noPosts = false;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            PostsModel postsModel = new PostsModel();

                            JSONObject obj = jsonArray.getJSONObject(i);

                            postsModel.setYocketerName(obj.getJSONObject("user").getString("name"));
                            postsModel.setMessage(obj.getString("content"));

                            // For a JSON null, getString gives the text "null", so a result with
                            // no parent keeps its own id; any other result takes parent_id.
                            if (obj.getString("parent_id").equals("null")) {
                                postsModel.setPostId(obj.getString("id"));
                            } else {
                                postsModel.setPostId(obj.getString("parent_id"));
                            }

                            postsModel.setDate_string(obj.getString("posted_at"));
                            postsModel.setColor(obj.getJSONObject("post_category").getString("label_colour"));
                            postsModel.setCategory(obj.getJSONObject("post_category").getString("name"));

                            SessionManagement session = new SessionManagement(SearchPosts.this);
                            postsModel.setYocketer_id(obj.getString("posted_by"));

                            // Posts by the logged-in user show "You" as the author, which replaces
                            // the name set at the start of the loop.
                            if (obj.getString("posted_by").equals(session.getUserId())) {
                                postsModel.setYocketerName("You");
                            } else {
                                postsModel.setYocketerName(obj.getJSONObject("user").getString("name"));
                            }

                            tempList.add(postsModel);
                        }

                    }

                } else {
                    serverDown = true;
                }

            } catch (Exception e) {
                // An exception is only logged and serverDown stays false, so the screen shows "No
                // results found" or the posts parsed before the failure.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The field now points at this task's list, and the adapter built below reads it.
            searchList = tempList;
            Log.d("No posts - ", String.valueOf(noPosts));

            if (!serverDown) {

                // An empty posts array lands here; a null response goes to the error branch below.
                if (noPosts) {
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                    helpLayout.setText("\uf11a", "No results found");
                } else {

                    noResultsLayout.setVisibility(View.GONE);
                    // The adapter swap runs in a Runnable posted to the RecyclerView. Each search
                    // installs a new adapter with the header "Search results".
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            adapterPosts = new AdapterSearchPosts(SearchPosts.this, searchList, "Search results");
                            recyclerView.setAdapter(adapterPosts);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
                helpLayout.somethingWentWrong();
            }
        }
    }

    /**
     * Loads the discussions for one tag; the tag arrives already URL-encoded as params[0].
     */
    private class GetHashtagSearchResult extends AsyncTask<String, Void, Void> {

        Boolean serverDown = false, noPosts = true;
        String url = "";

        ArrayList<PostsModel> tempList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            url = Urls.BASE_URL;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Example: the tag "gre" requests hashtags/view/gre.json after the base URL.
                url = url + "hashtags/view/" + params[0] + ".json";
                JsonParser jsonParser = new JsonParser(SearchPosts.this);
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);

                if (jsonObject != null) {

                    Log.d("# Search response obj ", jsonObject.toString());

                    // Each "discussions" entry carries post_id plus a nested "post" object, which
                    // holds the fields read below.
                    JSONArray jsonArray = jsonObject.getJSONArray("discussions");

                    if (jsonArray.length() != 0) {
                        noPosts = false;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            PostsModel postsModel = new PostsModel();

                            JSONObject obj = jsonArray.getJSONObject(i);

                            postsModel.setPostId(obj.getString("post_id"));

                            JSONObject objPost = obj.getJSONObject("post");

                            postsModel.setCategory(objPost.getJSONObject("post_category").getString("name"));
                            postsModel.setDate_string(objPost.getString("posted_at"));
                            postsModel.setColor(objPost.getJSONObject("post_category").getString("label_colour"));

                            postsModel.setYocketer_id(objPost.getString("posted_by"));

                            SessionManagement session = new SessionManagement(SearchPosts.this);

                            // Same "You" substitution as the text search, using posted_by from the
                            // nested post.
                            if (objPost.getString("posted_by").equals(session.getUserId())) {
                                postsModel.setYocketerName("You");
                            } else {
                                postsModel.setYocketerName(objPost.getJSONObject("user").getString("name"));
                            }

                            // The message is the first post_contents entry. An empty array throws,
                            // and the catch below ends parsing.
                            JSONArray contArray = objPost.getJSONArray("post_contents");
                            JSONObject contObj = contArray.getJSONObject(0);
                            postsModel.setMessage(contObj.getString("content"));

                            tempList.add(postsModel);

                        }

                    }

                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                // As in the text search, an exception is only logged and serverDown stays false.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            searchList = tempList;
            Log.d("No posts - ", String.valueOf(noPosts));

            if (!serverDown) {

                if (noPosts) {
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                    helpLayout.setText("\uf11a", "No results found");
                } else {

                    noResultsLayout.setVisibility(View.GONE);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // The header reads the hashtag field when the Runnable runs, so it
                            // shows the unencoded tag.
                            adapterPosts = new AdapterSearchPosts(SearchPosts.this, searchList, "Showing all discussions tagged with #" + hashtag);
                            recyclerView.setAdapter(adapterPosts);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                // A null response shows the error layout in place of the list.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
                helpLayout.somethingWentWrong();
            }

        }
    }
}
