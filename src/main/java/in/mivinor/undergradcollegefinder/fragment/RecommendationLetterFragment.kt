/*
 * Collects five ratings for recommendation letters and essays as one step of a multi-step form,
 * carrying a serializable UgCollegeFinderObj between steps through fragment arguments. onCreate
 * keeps the arguments, and the first onResume swaps the default object for the one in them and
 * shows its scores on the rating bars. The Next button reads the bars into the score fields and
 * calls nextStep, which copies them into the object and hands it to ExtracurricularsFragment.
 * Previous hands the object to CourseApplyingFragment, and both swap the fragment shown in
 * mainNavigationFragment.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.fragment.app.Fragment
import `in`.mivinor.R
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderObj

class RecommendationLetterFragment : Fragment() {

    /**
     * Starts as a fresh object and is replaced on the first resume when arguments exist; this
     * instance is what both navigation methods pass on.
     */
    var ugCollegeFinderObj: UgCollegeFinderObj = UgCollegeFinderObj()
    var bundle: Bundle? = null//Objects received
    /**
     * The five scores stay null until Next is pressed, then hold the truncated bar ratings that
     * nextStep checks and copies.
     */
    var lor_interaction_score: Int? = null
    var lor_performance_score: Int? = null
    var essay_common_app_score: Int? = null
    var essay_writing_score: Int? = null
    var essay_personality_score: Int? = null
    private var ratingsShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recommendation_letter, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set again on each resume, replacing the earlier ones rather than adding
        // more.
        requireView().findViewById<LinearLayout>(R.id.lorPrevious).setOnClickListener {
            prevStep()
        }
        requireView().findViewById<LinearLayout>(R.id.lorNext).setOnClickListener {
            val rbInteraction= requireView().findViewById<RatingBar>(R.id.rbInteraction)
            // toInt drops the fraction, so a rating of 3.5 is stored as 3 and 0.5 as 0.
            lor_interaction_score=rbInteraction.rating.toInt()
            val rbPerformance = requireView().findViewById<RatingBar>(R.id.rbPerformance)
            lor_performance_score=rbPerformance.rating.toInt()
            val rbessay= requireView().findViewById<RatingBar>(R.id.rbessay)
            essay_common_app_score=rbessay.rating.toInt()
            val rbWriting= requireView().findViewById<RatingBar>(R.id.rbWriting)
            essay_writing_score=rbWriting.rating.toInt()
            val rbPersonality= requireView().findViewById<RatingBar>(R.id.rbPersonality)
            essay_personality_score=rbPersonality.rating.toInt()
            nextStep()
        }
        // The saved ratings are shown on the first resume only, so a later resume keeps the
        // user's ratings.
        if (ratingsShown) return
        ratingsShown = true
        if (bundle != null) {
            // The !! throws if the arguments lack "ugCollegeFinderObj".
            ugCollegeFinderObj=(bundle!!.getSerializable("ugCollegeFinderObj") as UgCollegeFinderObj?)!!
        }
        // A stored score of 0 is treated as not yet rated, so the bar shows the default 3.0; a
        // stored 4 shows 4.0.
        if (ugCollegeFinderObj.lor_interaction_score != 0){
            requireView().findViewById<RatingBar>(R.id.rbInteraction).rating=ugCollegeFinderObj.lor_interaction_score.toFloat()
        }
        else{
            requireView().findViewById<RatingBar>(R.id.rbInteraction).rating=3.0f
        }
        if (ugCollegeFinderObj.lor_performance_score != 0){
            requireView().findViewById<RatingBar>(R.id.rbPerformance).rating=ugCollegeFinderObj.lor_performance_score.toFloat()
        }
        else{
            requireView().findViewById<RatingBar>(R.id.rbPerformance).rating=3.0f
        }
        if (ugCollegeFinderObj.essay_common_app_score != 0){
            requireView().findViewById<RatingBar>(R.id.rbessay).rating=ugCollegeFinderObj.essay_common_app_score.toFloat()
        }
        else{
            requireView().findViewById<RatingBar>(R.id.rbessay).rating=3.0f
        }
        if (ugCollegeFinderObj.essay_writing_score != 0){
            requireView().findViewById<RatingBar>(R.id.rbWriting).rating=ugCollegeFinderObj.essay_writing_score.toFloat()
        }
        else{
            requireView().findViewById<RatingBar>(R.id.rbWriting).rating=3.0f
        }
        if (ugCollegeFinderObj.essay_personality_score != 0){
            requireView().findViewById<RatingBar>(R.id.rbPersonality).rating=ugCollegeFinderObj.essay_personality_score.toFloat()
        }
        else{
            requireView().findViewById<RatingBar>(R.id.rbPersonality).rating=3.0f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so the first onResume can read the object passed in by the neighbouring step.
        this.bundle = this.arguments
    }

    /**
     * Needs all five score fields set, which the Next listener does first, or the !! throws. If
     * any score is below 1, such as a 0.5 rating truncated to 0, nothing happens and the user
     * stays on this step.
     */
    fun nextStep() {
        if(lor_interaction_score!! >= 1 &&
            lor_performance_score!! >= 1 &&
            essay_common_app_score!! >= 1 &&
            essay_writing_score!! >= 1&&
            essay_personality_score!! >= 1){
            val fragment = ExtracurricularsFragment()
            val args = Bundle()
            // Each non-null Int passes through its text form back to the same value, e.g. 4 to "4"
            // to 4.
            ugCollegeFinderObj.lor_interaction_score = lor_interaction_score.toString().toInt()
            ugCollegeFinderObj.lor_performance_score = lor_performance_score.toString().toInt()
            ugCollegeFinderObj.essay_common_app_score = essay_common_app_score.toString().toInt()
            ugCollegeFinderObj.essay_writing_score = essay_writing_score.toString().toInt()
            ugCollegeFinderObj.essay_personality_score = essay_personality_score.toString().toInt()

            args.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
            fragment.arguments = args
            // activity!! throws if the fragment is not attached; commit schedules the replacement
            // instead of running it at once.
            activity!!.supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit()
        }
    }

    /**
     * Passes the object as loaded or as last saved by nextStep, so ratings changed here without
     * pressing Next are not carried back.
     */
    fun prevStep() {
        val fragment = CourseApplyingFragment()
        val bundle = Bundle()
        bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
        fragment.arguments = bundle
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit()
    }
}
