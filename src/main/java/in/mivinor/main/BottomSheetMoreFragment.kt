/*
 * Builds a "more" bottom sheet with three parts: a sectioned menu whose rows depend on the
 * session's undergrad and login flags, footer icons that open web pages in a browser, and a
 * promotional banner configured through Firebase Remote Config. onViewCreated fills menuItems in
 * display order and hands the list to BottomSheetMoreAdapter, with this fragment as the click
 * callback. A tapped row comes back to OnClick, which dismisses the sheet and then routes the row.
 * Certain titles go to special screens; every other row replaces the main navigation container
 * with the row's fragment. The banner is set up in a fetch callback, so that code can run after
 * the sheet has already been dismissed.
 */
package `in`.mivinor.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import `in`.mivinor.R
import `in`.mivinor.articles.view.activity.ArticleSearchActivity
import `in`.mivinor.articles.view.activity.ArticlesActivity
import `in`.mivinor.articles.view.activity.ListOfArticles
import `in`.mivinor.articles.view.fragment.ArticleTabs
import `in`.mivinor.contactus.view.About
import `in`.mivinor.findprofiles.FindProfiles
import `in`.mivinor.fragments.AccountSettingsFragment
import `in`.mivinor.fragments.BuyEduLoanFragment
import `in`.mivinor.fragments.BuyForexFragment
import `in`.mivinor.fragments.FragmentInsurance
import `in`.mivinor.fragments.LoadWebViewFragment
import `in`.mivinor.fragments.RoomateFinder
import `in`.mivinor.fragments.SimilarApplicantsFragment
import `in`.mivinor.fragments.SimilarProfilesFragment
import `in`.mivinor.fragments.UniversityApplicationFragment
import `in`.mivinor.fragments.UniversityComparer
import `in`.mivinor.gradschoolfinder.GradSchoolFinderNew
import `in`.mivinor.greflashcard.view.Fragment.GreFlashcardsHome
import `in`.mivinor.grepracticeset.view.Fragment.GreLandingFragment
import `in`.mivinor.grepracticeset.view.Fragment.GreMainFragment
import `in`.mivinor.grepracticeset.view.Fragment.UpdateGreDateFragment
import `in`.mivinor.transcript.view.TranscriptsActivity
import `in`.mivinor.transcript.view.TranscriptsFragment
import `in`.mivinor.undergradcollegefinder.fragment.UgSelectExamFragment
import `in`.mivinor.univdeadlines.view.fragment.UnivDeadlinesNewFragment
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import `in`.mivinor.view.imageview.ImageViewFontAwesome
import `in`.mivinor.view.textview.CustomTextViewBold

/**
 * Passed to the adapter as its OnClickMenuItem, so row taps arrive in OnClick with the tapped
 * MenuItem.
 */
class BottomSheetMoreFragment : BottomSheetDialogFragment(), OnClickMenuItem {
    /**
     * Rows are shown in insertion order, so the add calls in onViewCreated define the menu layout;
     * section-title rows are mixed in with ordinary rows.
     */
    var menuItems = ArrayList<MenuItem>()
    /**
     * Assigned in onViewCreated; OnClick dereferences it with !!, so it relies on onViewCreated
     * having run first.
     */
    var session: SessionManagement? = null
    /**
     * Set in setRemoteConfig and read again inside the fetch callback.
     */
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        val v = inflater.inflate(R.layout.bottomsheet_more, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before the flag checks below; every later session!! depends on it.
        session = SessionManagement(activity)
        // Rows built with a trailing true and no icon or fragment carry section titles such as
        // this one.
        menuItems.add(MenuItem("Connect", null, null, true))
        menuItems.add(MenuItem("Find Profiles", "f002", FindProfiles()))
        menuItems.add(MenuItem("Similar Profiles", "f0c0", SimilarProfilesFragment()))
        // Rows inside !isUnderGrad blocks appear only for non-undergrad users. For example, the
        // Connect section has two rows for an undergrad user and four for everyone else.
        if (!session!!.isUnderGrad) {
            menuItems.add(MenuItem("Admit Rejects", "f02c", SimilarApplicantsFragment()))
            menuItems.add(MenuItem("Roommate Finder", "f015", RoomateFinder()))
        }
        menuItems.add(MenuItem("Discover", null, null, true))
        if (session!!.isUnderGrad) {
            menuItems.add(MenuItem("Undergrad College Finder", "f19c", UgSelectExamFragment()))
            // This row has no fragment. OnClick matches its title first, so it never reaches
            // item.fragment!!.
            menuItems.add(MenuItem("SAT/ACT Guide", "f1ea", null))
        }
        // The ArticleTabs instance is never opened, because OnClick routes the "Articles" title to
        // activities instead.
        menuItems.add(MenuItem("Articles", "f1ea", ArticleTabs()))
        if (!session!!.isUnderGrad) {
            menuItems.add(MenuItem("GRE Flashcards", "f0e7", GreFlashcardsHome()))
            // OnClick handles the "GRE Prep" title separately, so the fragment given here is not
            // the one that opens.
            menuItems.add(MenuItem("GRE Prep", "f02d", FindProfiles()))
            menuItems.add(MenuItem("Grad School Finder", "f19d", GradSchoolFinderNew()))
        }
        menuItems.add(MenuItem("University Deadlines", "f017", UnivDeadlinesNewFragment()))
        menuItems.add(MenuItem("University Comparer", "f24e", UniversityComparer()))
        menuItems.add(MenuItem("Services", null, null, true))
        menuItems.add(MenuItem("Try Premium Counselling", "f0c0", LoadWebViewFragment("https://mivinor.in/premium-counselling?utm_source=app&utm_medium=menu&utm_campaign=AppMenuFooter", "Premium Counselling")))
        // Routed by title to TranscriptsActivity, not to this fragment.
        menuItems.add(MenuItem("Send Transcripts", "f1d8", TranscriptsFragment()))
        if (!session!!.isUnderGrad) {
            menuItems.add(MenuItem("University Applications", "f19c", UniversityApplicationFragment()))
        }
        menuItems.add(MenuItem("Education Loan", "f0d6", BuyEduLoanFragment()))
        menuItems.add(MenuItem("Buy Forex", "f155", BuyForexFragment()))
        menuItems.add(MenuItem("Insurance", "f132", FragmentInsurance()))
        // The last section title is the user's name when logged in and "Help" otherwise. "Need
        // Help?" is added in both cases.
        if (session!!.isLoggedIn) {
            val name = session!!.userName
            menuItems.add(MenuItem(name, null, null, true))
            menuItems.add(MenuItem("Account Settings", "f013", AccountSettingsFragment()))
        } else {
            menuItems.add(MenuItem("Help", null, null, true))
        }
        menuItems.add(MenuItem("Need Help?", "f05a", About()))

        // Prints each position and its item to standard output.
        for (i in menuItems.indices) {
            println("Position $i  ${menuItems[i]}")
        }

        // The list object itself is handed over, so the adapter sees the rows added above.
        val bottomSheetMoreAdapter = BottomSheetMoreAdapter(requireActivity(), menuItems, this)
        requireView().findViewById<RecyclerView>(R.id.more_list).layoutManager =
            LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.more_list).adapter = bottomSheetMoreAdapter

        val tvAppVersion = requireView().findViewById<CustomTextViewBold>(R.id.appVersionText)
        // Fixed text; it is not read from the installed package.
        tvAppVersion.text = "App Version: 8.2.14"

        // Returns right away; the banner is filled in later, when the fetch completes.
        setRemoteConfig()

        // Social and website links open in the browser
        requireView().findViewById<ImageViewFontAwesome>(R.id.twitter_icon).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // ACTION_VIEW on an http(s) Uri lets the system pick an app that can open the
                    // link.
                    val browse = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "http://bit.ly/2q8nr1g"
                        )
                    )
                    startActivity(browse)
                }
            })

        requireView().findViewById<ImageViewFontAwesome>(R.id.youtube_icon).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "http://bit.ly/34WfNpl"
                        )
                    )
                    startActivity(intent)
                }
            })

        requireView().findViewById<ImageViewFontAwesome>(R.id.facebook_icon).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "http://bit.ly/32O9sLu"
                        )
                    )
                    startActivity(intent)
                }
            })

        requireView().findViewById<ImageViewFontAwesome>(R.id.insta_icon).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "http://bit.ly/2HCzhp2"
                        )
                    )
                    startActivity(intent)
                }
            })

        requireView().findViewById<ImageViewFontAwesome>(R.id.website_icon).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://mivinor.in/?utm_source=app&utm_medium=menu&utm_campaign=AppMenuFooter"
                        )
                    )
                    startActivity(intent)
                }
            })
    }

    /**
     * Replaces whatever is in mainNavigationFragment through the manager that hosts this sheet.
     * That container id must exist in the host's layout, and commit() applies the change
     * asynchronously.
     */
    fun goToFragment(fragment: Fragment) {
        val ft = parentFragmentManager.beginTransaction()
        ft.replace(R.id.mainNavigationFragment, fragment).commit()
    }

    /**
     * Only the runtime class of mActivity is used to build the explicit Intent; the instance is
     * never started itself. For example, ArticlesActivity() yields an intent for ArticlesActivity.
     * Extras are copied only when bundle is non-null.
     */
    private fun goToActivity(mActivity: Activity, bundle: Bundle?) {
        val intent = Intent(activity as Context, mActivity.javaClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * Dismisses the sheet first, then checks titles in order. The first matching title wins, and
     * rows whose title matches none of them fall through to their fragment.
     */
    override fun OnClick(item: MenuItem) {
        dismiss()
        // GRE routing works like this: not joined goes to GreLandingFragment. Joined but not added
        // and date not confirmed goes to UpdateGreDateFragment. Joined but not added with the date
        // confirmed goes to GreMainFragment, and so does joined and added.
        if(item.title.equals("GRE Prep")){
            if(!session!!.isGreJoined){
                goToFragment(GreLandingFragment())
            }
            else if(!session!!.isGreAdded){
                if(!session!!.isGreDateConfirmed) {
                    goToFragment(UpdateGreDateFragment())
                }
                else{
                    goToFragment(GreMainFragment())
                }
            }
            else{
                goToFragment(GreMainFragment())
            }
        }
        else if(item.title.equals("Articles")){
            // Undergrad users get a search screen filtered by the "undergrad" tag; others get the
            // general articles activity.
            if(session?.isUnderGrad!!){
                val intent = Intent(activity as Context, ArticleSearchActivity::class.java)
                intent.putExtra("articleTag", "undergrad")
                startActivity(intent)
            }
            else{
                goToActivity(ArticlesActivity(), null)
            }
        }
        else if(item.title!!.equals("SAT/ACT Guide")){
            val i = Intent(activity as Context, ListOfArticles::class.java)
            // Stored as a Long extra, so the receiving screen must read it with a Long getter.
            i.putExtra("category_id", 39L)
            i.putExtra("category_name", "SAT / ACT Prep Guide")
            i.putExtra("category_bg_link", "sat-act-prep-guide.jpg")
            i.putExtra("category_url_alias", "sat-prep")
            startActivity(i)
        }
        else if(item.title.equals("Send Transcripts")){
            goToActivity(TranscriptsActivity(), null)
        }
        else{
            // Any row reaching this branch must carry a fragment, otherwise !! throws.
            goToFragment(item.fragment!!)
        }
    }

    // Fetches the promotional banner settings and wires up the banner image and click
    private fun setRemoteConfig() {
        // Remote config values come from the shared singleton instance.
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A minimum fetch interval of 0 seconds means each sheet opening asks the server instead
        // of reusing a cached fetch.
        firebaseRemoteConfig!!.fetch(0)
            .addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    // Fetched values are activated only on success. The code below runs on failure
                    // too and reads whatever values are already active.
                    if (task.isSuccessful) {
                        firebaseRemoteConfig!!.activate()
                        Util.debugLog(
                            "", "Share_toggle : " +
                                    firebaseRemoteConfig!!.getString("more_button_banner_values")
                        )
                    }
                    // The banner is driven by one JSON string, which the code below reads for
                    // imageUrl, onClickUrl and title.
                    try {
                        val string = firebaseRemoteConfig!!.getString("more_button_banner_values")
                        // Malformed JSON throws here; the outer catch logs it, and no banner click
                        // listener is set.
                        val jsonObject: JsonObject = Gson().fromJson<JsonObject>(string, JsonObject::class.java)
                        try {
                            (requireView().findViewById<View>(R.id.shimmerlevel) as ShimmerFrameLayout).startShimmer()
                            // Context is null once the fragment is detached, for example after the
                            // sheet was dismissed before the fetch finished.
                            if (context != null) {
                                Glide.with(context!!).load(
                                    jsonObject.get(
                                        "imageUrl"
                                    ).asString

                                ).listener(object : RequestListener<Drawable> {
                                    // Keeps the shimmer placeholder visible when the image cannot
                                    // load. Returning false leaves Glide's own failure handling in
                                    // place.
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // The sheet may be gone by now (a row was tapped): then there is no view to show it in.
                                        view?.findViewById<View>(R.id.shimmerlevel)?.setVisibility(View.VISIBLE)
                                        return false
                                    }

                                    // Hides and stops the shimmer placeholder. Returning false
                                    // lets Glide put the drawable into ivBannerImage as usual.
                                    override fun onResourceReady(
                                        resource: Drawable?,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            // requireView throws if the view is gone; the empty
                                            // catch below swallows that.
                                            if (requireView().findViewById<View>(R.id.shimmerlevel) != null) {
                                                requireView().findViewById<View>(R.id.shimmerlevel)
                                                    .setVisibility(View.GONE)
                                                (requireView().findViewById<View>(R.id.shimmerlevel) as ShimmerFrameLayout).stopShimmer()
                                            }
                                        } catch (e: Exception) {
                                        }
                                        return false
                                    }
                                })
                                    .into(requireView().findViewById<ImageView>(R.id.ivBannerImage))
                            }
                        } catch (e: Exception) {
                        }
                        // Logs the raw config string.
                        Log.v("Jordan more", "" + string)
                        // The listener is attached whether or not the image loaded. onClickUrl and
                        // title are read only when the banner is tapped.
                        requireView().findViewById<CardView>(R.id.promotional_layout)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    dismiss()
                                    val onClickUrl = jsonObject.get(
                                        "onClickUrl"
                                    ).asString
                                    val title = jsonObject.get(
                                        "title"
                                    ).asString
                                    // Opens the configured URL in the in-app web view, using the
                                    // configured title.
                                    val fragment: Fragment = LoadWebViewFragment(onClickUrl, title)
                                    // Uses the activity's fragment manager, unlike goToFragment,
                                    // which uses parentFragmentManager.
                                    requireActivity().supportFragmentManager.beginTransaction()
                                        .replace(R.id.mainNavigationFragment, fragment)
                                        .commit()
                                }
                            })
                    } catch (ex: Exception) {
                        // Any exception from parsing or listener setup is reduced to its message
                        // in a debug log.
                        Util.debugLog(
                            "Review Order Value", "Exception: " +
                                    ex.localizedMessage
                        )
                    }
                }
            })
    }

}
