/*
 * Shows the articles written by one author, whose nickname comes from the fragment arguments. When
 * a connection is available, it starts a frame animation and a background fetch of the author's
 * articles; the result either fills the RecyclerView or reveals the empty-state layout. Each
 * article takes the author's profile picture as its image and the author's name as its byline.
 */
package in.mivinor.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.articles.adapter.AdapterArticles;
import in.mivinor.articles.model.ArticleModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YocketerArticles extends Fragment {

    ImageView mivinorLoading;
    View noArticlesLayout;
    AnimationDrawable frameAnimation;
    RecyclerView recyclerView;

    /**
     * Defaults to an empty string when no arguments are given, in which case the request URL has
     * no nickname segment.
     */
    String nickname="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yocketer_articles,container,false);

        mivinorLoading = (ImageView) view.findViewById(R.id.mivinorLoading);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        noArticlesLayout = view.findViewById(R.id.noArticlesLayout);

        if(getArguments()!=null) {
            nickname = getArguments().getString("user_nickname");
        }

        // Without a connection neither the animation nor the fetch starts, and the views keep
        // their layout defaults.
        if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // The animation starts inside post so it runs once the view is attached and laid out,
            // when AnimationDrawable can actually play.
            mivinorLoading.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                    frameAnimation.start();
                }
            });

            new GetYocketerArticles().execute();

        }

        return view;
    }

    /**
     * Fetches the author's articles into list. Any failure, a null response, or an empty articles
     * array returns false, and onPostExecute then shows the empty-state layout instead of the
     * list.
     */
    class GetYocketerArticles extends AsyncTask<Void, Void, Boolean> {
        ArrayList<ArticleModel> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JsonParser jsonParser = new JsonParser(getActivity());

                String link = Urls.BASE_URL + "profiles/author/"+nickname+".json";
                Log.d("Link: ",link);
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(link);

                if (jsonObject == null) {
                    return false;
                } else {
                    Log.d("Yocketer Articles- ",jsonObject.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("articles");
                    if (jsonArray.length() == 0) {
                        return false;
                    } else {
                        // Author details are read once and copied into every article, so a missing
                        // author object or field makes the whole load fail.
                        JSONObject author = jsonObject.getJSONObject("author");
                        String imgLink = author.getString("profile_picture_url");
                        String authorName = author.getString("name");

                        // The list keeps the order of the server's articles array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            ArticleModel articleModel = new ArticleModel();
                            articleModel.setId(object.getInt("id"));
                            articleModel.setTitle(object.getString("title"));
                            articleModel.setContent(object.getString("excerpt"));
                            articleModel.setImage_link(imgLink);
                            articleModel.setUrl_alias(object.getString("url_alias"));
                            articleModel.setAuthor_name(authorName);
                            articleModel.setDate(object.getString("created_at"));

                            list.add(articleModel);
                        }

                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            //stop anim
            if (frameAnimation != null && frameAnimation.isRunning())
                frameAnimation.stop();
            mivinorLoading.setVisibility(View.GONE);

            // The adapter and layout manager are set only on success. On failure the RecyclerView
            // is hidden and the no-articles view is shown.
            if(aBoolean){
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                AdapterArticles adapterArticles = new AdapterArticles(getActivity(),list);
                recyclerView.setAdapter(adapterArticles);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else{
                recyclerView.setVisibility(View.GONE);
                noArticlesLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
