/*
 * Shows a student's university matches in three sections (safe, target and ambitious), built from
 * a result object and a score passed in as fragment arguments. onCreate stores the arguments, and
 * onResume reads them, turns each category's entries into display rows and binds each section to
 * its RecyclerView, or hides the section if it has no rows. A "try again" link swaps in the
 * exam-selection screen. navigateToScholarship opens the scholarship screen and passes on the same
 * result and score, using the keys onResume reads.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.base.getSharedPreference
import `in`.mivinor.undergradcollegefinder.UniversityListAdapter
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderUnivObj
import `in`.mivinor.undergradcollegefinder.`object`.UniversityCollegeFinderObj
import `in`.mivinor.utils.Util

import kotlinx.android.synthetic.main.fragment_safe_universities.*

class SafeUniversitiesFragment : BaseFragment() {
    var target: Int? = null
    var ambitious: Int? = null
    var safe: Int? = null
    // Set in onCreate from the fragment arguments. If it is null, onResume keeps the empty default
    // result and the blank score.
    var bundle: Bundle? = null
    // Starts as an empty result and is replaced in onResume from the "universityList" argument.
    // Every display row also keeps a reference to it.
    var UgCollegeFinderUnivObj: UgCollegeFinderUnivObj = UgCollegeFinderUnivObj()
    var studentScore: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.fragment_safe_universities, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (bundle != null) {
            // The !! throws if the "universityList" argument is absent or null, so callers must
            // always supply it with the bundle.
            UgCollegeFinderUnivObj = (bundle!!.getSerializable("universityList") as UgCollegeFinderUnivObj?)!!
            // The cast to String fails if "studentScore" is missing from the arguments.
            studentScore = bundle!!.getString("studentScore") as String

        }

        // The personal greeting is set only when a user name is stored. Otherwise the layout's own
        // title text stays.
        if (getSharedPreference()!!.userName != null) {
            tvUniversityListTitle!!.text = "Hey " + getSharedPreference()!!.userName + ", here’s a list of universities that " +
                    "our artificial intelligence thinks you should take a look at. If you are not " +
                    "happy with the results, feel free to have one more go at it. Remember, " +
                    "these are only to start you off with your research, make sure you do " +
                    "your own research too!"
        }

        // Replacing the main navigation container with the exam-selection fragment restarts the
        // search. The listener is set again on every resume.
        tvTryAgain!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var fragment: Fragment = UgSelectExamFragment()
                activity!!.getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit()
            }
        })


        //SAFE UNIV
        val safeUnivList = ArrayList<UniversityCollegeFinderObj>()
        // Each safe entry is copied field by field into a new display object, so the adapter works
        // only with the fields set here.
        for (univ in UgCollegeFinderUnivObj.safe) {
            var univCollegeFinderObj = UniversityCollegeFinderObj()
            univCollegeFinderObj.university.name = univ.university.name
            univCollegeFinderObj.university.region.name = univ.university.region.name
            univCollegeFinderObj.average_annual_fee = univ.average_annual_fee
            // The acceptance ratio is copied only when present, so a null value leaves the display
            // object's default in place.
            if (univ.acceptance_ratio != null) {
                univCollegeFinderObj.acceptance_ratio = univ.acceptance_ratio!!
            }
            univCollegeFinderObj.country_rank = univ.country_rank
            univCollegeFinderObj.university.logo = univ.university.logo
            univCollegeFinderObj.university.id = univ.university.id
            // Only the first course deadline is used. Its date is formatted through
            // Util.MMMddDateFormat, and an empty deadline list leaves the default.
            if (univ.university.university_course_deadlines.isNotEmpty()) {
                univCollegeFinderObj.university.university_course_deadlines =
                    Util.MMMddDateFormat(univ.university.university_course_deadlines.get(0).deadline_date)
            }
            // The chance starts at 75 and loses 5 points for each point the university's total
            // exceeds the student's score. For example, 320 vs 318 gives 75 - 10 = 65, and 310 vs
            // 318 gives 75 + 40 = 115. The result is not clamped, and toInt truncates toward zero.
            univCollegeFinderObj.chanceOfAdmit = (75 - (univ.ug_total_score.toDouble() - studentScore.toDouble()) * 5).toInt()
            // Logs only the penalty term of the formula, not the final chance.
            Log.v("Chance List value1",""+((univ.ug_total_score.toDouble() - studentScore.toDouble()) * 5))

            univCollegeFinderObj.hasScholarship = univ.hasScholarship
            univCollegeFinderObj.markedInterested = univ.markedInterested

            // Tags the row's category. The three loops use 1 for safe, 2 for target and 3 for
            // ambitious.
            univCollegeFinderObj.type = 1
            univCollegeFinderObj.score = studentScore
            // The row carries the whole result and the score so navigateToScholarship can pass
            // them on.
            univCollegeFinderObj.ugCollegeFinderUnivObj = UgCollegeFinderUnivObj
            safeUnivList.add(univCollegeFinderObj)
        }

        // An empty category hides its heading, its label and its list together.
        if (safeUnivList.size == 0) {
            tvSafeUniversities!!.visibility = View.GONE
            tvSafe!!.visibility = View.GONE
            rvSafeUniversity!!.visibility = View.GONE
        } else {
            // The adapter is given a newly created SafeUniversitiesFragment, not this one, along
            // with the current activity.
            rvSafeUniversity!!.adapter =
                UniversityListAdapter(context, safeUnivList, SafeUniversitiesFragment(), activity)
            rvSafeUniversity!!.layoutManager = LinearLayoutManager(context)
            // Declares that item changes will not resize the RecyclerView, which lets it skip some
            // layout passes.
            rvSafeUniversity!!.setHasFixedSize(true)
        }

        //TARGET UNIV
        val targetUnivList = ArrayList<UniversityCollegeFinderObj>()
        // Builds the target section the same way as the safe section, but tags the rows with type
        // 2.
        for (univ in UgCollegeFinderUnivObj.target) {
            var univCollegeFinderObj = UniversityCollegeFinderObj()
            univCollegeFinderObj.university.name = univ.university.name
            univCollegeFinderObj.university.region.name = univ.university.region.name
            univCollegeFinderObj.average_annual_fee = univ.average_annual_fee
            if (univ.acceptance_ratio != null) {
                univCollegeFinderObj.acceptance_ratio = univ.acceptance_ratio!!
            }
            univCollegeFinderObj.country_rank = univ.country_rank
            univCollegeFinderObj.university.logo = univ.university.logo
            univCollegeFinderObj.university.id = univ.university.id
            if (univ.university.university_course_deadlines.isNotEmpty()) {
                univCollegeFinderObj.university.university_course_deadlines =
                    Util.MMMddDateFormat(univ.university.university_course_deadlines.get(0)?.deadline_date)
            }
            univCollegeFinderObj.chanceOfAdmit = (75 - (univ.ug_total_score.toDouble() - studentScore.toDouble()) * 5).toInt()
            Log.v("Chance List value2",""+((univ.ug_total_score.toDouble() - studentScore.toDouble()) * 5))
            univCollegeFinderObj.hasScholarship = univ.hasScholarship
            univCollegeFinderObj.markedInterested = univ.markedInterested
            univCollegeFinderObj.type = 2
            univCollegeFinderObj.score = studentScore
            univCollegeFinderObj.ugCollegeFinderUnivObj = UgCollegeFinderUnivObj
            targetUnivList.add(univCollegeFinderObj)
        }
        // Hides the target section when it has no rows.
        if (targetUnivList.size == 0) {
            tvTargetUniversities!!.visibility = View.GONE
            tvTarget!!.visibility = View.GONE
            rvTargetUniversity!!.visibility = View.GONE
        } else {
            rvTargetUniversity!!.adapter =
                UniversityListAdapter(
                    context,
                    targetUnivList,
                    SafeUniversitiesFragment(),
                    activity
                )
            rvTargetUniversity!!.layoutManager = LinearLayoutManager(context)
            rvTargetUniversity!!.setHasFixedSize(true)
        }

        //Ambitious UNIV
        val ambitiousUnivList = ArrayList<UniversityCollegeFinderObj>()
        // Builds the ambitious section the same way, but tags the rows with type 3.
        for (univ in UgCollegeFinderUnivObj.ambitious) {
            var univCollegeFinderObj = UniversityCollegeFinderObj()
            univCollegeFinderObj.university.name = univ.university.name
            univCollegeFinderObj.university.region.name = univ.university.region.name
            univCollegeFinderObj.average_annual_fee = univ.average_annual_fee
            if (univ.acceptance_ratio != null) {
                univCollegeFinderObj.acceptance_ratio = univ.acceptance_ratio!!
            }
            univCollegeFinderObj.country_rank = univ.country_rank
            univCollegeFinderObj.university.logo = univ.university.logo
            univCollegeFinderObj.university.id = univ.university.id
            if (univ.university.university_course_deadlines.isNotEmpty()) {
                univCollegeFinderObj.university.university_course_deadlines =
                    Util.MMMddDateFormat(univ.university.university_course_deadlines.get(0).deadline_date)
            }
            univCollegeFinderObj.chanceOfAdmit = (75 - (univ.ug_total_score.toDouble() - studentScore.toDouble()) * 5).toInt()
            Log.v("Chance List value3",""+((univ.ug_total_score.toDouble() - studentScore.toDouble()) * 5))
            univCollegeFinderObj.hasScholarship = univ.hasScholarship
            univCollegeFinderObj.markedInterested = univ.markedInterested
            univCollegeFinderObj.type = 3
            univCollegeFinderObj.score = studentScore
            univCollegeFinderObj.ugCollegeFinderUnivObj = UgCollegeFinderUnivObj
            ambitiousUnivList.add(univCollegeFinderObj)
        }
        // Hides the ambitious section when it has no rows.
        if (ambitiousUnivList.size == 0) {
            tvAmbitiousUniversities!!.visibility = View.GONE
            tvAmbitious!!.visibility = View.GONE
            rvAmbitiousUniversity!!.visibility = View.GONE
        } else {
            rvAmbitiousUniversity!!.adapter =
                UniversityListAdapter(
                    context,
                    ambitiousUnivList,
                    SafeUniversitiesFragment(),
                    activity
                )
            rvAmbitiousUniversity!!.layoutManager = LinearLayoutManager(context)
            rvAmbitiousUniversity!!.setHasFixedSize(true)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments are captured here so that onResume, which runs later in the lifecycle, can
        // read them.
        bundle = this.getArguments()
    }

    // Builds the scholarship screen's arguments from the row: the university id plus the full
    // result and score, under the same keys this fragment reads. Returning therefore rebuilds all
    // three lists. It relies on the activity passed in, not on the fragment's own, because the
    // adapter holds an instance that was never added to an activity.
    fun navigateToScholarship(univCollegeFinderObj: UniversityCollegeFinderObj, activity: FragmentActivity?) {
        var fragment: Fragment = ScholarshipFragment()
        val bundle = Bundle()
        bundle.putInt("univ_id", univCollegeFinderObj.university.id)
        bundle.putSerializable("universityList", univCollegeFinderObj.ugCollegeFinderUnivObj)
        bundle.putString("studentScore", univCollegeFinderObj.score)
        fragment.setArguments(bundle)
        // The !! throws if no activity is passed. The transaction replaces the main navigation
        // container with the scholarship screen.
        activity!!.getSupportFragmentManager().beginTransaction().replace(
            R.id.mainNavigationFragment,
            fragment
        ).commit()
    }


}
