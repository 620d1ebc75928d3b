/*
 * Collects the user's city and phone number during login and passes them on to the next step. When
 * the activity is created, init wires the views: it loads country calling codes into the spinner,
 * searches cities as the user types, and checks phone numbers against the server as they are
 * typed. Saved session values then refill the fields. selectionCityID, phone_calling_code and
 * isPhoneNumberValid are shared by the watchers, the network callbacks and checkTextFields, and
 * they hold the current choices. Continue hands a Bundle to the host's LoginFragmentInterface only
 * after checkTextFields passes.
 */
package `in`.mivinor.login.fragment

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.base.isNotNullString
import `in`.mivinor.login.LoginMainActivity
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.login.model.City
import `in`.mivinor.login.view.HelpActivity
import `in`.mivinor.model.CountryCode
import `in`.mivinor.network.ApiClient
import `in`.mivinor.network.CheckNetworkConnection
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.utils.SessionManagement

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_city_phone.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CityPhoneFragment : BaseFragment() {
    /**
     * Set in onAttach; Continue and Back are forwarded through it.
     */
    private var listener: LoginFragmentInterface? = null
    lateinit var mActivity: LoginMainActivity
    internal lateinit var countryCodeArrayAdapter: ArrayAdapter<CountryCode>
    internal lateinit var cityAutoCompleteArrayAdapter: ArrayAdapter<String>
    internal lateinit var countryCodes: ArrayList<CountryCode>
    internal lateinit var cityNameList: ArrayList<String>
    lateinit var spnPhoneExtention: Spinner
    var cityObject = ArrayList<City>()
    var phoneNumber = ""
    var cityName = ""

    /**
     * Calling code without a plus sign. 91 picks the ten-digit rules for phone length and checks;
     * every other code allows more than six and up to twelve digits.
     */
    internal var phone_calling_code = 91

    /**
     * Request code under which the phone hint picker result is returned to the hosting activity.
     */
    private val RC_HINT = 2
    var mCredentialsApiClient: GoogleApiClient? = null
    lateinit var session: SessionManagement
    internal lateinit var checkNetworkConnection: CheckNetworkConnection

    /**
     * Touches the layout's views, so it must run after onCreateView; onActivityCreated calls it
     * before restoring saved values, so the watchers already exist when those values are set.
     */
    fun init() {
        session = SessionManagement(context)
        checkNetworkConnection = CheckNetworkConnection(context)
        countryCodes = ArrayList()
        cityNameList = ArrayList()
        spnPhoneExtention.setSelection(0)
        // With no network the country list is never fetched, so countryCodeArrayAdapter stays
        // uninitialised.
        if (checkNetworkConnection.haveNetworkConnection()) {
            showProgressbar()
            setCountryListAdapter().execute()
        }
        spnPhoneExtention.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                var item = countryCodeArrayAdapter.getItem(position)
                if (item != null) {
                    // country_code is parsed as an integer, so a code string such as "44" gives
                    // 44.
                    phone_calling_code = Integer.valueOf(item.country_code)
                }
                setPhoneCodeValues(parent)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                setPhoneCodeValues(parent)
            }
        }
        etCityName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Search cities only once typing has paused for half a second
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // Runs on the Timer's background thread; setAutoCompleteCityAdapter only
                        // enqueues a request, and Retrofit delivers its callbacks on the main
                        // thread on Android.
                        setAutoCompleteCityAdapter(p0.toString())
                    }

                }, 500)
                // The spinner is shown as soon as typing pauses and is hidden again in the search
                // callback or on failure.
                cityLoader!!.visibility = View.VISIBLE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Any edit drops the chosen city, so a city must be picked
                // again from the dropdown. Cancelling here, before afterTextChanged makes a new
                // timer, restarts the half-second wait on every keystroke.
                selectionCityID = 0
                if (timer != null)
                    timer!!.cancel()
            }
        })
        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val value = s.toString().trim { it <= ' ' }
                if (value.isEmpty())
                    phoneVerifyStatus!!.visibility = View.GONE
                // Server validation is skipped once the session phone is verified, or while the
                // typed value equals the stored phone, so refilling a saved number makes no
                // request.
                if (!session.isPhoneVerified && session.phone != value) {
                    // Example: with +91, typing the tenth digit sends the number for validation,
                    // while 9 digits shows "Enter Valid Number". With another code, the seventh
                    // digit triggers validation.
                    if (phone_calling_code == 91) {
                        if (value.length == 10)
                            ValidatePhone(value)
                        else {
                            isPhoneNumberValid = false
                            setPhoneNoInvalidError("Enter Valid Number")
                        }
                    } else {
                        if (value.length > 6) {
                            ValidatePhone(value)
                        } else {
                            isPhoneNumberValid = false
                            setPhoneNoInvalidError("Enter Valid Number")
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        btnContinuePart1!!.setOnClickListener {
            // The values are captured before checkTextFields, which reads phoneNumber rather than
            // the field.
            phoneNumber = etPhoneNumber!!.text.toString()
            cityName = etCityName!!.text.toString()
            if (checkTextFields()) {
                try {
                    val data = Bundle()
                    data.putString("phoneNumber", etPhoneNumber!!.text.toString())
                    // Stored as the bare integer, e.g. 91, not "+91".
                    data.putInt("extPhoneCode", phone_calling_code)
                    sharedPreference?.cityName = cityName
                    data.putString("cityId", selectionCityID.toString())
                    if (listener != null) listener!!.onContinueButtonClick(AppConstant.Fragment_OTPConfirmation, data)
                } catch (e: Exception) {
                }
            }
        }
        // The non-null assertion throws if sharedPreference is null here.
        if (sharedPreference?.isAccountSaved!!) {
            btnBack!!.visibility = View.GONE
        }
        btnBack!!.setOnClickListener {
            if (listener != null) listener!!.onBackButtonClick(AppConstant.Fragment_NickName_DOB)
        }
        etCityName!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(view: AdapterView<*>?, view1: View?, i: Int, l: Long) {
                // cityNameList and cityObject are filled in the same loop, so the index of the
                // chosen display string is also the index of its City. If two display strings are
                // identical, indexOf returns the first one.
                val city = cityObject!![cityNameList.indexOf(cityAutoCompleteArrayAdapter.getItem(i))]
                selectionCityID = city!!.cityId
                etCityName!!.error = null
            }
        }
        // The first tap opens the phone hint picker; getPhoneNumberSuggestion then removes this
        // listener, so the picker opens only once.
        etPhoneNumber!!.setOnClickListener { getPhoneNumberSuggestion() }
        needHelp!!.setOnClickListener {
            val intent = Intent(context, HelpActivity::class.java)
            intent.putExtra("from", "CityPhoneFragment")
            startActivity(intent)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val root = inflater.inflate(R.layout.fragment_city_phone, container, false)
        // Kept in a field because init and the callbacks use it directly instead of through the
        // synthetic view lookup.
        spnPhoneExtention = root.findViewById<View>(R.id.spnPhoneExtention) as Spinner
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
        // Built after init, so a tap on the phone field before this line would pass a null client
        // to the hint picker.
        mCredentialsApiClient = if (activity != null) GoogleApiClient.Builder(activity!!)
            .addApi(Auth.CREDENTIALS_API).build() else null
        if (sharedPreference?.cityName.isNotNullString()) {
            // Setting the text fires the city watcher, which resets selectionCityID and starts a
            // search; the saved cityId is restored further down, after this reset.
            etCityName!!.setText(sharedPreference?.cityName)
        }
        // Selects among whatever codes are already in countryCodes at this point; the list is
        // filled asynchronously by setCountryListAdapter.
        activity!!.runOnUiThread {
            for (code in countryCodes!!) {
                if (code.country_code.equals(sharedPreference?.extPhoneCode.toString(), ignoreCase = true)) {
                    spnPhoneExtention!!.setSelection(countryCodes!!.indexOf(code))
                }
            }
        }
        // The length limit follows the saved code: 10 characters for 91, otherwise 12.
        // setPhoneCodeValues applies it again whenever the spinner selection changes.
        if (sharedPreference?.extPhoneCode == 91) {
            etPhoneNumber.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10)))
        } else
            etPhoneNumber!!.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(12)))
        if (sharedPreference?.phone.isNotNullString()) {
            // This fires the phone watcher. The validity flag is set true right after, so a saved
            // number counts as valid whatever the watcher set.
            etPhoneNumber!!.setText("" + sharedPreference?.phone)
            isPhoneNumberValid = true
            phone_calling_code = session.extPhoneCode
        }
        if (sharedPreference?.cityId != null && !sharedPreference?.cityId.equals("null"))
            selectionCityID = sharedPreference?.cityId!!.toDouble().toInt()


        // A verified number is locked: the field can no longer take focus or clicks, so the hint
        // picker and editing are disabled.
        if (sharedPreference?.isPhoneVerified!!) {
            phoneVerifyStatus!!.text = "Phone number already verified"
            if (context != null && context!!.resources != null)
                phoneVerifyStatus!!.setTextColor(context!!.resources.getColor(R.color.green_600))
            etPhoneNumber!!.isFocusable = false
            etPhoneNumber!!.isClickable = false
        }
    }

    /**
     * The host must implement LoginFragmentInterface or attaching throws. mActivity is set only
     * when the host is a LoginMainActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginFragmentInterface)
            listener = context
        else {
            throw RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener")
        }
        if (context is LoginMainActivity)
            mActivity = context
    }

    /**
     * Replaced by a new Timer after each text change, and cancelled on the next keystroke.
     */
    var timer: Timer? = Timer()

    /**
     * 0 means no city has been picked from the dropdown; checkTextFields rejects it.
     */
    var selectionCityID = 0
    var isPhoneNumberValid = false


    /**
     * Shows the message in the error colour without changing the view's visibility.
     */
    private fun setPhoneNoInvalidError(message: String) {
        if (context != null && context!!.resources != null)
            phoneVerifyStatus!!.setTextColor(context!!.resources.getColor(R.color.quantum_error_light))
        phoneVerifyStatus!!.text = message
    }

    /**
     * Redraws the spinner's shown item as "+<code>", e.g. "+44", and sets the phone length limit
     * for that code.
     */
    private fun setPhoneCodeValues(parent: AdapterView<*>) {

        // The selected view is null until the spinner is laid out; the code is kept either way.
        (parent.getChildAt(0) as TextView?)?.setTextColor(resources.getColor(R.color.grey_500))
        (parent.getChildAt(0) as TextView?)?.text = "+$phone_calling_code"
        (parent.getChildAt(0) as TextView?)?.gravity = Gravity.CENTER
        if (phone_calling_code == 91)
            etPhoneNumber!!.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10)))
        else
            etPhoneNumber!!.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(12)))
    }

    /**
     * Each successful non-empty response replaces both city lists and the adapter. An empty
     * "cities" array leaves the previous suggestions in place.
     */
    internal fun setAutoCompleteCityAdapter(citySearchText: String) {

        val hashMap = HashMap<String, String>()
        val myInterface = ApiClient.makeAPICall(context, hashMap).create(LoginApiInterface::class.java)
        val getAutoCompleteCitySuggestionCall = myInterface.getAutoCompleteCitySuggestion(citySearchText)
        getAutoCompleteCitySuggestionCall.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // A body without a "cities" array throws JSONException here, outside any
                        // catch.
                        val citiesListObject = JSONObject(response.body()!!.toString()).getJSONArray("cities")
                        if (citiesListObject.length() != 0) {
                            cityNameList = ArrayList()
                            cityObject = java.util.ArrayList()
                            for (i in 0 until citiesListObject.length()) {
                                val cityJson = citiesListObject.getJSONObject(i)
                                val city = City()
                                city.name = cityJson.getString("name")
                                // Each city carries a nested region, and the region carries a
                                // country; both must be present or getJSONObject throws.
                                val region = cityJson.getJSONObject("region")
                                city.state = region.getString("name")
                                val country = region.getJSONObject("country")
                                city.country = country.getString("name")
                                city.cityId = cityJson.getInt("id")
                                cityObject!!.add(city)

                                // Display form, e.g. name "Pune" and country "India" gives "Pune
                                // (India) ", with two spaces before the bracket and one after.
                                cityNameList!!.add(city.name + "  (" + city.country + ") ")
                            }
                            cityAutoCompleteArrayAdapter =
                                (if (context != null) ArrayAdapter(
                                        context!!,
                                        R.layout.my_spinner_item,
                                        cityNameList)
                                else
                                    null)!!
                            cityAutoCompleteArrayAdapter!!.setDropDownViewResource(
                                    android.R.layout.simple_spinner_dropdown_item)
                            etCityName!!.setAdapter(cityAutoCompleteArrayAdapter)
                            etCityName!!.setTextColor(resources.getColor(R.color.grey_500))
                            cityAutoCompleteArrayAdapter!!.notifyDataSetChanged()
                            try {
                                // When the typed text equals a city name exactly, the spinner
                                // jumps to the country whose country_name matches that city's
                                // country, and phone_calling_code follows it.
                                for (city in cityObject!!) {
                                    if (city.name == citySearchText) {
                                        for (code in countryCodes!!) {
                                            if (city.country == code.country_name) {
                                                spnPhoneExtention!!.setSelection(countryCodes!!.indexOf(code))
                                                phone_calling_code = Integer.parseInt(code.country_code)
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                    }
                }
                // Reached for any response, successful or not, so the loader is always hidden once
                // a reply arrives.
                if (cityLoader != null)
                    cityLoader!!.visibility = View.GONE

            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {

                cityLoader!!.visibility = View.GONE
            }
        })
    }

    /**
     * The number and user id go both into the map given to makeAPICall and as arguments of the
     * call itself.
     */
    private fun ValidatePhone(phone_number: String) {
        val obj = HashMap<String, String>()
        obj.put("phone", "" + phone_number)
        obj.put("user_id", "" + session.userId)
        val myInterface = ApiClient.makeAPICall(context, obj).create(LoginApiInterface::class.java)
        val validatePhoneCall = myInterface.validatePhoneNumber(phone_number, session.userId)
        validatePhoneCall.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                if (response.isSuccessful)
                    if (response.body() != null) {
                        val errorObject = JSONObject(response.body()!!.toString())
                        val status = errorObject.getString("status")
                        val msg = errorObject.getString("msg")
                        try {
                            phoneVerifyStatus!!.visibility = View.VISIBLE
                            // A status of "success" shows the server's msg as HTML with clickable
                            // links and sets isPhoneNumberValid true. Any other status shows the
                            // fixed text and sets it false.
                            if (status == "success") {
                                if (context != null && context!!.resources != null)
                                    phoneVerifyStatus!!.setTextColor(context!!.resources.getColor(R.color.quantum_error_light))
                                phoneVerifyStatus!!.text = Html.fromHtml(msg)
                                phoneVerifyStatus!!.movementMethod = LinkMovementMethod.getInstance()
                                phoneVerifyStatus!!.isClickable = true
                                isPhoneNumberValid = true
                            } else {
                                if (context != null && context!!.resources != null)
                                    phoneVerifyStatus!!.setTextColor(context!!.resources.getColor(R.color.green_600))
                                phoneVerifyStatus!!.text = "Phone number is valid"
                                isPhoneNumberValid = false
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }


            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                // On a network failure the status text and isPhoneNumberValid keep their previous
                // values.
                t.printStackTrace()

            }
        })

    }

    /**
     * Runs only from Continue. It checks the city first, then the phone number, and stops at the
     * first failure with its message. isPhoneNumberValid is not consulted.
     */
    private fun checkTextFields(): Boolean {

        if (selectionCityID == 0) {
            if (etCityName!!.text.toString().length > 0)
                // Setting the same text again fires the city watcher, which starts a fresh search
                // so the dropdown can be offered again.
                etCityName!!.setText("" + etCityName!!.text.toString())
            etCityName!!.error = "Select City Name from DropDown "
            return false
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            setPhoneNoInvalidError("Enter Phone Number")
            return false
        } else {
            phoneVerifyStatus!!.visibility = View.VISIBLE
            // Example: +44 with 7 digits passes; +91 with 9 digits fails with "Invalid Phone
            // Number"; any code with 5 digits fails the minimum.
            if (phoneNumber.length < 6) {
                setPhoneNoInvalidError("Phone Number should be at least 6 numbers")
                return false
            } else if (phone_calling_code == 91 && phoneNumber.length != 10) {
                setPhoneNoInvalidError("Invalid Phone Number")
                return false
            } else if (phone_calling_code != 91 && phoneNumber.length > 12) {
                setPhoneNoInvalidError("Phone Number cannot be more than 12 numbers")
                return false
            }
            if (context != null && context!!.resources != null)
                phoneVerifyStatus!!.setTextColor(context!!.resources.getColor(R.color.green_600))
            phoneVerifyStatus!!.text = "Phone number is valid"
            return true
        }
    }

    private fun getPhoneNumberSuggestion() {
        // Making the field focusable lets the user type a number by hand after the picker is
        // dismissed.
        etPhoneNumber!!.setOnClickListener(null)
        etPhoneNumber!!.isFocusable = true
        etPhoneNumber!!.isFocusableInTouchMode = true
        val hintRequest = HintRequest.Builder()
                .setHintPickerConfig(
                        CredentialPickerConfig.Builder()
                                .setShowCancelButton(true)
                                .build())
                .setPhoneNumberIdentifierSupported(true)
                .build()
        val intent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsApiClient, hintRequest)
        try {
            if (activity != null)
                // The picker result goes to the hosting activity's result handling with request
                // code RC_HINT, not to this fragment.
                activity!!.startIntentSenderForResult(intent.intentSender, RC_HINT, null, 0, 0, 0, Bundle())
        } catch (e: Exception) {
            Log.e("Error In getting Msg", e.message)
        }

    }

    /**
     * The background work only enqueues a Retrofit call, so the list is filled in the callback,
     * which runs on the main thread, and not in doInBackground.
     */
    inner class setCountryListAdapter : AsyncTask<String, Void, Void>() {


        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)


        }

        override fun doInBackground(vararg p0: String): Void? {
            val hashMap = HashMap<String, String>()
            val myInterface = ApiClient.makeAPICall(context, hashMap).create(LoginApiInterface::class.java)
            val getAllCountryCall = myInterface.getCountryCodes()

            getAllCountryCall.enqueue(object : Callback<JsonElement> {
                override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                    if (response.isSuccessful) {
                        try {
                            // The non-null assertion on the body throws a NullPointerException,
                            // which the JSONException catch below does not handle.
                            val countriesListObject = JSONObject(response.body()!!.toString())
                            val countriesList = countriesListObject.getJSONArray("countries")

                            for (i in 0 until countriesList.length()) {
                                val resultArray = countriesList.optJSONObject(i)
                                // Each entry takes its display name and calling code from the
                                // response. Missing keys become empty strings through optString.
                                countryCodes!!.add(CountryCode(resultArray.optString("name"), resultArray.optString("calling_code")))
                            }
                            countryCodeArrayAdapter = ArrayAdapter(context!!, R.layout.my_spinner_item2, countryCodes!!)
                            countryCodeArrayAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            try {
                                spnPhoneExtention!!.setAdapter(countryCodeArrayAdapter)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // A saved code of 0 means none has been chosen yet, so the default 91
                            // is used. The position found depends on how CountryCode compares
                            // entries.
                            if (sharedPreference?.extPhoneCode == 0) {
                                spnPhoneExtention!!.setSelection(countryCodes!!.indexOf(CountryCode("India", "+91")))
                                phone_calling_code = 91
                            } else {
                                // Otherwise every entry whose code string equals the saved integer
                                // is selected, so the last match wins.
                                for (code in countryCodes!!) {
                                    if (code.country_code == sharedPreference?.extPhoneCode.toString()) {
                                        spnPhoneExtention!!.setSelection(countryCodes!!.indexOf(code))
                                        phone_calling_code = session.extPhoneCode
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                    // The progress bar is hidden once any response is handled, or on failure.
                    hideProgressbar()
                }

                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    hideProgressbar()
                }
            })
            return null
        }
    }

    companion object {
        /**
         * Returns a fragment with no arguments; all state comes from the session and shared
         * preferences once the activity is created.
         */
        fun newInstance(): CityPhoneFragment {
            return CityPhoneFragment()
        }
    }


}
