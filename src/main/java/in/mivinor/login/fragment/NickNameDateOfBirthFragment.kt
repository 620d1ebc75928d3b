/*
 * Collects a nickname and a birth date, checks the nickname with the server while the user types,
 * and passes both to the host for the city and phone page. The year, month and day strings,
 * selectedDate, isNickNameSet and the pending check are top-level variables shared by every
 * instance. onActivityCreated fills the fields from shared preferences and checks the starting
 * nickname. After that, edits schedule validateNickname after a pause, and picking a date checks
 * the name again with the new year. btnNext continues only when a year is set and the latest
 * server reply said the nickname is free.
 */
package `in`.mivinor.login.fragment

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.circularimageview.CircularImageView
import com.theartofdev.edmodo.cropper.CropImage

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.base.isNotNullString
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.login.model.Nickname
import `in`.mivinor.login.view.HelpActivity
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.utils.GlideApp
import `in`.mivinor.view.CustomEditText
import `in`.mivinor.view.CustomRadioButton
import `in`.mivinor.view.imageview.ImageViewFontAwesome
import `in`.mivinor.view.textview.CustomTextView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Timer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Argument keys that nothing in this file reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * Holds the most recently scheduled nickname check, so that the next keystroke or onDestroyView
 * can cancel it with removeCallbacks.
 */
var myRunnable: Runnable = Runnable { }
/**
 * Only a success reply in validateNickname sets this true; an error reply or a name that is too
 * short clears it, and checkTextFields requires it.
 */
var isNickNameSet: Boolean = false
/**
 * The date the picker opens on; onActivityCreated sets it from the stored birth date or the
 * default, and each picked date replaces it.
 */
var selectedDate: Date? = null
/**
 * Year, month and day as strings; the picker pads the month to two digits but not the day, so 5
 * March 2001 gives 2001, 03 and 5.
 */
var yearDateOfBirth = ""
var monthDateOfBirth = ""
var dayDateOfBirth = ""
/**
 * Display text that the picker builds as day/month/year.
 */
var dateOfBirth = ""
/**
 * Copied from the nickname field whenever btnNext is clicked.
 */
var nickName = ""
private var timer = Timer()
/**
 * Pause in milliseconds between the last edit and the nickname check.
 */
private val DELAY: Long = 500
/**
 * Inside the class, the member handler hides this one, so the TextWatcher and onDestroyView post
 * to and cancel on the member.
 */
var handler = Handler()

/**
 * Permissions needed by the image picker; checkPermissions requests whichever are missing, using
 * MULTIPLE_PERMISSIONS as the request code.
 */
var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
/**
 * The private setter keeps the request code read-only outside this file.
 */
var MULTIPLE_PERMISSIONS = 10
    private set

class NickNameDateOfBirthFragment : BaseFragment(), View.OnClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private var listener: LoginFragmentInterface? = null

    /**
     * Bound to the looper of the thread that creates the fragment; postDelayed runs the nickname
     * check on that thread.
     */
    var handler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.nickname_date_of_birth_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Loads a saved profile picture, cropped to a circle, only when the stored URL is not
        // empty.
        if (isNotNullString(sharedPreference?.userProfilePic)) {
            activity?.let {
                GlideApp.with(it)
                    .load(sharedPreference?.userProfilePic)
                    .placeholder(R.drawable.user)
                    .apply(RequestOptions.circleCropTransform())
                    .into(requireView().findViewById<CircularImageView>(R.id.ivPV))
            }
        }

        // Without a stored birth date, default to about 18 years before today
        if (isNotNullString(sharedPreference?.dateOfBirth) || sharedPreference?.dateOfBirth != "//" || sharedPreference?.dateOfBirth != "") {
            try {
                // The stored value must match yyyy-MM-dd'T'HH:mm:ssZ, for example
                // 2001-03-05T00:00:00+0000; if parsing fails, the default date is used and the
                // field stays empty.
                selectedDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(sharedPreference?.dateOfBirth)
                val dateOfBirthObject: String? =
                    SimpleDateFormat("dd/MM/yyyy", Locale.US).format(selectedDate)
                requireView().findViewById<CustomEditText>(R.id.etDateOfBirth).setText(dateOfBirthObject.toString())
            } catch (e: Exception) {
                val today = Calendar.getInstance()
                val maxDate = today.timeInMillis - 568025136000L
                selectedDate = Date(maxDate)
            }
        } else {
            val today = Calendar.getInstance()
            val maxDate = today.timeInMillis - 568025136000L
            selectedDate = Date(maxDate)
        }

        // The year is taken only when the field has text, which means a stored date was parsed;
        // characters 6 to 10 of dd/MM/yyyy are the year, so 05/03/2001 gives 2001.
        yearDateOfBirth = if (requireView().findViewById<CustomEditText>(R.id.etDateOfBirth).text.isNullOrEmpty()) "" else SimpleDateFormat("dd/MM/yyyy", Locale.US)
            .format(selectedDate).substring(6, 10)

        val datePickerSelected: String? = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            .format(selectedDate)

        // Month and day are always taken from selectedDate, including the default date: characters
        // 3 to 5 and 0 to 2 of 05/03/2001 give 03 and 05.
        monthDateOfBirth = datePickerSelected?.substring(3, 5).toString()
        dayDateOfBirth = datePickerSelected?.substring(0, 2).toString()

        if (isNotNullString(sharedPreference?.nickName)) {
            // Text set here lands before the TextWatcher is attached, so it schedules no check.
            // That is why both branches call validateNickname directly.
            requireView().findViewById<CustomEditText>(R.id.etNickName).setText("" + sharedPreference?.nickName)
            validateNickname("" + sharedPreference?.nickName, yearDateOfBirth)
        } else {
            requireView().findViewById<CustomEditText>(R.id.etNickName).setText(
                "" + sharedPreference?.userName
                    ?.replace(" ", "")
                    ?.trim()
            )

            // A name built from the user name has its spaces removed, so "nick name" becomes
            // "nickname", and it is checked with an empty year.
            validateNickname(
                "" + sharedPreference?.userName?.replace(" ", ""),
                ""
            )
        }

        requireView().findViewById<CustomTextView>(R.id.btnNext).setOnClickListener(this)
        requireView().findViewById<CircularImageView>(R.id.ivPV).setOnClickListener(this)
        requireView().findViewById<CustomEditText>(R.id.etDateOfBirth).setOnClickListener(this)

        // Picking a suggestion copies it into the field and hides the list; the field's
        // TextWatcher then schedules a check when the suggestion is longer than 5 characters.
        requireView().findViewById<RadioGroup>(R.id.rgNickName).setOnCheckedChangeListener { group, checkedId ->
            requireView().findViewById<CustomEditText>(R.id.etNickName)
                .setText("" + group.findViewById<RadioButton>(checkedId).text)
            requireView().findViewById<LinearLayout>(R.id.nickNameSuggestionContainer).visibility = View.GONE
        }

        requireView().findViewById<CustomEditText>(R.id.etNickName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke cancels the check scheduled by the previous one, so only the last
                // edit in a burst reaches the server.
                handler.removeCallbacks(myRunnable)
            }

            override fun afterTextChanged(p0: Editable) {
                if (p0.isEmpty()) {
                    requireView().findViewById<CustomTextView>(R.id.tvNickNameError).visibility = View.GONE
                } else {
                    // Only names of 6 or more characters are checked: abcdef schedules a check,
                    // while abcde shows the error label at once.
                    if (p0.length > 5) {
                        // Validate only after typing pauses for half a second
                        myRunnable = Runnable {
                            validateNickname(
                                p0.toString(),
                                yearDateOfBirth
                            )
                        }
                        handler.postDelayed(myRunnable, DELAY)
                    } else {
                        // Clearing the flag blocks btnNext until a longer name passes a check.
                        isNickNameSet = false
                        requireView().findViewById<LinearLayout>(R.id.nickNameSuggestionContainer).visibility = View.GONE

                        requireView().findViewById<CustomTextView>(R.id.tvNickNameError)
                            .setTextColor(resources.getColor(R.color.red_300))
                        requireView().findViewById<CustomTextView>(R.id.tvNickNameError).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextView>(R.id.tvNickNameError).text =
                            "Nickname should be atleast 5 characters"
                    }
                }
            }

        })

        // isAccountSaved!! throws when sharedPreference is null. For a saved account, the stored
        // nickname is shown and locked and the back button is hidden; this setText runs after the
        // TextWatcher is attached, so it schedules a check.
        if (sharedPreference?.isAccountSaved!!) {
            requireView().findViewById<ImageView>(R.id.btnBack).visibility = View.GONE
            requireView().findViewById<CustomEditText>(R.id.etNickName).setText("" + sharedPreference?.nickName)
            requireView().findViewById<CustomEditText>(R.id.etNickName).isFocusable = false
            requireView().findViewById<CustomEditText>(R.id.etNickName).isEnabled = false
        }

        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            // Back returns to the user type page.
            listener?.onBackButtonClick(AppConstant.Fragment_UserType)
        }

        requireView().findViewById<ImageViewFontAwesome>(R.id.needHelp).setOnClickListener {
            val intent = Intent(context, HelpActivity::class.java)
            // Passes the simple class name of the fragment's context to HelpActivity.
            intent.putExtra("from", context!!.javaClass.simpleName)
            startActivity(intent)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginFragmentInterface)
            listener = context
        else
            throw  RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        // Cancels a pending check so that it cannot start after the view is gone; replies already
        // on their way return early through their view null checks.
        handler.removeCallbacks(myRunnable)
        super.onDestroyView()
    }

    /**
     * Shows the loader, then asks the server whether the nickname is free for the given year,
     * which may be empty. The lower-cased reply status picks the branch: error shows the name as
     * taken with up to two suggestions, success marks it available, and any other status only
     * hides the loader.
     */
    fun validateNickname(nickname: String, dateOfBirthYear: String) {

        if(requireView().findViewById<ProgressBar>(R.id.nickNameLoader)!=null) {
            if (requireView().findViewById<ProgressBar>(R.id.nickNameLoader).visibility == View.GONE) {
                requireView().findViewById<ProgressBar>(R.id.nickNameLoader).visibility = View.VISIBLE
            }
        }

        val params = HashMap<String, String>()
        params["nickname"] = "" + nickname
        params["dateOfBirthYear"] = "" + dateOfBirthYear

        val mivinorApi = ApiClient.makeAPICall(context, params).create(LoginApiInterface::class.java)
        val nickNameCall: Call<Nickname> = mivinorApi.checkNickname(nickname, dateOfBirthYear)

        nickNameCall.enqueue(object : Callback<Nickname> {
            override fun onResponse(call: Call<Nickname>, response: Response<Nickname>) {
                // A reply can arrive after the view is destroyed; returning here stops requireView
                // from throwing.
                if (view == null) return
                if (response.isSuccessful) {
                    requireView().findViewById<ProgressBar>(R.id.nickNameLoader).visibility = View.GONE
                    when (response.body()!!.status.toLowerCase()) {
                        "error" -> {
                            // nickname not available
                            if (requireView().findViewById<CustomEditText>(R.id.etNickName)?.text != null &&
                                requireView().findViewById<CustomEditText>(R.id.etNickName)?.text?.length!! > 0) {

                                requireView().findViewById<CustomTextView>(R.id.tvNickNameError).visibility = View.VISIBLE
                                requireView().findViewById<CustomTextView>(R.id.tvNickNameError)
                                    .setTextColor(resources.getColor(R.color.red_300))
                                requireView().findViewById<CustomTextView>(R.id.tvNickNameError).text =
                                    "Sorry, this nickname is already taken"
                            } else {
                                requireView().findViewById<CustomTextView>(R.id.tvNickNameError).visibility = View.GONE
                            }

                            val responseData: MutableList<String> = response.body()!!.responseData
                            // The first suggestion is read without a guard, while a missing second
                            // entry is caught and hides the second choice; a reply of [nick01]
                            // shows one button.
                            requireView().findViewById<CustomRadioButton>(R.id.rbNickName1).text = responseData[0]

                            try {
                                requireView().findViewById<CustomRadioButton>(R.id.rbNickName2).text =
                                    responseData[1]
                                requireView().findViewById<CustomRadioButton>(R.id.rbNickName2).visibility = View.VISIBLE
                            } catch (e: Exception) {
                                requireView().findViewById<CustomRadioButton>(R.id.rbNickName2).visibility = View.GONE
                            }
                            
                            // A taken name blocks btnNext until a later check, for example of a
                            // picked suggestion, succeeds.
                            isNickNameSet = false
                            requireView().findViewById<LinearLayout>(R.id.nickNameSuggestionContainer).visibility = View.VISIBLE
                        }
                        "success" -> {
                            // nickname available
                            if (requireView().findViewById<LinearLayout>(R.id.nickNameSuggestionContainer).visibility == View.VISIBLE) {
                                requireView().findViewById<LinearLayout>(R.id.nickNameSuggestionContainer).visibility =
                                    View.GONE
                            }

                            // With an empty field, no message is shown and isNickNameSet keeps its
                            // previous value.
                            if (requireView().findViewById<CustomEditText>(R.id.etNickName).text!!.isNotEmpty()) {
                                requireView().findViewById<CustomTextView>(R.id.tvNickNameError).visibility = View.VISIBLE
                                requireView().findViewById<CustomTextView>(R.id.tvNickNameError)
                                    .setTextColor(resources.getColor(R.color.green_600))
                                requireView().findViewById<CustomTextView>(R.id.tvNickNameError).text =
                                    "Congratulations, Nickname available!"
                                isNickNameSet = true
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Nickname>, t: Throwable) {
                if (view == null) return
                if(requireView().findViewById<ProgressBar>(R.id.nickNameLoader)!=null) {
                    if (requireView().findViewById<ProgressBar>(R.id.nickNameLoader).visibility == View.VISIBLE) {
                        requireView().findViewById<ProgressBar>(R.id.nickNameLoader).visibility = View.GONE
                    }
                }
                // A failed request leaves isNickNameSet unchanged, so btnNext keeps the result of
                // the last successful reply.
                Toast.makeText(context, "Could not validate Nickname", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun checkTextFields(): Boolean {
        // An empty year puts an error on the date field; a nickname that is not confirmed free
        // fails with no extra message beyond the label set during validation.
        if (TextUtils.isEmpty(yearDateOfBirth)) {
            requireView().findViewById<CustomEditText>(R.id.etDateOfBirth)
                .run { error = "Enter date of birth"; return false }
        } else if (!isNickNameSet) {
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnNext -> {
                // Saved to the top-level nickName even when the checks below fail.
                nickName = requireView().findViewById<CustomEditText>(R.id.etNickName)?.text.toString()

                if (checkTextFields()) {
                    val bundle = Bundle()
                    bundle.putString("nickName", requireView().findViewById<CustomEditText>(R.id.etNickName)?.text.toString())
                    bundle.putString("DOBYear", yearDateOfBirth)
                    bundle.putString("DOBMonth", monthDateOfBirth)
                    bundle.putString("DOBDay", dayDateOfBirth)

                    listener?.onContinueButtonClick(AppConstant.Fragment_CityPhone, bundle)
                }
            }

            // Opens the image picker only when both permissions are already granted; otherwise
            // checkPermissions requests them and nothing opens on this tap.
            R.id.ivPV -> if (checkPermissions()) {
                activity?.let { CropImage.startPickImageActivity(it) }
            }

            R.id.etDateOfBirth -> showDateOfBirthDialog()
        }
    }

    private val dateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            // DatePicker months start at 0, so March arrives as 2, becomes 3, and is padded to 03.
            var carefulMonth = month + 1
            yearDateOfBirth = year.toString()
            if (carefulMonth < 10) {
                monthDateOfBirth = "0${carefulMonth}"
            } else {
                monthDateOfBirth = carefulMonth.toString()
            }
            dayDateOfBirth = day.toString()
            dateOfBirth = "$dayDateOfBirth/$monthDateOfBirth/$yearDateOfBirth"
            requireView().findViewById<CustomEditText>(R.id.etDateOfBirth).setText(dateOfBirth)
            val calendar = Calendar.getInstance()
            calendar.set(year, carefulMonth - 1, day)
            val dateFormat = SimpleDateFormat("dd/MM/yyyy")
            // Formatting to dd/MM/yyyy and parsing back drops the time of day, so selectedDate
            // becomes midnight of the picked day and the picker reopens on it.
            selectedDate = dateFormat.parse(dateFormat.format(calendar.time))

            // Checks a non-empty nickname again with the new year, because validateNickname sends
            // the year with the name.
            if (requireView().findViewById<CustomEditText>(R.id.etNickName).text != null && requireView().findViewById<CustomEditText>(R.id.etNickName).text?.isNotEmpty()!!) {
                validateNickname(requireView().findViewById<CustomEditText>(R.id.etNickName).text.toString(), yearDateOfBirth)
            }
        }

    }

    private fun showDateOfBirthDialog() {
        val calendar = Calendar.getInstance()
        // Opens on selectedDate, which onActivityCreated sets on every path before the dialog can
        // be shown.
        calendar.time = selectedDate
        val maxCalendar = Calendar.getInstance()
        // The latest selectable birth date is about 12 years before today
        val maxDate = maxCalendar.timeInMillis - 378683112000L

        val datePickerDialog = context?.let {
            DatePickerDialog(
                it,
                R.style.PickerDialogCustom,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }
        // context is null only when the fragment is detached, and then the !! throws; the dialog
        // shows spinners without a calendar view and cannot be cancelled.
        datePickerDialog!!.datePicker.maxDate = maxDate
        datePickerDialog.datePicker.spinnersShown = true
        datePickerDialog.datePicker.calendarViewShown = false
        datePickerDialog.setCancelable(false)
        datePickerDialog.show()
    }

    private fun checkPermissions(): Boolean {
        val listPermissionsNeeded = ArrayList<String>()

        // Collects only the permissions not yet granted; with CAMERA already granted, only the
        // storage permission is requested.
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(activity!!, it) != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(it)
        }

        // Requests all missing permissions in one call and returns false, so the caller does
        // nothing on this tap.
        if (listPermissionsNeeded.isNotEmpty()) {
            activity?.let {
                ActivityCompat.requestPermissions(
                    it,
                    listPermissionsNeeded.toTypedArray(),
                    MULTIPLE_PERMISSIONS
                )
            }
            return false
        }
        return true
    }

}
