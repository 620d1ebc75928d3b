/*
 * Collects the high-school part of an undergraduate profile: institute, board, grade, current
 * class, intake term and year, and English and SAT/ACT test scores. On start it either creates a
 * server-side undergrad profile and then loads it, or loads it straight away when the session
 * already holds an id. Loading fills the fields and buttons. User picks then flow back into the
 * same fields, through dialogs or through SearchData (request 1) and TestScoreActivity (request
 * 2). The next button checks the required fields and calls saveProfile, which posts them, updates
 * session flags and leaves by a route chosen from the entry-mode flags. boardList and gradeList
 * are derived from highSchooldetailsResponse, so board and grade picks depend on a finished load.
 */
package `in`.mivinor.editprofile.view

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.sharedPreference
import `in`.mivinor.db.DatabaseHandler
import `in`.mivinor.editprofile.api.HighschoolAPI
import `in`.mivinor.editprofile.model.HighSchooldetailsResponse
import `in`.mivinor.findprofiles.FindProfiles
import `in`.mivinor.fragments.ErrorFragment
import `in`.mivinor.login.view.HelpActivity
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.GlideApp
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import `in`.mivinor.utils.abortSignUpDialog

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_high_school_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen used both in the sign-up flow and when reached from profile editing or find-profiles; the
 * two intent flags read in onCreate decide layout, back handling and where saving leads.
 */
class HighSchoolDetails : AppCompatActivity() {

    /**
     * Tag passed to Util.debugLog for every log line in this screen.
     */
    val TAG = HighSchoolDetails::class.java.simpleName
    /**
     * Name of the chosen board; while empty, the grade button shows a toast instead of opening the
     * grade dialog.
     */
    var boardName: String = ""
    /**
     * One entry from gradeList, sent unchanged as the board grade when saving.
     */
    var grade: String = ""
    /**
     * Class picked from 9 to 12 or loaded from the profile's grade; nextBtn rejects an empty
     * value.
     */
    var currentClass: String = ""
    /**
     * Institute id; 0 means no institute chosen, and nextBtn refuses to save while it is 0.
     */
    var colg_id: Int = 0

    /**
     * True when opened with the "fromEdit" extra; saving then simply finishes, and back finishes
     * without the abort dialog.
     */
    internal var isFromEdit: Boolean = false
    /**
     * Either "Fall" or "Spring", set only once a year has been picked for that term or read from
     * the loaded profile.
     */
    var selectedTerm: String? = ""
    /**
     * Intake year as text, taken from year_array or from the profile; selectYear clears it before
     * its dialog opens.
     */
    var year: String? = ""
    /**
     * Eleven year strings filled in onCreate; selectYear reads it, so it must be built before any
     * term button is tapped.
     */
    lateinit var year_array: Array<String>
    lateinit var session: SessionManagement
    /**
     * Label and score from the last TestScoreActivity result carrying "exam_label".
     */
    var satOrActExamLabel: String = ""
    var EngExamLabel: String = ""
    /**
     * English exam score kept as a string, as it arrives in the "en_score" extra.
     */
    var EngExamScore = ""
    var satOrActExamScore = 0
    /**
     * exam_type of each board in the loaded response, in the same order as boards, so a dialog
     * index or indexOf result points at the matching board.
     */
    var boardList: ArrayList<String> = ArrayList()
    /**
     * Scores offered for the current board; replaced whenever a board is loaded or picked.
     */
    var gradeList: ArrayList<String> = ArrayList()
    /**
     * Set only by a successful load; until then boardList is empty, so the board dialog shows no
     * items that could read it.
     */
    lateinit var highSchooldetailsResponse : HighSchooldetailsResponse
    lateinit var enScoreTv: TextView
    lateinit var greScoreTv: TextView
    lateinit var enLabelTv: TextView
    lateinit var addEnScore: TextView
    lateinit var addGreScore: TextView
    lateinit var gretv: TextView
    /**
     * True when opened with the "isFromFindProfile" extra; it shares the edit-mode layout and back
     * handling but has its own exit after saving.
     */
    var isFromFindProfile = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_high_school_details)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Both entry flags are read before any layout choice below, which depends on them.
        isFromEdit = intent.getBooleanExtra("fromEdit", false)
        isFromFindProfile = intent.getBooleanExtra("isFromFindProfile", false)
        session = SessionManagement(this)


        enScoreTv = findViewById(R.id.en_score)
        greScoreTv = findViewById(R.id.greScoreText)
        enLabelTv = findViewById(R.id.en_label)

        addEnScore = findViewById(R.id.add_en_score)
        addGreScore = findViewById(R.id.add_gre_score)
        gretv = findViewById(R.id.gretxt)


        // With the current year Y, the loop below gives Y-5, Y-4, up to Y+5 in ascending order.
        val calendar = Calendar.getInstance()
        var current_year = calendar.get(Calendar.YEAR)
        // Eleven years, starting five years back
        var minYear = current_year - 5

        // Starts as eleven empty strings; every slot is overwritten in the loop.
        year_array = Array(11, {i -> ""})

        for (i in 0..10) {
            year_array[i] = "" + minYear
            minYear++
        }

        // In the sign-up flow only the test-score block shows and the board block stays hidden;
        // from edit or find-profiles it is the other way round.
        if (!isFromEdit && !isFromFindProfile) {
            val testScoreLayout = findViewById<LinearLayout>(R.id.testScoreLayout)
            testScoreLayout.visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.llBoardDetails).visibility = View.GONE
        } else {
            val testScoreLayout = findViewById<LinearLayout>(R.id.testScoreLayout)
            testScoreLayout.visibility = View.GONE

            findViewById<LinearLayout>(R.id.llBoardDetails).visibility = View.VISIBLE
        }

        // Opens the school search as request 1; onActivityResult reads "colg_id" and "colg_name"
        // from its result.
        highSchoolLayout.setOnClickListener {
            val i = Intent(this, SearchData::class.java)
            i.putExtra("search_type", 1)
            i.putExtra("is_undergrad", true)
            startActivityForResult(i, 1)
        }

        // Opens test-score entry at index 2 as request 2; the result is handled in
        // onActivityResult.
        content_test_scores.setOnClickListener {
            val i = Intent(this, TestScoreActivity::class.java)
            i.putExtra("selectedtestIndex", 2)
            i.putExtra("isNotFromProfile", true)
            startActivityForResult(i, 2)
        }

        // The note dialog only shows the fall/spring explanation; its OK button does nothing
        // beyond closing.
        fall_spring_note.setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage(R.string.fall_spring_note)
                    .setPositiveButton("OK") { dialog, which ->

                    }
                    .create()
                    .show()
        }

        // 1 selects the fall term and 2 the spring term in selectYear.
        radio_fall.setOnClickListener {
            selectYear(1)

        }

        radio_spring.setOnClickListener {
            selectYear(2)
        }

        // Same launch as the test-scores row, so both results arrive through request 2.
        edit_testscores.setOnClickListener {
            val i = Intent(this, TestScoreActivity::class.java)
            i.putExtra("selectedtestIndex", 2)
            i.putExtra("isNotFromProfile", true)
            startActivityForResult(i, 2)
        }


        classBtn.setOnClickListener {
            selectCurrentClass()
        }

        boardBtn.setOnClickListener {
            selectBoard()
        }

        // Grades come from the chosen board's score list, so a board must be known first.
        gpaBtn.setOnClickListener {
            if (TextUtils.isEmpty(boardName)) {
                Toast.makeText(this, "Please select board first", Toast.LENGTH_SHORT).show()
            } else {
                selectGPA()
            }
        }

        nextBtn.setOnClickListener {
            // Institute, class, year and term are required here; board and grade are not checked.
            if (colg_id == 0 || TextUtils.isEmpty(currentClass) || year!!.isEmpty() || selectedTerm!!.isEmpty()) {
                Toast.makeText(this, "Please fill all the details", Toast.LENGTH_SHORT).show()
            } else {
                saveProfile()
            }
        }

        // A session id that is missing or "0" means no server profile yet: one is created first,
        // and its new id is stored before loading.
        if (!TextUtils.isEmpty(session.undergradUserId) && session.undergradUserId != "0") {
            loadUserData()
        } else {
            createNewUndergradProfile()
        }


    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Because year is cleared before the dialog shows, cancelling leaves year empty and nextBtn
     * rejects saving until a year is picked again; selectedTerm keeps its earlier value.
     */
    private fun selectYear(selectedId: Int) {
        year = ""

        var dialog: androidx.appcompat.app.AlertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Select Year")
                .setCancelable(true).setItems(year_array) { dialog, which ->
                    year = year_array[which]
                    Log.d("YEAR", year)
                    // Every year_array entry is non-empty, so any pick reaches this branch.
                    if (!year!!.isEmpty()) {
                        if (selectedId == 1) {
                            // FALL
                            radio_fall.text = "FALL " + year!!
                            radio_spring.text = "SPRING"

                            radio_spring.setTextColor(Color.GRAY)
                            radio_fall.setTextColor(Color.WHITE)

                            radio_fall.setBackgroundResource(R.drawable.button_bg_orange)
                            radio_spring.setBackgroundResource(R.drawable.radiobutton_selector)

                            selectedTerm = "Fall"
                        } else {
                            // SPRING
                            radio_spring.text = "SPRING " + year!!
                            radio_fall.text = "FALL"

                            radio_spring.setTextColor(Color.WHITE)
                            radio_fall.setTextColor(Color.GRAY)

                            radio_spring.setBackgroundResource(R.drawable.button_bg_orange)
                            radio_fall.setBackgroundResource(R.drawable.radiobutton_selector)

                            selectedTerm = "Spring"
                        }

                    }
                }
                .setNeutralButton("Cancel") { dialog, which ->

                }
                .create()

        dialog.show()
    }

    /**
     * Creates a fresh undergrad profile with an empty parameter map, then stores its id in the
     * session and loads it.
     */
    private fun createNewUndergradProfile() {
        var hMap = HashMap<String, String>()

        val apiService = ApiClient.makeAPICall(this, hMap).create(HighschoolAPI::class.java)
        apiService.createNewUndergradProfile().enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                if (response.isSuccessful) {
                    progressBar.visibility = View.GONE
                    val response = response.body()!!
                    // The new id is read from undergradUserProfile.id in the raw JSON body.
                    val undergradUserProfile = response.asJsonObject?.getAsJsonObject("undergradUserProfile")
                    val id = undergradUserProfile?.get("id")?.asInt
                    session.undergradUserId = id.toString()
                    // Loading starts only after the id is saved in the session.
                    loadUserData()
                }
            }

            // On network failure the progress bar is hidden and the next button shown again.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                Util.debugLog(TAG, "Response failed " + t.localizedMessage)
                progressBar.visibility = View.GONE
                nextBtn.visibility = View.VISIBLE
                Toast.makeText(this@HighSchoolDetails, "Something went Wrong!", Toast.LENGTH_LONG).show()
            }
        })
    }
    /**
     * Hides the form behind an animated loader, fetches the profile with its board list, and fills
     * every control from it.
     */
    private fun loadUserData() {
        GlideApp.with(this@HighSchoolDetails).asGif().load(R.drawable.plane_load).into(loading)
        loading.visibility = View.VISIBLE
        UILayout.visibility = View.GONE

        val apiService = ApiClient.makeAPICall(this, HashMap()).create(HighschoolAPI::class.java)
        apiService.getProfileForUndergrad().enqueue(object : Callback<HighSchooldetailsResponse> {
            override fun onResponse(call: Call<HighSchooldetailsResponse>, response: Response<HighSchooldetailsResponse>) {

                if (response.isSuccessful) {
                    UILayout.visibility = View.VISIBLE
                    loading.visibility = View.GONE
                    Util.debugLog(TAG, "Response Succesfull " + response?.body().toString())
                    highSchooldetailsResponse = response?.body()!!

                    // Cleared first so reloads, such as after a cancelled school search, do not
                    // append duplicate boards.
                    boardList.clear()
                    for(board in highSchooldetailsResponse.boards) {
                        boardList.add(board.exam_type)
                    }

                    if (highSchooldetailsResponse?.undergradUserProfile != null) {
                        val undergradUserProfile = highSchooldetailsResponse?.undergradUserProfile
                        if (undergradUserProfile?.institute != null) {
                            colg_id = undergradUserProfile?.institute?.id!!
                            schoolLbl.setText(undergradUserProfile?.institute?.name)
                        }

                        if (!TextUtils.isEmpty(highSchooldetailsResponse!!.undergradUserProfile!!.board)) {

                            boardName = highSchooldetailsResponse?.undergradUserProfile!!.board!!
                            // The saved board's score list is found through its position in
                            // boardList, which has the same order as boards.
                            gradeList = highSchooldetailsResponse.boards[boardList.indexOf(highSchooldetailsResponse?.undergradUserProfile!!.board)].scores
                            // The grade button is reset to its prompt here and set to the saved
                            // grade further down if one exists.
                            gpaBtn.text = "SELECT GRADE"
                            gpaBtn.setTextColor(Color.GRAY)
                            gpaBtn.setBackgroundResource(R.drawable.radiobutton_selector)
                            boardBtn.text = highSchooldetailsResponse?.undergradUserProfile!!.board
                            boardBtn.setTextColor(Color.WHITE)
                            boardBtn.setBackgroundResource(R.drawable.button_bg_orange)
                        }

                        // A grade of 0 counts as no class chosen.
                        if (highSchooldetailsResponse?.undergradUserProfile!!.grade != null && highSchooldetailsResponse?.undergradUserProfile!!.grade != 0) {
                            currentClass = highSchooldetailsResponse?.undergradUserProfile!!.grade.toString()
                            classBtn.text = currentClass
                            classBtn.setTextColor(Color.WHITE)
                            classBtn.setBackgroundResource(R.drawable.button_bg_orange)
                        }

                        if (highSchooldetailsResponse?.undergradUserProfile!!.high_school_score != null && highSchooldetailsResponse?.undergradUserProfile!!.high_school_score != "") {
                            // Looks the saved score up in the board's list and yields that same
                            // string.
                            grade = gradeList[gradeList.indexOf(highSchooldetailsResponse?.undergradUserProfile!!.high_school_score)]
                            if(!TextUtils.isEmpty(grade)) {
                                gpaBtn.text = grade
                                gpaBtn.setTextColor(Color.WHITE)
                                gpaBtn.setBackgroundResource(R.drawable.button_bg_orange)
                            } else {
                                Toast.makeText(this@HighSchoolDetails, "Please select the board first", Toast.LENGTH_SHORT).show()
                            }
                        }

                        // Default labels are set first; the score helpers overwrite them only when
                        // a score exists.
                        enLabelTv.text = "TOEFL/IELTS"

                        if (undergradUserProfile?.highest_eng_test_score != null) {
                            setEngScores(undergradUserProfile?.highest_eng_test_exam, highSchooldetailsResponse?.undergradUserProfile!!.highest_eng_test_score.toString())
                        } else {
                            // The add listener is attached only when no score is stored; with a
                            // score, setEngScores hides this button.
                            addEnScore.setOnClickListener {
                                val i = Intent(this@HighSchoolDetails, TestScoreActivity::class.java)
                                i.putExtra("selectedtestIndex", 0)
                                i.putExtra("isNotFromProfile", true)
                                startActivityForResult(i, 2)
                            }

                        }

                        gretv.text = "SAT/ACT"


                        // SAT/ACT works like the English score: the saved exam and score are
                        // shown, or the add button opens test entry at index 2.
                        if (undergradUserProfile!!.highest_test_score != null) {
                            satOrActExamScores(undergradUserProfile?.highest_test_score_exam, undergradUserProfile?.highest_test_score!!)
                        } else {
                            addGreScore.setOnClickListener {
                                val i = Intent(this@HighSchoolDetails, TestScoreActivity::class.java)
                                i.putExtra("selectedtestIndex", 2)
                                i.putExtra("isNotFromProfile", true)
                                startActivityForResult(i, 2)
                            }
                        }

                    }

                    try {
                        // A null term throws at the !! and lands in the catch below, leaving both
                        // term buttons unselected.
                        val term = highSchooldetailsResponse?.undergradUserProfile!!.term!!
                        year = highSchooldetailsResponse?.undergradUserProfile!!.year
                        if (term == "Fall") {
                            // Labels written here use "Fall"/"Spring" casing, whereas selectYear
                            // writes upper-case labels.
                            radio_fall.text = "Fall " + year
                            radio_fall.setTextColor(Color.WHITE)
                            radio_fall.setBackgroundResource(R.drawable.button_bg_orange)
                            selectedTerm = "Fall"
                        } else {
                            if (term == "Spring") {
                                radio_spring.text = "Spring " + year
                                radio_spring.setTextColor(Color.WHITE)
                                radio_spring.setBackgroundResource(R.drawable.button_bg_orange)
                                selectedTerm = "Spring"
                            }
                        }

                    } catch (e: Exception) {

                    }

                }
            }

            // On failure the loader is hidden and an ErrorFragment is placed in fragContainer;
            // commitAllowingStateLoss lets the commit go ahead even if the callback arrives after
            // the state was saved.
            override fun onFailure(call: Call<HighSchooldetailsResponse>, t: Throwable) {
                Util.debugLog(TAG, "Response failed " + t.localizedMessage)
                loading.visibility = View.GONE
                Toast.makeText(this@HighSchoolDetails, "Server Response Error!", Toast.LENGTH_LONG).show()

                var fragment = ErrorFragment()
                var bundle = Bundle()
                bundle.putString("errorAction", "no_action")
                bundle.putString("errorIcon", "\uF0F4")
                bundle.putString("errorText", resources.getString(R.string.something_is_wrong))
                fragment.arguments = bundle


                supportFragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commitAllowingStateLoss()
            }
        })
    }

    /**
     * Shows the SAT/ACT score and its exam name only when the label is present and the score is
     * non-zero; otherwise the add button stays.
     */
    fun satOrActExamScores(examLabel: String?, examScore: Int) {
        if (examLabel != null && examScore != 0) {
            greScoreTv.text = "" + examScore
            gretv.text = "" + examLabel
            addGreScore.visibility = View.GONE
            greScoreTv.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the English test name and score only when both are non-null, then hides the add
     * button.
     */
    fun setEngScores(enLabel: String?, enScore: String?) {

        if (enLabel != null && enScore != null) {
            enLabelTv.text = "" + enLabel
            enScoreTv.text = "" + enScore
            addEnScore.visibility = View.GONE
            enScoreTv.visibility = View.VISIBLE
        }
    }


    /**
     * Offers the fixed classes 9 to 12 and stores the choice as text.
     */
    private fun selectCurrentClass() {
        val currentClassList = arrayOf("9", "10", "11", "12")
        var dialog: androidx.appcompat.app.AlertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Select Current Grade/Class")
                .setCancelable(true).setItems(currentClassList) { dialog, which ->
                    Util.debugLog(TAG, "selected board " + boardName)
                    currentClass = currentClassList[which]
                    classBtn.text = currentClass
                    classBtn.setTextColor(Color.WHITE)
                    classBtn.setBackgroundResource(R.drawable.button_bg_orange)
                }
                .setNeutralButton("Cancel") { dialog, which ->
                }
                .create()

        dialog.show()
    }

    /**
     * The picked index is used on both boardList and boards, which share one order, so name and
     * score list always come from the same board.
     */
    private fun selectBoard() {
        val boardArray = boardList.toTypedArray()

        var dialog: androidx.appcompat.app.AlertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Select Board")
                .setCancelable(true).setItems(boardArray) { dialog, which ->
                    boardName = highSchooldetailsResponse.boards[which].exam_type
                    gradeList = highSchooldetailsResponse.boards[which].scores
                    Util.debugLog(TAG, "selected board " + boardName)
                    if(!TextUtils.isEmpty(boardName)) {
                        // A new board resets the grade button to its prompt, because the earlier
                        // grade belongs to another board's list.
                        gpaBtn.text = "SELECT GRADE"
                        gpaBtn.setTextColor(Color.GRAY)
                        gpaBtn.setBackgroundResource(R.drawable.radiobutton_selector)

                        boardBtn.text = boardName
                        boardBtn.setTextColor(Color.WHITE)
                        boardBtn.setBackgroundResource(R.drawable.button_bg_orange)
                    }

                }
                .setNeutralButton("Cancel") { dialog, which ->


                }
                .create()

        dialog.show()
    }

    /**
     * Lists the current board's scores; an empty entry keeps the button unchanged and shows a
     * toast.
     */
    private fun selectGPA() {
        val gpaArray = gradeList.toTypedArray()

        var dialog: androidx.appcompat.app.AlertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Select Grades")
                .setCancelable(true).setItems(gpaArray) { dialog, which ->
                    grade = gradeList[which]
                    Util.debugLog(TAG, "selected grade " + grade)
                    if(!TextUtils.isEmpty(grade)) {
                        gpaBtn.text = grade
                        gpaBtn.setTextColor(Color.WHITE)
                        gpaBtn.setBackgroundResource(R.drawable.button_bg_orange)
                    } else {
                        Toast.makeText(this@HighSchoolDetails, "Please select the board first", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNeutralButton("Cancel") { dialog, which ->


                }
                .create()

        dialog.show()
    }

    /**
     * Hides the next button behind a progress bar, then sends the fields both as the map given to
     * ApiClient.makeAPICall and as arguments to saveBoardDetails.
     */
    private fun saveProfile() {

        progressBar?.visibility = View.VISIBLE
        nextBtn?.visibility = View.GONE
        val hMap = HashMap<String, String>()

        hMap.put("boardName", boardName + "")
        hMap.put("grade", grade + "")
        hMap.put("currentClass", currentClass + "")
        hMap.put("colg_id", colg_id.toString() + "")
        // Appending "" to toString() turns a null term or year into the text "null" in the map.
        hMap.put("selectedTerm", selectedTerm.toString() + "")
        hMap.put("year", year.toString() + "")
        hMap.put("undergradUserId", session.undergradUserId.toString() + "")
        val apiService = ApiClient.makeAPICall(this, hMap).create(HighschoolAPI::class.java)

        apiService.saveBoardDetails(boardName, grade, currentClass, colg_id, selectedTerm, year, session.undergradUserId).enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                Util.debugLog(TAG, "Response failed " + t.localizedMessage)
                progressBar.visibility = View.GONE
                nextBtn.visibility = View.VISIBLE
                Toast.makeText(this@HighSchoolDetails, "Something went Wrong!", Toast.LENGTH_LONG).show()

            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {

                // A successful save marks the high-school step as done and stores the profile id
                // from the reply in the session.
                if (response.isSuccessful) {
                    Util.debugLog(TAG, response.body().toString())
                    progressBar?.visibility = View.GONE
                    session.setHighschoolDetailsAdded(true)

                    val response = response.body()!!
                    val undergradUserProfile = response.asJsonObject?.getAsJsonObject("undergradUserProfile")
                    val id = undergradUserProfile?.get("id")?.asInt
                    Util.debugLog(TAG, "undergrad profile new " + undergradUserProfile.toString() + " ID " + id)

                    session.setUndergradUserId(id.toString());

                    if (undergradUserProfile != null) {
                        // The board flag is true only when the reply carries both board and
                        // high_school_score; otherwise it is set to false.
                        if (undergradUserProfile.get("board") != null && undergradUserProfile.get("high_school_score") != null && !undergradUserProfile.get("board").equals("") && !undergradUserProfile.get("high_school_score").equals("")) {
                            session.setBoardHighSchoolAdded(true)
                        } else {
                            session.setBoardHighSchoolAdded(false)
                        }
                    }

                    when {
                        isFromEdit -> finish()
                        isFromFindProfile -> {
                            finish()
                            // Besides finishing, this branch commits FindProfiles into
                            // android.R.id.content.
                            supportFragmentManager.beginTransaction().replace(android.R.id.content, FindProfiles()).commitAllowingStateLoss()
                        }
                        else -> {
                            // In sign-up, the course and interest flags are set and the user moves
                            // on to ProfileExtras with a slide animation.
                            SessionManagement(this@HighSchoolDetails).setIsInterestedCourseAdded(true)
                            SessionManagement(this@HighSchoolDetails).setAreInterestsAdded(true)
                            val intent = Intent(this@HighSchoolDetails, ProfileExtras::class.java)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left)
                            finish()
                        }
                    }


                }
            }

        })

    }

    /**
     * Request 1 sets the institute on success; any other result reloads the profile so the saved
     * school is shown again. Request 2 may carry an SAT/ACT result, an English result or both.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The school id defaults to 0 if missing, which nextBtn treats as no institute.
                colg_id = data?.getIntExtra("colg_id", 0)!!
                schoolLbl.text = data?.getStringExtra("colg_name")
            } else {
                loadUserData()
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getStringExtra("exam_label") != null) {
                        satOrActExamLabel = data.getStringExtra("exam_label")
                        satOrActExamScore = data.getIntExtra("exam_score", 0)
                        satOrActExamScores(satOrActExamLabel, satOrActExamScore)
                    }
                    if (data.getStringExtra("en_label") != null) {
                        EngExamLabel = data.getStringExtra("en_label")
                        EngExamScore = data.getStringExtra("en_score")
                        setEngScores(EngExamLabel, EngExamScore)
                    }
                }
            }
        }
    }

    /**
     * The logout menu also holds the help entry handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logout, menu)
        return true
    }

    /**
     * Home just finishes; help and logout do their work and then fall through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
            return true
        }

        if (id == R.id.action_need_help) {
            val i = Intent(this, HelpActivity::class.java)
            // The help screen is told which screen opened it through the "from" extra.
            i.putExtra("from", HighSchoolDetails::class.java.simpleName)
            startActivity(i)
        }

        // Logging out cancels all notifications, clears the local database tables and the session,
        // then closes this screen.
        if (id == R.id.btnLogout_AS) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancelAll()
            DatabaseHandler(this).deleteTables()
            session.logoutUser()
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Outside the sign-up flow, back simply closes; during sign-up it shows the abort dialog
     * instead.
     */
    override fun onBackPressed() {
        if (isFromEdit || isFromFindProfile) {
            finish()
        } else {
            abortSignUpDialog(this)
        }
    }
}
