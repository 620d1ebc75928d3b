/*
 * Shows the exam-choice step of an undergraduate college search. A signed-in user marks ACT, SAT,
 * both, or neither ("others") on three cards, then moves on to the test-scores step. onCreate
 * reads the search object from the arguments, and onResume checks login and connectivity, wires
 * the card toggles, restores earlier choices and requests the user profile. The profile callback
 * pre-selects exams from the saved profile, copies profile fields into the search object and only
 * then attaches the next-step handler, which turns the card colours into an exam code and forwards
 * the object. Whether a card is chosen is held only in its background colour.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.google.firebase.analytics.FirebaseAnalytics

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.base.getmyUserProfile
import `in`.mivinor.base.UserInfoUpdated
import `in`.mivinor.fragments.ErrorFragment
import `in`.mivinor.fragments.SignUpRedirectFragment
import `in`.mivinor.login.model.UserObj
import `in`.mivinor.network.CheckNetworkConnection
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderObj
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.view.imageview.ImageViewFontAwesome
import `in`.mivinor.view.textview.CustomTextView
import `in`.mivinor.view.textview.CustomTextViewBold

/**
 * Implements UserInfoUpdated so the profile request started in onResume reports back through
 * onSuccess or onError.
 */
class UgSelectExamFragment : BaseFragment(), UserInfoUpdated {
    var frameAnimation: AnimationDrawable? = null
    var bundle: Bundle? = null
    /**
     * White is both the background of an unchosen card and the text colour on a chosen card, so
     * chosen cards show white text on the primary colour.
     */
    val unselectedcolor = Color.parseColor("#FFFFFF")
    /**
     * Stays 0 until onResume reads the primary colour. Every "is this card chosen" test compares a
     * card's background default colour against this value.
     */
    var selectedcolor: Int = 0
    val blackcolor = Color.parseColor("#000000")
    var ug_course: String? = null
    /**
     * Carries the user's answers through the flow. It is replaced from the arguments in onCreate
     * and sent on to TestScoresFragment under the same key.
     */
    var ugCollegeFinderObj = UgCollegeFinderObj()
    var session: SessionManagement? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Only inflates the layout; the listeners need the view, so they are attached later in
     * onResume and onSuccess.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ug_select_exam, container, false)
    }

    /**
     * Runs on every return to the fragment. It re-registers the card listeners, which replaces the
     * previous ones rather than stacking them, and repeats the profile request.
     */
    override fun onResume() {
        super.onResume()
        session= SessionManagement(context)
        firebaseAnalytics = activity?.let { FirebaseAnalytics.getInstance(it) }
        var params: Bundle? = null
        // Logs the event with no parameters each time the fragment resumes. The non-null assertion
        // throws if the fragment has no activity at this point.
        firebaseAnalytics!!.logEvent("undergrad_colg_finder", params)
        showProgressbar()
        // The progress bar shown above is hidden again in both onSuccess and onError, whichever
        // this request ends in.
        getmyUserProfile(context!!, this@UgSelectExamFragment)
        activity?.title = "Undergrad College Finder"

        selectedcolor = context!!.resources.getColor(R.color.primary)
        // A user who is not logged in is redirected to sign-up, and one without a network gets the
        // no-internet screen; only the remaining case wires up the cards.
        if (SessionManagement(activity).isLoggedIn) {
            if (CheckNetworkConnection(activity).haveNetworkConnection()) {

                // ACT toggles itself and always clears "others", but it leaves SAT alone, so ACT
                // and SAT can be chosen together. Any click also resets the title to black after
                // the red prompt set by the next-step handler.
                view!!.findViewById<CardView>(R.id.actundergrad).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Toggle test: for example, a white ACT card becomes primary with its tick
                        // shown, and a primary one goes back to white with its tick hidden.
                        if (requireView().findViewById<CardView>(R.id.actundergrad).cardBackgroundColor.defaultColor != selectedcolor) {
                            requireView().findViewById<CardView>(R.id.actundergrad).setCardBackgroundColor(selectedcolor)
                            requireView().findViewById<ImageViewFontAwesome>(R.id.tickact).visibility= View.VISIBLE
                            requireView().findViewById<CustomTextView>(R.id.tvAct).setTextColor(unselectedcolor)
                        } else {
                            requireView().findViewById<CardView>(R.id.actundergrad).setCardBackgroundColor(unselectedcolor)
                            requireView().findViewById<ImageViewFontAwesome>(R.id.tickact).visibility= View.GONE
                            requireView().findViewById<CustomTextView>(R.id.tvAct).setTextColor(blackcolor)
                        }
                        requireView().findViewById<CardView>(R.id.othersundergrad).setCardBackgroundColor(unselectedcolor)
                        requireView().findViewById<ImageViewFontAwesome>(R.id.tickothers).visibility=View.GONE
                        requireView().findViewById<CustomTextView>(R.id.tvOthers).setTextColor(blackcolor)
                        requireView().findViewById<CustomTextViewBold>(R.id.title).setTextColor(context!!.resources.getColor(R.color.md_black_1000))
                    }

                })

                // Same toggle as the ACT card: SAT switches itself, clears "others", leaves ACT as
                // it is and resets the title colour.
                view!!.findViewById<CardView>(R.id.satundergrad).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        if (requireView().findViewById<CardView>(R.id.satundergrad).cardBackgroundColor.defaultColor != selectedcolor) {
                            requireView().findViewById<CardView>(R.id.satundergrad).setCardBackgroundColor(selectedcolor)
                            requireView().findViewById<ImageViewFontAwesome>(R.id.ticksat).visibility=View.VISIBLE
                            requireView().findViewById<CustomTextView>(R.id.tvSat).setTextColor(unselectedcolor)


                        } else {
                            requireView().findViewById<CardView>(R.id.satundergrad).setCardBackgroundColor(unselectedcolor)
                            requireView().findViewById<ImageViewFontAwesome>(R.id.ticksat).visibility=View.GONE
                            requireView().findViewById<CustomTextView>(R.id.tvSat).setTextColor(blackcolor)

                        }
                        requireView().findViewById<CardView>(R.id.othersundergrad).setCardBackgroundColor(unselectedcolor)
                        requireView().findViewById<ImageViewFontAwesome>(R.id.tickothers).visibility=View.GONE
                        requireView().findViewById<CustomTextView>(R.id.tvOthers).setTextColor(blackcolor)
                        requireView().findViewById<CustomTextViewBold>(R.id.title).setTextColor(context!!.resources.getColor(R.color.md_black_1000))
                    }

                })

                // "Others" excludes both exams. Whatever its own new state, clicking it always
                // clears the ACT and SAT cards, their ticks and their text colours.
                view!!.findViewById<CardView>(R.id.othersundergrad).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        if (requireView().findViewById<CardView>(R.id.othersundergrad).cardBackgroundColor.defaultColor != selectedcolor) {
                            requireView().findViewById<CardView>(R.id.othersundergrad).setCardBackgroundColor(selectedcolor)
                            requireView().findViewById<ImageViewFontAwesome>(R.id.tickothers).visibility=View.VISIBLE
                            requireView().findViewById<CustomTextView>(R.id.tvOthers).setTextColor(unselectedcolor)


                        } else {
                            requireView().findViewById<CardView>(R.id.othersundergrad).setCardBackgroundColor(unselectedcolor)
                            requireView().findViewById<ImageViewFontAwesome>(R.id.tickothers).visibility=View.GONE
                            requireView().findViewById<CustomTextView>(R.id.tvOthers).setTextColor(blackcolor)
                        }
                        requireView().findViewById<CustomTextViewBold>(R.id.title).setTextColor(context!!.resources.getColor(R.color.md_black_1000))

                        requireView().findViewById<CardView>(R.id.actundergrad).setCardBackgroundColor(unselectedcolor)
                        requireView().findViewById<CustomTextView>(R.id.tvAct).setTextColor(blackcolor)

                        requireView().findViewById<CardView>(R.id.satundergrad).setCardBackgroundColor(unselectedcolor)
                        requireView().findViewById<CustomTextView>(R.id.tvSat).setTextColor(blackcolor)
                        requireView().findViewById<ImageViewFontAwesome>(R.id.tickact).visibility=View.GONE
                        requireView().findViewById<ImageViewFontAwesome>(R.id.ticksat).visibility=View.GONE
                    }

                })
                // performClick goes through the toggle handlers above, so it is only called on a
                // card that is not selected yet.
                if(ugCollegeFinderObj.sat_appeared && requireView().findViewById<CardView>(R.id.satundergrad).cardBackgroundColor.defaultColor != selectedcolor)
                    // Restores the choices already held in the search object. For example, with
                    // both flags true the SAT click and then the ACT click leave both cards
                    // chosen.
                    requireView().findViewById<CardView>(R.id.satundergrad).performClick()
                if(ugCollegeFinderObj.act_appeared && requireView().findViewById<CardView>(R.id.actundergrad).cardBackgroundColor.defaultColor != selectedcolor)
                    requireView().findViewById<CardView>(R.id.actundergrad).performClick()
                // When the fragment was opened with arguments and neither exam flag is set,
                // "others" is pre-selected, provided no card is chosen yet.
                if(bundle != null && !ugCollegeFinderObj.act_appeared && !ugCollegeFinderObj.sat_appeared &&
                        requireView().findViewById<CardView>(R.id.actundergrad).cardBackgroundColor.defaultColor != selectedcolor &&
                        requireView().findViewById<CardView>(R.id.satundergrad).cardBackgroundColor.defaultColor != selectedcolor &&
                        requireView().findViewById<CardView>(R.id.othersundergrad).cardBackgroundColor.defaultColor != selectedcolor)
                    requireView().findViewById<CardView>(R.id.othersundergrad).performClick()
            } else {
                // Error code 0 maps to the no-internet message; passing this class makes the error
                // screen's retry target this step.
                showErrorFragment(0, UgSelectExamFragment::class.java)
            }

        } else {

            // Replaces the main container with the sign-up prompt and gives it a description text
            // and a fragment value through its arguments.
            val someFragment = SignUpRedirectFragment()
            val args = Bundle()
            args.putString("description", "Create your Uniscout Profile and let us help you find the best college for you.")
            args.putString("fragment","GradSchoolFinder")
            someFragment.arguments = args
            activity!!.supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, someFragment).commit()
        }
    }

    /**
     * Keeps the arguments in bundle. Later, a non-null bundle is what allows onResume to
     * pre-select "others".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            // Requires the arguments to hold a UgCollegeFinderObj under this key; the cast to a
            // non-null type throws if the entry is missing or of another type.
            ugCollegeFinderObj = bundle?.getSerializable("ugCollegeFinderObj") as UgCollegeFinderObj
            if(view?.findViewById<CardView>(R.id.othersundergrad)!=null && !ugCollegeFinderObj.act_appeared && !ugCollegeFinderObj.sat_appeared)
                requireView().findViewById<CardView>(R.id.othersundergrad).performClick()
        }
    }


    /**
     * Does nothing when the fragment is detached. Codes 0 and any unknown code give the
     * no-internet message, and code 1 gives the generic failure message.
     */
    fun showErrorFragment(errorCode: Int, tryAgainClassName: Class<*>) {
        if (activity != null) {
            val errorFragment = ErrorFragment()
            val bundle = Bundle()
            val errorIcon: String
            val errorMsg: String
            when (errorCode) {
                0 -> {
                    errorIcon = "\uf12a"
                    errorMsg = activity!!.resources.getString(R.string.no_internet)
                }
                1 -> {
                    errorIcon = "\uf0f4"
                    errorMsg = activity!!.resources.getString(R.string.something_is_wrong)
                }
                else -> {
                    errorIcon = "\uf12a"
                    errorMsg = activity!!.resources.getString(R.string.no_internet)
                }
            }
            // The error screen receives the canonical name of the class to reopen on retry,
            // together with the icon and text chosen above.
            bundle.putString("errorAction", tryAgainClassName.canonicalName.toString())
            bundle.putString("errorIcon", errorIcon)
            bundle.putString("errorText", errorMsg)
            errorFragment.arguments = bundle
            // commitAllowingStateLoss lets this replacement go through even if the activity has
            // already saved its state, which matters because it can run from an asynchronous
            // callback.
            activity!!.supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, errorFragment).commitAllowingStateLoss()
        }
    }

    /**
     * Runs when the profile loads. It can pre-select cards, merges profile values into the search
     * object and always attaches the next-step handler, even when the profile has no undergrad
     * part.
     */
    override fun onSuccess(userObj: UserObj.User) {
        hideProgressbar()
        val undergradUserProfile = userObj.undergrad_user_profile
        // Profile flags drive pre-selection only while either score in the search object is still
        // 0. For example, ACT 0 with SAT maths 650 still qualifies, while 28 and 650 does not.
        if ((ugCollegeFinderObj.act_composite_score==0 || ugCollegeFinderObj.sat_maths_score==0) && undergradUserProfile != null){
            if (undergradUserProfile.act_appeared && requireView().findViewById<CardView>(R.id.actundergrad).cardBackgroundColor.defaultColor != selectedcolor)
                requireView().findViewById<CardView>(R.id.actundergrad).performClick()
            if (undergradUserProfile.sat_appeared && requireView().findViewById<CardView>(R.id.satundergrad).cardBackgroundColor.defaultColor != selectedcolor)
                requireView().findViewById<CardView>(R.id.satundergrad).performClick()
        }
        // The profile fields below are copied only when an undergrad profile is present.
        if(undergradUserProfile != null) {
        // Each field is copied only when the profile value is non-null, so a missing profile value
        // keeps what the search object already held.
        undergradUserProfile.act_composite_score?.let{
            ugCollegeFinderObj.act_composite_score = it
        }
        undergradUserProfile.act_writing_score?.let{
            ugCollegeFinderObj.act_writing_score = it
        }
        undergradUserProfile.sat_subject1_score?.let{
            ugCollegeFinderObj.sat_subject1_score = it
        }
        undergradUserProfile.sat_subject2_score?.let{
            ugCollegeFinderObj.sat_subject2_score = it
        }
        undergradUserProfile.sat_maths_score?.let{
            ugCollegeFinderObj.sat_maths_score = it
        }
        undergradUserProfile.sat_read_write_score?.let{
            ugCollegeFinderObj.sat_read_write_score = it
        }
        undergradUserProfile.sat_essay_score?.let{
            ugCollegeFinderObj.sat_essay_score = it
        }
        // A null institute makes the non-null assertion throw; the empty catch swallows it and
        // leaves high_school_name unchanged.
        try{
            undergradUserProfile.institute!!.name?.let {
                ugCollegeFinderObj.high_school_name = undergradUserProfile.institute!!.name
            }
        }catch (e:Exception){
        }

        // Any failure while converting institute_id to an Int is swallowed, so the previous
        // institute_id stays.
        try{
            undergradUserProfile.institute_id?.let {
                ugCollegeFinderObj.institute_id = it.toInt()
            }
        }catch (e:Exception){
        }

        // These String casts and conversions sit outside any try, so a value that is not a numeric
        // String throws out of onSuccess.
        undergradUserProfile.is_topper?.let {
            ugCollegeFinderObj.is_topper = (it as String).toInt()
        }

        undergradUserProfile.is_honoured?.let {
            ugCollegeFinderObj.is_honoured = (it as String).toInt()
        }

        undergradUserProfile.interested_course_category_id?.let {
            ugCollegeFinderObj.interested_course_category_id = it.toInt()
        }

        undergradUserProfile.term?.let {
            ugCollegeFinderObj.term = it
        }

        // toIntOrNull skips a year that is not numeric instead of throwing, so the object keeps
        // its previous year.
        undergradUserProfile.year?.toIntOrNull()?.let {
            ugCollegeFinderObj.year = it
        }

        undergradUserProfile.skill_years?.let {
            ugCollegeFinderObj.skill_years = it as Int
        }

        undergradUserProfile.work_exp_weeks?.let {
            ugCollegeFinderObj.work_exp_weeks = (it as String).toInt()
        }

        // Grade picks the slot. Grades 11 and 12 fill board and high_school_score, grades 9 and 10
        // fill board2 and high_school_score2, and any other grade fills neither.
        if(undergradUserProfile.grade==11 || undergradUserProfile.grade==12) {
            undergradUserProfile.board?.let {
                ugCollegeFinderObj.board = undergradUserProfile.board
            }
            undergradUserProfile.high_school_score?.let {
                ugCollegeFinderObj.high_school_score = it
            }
        }

        if(undergradUserProfile.grade==9 || undergradUserProfile.grade==10) {
            undergradUserProfile.board?.let {
                ugCollegeFinderObj.board2 = undergradUserProfile.board
            }
            undergradUserProfile.high_school_score?.let {
                ugCollegeFinderObj.high_school_score2 = it
            }
        }
        }
      // Next works only after a successful profile load, since this is the only place its listener
      // is attached.
      view!!.findViewById<LinearLayout>(R.id.nextStep).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Log.d("onExam","" + undergradUserProfile)
                val fragment = TestScoresFragment()
                val bundle = Bundle()
                // ExamType: 1 = ACT, 2 = SAT, 3 = others, 4 = ACT and SAT
                if(requireView().findViewById<CardView>(R.id.actundergrad).cardBackgroundColor.defaultColor == selectedcolor) {
                    bundle.putInt("ExamType", 1)
                    ugCollegeFinderObj.act_appeared = true
                    ugCollegeFinderObj.sat_appeared = false
                }
                if(requireView().findViewById<CardView>(R.id.satundergrad).cardBackgroundColor.defaultColor == selectedcolor) {
                    bundle.putInt("ExamType", 2)
                    ugCollegeFinderObj.sat_appeared = true
                    ugCollegeFinderObj.act_appeared = false
                }
                if(requireView().findViewById<CardView>(R.id.othersundergrad).cardBackgroundColor.defaultColor == selectedcolor) {
                    bundle.putInt("ExamType", 3)
                    ugCollegeFinderObj.sat_appeared = false
                    ugCollegeFinderObj.act_appeared = false
                }
                if(requireView().findViewById<CardView>(R.id.actundergrad).cardBackgroundColor.defaultColor == selectedcolor &&
                        requireView().findViewById<CardView>(R.id.satundergrad).cardBackgroundColor.defaultColor == selectedcolor) {
                    bundle.putInt("ExamType", 4)
                    ugCollegeFinderObj.sat_appeared = true
                    ugCollegeFinderObj.act_appeared = true
                }
                bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
                fragment.arguments = bundle

                // With no card chosen, ExamType was never stored, so getInt returns 0. The user
                // then stays here and the title turns red until a card click resets it to black.
                if(fragment.arguments!=null && (bundle.getInt("ExamType")!=0) ){
                    activity!!.supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit()
                }else{
                    requireView().findViewById<CustomTextViewBold>(R.id.title).setTextColor(Color.RED)
                }

            }

        })
    }

    /**
     * Logs the message, hides the progress bar and shows the generic error screen (code 1), with
     * this step as the retry target.
     */
    override fun onError(error: String) {
        Log.d("error", "" + error)
        hideProgressbar()
        showErrorFragment(1, UgSelectExamFragment::class.java)
    }
 }
