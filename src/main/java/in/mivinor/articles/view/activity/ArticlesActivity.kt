/*
 * Shows article categories as swipeable tabs under a collapsing header whose title and background
 * image follow the selected page, and opens a list of articles for the chosen category. onCreate
 * checks connectivity, then either sends undergraduate sessions straight to one fixed category
 * list or starts the category request; offline it hides the header and shows an error fragment
 * instead. requestArticleCategoryData plays a frame-animation loader, and its callback stops the
 * loader, fills categoryList, builds the pager adapter and tabs, and registers articles with
 * Firebase App Indexing, falling back to the error fragment on any failure. The page listener and
 * the read-all button both read categoryList, so both depend on that request having succeeded.
 */
package `in`.mivinor.articles.view.activity

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import `in`.mivinor.R
import `in`.mivinor.articles.adapter.SectionsPagerAdapter
import `in`.mivinor.articles.api.ArticleApiInterface
import `in`.mivinor.articles.model.ArticleCategory
import `in`.mivinor.articles.model.ArticleCategoryResponse
import `in`.mivinor.fragments.ErrorFragment
import `in`.mivinor.network.ApiClient
import `in`.mivinor.network.CheckNetworkConnection
import `in`.mivinor.network.Urls
import `in`.mivinor.utils.GoogleAnalyticsApp
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.view.textview.CustomTextView
import java.io.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticlesActivity : AppCompatActivity() {
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    private var session: SessionManagement? = null
    internal var tracker: Tracker? = null
    internal var frameAnimation: AnimationDrawable? = null

    /**
     * Starts as an empty list rather than null and is replaced by the list from the response body,
     * which may itself be null.
     */
    private var categoryList: List<ArticleCategory>? = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_articles)
        setSupportActionBar(findViewById<View>(R.id.article_toolbar) as Toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        initialize()

        if (CheckNetworkConnection(this@ArticlesActivity).haveNetworkConnection()) {

            // session is only non-null because initialize() ran just above. Undergraduate sessions
            // skip the category request entirely, so this activity's pager and tabs stay empty for
            // them.
            if (session!!.isUnderGrad) {
                getUndergradArticles()
            } else
                requestArticleCategoryData()
        } else {

            // Hiding the header leaves the error fragment in fragContainer as the visible content;
            // plain commit() is used here because onCreate runs before any state has been saved.
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility = View.GONE

            val errorFragment = ErrorFragment()
            val args = Bundle()
            args.putString("errorAction", "no_action")
            args.putString("errorIcon", "\uf12a")
            args.putString("errorText", resources.getString(R.string.no_internet))
            errorFragment.arguments = args
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragContainer, errorFragment)
                    .commit()
        }

        // The tracker is obtained here, before onResume, which sends the screen view through it.
        tracker = (application as GoogleAnalyticsApp).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER)

        findViewById<CustomTextView>(R.id.read_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Any exception is discarded, for example indexing the still-empty categoryList
                // when the button is tapped before the request returns, so such a tap has no
                // effect.
                try {
                    readAllButtonClicked()
                } catch (e: Exception) {
                }

            }
        })

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The adapter was built from this same list, so a page position is also the index
                // of its category.
                setViewPageBackgroundAndTitle(categoryList!![position])
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Called once for page 0 after the categories load and again on every page change; the image
     * URL is the category base URL with bgImage appended.
     */
    fun setViewPageBackgroundAndTitle(category: ArticleCategory) {
        findViewById<CustomTextView>(R.id.categoryTitle).setText(category.name)
        Glide.with(this).load(Urls.ARTICLE_CATEGORY_BASE_URL + category.bgImage).into(findViewById<View>(R.id.category_background) as ImageView)
    }

    fun readAllButtonClicked() {
        var category: ArticleCategory? = null
        if (categoryList != null) {
            // Uses the category of the page currently shown; if categoryList is null, every extra
            // below is null.
            category = categoryList!![findViewById<ViewPager>(R.id.viewpager).currentItem]

        }
        val intent = Intent(this, ListOfArticles::class.java)
        // The cast makes Kotlin choose the Serializable overload of putExtra, which accepts the
        // value even when it is null.
        intent.putExtra("category_id", (if (category != null) category.id else null) as Serializable?)
        intent.putExtra("category_name", if (category != null) category.name else null)
        intent.putExtra("category_bg_link", if (category != null) category.bgImage else null)
        intent.putExtra("category_url_alias", if (category != null) category.urlAlias else null)

        // The category title is the shared element of the transition, matched by the transition
        // name from resources.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                findViewById(R.id.categoryTitle),
                getString(R.string.article_text_transition)
        )


        startActivity(intent, options.toBundle())


    }

    /**
     * Opens the list with a fixed id and name only; no background link, URL alias or
     * shared-element transition is passed.
     */
    fun getUndergradArticles() {
        val intent = Intent(this, ListOfArticles::class.java)
        intent.putExtra("category_id", 39L)
        intent.putExtra("category_name", "SAT / ACT Prep Guide")
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so each resume counts as a separate screen view.
        tracker?.setScreenName("Articles Tabs")
        tracker?.send(HitBuilders.ScreenViewBuilder().build())
    }

    fun requestArticleCategoryData() {

        // Every callback path below calls stopMivinorAnimation, whether the request succeeds,
        // returns an error status or fails.
        startMivinorAnimation()

        val retrofit = ApiClient.makeAPICall(
                this@ArticlesActivity, HashMap())

        val aai = retrofit?.create(ArticleApiInterface::class.java)

        val categories = aai?.articleCategories
        // The call runs asynchronously; Retrofit on Android delivers onResponse and onFailure on
        // the main thread, which is why they can touch views directly.
        categories?.enqueue(object : Callback<ArticleCategoryResponse> {
            override fun onResponse(call: Call<ArticleCategoryResponse>, response: Response<ArticleCategoryResponse>) {

                stopMivinorAnimation()
                if (response.isSuccessful) {
                    try {

                        // An empty body makes the !! throw, which lands in the catch below and
                        // shows the error fragment.
                        categoryList = response.body()!!.articleCategoryList
                        if (categoryList != null) {

                            if (findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar) != null) {
                                findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility = View.VISIBLE
                            }

                            // The session is marked as having viewed articles only once a category
                            // list has actually arrived.
                            session?.setIsArticleViewed(true)

                            mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, categoryList)
                            findViewById<ViewPager>(R.id.viewpager).adapter = mSectionsPagerAdapter
                            mSectionsPagerAdapter!!.notifyDataSetChanged()

                            // The tabs take their titles from the adapter, so this must follow
                            // setting the pager's adapter.
                            findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.viewpager))

                            // An empty category list makes this index throw, which also falls
                            // through to the catch below.
                            setViewPageBackgroundAndTitle(categoryList!![0])
                            val firebaseAppIndex = FirebaseAppIndex.getInstance()

                            // Register every article of every category with Firebase App Indexing
                            for (category in categoryList!!) {
                                // Categories without an articles list are skipped rather than
                                // failing the whole loop.
                                if (category.articles == null) {
                                    continue
                                }

                                for (article in category.articles!!) {
                                    // Each URL is the indexing base URL, the category alias, a
                                    // slash, the article alias, a dash and the id; a category
                                    // alias "tips", an article alias "essay" and id 7 give the
                                    // base followed by "tips/essay-7".
                                    firebaseAppIndex.update(Indexable.Builder()
                                            .setName(article.title)
                                            .setUrl((Urls.ARTICLE_BASE_INDEXING_URL + category.urlAlias + "/" + article.urlAlias + "-" + article.id)).build()

                                    )
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // Any exception while reading the body, building the tabs or indexing
                        // replaces the content with a generic error message.
                        e.printStackTrace()

                        if (findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar) != null) {
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility = View.GONE
                        }

                        val errorFragment = ErrorFragment()
                        val args = Bundle()
                        args.putString("errorAction", "no_action")
                        args.putString("errorIcon", "\uf0f4")
                        args.putString("errorText", "Something Went Wrong, Please try again.")
                        errorFragment.arguments = args
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.fragContainer, errorFragment)
                                .commitAllowingStateLoss()

                    }

                } else {
                    // A response with a non-success status code gets the same error screen, with
                    // its text taken from string resources.
                    if (findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar) != null) {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility = View.GONE
                    }

                    val errorFragment = ErrorFragment()
                    val args = Bundle()
                    args.putString("errorAction", "no_action")
                    args.putString("errorIcon", "\uf0f4")
                    args.putString("errorText", resources.getString(R.string.something_is_wrong))
                    errorFragment.arguments = args
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragContainer, errorFragment)
                            .commitAllowingStateLoss()
                }
            }

            override fun onFailure(call: Call<ArticleCategoryResponse>, t: Throwable) {
                // Network or conversion failures hide the loader and header and show the same
                // error fragment as an error status.
                stopMivinorAnimation()
                if (findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar) != null) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility = View.GONE
                }

                val errorFragment = ErrorFragment()
                val args = Bundle()
                args.putString("errorAction", "no_action")
                args.putString("errorIcon", "\uf0f4")
                args.putString("errorText", resources.getString(R.string.something_is_wrong))
                errorFragment.arguments = args
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fragContainer, errorFragment)
                        .commitAllowingStateLoss()
            }
        })

    }

    fun startMivinorAnimation() {
        // The animation drawable is set as the view's background; it is read back and started in a
        // runnable posted to the view, so it starts after the view is attached.
        findViewById<ImageView>(R.id.mivinorAnimation).setBackgroundResource(R.drawable.anim)
        findViewById<ImageView>(R.id.mivinorAnimation).post {
            frameAnimation = findViewById<ImageView>(R.id.mivinorAnimation).background as AnimationDrawable
            if (findViewById<ImageView>(R.id.mivinorAnimation).visibility == View.VISIBLE)
                frameAnimation!!.start()
        }
    }

    fun stopMivinorAnimation() {
        try {
            // frameAnimation is assigned only inside the posted runnable, so it can still be null
            // if the response comes back first; the view is hidden first, and the posted start
            // then does not start a hidden loader.
            findViewById<ImageView>(R.id.mivinorAnimation).visibility = View.GONE
            // Comparing against true treats a still-null frameAnimation as not running.
            if (frameAnimation?.isRunning == true)
                frameAnimation!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Must run before onCreate dereferences session, since session is created only here.
     */
    private fun initialize() {
        title = "Articles"
        session = SessionManagement(this)
    }
}
