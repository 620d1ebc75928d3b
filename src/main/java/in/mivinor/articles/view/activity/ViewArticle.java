/*
 * Shows one article fetched from the server by id. The id comes from an "article_id" extra or from
 * the end of a VIEW deep link. onCreate resolves the id, and articleDetailRequest then enqueues a
 * Retrofit call. Its success callback fills the header, the HTML body, the tags and the author and
 * similar-article lists, registers these articles with Firebase App Indexing and starts a view
 * action that onStop ends. The loaded Article and the fields that initializeDataForIntent copies
 * from it are shared state for the click handlers, the share menu and the recommend flow.
 * onDestroy cancels a pending detail call.
 */
package in.mivinor.articles.view.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.articles.adapter.AdapterAuthorArticle;
import in.mivinor.articles.adapter.AdapterSimilarArticles;
import in.mivinor.articles.adapter.ArticleTagsAdapter;
import in.mivinor.articles.api.ArticleApiInterface;
import in.mivinor.articles.model.Article;
import in.mivinor.articles.model.ArticleDetailResponse;
import in.mivinor.articles.model.AuthorArticle;
import in.mivinor.articles.model.PostArticle;
import in.mivinor.articles.model.SimilarArticle;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ViewArticle extends AppCompatActivity {

    private static final String TAG = ViewArticle.class.getSimpleName();
    /**
     * Zero means no article id was resolved, and onCreate then sends no detail request.
     */
    private int article_id = 0;
    /**
     * Until a load succeeds, categoryId, category, authorId, author and totalRecommend keep these
     * defaults. Clicks made before that send 0, an empty name or a null author along.
     */
    private long categoryId = 0;
    private String category = "";
    private long authorId;
    private String author = "";
    /**
     * The recommendation count as loaded, taken from the size of the article's response list.
     * recommendButtonClick shows this value plus one without changing it, so a failed post can
     * restore the text from it.
     */
    private long totalRecommend;
    /**
     * Null until a detail response succeeds. onStop and authorViewClick test for null before they
     * use it.
     */
    private Article article;
    AnimationDrawable frameAnimation;
    SessionManagement sessionManagement;
    ImageView articleImage, authorLogo, mivinorLoading;
    TextView viewsTv, signUpButton, recommendText, articleDateTv, header, similarArticleheader, authorBio, authorNameTv;
    TextView titleTv, categoryTv;
    View recommendBtn;
    RecyclerView similarArticleRV, authorArticleRV, articleTagsRv;
    Tracker tracker;
    NestedScrollView nestedScrollView;
    /**
     * Kept so that onDestroy can cancel an in-flight request. The failure callback then sees a
     * cancelled call and leaves the views alone.
     */
    private Call<ArticleDetailResponse> articleDetailCall;

    //variable to hold url for share option module
    String shareUrl = Urls.ARTICLE_BASE_INDEXING_URL;

    //Web View
    WebView webView;

    /**
     * Looks up the views that setOnClickListeners needs, among others. It has to run after
     * setContentView and before setOnClickListeners, or recommendBtn and signUpButton would still
     * be null when their listeners are set.
     */
    private void initializeView() {
        similarArticleRV = findViewById(R.id.recyclerViewSimilarArticles);
        authorArticleRV = findViewById(R.id.recyclerViewAuthorArticles);
        categoryTv = findViewById(R.id.article_category);
        recommendText = findViewById(R.id.number_of_recommendations);
        viewsTv = findViewById(R.id.views_text);
        recommendBtn = findViewById(R.id.recommendBtn);
        titleTv = findViewById(R.id.article_title);
        authorNameTv = findViewById(R.id.author_name_2);
        articleDateTv = findViewById(R.id.article_date);
        signUpButton = findViewById(R.id.signUpButton);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        header = findViewById(R.id.author_articles_header);
        similarArticleheader = findViewById(R.id.similar_articles_header);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_article);

        initializeView();
        // Listeners are attached before any data arrives. Taps before loading use the default
        // field values.
        setOnClickListeners();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        //Init and enable crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // The action bar is non-null here only because the toolbar was installed just above. The
        // up arrow is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManagement = new SessionManagement(this);

        //Views for article header contents
        articleImage = findViewById(R.id.article_image);
        mivinorLoading = findViewById(R.id.mivinorLoading);
        authorLogo = findViewById(R.id.author_logo_2);
        authorBio = findViewById(R.id.author_bio);

        //WebView
        webView = findViewById(R.id.contentWebView);
        articleTagsRv = findViewById(R.id.article_tag_list);

        // The whole article body stays hidden until a successful response makes it visible. On a
        // failure the error fragment in fragContainer is shown instead.
        nestedScrollView.setVisibility(View.GONE);
        // This may finish the activity and start another one, for example the login screen for a
        // guest on a deep link. In those paths article_id stays 0, so the request below is
        // skipped.
        extractArticleIdFromIntent(getIntent());

        // When online with an id of 0 nothing happens: no loader, no request, and the scroll view
        // stays hidden.
        if (Util.isConnected(this)) {
            if (article_id != 0) {
                articleDetailRequest();
            }
        } else {
            Fragment errorFragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putString("errorAction", "no_action");
            args.putString("errorIcon", "\uf12a");
            args.putString("errorText", getString(R.string.no_internet));
            errorFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, errorFragment).commitAllowingStateLoss();
        }
        // Obtain the shared Tracker instance.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        // The tracker is only read in onResume. onResume runs after onCreate returns, so it is set
        // by then.
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

    }

    /**
     * The loader runs as a frame animation drawable set as the view's background. The start is
     * posted so that it runs after the view is attached. The runnable checks visibility so that a
     * stop that has already hidden the view wins.
     */
    private void startMivinorAnimation() {

        mivinorLoading.setBackgroundResource(R.drawable.anim);
        mivinorLoading.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                if (mivinorLoading.getVisibility() == View.VISIBLE)
                    frameAnimation.start();
            }
        });

    }

    /**
     * frameAnimation is assigned only inside the posted runnable, so it is null until that has
     * run. The view is hidden first, and the posted start then does not start a hidden loader.
     */
    private void stopMivinorAnimation() {

        mivinorLoading.setVisibility(View.GONE);
        if (frameAnimation != null && frameAnimation.isRunning())
            frameAnimation.stop();

    }

    /**
     * Starts the loader and then asynchronously fetches the article by article_id. An empty
     * parameter map is passed to ApiClient. Retrofit on Android delivers both callbacks on the
     * main thread, so they can touch the views directly.
     */
    public void articleDetailRequest() {

        startMivinorAnimation();

        HashMap<String, String> params = new HashMap<>();

        Retrofit retrofit = ApiClient.makeAPICall(ViewArticle.this, params);
        ArticleApiInterface articleApiInterface = retrofit.create(ArticleApiInterface.class);
        Call<ArticleDetailResponse> call = articleApiInterface.getArticleDetails(article_id);
        articleDetailCall = call;
        call.enqueue(new Callback<ArticleDetailResponse>() {
            @Override
            public void onResponse(Call<ArticleDetailResponse> call, Response<ArticleDetailResponse> response) {

                // The loader is stopped on every response, successful or not, before anything else
                // is done.
                stopMivinorAnimation();

                // On a non-success response nothing is filled in, the scroll view stays hidden and
                // the error fragment is shown.
                if (response.isSuccessful()) {
                    // body() is read without a null check, so a successful response is expected to
                    // carry a body with an article.
                    article = response.body().getArticle();

                    //update Shareable Url
                    shareUrl += article.getArticleCategory().getUrlAlias() + "/" + article.getUrlAlias() + "-" + article.getId();
                    // shareUrl began as the indexing base URL, and this appends the category
                    // alias, "/", the article alias, "-" and the id. For alias "study", alias
                    // "visa-tips" and id 42 it ends in "study/visa-tips-42".
                    // extractArticleIdFromIntent reads the 42 back after the last '-'.
                    Util.debugLog(TAG, "Share url " + shareUrl);

                    // ------------------- App Indexing ---------------------
                    Indexable.Builder indexableBuilder = new Indexable.Builder()
                            .setName(article.getTitle())
                            .setUrl(Urls.ARTICLE_BASE_INDEXING_URL + article.getArticleCategory().getUrlAlias() + "/" + article.getUrlAlias() + "-" + article.getId())
                            .setDescription(article.getMetadesc());


                    // This has to run before the views below. showAuthorArticleView reads
                    // author, and the recommend count text reads totalRecommend.
                    initializeDataForIntent(article);
                    //Setting article tags
                    if (article.getArticleTags().size() > 0) {
                        // The tags are laid out as wrapping chips, and each line starts at the
                        // start edge.
                        ArticleTagsAdapter adapter = new ArticleTagsAdapter(ViewArticle.this, article.getArticleTags());
                        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(ViewArticle.this);
                        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                        articleTagsRv.setLayoutManager(layoutManager);
                        articleTagsRv.setAdapter(adapter);
                    } else
                        articleTagsRv.setVisibility(View.GONE);

                    // Without an image URL the header image keeps its layout visibility and the
                    // index entry gets no image.
                    if (article.getImageUrl() != null) {
                        articleImage.setVisibility(View.VISIBLE);

                        indexableBuilder.setImage(Urls.ARTICLE_BASE_URL + article.getImageUrl());

                        Glide.with(ViewArticle.this)
                                .load(Urls.ARTICLE_BASE_URL + article.getImageUrl())
                                .centerCrop()
                                .into(articleImage);
                    }

                    // The article is indexed only after the optional image has been added to the
                    // builder.
                    FirebaseAppIndex.getInstance().update(
                            indexableBuilder
                                    .build());
                    // A view action starts here, and onStop ends the same action.
                    // getArticleViewAction rebuilds an equal action from the stored article.
                    FirebaseUserActions.getInstance().start(getArticleViewAction(article));

                    // Until the profile picture loads, and if it fails, the default placeholder is
                    // shown.
                    Glide.with(ViewArticle.this)
                            .load(Urls.ARTICLE_BASE_PROFILE_URL + article.getAuthor().getProfilePictureUrl())
                            .placeholder(R.drawable.default_yocketer)
                            .into(authorLogo);

                    // The body HTML is rendered in the WebView and not in a TextView, so the
                    // article's own markup and the asset font apply.
                    setArticleWebView(article.getContent());
                    titleTv.setText(article.getTitle());
                    setTitle(article.getTitle());
                    authorNameTv.setText(article.getAuthor().getName());

                    // An empty or null bio leaves the text view as it was. API 24 and later use
                    // the flag overload of fromHtml, and older versions use the one-argument form.
                    if (!TextUtils.isEmpty(article.getAuthor().getBio())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            authorBio.setText(Html.fromHtml(article.getAuthor().getBio(), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            authorBio.setText(Html.fromHtml(article.getAuthor().getBio()));
                        }
                    }

                    articleDateTv.setText(formatDate(article.getCreatedAt()));
                    categoryTv.setText(article.getArticleCategory().getName());

                    nestedScrollView.setVisibility(View.VISIBLE);
                    // totalRecommend was filled by initializeDataForIntent above, so this shows
                    // the loaded count.
                    recommendText.setText(totalRecommend + " recommended");
                    viewsTv.setText(article.getViews() + " views");

                    // Similar articles are listed and indexed only when the list is non-empty.
                    // Each index entry gets an image and a description only when those values are
                    // non-null.
                    if (!article.getSimilarArticles().isEmpty()) {
                        showSimilarArticleView(article.getSimilarArticles());

                        // ------------------- App Indexing ---------------------
                        FirebaseAppIndex similarArticleIndex = FirebaseAppIndex.getInstance();
                        for (SimilarArticle similarArticle : article.getSimilarArticles()) {
                            Indexable.Builder similarArticleBuilder = new Indexable.Builder()
                                    .setName(similarArticle.getTitle())
                                    .setUrl(Urls.ARTICLE_BASE_INDEXING_URL + similarArticle.getArticleCategory().getUrlAlias() + "/" + similarArticle.getUrlAlias() + "-" + similarArticle.getId());

                            if (similarArticle.getImageUrl() != null)
                                similarArticleBuilder.setImage(Urls.ARTICLE_BASE_URL + similarArticle.getImageUrl());

                            if (similarArticle.getMetadesc() != null)
                                similarArticleBuilder.setDescription(similarArticle.getMetadesc());

                            similarArticleIndex.update(similarArticleBuilder.build());
                        }

                    }
                    // The author's other articles are indexed with name and URL only. Their URLs
                    // follow the same alias-and-id pattern as the main article.
                    if (!article.getAuthorArticles().isEmpty()) {
                        showAuthorArticleView(article);

                        // ------------------- App Indexing ---------------------
                        FirebaseAppIndex authorArticleIndex = FirebaseAppIndex.getInstance();
                        for (AuthorArticle authorArticle : article.getAuthorArticles()) {
                            Indexable authorArticleIndexable = new Indexable.Builder()
                                    .setName(authorArticle.getTitle())
                                    .setUrl(Urls.ARTICLE_BASE_INDEXING_URL + authorArticle.getArticleCategory().getUrlAlias() + "/" + authorArticle.getUrlAlias() + "-" + authorArticle.getId())
                                    .build();
                            authorArticleIndex.update(authorArticleIndexable);
                        }
                    }
                    // The recommend button depends on both login state and whether this user has
                    // already recommended the article.
                    toggleRecommendSignUpButton(sessionManagement.isLoggedIn(), article.isRecommended());
                } else {
                    // Non-success HTTP codes are sent to the shared failure path. That call is not
                    // cancelled, so the error fragment is shown.
                    onFailure(call, new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ArticleDetailResponse> call, Throwable t) {

                // A call cancelled in onDestroy ends here. Returning early avoids touching views
                // and fragments of a destroyed activity.
                if (call.isCanceled())
                    return;
                stopMivinorAnimation();

                Fragment errorFragment = new ErrorFragment();
                Bundle args = new Bundle();
                args.putString("errorAction", "no_action");
                args.putString("errorIcon", "\uf0f4");
                args.putString("errorText", getString(R.string.something_is_wrong));
                errorFragment.setArguments(args);
                // commitAllowingStateLoss lets the fragment commit even if the callback arrives
                // after the activity state has been saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, errorFragment).commitAllowingStateLoss();

            }
        });

    }

    /**
     * Builds the view action from the same URL pattern used for indexing and sharing. onStop can
     * rebuild an equal action to end the one started on load.
     */
    public Action getArticleViewAction(Article article) {
        return Actions.newView(article.getTitle(),
                Urls.ARTICLE_BASE_INDEXING_URL + article.getArticleCategory().getUrlAlias() + "/" + article.getUrlAlias() + "-" + article.getId());
    }


    /**
     * Copies the category, author and recommendation count into fields. The click handlers,
     * showAuthorArticleView and the recommend flow read these fields and not the article itself.
     */
    private void initializeDataForIntent(Article article) {
        categoryId = article.getArticleCategory().getId();
        category = article.getArticleCategory().getName();
        authorId = article.getAuthor().getId();
        author = article.getAuthor().getName();
        totalRecommend = article.getArticleResponses().size();
        Log.d("Author id " + authorId, " for " + author);
    }

    /**
     * The header text uses the author field, so initializeDataForIntent must have run first.
     * Nested scrolling is turned off so that the list scrolls with the outer NestedScrollView.
     */
    private void showAuthorArticleView(Article article) {

        header.setVisibility(View.VISIBLE);
        authorArticleRV.setVisibility(View.VISIBLE);

        header.setText("More by " + author);
        authorArticleRV.setLayoutManager(new LinearLayoutManager(this));
        authorArticleRV.setAdapter(new AdapterAuthorArticle(this, article.getAuthorArticles()));
        authorArticleRV.setNestedScrollingEnabled(false);
    }

    /**
     * The header and list become visible only when this method is called, that is when similar
     * articles exist. Nested scrolling is off for the same reason as the author list.
     */
    private void showSimilarArticleView(List<SimilarArticle> similarArticles) {

        similarArticleheader.setVisibility(View.VISIBLE);
        similarArticleRV.setVisibility(View.VISIBLE);

        similarArticleRV.setLayoutManager(new LinearLayoutManager(this));
        similarArticleRV.setAdapter(new AdapterSimilarArticles(similarArticles, this));
        similarArticleRV.setNestedScrollingEnabled(false);
    }

    /**
     * All four handlers delegate to public methods, so the click behaviour can also be reached
     * without the views.
     */
    private void setOnClickListeners() {

        findViewById(R.id.categoryLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryViewClick();
            }
        });

        findViewById(R.id.author_layout_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorViewClick();
            }
        });

        recommendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendButtonClick();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpButtonClick();
            }
        });

    }

    /**
     * Opens the article list for the loaded category. categoryId is passed as a long extra and the
     * name as a String.
     */
    public void categoryViewClick() {

        Intent intent = new Intent(ViewArticle.this, ListOfArticles.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", category);
        startActivity(intent);
    }

    /**
     * Guests are sent to login. Logged-in users open the author's profile with the id passed as a
     * String. The nickname is added only when an article has loaded.
     */
    public void authorViewClick() {
        if (!sessionManagement.isLoggedIn()) {
            Intent intent = new Intent(ViewArticle.this, LoginMainActivity.class);
            startActivity(intent);
        } else {
            Log.d("Clicked Author id " + authorId, " for " + author);
            Intent intent = new Intent(ViewArticle.this, OthersProfileActivity.class);
            intent.putExtra("user_id", authorId + "");
            intent.putExtra("user_name", author);
            if (article != null) intent.putExtra("user_nickname", article.getAuthor().getNickname());
            startActivity(intent);
        }
    }


    /**
     * Network is checked first. Offline, a snackbar is the only effect, and neither the count nor
     * the server changes.
     */
    public void recommendButtonClick() {

        CheckNetworkConnection isNetworkAvailable = new CheckNetworkConnection(this);
        if (isNetworkAvailable.haveNetworkConnection()) {
            // The displayed count goes up before the server replies. A failed request restores
            // the previous count.
            recommendText.setText((totalRecommend + 1) + " recommended");
            sendUserRecommendData();
            // The circular reveal needs API 21. On older devices the button stays visible after a
            // tap.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                revealAnimation();
        } else
            Snackbar.make(findViewById(R.id.coordinatorLayout), "No internet connection", Snackbar.LENGTH_SHORT).show();


    }

    public void signUpButtonClick() {

        startActivity(new Intent(ViewArticle.this, LoginMainActivity.class));

    }

    /**
     * Logged in and already recommended leaves recommendBtn at whatever visibility it has, and
     * only the sign-up button is hidden. For guests only the sign-up button shows.
     */
    public void toggleRecommendSignUpButton(boolean isLoggedIn, boolean isRecommend) {
        if (isLoggedIn) {
            if (!isRecommend)
                recommendBtn.setVisibility(View.VISIBLE);
            signUpButton.setVisibility(View.GONE);
        } else {
            recommendBtn.setVisibility(View.GONE);
            signUpButton.setVisibility(View.VISIBLE);
        }
    }

    public void setArticleWebView(String contentHtml) {

        webView.getSettings().setLoadWithOverviewMode(true);

        // getColor returns ARGB. For 0xFF112233 toHexString gives "ff112233", and substring(2)
        // drops the alpha to leave "112233" for the color attribute.
        String webData = "<html><head><style type=\"text/css\">\n@font-face {\n    font-family: MyFont;\n    src: url( fonts/muli_regular.ttf)\n}\nbody {\n    font-family: MyFont;\n    font-size: medium;\n}\n</style></head><body><font color=\"#"
                + Integer.toHexString(ContextCompat.getColor(this, R.color.grey_700)).substring(2) + "\">"
                + contentHtml + "</font></body></html>";

        webView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", "");
    }

    /**
     * Turns the server timestamp into a short display date using the default locale. The input
     * needs a numeric zone offset such as +0530 where the pattern has Z. Text that fails to parse
     * is logged and yields an empty string.
     */
    public String formatDate(String date) {
        SimpleDateFormat inputFormator = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat outputFormator = new SimpleDateFormat("d MMM yyyy");
        String date_ = "";
        try {
            date_ = outputFormator.format(inputFormator.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date_;
    }

    /**
     * Collapses the button into its centre and then hides it. For a 200 by 80 button the circle is
     * centred at 100,40 and shrinks from radius 200 to 0. onAnimationEnd sets GONE, so the button
     * does not reappear after the animation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealAnimation() {
        int cx = recommendBtn.getWidth() / 2;
        int cy = recommendBtn.getHeight() / 2;
        int initialRadius = recommendBtn.getWidth();

        Animator anim = ViewAnimationUtils.createCircularReveal(recommendBtn, cx, cy, initialRadius, 0);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recommendBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Posts a recommendation, with response value 1, for this article by the session user. The
     * user id string from the session is parsed as an int. A success changes nothing further. Any
     * failure restores the count text and the button.
     */
    public void sendUserRecommendData() {
        PostArticle postArticle = new PostArticle();
        postArticle.setArticleId(article_id);
        postArticle.setResponse(1);
        postArticle.setUserId(Integer.parseInt(sessionManagement.getUserId()));
        HashMap<String, String> params = new HashMap<>();
        // This map goes to ApiClient and holds the PostArticle's string form under "article". The
        // body itself is sent as the call argument below.
        params.put("article", postArticle + "");

        Retrofit retrofit = ApiClient.makeAPICall(ViewArticle.this, params);
        ArticleApiInterface articleApiInterface = retrofit.create(ArticleApiInterface.class);
        Call<Article> call = articleApiInterface.sendUserRecommended(postArticle);
        call.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                // A non-success code runs the same rollback as a network failure.
                if (!response.isSuccessful())
                    onFailure(call, new Exception("HTTP " + response.code()));
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                recommendText.setText(totalRecommend + " recommended");
                // Shows the button again, because revealAnimation may already have hidden it.
                recommendBtn.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(R.id.coordinatorLayout), "Could not save recommendation", Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Resolves article_id for two entry paths: a VIEW deep link, or an explicit intent with an int
     * extra. Deep links need a logged-in session, and a link whose last segment is "blog" opens
     * the blog list instead.
     */
    protected void extractArticleIdFromIntent(Intent intent) {

        String action = intent.getAction();
        String data = intent.getDataString();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {

            SessionManagement sessionManagement = new SessionManagement(this);
            if (!sessionManagement.isLoggedIn()) {
                finish();
                // finish() only marks the activity to close, so the login screen is still started,
                // and onCreate continues with article_id still 0.
                startActivity(new Intent(getApplicationContext(), LoginMainActivity.class));
            } else {
                if (intent.getData().getLastPathSegment().equals("blog")) {
                    startActivity(new Intent(this, Main2Activity.class).putExtra("fragmentCode", 9));
                    finish();
                } else {
                    // the article id follows the last '-' of the url, before any query string
                    final String last = data.substring(data.lastIndexOf("-") + 1);
                    String[] par = last.split("\\?");
                    // Only a non-empty all-digit segment becomes the id. Anything else sends the
                    // user to the blog list.
                    if (!par[0].isEmpty() && TextUtils.isDigitsOnly(par[0])) {
                        article_id = Integer.parseInt(data.substring(data.lastIndexOf("-") + 1).split("\\?")[0]);
                    } else {
                        startActivity(new Intent(this, Main2Activity.class).putExtra("fragmentCode", 9));
                        finish();
                    }
                }
            }

        } else {
            // An explicit launch without the extra leaves the id at 0, so no article is requested.
            article_id = getIntent().getIntExtra("article_id", 0);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // article_id is already resolved here, so the screen name carries the id that was
        // requested. The default of 0 is used when none was resolved.
        tracker.setScreenName("Reading article - " + article_id);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onStop() {
        // A view action was started only if an article loaded, so it is ended only in that case.
        if (article != null)
            FirebaseUserActions.getInstance().end(getArticleViewAction(article));
        super.onStop();
    }

    // share button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_showprofile, menu);

        // Returning true shows the inflated menu, which holds the share item handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation just closes this screen. It does not rebuild a parent stack.
                finish();
                break;
            case R.id.menu_item_share:
                // The message uses shareUrl, so before a load it holds only the base indexing URL.
                String shareMessage = "Check out this article on Abroadly" + ":\n";

                shareMessage += shareUrl + "\n\nDownload 'The most useful app for your study abroad journey'" + " now -" + " : http://abroadly-app.example/get-app";

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }

        // After handling the item, the method still falls through to the superclass and returns
        // its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes Retrofit report a cancelled call to onFailure, which returns at once.
        if (articleDetailCall != null)
            articleDetailCall.cancel();
        super.onDestroy();
    }

}
