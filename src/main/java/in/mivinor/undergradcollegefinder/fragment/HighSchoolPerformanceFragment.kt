/*
 * Runs one step of an undergraduate college finder form. The user picks two exam boards, each with
 * an average grade, answers two yes/no questions and names a high school, chosen from server
 * suggestions or added with a city. Which answer is chosen lives only in the card background
 * colours: onClick repaints a group and resetButtonBg then rescans every group into the answer
 * fields and 0/1 flags. nextStep checks those flags, copies the answers into the shared
 * UgCollegeFinderObj and either saves a new school through SaveCollege or moves straight on.
 * onCreate keeps the arguments, and onResume reloads the object and replays the saved answers once
 * per view.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.getSharedPreference
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.model.Schools
import `in`.mivinor.network.ApiClient
import `in`.mivinor.network.CheckNetworkConnection
import `in`.mivinor.network.JsonParser
import `in`.mivinor.network.Urls
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderObj
import `in`.mivinor.view.CustomAutoCompleteTextView
import `in`.mivinor.view.textview.CustomTextView

import java.util.Timer

import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The UI and the answer fields must stay in step: every card click leads to a full rescan, so the
 * fields never hold a choice that is not currently orange on screen. A field can, however, keep a
 * stale value while its flag is 0. Group codes shared by onClick, resetButtonBg and resetTextColor
 * are: 1 first board, 2 first grade, 3 second board, 4 second grade, 5 first yes/no, 6 second
 * yes/no.
 */
class HighSchoolPerformanceFragment : Fragment(), View.OnClickListener {

    /**
     * cityIdList and cityNameList are rebuilt together from one city response, so the same index
     * names the same city in both. Both stay uninitialized until the first non-empty city
     * response, and the city item-click listener is only reachable after that.
     */
    internal lateinit var cityIdList: ArrayList<Int>
    internal lateinit var cityNameList: ArrayList<String>
    /**
     * universityNameList and universityIdList are parallel lists filled from the same "institutes"
     * array, with ids kept as strings. Both are replaced on every successful response with a body,
     * even one with no institutes.
     */
    internal lateinit var universityNameList: ArrayList<String>
    internal lateinit var universityIdList: ArrayList<String>
    /**
     * Null until arguments are present at onResume. Bundle.getInt returns 0 when the "ExamType"
     * key is missing, so a bundle without it gives 0, not null.
     */
    private var examType: Int? = null
    var mContext: Context? = null
    /**
     * Holds the fragment arguments captured in onCreate; onResume reads from this field rather
     * than from arguments.
     */
    var bundle: Bundle? = null
    /**
     * board, high_school_score, board2 and high_school_score2 are written only by the scan in
     * resetButtonBg. They keep their last value after their group is cleared, so the matching
     * flag, not a null check, tells whether they are current.
     */
    var board: String? = null
    var high_school_score: String? = null
    var high_school_name: String? = null
    var board2: String? = null
    var high_school_score2: String? = null
    /**
     * 1 for the "yes" card, 0 for the "no" card; stays null until either card is selected.
     */
    var is_topper: Int? =null
    var is_honoured: Int? = null
    /**
     * 0 means no known school is chosen. It is set by tapping a school suggestion or by restoring
     * institute_id in selectedItem, and nextStep's school check tests it against 0.
     */
    var universityId = 0
    /**
     * 0 means no city is picked. Any nonzero value makes nextStep create the school through
     * SaveCollege instead of passing universityId on.
     */
    var cityId = 0
    var arrayAdapter: ArrayAdapter<Schools>? = null
    internal lateinit var cityAutoCompleteArrayAdapter: ArrayAdapter<String>
    internal lateinit var universityAutoCompleteArrayAdapter: ArrayAdapter<String>
    var progressDialog: ProgressDialog? = null
    var checkNetworkConnection: CheckNetworkConnection? = null
    /**
     * The view instance that last received selectedItem and the text watchers. It is compared by
     * identity, so a newly created view after onDestroyView/onCreateView counts as new and is
     * replayed again.
     */
    private var restoredView: View? = null
    /**
     * Each flag is 1 when its group had an orange card at the last scan, and 0 otherwise. nextStep
     * needs boardFlag, avgscoreFlag, board2Flag, avgscore2Flag, topFlag, honourFlag and schoolFlag
     * all at 1; schoolFlag is the only one that nextStep itself sets.
     */
    var boardFlag = 0
    var avgscoreFlag = 0
    var board2Flag = 0
    var avgscore2Flag = 0
    var topFlag = 0
    var honourFlag = 0
    var schoolFlag = 0
    var itemView :View? = null

    var ug_institute_id = 0

    /**
     * The selection marker. checkBackgroundColor compares a card's colour to exactly this int, so
     * changing it here changes which cards count as selected, and any card painted this colour
     * elsewhere would be read as chosen.
     */
    val selectedcolor = Color.parseColor("#FF9800")
    /**
     * Used both as the idle card background and as the text colour of the chosen card's label.
     */
    val unselectedcolor = Color.parseColor("#FFFFFF")
    val blackcolor = Color.parseColor("#000000")
    /**
     * Replaced by the deserialized argument on each onResume with a bundle. Its answer fields are
     * written back only when nextStep passes every check; selectedItem may also default its board
     * names.
     */
    var ugCollegeFinderObj: UgCollegeFinderObj = UgCollegeFinderObj()
    var handler: Handler = Handler()
    var myRunnable : Runnable?=null
    var city_id: Int = -1
    var cityList: ArrayList<String>? = ArrayList()
    private val timer = Timer()




    /**
     * Only inflates the layout; attachToRoot is false because the fragment manager adds the view.
     * All listeners and state replay happen in onResume, once the view exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_high_school_performance, container, false)

        return view
    }

    /**
     * Wiring runs on every resume. setOnClickListener and onItemClickListener replace any earlier
     * handler, so repeating these calls does not stack handlers. Every requireView call throws if
     * the view is gone, so this relies on being called between onCreateView and onDestroyView.
     */
    override fun onResume() {
        super.onResume()
        mContext = context

        // The forward button runs validation and navigation in nextStep; nothing advances without
        // it.
        requireView().findViewById<LinearLayout>(R.id.step2next).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                nextStep()
            }
        })

        // The back button returns to the exam-type step and carries the current object along.
        requireView().findViewById<LinearLayout>(R.id.step2prev).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                prevExamType()
            }
        })

        // The arguments are read on every resume, so the object and exam type are reloaded each
        // time the fragment comes back. getSerializable must find a UgCollegeFinderObj under
        // "ugCollegeFinderObj", or the !! throws. With no bundle at all, examType stays null.
        if(bundle!=null){
            examType = bundle!!.getInt("ExamType")
            ugCollegeFinderObj = (bundle!!.getSerializable("ugCollegeFinderObj") as UgCollegeFinderObj?)!!
        }

        // Every board, grade and yes/no card routes to onClick. These must be registered before
        // selectedItem runs below, because selectedItem restores answers by calling performClick,
        // which does nothing useful without a listener.
        requireView().findViewById<CardView>(R.id.cvCambridge).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvCBSE).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvDiploma).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvHSC).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvIB).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvISC).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvOther).setOnClickListener(this)

        // The seven grade cards of the first set use code 2, so clicking one clears only the grade
        // group and leaves the board choice alone.
        requireView().findViewById<CardView>(R.id.cvAplusgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvAgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvBgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvCgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvDgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvEgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvFgrade).setOnClickListener(this)

        // The second board set mirrors the first with the cv2 ids, using codes 3 and 4.
        requireView().findViewById<CardView>(R.id.cv2Cambridge).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2CBSE).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2Diploma).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2HSC).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2IB).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2ISC).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2Other).setOnClickListener(this)

        requireView().findViewById<CardView>(R.id.cv2Aplusgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2Agrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2Bgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2Cgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2Dgrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2Egrade).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2Fgrade).setOnClickListener(this)


        // The two yes/no pairs are independent groups, 5 and 6, that set is_topper and is_honoured
        // during the scan.
        requireView().findViewById<CardView>(R.id.cvYes).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvNo).setOnClickListener(this)

        requireView().findViewById<CardView>(R.id.cv2Yes).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv2No).setOnClickListener(this)

        // A new checker is built on every resume with the context captured just above.
        checkNetworkConnection = CheckNetworkConnection(mContext)

        // Only a view's first resume replays the saved answers and adds the watchers, so a later
        // resume keeps the user's choices and does not stack watchers.
        if (restoredView !== requireView()) {
            // Recorded first so that the identity check above fails on the next resume of this
            // same view.
            restoredView = requireView()
            // Runs before the watchers are attached, so setting the restored school name here
            // happens while no text watcher is on the field.
            selectedItem()

            // The watchers are added only inside this once-per-view block, so repeated resumes
            // never attach a second watcher to the same field.
            requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).addTextChangedListener(CityTextWatcher(this))

            requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                .addTextChangedListener(SchoolNameTextWatcher(this))
        }

        // universityIdList is filled in step with the names given to the adapter, so the index of
        // the tapped name picks its id, and that id string must parse as an Int. Picking a
        // listed school hides the city field and zeroes cityId. This sends nextStep down the
        // existing-institute path instead of SaveCollege.
        requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                universityId = universityIdList.get(universityNameList.indexOf(universityAutoCompleteArrayAdapter.getItem(position))).toInt()

                if (requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).visibility == View.VISIBLE) {
                    requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).visibility = View.GONE
                }

                requireView().findViewById<CustomTextView>(R.id.tvSchoolError).visibility = View.GONE
                requireView().findViewById<CustomTextView>(R.id.tvCityError).visibility = View.GONE
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname).setBackgroundResource(R.drawable.custom_border_green2)
                cityId =0
            }


        // The tapped adapter row is mapped back to its id through the name list. indexOf returns
        // the first match, so with names ["Pune", "Pune"] and ids [5, 9] either row gives cityId
        // 5.
        requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                cityId = cityIdList.get(cityNameList.indexOf(cityAutoCompleteArrayAdapter.getItem(position)))

                // Picking a city clears the city error and marks the field valid. It does not
                // touch universityId, but a nonzero cityId still takes precedence in nextStep.
                requireView().findViewById<CustomTextView>(R.id.tvCityError).visibility = View.GONE
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).setBackgroundResource(R.drawable.custom_border_green2)
            }

    }


    /**
     * Maps each tapped card to its group code and calls the two reset helpers. The v!! throws if a
     * null view is passed, and ids not listed fall through with no effect.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            // Here the text colours are reset before the card colours, while the other branches do
            // it the other way round. The result is the same, because one helper sets only text
            // colours and the other sets card colours and labels.
            R.id.cvCambridge -> {
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvCambridge),
                    1
                )
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvCambridge),
                    1
                )
            }
            // Grade cards pass code 2, which repaints only the grade group; the board stays
            // selected and the grade labels keep their current board's texts.
            R.id.cvAplusgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvAplusgrade),
                    2
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvAplus),
                    2
                )
            }
            R.id.cvAgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvAgrade),
                    2
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvA),
                    2
                )
            }
            R.id.cvBgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvBgrade),
                    2
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvB),
                    2
                )
            }
            R.id.cvCgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvCgrade),
                    2
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvC),
                    2
                )
            }
            R.id.cvDgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvDgrade),
                    2
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvD),
                    2
                )
            }
            R.id.cvEgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvEgrade),
                    2
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvE),
                    2
                )
            }
            R.id.cvFgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvFgrade),
                    2
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvF),
                    2
                )
            }
            // The board branches pass code 1, which also clears the first grade group, so
            // switching board always drops the chosen grade.
            R.id.cvCBSE -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvCBSE),
                    1
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvCbse),
                    1
                )
            }
            R.id.cvHSC -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvHSC),
                    1
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvHsc),
                    1
                )
            }
            R.id.cvDiploma -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvDiploma),
                    1
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvDiploma),
                    1
                )
            }
            R.id.cvIB -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvIB),
                    1
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvIb),
                    1
                )
            }
            R.id.cvISC -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvISC),
                    1
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvIsc),
                    1
                )
            }
            R.id.cvOther -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvOther),
                    1
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvOther),
                    1
                )
            }


            // The second board set uses code 3, which clears the second grade group in the same
            // way code 1 does for the first.
            R.id.cv2Cambridge -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Cambridge),
                    3
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Cambridge),
                    3
                )
            }
            // Second-set grade cards use code 4, so only the second grade row is repainted.
            R.id.cv2Aplusgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Aplusgrade),
                    4
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Aplus),
                    4
                )
            }
            R.id.cv2Agrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Agrade),
                    4
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2A),
                    4
                )
            }
            R.id.cv2Bgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Bgrade),
                    4
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2B),
                    4
                )
            }
            R.id.cv2Cgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Cgrade),
                    4
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2C),
                    4
                )
            }
            R.id.cv2Dgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Dgrade),
                    4
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2D),
                    4
                )
            }
            R.id.cv2Egrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Egrade),
                    4
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2E),
                    4
                )
            }
            R.id.cv2Fgrade -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Fgrade),
                    4
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2F),
                    4
                )
            }
            R.id.cv2CBSE -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2CBSE),
                    3
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Cbse),
                    3
                )
            }
            R.id.cv2HSC -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2HSC),
                    3
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Hsc),
                    3
                )
            }
            R.id.cv2Diploma -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Diploma),
                    3
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Diploma),
                    3
                )
            }
            R.id.cv2IB -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2IB),
                    3
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Ib),
                    3
                )

            }
            R.id.cv2ISC -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2ISC),
                    3
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Isc),
                    3
                )
            }
            R.id.cv2Other -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Other),
                    3
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Other),
                    3
                )
            }

            // The first yes/no pair uses code 5; the scan turns the orange card into is_topper 1
            // or 0.
            R.id.cvYes -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvYes),
                    5
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvYes),
                    5
                )
            }
            R.id.cvNo -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cvNo),
                    5
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tvNo),
                    5
                )
            }
            // The second yes/no pair uses code 6, which feeds is_honoured.
            R.id.cv2Yes -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2Yes),
                    6
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2Yes),
                    6
                )
            }
            R.id.cv2No -> {
                resetButtonBg(
                    requireView().findViewById<CardView>(R.id.cv2No),
                    6
                )
                resetTextColor(
                    requireView().findViewById<CustomTextView>(R.id.tv2No),
                    6
                )
            }
        }
    }


    /**
     * arguments is read once here; any arguments set on this fragment later are not seen, because
     * onResume reads this saved reference.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
    }

    /**
     * Blackens every label in the group given by type, then turns the clicked label white. For
     * example, clicking cvCBSE passes code 1: the board labels go black, the nested code 2 call
     * blackens the grade labels and whitens tvCbse, and then the outer call whitens tvCbse again.
     */
    fun resetTextColor(view: TextView, type: Int) {

        when (type) {
            1 -> {
                requireView().findViewById<CustomTextView>(R.id.tvCambridge).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvCbse).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvDiploma).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvHsc).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvIb).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvIsc).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvOther).setTextColor(Color.BLACK)
                // Board changes also clear the grade highlights, matching the nested reset in
                // resetButtonBg, so a grade label is never left white while its card is white.
                resetTextColor(view, 2)

            }
            2 -> {
                requireView().findViewById<CustomTextView>(R.id.tvAplus).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvA).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvB).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvC).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvD).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvE).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvF).setTextColor(Color.BLACK)
            }
            3 -> {
                requireView().findViewById<CustomTextView>(R.id.tv2Cambridge).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2Cbse).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2Diploma).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2Hsc).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2Ib).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2Isc).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2Other).setTextColor(Color.BLACK)
                // The second set mirrors this: code 3 also clears the code 4 grade labels.
                resetTextColor(view, 4)

            }
            4 -> {
                requireView().findViewById<CustomTextView>(R.id.tv2Aplus).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2A).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2B).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2C).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2D).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2E).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2F).setTextColor(Color.BLACK)
            }
            5 -> {
                requireView().findViewById<CustomTextView>(R.id.tvYes).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvNo).setTextColor(Color.BLACK)
            }
            6 -> {
                requireView().findViewById<CustomTextView>(R.id.tv2Yes).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tv2No).setTextColor(Color.BLACK)
            }
        }
        // Runs after the group is blackened, so exactly one label in the group ends up white.
        view.setTextColor(unselectedcolor)
    }

    /**
     * Works in three phases: first it paints every card of the group white, then it paints the
     * clicked card orange, and then it rescans every group, not just this one, to rebuild the
     * board, score, topper and honour fields and their flags. Codes 1 and 3 first reset the
     * matching grade group through a nested call, which also runs the whole scan. The outer call
     * then scans again with the same result, since the scan only reads colours and writes fields
     * derived from them.
     */
    fun resetButtonBg(view: CardView, type: Int) {

        when (type) {
            1 -> {
                requireView().findViewById<CardView>(R.id.cvCambridge).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvCBSE).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvDiploma).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvHSC).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvIB).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvISC).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvOther).setCardBackgroundColor(unselectedcolor)

                // Resetting the heading's colour and text clears any "Please Select Avg Score"
                // warning that nextStep left there.
                requireView().findViewById<CustomTextView>(R.id.tvavgscore)
                    .setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvavgscore)
                    .setText("Avg Score")

                // Clears the grade cards while the board card is still white. The nested call then
                // paints the board card orange and scans, so after a board change every grade card
                // is white and avgscoreFlag drops to 0.
                resetButtonBg(view, 2)
            }
            2 -> {
                requireView().findViewById<CardView>(R.id.cvAplusgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvAgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvBgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvCgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvDgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvEgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvFgrade).setCardBackgroundColor(unselectedcolor)
                // A grade click also clears the warning on the heading, so picking a grade removes
                // the error at once.
                requireView().findViewById<CustomTextView>(R.id.tvavgscore)
                    .setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvavgscore)
                    .setText("Avg Score")

            }
            3 -> {
                requireView().findViewById<CardView>(R.id.cv2Cambridge).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2CBSE).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2Diploma).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2HSC).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2IB).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2ISC).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2Other).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CustomTextView>(R.id.tvavgscore2)
                    .setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvavgscore2)
                    .setText("Avg Score")
                // Same as for code 1: a second-board change clears the second grade row and resets
                // tvavgscore2.
                resetButtonBg(view, 4)
            }
            4 -> {
                requireView().findViewById<CardView>(R.id.cv2Aplusgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2Agrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2Bgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2Cgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2Dgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2Egrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2Fgrade).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CustomTextView>(R.id.tvavgscore2)
                    .setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvavgscore2)
                    .setText("Avg Score")
            }
            // The yes/no groups only repaint cards; they do not touch the score headings.
            5 -> {
                requireView().findViewById<CardView>(R.id.cvYes).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cvNo).setCardBackgroundColor(unselectedcolor)
            }

            6 -> {
                requireView().findViewById<CardView>(R.id.cv2Yes).setCardBackgroundColor(unselectedcolor)
                requireView().findViewById<CardView>(R.id.cv2No).setCardBackgroundColor(unselectedcolor)
            }
        }

        // Painted after its group was cleared, so each group has at most one orange card, and the
        // scan below finds that card as the only match in its group.
        view.setCardBackgroundColor(selectedcolor)


        // The board scan must run before the grade scan, because it rewrites the seven grade
        // labels for the chosen board and the grade scan reads the label text. The board stored is
        // the trimmed text of the chosen card's label.
        if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvCambridge))) {

            board =
                requireView().findViewById<CustomTextView>(R.id.tvCambridge).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tvAplus).text = "A*"
            requireView().findViewById<CustomTextView>(R.id.tvA).text = "A"
            requireView().findViewById<CustomTextView>(R.id.tvB).text = "B"
            requireView().findViewById<CustomTextView>(R.id.tvC).text = "C"
            requireView().findViewById<CustomTextView>(R.id.tvD).text = "D"
            requireView().findViewById<CustomTextView>(R.id.tvE).text = "E"
            requireView().findViewById<CustomTextView>(R.id.tvF).text = "F"


            // Letter grades use size 15 and the range labels use size 12; only the first four
            // grade labels are resized in each branch.
            requireView().findViewById<CustomTextView>(R.id.tvAplus).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tvA).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tvB).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tvC).textSize = 15f
            boardFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvCBSE))) {
            // CBSE maps the seven grade cards, top to bottom, to A1, A2, B1, B2, C1, C2 and D, so
            // an orange cvBgrade becomes "B1".
            board = requireView().findViewById<CustomTextView>(R.id.tvCbse).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tvAplus).text = "A1"
            requireView().findViewById<CustomTextView>(R.id.tvA).text = "A2"
            requireView().findViewById<CustomTextView>(R.id.tvB).text = "B1"
            requireView().findViewById<CustomTextView>(R.id.tvC).text = "B2"
            requireView().findViewById<CustomTextView>(R.id.tvD).text = "C1"
            requireView().findViewById<CustomTextView>(R.id.tvE).text = "C2"
            requireView().findViewById<CustomTextView>(R.id.tvF).text = "D"


            requireView().findViewById<CustomTextView>(R.id.tvAplus).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tvA).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tvB).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tvC).textSize = 15f
            boardFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvDiploma))) {
            board =
                requireView().findViewById<CustomTextView>(R.id.tvDiploma).text.toString().trim()
            // Diploma, HSC, ISC and Other share the same percentage bands, from 91-100 down to
            // 33-40. selectedItem relies on this when it replays these four boards with a single
            // set of comparisons.
            requireView().findViewById<CustomTextView>(R.id.tvAplus).text = "91-100"
            requireView().findViewById<CustomTextView>(R.id.tvA).text = "81-90"
            requireView().findViewById<CustomTextView>(R.id.tvB).text = "71-80"
            requireView().findViewById<CustomTextView>(R.id.tvC).text = "61-70"
            requireView().findViewById<CustomTextView>(R.id.tvD).text = "51-60"
            requireView().findViewById<CustomTextView>(R.id.tvE).text = "41-50"
            requireView().findViewById<CustomTextView>(R.id.tvF).text = "33-40"


            requireView().findViewById<CustomTextView>(R.id.tvAplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvA).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvB).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvC).textSize = 12f
            boardFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvHSC))) {
            board = requireView().findViewById<CustomTextView>(R.id.tvHsc).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tvAplus).text = "91-100"
            requireView().findViewById<CustomTextView>(R.id.tvA).text = "81-90"
            requireView().findViewById<CustomTextView>(R.id.tvB).text = "71-80"
            requireView().findViewById<CustomTextView>(R.id.tvC).text = "61-70"
            requireView().findViewById<CustomTextView>(R.id.tvD).text = "51-60"
            requireView().findViewById<CustomTextView>(R.id.tvE).text = "41-50"
            requireView().findViewById<CustomTextView>(R.id.tvF).text = "33-40"


            requireView().findViewById<CustomTextView>(R.id.tvAplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvA).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvB).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvC).textSize = 12f
            boardFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvIB))) {
            board = requireView().findViewById<CustomTextView>(R.id.tvIb).text.toString().trim()
            // IB uses point bands, and the last card reads "20 or less"; selectedItem compares
            // against these exact strings.
            requireView().findViewById<CustomTextView>(R.id.tvAplus).text = "41-42"
            requireView().findViewById<CustomTextView>(R.id.tvA).text = "39-40"
            requireView().findViewById<CustomTextView>(R.id.tvB).text = "35-38"
            requireView().findViewById<CustomTextView>(R.id.tvC).text = "30-34"
            requireView().findViewById<CustomTextView>(R.id.tvD).text = "26-29"
            requireView().findViewById<CustomTextView>(R.id.tvE).text = "21-25"
            requireView().findViewById<CustomTextView>(R.id.tvF).text = "20 or less"


            requireView().findViewById<CustomTextView>(R.id.tvAplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvA).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvB).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvC).textSize = 12f
            boardFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvISC))) {
            board = requireView().findViewById<CustomTextView>(R.id.tvIsc).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tvAplus).text = "91-100"
            requireView().findViewById<CustomTextView>(R.id.tvA).text = "81-90"
            requireView().findViewById<CustomTextView>(R.id.tvB).text = "71-80"
            requireView().findViewById<CustomTextView>(R.id.tvC).text = "61-70"
            requireView().findViewById<CustomTextView>(R.id.tvD).text = "51-60"
            requireView().findViewById<CustomTextView>(R.id.tvE).text = "41-50"
            requireView().findViewById<CustomTextView>(R.id.tvF).text = "33-40"


            requireView().findViewById<CustomTextView>(R.id.tvAplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvA).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvB).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvC).textSize = 12f
            boardFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvOther))) {
            board = requireView().findViewById<CustomTextView>(R.id.tvOther).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tvAplus).text = "91-100"
            requireView().findViewById<CustomTextView>(R.id.tvA).text = "81-90"
            requireView().findViewById<CustomTextView>(R.id.tvB).text = "71-80"
            requireView().findViewById<CustomTextView>(R.id.tvC).text = "61-70"
            requireView().findViewById<CustomTextView>(R.id.tvD).text = "51-60"
            requireView().findViewById<CustomTextView>(R.id.tvE).text = "41-50"
            requireView().findViewById<CustomTextView>(R.id.tvF).text = "33-40"


            requireView().findViewById<CustomTextView>(R.id.tvAplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvA).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvB).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tvC).textSize = 12f
            boardFlag = 1

        } else {
            // No board card is orange, so nextStep will refuse to advance. board keeps its last
            // value but is not used while the flag is 0.
            boardFlag = 0
        }


        // Reads the text of the orange grade card as rewritten above. For example, with Cambridge
        // chosen and cvAplusgrade orange, high_school_score becomes "A*", while with HSC chosen
        // the same card yields "91-100".
        if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvAplusgrade))) {

            high_school_score = requireView().findViewById<CustomTextView>(R.id.tvAplus)
                .text.toString().trim()
            avgscoreFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvAgrade))) {
            high_school_score =
                requireView().findViewById<CustomTextView>(R.id.tvA).text.toString().trim()
            avgscoreFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvBgrade))) {
            high_school_score =
                requireView().findViewById<CustomTextView>(R.id.tvB).text.toString().trim()
            avgscoreFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvCgrade))) {
            high_school_score =
                requireView().findViewById<CustomTextView>(R.id.tvC).text.toString().trim()
            avgscoreFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvDgrade))) {
            high_school_score =
                requireView().findViewById<CustomTextView>(R.id.tvD).text.toString().trim()
            avgscoreFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvEgrade))) {
            high_school_score =
                requireView().findViewById<CustomTextView>(R.id.tvE).text.toString().trim()
            avgscoreFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvFgrade))) {
            high_school_score =
                requireView().findViewById<CustomTextView>(R.id.tvF).text.toString().trim()
            avgscoreFlag = 1

        } else {
            // No grade is selected, for example right after a board change; high_school_score
            // keeps its old text but nextStep will not accept it.
            avgscoreFlag=0
        }

        // The second board scan repeats the first with the cv2/tv2 ids and writes board2 and
        // board2Flag; its labels are independent of the first set.
        if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Cambridge))) {

            board2 =
                requireView().findViewById<CustomTextView>(R.id.tv2Cambridge).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).text = "A*"
            requireView().findViewById<CustomTextView>(R.id.tv2A).text = "A"
            requireView().findViewById<CustomTextView>(R.id.tv2B).text = "B"
            requireView().findViewById<CustomTextView>(R.id.tv2C).text = "C"
            requireView().findViewById<CustomTextView>(R.id.tv2D).text = "D"
            requireView().findViewById<CustomTextView>(R.id.tv2E).text = "E"
            requireView().findViewById<CustomTextView>(R.id.tv2F).text = "F"


            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tv2A).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tv2B).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tv2C).textSize = 15f
            board2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2CBSE))) {
            board2 =
                requireView().findViewById<CustomTextView>(R.id.tv2Cbse).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).text = "A1"
            requireView().findViewById<CustomTextView>(R.id.tv2A).text = "A2"
            requireView().findViewById<CustomTextView>(R.id.tv2B).text = "B1"
            requireView().findViewById<CustomTextView>(R.id.tv2C).text = "B2"
            requireView().findViewById<CustomTextView>(R.id.tv2D).text = "C1"
            requireView().findViewById<CustomTextView>(R.id.tv2E).text = "C2"
            requireView().findViewById<CustomTextView>(R.id.tv2F).text = "D"


            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tv2A).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tv2B).textSize = 15f
            requireView().findViewById<CustomTextView>(R.id.tv2C).textSize = 15f
            board2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Diploma))) {
            board2 =
                requireView().findViewById<CustomTextView>(R.id.tv2Diploma).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).text = "91-100"
            requireView().findViewById<CustomTextView>(R.id.tv2A).text = "81-90"
            requireView().findViewById<CustomTextView>(R.id.tv2B).text = "71-80"
            requireView().findViewById<CustomTextView>(R.id.tv2C).text = "61-70"
            requireView().findViewById<CustomTextView>(R.id.tv2D).text = "51-60"
            requireView().findViewById<CustomTextView>(R.id.tv2E).text = "41-50"
            requireView().findViewById<CustomTextView>(R.id.tv2F).text = "33-40"


            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2A).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2B).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2C).textSize = 12f
            board2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2HSC))) {
            board2 = requireView().findViewById<CustomTextView>(R.id.tv2Hsc).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).text = "91-100"
            requireView().findViewById<CustomTextView>(R.id.tv2A).text = "81-90"
            requireView().findViewById<CustomTextView>(R.id.tv2B).text = "71-80"
            requireView().findViewById<CustomTextView>(R.id.tv2C).text = "61-70"
            requireView().findViewById<CustomTextView>(R.id.tv2D).text = "51-60"
            requireView().findViewById<CustomTextView>(R.id.tv2E).text = "41-50"
            requireView().findViewById<CustomTextView>(R.id.tv2F).text = "33-40"


            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2A).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2B).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2C).textSize = 12f
            board2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2IB))) {
            board2 = requireView().findViewById<CustomTextView>(R.id.tv2Ib).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).text = "41-42"
            requireView().findViewById<CustomTextView>(R.id.tv2A).text = "39-40"
            requireView().findViewById<CustomTextView>(R.id.tv2B).text = "35-38"
            requireView().findViewById<CustomTextView>(R.id.tv2C).text = "30-34"
            requireView().findViewById<CustomTextView>(R.id.tv2D).text = "26-29"
            requireView().findViewById<CustomTextView>(R.id.tv2E).text = "21-25"
            requireView().findViewById<CustomTextView>(R.id.tv2F).text = "20 or less"


            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2A).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2B).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2C).textSize = 12f
            board2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2ISC))) {
            board2 = requireView().findViewById<CustomTextView>(R.id.tv2Isc).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).text = "91-100"
            requireView().findViewById<CustomTextView>(R.id.tv2A).text = "81-90"
            requireView().findViewById<CustomTextView>(R.id.tv2B).text = "71-80"
            requireView().findViewById<CustomTextView>(R.id.tv2C).text = "61-70"
            requireView().findViewById<CustomTextView>(R.id.tv2D).text = "51-60"
            requireView().findViewById<CustomTextView>(R.id.tv2E).text = "41-50"
            requireView().findViewById<CustomTextView>(R.id.tv2F).text = "33-40"


            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2A).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2B).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2C).textSize = 12f
            board2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Other))) {
            board2 =
                requireView().findViewById<CustomTextView>(R.id.tv2Other).text.toString().trim()
            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).text = "91-100"
            requireView().findViewById<CustomTextView>(R.id.tv2A).text = "81-90"
            requireView().findViewById<CustomTextView>(R.id.tv2B).text = "71-80"
            requireView().findViewById<CustomTextView>(R.id.tv2C).text = "61-70"
            requireView().findViewById<CustomTextView>(R.id.tv2D).text = "51-60"
            requireView().findViewById<CustomTextView>(R.id.tv2E).text = "41-50"
            requireView().findViewById<CustomTextView>(R.id.tv2F).text = "33-40"


            requireView().findViewById<CustomTextView>(R.id.tv2Aplus).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2A).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2B).textSize = 12f
            requireView().findViewById<CustomTextView>(R.id.tv2C).textSize = 12f
            board2Flag = 1

        }
        else {
            board2Flag = 0
        }

        // Reads the second grade card's label, which the second board scan has just rewritten.
        if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Aplusgrade))) {

            high_school_score2 = requireView().findViewById<CustomTextView>(R.id.tv2Aplus)
                .text.toString().trim()
            avgscore2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Agrade))) {
            high_school_score2 =
                requireView().findViewById<CustomTextView>(R.id.tv2A).text.toString().trim()
            avgscore2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Bgrade))) {
            high_school_score2 =
                requireView().findViewById<CustomTextView>(R.id.tv2B).text.toString().trim()
            avgscore2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Cgrade))) {
            high_school_score2 =
                requireView().findViewById<CustomTextView>(R.id.tv2C).text.toString().trim()
            avgscore2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Dgrade))) {
            high_school_score2 =
                requireView().findViewById<CustomTextView>(R.id.tv2D).text.toString().trim()
            avgscore2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Egrade))) {
            high_school_score2 =
                requireView().findViewById<CustomTextView>(R.id.tv2E).text.toString().trim()
            avgscore2Flag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Fgrade))) {
            high_school_score2 =
                requireView().findViewById<CustomTextView>(R.id.tv2F).text.toString().trim()
            avgscore2Flag = 1

        } else {
            avgscore2Flag=0
        }


        // Either card sets topFlag to 1, so "no" is a valid answer. If neither is orange, topFlag
        // is 0 and is_topper keeps its previous value.
        if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvYes))) {

            is_topper = 1
            topFlag =1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvNo))) {
            is_topper=0
            topFlag = 1

        }
        else{
            topFlag = 0
        }


        // Same rule for the honour pair: "no" sets is_honoured to 0 and still counts as answered.
        if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2Yes))) {

            is_honoured = 1
            honourFlag = 1

        } else if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cv2No))) {
            is_honoured = 0
            honourFlag=1

        }else{
            honourFlag =0
        }
    }

    /**
     * Restores the saved answers by clicking cards in code, so each restore goes through onClick
     * and the full reset and scan, just like a user tap. Both board choices must be replayed
     * before their grades, because a board click clears its grade row and relabels it.
     */
    fun selectedItem() {
        // Only the Cambridge check ignores case; the other boards must match the uppercase form
        // exactly, which is the form nextStep stores.
        if (ugCollegeFinderObj.board.equals("Cambridge", ignoreCase = true)) {
            requireView().findViewById<CardView>(R.id.cvCambridge).performClick()
        } else if (ugCollegeFinderObj.board == "CBSE") {
            requireView().findViewById<CardView>(R.id.cvCBSE).performClick()
        } else if (ugCollegeFinderObj.board == "DIPLOMA") {
            requireView().findViewById<CardView>(R.id.cvDiploma).performClick()
        } else if (ugCollegeFinderObj.board == "HSC") {
            requireView().findViewById<CardView>(R.id.cvHSC).performClick()
        } else if (ugCollegeFinderObj.board == "IB") {
            requireView().findViewById<CardView>(R.id.cvIB).performClick()
        } else if (ugCollegeFinderObj.board == "ISC") {
            requireView().findViewById<CardView>(R.id.cvISC).performClick()
        } else if (ugCollegeFinderObj.board == "OTHER") {
            requireView().findViewById<CardView>(R.id.cvOther).performClick()
        } else {
            // Any unknown or empty saved board is replaced with "CAMBRIDGE" in the object itself,
            // so a fresh object always starts with Cambridge selected. The Cambridge grade replay
            // below then matches on that exact value.
            ugCollegeFinderObj.board = "CAMBRIDGE"
            requireView().findViewById<CardView>(R.id.cvCambridge).performClick()
        }

        if (ugCollegeFinderObj.board2.equals("Cambridge", ignoreCase = true)) {
            requireView().findViewById<CardView>(R.id.cv2Cambridge).performClick()
        } else if (ugCollegeFinderObj.board2 == "CBSE") {
            requireView().findViewById<CardView>(R.id.cv2CBSE).performClick()
        } else if (ugCollegeFinderObj.board2 == "DIPLOMA") {
            requireView().findViewById<CardView>(R.id.cv2Diploma).performClick()
        } else if (ugCollegeFinderObj.board2 == "HSC") {
            requireView().findViewById<CardView>(R.id.cv2HSC).performClick()
        } else if (ugCollegeFinderObj.board2 == "IB") {
            requireView().findViewById<CardView>(R.id.cv2IB).performClick()
        } else if (ugCollegeFinderObj.board2 == "ISC") {
            requireView().findViewById<CardView>(R.id.cv2ISC).performClick()
        } else if (ugCollegeFinderObj.board2 == "OTHER") {
            requireView().findViewById<CardView>(R.id.cv2Other).performClick()
        } else {
            ugCollegeFinderObj.board2 = "CAMBRIDGE"
            requireView().findViewById<CardView>(R.id.cv2Cambridge).performClick()
        }
        // The stored score must equal the label text exactly for its board. For example, board
        // "CAMBRIDGE" with score "B" clicks cvBgrade, while "CBSE" with "B" matches no branch and
        // leaves the grade row empty with avgscoreFlag 0. A saved board spelled "Cambridge" is
        // clicked above but skipped here, because this comparison is case-sensitive.
        if (ugCollegeFinderObj.board == "CAMBRIDGE") if (ugCollegeFinderObj.high_school_score == "A*") requireView().findViewById<CardView>(R.id.cvAplusgrade)
            .performClick() else if (ugCollegeFinderObj.high_school_score == "A") requireView().findViewById<CardView>(
            R.id.cvAgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "B") requireView().findViewById<CardView>(
            R.id.cvBgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "C") requireView().findViewById<CardView>(
            R.id.cvCgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "D") requireView().findViewById<CardView>(
            R.id.cvDgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "E") requireView().findViewById<CardView>(
            R.id.cvEgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "F") requireView().findViewById<CardView>(
            R.id.cvFgrade
        ).performClick()
        // CBSE grades map onto the same seven cards in order, so "B2" restores the fourth card,
        // cvCgrade.
        if (ugCollegeFinderObj.board == "CBSE") if (ugCollegeFinderObj.high_school_score == "A1") requireView().findViewById<CardView>(
            R.id.cvAplusgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "A2") requireView().findViewById<CardView>(
            R.id.cvAgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "B1") requireView().findViewById<CardView>(
            R.id.cvBgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "B2") requireView().findViewById<CardView>(
            R.id.cvCgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "C1") requireView().findViewById<CardView>(
            R.id.cvDgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "C2") requireView().findViewById<CardView>(
            R.id.cvEgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "D") requireView().findViewById<CardView>(
            R.id.cvFgrade
        ).performClick()
        if (ugCollegeFinderObj.board == "IB") if (ugCollegeFinderObj.high_school_score == "41-42") requireView().findViewById<CardView>(
            R.id.cvAplusgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "39-40") requireView().findViewById<CardView>(
            R.id.cvAgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "35-38") requireView().findViewById<CardView>(
            R.id.cvBgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "30-34") requireView().findViewById<CardView>(
            R.id.cvCgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "26-29") requireView().findViewById<CardView>(
            R.id.cvDgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "21-25") requireView().findViewById<CardView>(
            R.id.cvEgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "20 or less") requireView().findViewById<CardView>(
            R.id.cvFgrade
        ).performClick()
        // The four percentage-band boards share one set of comparisons, because their grade labels
        // are identical.
        if (ugCollegeFinderObj.board == "DIPLOMA" || ugCollegeFinderObj.board == "HSC" || ugCollegeFinderObj.board == "ISC" || ugCollegeFinderObj.board == "OTHER") if (ugCollegeFinderObj.high_school_score == "91-100") requireView().findViewById<CardView>(
            R.id.cvAplusgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "81-90") requireView().findViewById<CardView>(
            R.id.cvAgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "71-80") requireView().findViewById<CardView>(
            R.id.cvBgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "61-70") requireView().findViewById<CardView>(
            R.id.cvCgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "51-60") requireView().findViewById<CardView>(
            R.id.cvDgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "41-50") requireView().findViewById<CardView>(
            R.id.cvEgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score == "33-40") requireView().findViewById<CardView>(
            R.id.cvFgrade
        ).performClick()
        // The second-set replays mirror the first and use board2 and high_school_score2 against
        // the cv2 cards.
        if (ugCollegeFinderObj.board2 == "CAMBRIDGE") if (ugCollegeFinderObj.high_school_score2 == "A*") requireView().findViewById<CardView>(
            R.id.cv2Aplusgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "A") requireView().findViewById<CardView>(
            R.id.cv2Agrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "B") requireView().findViewById<CardView>(
            R.id.cv2Bgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "C") requireView().findViewById<CardView>(
            R.id.cv2Cgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "D") requireView().findViewById<CardView>(
            R.id.cv2Dgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "E") requireView().findViewById<CardView>(
            R.id.cv2Egrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "F") requireView().findViewById<CardView>(
            R.id.cv2Fgrade
        ).performClick()
        if (ugCollegeFinderObj.board2 == "CBSE") if (ugCollegeFinderObj.high_school_score2 == "A1") requireView().findViewById<CardView>(
            R.id.cv2Aplusgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "A2") requireView().findViewById<CardView>(
            R.id.cv2Agrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "B1") requireView().findViewById<CardView>(
            R.id.cv2Bgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "B2") requireView().findViewById<CardView>(
            R.id.cv2Cgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "C1") requireView().findViewById<CardView>(
            R.id.cv2Dgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "C2") requireView().findViewById<CardView>(
            R.id.cv2Egrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "D") requireView().findViewById<CardView>(
            R.id.cv2Fgrade
        ).performClick()
        if (ugCollegeFinderObj.board2 == "IB") if (ugCollegeFinderObj.high_school_score2 == "41-42") requireView().findViewById<CardView>(
            R.id.cv2Aplusgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "39-40") requireView().findViewById<CardView>(
            R.id.cv2Agrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "35-38") requireView().findViewById<CardView>(
            R.id.cv2Bgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "30-34") requireView().findViewById<CardView>(
            R.id.cv2Cgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "26-29") requireView().findViewById<CardView>(
            R.id.cv2Dgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "21-25") requireView().findViewById<CardView>(
            R.id.cv2Egrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "20 or less") requireView().findViewById<CardView>(
            R.id.cv2Fgrade
        ).performClick()
        if (ugCollegeFinderObj.board2 == "DIPLOMA" || ugCollegeFinderObj.board2 == "HSC" || ugCollegeFinderObj.board2 == "ISC" || ugCollegeFinderObj.board2 == "OTHER") if (ugCollegeFinderObj.high_school_score2 == "91-100") requireView().findViewById<CardView>(
            R.id.cv2Aplusgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "81-90") requireView().findViewById<CardView>(
            R.id.cv2Agrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "71-80") requireView().findViewById<CardView>(
            R.id.cv2Bgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "61-70") requireView().findViewById<CardView>(
            R.id.cv2Cgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "51-60") requireView().findViewById<CardView>(
            R.id.cv2Dgrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "41-50") requireView().findViewById<CardView>(
            R.id.cv2Egrade
        ).performClick() else if (ugCollegeFinderObj.high_school_score2 == "33-40") requireView().findViewById<CardView>(
            R.id.cv2Fgrade
        ).performClick()
        // Restoring institute_id into universityId lets nextStep's school check pass without
        // picking from the list again. With an empty name, both the field and universityId stay as
        // they are.
        if (ugCollegeFinderObj.high_school_name.length != 0) {
            requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                .setText(ugCollegeFinderObj.high_school_name)
            universityId = ugCollegeFinderObj.institute_id
        }
        // Only 1 and 0 restore a card. Any other value, such as a new object's default, leaves the
        // pair unselected and topFlag at 0.
        if (ugCollegeFinderObj.is_topper == 1) requireView().findViewById<CardView>(R.id.cvYes)
            .performClick() else if (ugCollegeFinderObj.is_topper == 0) requireView().findViewById<CardView>(
            R.id.cvNo
        ).performClick()
        // The honour pair is restored the same way; other values leave honourFlag at 0.
        if (ugCollegeFinderObj.is_honoured == 1) requireView().findViewById<CardView>(R.id.cv2Yes)
            .performClick() else if (ugCollegeFinderObj.is_honoured == 0) requireView().findViewById<CardView>(
            R.id.cv2No
        ).performClick()
    }

    /**
     * Compares the default colour of the card's ColorStateList with selectedcolor as an exact int.
     * The !! throws on a null card, which would happen if the id is missing from the layout.
     */
    private fun checkBackgroundColor(view: CardView?): Boolean {
        val cd = view!!.cardBackgroundColor
        return if (cd.defaultColor == selectedcolor) true else false
    }

    /**
     * Replaces this step with TestScoresFragment and passes the exam type and the object. The
     * choices made on this screen are copied into the object only by nextStep, so they are not
     * included when going back.
     */
    fun prevExamType() {
        val examTypeFragment = TestScoresFragment()

        val bundle = Bundle()
        // examType is set only when arguments were present at onResume.
        bundle.putInt("ExamType", examType!!)
        // The same object instance this fragment holds is put into the bundle.
        bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
        examTypeFragment.arguments = bundle

        // replace removes this fragment, and activity!! throws if the fragment is already
        // detached.
        activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.mainNavigationFragment, examTypeFragment).commit()
    }

    /**
     * Validates every group, marks each failure on screen, and advances only when all seven flags
     * are 1. There are two ways out: create a new school with SaveCollege when a city was picked,
     * or pass the already known universityId straight on.
     */
    fun nextStep() {
        // scroll view to error message
        if(avgscoreFlag==0) {
            // Scrolls to a fixed offset of 100 near the top, where the first score heading sits.
            requireView().findViewById<ScrollView>(R.id.svHighschool).scrollTo(0, 100)
            requireView().findViewById<CustomTextView>(R.id.tvavgscore).setTextColor(Color.RED);
            requireView().findViewById<CustomTextView>(R.id.tvavgscore).setText("Please Select Avg Score")
        }
            else{
                requireView().findViewById<CustomTextView>(R.id.tvavgscore).setTextColor(Color.BLACK)
                requireView().findViewById<CustomTextView>(R.id.tvavgscore).setText("Avg Score")
        }

            // The heading's position is read even when it is not needed, because the second check
            // below uses it.
            val location = IntArray(2)
            requireView().findViewById<CustomTextView>(R.id.tvavgscore2).getLocationOnScreen(location)
            val y = location[1]

        if(avgscore2Flag==0) {
            // Scrolls to the heading's screen y minus 800; for example, y 1500 scrolls to 700. If
            // both scores are missing, this later scroll replaces the first one.
            requireView().findViewById<ScrollView>(R.id.svHighschool).scrollTo(0, y-800)
            requireView().findViewById<CustomTextView>(R.id.tvavgscore2).setTextColor(Color.RED);
            requireView().findViewById<CustomTextView>(R.id.tvavgscore2).setText("Please Select Avg Score")
        }
        else{
            requireView().findViewById<CustomTextView>(R.id.tvavgscore2).setTextColor(Color.BLACK)
            requireView().findViewById<CustomTextView>(R.id.tvavgscore2).setText("Avg Score")
        }

        // A nonzero universityId means a listed school was picked or restored, so the typed text
        // is accepted as the school name.
        if (universityId != 0) {
            high_school_name =
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)?.text.toString()
                    .trim()
            requireView().findViewById<CustomTextView>(R.id.tvSchoolError).visibility = View.GONE
            requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                .setBackgroundResource(R.drawable.custom_border_green2);
            schoolFlag =1



        } else {
            // Without a known school id, the field is marked red and focused, and schoolFlag
            // becomes 0; the city branch below may still override this.
            requireView().findViewById<CustomTextView>(R.id.tvSchoolError).visibility = View.VISIBLE
            requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                .setBackgroundResource(R.drawable.custom_border_redwhite);
            requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname).requestFocus()
            schoolFlag =0
            // Setting the same text again makes TextView fire the field's text watchers again.
            if (requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname).text.toString().isNotEmpty()) {
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname).setText(
                    "${requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                        .text}"
                )
            }
        }

        // A visible city field means the school is not in the suggestions. In that case the city
        // must be picked, and the school only needs non-empty text. This check runs after the
        // universityId check and overrides the schoolFlag set there.
        if (requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).visibility == View.VISIBLE) {
            if (cityId != 0) {
                requireView().findViewById<CustomTextView>(R.id.tvCityError).visibility = View.GONE
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity)
                    .setBackgroundResource(R.drawable.custom_border_green2);
            } else {
                requireView().findViewById<CustomTextView>(R.id.tvCityError).visibility = View.VISIBLE
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity)
                    .setBackgroundResource(R.drawable.custom_border_redwhite);
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).requestFocus()
            }
            // Any non-blank name passes here, because SaveCollege will create that school.
            if(requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname).text.toString().trim().isNotEmpty()) {
                high_school_name =
                    requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                        ?.text.toString().trim()
                requireView().findViewById<CustomTextView>(R.id.tvSchoolError).visibility = View.GONE
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                    .setBackgroundResource(R.drawable.custom_border_green2);
                schoolFlag=1
            }else{
                requireView().findViewById<CustomTextView>(R.id.tvSchoolError).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                    .setBackgroundResource(R.drawable.custom_border_redwhite);
                requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                    .requestFocus()
                schoolFlag=0
            }
        }

        // cityId is not part of this check; it only chooses which branch runs below.
        if (boardFlag == 1 && avgscoreFlag == 1 && board2Flag ==1 && avgscore2Flag==1 && topFlag==1 && honourFlag==1 && schoolFlag==1) {
            val applyCourseFragment = CourseApplyingFragment()
            val bundle = Bundle()
            // The board names are stored in uppercase, which is the form selectedItem compares
            // against when it replays this object.
            ugCollegeFinderObj.board = board.toString().toUpperCase()
            ugCollegeFinderObj.high_school_score=high_school_score.toString()
            ugCollegeFinderObj.high_school_name=high_school_name.toString()
            ugCollegeFinderObj.board2 = board2.toString().toUpperCase()
            ugCollegeFinderObj.high_school_score2=high_school_score2.toString()
            // topFlag and honourFlag being 1 means each value was set to 0 or 1 in the last scan,
            // so the round trip through String yields that Int.
            ugCollegeFinderObj.is_topper = is_topper.toString().toInt()
            ugCollegeFinderObj.is_honoured = is_honoured.toString().toInt()

                 // A picked city takes precedence over a known school id. The untrimmed field text
                 // is sent as the new school's name, and navigation happens later in
                 // SaveCollege.onPostExecute, only if the server saves it.
                 if(cityId!=0) {
                     SaveCollege(
                         context,
                         cityId,
                         requireView().findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname).text.toString(),
                         ugCollegeFinderObj,
                         activity
                     ).execute()
                 }else if(requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).visibility != View.VISIBLE){
                     // Reached when the city field is hidden and no city was picked. With the city
                     // field visible and cityId 0, neither branch runs and the city error stays on
                     // screen.
                     ugCollegeFinderObj.institute_id=universityId
                     bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
                     applyCourseFragment.arguments = bundle
                     activity!!.supportFragmentManager.beginTransaction()
                         .replace(R.id.mainNavigationFragment, applyCourseFragment).commit()
                 }
        }


    }

   /**
    * Fetches city suggestions for the typed text asynchronously; Retrofit on Android delivers the
    * callback on the main thread. A response with cities replaces both parallel lists and the
    * field's adapter together.
    */
   internal fun setAutoCompleteCityAdapter(citySearchText: String) {
        val params: HashMap<String, String> = HashMap()
        val citySuggestionCall = ApiClient.makeAPICall(context, params)
            .create(LoginApiInterface::class.java)
            .getAutoCompleteCitySuggestion(citySearchText)
        citySuggestionCall.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // The fragment may be detached or its view destroyed by the time the response
                // arrives; returning here keeps requireView and context!! from throwing.
                if (context == null || view == null) return
                if (response.isSuccessful && response.body() != null) {
                    val myResponse: JSONObject? = JSONObject(response.body()!!.toString())
                    // The body must hold a "cities" array; getJSONArray throws if it is missing.
                    val citysJsonArray: JSONArray = myResponse?.getJSONArray("cities")!!
                    // An empty array leaves the previous lists and adapter in place, so old
                    // suggestions stay available.
                    if (citysJsonArray.length() != 0) {
                        cityNameList = ArrayList()
                        cityIdList = ArrayList()
                        for (i in 0 until citysJsonArray.length()) {
                            val jsonObject = citysJsonArray.getJSONObject(i)
                            // Each city object must have an int "id" and a string "name"; they are
                            // added at the same index in both lists.
                            cityIdList.add(jsonObject.getInt("id"))
                            cityNameList.add(jsonObject.getString("name"))
                        }
                        cityAutoCompleteArrayAdapter =
                            ArrayAdapter(context!!, R.layout.my_spinner_item, cityNameList)
                        cityAutoCompleteArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                        requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).setAdapter(
                            cityAutoCompleteArrayAdapter
                        )
                        // A threshold of 1 shows the drop-down after a single typed character.
                        requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity)
                            .setThreshold(1)
                    }
                }
            }

            // A failed call leaves the city suggestions unchanged.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
            }
        })
    }

    /**
     * Fetches school suggestions. It decides whether the city field is needed: no matches show it
     * so a new school can be created, and any matches hide it.
     */
    internal fun setAutoCompleteUniversityAdapter(schoolSearchText: String){
        val params: HashMap<String, String> = HashMap()

        val universityListCall = ApiClient.makeAPICall(context, params)
            .create(LoginApiInterface::class.java).getUniversitySuggestion(schoolSearchText)

        universityListCall.enqueue(object: Callback<JsonElement> {
             override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // The same guard as for cities keeps a late response from touching a destroyed
                // view.
                if (context == null || view == null) return
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // Both lists are replaced before parsing, so even an empty result clears
                        // the old schools.
                        universityNameList = ArrayList()
                        universityIdList = ArrayList()
                        val myResponse = JSONObject(response.body()!!.toString())
                        val universitySuggestionJsonArray: JSONArray =
                            myResponse.getJSONArray("institutes")

                        // No school matched the text, so the city field and its label appear.
                        // nextStep then requires a city and sends the typed name to SaveCollege.
                        if (universitySuggestionJsonArray.length() == 0) {
                            requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity).visibility=View.VISIBLE
                            requireView().findViewById<CustomTextView>(R.id.tvCityLabel).visibility=View.VISIBLE

                        } else {


                            for (i in 0 until universitySuggestionJsonArray.length()) {
                                val item: JSONObject = universitySuggestionJsonArray.getJSONObject(i)
                                // optString gives "" for a missing key, and the item-click
                                // listener later calls toInt on the id string.
                                universityNameList.add(item.optString("name"))
                                universityIdList.add(item.optString("id"))

                            }

                            // Matches exist, so the city field and its label are hidden and
                            // nextStep takes the known-school path; cityId itself is not reset
                            // here.
                            if(requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity) !=null) {
                                requireView()
                                    .findViewById<CustomAutoCompleteTextView>(R.id.etCity).visibility =
                                    View.GONE
                            }
                            if (requireView().findViewById<CustomTextView>(R.id.tvCityLabel)!=null){
                                requireView()
                                    .findViewById<CustomTextView>(R.id.tvCityLabel).visibility =
                                    View.GONE
                            }
                        }


                          // The adapter is rebuilt even for an empty list, so the field stops
                          // offering schools from an earlier search. Any exception while building
                          // or attaching it is caught here and not reported.
                          try{
                              universityAutoCompleteArrayAdapter = ArrayAdapter(
                                  context!!, R.layout.my_spinner_item,
                                  universityNameList
                              )
                              universityAutoCompleteArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                              requireView()
                                  .findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                                  .setAdapter(universityAutoCompleteArrayAdapter);
                              requireView()
                                  .findViewById<CustomAutoCompleteTextView>(R.id.etSchoolname)
                                  .setThreshold(1)

                              } catch (e: Exception){

                              }

                    }
                } else {
                    // An unsuccessful response also hides the city field and its label.
                    if(requireView().findViewById<CustomAutoCompleteTextView>(R.id.etCity) !=null) {
                        requireView()
                            .findViewById<CustomAutoCompleteTextView>(R.id.etCity).visibility =
                            View.GONE
                    }
                    if (requireView().findViewById<CustomTextView>(R.id.tvCityLabel)!=null){
                        requireView()
                            .findViewById<CustomTextView>(R.id.tvCityLabel).visibility =
                            View.GONE
                    }

                }

            }
        })




    }
    /**
     * Creates a new school on the server and then moves to the course step. As a nested, non-inner
     * class it holds no reference to the fragment, only the context, activity and object passed
     * in. AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker thread.
     */
    class SaveCollege(
        val context: Context?,
        val cityId: Int,
        val universityName: String,
        var ugCollegeFinderObj: UgCollegeFinderObj,
        val activity: FragmentActivity?
    ) : AsyncTask<Void, Void, Void>() {
        /**
         * serverDown, saved and universityId are written in doInBackground and read in
         * onPostExecute.
         */
        var serverDown = false
        var url: String = ""
        var nameValuePair: MutableList<NameValuePair> = ArrayList()
        var saved = false
        var universityId = ""
        override fun onPreExecute() {
            // The request body is city_id, the school name and, optionally, is_undergrad, sent as
            // name/value pairs.
            url = Urls.BASE_URL + "institutes/add.json"

            nameValuePair.add(BasicNameValuePair("city_id", cityId.toString()))
            nameValuePair.add(BasicNameValuePair("name", universityName))
            // The !! throws if the preference object is null; when isUnderGrad is false, the
            // is_undergrad field is left out entirely.
            if (getSharedPreference()!!.isUnderGrad) {
                nameValuePair.add(BasicNameValuePair("is_undergrad", "true"))
            }
        }

        override fun doInBackground(vararg voids: Void?): Void? {
            try {
                // The network call runs on the worker thread. A null result sets serverDown, which
                // leads to the error toast.
                val obj: JSONObject? = JsonParser(context).getJSONFromUrl(url, nameValuePair)
                if (obj != null) {
                    // The reply must look like {"institute": {"saved": ..., "id": ...}}; the id is
                    // read only when saved is true.
                    val jsonObject: JSONObject = obj.getJSONObject("institute")
                    saved = jsonObject.getBoolean("saved")
                    if (saved) {
                        universityId = jsonObject.getString("id")
                    }
                } else {
                    serverDown = true
                }
            } catch (e: Exception) {
                // A parse or network exception is printed, and saved stays false unless it was
                // already set, so the toast path follows.
                e.printStackTrace()
            }
            return null
        }

        /**
         * Navigates only when the server answered and reported the school as saved; every other
         * outcome shows a generic toast and leaves the user on this step.
         */
        override fun onPostExecute(aVoid: Void?) {
            if (!serverDown && saved) {
                val applyCourseFragment = CourseApplyingFragment()
                val bundle = Bundle()
                // The returned id string must parse as an Int, since it becomes institute_id for
                // the next step.
                ugCollegeFinderObj.institute_id=universityId.toInt()
                bundle.putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
                applyCourseFragment.arguments = bundle
                // Uses the activity captured when the task was created; the !! throws if it was
                // null.
                activity!!.supportFragmentManager.beginTransaction()
                    .replace(R.id.mainNavigationFragment, applyCourseFragment).commit()
            } else {
                Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
