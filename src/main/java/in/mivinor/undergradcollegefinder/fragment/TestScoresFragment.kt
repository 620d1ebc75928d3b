/*
 * Collects ACT, SAT or school-subject scores, checks each against a fixed range, and passes the
 * accepted values on inside a UgCollegeFinderObj. onCreate keeps the arguments, and onResume
 * unpacks them, picks the visible sections from the object's act_appeared and sat_appeared flags,
 * attaches live TextWatchers once per view and refills fields from stored scores. The watchers and
 * validateScore share per-field pass flags and fragment-level score copies. validateScore rechecks
 * every field; only when the flags for the current path all pass does it copy scores into the
 * object and replace this fragment with HighSchoolPerformanceFragment. testscoresPrev sends the
 * object back to UgSelectExamFragment.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import `in`.mivinor.R
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderObj
import `in`.mivinor.view.CustomEditText
import `in`.mivinor.view.textview.CustomTextView
import `in`.mivinor.view.textview.CustomTextViewBold

/**
 * State lives in public vars, not in the views. Each input has an Int flag, where 1 means its last
 * check passed or the field may be left blank, and a score var that holds the last accepted
 * number. Both the TextWatchers and validateScore write these vars. The values that reach the
 * object are the ones validateScore writes in its own pass, just before its gate.
 */
class TestScoresFragment : Fragment() {
    /**
     * Set in onResume from the "ExamType" argument and read only by ExamType(); the section
     * visibility in onResume is chosen from the object's appeared flags, not from this code. It
     * stays null only when the fragment was created with no arguments.
     */
    private var examType: Int? = null
    /**
     * Captured from arguments in onCreate and read again on every onResume, so each resume reloads
     * examType and the object from the same bundle.
     */
    var bundle: Bundle? = null
    /**
     * Remembers which root view already has watchers, so that setTextWatcher runs once per
     * inflated view. It runs again only when the fragment gets a new view from onCreateView.
     */
    private var watchedView: View? = null
    /**
     * Starts as an empty object and is replaced from the arguments whenever they exist. It is
     * mutated only inside validateScore's passing branches, just before it is handed to the next
     * fragment.
     */
    var ugCollegeFinderObj = UgCollegeFinderObj()
    /**
     * Pass flag for etMath. It starts at 0 because the SAT maths score is required; validateScore
     * and the etMath watcher set it to 1 only for a value in 500..800 that is a multiple of 10.
     */
    var mathFlag = 0
    /**
     * Fragment-level copies of SAT section scores, written when a field passes its check. They
     * move into ugCollegeFinderObj only on a successful Next, so a failed Next leaves the object
     * unchanged.
     */
    var sat_maths_score = 0
    var sat_read_write_score = 0
    var sat_essay_score = 0
    /**
     * eng_score and maths_score hold the school-subject values, each checked only against an upper
     * bound of 10. maths_score is the academic mark, not the SAT maths score, which lives in
     * sat_maths_score.
     */
    var eng_score = 0
    var maths_score = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_test_scores, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set on each resume; setOnClickListener replaces any earlier listener, so
        // repeated resumes still leave one handler per button.
        requireView().findViewById<LinearLayout>(R.id.testScoreNext).setOnClickListener {
            validateScore()
        }
        requireView().findViewById<LinearLayout>(R.id.testScorePrev).setOnClickListener {
            testscoresPrev()
        }
        // The arguments are unpacked on every resume, not only once, so the object field is
        // replaced by whatever the arguments bundle holds each time the fragment comes back to the
        // foreground.
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "ExamType" gives
            // 0. That matches none of the codes 1 to 4 handled by ExamType().
            examType = bundle!!.getInt("ExamType")
            // Precondition: when arguments exist they must hold a UgCollegeFinderObj under this
            // key. A missing entry gives null, and the cast to the non-null type then throws.
            ugCollegeFinderObj = bundle!!.getSerializable("ugCollegeFinderObj") as UgCollegeFinderObj
        }
        // Compares identity with the current root view. A resume on the same view skips this step,
        // which stops a second set of watchers from being stacked on the same EditTexts. A
        // recreated view gets a fresh set.
        if (watchedView !== requireView()) {
            // Watchers are attached before the stored values are written back below. Each setText
            // therefore fires its watcher, which sets that field's pass flag and score copy from
            // the restored number.
            setTextWatcher()
            watchedView = requireView()
        }
        // Four cases from the two appeared flags. The both-flags case must be tested before the
        // single-flag cases, because each single-flag test would also match when both flags are
        // true.
        if (!ugCollegeFinderObj.act_appeared && !ugCollegeFinderObj.sat_appeared) {
            // Neither exam: only the ACT and SAT sections are hidden, so the academic section
            // shows with whatever visibility the layout gives it.
            requireView().findViewById<CustomTextViewBold>(R.id.ActPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ActView).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.SatPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.SatView).visibility = View.GONE
        } else if (ugCollegeFinderObj.act_appeared && ugCollegeFinderObj.sat_appeared) {
            requireView().findViewById<CustomTextViewBold>(R.id.AcademicPerformance).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.supportText).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.AcademicView).visibility = View.GONE
            // The two subject rows inside the ACT section are hidden on this path. Subject scores
            // are entered in the SAT section's etSatSubSat fields instead, and validateScore's
            // gate for this path checks only the satsubsat flags.
            requireView().findViewById<LinearLayout>(R.id.ActSatSub1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ActSatSub2).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.ActPerformance).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ActView).visibility = View.VISIBLE
            requireView().findViewById<CustomTextViewBold>(R.id.SatPerformance).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.SatView).visibility = View.VISIBLE
        } else if (ugCollegeFinderObj.act_appeared) {
            requireView().findViewById<CustomTextViewBold>(R.id.SatPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.SatView).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.AcademicPerformance).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.supportText).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.AcademicView).visibility = View.GONE
        } else if (ugCollegeFinderObj.sat_appeared) {
            requireView().findViewById<CustomTextViewBold>(R.id.ActPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ActView).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.AcademicPerformance).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.supportText).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.AcademicView).visibility = View.GONE
        }

        /* Setting already stored values */if (ugCollegeFinderObj.act_composite_score != 0) requireView().findViewById<CustomEditText>(
            R.id.etComposite
        ).setText("" + ugCollegeFinderObj.act_composite_score)
        // A stored 0 means nothing was entered, so such a field stays blank. For example, an
        // optional writing score left empty was saved as 0 and is not written back as "0".
        if (ugCollegeFinderObj.act_writing_score != 0) requireView().findViewById<CustomEditText>(R.id.etWriting)
            .setText("" + ugCollegeFinderObj.act_writing_score)
        // One stored sat_subject1_score fills both subject-1 inputs, etSatSub1 here and
        // etSatSubSat1 below. Whichever section is visible shows the saved value.
        if (ugCollegeFinderObj.sat_subject1_score != 0) requireView().findViewById<CustomEditText>(R.id.etSatSub1)
            .setText("" + ugCollegeFinderObj.sat_subject1_score)
        if (ugCollegeFinderObj.sat_subject2_score != 0) requireView().findViewById<CustomEditText>(R.id.etSatSub2)
            .setText("" + ugCollegeFinderObj.sat_subject2_score)
        if (ugCollegeFinderObj.sat_maths_score != 0) requireView().findViewById<CustomEditText>(R.id.etMath)
            .setText("" + ugCollegeFinderObj.sat_maths_score)
        if (ugCollegeFinderObj.sat_read_write_score != 0) requireView().findViewById<CustomEditText>(R.id.etReadWrite)
            .setText("" + ugCollegeFinderObj.sat_read_write_score)
        if (ugCollegeFinderObj.sat_essay_score != 0) requireView().findViewById<CustomEditText>(R.id.etEssay)
            .setText("" + ugCollegeFinderObj.sat_essay_score)
        // Same value as etSatSub1 above. Because its watcher also writes sat_subject1_score, both
        // inputs leave the same number in the fragment copy after the refill.
        if (ugCollegeFinderObj.sat_subject1_score != 0) requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
            .setText("" + ugCollegeFinderObj.sat_subject1_score)
        if (ugCollegeFinderObj.sat_subject2_score != 0) requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
            .setText("" + ugCollegeFinderObj.sat_subject2_score)
        // The academic values are refilled last. Their watchers set English and AcademicMaths to 1
        // for any restored value from 1 to 10.
        if (ugCollegeFinderObj.eng_score != 0) requireView().findViewById<CustomEditText>(R.id.etEnglish)
            .setText("" + ugCollegeFinderObj.eng_score)
        if (ugCollegeFinderObj.maths_score != 0) requireView().findViewById<CustomEditText>(R.id.etAcademicMaths)
            .setText("" + ugCollegeFinderObj.maths_score)
    }

    /**
     * Runs before onResume, so the arguments are in place by the time onResume unpacks them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds a reference to the fragment's own arguments; validateScore and testscoresPrev
        // build fresh Bundles and never write into this one.
        bundle = arguments
    }

    /**
     * Hides sections by the exam code in examType (1 ACT only, 2 SAT only, 3 neither, 4 both). It
     * only hides, so the sections it keeps show with whatever visibility the layout gives them.
     */
    fun ExamType() {
        // Each branch rechecks for null before comparing. The value 0, which getInt gives for a
        // missing key, falls through every branch, and nothing is hidden.
        if (examType != null && examType == 1) {
            requireView().findViewById<CustomTextViewBold>(R.id.SatPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.SatView).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.AcademicPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.AcademicView).visibility = View.GONE
        } else if (examType != null && examType == 2) {
            requireView().findViewById<CustomTextViewBold>(R.id.ActPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ActView).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.AcademicPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.AcademicView).visibility = View.GONE
        } else if (examType != null && examType == 3) {
            requireView().findViewById<CustomTextViewBold>(R.id.ActPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ActView).visibility = View.GONE
            requireView().findViewById<CustomTextViewBold>(R.id.SatPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.SatView).visibility = View.GONE
        } else if (examType != null && examType == 4) {
            requireView().findViewById<CustomTextViewBold>(R.id.AcademicPerformance).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.AcademicView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ActSatSub1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ActSatSub2).visibility = View.GONE
        }
    }

    /* Validating ACT Scores */
    var Composite = 0
    /**
     * Only validateScore reads the pass flags, and it assigns every one of them in every branch
     * before its gate. These starting values therefore never decide navigation. Optional fields
     * start at 1, required ones at 0.
     */
    var Writing = 1
    /**
     * Written when etComposite passes, either by its watcher or by validateScore. It is copied to
     * the object only on the ACT and both-exams paths.
     */
    var act_composite_score = 0
    var act_writing_score = 0

    /* Validating SAT Section1 */
    var satsub1Flag = 1
    /**
     * Shared by etSatSub1 and etSatSubSat1, and by their watchers. The last writer before the gate
     * decides the value, which is why validateScore checks etSatSubSat1 after etSatSub1.
     */
    var sat_subject1_score = 0

    /* Validating SAT Section2 */
    var satsub2Flag = 1
    /**
     * Shared the same way by etSatSub2 and etSatSubSat2. On SAT paths, validateScore's
     * etSatSubSat2 step runs last and sets it.
     */
    var sat_subject2_score = 0

    /* Validating SAT-1 Section1 */
    var satsubsat1Flag = 1

    /* Validating SAT-2 Section1 */
    var satsubsat2Flag = 1
    /**
     * Runs on Next. It first checks every input in a fixed order, whether or not its section is
     * visible, and updates borders, error texts, flags and score copies. It then chooses the path
     * from the appeared flags and navigates only if that path's flags all equal 1. A failed gate
     * does nothing more; the error views set during the checks are the only feedback.
     */
    fun validateScore() {

        /* Validating ACT Score */
        if (requireView().findViewById<CustomEditText>(R.id.etComposite).text.toString().isNotEmpty()) {
            // Precondition for every toInt here: the field must hold only digits. Other text, or a
            // number past Int range, makes toInt throw NumberFormatException.
            val score1 = requireView().findViewById<CustomEditText>(R.id.etComposite).text.toString().toInt()
            // Composite accepts 19..36. For example, 37 takes this branch, 18 takes the next one,
            // and 28 reaches the else branch and is stored.
            if (score1 > 36) {
                requireView().findViewById<CustomEditText>(R.id.etComposite)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomTextView>(R.id.errort1).visibility = View.VISIBLE
                requireView().findViewById<CustomEditText>(R.id.etComposite).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort1).text = "The Composite score must be 36 or less"
                Composite = 0
            } else if (score1 < 19) {
                requireView().findViewById<CustomEditText>(R.id.etComposite)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etComposite).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort1).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errort1).text = "The Composite score must be 19 or more"
                Composite = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etComposite)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.errort1).visibility = View.GONE
                // The score copy changes only on a pass. A failing entry leaves the previous value
                // in place, but Composite = 0 keeps it out of the object.
                act_composite_score = requireView().findViewById<CustomEditText>(R.id.etComposite).text.toString()
                    .toInt()
                Composite = 1
            }
        } else {
            // Composite is required: blank gets the red border and a message, and it fails the ACT
            // and both-exams gates.
            requireView().findViewById<CustomEditText>(R.id.etComposite)
                .setBackgroundResource(R.drawable.custom_border_redwhite)
            requireView().findViewById<CustomTextView>(R.id.errort1).visibility = View.VISIBLE
            requireView().findViewById<CustomEditText>(R.id.etComposite).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.errort1).text = "The Composite score cannot be blank"
            Composite = 0
        }
        // The writing score is optional: blank passes, and only a filled value is range-checked.
        if (requireView().findViewById<CustomEditText>(R.id.etWriting).text.toString().isNotEmpty()) {
            val score2 = requireView().findViewById<CustomEditText>(R.id.etWriting).text.toString().toInt()
            // There is no lower bound, so any value from 0 to 12 passes. For example, 13 fails and
            // 0 passes and is stored as 0.
            if (score2 > 12) {
                requireView().findViewById<CustomEditText>(R.id.etWriting)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etWriting).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort2).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errort2).text =
                    "The Writing score must be 12 or less"
                Writing = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etWriting)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.errort2).visibility = View.GONE
                act_writing_score = requireView().findViewById<CustomEditText>(R.id.etWriting).text.toString().toInt()
                Writing = 1
            }
        } else {
            // Blank writing passes with score 0. The refill in onResume later treats that 0 as
            // "not entered" and leaves the field empty.
            Writing = 1
            act_writing_score = 0
            requireView().findViewById<CustomEditText>(R.id.etWriting)
                .setBackgroundResource(R.drawable.custom_border_white)
        }

        /* Validating SAT Score Section1 */
        if (requireView().findViewById<CustomEditText>(R.id.etSatSub1).text.toString().isNotEmpty()) {
            val score3 = requireView().findViewById<CustomEditText>(R.id.etSatSub1).text.toString().toInt()
            // The checks run as upper bound, then lower bound, then step, and the first match sets
            // the message. For example, 805 reports "800 or less", 150 reports "200 or more", and
            // 655 passes both bounds but fails the step check because 655 % 10 = 5.
            if (score3 > 800) {
                requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSub1).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errort3).text =
                    "The Subject 1 score must be 800 or less"
                satsub1Flag = 0
            } else if (score3 < 200) {
                requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSub1).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errort3).text =
                    "The Subject 1 score must be 200 or more"
                satsub1Flag = 0
            } else if (score3 % 10 != 0) {
                requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSub1).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errort3).text =
                    "This seems incorrect. Please enter the correct score."
                satsub1Flag = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.GONE
                sat_subject1_score = requireView().findViewById<CustomEditText>(R.id.etSatSub1).text.toString().toInt()
                satsub1Flag = 1
            }
        } else {
            // Blank optional subject: white border, error hidden, score 0 and flag 1. Clearing the
            // field therefore also clears any earlier accepted subject-1 score.
            requireView().findViewById<CustomEditText>(R.id.etSatSub1).requestFocus()
            requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                .setBackgroundResource(R.drawable.custom_border_white)
            requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.GONE
            sat_subject1_score = 0
            satsub1Flag = 1
        }

        /* Validating SAT Score Section2 */
        if (requireView().findViewById<CustomEditText>(R.id.etSatSub2).text.toString().isNotEmpty()) {
            // Subject 2 in the ACT section uses the same 200..800, step-10 rule as subject 1 and
            // feeds satsub2Flag.
            val score4 = requireView().findViewById<CustomEditText>(R.id.etSatSub2).text.toString().toInt()
            if (score4 > 800) {
                requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSub2).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errort4).text =
                    "The Subject 2 score must be 800 or less"
                satsub2Flag = 0
            } else if (score4 < 200) {
                requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSub2).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errort4).text =
                    "The Subject 2 score must be 200 or more"
                satsub2Flag = 0
            } else if (score4 % 10 != 0) {
                requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSub2).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errort4).text =
                    "This seems incorrect. Please enter the correct score."
                satsub2Flag = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.GONE
                sat_subject2_score = requireView().findViewById<CustomEditText>(R.id.etSatSub2).text.toString().toInt()
                satsub2Flag = 1
            }
        } else {
            requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                .setBackgroundResource(R.drawable.custom_border_white)
            requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.GONE
            requireView().findViewById<CustomEditText>(R.id.etSatSub2).requestFocus()
            // Blank resets the shared subject-2 copy to 0 here, but on SAT paths the etSatSubSat2
            // step below sets it again.
            sat_subject2_score = 0
            satsub2Flag = 1
        }
        if (requireView().findViewById<CustomEditText>(R.id.etMath).text.toString().isNotEmpty()) {
            // This local maths_score shadows the class field of the same name, which holds the
            // academic maths mark. A passing SAT maths value goes to sat_maths_score instead.
            val maths_score = requireView().findViewById<CustomEditText>(R.id.etMath).text.toString().toInt()
            if (maths_score > 800) {
                requireView().findViewById<CustomEditText>(R.id.etMath)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etMath).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.matherror).text = "The Maths score must be 800 or less"
                mathFlag = 0
            } else if (maths_score < 500) {
                requireView().findViewById<CustomEditText>(R.id.etMath)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etMath).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.matherror).text = " The Maths score must be 500 or more"
                mathFlag = 0
            } else if (maths_score % 10 != 0) {
                requireView().findViewById<CustomEditText>(R.id.etMath)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etMath).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.matherror).text =
                    " This seems incorrect. Please enter the correct score."
                mathFlag = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etMath)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.GONE
                // Reads the field again instead of using the local value; both hold the same
                // number here.
                sat_maths_score = requireView().findViewById<CustomEditText>(R.id.etMath).text.toString().toInt()
                mathFlag = 1
            }
        } else {
            // SAT maths is required: blank fails mathFlag, which blocks the SAT and both-exams
            // paths.
            requireView().findViewById<CustomEditText>(R.id.etMath)
                .setBackgroundResource(R.drawable.custom_border_redwhite)
            requireView().findViewById<CustomEditText>(R.id.etMath).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.matherror).text = "The Maths score cannot be blank"
            mathFlag = 0
        }
        // Reading and writing follows the maths rule: required, 500..800, and a multiple of 10.
        // For example, 620 passes and 625 fails the step check.
        if (requireView().findViewById<CustomEditText>(R.id.etReadWrite).text.toString().isNotEmpty()) {
            val rwscore = requireView().findViewById<CustomEditText>(R.id.etReadWrite).text.toString().toInt()
            if (rwscore > 800) {
                requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etReadWrite).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.ReadWriteError).text =
                    "The Reading and Writing score must be 800 or less"
                // ReadingWriting, English, AcademicMaths and essayFlag are class properties
                // declared after testscoresPrev. Kotlin lets methods use properties declared
                // anywhere in the class body.
                ReadingWriting = 0
            } else if (rwscore < 500) {
                requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etReadWrite).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.ReadWriteError).text =
                    "The Reading and Writing score must be 500 or more"
                ReadingWriting = 0
            } else if (rwscore % 10 != 0) {
                requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etReadWrite).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.ReadWriteError).text =
                    "This seems incorrect. Please enter the correct score."
                ReadingWriting = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.GONE
                sat_read_write_score = requireView().findViewById<CustomEditText>(R.id.etReadWrite).text.toString()
                    .toInt()
                ReadingWriting = 1
            }
        } else {
            requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                .setBackgroundResource(R.drawable.custom_border_redwhite)
            requireView().findViewById<CustomEditText>(R.id.etReadWrite).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.ReadWriteError).text =
                "The Reading and Writing score cannot be blank"
            ReadingWriting = 0
        }
        // Essay is optional and range-checked only: 6..24 with no step. For example, 5 and 25 fail
        // and 13 passes.
        if (requireView().findViewById<CustomEditText>(R.id.etEssay).text.toString().isNotEmpty()) {
            val essayscore = requireView().findViewById<CustomEditText>(R.id.etEssay).text.toString().toInt()
            if (essayscore > 24) {
                requireView().findViewById<CustomEditText>(R.id.etEssay)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etEssay).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.EssayError).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.EssayError).text =
                    "The Essay score must be 24 or less"
                essayFlag = 0
            } else if (essayscore < 6) {
                requireView().findViewById<CustomEditText>(R.id.etEssay)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etEssay).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.EssayError).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.EssayError).text =
                    "The Essay score must be 6 or more"
                essayFlag = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etEssay)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.EssayError).visibility = View.GONE
                sat_essay_score = requireView().findViewById<CustomEditText>(R.id.etEssay).text.toString().toInt()
                essayFlag = 1
            }
        } else {
            // Blank essay passes with score 0, so the SAT gates accept a missing essay.
            sat_essay_score = 0
            requireView().findViewById<CustomEditText>(R.id.etEssay)
                .setBackgroundResource(R.drawable.custom_border_white)
            requireView().findViewById<CustomTextView>(R.id.EssayError).visibility = View.GONE
            requireView().findViewById<CustomEditText>(R.id.etEssay).requestFocus()
            essayFlag = 1
        }

        /* Validating SAT-1 Score Section 1 */
        if (requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).text.toString().isNotEmpty()) {
            // etSatSubSat1 uses the same 200..800 step-10 rule as etSatSub1 and writes the same
            // sat_subject1_score on SAT paths. It is checked after etSatSub1, so when both pass, this field's
            // value is the one kept.
            val sat1sub1Score = requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).text.toString().toInt()
            if (sat1sub1Score > 800) {
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).text =
                    "The Subject 1 score must be 800 or less"
                satsubsat1Flag = 0
            } else if (sat1sub1Score < 200) {
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).text =
                    "The Subject 1 score must be 200 or more"
                satsubsat1Flag = 0
            } else if (sat1sub1Score % 10 != 0) {
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).text =
                    "This seems incorrect. Please enter the correct score."
                satsubsat1Flag = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.GONE
                // When the SAT was taken, overwrites any value taken from etSatSub1 above.
                if (ugCollegeFinderObj.sat_appeared) sat_subject1_score = requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).text.toString()
                    .toInt()
                // The flag is set to 1 even on the ACT-only path, where the score write above is
                // skipped. That path's gate never reads satsubsat1Flag.
                satsubsat1Flag = 1
            }
        } else {
            requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                .setBackgroundResource(R.drawable.custom_border_white)
            requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.GONE
            // On SAT paths, a blank SAT-section subject clears the shared score to 0 even if
            // etSatSub1 held a passing value. On the ACT-only path, the etSatSub1 result is kept.
            if (ugCollegeFinderObj.sat_appeared) sat_subject1_score = 0
            satsubsat1Flag = 1
        }

        /* Validating SAT-2 Score Section 2 */
        if (requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).text.toString().isNotEmpty()) {
            // Mirrors the etSatSubSat1 step for subject 2, with the same bounds and step, feeding
            // satsubsat2Flag and sat_subject2_score.
            val sat1sub2Score = requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).text.toString().toInt()
            if (sat1sub2Score > 800) {
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).text =
                    "The Subject 2 score must be 800 or less"
                satsubsat2Flag = 0
            } else if (sat1sub2Score < 200) {
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).text =
                    "The Subject 2 score must be 200 or more"
                satsubsat2Flag = 0
            } else if (sat1sub2Score % 10 != 0) {
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).text =
                    "This seems incorrect. Please enter the correct score."
                satsubsat2Flag = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.GONE
                // On SAT paths, this overwrites any value taken from etSatSub2 above. On the
                // ACT-only path, etSatSub2's value is kept.
                if (ugCollegeFinderObj.sat_appeared) sat_subject2_score = requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).text.toString()
                    .toInt()
                satsubsat2Flag = 1
            }
        } else {
            requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                .setBackgroundResource(R.drawable.custom_border_white)
            requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.GONE
            // As for subject 1, a blank field on SAT paths leaves 0 in the shared copy, regardless
            // of etSatSub2.
            if (ugCollegeFinderObj.sat_appeared) sat_subject2_score = 0
            satsubsat2Flag = 1
        }

        /* Academic Validations*/
        if (requireView().findViewById<CustomEditText>(R.id.etEnglish).text.toString().isNotEmpty()) {
            // English is required with only an upper bound: 0..10 passes. For example, 11 fails
            // and 7 is stored.
            val engscore = requireView().findViewById<CustomEditText>(R.id.etEnglish).text.toString().toInt()
            if (engscore > 10) {
                requireView().findViewById<CustomEditText>(R.id.etEnglish)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etEnglish).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).text =
                    "The English score must be 10 or less"
                // English and AcademicMaths gate only the neither-exam path. Failures here do not
                // block ACT or SAT navigation, though the error views are still set.
                English = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etEnglish)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).visibility = View.GONE
                eng_score = requireView().findViewById<CustomEditText>(R.id.etEnglish).text.toString().toInt()
                English = 1
            }
        } else {
            requireView().findViewById<CustomEditText>(R.id.etEnglish)
                .setBackgroundResource(R.drawable.custom_border_redwhite)
            requireView().findViewById<CustomEditText>(R.id.etEnglish).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).text = "The English score cannot be blank"
            English = 0
        }
        // Academic maths follows the English rule: required, at most 10, no lower bound and no
        // step.
        if (requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).text.toString().isNotEmpty()) {
            val mathscore = requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).text.toString().toInt()
            if (mathscore > 10) {
                requireView().findViewById<CustomEditText>(R.id.etAcademicMaths)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).text =
                    "The Maths score must be 10 or less"
                // The failing value is not stored, so maths_score keeps whatever last passed.
                AcademicMaths = 0
            } else {
                requireView().findViewById<CustomEditText>(R.id.etAcademicMaths)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).visibility = View.GONE
                maths_score = requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).text.toString().toInt()
                AcademicMaths = 1
            }
        } else {
            requireView().findViewById<CustomEditText>(R.id.etAcademicMaths)
                .setBackgroundResource(R.drawable.custom_border_redwhite)
            requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).text =
                "The Maths score cannot be blank"
            AcademicMaths = 0
        }

        /* Redirecting to HighSchool Performance page */
        val fragment: Fragment = HighSchoolPerformanceFragment()
        // This local bundle shadows the class field; a fresh Bundle is built for the next
        // fragment, and this fragment's own arguments are left untouched.
        val bundle = Bundle()
        // The path is chosen from the object's appeared flags, not from examType. The ExamType
        // value written below is derived from the same flags: 3 neither, 4 both, 1 ACT only, 2 SAT
        // only.
        if (!ugCollegeFinderObj.act_appeared && !ugCollegeFinderObj.sat_appeared) {
            // Only the two academic flags count here. Invalid text left in hidden ACT or SAT
            // fields does not block this path.
            if (English == 1 && AcademicMaths == 1) {
                bundle.putInt("ExamType", 3)
                ugCollegeFinderObj.eng_score = eng_score
                ugCollegeFinderObj.maths_score = maths_score
                // The other exams' fields are zeroed, so the object carries only this path's
                // scores. For example, a composite saved on an earlier ACT visit is cleared when
                // the user now has taken neither exam.
                ugCollegeFinderObj.act_composite_score = 0
                ugCollegeFinderObj.act_writing_score = 0
                ugCollegeFinderObj.sat_maths_score = 0
                ugCollegeFinderObj.sat_read_write_score = 0
                ugCollegeFinderObj.sat_essay_score = 0
                ugCollegeFinderObj.sat_subject1_score = 0
                ugCollegeFinderObj.sat_subject2_score = 0
                // The object is put into the bundle after the assignments above, so the next
                // fragment receives the updated scores.
                bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
                fragment.arguments = bundle
                // A replace with no addToBackStack call: this fragment is not kept on the back
                // stack, and all state the next screen needs travels in its arguments.
                requireActivity().supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment)
                    .commit()
            }
        } else {
            // Both exams: the ACT checks plus the SAT section checks must pass.
            if (ugCollegeFinderObj.act_appeared && ugCollegeFinderObj.sat_appeared) {
                // satsub1Flag and satsub2Flag are not in this gate, because the ACT subject rows
                // are hidden on this path; subject scores come from the etSatSubSat fields.
                if (Composite == 1 && Writing == 1 && mathFlag == 1 && essayFlag == 1 && ReadingWriting == 1 && satsubsat1Flag == 1 && satsubsat2Flag == 1) {
                    bundle.putInt("ExamType", 4)
                    ugCollegeFinderObj.act_composite_score = act_composite_score
                    ugCollegeFinderObj.act_writing_score = act_writing_score
                    ugCollegeFinderObj.sat_maths_score = sat_maths_score
                    ugCollegeFinderObj.sat_read_write_score = sat_read_write_score
                    ugCollegeFinderObj.sat_essay_score = sat_essay_score
                    // On this path, sat_subject1_score and sat_subject2_score hold the etSatSubSat
                    // values, because those steps ran last with sat_appeared true. A blank
                    // etSatSubSat field gives 0.
                    ugCollegeFinderObj.sat_subject1_score = sat_subject1_score
                    ugCollegeFinderObj.sat_subject2_score = sat_subject2_score
                    ugCollegeFinderObj.eng_score = 0
                    ugCollegeFinderObj.maths_score = 0
                    bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
                    fragment.arguments = bundle
                    requireActivity().supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment)
                        .commit()
                }
            } else if (ugCollegeFinderObj.act_appeared) {
                // ACT only: composite, writing and the two ACT-section subject rows must pass. The
                // SAT section flags are ignored.
                if (Composite == 1 && Writing == 1 && satsub1Flag == 1 && satsub2Flag == 1) {
                    bundle.putInt("ExamType", 1)
                    ugCollegeFinderObj.act_composite_score = act_composite_score
                    ugCollegeFinderObj.act_writing_score = act_writing_score
                    // Here the subject copies hold the etSatSub1 and etSatSub2 values. The
                    // etSatSubSat steps skip their writes because sat_appeared is false.
                    ugCollegeFinderObj.sat_subject1_score = sat_subject1_score
                    ugCollegeFinderObj.sat_subject2_score = sat_subject2_score
                    ugCollegeFinderObj.eng_score = 0
                    ugCollegeFinderObj.maths_score = 0
                    ugCollegeFinderObj.sat_maths_score = 0
                    ugCollegeFinderObj.sat_read_write_score = 0
                    ugCollegeFinderObj.sat_essay_score = 0
                    bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
                    fragment.arguments = bundle
                    requireActivity().supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment)
                        .commit()
                }
            } else if (ugCollegeFinderObj.sat_appeared) {
                // SAT only: maths, reading and writing, essay and the two SAT-section subjects
                // must pass. The ACT flags are ignored.
                if (mathFlag == 1 && ReadingWriting == 1 && essayFlag == 1 && satsubsat1Flag == 1 && satsubsat2Flag == 1) {
                    // The academic and ACT fields are zeroed below, leaving only SAT values in the
                    // object.
                    bundle.putInt("ExamType", 2)
                    ugCollegeFinderObj.sat_maths_score = sat_maths_score
                    ugCollegeFinderObj.sat_read_write_score = sat_read_write_score
                    ugCollegeFinderObj.sat_essay_score = sat_essay_score
                    ugCollegeFinderObj.sat_subject1_score = sat_subject1_score
                    ugCollegeFinderObj.sat_subject2_score = sat_subject2_score
                    ugCollegeFinderObj.eng_score = 0
                    ugCollegeFinderObj.maths_score = 0
                    ugCollegeFinderObj.act_composite_score = 0
                    ugCollegeFinderObj.act_writing_score = 0
                    bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
                    fragment.arguments = bundle
                    requireActivity().supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment)
                        .commit()
                }
            }
        }
    }

    /**
     * Goes back to exam selection with the object as it arrived. Scores typed on this screen are
     * not included, because they reach the object only through a successful Next. No "ExamType"
     * key is added.
     */
    fun testscoresPrev() {
        val fragment: Fragment = UgSelectExamFragment()
        val bundle = Bundle()
        // The previous screen receives the same object under the same key, so it can read the
        // appeared flags and any scores saved earlier.
        bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.mainNavigationFragment, fragment)
            .commit()
    }

    /**
     * Pass flags for the two required SAT or academic checks declared here start at 0;
     * validateScore sets each one before its gate reads it.
     */
    var ReadingWriting = 0
    var AcademicMaths = 0
    var English = 0

    /**
     * Starts at 1 because the essay may be left blank.
     */
    var essayFlag = 1
    /**
     * Attaches one TextWatcher per input, and each one repeats that input's validateScore check on
     * every edit. This gives live borders and messages and updates the shared flags and score
     * copies. It must run only once per view; onResume guards this with watchedView.
     */
    private fun setTextWatcher() {

        //ACT-1 SECTION error checking
        requireView().findViewById<CustomEditText>(R.id.etComposite).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Runs after each edit with the whole current text. For example, typing "36" first
            // sees "3", which shows "must be 19 or more", then "36", which passes and hides the
            // message.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    // Reads the view's text rather than s; in onTextChanged both hold the same new
                    // text.
                    val score = requireView().findViewById<CustomEditText>(R.id.etComposite).text.toString().toInt()
                    if (score > 36) {
                        requireView().findViewById<CustomEditText>(R.id.etComposite)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomTextView>(R.id.errort1).visibility = View.VISIBLE
                        requireView().findViewById<CustomEditText>(R.id.etComposite).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort1).text =
                            "The Composite score must be 36 or less"
                        Composite = 0
                    } else if (score < 19) {
                        requireView().findViewById<CustomEditText>(R.id.etComposite)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etComposite).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort1).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errort1).text =
                            "The Composite score must be 19 or more"
                        Composite = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etComposite)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.errort1).visibility = View.GONE
                        act_composite_score =
                            requireView().findViewById<CustomEditText>(R.id.etComposite).text.toString().toInt()
                        Composite = 1
                    }
                } else {
                    // Clearing the field while typing shows the blank message at once, because the
                    // composite score is required.
                    requireView().findViewById<CustomEditText>(R.id.etComposite)
                        .setBackgroundResource(R.drawable.custom_border_redwhite)
                    requireView().findViewById<CustomTextView>(R.id.errort1).visibility = View.VISIBLE
                    requireView().findViewById<CustomEditText>(R.id.etComposite).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.errort1).text =
                        "The Composite score cannot be blank"
                    Composite = 0
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        requireView().findViewById<CustomEditText>(R.id.etWriting).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Live check for the optional writing score: at most 12, with blank accepted.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val score = requireView().findViewById<CustomEditText>(R.id.etWriting).text.toString().toInt()
                    if (score > 12) {
                        requireView().findViewById<CustomEditText>(R.id.etWriting)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etWriting).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort2).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errort2).text =
                            "The Writing score must be 12 or less"
                        Writing = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etWriting)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.errort2).visibility = View.GONE
                        act_writing_score = requireView().findViewById<CustomEditText>(R.id.etWriting).text.toString()
                            .toInt()
                        Writing = 1
                    }
                } else {
                    // Blank passes here but leaves act_writing_score at its last value.
                    // validateScore sets it to 0 on Next.
                    Writing = 1
                    requireView().findViewById<CustomEditText>(R.id.etWriting)
                        .setBackgroundResource(R.drawable.custom_border_white)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        //SAT-1 SECTION error checking
        requireView().findViewById<CustomEditText>(R.id.etSatSub1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Live subject-1 check in the ACT section. Typing "650" passes through "6" and "65",
            // which both show "200 or more", before "650" passes.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val score1 = requireView().findViewById<CustomEditText>(R.id.etSatSub1).text.toString().toInt()
                    if (score1 > 800) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSub1).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errort3).text =
                            "The Subject 1 score must be 800 or less"
                        satsub1Flag = 0
                    } else if (score1 < 200) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSub1).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errort3).text =
                            "The Subject 1 score must be 200 or more"
                        satsub1Flag = 0
                    } else if (score1 % 10 != 0) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSub1).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errort3).text =
                            "This seems incorrect. Please enter the correct score."
                        satsub1Flag = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.GONE
                        sat_subject1_score =
                            requireView().findViewById<CustomEditText>(R.id.etSatSub1).text.toString().toInt()
                        satsub1Flag = 1
                    }
                } else {
                    // A blank field resets only the flag and the visuals. sat_subject1_score keeps
                    // its last value until validateScore clears it.
                    requireView().findViewById<CustomEditText>(R.id.etSatSub1)
                        .setBackgroundResource(R.drawable.custom_border_white)
                    requireView().findViewById<CustomEditText>(R.id.etSatSub1).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.errort3).visibility = View.GONE
                    satsub1Flag = 1
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Same live rule for subject 2 in the ACT section, feeding satsub2Flag and
        // sat_subject2_score.
        requireView().findViewById<CustomEditText>(R.id.etSatSub2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val score1 = requireView().findViewById<CustomEditText>(R.id.etSatSub2).text.toString().toInt()
                    if (score1 > 800) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSub2).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errort4).text =
                            "The Subject 2 score must be 800 or less"
                        satsub2Flag = 0
                    } else if (score1 < 200) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSub2).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errort4).text =
                            "The Subject 2 score must be 200 or more"
                        satsub2Flag = 0
                    } else if (score1 % 10 != 0) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSub2).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errort4).text =
                            "This seems incorrect. Please enter the correct score."
                        satsub2Flag = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.GONE
                        sat_subject2_score =
                            requireView().findViewById<CustomEditText>(R.id.etSatSub2).text.toString().toInt()
                        satsub2Flag = 1
                    }
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etSatSub2)
                        .setBackgroundResource(R.drawable.custom_border_white)
                    requireView().findViewById<CustomTextView>(R.id.errort4).visibility = View.GONE
                    requireView().findViewById<CustomEditText>(R.id.etSatSub2).requestFocus()
                    satsub2Flag = 1
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        //SAT-2 SECTION error checking
        requireView().findViewById<CustomEditText>(R.id.etMath).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Live SAT maths check. The local maths_score shadows the academic maths field, as in
            // validateScore. Typing "750" shows "500 or more" for "7" and "75".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val maths_score = requireView().findViewById<CustomEditText>(R.id.etMath).text.toString().toInt()
                    if (maths_score > 800) {
                        requireView().findViewById<CustomEditText>(R.id.etMath)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etMath).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.matherror).text =
                            "The Maths score must be 800 or less"
                        mathFlag = 0
                    } else if (maths_score < 500) {
                        requireView().findViewById<CustomEditText>(R.id.etMath)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etMath).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.matherror).text =
                            " The Maths score must be 500 or more"
                        mathFlag = 0
                    } else if (maths_score % 10 != 0) {
                        requireView().findViewById<CustomEditText>(R.id.etMath)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etMath).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.matherror).text =
                            " This seems incorrect. Please enter the correct score."
                        mathFlag = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etMath)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.GONE
                        sat_maths_score =
                            requireView().findViewById<CustomEditText>(R.id.etMath).text.toString().toInt()
                        mathFlag = 1
                    }
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etMath)
                        .setBackgroundResource(R.drawable.custom_border_redwhite)
                    requireView().findViewById<CustomEditText>(R.id.etMath).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.matherror).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.matherror).text =
                        "The Maths score cannot be blank"
                    // Blank is a failure for this required field, so emptying it turns the flag
                    // off immediately.
                    mathFlag = 0
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Live reading and writing check with the 500..800, step-10 rule and a required value.
        requireView().findViewById<CustomEditText>(R.id.etReadWrite).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val score2 = requireView().findViewById<CustomEditText>(R.id.etReadWrite).text.toString().toInt()
                    if (score2 > 800) {
                        requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etReadWrite).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.ReadWriteError).text =
                            "The Reading and Writing score must be 800 or less"
                        ReadingWriting = 0
                    } else if (score2 < 500) {
                        requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etReadWrite).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.ReadWriteError).text =
                            "The Reading and Writing score must be 500 or more"
                        ReadingWriting = 0
                    } else if (score2 % 10 != 0) {
                        requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etReadWrite).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.ReadWriteError).text =
                            "This seems incorrect. Please enter the correct score."
                        ReadingWriting = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.GONE
                        sat_read_write_score =
                            requireView().findViewById<CustomEditText>(R.id.etReadWrite).text.toString().toInt()
                        ReadingWriting = 1
                    }
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etReadWrite)
                        .setBackgroundResource(R.drawable.custom_border_redwhite)
                    requireView().findViewById<CustomEditText>(R.id.etReadWrite).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.ReadWriteError).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.ReadWriteError).text =
                        "The Reading and Writing score cannot be blank"
                    ReadingWriting = 0
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Live essay check: 6..24, with blank accepted and no step rule.
        requireView().findViewById<CustomEditText>(R.id.etEssay).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val essayscore = requireView().findViewById<CustomEditText>(R.id.etEssay).text.toString().toInt()
                    if (essayscore > 24) {
                        requireView().findViewById<CustomEditText>(R.id.etEssay)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etEssay).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.EssayError).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.EssayError).text =
                            "The Essay score must be 24 or less"
                        essayFlag = 0
                    } else if (essayscore < 6) {
                        requireView().findViewById<CustomEditText>(R.id.etEssay)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etEssay).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.EssayError).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.EssayError).text =
                            "The Essay score must be 6 or more"
                        essayFlag = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etEssay)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.EssayError).visibility = View.GONE
                        sat_essay_score = requireView().findViewById<CustomEditText>(R.id.etEssay).text.toString()
                            .toInt()
                        essayFlag = 1
                    }
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etEssay)
                        .setBackgroundResource(R.drawable.custom_border_white)
                    requireView().findViewById<CustomTextView>(R.id.EssayError).visibility = View.GONE
                    requireView().findViewById<CustomEditText>(R.id.etEssay).requestFocus()
                    essayFlag = 1
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // This watcher writes sat_subject1_score without checking sat_appeared, unlike
        // validateScore. The sat_appeared check in validateScore decides what reaches the object.
        requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val score3 = requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).text.toString().toInt()
                    if (score3 > 800) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).text =
                            "The Subject 1 score must be 800 or less"
                        satsubsat1Flag = 0
                    } else if (score3 < 200) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).text =
                            "The Subject 1 score must be 200 or more"
                        satsubsat1Flag = 0
                    } else if (score3 % 10 != 0) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).text =
                            "This seems incorrect. Please enter the correct score."
                        satsubsat1Flag = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.GONE
                        sat_subject1_score =
                            requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).text.toString().toInt()
                        satsubsat1Flag = 1
                    }
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etSatSubSat1)
                        .setBackgroundResource(R.drawable.custom_border_white)
                    requireView().findViewById<CustomEditText>(R.id.etSatSubSat1).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.SatSubSatError1).visibility = View.GONE
                    satsubsat1Flag = 1
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    // Parses s directly; in this callback s holds the same text as the view.
                    val Score4 = s.toString().toInt()
                    if (Score4 > 800) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).text =
                            "The Subject 2 score must be 800 or less"
                        satsubsat2Flag = 0
                    } else if (Score4 < 200) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).text =
                            "The Subject 2 score must be 200 or more"
                        satsubsat2Flag = 0
                    } else if (Score4 % 10 != 0) {
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).text =
                            "This seems incorrect. Please enter the correct score."
                        satsubsat2Flag = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.GONE
                        sat_subject2_score =
                            requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).text.toString().toInt()
                        satsubsat2Flag = 1
                    }
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etSatSubSat2)
                        .setBackgroundResource(R.drawable.custom_border_white)
                    requireView().findViewById<CustomEditText>(R.id.etSatSubSat2).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.SatSubSatError2).visibility = View.GONE
                    satsubsat2Flag = 1
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Live English check: required, at most 10, feeding English and eng_score.
        requireView().findViewById<CustomEditText>(R.id.etEnglish).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val engscore = s.toString().toInt()
                    if (engscore > 10) {
                        requireView().findViewById<CustomEditText>(R.id.etEnglish)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etEnglish).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).text =
                            "The English score must be 10 or less"
                        English = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etEnglish)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).visibility = View.GONE
                        eng_score = requireView().findViewById<CustomEditText>(R.id.etEnglish).text.toString().toInt()
                        English = 1
                    }
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etEnglish)
                        .setBackgroundResource(R.drawable.custom_border_redwhite)
                    requireView().findViewById<CustomEditText>(R.id.etEnglish).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.ErrorEnglish).text =
                        "The English score cannot be blank"
                    English = 0
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The parameter is named se here; it carries the new text exactly as s does in the
            // other watchers.
            override fun onTextChanged(se: CharSequence?, start: Int, before: Int, count: Int) {
                if (se.toString().isNotEmpty()) {
                    val mathscore = se.toString().toInt()
                    if (mathscore > 10) {
                        requireView().findViewById<CustomEditText>(R.id.etAcademicMaths)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).text =
                            "The Maths score must be 10 or less"
                        AcademicMaths = 0
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etAcademicMaths)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).visibility = View.GONE
                        // The value is written to the academic maths_score field, which
                        // validateScore later copies on the neither-exam path.
                        maths_score =
                            requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).text.toString().toInt()
                        AcademicMaths = 1
                    }
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etAcademicMaths)
                        .setBackgroundResource(R.drawable.custom_border_redwhite)
                    requireView().findViewById<CustomEditText>(R.id.etAcademicMaths).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.errorAcademicMaths).text =
                        "The Maths score cannot be blank"
                    AcademicMaths = 0
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
