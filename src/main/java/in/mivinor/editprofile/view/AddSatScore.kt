/*
 * Collects a student's SAT or ACT result, or a planned test date, checks it and sends it to the
 * server through HighschoolAPI. A radio group picks which test's section is shown, and each test
 * has a checkbox that switches between "already taken" (past date plus scores) and "planned"
 * (future date only). One shared date listener stores the picked date for whichever test the radio
 * group selects. On save, doValidations parses the text fields into nullable score properties, and
 * only when it returns true does saveTestScore send them. A successful reply hands a summary
 * string back to the calling activity and closes the screen.
 */
package `in`.mivinor.editprofile.view

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.editprofile.api.HighschoolAPI
import `in`.mivinor.editprofile.model.HighSchooldetailsResponse
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_sat_score.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddSatScore : AppCompatActivity() {
    private val TAG = AddSatScore::class.java.simpleName
    /**
     * Created in onCreate, and saveTestScore reads undergradUserId from it, so no save can run
     * before onCreate has finished.
     */
    lateinit var session: SessionManagement
    /**
     * Display text shown on the SAT date button. An empty string means no date is chosen:
     * doValidations checks for that, and the SAT checkbox listener restores it.
     */
    var satdateInMivinorFormat = ""
    var actdateInMivinorFormat = ""

    /**
     * Parts of the picked date as plain number strings, with the month counted from 1. They stay
     * empty until a date is picked, and saveTestScore sends them unchanged.
     */
    var sat_day = ""
    var sat_month = ""
    var sat_year = ""
    var act_day = ""
    var act_month = ""
    var act_year = ""

    /**
     * Filled by doValidations from the text fields on every save attempt, and null when a field is
     * blank. They are kept as properties so that saveTestScore and its callback read the values
     * that were just checked.
     */
    var satMath: Int? = null
    var satRW: Int? = null
    var satEssay: Int? = null
    var satsub1: Int? = null
    var satsub2: Int? = null
    var actCompScore: Int? = null
    var actWriteScore: Int? = null
    /**
     * Set by doValidations from the matching checkbox, but only when that test's branch runs.
     */
    var satAppeared: Boolean = false
    var actAppeared: Boolean = false

    /**
     * Both date buttons share this listener. The radio group's state when the date is picked
     * decides whether it becomes the SAT or the ACT date.
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        // Display Selected date in textbox

        val inputSdf = SimpleDateFormat("dd-MM-yyyy")
        // DatePickerDialog counts months from 0, so monthOfYear 2 becomes 3, and day 5 gives the
        // string 5-3-<year>. The dd-MM-yyyy parser still accepts the single digits.
        val actualmonth = monthOfYear + 1
        val dateStr: String = "$dayOfMonth-$actualmonth-$year"

        // Reformats to a short text such as 5 Mar <year>; the month name follows the default
        // locale.
        val sdf = SimpleDateFormat("d MMM yyyy")
        try {
            if (radio_sat.isChecked) {
                sat_day = "$dayOfMonth"
                sat_month = "$actualmonth"
                sat_year = "$year"
                // The same text is what validation tests for emptiness and what the result intent
                // returns for a planned SAT.
                satdateInMivinorFormat = sdf.format(inputSdf.parseObject(dateStr))
                // Gives the button its selected look, the reverse of what the checkbox listener
                // sets.
                satDateBtn.setTextColor(Color.parseColor("#FFFFFF"))
                satDateBtn.text = satdateInMivinorFormat
                satDateBtn.setBackgroundResource(R.drawable.custom_button_orange)
                Util.debugLog(TAG, "date: $satdateInMivinorFormat")
            } else if (radio_act.isChecked) {
                act_day = "$dayOfMonth"
                act_month = "$actualmonth"
                act_year = "$year"
                actdateInMivinorFormat = sdf.format(inputSdf.parseObject(dateStr))
                actDate.setTextColor(Color.parseColor("#FFFFFF"))
                actDate.text = actdateInMivinorFormat
                actDate.setBackgroundResource(R.drawable.custom_button_orange)
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Inflates the layout, creates the session and wires all controls. The form starts empty, and
     * data is sent only through btnSave.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_sat_score)
        session = SessionManagement(this)

        btnBack.setOnClickListener(View.OnClickListener {
            finish()
        })

        // Shows only the selected test's section and unchecks its checkbox, so switching tests
        // starts in the planned-date state. The checkbox listener fires only if the box was
        // checked, and then it also clears that test's date.
        grad_exam_group.setOnCheckedChangeListener { group, checkedId ->
            if (radio_sat.isChecked) {
                satLayout.visibility = View.VISIBLE
                actLayout.visibility = View.GONE
                checkboxSAT.isChecked = false
            } else if (radio_act.isChecked) {
                satLayout.visibility = View.GONE
                actLayout.visibility = View.VISIBLE
                checkboxACT.isChecked = false
            }
        }

        // Checked means the SAT was taken and the score fields show. Unchecked means only a
        // planned date is asked for. Either way, the chosen date is cleared and the date button
        // returns to its unselected look.
        checkboxSAT.setOnCheckedChangeListener { buttonView, isChecked ->
            satdateInMivinorFormat = ""
            satDateBtn.text = "SELECT DATE"
            satDateBtn.setBackgroundResource(R.drawable.custom_border_grey)
            satDateBtn.setTextColor(ContextCompat.getColor(this, R.color.grey_700))
            if (isChecked) {
                satDetailsLL.visibility = View.VISIBLE
                satDateTextLbl.text = "When did you take the SAT?"
            } else {
                satDetailsLL.visibility = View.GONE
                satDateTextLbl.text = "When do you plan to take the SAT?"
            }
        }

        // Mirrors the SAT listener above for the ACT date button, label and score section.
        checkboxACT.setOnCheckedChangeListener { buttonView, isChecked ->
            actdateInMivinorFormat = ""
            actDate.text = "SELECT DATE"
            actDate.setBackgroundResource(R.drawable.custom_border_grey)
            actDate.setTextColor(ContextCompat.getColor(this, R.color.grey_700))
            if (isChecked) {
                actDetailsLL.visibility = View.VISIBLE
                actDateTextLbl.text = "When did you take the ACT?"
            } else {
                actDetailsLL.visibility = View.GONE
                actDateTextLbl.text = "When do you plan to take the ACT?"
            }
        }

        // The picker opens on today's date.
        satDateBtn.setOnClickListener(View.OnClickListener {
            // Get Current Date
            val c = Calendar.getInstance()
            val mYear: Int = c.get(Calendar.YEAR)
            val mMonth: Int = c.get(Calendar.MONTH)
            val mDay: Int = c.get(Calendar.DAY_OF_MONTH)
            val datePickerDialog = DatePickerDialog(
                this,
                dateSetListener, mYear,
                mMonth,
                mDay
            )
            // A taken test can only be dated up to the present, and a planned one only from the
            // present onwards.
            if (checkboxSAT.isChecked)
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
            else
                datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        })

        // Same limits as the SAT button, keyed on the ACT checkbox.
        actDate.setOnClickListener(View.OnClickListener {
            // Get Current Date
            val c = Calendar.getInstance()
            val mYear: Int = c.get(Calendar.YEAR)
            val mMonth: Int = c.get(Calendar.MONTH)
            val mDay: Int = c.get(Calendar.DAY_OF_MONTH)
            val datePickerDialog = DatePickerDialog(
                this,
                dateSetListener, mYear,
                mMonth,
                mDay
            )
            if (checkboxACT.isChecked)
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
            else
                datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        })

        // Nothing is sent unless validation passes. Validation also refreshes the score properties
        // that saveTestScore reads.
        btnSave.setOnClickListener(View.OnClickListener {
            if (doValidations()) {
                saveTestScore()
            }
        })
    }

    private fun getTestScore() {
        progressBar.visibility = View.VISIBLE
        val map = HashMap<String, String>()
        val apiService = ApiClient.makeAPICall(this@AddSatScore, map).create(HighschoolAPI::class.java)
        val responseCall = apiService.getProfileForUndergrad()
        responseCall.enqueue(object : Callback<HighSchooldetailsResponse> {
            override fun onFailure(call: Call<HighSchooldetailsResponse>, t: Throwable) {
                Util.debugLog(TAG, "Response failed " + t.localizedMessage)
                progressBar.visibility = View.GONE
                Toast.makeText(this@AddSatScore, "Something went while fetching data!", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(
                call: Call<HighSchooldetailsResponse>,
                response: Response<HighSchooldetailsResponse>
            ) {
                if (response.isSuccessful) {
                    progressBar.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Returns true when the visible test's inputs are complete and in range. Otherwise it shows a
     * Snackbar for the first problem found and returns false. Checks run in a fixed order: date
     * first, then each score.
     */
    private fun doValidations(): Boolean {
        // Hides the soft keyboard from whichever view holds focus before the checks run.
        val view: View? = this.currentFocus
        if (view != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(view.windowToken, 0)
        }
        if (radio_sat.isChecked) {
            // Every field is read again on each attempt, so clearing a field resets its property
            // to null instead of keeping an older value.
            if (!TextUtils.isEmpty(satMathEt.text.toString())) {
                satMath = satMathEt.text.toString().toInt()
            } else {
                satMath = null
            }

            if (!TextUtils.isEmpty(readEt.text)) {
                satRW = readEt.text.toString().toInt()
            } else {
                satRW = null
            }

            if (!TextUtils.isEmpty(essayEt.text)) {
                satEssay = essayEt.text.toString().toInt()
            } else {
                satEssay = null
            }

            if (!TextUtils.isEmpty(subject1Et.text)) {
                satsub1 = subject1Et.text.toString().toInt()
            } else {
                satsub1 = null
            }

            if (!TextUtils.isEmpty(subject2Et.text)) {
                satsub2 = subject2Et.text.toString().toInt()
            } else {
                satsub2 = null
            }

            // For a planned SAT only a date is required, and the scores are never range-checked.
            if (checkboxSAT.isChecked == false && TextUtils.isEmpty(satdateInMivinorFormat)) {
                Snackbar.make(rootSatLayout, "Select SAT test appearing date", Snackbar.LENGTH_SHORT).show()
                return false
            }
            // Reset first, so a box unchecked since an earlier attempt does not leave the flag
            // true.
            satAppeared = false
            if (checkboxSAT.isChecked) {
                satAppeared = true
                if (TextUtils.isEmpty(satdateInMivinorFormat)) {
                    Snackbar.make(rootSatLayout, "Select SAT test date", Snackbar.LENGTH_SHORT).show()
                    return false
                }
                // Math and Reading-Writing are both required and must lie in 500..800. For example
                // 450, or an empty field, stops here.
                if (!(satMath != null && satMath in 500..800)) {
                    Snackbar.make(
                        rootSatLayout,
                        "Put SAT Math score between 500 & 800",
                        Snackbar.LENGTH_SHORT
                    ).show()
                    return false
                }
                if (!(satRW != null && satRW in 500..800)) {
                    Snackbar.make(
                        rootSatLayout,
                        "Put SAT Reading-Writing score between 500 & 800",
                        Snackbar.LENGTH_SHORT
                    ).show()
                    return false
                }
                // Essay and subject scores are optional: null skips the check. When entered, essay
                // must be 6..24 and each subject 200..800.
                if (satEssay != null && (satEssay!! < 6 || satEssay!! > 24)) {
                    Snackbar.make(rootSatLayout, "Put SAT Essay score between 6 & 24", Snackbar.LENGTH_SHORT)
                        .show()
                    return false
                }
                if (satsub1 != null && (satsub1!! < 200 || satsub1!! > 800)) {
                    Snackbar.make(
                        rootSatLayout,
                        "Put SAT subject 1 score between 200 & 800",
                        Snackbar.LENGTH_SHORT
                    ).show()
                    return false
                }
                if (satsub2 != null && (satsub2!! < 200 || satsub2!! > 800)) {
                    Snackbar.make(
                        rootSatLayout,
                        "Put SAT subject 2 score between 200 & 800",
                        Snackbar.LENGTH_SHORT
                    ).show()
                    return false
                }
            }

        } else {
            // This ACT branch runs whenever SAT is not selected. It follows the same pattern: read
            // the fields, require a date, then check scores only if the test was taken.
            if (!TextUtils.isEmpty(actCompEt.text)) {
                actCompScore = actCompEt.text.toString().toInt()
            } else {
                actCompScore = null
            }

            if (!TextUtils.isEmpty(writeEt.text)) {
                actWriteScore = writeEt.text.toString().toInt()
            } else {
                actWriteScore = null
            }

            if (checkboxACT.isChecked == false && TextUtils.isEmpty(actdateInMivinorFormat)) {
                Snackbar.make(rootSatLayout, "Select ACT test appearing date", Snackbar.LENGTH_LONG).show()
                return false
            }
            actAppeared = false
            if (checkboxACT.isChecked) {
                actAppeared = true
                if (TextUtils.isEmpty(actdateInMivinorFormat)) {
                    Snackbar.make(rootSatLayout, "Select ACT test date", Snackbar.LENGTH_LONG).show()
                    return false
                }
                // Composite is required within 19..36, while writing is optional within 2..12; for
                // example a composite of 18 stops here.
                if (!(actCompScore != null && actCompScore in 19..36)) {
                    Snackbar.make(rootSatLayout, "Put ACT Composite score between 19 & 36", Snackbar.LENGTH_LONG)
                        .show()
                    return false
                }
                if (actWriteScore != null && (actWriteScore!! < 2 || actWriteScore!! > 12)) {
                    Snackbar.make(rootSatLayout, "Put ACT Writing score between 2 & 12", Snackbar.LENGTH_LONG)
                        .show()
                    return false
                }
            }
        }
        return true
    }

    /**
     * Sends the values doValidations has just set. Both SAT and ACT fields go in every request,
     * whichever test is shown. The same values go into a string map for ApiClient.makeAPICall and
     * are also passed as arguments to saveUndergradTestScore.
     */
    private fun saveTestScore() {
        progressBar.visibility = View.VISIBLE
        val map = HashMap<String, String>()
        // String templates turn a null score into the text null and a Boolean into true or false.
        map["satMath"] = "$satMath"
        map["satRW"] = "$satRW"
        map["satEssay"] = "$satEssay"
        map["satsub1"] = "$satsub1"
        map["satsub2"] = "$satsub2"
        map["satAppeared"] = "$satAppeared"
        map["actAppeared"] = "$actAppeared"
        map["actCompScore"] = "$actCompScore"
        map["actWriteScore"] = "$actWriteScore"
        map["sat_day"] = "$sat_day"
        map["sat_month"] = "$sat_month"
        map["sat_year"] = "$sat_year"
        map["act_day"] = "$act_day"
        map["act_month"] = "$act_month"
        map["act_year"] = "$act_year"
        map["undergradUserId"] = "${session.undergradUserId}"

        val apiService =
            ApiClient.makeAPICall(this@AddSatScore, map)
                .create(HighschoolAPI::class.java)

        apiService.saveUndergradTestScore(
            satMath,
            satRW,
            satEssay,
            satsub1,
            satsub2,
            satAppeared,
            actAppeared,
            actCompScore,
            actWriteScore,
            sat_day,
            sat_month,
            sat_year,
            act_day,
            act_month,
            act_year,
            session.undergradUserId
        ).enqueue(object : Callback<JsonElement> {
            // Only a successful HTTP status closes the screen. An error status keeps the form open
            // so the user can save again.
            override fun onResponse(
                call: retrofit2.Call<JsonElement>,
                response: retrofit2.Response<JsonElement>
            ) {
                if (response.isSuccessful) {
                    Util.debugLog(TAG, "${response.body()}")
                    progressBar.visibility = View.GONE

                    // The result carries one summary per test: the shown test gets a value and the
                    // other gets an empty string.
                    val intent = Intent()
                    var data: String
                    if (radio_sat.isChecked) {
                        // A taken SAT returns the sum of all entered scores. For example, math 650
                        // plus RW 700 with no optional scores gives 1350. A planned SAT returns
                        // its display date instead. The !! calls rely on validation having
                        // required math and RW while the box is checked.
                        data = if (checkboxSAT.isChecked) {
                            val total = satMath!! + satRW!!
                            (total + (satEssay ?: 0) + (satsub1 ?: 0) + (satsub2 ?: 0)).toString()
                        } else {
                            satdateInMivinorFormat.toString()
                        }
                        Util.debugLog(TAG, "sat_data : $data ")
                        intent.putExtra("sat_data", data)
                        intent.putExtra("act_data", "")
                    } else {
                        // A taken ACT returns composite plus optional writing, so 30 and 8 give
                        // 38; a planned ACT returns its display date.
                        data = if (checkboxACT.isChecked) {
                            val total = actCompScore!!
                            (total + (actWriteScore ?: 0)).toString()
                        } else {
                            actdateInMivinorFormat.toString()
                        }
                        intent.putExtra("act_data", data)
                        intent.putExtra("sat_data", "")
                    }
                    // The result is set before finish so that the calling activity receives it.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    // Replaces the default closing animation with the slide pair.
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit)
                } else {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@AddSatScore, "Something went Wrong!", Toast.LENGTH_LONG).show()
                }
            }

            // On a network failure the progress bar is hidden and the form stays open, so the user
            // can try saving again.
            override fun onFailure(call: retrofit2.Call<JsonElement>, t: Throwable) {
                Util.debugLog(TAG, "Response failed " + t.localizedMessage)
                progressBar.visibility = View.GONE
                Toast.makeText(this@AddSatScore, "Something went Wrong!", Toast.LENGTH_LONG).show()
            }
        })

    }
}
