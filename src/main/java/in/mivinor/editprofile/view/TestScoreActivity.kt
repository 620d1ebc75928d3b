/*
 * Lets a user record one standardized test result and posts it to a score-saving endpoint.
 * onCreate fills masterScoreInfoHashMap with each exam's subjects and mark ranges, offers the
 * undergrad or the master exam list in the spinner depending on the shared preference, and on each
 * selection hands that exam's subject list to a TestScoreAdapter for the score rows. The date
 * picker fills en_day, en_month and en_year, and the radio group switches between appeared and
 * planning. On save, saveChanges turns the chosen exam, date, radio state and
 * selectedExamSubjectList (set through setTestScoreObject) into form keys and sends them through
 * HighschoolAPI. On a saved response it either returns a summary intent to the caller or reopens
 * Main2Activity on the profile.
 */
package `in`.mivinor.editprofile.view

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.Toast

import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.BaseActivity
import `in`.mivinor.base.getSharedPreference
import `in`.mivinor.editprofile.adapter.TestScoreAdapter
import `in`.mivinor.editprofile.api.HighschoolAPI
import `in`.mivinor.main.Main2Activity
import `in`.mivinor.network.ApiClient
import `in`.mivinor.network.CheckNetworkConnection

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_test_score.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen state lives in these fields and is read again at save time, so the spinner, radio group,
 * date picker and list callback all feed saveChanges through them rather than through arguments.
 */
class TestScoreActivity : BaseActivity() {
    /**
     * When true, a successful save returns a result intent and finishes; when false, it finishes
     * and opens Main2Activity with openProfile set. Read once from the launching intent's extras.
     */
    var isNotFromProfile: Boolean = false

    /**
     * Score rows for the current exam, as last handed over through setTestScoreObject. It is null
     * after each spinner change until a new list arrives, and every exam branch in saveChanges
     * reads it through safe calls first.
     */
    var selectedExamSubjectList: ArrayList<TestScoreInfo.Subjects>? = null
    var testScoreAdapter: TestScoreAdapter? = null
    var spinnerArrayAdapter: ArrayAdapter<String>? = null
    /**
     * Offered when the stored preference reports an undergrad user. Each name must also be a key
     * in masterScoreInfoHashMap, because the spinner listener looks exams up by their display
     * text.
     */
    val undergradTestList = arrayOf("TOEFL", "IELTS", "SAT", "ACT")



    /**
     * Initial spinner position, read from extras and applied to whichever list is shown. For
     * example, 1 selects IELTS in either list, while 3 selects ACT for undergrad users and GRE
     * otherwise.
     */
    var selectedtestIndex: Int = 0

    /**
     * Exam names for non-undergrad users; like undergradTestList, each entry has a matching key in
     * masterScoreInfoHashMap.
     */
    val masterTestList = arrayOf("TOEFL", "IELTS", "PTE", "GRE", "GMAT")
    /**
     * Date parts as unpadded numbers, set only by dateSetListener. An empty en_day is what
     * saveChanges treats as no date chosen.
     */
    var en_day = ""
    var en_month = ""
    var en_year = ""
    var selectedExam: String? = ""
    /**
     * Built fresh at the start of every saveChanges call, so resetGREAndGMATScore and the exam
     * branches may only write to it after that point.
     */
    lateinit var newUserHashMap: HashMap<String, String>
    /**
     * Exam definitions keyed by exam name, filled once by setScoreInfoHashMap in onCreate before
     * the spinner adapter is attached.
     */
    var masterScoreInfoHashMap: HashMap<String, TestScoreInfo> = HashMap()
    var selectedExamInfo: TestScoreInfo? = null
    /**
     * HTML font fragment appended to most subject names in setScoreInfoHashMap; the SAT essay and
     * subject scores and the ACT writing score carry none.
     */
    var asterisk: String = "<font color='#FF0000'>*</font>"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_score)
        setSupportActionBar(test_scores_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        try {
            // intent.extras is null when the activity was started without extras; the !! then
            // throws and the catch falls back to false. selectedtestIndex below follows the same
            // pattern with a default of 0.
            isNotFromProfile = intent.extras!!.getBoolean("isNotFromProfile", false)
        } catch (e: Exception) {
            isNotFromProfile = false
        }
        try {
            selectedtestIndex = intent.extras!!.getInt("selectedtestIndex", 0)
        } catch (e: Exception) {
            selectedtestIndex = 0
        }
        // Must run before the spinner adapter is set, since onItemSelected reads this map and
        // dereferences the entry with !!.
        setScoreInfoHashMap()
        // Runs before the check-change listener below is attached, so this click only checks
        // Appeared; it does not update the date header text or the score layout through that
        // listener.
        rbAppeared.performClick()
        selectTestDate.text = "DD/MM/YYYY"
        val sharedPreference = getSharedPreference()
        // Undergrad users see TOEFL, IELTS, SAT and ACT; everyone else sees TOEFL, IELTS, PTE, GRE
        // and GMAT. The same preference flag later picks the request keys and endpoint in
        // saveChanges.
        if (sharedPreference!!.isUnderGrad()) {
            spinnerArrayAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item, undergradTestList
            )
        } else {
            spinnerArrayAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item, masterTestList
            )
        }

        spinnerArrayAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnTestName.adapter = spinnerArrayAdapter
        spnTestName?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Drops the list last passed to setTestScoreObject (it stays the previous exam's
                // own), so until a new list arrives no score of another exam is sent.
                selectedExamSubjectList = null
                selectedExam = parent?.getItemAtPosition(position).toString()
                // Works only because every spinner name is a key in the map; a name with no entry
                // would give null, and the !! below would throw.
                selectedExamInfo = masterScoreInfoHashMap[selectedExam!!]
                // The adapter receives the map's own subject list object, since the cast does not
                // copy it. A new adapter is created on each selection.
                testScoreAdapter = TestScoreAdapter(
                    this@TestScoreActivity,
                    selectedExamInfo!!.subject as ArrayList<TestScoreInfo.Subjects>
                )
                lvTestScoreList.adapter = testScoreAdapter
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        // Changing the selection runs onItemSelected above, which builds the adapter for the
        // chosen exam.
        spnTestName!!.setSelection(selectedtestIndex)
        // Appeared shows the score rows and Planning hides them. With Planning checked,
        // saveChanges skips the score checks for GRE, GMAT, SAT and ACT.
        rgIsAppearedStatus.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rbAppeared -> {
                    date_header_text.text = "Exam Appeared Date"
                    mainSubjectScoreLayout.visibility = View.VISIBLE
                }
                R.id.rbPlanning -> {
                    date_header_text.text = "Exam Planning Date"
                    mainSubjectScoreLayout.visibility = View.GONE
                }
            }
        }
        selectTestDate.setOnClickListener {
            // The dialog opens on today's date each time, not on a previously chosen one.
            val cal: Calendar = Calendar.getInstance()

            val datePickerDialog = DatePickerDialog(
                this, dateSetListener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
            );
            val selectedRadioButtonId = rgIsAppearedStatus.checkedRadioButtonId
            val radio: RadioButton = findViewById(selectedRadioButtonId)
            // Compares the checked button's label text, so a different label on the Appeared
            // button would stop the limit from applying.
            if (radio.text == "Appeared") {
                // One second before now, so an appeared exam cannot be dated in the future;
                // planning dates have no limit.
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
            }
            datePickerDialog.show()

        }
        // If haveNetworkConnection returns false, the click does nothing in this method.
        btnSaveTestScore.setOnClickListener(View.OnClickListener {
            if (CheckNetworkConnection(this).haveNetworkConnection()) {
                saveChanges()
            }
        })

    }

    /**
     * Defines each exam's rows in the order saveChanges indexes them. GRE and GMAT start with
     * Verbal, Quant and AWA; SAT has Math, Reading Writing, Essay and two subjects; ACT has
     * Composite, then Writing.
     */
    private fun setScoreInfoHashMap() {
        var scoteInfos = TestScoreInfo(
            "TOEFL",
            1,
            arrayListOf(TestScoreInfo.Subjects("TOEFL" + asterisk, 0, 120, 0.0))
        )
        masterScoreInfoHashMap.put("TOEFL", scoteInfos)
        scoteInfos =
            TestScoreInfo("IELTS", 1, arrayListOf(TestScoreInfo.Subjects("IELTS" + asterisk, 0, 9, 0.0)))
        masterScoreInfoHashMap.put("IELTS", scoteInfos)
        scoteInfos = TestScoreInfo("PTE", 1, arrayListOf(TestScoreInfo.Subjects("PTE" + asterisk, 10, 90, 0.0)))
        masterScoreInfoHashMap.put("PTE", scoteInfos)
        var subjects = ArrayList<TestScoreInfo.Subjects>()
        subjects.add(TestScoreInfo.Subjects("Verbal" + asterisk, 130, 170, 0.0))
        subjects.add(TestScoreInfo.Subjects("Quant" + asterisk, 130, 170, 0.0))
        subjects.add(TestScoreInfo.Subjects("AWA" + asterisk, 0, 6, 0.0))
        scoteInfos = TestScoreInfo("GRE", 3, subjects)
        masterScoreInfoHashMap.put("GRE", scoteInfos)
        subjects = ArrayList()
        subjects.add(TestScoreInfo.Subjects("Verbal" + asterisk, 6, 60, 0.0))
        subjects.add(TestScoreInfo.Subjects("Quant" + asterisk, 6, 60, 0.0))
        subjects.add(TestScoreInfo.Subjects("AWA" + asterisk, 0, 6, 0.0))
        subjects.add(TestScoreInfo.Subjects("IR" + asterisk, 1, 8, 0.0))
        // GMAT Total sits at index 4 and is saved as grad_total.
        subjects.add(TestScoreInfo.Subjects("Total" + asterisk, 200, 800, 0.0))
        scoteInfos = TestScoreInfo("GMAT", 5, subjects)
        masterScoreInfoHashMap.put("GMAT", scoteInfos)
        subjects = ArrayList<TestScoreInfo.Subjects>()
        subjects.add(TestScoreInfo.Subjects("Math Score" + asterisk, 500, 800, 0.0))
        subjects.add(TestScoreInfo.Subjects("Reading Writing Score" + asterisk, 500, 800, 0.0))
        subjects.add(TestScoreInfo.Subjects("Essay Score" + "", 0, 24, 0.0))
        subjects.add(TestScoreInfo.Subjects("Subject 1 Score", 500, 800, 0.0))
        subjects.add(TestScoreInfo.Subjects("Subject 2 Score", 500, 800, 0.0))
        scoteInfos = TestScoreInfo("SAT", 5, subjects)
        masterScoreInfoHashMap.put("SAT", scoteInfos)
        subjects = ArrayList()
        subjects.add(TestScoreInfo.Subjects("Composite Score" + asterisk, 19, 36, 0.0))
        subjects.add(TestScoreInfo.Subjects("Writing Score" + "", 2, 12, 0.0))
        scoteInfos = TestScoreInfo("ACT", 5, subjects)
        masterScoreInfoHashMap.put("ACT", scoteInfos)
    }

    private val dateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
        val month_no = month + 1
        en_day = day.toString()
        en_month = month_no.toString()
        en_year = year.toString()
        // Round-trips through dd/MM/yyyy only to zero-pad for display. The example above shows as
        // 05/03/ followed by the year, while en_day and en_month keep "5" and "3".
        val date = "$day/$month_no/$year"
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        try {
            val date = sdf.parse(date)
            var formattedStartDate = sdf.format(date)
            selectTestDate!!.setText(formattedStartDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the form map for the selected exam, then posts it; what happens on success depends on
     * isNotFromProfile. Called only after the save button's network check passes.
     */
    private fun saveChanges() {

        newUserHashMap = HashMap()
        // Only en_day is checked because dateSetListener always sets all three parts together.
        // With no date, only the toast runs and no request is made.
        if (en_day.length == 0) {
            if (rbPlanning.isChecked)
                Toast.makeText(this, "Please select exam planning date", Toast.LENGTH_LONG).show()
            else
                Toast.makeText(this, "Please select exam appeared date", Toast.LENGTH_LONG).show()
        } else {
            // Any exception in the branches, such as a !! on a null score or an index past the
            // list's end, shows this toast. It does not stop the send step below, which runs with
            // whatever entries were already added.
            try {

                when (selectedExam) {
                    "TOEFL" -> {
                        // Only the first row's score matters. A null selectedExamSubjectList or a
                        // null score adds nothing to the map for this exam.
                        if (selectedExamSubjectList?.get(0)?.examScore != null) {
                            // Undergrad users get toefl_* keys with a "1"/"0" appeared flag; other
                            // users get the shared en_exam_* keys with exam key "2" and no
                            // appeared flag. The score is truncated, so 100.0 is sent as "100".
                            if (getSharedPreference()!!.isUnderGrad()) {
                                newUserHashMap.put("toefl_score", "" + (selectedExamSubjectList!![0].examScore)!!.toInt())
                                newUserHashMap.put("toefl_appeared_date[day]", en_day)
                                newUserHashMap.put("toefl_appeared_date[month]", en_month)
                                newUserHashMap.put("toefl_appeared_date[year]", en_year)
                                if (rbAppeared.isChecked) {
                                    newUserHashMap.put("toefl_appeared", "1")
                                } else
                                    newUserHashMap.put("toefl_appeared", "0")
                            } else {
                                newUserHashMap.put("en_exam_key", "2")
                                newUserHashMap.put("en_exam_score", "" +(selectedExamSubjectList!![0].examScore)!!.toInt())
                                newUserHashMap.put("en_exam_date[day]", en_day)
                                newUserHashMap.put("en_exam_date[month]", en_month)
                                newUserHashMap.put("en_exam_date[year]", en_year)
                            }
                        }
                    }
                    "IELTS" -> {
                        if (selectedExamSubjectList?.get(0)?.examScore != null) {
                            // The en_exam_* keys use exam key "1" for IELTS. The score is not
                            // truncated here, so 7.5 goes as "7.5", and ielts_appeared carries
                            // "true" or "false" rather than the "1"/"0" used for TOEFL.
                            if (!getSharedPreference()!!.isUnderGrad()) {
                                newUserHashMap.put("en_exam_key", "1")
                                newUserHashMap.put("en_exam_score", "" + selectedExamSubjectList?.get(0)?.examScore)
                                newUserHashMap.put("en_exam_date[day]", en_day)
                                newUserHashMap.put("en_exam_date[month]", en_month)
                                newUserHashMap.put("en_exam_date[year]", en_year)
                            } else {
                                newUserHashMap.put("ielts_score", "" + selectedExamSubjectList?.get(0)?.examScore)
                                newUserHashMap.put("ielts_appeared_date[day]", en_day)
                                newUserHashMap.put("ielts_appeared_date[month]", en_month)
                                newUserHashMap.put("ielts_appeared_date[year]", en_year)
                                newUserHashMap.put("ielts_appeared", "" + (rbAppeared.isChecked))
                            }
                        }
                    }
                    "PTE" -> {
                        // PTE appears only in the master list, so it always uses the en_exam_*
                        // keys, with exam key "3".
                        if (selectedExamSubjectList?.get(0)?.examScore != null) {
                            newUserHashMap.put("en_exam_key", "3")
                            newUserHashMap.put("en_exam_score", "" +(selectedExamSubjectList!![0].examScore)!!.toInt())
                            newUserHashMap.put("en_exam_date[day]", en_day)
                            newUserHashMap.put("en_exam_date[month]", en_month)
                            newUserHashMap.put("en_exam_date[year]", en_year)
                        }
                    }
                    "GRE" -> {
                        // When Appeared, GRE needs Verbal, Quant and AWA all non-null and nonzero.
                        // Otherwise nothing is added for GRE.
                        if (rbPlanning.isChecked || (selectedExamSubjectList?.get(0)?.examScore != null && selectedExamSubjectList?.get(1)?.examScore != null
                            && selectedExamSubjectList?.get(2)?.examScore != null
                            && selectedExamSubjectList?.get(0)?.examScore != 0.0
                            && selectedExamSubjectList?.get(1)?.examScore != 0.0
                            && selectedExamSubjectList?.get(2)?.examScore != 0.0
                        )) {
                            // Fills every GRE and GMAT key with blanks first, so the request also
                            // clears the exam not being saved. The lines below then overwrite the
                            // GRE keys, and the grad_* keys keep their single-space values.
                            resetGREAndGMATScore()
                            if (rbAppeared.isChecked) {

                                newUserHashMap.put("gre_appeared", "1")
                                newUserHashMap.put("gre_verbal_score", "" + (selectedExamSubjectList!![0].examScore)!!.toInt())
                                newUserHashMap.put("gre_quant_score", "" + (selectedExamSubjectList!![1].examScore)!!.toInt())
                                // AWA is sent untruncated, so 3.5 stays "3.5", while verbal and
                                // quant become whole numbers.
                                newUserHashMap.put("gre_awa_score", "" + (selectedExamSubjectList!![2].examScore))


                            } else
                                newUserHashMap.put("gre_appeared", "0")
                            // Planning still sends grad_exam_key and the date, with all scores
                            // left blank from the reset.
                            newUserHashMap.put("grad_exam_key", "1")
                            newUserHashMap.put("gre_date[year]", "" + en_year)
                            newUserHashMap.put("gre_date[month]", "" + en_month)
                            newUserHashMap.put("gre_date[day]", "" + en_day)

                        }
                    }
                    "GMAT" -> {
                        // Same required-score rule as GRE. IR and Total are not part of the
                        // condition, and their !! reads below run inside the surrounding try.
                        if (rbPlanning.isChecked || (selectedExamSubjectList?.get(0)?.examScore != null && selectedExamSubjectList?.get(1)?.examScore != null
                            && selectedExamSubjectList?.get(2)?.examScore != null
                            && selectedExamSubjectList?.get(0)?.examScore != 0.0
                            && selectedExamSubjectList?.get(1)?.examScore != 0.0
                            && selectedExamSubjectList?.get(2)?.examScore != 0.0
                        )) {
                            // GMAT reuses gre_appeared and the gre_date keys and differs only in
                            // its grad_* score keys. grad_exam_key "2" tells it apart from GRE.
                            resetGREAndGMATScore()
                            if (rbAppeared.isChecked) {
                                newUserHashMap.put("gre_appeared", "1")
                                newUserHashMap.put("grad_verbal_score", "" + (selectedExamSubjectList!![0].examScore)!!.toInt())
                                newUserHashMap.put("grad_quant_score", "" + (selectedExamSubjectList!![1].examScore)!!.toInt())
                                // Unlike the GRE branch, the GMAT AWA score is truncated, so 4.5
                                // is sent as "4".
                                newUserHashMap.put("grad_awa_score", "" + (selectedExamSubjectList!![2].examScore)!!.toInt())
                                newUserHashMap.put("grad_ir_score", "" + (selectedExamSubjectList!![3].examScore)!!.toInt())
                                newUserHashMap.put("grad_total", "" + (selectedExamSubjectList!![4].examScore)!!.toInt())


                            } else
                                newUserHashMap.put("gre_appeared", "0")
                            newUserHashMap.put("grad_exam_key", "2")
                            newUserHashMap.put("gre_date[year]", "" + en_year)
                            newUserHashMap.put("gre_date[month]", "" + en_month)
                            newUserHashMap.put("gre_date[day]", "" + en_day)
                        }
                    }
                    "SAT" -> {
                        // When Appeared, only Math and Reading Writing must be non-null and nonzero. The two
                        // subject scores are optional and are sent as "" when null or zero.
                        if (rbPlanning.isChecked || (selectedExamSubjectList?.get(0)?.examScore != null && selectedExamSubjectList?.get(1)?.examScore != null
                            && selectedExamSubjectList?.get(0)?.examScore != 0.0
                            && selectedExamSubjectList?.get(1)?.examScore != 0.0
                        )) {
                            if (rbAppeared.isChecked) {
                                newUserHashMap.put("sat_appeared", "1")
                                // The essay score is not part of the condition but is still sent
                                // truncated, so an essay left at 0.0 goes as "0".
                                newUserHashMap.put("sat_maths_score", "" + (selectedExamSubjectList!![0].examScore!!.toInt()))
                                newUserHashMap.put("sat_read_write_score", "" + selectedExamSubjectList!![1].examScore!!.toInt())
                                newUserHashMap.put("sat_essay_score", "" + selectedExamSubjectList!![2].examScore!!.toInt())
                                // Subject scores that are null or 0.0 are sent as empty strings,
                                // so a zero clears the stored value instead of saving 0.
                                if (selectedExamSubjectList?.get(3)?.examScore != null && selectedExamSubjectList?.get(3)?.examScore != 0.0)
                                    newUserHashMap.put("sat_subject1_score", "" + selectedExamSubjectList!![3].examScore!!.toInt())
                                else newUserHashMap.put("sat_subject1_score", "")
                                if (selectedExamSubjectList?.get(4)?.examScore != null && selectedExamSubjectList?.get(4)?.examScore != 0.0)
                                    newUserHashMap.put("sat_subject2_score", "" + selectedExamSubjectList!![4].examScore!!.toInt())
                                else newUserHashMap.put("sat_subject2_score", "")
                                // Sets a result before the request: math 650 plus reading writing
                                // 700 gives sat_data "1350". A later setResult in the callbacks
                                // replaces it.
                                val intent = Intent()
                                intent.putExtra(
                                    "sat_data",
                                    "" + (selectedExamSubjectList!![0].examScore!!.plus(selectedExamSubjectList!![1].examScore!!)).toInt()
                                );
                                setResult(RESULT_OK, intent)
                            } else
                                newUserHashMap.put("sat_appeared", "0")
                            // Date keys are sent for both appeared and planning.
                            newUserHashMap.put("sat_appeared_date[day]", en_day)
                            newUserHashMap.put("sat_appeared_date[month]", en_month)
                            newUserHashMap.put("sat_appeared_date[year]", en_year)
                        }
                    }
                    "ACT" -> {
                        // When Appeared, Composite and Writing must be non-null, but Writing may be
                        // zero, which is sent as "".
                        if (rbPlanning.isChecked || (selectedExamSubjectList?.get(0)?.examScore != null && selectedExamSubjectList?.get(1)?.examScore != null)) {
                            if (rbAppeared.isChecked) {
                                newUserHashMap.put("act_appeared", "1")
                                newUserHashMap.put(
                                    "act_composite_score",
                                    "" + selectedExamSubjectList!![0].examScore!!.toInt()
                                )

                                // A null writing score would already have failed the condition
                                // when Appeared is checked, so only 0.0 reaches the empty-string
                                // branch.
                                if (selectedExamSubjectList?.get(1)?.examScore != null && selectedExamSubjectList?.get(1)?.examScore != 0.0) {
                                    newUserHashMap.put(
                                        "act_writing_score",
                                        "" + selectedExamSubjectList!![1].examScore!!.toInt()
                                    )
                                } else
                                    newUserHashMap.put("act_writing_score", "")
                                // Composite plus writing: 30 and 8 give act_data "38", and with
                                // writing at 0.0 it is just the composite.
                                val intent = Intent()
                                intent.putExtra(
                                    "act_data",
                                    "" + (selectedExamSubjectList!![0].examScore!!.plus(selectedExamSubjectList!![1].examScore!!)).toInt()
                                );
                                setResult(RESULT_OK, intent)
                            } else {
                                // Planning blanks both ACT scores explicitly, while SAT planning
                                // sends only its flag and date.
                                newUserHashMap.put("act_appeared", "0")
                                newUserHashMap.put("act_composite_score", "")
                                newUserHashMap.put("act_writing_score", "")
                            }
                            newUserHashMap.put("act_appeared_date[day]", en_day)
                            newUserHashMap.put("act_appeared_date[month]", en_month)
                            newUserHashMap.put("act_appeared_date[year]", en_year)
                        }
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Please enter your test score correctly", Toast.LENGTH_LONG).show()
            }
            val api: Call<JsonElement>
            // newUserHashMap is also handed to ApiClient.makeAPICall here, before user_id may be
            // added below.
            val apiService = ApiClient.makeAPICall(this, newUserHashMap).create(HighschoolAPI::class.java)
            // An empty map means the checks for the chosen exam added nothing. Planning sends even
            // an empty map, as with TOEFL planning when no score list was handed over.
            if (newUserHashMap.size > 0 || rbPlanning.isChecked) {
                showProgressbar()
                // Non-undergrad saves put user_id in the body and also pass it to
                // saveMasterScores. Undergrad saves pass the undergrad id only as an argument.
                if (!getSharedPreference()!!.isUnderGrad()) {
                    newUserHashMap.put("user_id", "" + getSharedPreference()?.getUserId())
                    api = apiService.saveMasterScores(getSharedPreference()?.getUserId(), newUserHashMap)
                } else {
                    api = apiService.saveUnderGradScores(getSharedPreference()?.getUndergradUserId(), newUserHashMap)
                }
                // The callbacks run after saveChanges has returned; both of them hide the progress
                // bar shown above.
                api.enqueue(object : Callback<JsonElement> {
                    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                        hideProgressbar()
                        // A network or conversion failure marks the result cancelled, replacing
                        // any RESULT_OK set earlier for SAT or ACT.
                        setResult(RESULT_CANCELED)
                        Toast.makeText(this@TestScoreActivity, "Something went Wrong!", Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                        hideProgressbar()
                        if (response.isSuccessful) {
                            try {

                                // The body is turned back into text and parsed with org.json. A
                                // missing profile object or saved flag throws and lands in the
                                // catch below as RESULT_CANCELED.
                                val responseString = "" + response.body()!!.toString()
                                val responseObj = JSONObject(responseString);
                                val userProfileObj: JSONObject
                                val saved: Boolean
                                Log.v("Response: ", "" + response.toString());
                                // Non-undergrad responses carry userProfile and undergrad
                                // responses carry undergradUserProfile; both must contain a
                                // boolean saved.
                                if (!getSharedPreference()!!.isUnderGrad()) {
                                    userProfileObj = responseObj.getJSONObject("userProfile");
                                } else {
                                    userProfileObj = responseObj.getJSONObject("undergradUserProfile");
                                }
                                saved = userProfileObj.getBoolean("saved")

                                if (saved) {
                                    if (isNotFromProfile) {
                                        var intent = Intent()
                                        when (selectedExam) {
                                            "TOEFL", "IELTS", "PTE" -> {
                                                if (!getSharedPreference()!!.isUnderGrad()) {
                                                    intent.putExtra("en_label", selectedExam)
                                                    // Uses the untruncated Double's text, so a TOEFL
                                                    // score of 100.0 comes back as "100.0".
                                                    intent.putExtra("en_score", "" + selectedExamSubjectList?.get(0)?.examScore)
                                                } else{
                                                    intent.putExtra("en_score", "" + userProfileObj.getString("highest_eng_test_score"))
                                                    intent.putExtra("en_label", "" + userProfileObj.getString("highest_eng_test_exam"))
                                                }
                                            }
                                            "SAT", "ACT" -> {
                                                // Sent as an Int extra, while the other score extras
                                                // in this block are strings.
                                                intent.putExtra(
                                                    "exam_score",
                                                    userProfileObj.getInt("highest_test_score")
                                                )
                                                intent.putExtra(
                                                    "exam_label",
                                                    "" + userProfileObj.getString("highest_test_score_exam")
                                                )
                                            }
                                            "GRE" -> {
                                                // The GRE summary is verbal plus quant, so 160 and
                                                // 165 give "325"; gmat_score is sent as "0".
                                                intent?.putExtra(
                                                    "gre_score",
                                                    "" + (selectedExamSubjectList!![0].examScore!!.plus(
                                                        selectedExamSubjectList!![1].examScore!!
                                                    )).toInt()
                                                )
                                                intent?.putExtra("gmat_score","0")
                                            }
                                            "GMAT" ->{
                                                // The Total entered, as saved in grad_total.
                                                intent?.putExtra(
                                                    "gmat_score",
                                                    "" + selectedExamSubjectList!![4].examScore!!.toInt()
                                                )
                                                // Mirrors the GRE branch: the other graduate exam's
                                                // score goes back as "0".
                                                intent?.putExtra("gre_score","0")
                                            }
                                        }
                                        // Replaces any result set earlier in saveChanges, such as
                                        // the sat_data or act_data intent.
                                        setResult(RESULT_OK, intent)
                                        finish()
                                    } else {
                                        // The screen closes and Main2Activity is started with
                                        // openProfile true. Any result set before the request
                                        // stays as it was.
                                        finish()
                                        val intent = Intent(this@TestScoreActivity, Main2Activity::class.java)
                                        intent.putExtra("openProfile", true)
                                        startActivity(intent)
                                    }
                                    Toast.makeText(this@TestScoreActivity, "Score Added Successfully", Toast.LENGTH_LONG)
                                        .show()
                                } else {
                                    // The server reported saved as false; the screen stays open,
                                    // so the user can save again.
                                    setResult(RESULT_CANCELED)
                                    Toast.makeText(this@TestScoreActivity, "Something Went Wrong", Toast.LENGTH_LONG)
                                        .show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                setResult(RESULT_CANCELED)
                            }
                        } else {
                            // A non-2xx response only sets the result, with no toast.
                            setResult(RESULT_CANCELED)
                        }
                    }
                })
            } else {
                Toast.makeText(
                    this, "Enter All Exam Score", Toast.LENGTH_LONG
                ).show()
            }
        }


    }

    // Clears every GRE and GMAT field before the selected exam's values are filled in
    private fun resetGREAndGMATScore() {
        // Values differ by family: the gre_* scores and the date are blanked with "", the grad_*
        // scores with a single space, and grad_exam_key defaults to "1". Callers then overwrite
        // the keys they need.
        newUserHashMap.put("gre_appeared", "0")
        newUserHashMap.put("gre_verbal_score", "")
        newUserHashMap.put("gre_quant_score", "")
        newUserHashMap.put("gre_awa_score", "")

        newUserHashMap.put("grad_exam_key", "1")
        newUserHashMap.put("grad_verbal_score", " ")
        newUserHashMap.put("grad_quant_score", " ")
        newUserHashMap.put("grad_ir_score", " ")
        newUserHashMap.put("grad_total", " ")
        newUserHashMap.put("grad_awa_score", " ")

        newUserHashMap.put("gre_date[year]", "")
        newUserHashMap.put("gre_date[month]", "")
        newUserHashMap.put("gre_date[day]", "")
    }

    /**
     * The only place selectedExamSubjectList is given a list. onItemSelected clears it, so a save
     * made before this runs again finds no list for the newly chosen exam.
     */
    fun setTestScoreObject(selectedExamSubjectList: ArrayList<TestScoreInfo.Subjects>) {
        this.selectedExamSubjectList = selectedExamSubjectList
    }

    /**
     * Describes one exam: subject holds its rows in display order, and saveChanges reads scores by
     * those same positions, such as GMAT Total at index 4.
     */
    data class TestScoreInfo(var testName: String = "", var noOfSubject: Int = 0, var subject: List<Subjects> = listOf()) {
        /**
         * minMarks and maxMarks hold each row's range as written in setScoreInfoHashMap, such as 0
         * to 120 for TOEFL. examScore starts at 0.0 and may be null, which is why saveChanges
         * checks for both null and 0.0.
         */
        data class Subjects(
            var subjectname: String = "",
            var minMarks: Long = 0L,
            var maxMarks: Long = 0L,
            var examScore: Double? = 0.0
        )
    }

    /**
     * Up navigation just finishes. The caller gets whatever result was last set, or Android's
     * default of RESULT_CANCELED if none was.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when ((item?.itemId)) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
