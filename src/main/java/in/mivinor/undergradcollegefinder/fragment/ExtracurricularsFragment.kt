/*
 * Collects the extracurricular part of the undergraduate college finder: three star ratings, three
 * numeric entries and a yes/no certificate choice. It then submits them together with the answers
 * carried in from earlier steps. The UgCollegeFinderObj in the arguments supplies those earlier
 * answers. Text watchers and ValidateMarks check the numbers against fixed limits and raise one
 * flag per field, while the two cards set courseFlag and additional_certificate. On Next the
 * ratings are read, ValidateMarks runs, and nextStep goes on only when every rating is at least 1
 * and every flag is 1; it then chains calculateScore and suggestedUniv before opening
 * SafeUniversitiesFragment, while Previous hands the carried object back to
 * RecommendationLetterFragment.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.network.ApiClient
import `in`.mivinor.undergradcollegefinder.SchoolFinderAPI
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderObj
import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderUnivObj
import `in`.mivinor.view.CustomEditText
import `in`.mivinor.view.textview.CustomTextView

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener only for the two certificate cards; the Next and Previous
 * buttons use their own anonymous listeners set in onResume.
 */
class ExtracurricularsFragment : BaseFragment(), View.OnClickListener {
    /**
     * Rebuilt before each request from ApiClient.makeAPICall with that request's map, so it holds
     * whichever client was made last.
     */
    var apiInterface: SchoolFinderAPI? = null
    /**
     * The three star ratings, truncated to whole numbers, stay null until Next is tapped; nextStep
     * dereferences them with !!, so it must only run after the Next listener has read them.
     */
    var curricular_achievements_score: Int? = null
    /**
     * Accepted numeric entries. An invalid or empty entry leaves the previous number in place, so
     * only the matching flag decides whether the stored value counts.
     */
    var curricular_weeks: Int= 0
    var skill_achievements_score: Int? = null
    var skill_years: Int = 0
    var work_exp_weeks: Int = 0
    var work_exp_contribution: Int? = null
    /**
     * 1 when the Yes card is highlighted, 0 for No; it starts at 0, which makes onResume preselect
     * No.
     */
    var additional_certificate: Int? = 0
    /**
     * Card highlight colour; checkBackgroundColor compares against it to decide which answer is
     * chosen, so changing it changes both the highlight and the detection.
     */
    val selectedcolor = Color.parseColor("#FF9800")
    /**
     * Background of cards that are not chosen and, in resetTextColor, the text colour of the
     * chosen card.
     */
    val unselectedcolor = Color.parseColor("#FFFFFF")
    val blackcolor = Color.parseColor("#000000")
    internal var frameAnimation: AnimationDrawable? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Validity flags for the certificate choice, hours, years and weeks: 1 means acceptable, and
     * nextStep requires all four to be 1.
     */
    var courseFlag = 0
    var hourFlag = 0
    var yearFlag = 0
    var expFlag = 0
    /**
     * Answers from earlier steps; replaced in onCreate when arguments are present and sent field
     * by field in nextStep.
     */
    var ugCollegeFinderObj = UgCollegeFinderObj()
    var score = 0

    var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        // With no arguments the default UgCollegeFinderObj stays. With arguments, the key must
        // hold a UgCollegeFinderObj, because the cast is to a non-null type.
        bundle?.let {
            ugCollegeFinderObj = bundle?.getSerializable("ugCollegeFinderObj") as UgCollegeFinderObj
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_extracurriculars, container, false)
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle("Undergrad College Finder")

        // Listeners are bound again on every resume; setOnClickListener replaces any earlier
        // listener rather than adding a second one.
        requireView().findViewById<LinearLayout>(R.id.extracurricularPrev).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                prevStep()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.NextStep5).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // RatingBar.rating is a Float and toInt truncates it, so 3.5 stars sends 3 and
                // half a star becomes 0, which nextStep rejects.
                curricular_achievements_score = requireView().findViewById<RatingBar>(R.id.rbExtracurriculars).rating.toInt()
                skill_achievements_score = requireView().findViewById<RatingBar>(R.id.rbSkill).rating.toInt()
                work_exp_contribution = requireView().findViewById<RatingBar>(R.id.rbInternship).rating.toInt()
                // ValidateMarks must run before nextStep, because it clears and recomputes
                // hourFlag, yearFlag and expFlag from the current text, and nextStep then checks
                // those flags.
                ValidateMarks()
                nextStep()
            }
        })

       requireView().findViewById<CardView>(R.id.cvSkillYes).setOnClickListener(this)
       requireView().findViewById<CardView>(R.id.cvskillNo).setOnClickListener(this)
       // On the first resume additional_certificate is 0, so No is clicked: No is highlighted and
       // courseFlag becomes 1. Once Yes has been chosen the value is 1 and no card is clicked.
       if (additional_certificate != null && additional_certificate == 0) {
           requireView().findViewById<CardView>(R.id.cvskillNo).performClick()
       }

    }

    /**
     * Watchers are added here rather than in onResume, so each created view gets a single set of
     * watchers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTextWatcher()
    }


    /**
     * Both branches pass type 1, so the helpers first clear both cards and both texts before
     * marking the tapped one.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.cvSkillYes -> {
                val parentLayout = requireView().findViewById<CardView>(R.id.cvSkillYes)
                resetButtonBg(parentLayout, 1)
                val child = requireView().findViewById<CustomTextView>(R.id.tvYes)
                resetTextColor(child, 1)
            }
            R.id.cvskillNo -> {
                val parentLayout = requireView().findViewById<CardView>(R.id.cvskillNo)
                resetButtonBg(parentLayout, 1)
                val child = requireView().findViewById<CustomTextView>(R.id.tvNo)
                resetTextColor(child, 1)
            }
            else -> {

            }
        }
    }

    /**
     * With type 1, both answer texts turn black first and then the given one turns white, the same
     * colour as unselected cards, so it stands out on the orange highlight. Any other type
     * recolours only the given view.
     */
    fun resetTextColor(view: TextView, type: Int) {
        if(type == 1) {
            requireView().findViewById<CustomTextView>(R.id.tvYes).setTextColor(blackcolor)
            requireView().findViewById<CustomTextView>(R.id.tvNo).setTextColor(blackcolor)
        }
        view.setTextColor(unselectedcolor)
    }

    /**
     * Marks the view as chosen and then reads the colours back to derive the answer. Example:
     * tapping Yes sets both cards white, then Yes orange; the first check matches, so
     * additional_certificate = 1 and courseFlag = 1. Yes is checked before No, so if both were
     * orange, Yes would win.
     */
    fun resetButtonBg(view: CardView, type: Int) {
        if(type == 1) {
            requireView().findViewById<CardView>(R.id.cvSkillYes).setCardBackgroundColor(unselectedcolor)
            requireView().findViewById<CardView>(R.id.cvskillNo).setCardBackgroundColor(unselectedcolor)
        }
        view.setCardBackgroundColor(selectedcolor)

        // The highlighted card tells which answer is chosen
        if (checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvSkillYes))) {
            additional_certificate = 1
            courseFlag = 1
        }
        else if(checkBackgroundColor(requireView().findViewById<CardView>(R.id.cvskillNo))) {
            additional_certificate = 0
            courseFlag = 1
        }else {
            courseFlag = 0
        }

    }

    /**
     * Checks the three number fields in order against their upper limits of 20, 5 and 12. Empty or
     * too-large text gives a red border and error text and leaves the flag at 0. Otherwise the
     * border turns green, the error hides, the value is stored and the flag is set to 1. Each
     * failing field calls requestFocus, so when several fail, the last one checked keeps the
     * focus.
     */
    fun ValidateMarks() {
        // Flags are cleared first so that a flag set earlier by a text watcher cannot let a field
        // that is now invalid pass.
        hourFlag = 0
        yearFlag = 0
        expFlag = 0


        if(requireView().findViewById<CustomEditText>(R.id.etHoursSpent).text.toString().isNotEmpty()) {
            var etHoursspentvalue =  (requireView().findViewById<CustomEditText>(R.id.etHoursSpent)).text.toString().toInt()

            // 20 is accepted and 21 rejected.
            if (etHoursspentvalue > 20) {
                requireView().findViewById<CustomEditText>(R.id.etHoursSpent).setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etHoursSpent).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.HoursSpentError).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.HoursSpentError).text = "Hour spent every week must be between 0-20"

            } else {
                requireView().findViewById<CustomEditText>(R.id.etHoursSpent).setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.HoursSpentError).visibility = View.GONE
                curricular_weeks = requireView().findViewById<CustomEditText>(R.id.etHoursSpent).text.toString().toInt()
                hourFlag = 1
            }
        }else{
            requireView().findViewById<CustomEditText>(R.id.etHoursSpent).setBackgroundResource(R.drawable.custom_border_redwhite)
            requireView().findViewById<CustomEditText>(R.id.etHoursSpent).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.HoursSpentError).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.HoursSpentError).text = "Hour Spent every week must be between 0-20"
        }


        if(requireView().findViewById<CustomEditText>(R.id.etYearSpent).text.toString().isNotEmpty()) {

            var etYearSpentvalue =
                (requireView().findViewById<CustomEditText>(R.id.etYearSpent)).text.toString().toInt()

            // 5 is accepted and 6 rejected.
            if (etYearSpentvalue > 5) {
                requireView().findViewById<CustomEditText>(R.id.etYearSpent)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etYearSpent).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.YearSpentError).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.YearSpentError).text = "Year spent developing skill must be between 0-5"

            } else {
                requireView().findViewById<CustomEditText>(R.id.etYearSpent)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.YearSpentError).visibility =
                    View.GONE
                skill_years = (requireView().findViewById<CustomEditText>(R.id.etYearSpent)).text.toString().toInt()
                yearFlag = 1
            }
        }else{
            requireView().findViewById<CustomEditText>(R.id.etYearSpent)
                .setBackgroundResource(R.drawable.custom_border_redwhite)
            requireView().findViewById<CustomEditText>(R.id.etYearSpent).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.YearSpentError).visibility =
                View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.YearSpentError).text = "Year Spent developing skill must be between 0-5"
        }


        if(requireView().findViewById<CustomEditText>(R.id.etYearExp).text.toString().isNotEmpty()) {

            var etYearExpvalue = (requireView().findViewById<CustomEditText>(R.id.etYearExp)).text.toString().toInt()

            // 12 is accepted and 13 rejected; an accepted entry goes into work_exp_weeks.
            if (etYearExpvalue > 12) {
                requireView().findViewById<CustomEditText>(R.id.etYearExp)
                    .setBackgroundResource(R.drawable.custom_border_redwhite)
                requireView().findViewById<CustomEditText>(R.id.etYearExp).requestFocus()
                requireView().findViewById<CustomTextView>(R.id.YearExpError).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.YearExpError).text = "Internship/work experience must be between 0-12 weeks"
            } else {
                requireView().findViewById<CustomEditText>(R.id.etYearExp)
                    .setBackgroundResource(R.drawable.custom_border_green2)
                requireView().findViewById<CustomTextView>(R.id.YearExpError).visibility =
                    View.GONE
                work_exp_weeks = (requireView().findViewById<CustomEditText>(R.id.etYearExp)).text.toString().toInt()
                expFlag = 1
            }
        }else{
            requireView().findViewById<CustomEditText>(R.id.etYearExp)
                .setBackgroundResource(R.drawable.custom_border_redwhite)
            requireView().findViewById<CustomEditText>(R.id.etYearExp).requestFocus()
            requireView().findViewById<CustomTextView>(R.id.YearExpError).visibility =
                View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.YearExpError).text = "Internship/work experience must be between 0-12 weeks"
        }



    }


    /**
     * When the check fails the method returns silently; ValidateMarks has already shown any field
     * errors. The progress bar shown here is hidden either by a failure path below or by
     * universityDetails' callback.
     */
    fun nextStep() {
       if (curricular_achievements_score!! >= 1 && skill_achievements_score!! >= 1 && work_exp_contribution!! >= 1 && hourFlag==1 && yearFlag==1 && expFlag==1 && courseFlag==1) {
            val map = HashMap<String, String>()
            showProgressbar()
           // Each value is turned into text with "" + value, so a null field is sent as the text
           // null, and numbers are sent in their toString form.
           map["sat_appeared"] = "" + ugCollegeFinderObj.sat_appeared
           map["act_appeared"] = "" + ugCollegeFinderObj.act_appeared
           map["user_id"] = "" + sharedPreference!!.userId
           // The step number is fixed for this screen.
           map["step"] = "4"

           map["act_composite_score"] = "" + ugCollegeFinderObj.act_composite_score
           map["act_writing_score"] = "" + ugCollegeFinderObj.act_writing_score

           map["sat_subject1_score"] = "" + ugCollegeFinderObj.sat_subject1_score
           map["sat_subject2_score"] = "" + ugCollegeFinderObj.sat_subject2_score
           map["sat_maths_score"] = "" + ugCollegeFinderObj.sat_maths_score
           map["sat_read_write_score"] = "" + ugCollegeFinderObj.sat_read_write_score
           map["sat_essay_score"] = "" + ugCollegeFinderObj.sat_essay_score

           map["eng_score"] = "" + ugCollegeFinderObj.eng_score
           map["maths_score"] = "" + ugCollegeFinderObj.maths_score


           map["board"] = "" + ugCollegeFinderObj.board
           map["high_school_score"] = "" + ugCollegeFinderObj.high_school_score
           map["high_school_name"] = "" + ugCollegeFinderObj.high_school_name
           map["institute_id"] = "" + ugCollegeFinderObj.institute_id

           map["board2"] = "" + ugCollegeFinderObj.board2
           map["high_school_score2"] = "" + ugCollegeFinderObj.high_school_score2
           map["is_topper"] = "" + ugCollegeFinderObj.is_topper
           map["is_honoured"] = "" + ugCollegeFinderObj.is_honoured

           map["interested_course_category_id"] = "" + ugCollegeFinderObj.interested_course_category_id
           map["term"] = "" + ugCollegeFinderObj.term
           map["year"] = "" + ugCollegeFinderObj.year

           map["lor_interaction_score"] = "" + ugCollegeFinderObj.lor_interaction_score
           map["lor_performance_score"] = "" + ugCollegeFinderObj.lor_performance_score

           map["essay_common_app_score"] = "" + ugCollegeFinderObj.essay_common_app_score
           map["essay_writing_score"] = "" + ugCollegeFinderObj.essay_writing_score
           map["essay_personality_score"] = "" + ugCollegeFinderObj.essay_personality_score

            // This screen's own answers follow the carried-over fields; multiplying by 1 leaves
            // the numbers unchanged.
            map["curricular_achievements_score"] = "" +  curricular_achievements_score
            map["curricular_weeks"] = "" + curricular_weeks * 1
            map["skill_achievements_score"] = "" + skill_achievements_score
            map["skill_years"] = "" + skill_years *1

            map["work_exp_weeks"] =  "" + work_exp_weeks *1
            map["work_exp_contribution"] = "" + work_exp_contribution

            map["additional_certificate"] = "" +  additional_certificate

            // The same map goes both to ApiClient.makeAPICall and to calculateScore, and a new
            // client is built for each submission.
            apiInterface =
                ApiClient.makeAPICall(activity, map).create(SchoolFinderAPI::class.java)
            firebaseAnalytics = activity?.let { FirebaseAnalytics.getInstance(it) }
            // The analytics event is logged once per passing submission, before the request is
            // queued.
            firebaseAnalytics!!.logEvent("undergrad_colg_finder_result", null)

            val call = apiInterface?.calculateScore(map)

            call?.enqueue(object : Callback<JsonElement> {
                override fun onResponse(
                    call: Call<JsonElement>,
                    response: Response<JsonElement>
                ) {
                    Log.v("onSuccess", response.body().toString())
                    // A successful body is turned back into a string and reparsed with org.json to
                    // read score as a double. A missing or non-numeric score raises JSONException,
                    // which hides the bar; a non-2xx response hides it too.
                    if(response.isSuccessful){
                        try {
                        val jsonObject = JSONObject(response.body()!!.toString())
                            // A local that shadows the class's score field; the field itself is
                            // not changed here.
                            val score = jsonObject.getDouble("score")
                            Log.d("Score", "" + score)

                            // The double becomes text, for example 72.5 becomes "72.5"; the
                            // progress bar stays up until the second request answers.
                            universityDetails(score.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            hideProgressbar()
                        }
                    }else{
                        hideProgressbar()
                    }
                }

                // On a network or conversion failure the bar is hidden and the user stays on this
                // screen.
                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    Log.v("error", ""+t.localizedMessage)
                    hideProgressbar()
                }
            })
        }
    }
    /**
     * Second request: asks suggestedUniv for universities using the score string, the fixed value
     * 4 and the interested course category. The map's entries go only to ApiClient.makeAPICall;
     * suggestedUniv receives its values as separate arguments.
     */
    fun universityDetails(score: String){
        val  map = HashMap<String, String>()

        map["user_id"] = "" + score.toString()
        map["scores"] = "4"
        map["course_category_id"] = "" + ugCollegeFinderObj.interested_course_category_id

        apiInterface =
            ApiClient.makeAPICall(activity, map).create(SchoolFinderAPI::class.java)
        val call2 = apiInterface?.suggestedUniv(score.toString(), 4, ugCollegeFinderObj.interested_course_category_id)

        call2?.enqueue(object : Callback<UgCollegeFinderUnivObj> {
            override fun onResponse(
                call2: Call<UgCollegeFinderUnivObj>,
                response2: Response<UgCollegeFinderUnivObj>
            ) {
                // The bar is hidden as soon as any response arrives, before success is checked; an
                // unsuccessful response does nothing further.
                hideProgressbar()
                if(response2.isSuccessful){
                    try {
                        // The three lists are read only to log their sizes; the whole response
                        // body is what gets passed on.
                        val ambiList = response2.body()!!.ambitious
                        val safeList = response2.body()!!.safe
                        val targetList = response2.body()!!.target
                        Log.v("Ambitious" + ambiList.size + " Safe " + safeList.size + "target" + targetList.size , "ResponseSize")

                        // SafeUniversitiesFragment receives the score as the same string that was
                        // sent to the server, and the body as a Serializable under universityList.
                        val fragment = SafeUniversitiesFragment()
                        val bundle: Bundle? = Bundle().apply {
                            putString("studentScore", score)
                            putSerializable("universityList", response2.body())
                        }
                        fragment.arguments = bundle
                        // Safe calls skip the navigation when activity is null; no addToBackStack
                        // is called, so this transaction records no back-stack entry.
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.replace(R.id.mainNavigationFragment, fragment)
                            ?.commit()


                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            // On failure the bar is hidden and the user stays on this screen with the entered
            // values intact.
            override fun onFailure(call: Call<UgCollegeFinderUnivObj>, t: Throwable) {
                Log.v("error", ""+t.localizedMessage)
                hideProgressbar()

            }
        })
    }
    /**
     * Returns to RecommendationLetterFragment, passing ugCollegeFinderObj back. The answers
     * gathered on this screen are held only in this fragment's fields and are never written into
     * that object, so they are not carried back.
     */
    fun prevStep() {

        val fragment = RecommendationLetterFragment()
        val bundle: Bundle? = Bundle().apply {
            putSerializable("ugCollegeFinderObj", ugCollegeFinderObj)
        }
        fragment.arguments = bundle
        activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.mainNavigationFragment, fragment)
            .commit()
    }
    /**
     * Compares the default colour of the card's ColorStateList with selectedcolor; any other
     * colour, including white, gives false.
     */
    private fun checkBackgroundColor(view: CardView?): Boolean {
        return view!!.cardBackgroundColor.getDefaultColor() == selectedcolor
    }

    /**
     * Live checks that repeat ValidateMarks' rules for each field on every change, so errors show
     * while typing. A valid entry stores its value and sets its flag to 1, but an invalid one
     * never clears the flag, which is why ValidateMarks resets the flags before checking.
     */
    private fun setTextWatcher(){

        requireView().findViewById<CustomEditText>(R.id.etHoursSpent).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: typing 2 then 5 gives "2", which is accepted with curricular_weeks 2,
                // then "25", which shows the error while curricular_weeks stays 2 and hourFlag
                // stays 1 until ValidateMarks runs.
                if(s.toString().isNotEmpty()) {
                    if (s.toString().toInt() > 20) {
                        requireView().findViewById<CustomEditText>(R.id.etHoursSpent)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etHoursSpent).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.HoursSpentError).visibility =
                            View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.HoursSpentError).text = "Hour spent every week must be between 0-20"

                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etHoursSpent)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.HoursSpentError).visibility =
                            View.GONE
                        // Here the field's text matches s, so reading it back from the view gives
                        // the same number.
                        curricular_weeks = requireView().findViewById<CustomEditText>(R.id.etHoursSpent).text.toString().toInt()
                        hourFlag = 1
                    }
                }else{
                    requireView().findViewById<CustomEditText>(R.id.etHoursSpent)
                        .setBackgroundResource(R.drawable.custom_border_redwhite)
                    requireView().findViewById<CustomEditText>(R.id.etHoursSpent).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.HoursSpentError).visibility =
                        View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.HoursSpentError).text = "Hour Spent every week must be between 0-20"
                }
            }
        })

        requireView().findViewById<CustomEditText>(R.id.etYearSpent).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.toString().isNotEmpty()) {

                    // Same limit as ValidateMarks: 5 passes and 6 shows the error, leaving
                    // skill_years and yearFlag as they were.
                    if (s.toString().toInt() > 5) {
                        requireView().findViewById<CustomEditText>(R.id.etYearSpent)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etYearSpent).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.YearSpentError).visibility =
                            View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.YearSpentError).text = "Year spent developing skill must be between 0-5"

                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etYearSpent)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.YearSpentError).visibility =
                            View.GONE
                        skill_years = (requireView().findViewById<CustomEditText>(R.id.etYearSpent)).text.toString().toInt()
                        yearFlag = 1
                    }
                }else{
                    requireView().findViewById<CustomEditText>(R.id.etYearSpent)
                        .setBackgroundResource(R.drawable.custom_border_redwhite)
                    requireView().findViewById<CustomEditText>(R.id.etYearSpent).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.YearSpentError).visibility =
                        View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.YearSpentError).text = "Year Spent developing skill must be between 0-5"
                }
            }
        })



        requireView().findViewById<CustomEditText>(R.id.etYearExp).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.toString().isNotEmpty()) {

                    // Same limit as ValidateMarks: 12 passes and 13 shows the error, leaving
                    // work_exp_weeks and expFlag as they were.
                    if (s.toString().toInt() > 12) {
                        requireView().findViewById<CustomEditText>(R.id.etYearExp)
                            .setBackgroundResource(R.drawable.custom_border_redwhite)
                        requireView().findViewById<CustomEditText>(R.id.etYearExp).requestFocus()
                        requireView().findViewById<CustomTextView>(R.id.YearExpError).visibility =
                            View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.YearExpError).text = "Internship/work experience must be between 0-12 weeks"
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.etYearExp)
                            .setBackgroundResource(R.drawable.custom_border_green2)
                        requireView().findViewById<CustomTextView>(R.id.YearExpError).visibility =
                            View.GONE
                        work_exp_weeks = (requireView().findViewById<CustomEditText>(R.id.etYearExp)).text.toString().toInt()
                        expFlag = 1
                    }
                }else{
                    requireView().findViewById<CustomEditText>(R.id.etYearExp)
                        .setBackgroundResource(R.drawable.custom_border_redwhite)
                    requireView().findViewById<CustomEditText>(R.id.etYearExp).requestFocus()
                    requireView().findViewById<CustomTextView>(R.id.YearExpError).visibility =
                        View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.YearExpError).text = "Internship/work experience must be between 0-12 weeks"
                }
            }
        })
    }


}
