/*
 * Shows article categories as swipeable tabs under a collapsing header whose title and background
 * image follow the selected page. onCreateView binds the views and, when a network connection
 * exists, requests the category list; otherwise it hides the header and shows an error fragment
 * instead. The asynchronous reply replaces categoryList, builds the pager adapter and registers
 * each article with Firebase App Indexing. The page listener and the read-all button both index
 * into that shared list by pager position. A frame-animation loader runs from the request until a
 * reply or failure arrives.
 */
package in.mivinor.articles.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import in.mivinor.R;
import in.mivinor.articles.adapter.SectionsPagerAdapter;
import in.mivinor.articles.api.ArticleApiInterface;
import in.mivinor.articles.model.Article;
import in.mivinor.articles.model.ArticleCategory;
import in.mivinor.articles.model.ArticleCategoryResponse;
import in.mivinor.articles.view.activity.ListOfArticles;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleTabs extends Fragment {
    /**
     * Starts empty and is replaced as a whole by the server's list; pager positions index straight
     * into it, so it must match the adapter built from it.
     */
    private List<ArticleCategory> categoryList = new ArrayList<>();
    private static final String TAG = ArticleTabs.class.getSimpleName();

    private SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    TextView categoryTitle;
    TextView readAll;
    ImageView categoryBackground;
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Pages are nested in this fragment through the child manager, while error screens go through
     * the manager that holds this fragment.
     */
    FragmentManager childFragmentManager;
    FragmentManager errorFragmentManager;

    TabLayout tabLayout;
    private SessionManagement session;
    Tracker tracker;
    ImageView mivinorAnimation;
    AnimationDrawable frameAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_tabs, container, false);
        childFragmentManager = getChildFragmentManager();
        // Replacing fragContainer through this manager swaps content at the host level rather than
        // inside this fragment's own view.
        errorFragmentManager = getFragmentManager();

        getActivity().setTitle("Articles");
        session = new SessionManagement(getActivity());
        mivinorAnimation = rootView.findViewById(R.id.mivinorAnimation);
        categoryBackground = rootView.findViewById(R.id.categoryBackground);
        mViewPager = rootView.findViewById(R.id.container);
        tabLayout = rootView.findViewById(R.id.tabs);
        categoryTitle = rootView.findViewById(R.id.categoryTitle);
        collapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbarLayout);
        readAll = rootView.findViewById(R.id.readAll);

        // Check for a network connectivity
        CheckNetworkConnection networkConnection = new CheckNetworkConnection(getContext());
        // The request is sent only when connected; the offline branch shows the error without
        // making any call.
        if(networkConnection.haveNetworkConnection()) {
            requestArticleCategoryData();
        } else {
            // Hiding the header keeps the empty tab strip and title from showing alongside the
            // error.
            collapsingToolbarLayout.setVisibility(View.GONE);
            Fragment fragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putString("errorAction", "no_action");
            args.putString("errorIcon", "\uf12a");
            args.putString("errorText", getString(R.string.no_internet));
            fragment.setArguments(args);
            errorFragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commit();
        }

        // The cast requires the Application to be a GoogleAnalyticsApp; the tracker obtained here
        // is used in onResume, which runs after view creation.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp)getActivity().getApplication();
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Listeners are attached here because the fields they use were bound in onCreateView,
        // which runs first.
        readAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readAllButtonClicked();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the header in step with swipes and tab taps; onResponse sets the header
                // for the first category itself.
                ArticleCategory category = categoryList.get(position);
                setViewPageBackgroundAndTitle(category);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void readAllButtonClicked() {
        // The current item is the selected tab's index, so the third tab gives 2 and
        // categoryList.get(2).
        int position = mViewPager.getCurrentItem();
        ArticleCategory category = categoryList.get(position);
        Intent intent = new Intent(getActivity(), ListOfArticles.class);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category_name", category.getName());
        intent.putExtra("category_bg_link", category.getBgImage());
        intent.putExtra("category_url_alias", category.getUrlAlias());
        ActivityOptionsCompat options;
        // Animates categoryTitle into the opened screen as a shared element, matched by the
        // transition name string.
        options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), categoryTitle,getString(R.string.article_text_transition));
        startActivity(intent, options.toBundle());
    }

    public void setViewPageBackgroundAndTitle(ArticleCategory category) {
        categoryTitle.setText(category.getName());
        // The category's background value is appended to the category base URL; Glide is bound to
        // this fragment's lifecycle.
        Glide.with(this).load(Urls.ARTICLE_CATEGORY_BASE_URL + category.getBgImage()).into(categoryBackground);
    }

    public void requestArticleCategoryData() {
        startMivinorAnimation();
        // An empty map, so no extra parameters are passed to the client.
        Map<String, String> params = new HashMap<>();
        ArticleApiInterface client = ApiClient.makeAPICall(getContext(), params).create(ArticleApiInterface.class);
        Call<ArticleCategoryResponse> call = client.getArticleCategories();
        // Retrofit runs the call in the background and delivers both callbacks on the main thread,
        // so the views can be touched directly.
        call.enqueue(new Callback<ArticleCategoryResponse>() {
            @Override
            public void onResponse(Call<ArticleCategoryResponse> call, Response<ArticleCategoryResponse> response) {
                // Stopped first so the loader is hidden on success, error and exception alike.
                stopMivinorAnimation();
                if(response.isSuccessful()) {
                    try {
                        // A null body throws here and is handled by the catch below, which shows
                        // the error screen.
                        categoryList = response.body().getArticleCategoryList();
                        // A null list leaves the loader hidden with neither tabs nor an error
                        // shown.
                        if(categoryList != null) {
                            if(collapsingToolbarLayout != null) {
                                collapsingToolbarLayout.setVisibility(View.VISIBLE);
                            }
                            session.setIsArticleViewed(true);
                            mSectionsPagerAdapter = new SectionsPagerAdapter(childFragmentManager, categoryList);
                            mViewPager.setAdapter(mSectionsPagerAdapter);
                            mSectionsPagerAdapter.notifyDataSetChanged();
                            tabLayout.setupWithViewPager(mViewPager);
                            // An empty list makes get(0) throw, and the catch then replaces the
                            // screen with the error fragment.
                            setViewPageBackgroundAndTitle(categoryList.get(0));

                            // Add the articles for indexing
                            FirebaseAppIndex firebaseAppIndex = FirebaseAppIndex.getInstance();
                            // Categories with no articles are skipped. Each URL is base + category
                            // alias + "/" + article alias + "-" + id; for example, alias "health",
                            // article "sleep-tips" and id 42 give base + "health/sleep-tips-42".
                            for(ArticleCategory category : categoryList) {
                                if (category.getArticles() == null) {
                                    continue;
                                }
                                for (Article article : category.getArticles()) {
                                    firebaseAppIndex.update(new Indexable.Builder()
                                            .setName(article.getTitle())
                                            .setUrl(Urls.ARTICLE_BASE_INDEXING_URL + category.getUrlAlias() + "/" + article.getUrlAlias() + "-" + article.getId())
                                            .build());
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception from reading the body, setting up the pager or indexing
                        // ends here.
                        e.printStackTrace();
                        if(collapsingToolbarLayout != null) {
                            collapsingToolbarLayout.setVisibility(View.GONE);
                        }

                        Fragment fragment = new ErrorFragment();
                        Bundle args = new Bundle();
                        args.putString("errorAction", "no_action");
                        args.putString("errorIcon", "\uf0f4");
                        args.putString("errorText", "Something Went Wrong, Please try again.");
                        fragment.setArguments(args);

                        // A reply can arrive after the fragment is detached; committing a
                        // transaction then is skipped.
                        if(ArticleTabs.this.isAdded()) {
                            errorFragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commit();
                        }
                    }
                } else {
                    // A non-successful HTTP status gets the same error screen as an exception.
                    if(collapsingToolbarLayout != null) {
                        collapsingToolbarLayout.setVisibility(View.GONE);
                    }

                    Fragment fragment = new ErrorFragment();
                    Bundle args = new Bundle();
                    args.putString("errorAction", "no_action");
                    args.putString("errorIcon", "\uf0f4");
                    args.putString("errorText", "Something Went Wrong, Please try again.");
                    fragment.setArguments(args);

                    if(ArticleTabs.this.isAdded()) {
                        errorFragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArticleCategoryResponse> call, Throwable t) {
                // Called when the request could not complete or its response could not be
                // converted.
                stopMivinorAnimation();
                if(collapsingToolbarLayout != null) {
                    collapsingToolbarLayout.setVisibility(View.GONE);
                }

                Fragment fragment = new ErrorFragment();
                Bundle args = new Bundle();
                args.putString("errorAction", "no_action");
                args.putString("errorIcon", "\uf0f4");
                // getString needs an attached fragment, so a detached one passes empty text; the
                // commit below is skipped in that case anyway.
                args.putString("errorText", ArticleTabs.this.isAdded() ? getString(R.string.something_is_wrong) : "");
                fragment.setArguments(args);

                if(ArticleTabs.this.isAdded()) {
                    errorFragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commit();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume sends a screen view, so returning from the article list is counted again.
        tracker.setScreenName("Articles Tabs");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void startMivinorAnimation() {
        // The frames are started in a posted runnable, after the view has been handled by the
        // message queue; the visibility check lets stopMivinorAnimation cancel a start that has
        // not run yet.
        mivinorAnimation.setBackgroundResource(R.drawable.anim);
        mivinorAnimation.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation = (AnimationDrawable) mivinorAnimation.getBackground();
                if (mivinorAnimation.getVisibility() == View.VISIBLE) {
                    frameAnimation.start();
                }
            }
        });
    }

    /**
     * If the reply arrives before the posted start has run, frameAnimation is still null. The
     * view is hidden first, and the posted start then does not start a hidden loader.
     */
    public void stopMivinorAnimation() {
        // Errors while stopping are printed and ignored, so a callback never fails here.
        try {
            mivinorAnimation.setVisibility(View.GONE);
            if (frameAnimation != null && frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
