/*
 * Builds an account settings screen that loads the user's profile from the server, lets the user
 * edit name, city, address, gender, birthdate, phone and study level, and posts the changes back.
 * onCreateView wires the views and listeners and, when online, starts GetCountryCodes, whose
 * onPostExecute fills the country spinner and then starts GetAccountData to fill the form. Each
 * network call runs in an AsyncTask inner class. These tasks write shared fields such as city_id,
 * phone_calling_code, phoneVerified and the session's study-level flag, which the listeners and
 * SaveAccount read later. Phone checks run ValidatePhone, then SendVerificationSms, then
 * VerifyPhone. The city is picked through a delayed LoadAutocompleteCity search. Logout runs
 * DeleteAllChatNotifications, which then starts LogoutUser.
 */
package in.mivinor.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.editprofile.view.HighSchoolDetails;
import in.mivinor.editprofile.view.UndergradDetails;
import in.mivinor.login.view.ChangePasswordActivity;
import in.mivinor.messages.db.ChatDatabase;
import in.mivinor.model.CountryCode;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog-capable fragment that owns the whole settings form. It keeps every view reference and
 * all form state in plain fields, so the inner AsyncTask classes and anonymous listeners share one
 * copy of that state through the enclosing instance.
 */
public class AccountSettingsFragment extends DialogFragment {
    private static final String TAG = AccountSettingsFragment.class.getSimpleName();
    EditText cityEt, phoneEt, nameEt, emailEt, addressEt, codeEt;
    CheckNetworkConnection checkNetworkConnection;
    LinearLayout linearLayoutAccount, linearLayoutPhone;
    TextInputLayout layoutCode, layoutEmail, layoutPhone, layoutName, layoutAddress, layoutCity;
    ProgressBar pbar, loadingCity;
    TextView btnSave, showCode, btnVerifyNow, btnVerify, btnChangePassword, btnResend, btnLogout;
    Spinner countryCodePhoneSpinner;
    TextWatcher phoneTextWatcher;
    /**
     * Profile identifier read from the session. GetAccountData builds its users/view URL from this
     * value, while the edit, verify and SMS URLs use userId from preferences instead.
     */
    String userUuid;

    //Radio Group items
    RadioGroup radioGroupGender, rgInterestedFor;
    RadioButton radioMale, radioFemale, rdUndergrad, rdMasters;

    ImageView mivinorLoading;
    //Dob text
    TextView bdayText;
    AnimationDrawable frameAnimation;
    //Autocomplete city
    AutoCompleteTextView cityAutoText;
    ArrayAdapter<String> adapterCity;
    /**
     * Parallel lists filled by LoadAutocompleteCity. The label at index i in cityList belongs to
     * the id string at the same index in cityId. The dropdown click handler reads cityId at the
     * clicked position to set city_id.
     */
    List<String> cityList, cityId;

    //Autocomplete nickname
    AutoCompleteTextView nicknameAutotext;
    EditText bdayEt;
    String user_name;
    /**
     * List behind the country spinner. GetCountryCodes always puts India with calling code 91
     * first and then adds the server's entries, so the spinner has at least one item even when the
     * request fails.
     */
    ArrayList<CountryCode> countryCodes;
    ArrayAdapter<CountryCode> countryCodeArrayAdapter;
    Animation slideIn;
    SharedPreferences prefs;
    String authKey, email;
    /**
     * Handler created on the main thread and used only to delay city searches and task
     * cancellation by 500 ms. Keeping a single myRunnable lets onTextChanged remove the pending
     * search before a new one is posted.
     */
    Handler handler = new Handler();
    Runnable myRunnable;
    /**
     * Most recently started city search. It is kept so that clearing the field can cancel it.
     */
    LoadAutocompleteCity cityTask;

    RelativeLayout rootLayout;

    Timer timer;
    SessionManagement session;

    /**
     * Written by GetAccountData from the profile and by VerifyPhone from the server's answer. It
     * decides whether the phone row is locked or editable with the "Not verified" error.
     */
    boolean phoneVerified = false;
    /**
     * Set only by dateSetListener. SaveAccount sends the birthdate fields only when this is true,
     * so an untouched date is never posted.
     */
    boolean isDateChanged = false;
    /**
     * True when the study-level radio selection differs from the level stored in the session.
     * SaveAccount then reads the extra profile data and redirects to a details screen.
     */
    boolean isIntrestedForChanged = false;

    String userId, birth_date_value = "";
    /**
     * Birthdate parts sent by SaveAccount. dateSetListener overwrites these defaults before
     * isDateChanged becomes true, so the defaults themselves are never posted.
     */
    String birth_day = "01", birth_month = "01", birth_year = "1990";
    String phone = "", nickname = "";
    /**
     * The stored code that GetAccountData reads; a selection in the country spinner replaces it.
     */
    int phone_calling_code;
    String address = "", city = "";
    /**
     * gender uses 1 for "M" and 2 for "F", as set in GetAccountData. A city_id of -1 means no city
     * has been chosen from the dropdown, and checkTextFields refuses to save in that state.
     */
    int gender = 0, city_id = -1;
    Boolean isValid = false;


    /**
     * Undergraduate fields that SaveAccount copies from the response's user_profile when the user
     * switches to the masters option.
     */
    int colg_id = 0, ug_course_id = 0, backlogs = 0, ug_score_key = 0;
    String ug_score = "", ug_colg_name = "", ug_colg = "", ug_course = "";
    private static final int PERMISSION_CODE = 100;


    /**
     * Sends a screen-view hit each time the fragment resumes and reports the activity start. Any
     * exception from reportActivityStart is printed and ignored, so analytics problems do not
     * block the screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        Tracker t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Account settings");
        t.send(new HitBuilders.AppViewBuilder().build());
        try{
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Pairs with onResume by reporting the activity stop on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("on destroy frag", "called");
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_settings, container, false);

        getActivity().setTitle("Account Settings");
        linearLayoutAccount = (LinearLayout) view.findViewById(R.id.layout_linear_account);
        session = new SessionManagement(getContext());
        // Reads the private "mivinor" preferences file. A missing authKey, userId or email becomes
        // "", and that value is then used as-is in URLs and requests.
        prefs = getActivity().getSharedPreferences("mivinor", Context.MODE_PRIVATE);
        authKey = prefs.getString("authKey", "");
        userId = prefs.getString("userId", "");
        email = prefs.getString("email", "");
        userUuid = session.getUserUuid();
        cityId = new ArrayList<>();
        cityList = new ArrayList<>();
        rootLayout = (RelativeLayout) view.findViewById(R.id.clayout_ASF);

        rgInterestedFor = view.findViewById(R.id.rgInterestedFor);
        rdMasters = view.findViewById(R.id.rdMasters);
        rdUndergrad = view.findViewById(R.id.rdUndergrad);

        mivinorLoading = (ImageView) view.findViewById(R.id.mivinorAnimation_ASF);
        pbar = (ProgressBar) view.findViewById(R.id.progressBarAccount);
        btnSave = (TextView) view.findViewById(R.id.btnSave_AS);
        showCode = (TextView) view.findViewById(R.id.already_have_code);
        btnVerifyNow = (TextView) view.findViewById(R.id.btnVerifyNow);
        btnVerify = (TextView) view.findViewById(R.id.btnVerify);
        btnChangePassword = view.findViewById(R.id.btnChangePassword);
        btnResend = (TextView) view.findViewById(R.id.btnResend);
        btnLogout = (TextView) view.findViewById(R.id.btnLogout);
        layoutCode = (TextInputLayout) view.findViewById(R.id.input_layout_acc_code);
        layoutPhone = (TextInputLayout) view.findViewById(R.id.input_layout_acc_phone);
        layoutName = (TextInputLayout) view.findViewById(R.id.input_layout_acc_name);
        layoutEmail = (TextInputLayout) view.findViewById(R.id.input_layout_acc_email);
        layoutAddress = (TextInputLayout) view.findViewById(R.id.input_layout_acc_address);
        layoutCity = (TextInputLayout) view.findViewById(R.id.input_layout_acc_city);
        loadingCity = (ProgressBar) view.findViewById(R.id.progressLoadingCity);
        countryCodePhoneSpinner = (Spinner) view.findViewById(R.id.country_code_phone);
        bdayText = (TextView) view.findViewById(R.id.bdayText);

        phoneEt = (EditText) view.findViewById(R.id.input_acc_phone);
        nameEt = (EditText) view.findViewById(R.id.input_acc_name);
        nameEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        emailEt = (EditText) view.findViewById(R.id.input_acc_email);
        addressEt = (EditText) view.findViewById(R.id.input_acc_address);
        codeEt = (EditText) view.findViewById(R.id.input_acc_code);


        linearLayoutPhone = (LinearLayout) view.findViewById(R.id.phone_layout);
        radioGroupGender = (RadioGroup) view.findViewById(R.id.radioGroup_gender);

        radioMale = (RadioButton) view.findViewById(R.id.radio_male);
        radioFemale = (RadioButton) view.findViewById(R.id.radio_female);

        //City Autocomplete
        cityAutoText = (AutoCompleteTextView) view.findViewById(R.id.input_acc_city);

        //Nickname
        nicknameAutotext = (AutoCompleteTextView) view.findViewById(R.id.input_acc_nick);


        checkNetworkConnection = new CheckNetworkConnection(getActivity());
        // Offline at creation means nothing is loaded. The fragment in the mainNavigationFragment
        // container is replaced by an ErrorFragment whose errorAction holds this class's canonical
        // name.
        if (checkNetworkConnection.haveNetworkConnection()) {
            //Loading animation
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // The animation is started from a posted runnable, so the background drawable has been
            // set and the view attached before start() is called.
            mivinorLoading.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                    frameAnimation.start();
                }
            });

            // GetCountryCodes must finish first, because its onPostExecute creates
            // countryCodeArrayAdapter, which the spinner listener needs, and then starts
            // GetAccountData.
            new GetCountryCodes().execute();
        } else {
            Fragment fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("errorAction", AccountSettingsFragment.class.getCanonicalName().toString());
            bundle.putString("errorIcon", "\uf12a");
            bundle.putString("errorText", getActivity().getResources().getString(R.string.no_internet));

            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
        }


        rgInterestedFor.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Marks a change only when the checked option disagrees with
                        // session.isUnderGrad(). For example, with the session set to undergrad,
                        // checking Masters sets the flag to true, and checking Undergrad again
                        // sets it back to false. Because GetAccountData updates the session before
                        // checking a button, the initial fill leaves the flag false.
                        switch (checkedId) {
                            case R.id.rdMasters:
                                if(!session.isUnderGrad())
                                {
                                    isIntrestedForChanged = false;
                                }
                                else
                                {
                                    isIntrestedForChanged = true;
                                }
                                break;
                            case R.id.rdUndergrad:
                                if(session.isUnderGrad())
                                {
                                    isIntrestedForChanged = false;
                                }
                                else
                                {
                                    isIntrestedForChanged = true;
                                }
                                break;
                        }
                    }

                });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password screen as a separate activity. No result is read back.
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });


        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout itself asks for confirmation and checks the network before doing
                // anything.
                Logout();
            }
        });

        //Text watcher for phone no.
        phoneTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String phone = charSequence.toString().trim();
                // For code 91, any length other than 10 disables the verify button and marks the
                // field red without a server call; for example, "98765" shows "Invalid phone
                // number". A 10-digit number, or any text including an empty field under another
                // code, starts a ValidatePhone request on every keystroke.
                if (phone.length() != 10 && phone_calling_code == 91) {
                    btnVerifyNow.setEnabled(false);
                    phoneEt.setTextColor(getResources().getColor(R.color.red_300));
                    layoutPhone.setError("Invalid phone number");
                } else {
                    if(checkNetworkConnection.haveNetworkConnection()){
                        new ValidatePhone().execute(phone);
                    }else {
                        Toast.makeText(getActivity(),"No internet connection",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };


        //Add textlistener on autocomplete for search the city list.
        cityAutoText.addTextChangedListener(new TextWatcher() {
            // Watcher-local state: textEntered is the text, later URL-encoded, that the delayed
            // search sends, and beforeLength is the length before the current edit.
            String textEntered;
            int beforeLength = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("Before text", "" + charSequence.toString().trim());
                // The pre-edit length is stored so that afterTextChanged can tell a deletion from
                // an insertion.
                beforeLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Drops any search still waiting on the handler, so only the last edit within 500
                // ms actually queries the server.
                handler.removeCallbacks(myRunnable);

            }

            @Override
            public void afterTextChanged(Editable editable) {

                Log.d("After text", "" + editable.toString().trim());

                if (city_id != -1 )
                    Log.d("City ID", "" + city_id);


                textEntered = editable.toString();
                // Any shortening of the text clears the whole field and the chosen id. Deleting
                // one character from a picked city therefore forces a fresh pick from new results.
                if (textEntered.length() < beforeLength) {
                    cityAutoText.setText(null);
                    city_id = -1;
                }

                // A search starts only while no city is chosen and the text is longer than two
                // characters; for example, "Pu" does nothing and "Pun" queries.
                if (city_id == -1 && textEntered.length() > 2) {

                    CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(getActivity());
                    textEntered = textEntered.trim();
                    try {
                        // Encodes the term for the query string, so a space becomes "+". If the
                        // encoding is unsupported, the raw trimmed text is sent.
                        textEntered = URLEncoder.encode(textEntered, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Log.d("on text", "changed city");
                    city_id = -1;
                    //Clearing adapter
                    cityList.clear();
                    cityAutoText.setAdapter(null);
                    loadingCity.setVisibility(View.VISIBLE);
                    adapterCity = new ArrayAdapter<String>(getActivity(),
                            R.layout.my_spinner_item, cityList);
                    cityAutoText.setAdapter(adapterCity);
                    if (checkNetworkConnection.haveNetworkConnection()) {

                        //Delayed runnable for getting cities.
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                cityTask = new LoadAutocompleteCity();
                                cityTask.execute(textEntered);
                            }

                        };
                        // The task starts 500 ms after the last edit. A further keystroke inside
                        // that window removes this runnable in onTextChanged.
                        handler.postDelayed(myRunnable, 500);

                    } else {
                        loadingCity.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "NO INTERNET CONNECTION", Toast.LENGTH_LONG).show();

                    }

                } else {
                    // An emptied field resets the city and detaches the adapter. It also schedules
                    // cancellation of any running search, so late results are not published.
                    if (textEntered.length() == 0) {
                        city_id = -1;
                        cityAutoText.setAdapter(null);
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (cityTask != null) cityTask.cancel(true);
                            }

                        };
                        handler.postDelayed(myRunnable, 500);
                    }
                }

            }
        });

        //Send verification SMS
        btnVerifyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Repeats the watcher's 10-digit rule for code 91 before any SMS is requested.
                // Other calling codes go straight to the network check.
                if (phone_calling_code == 91 && phoneEt.getText().toString().length() != 10) {
                    layoutPhone.setError("Invalid Phone no");
                } else if (checkNetworkConnection.haveNetworkConnection()) {
                    new SendVerificationSms().execute();
                } else {
                    Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Lets a user who already has a code switch to the code-entry state without sending a new
        // SMS. The phone row and verify button are hidden, and the code field, resend and verify
        // buttons are shown.
        showCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutPhone.setVisibility(View.GONE);
                btnVerifyNow.setVisibility(View.GONE);

                layoutCode.setAnimation(slideIn);
                layoutCode.setVisibility(View.VISIBLE);
                btnResend.setVisibility(View.VISIBLE);
                btnVerify.setVisibility(View.VISIBLE);
                btnResend.setAnimation(slideIn);
                btnVerify.setAnimation(slideIn);
                layoutPhone.animate();

            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard, if a view has focus, before the request so that
                // messages are not covered.
                View current_view = getActivity().getCurrentFocus();
                if (current_view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(current_view.getWindowToken(), 0);
                }
                if (checkNetworkConnection.haveNetworkConnection()) {

                    new SendVerificationSms().execute();
                } else {
                    Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                }

            }
        });


        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                View current_view = getActivity().getCurrentFocus();
                if (current_view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(current_view.getWindowToken(), 0);
                }

                // Verification posts whatever is in the code field. Network availability is the
                // only check made here.
                if (checkNetworkConnection.haveNetworkConnection()) {
                    new VerifyPhone().execute();

                } else {
                    Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                }

            }
        });


        bdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today's month and day 22 years ago and cannot go past today.
                // It is not cancelable, so it closes only through its own buttons.
                calendar = Calendar.getInstance();

                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        dateSetListener, calendar.get(Calendar.YEAR) - 22, calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker = dialog.getDatePicker();
                datePicker.setMaxDate(new Date().getTime());
                dialog.setCancelable(false);
                dialog.show();
            }
        });


        //Save the account settings.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs both a connection and a passing checkTextFields. A failed check
                // leaves the field errors shown and sends nothing.
                CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(getActivity());
                if (checkNetworkConnection.haveNetworkConnection()) {
                    if (checkTextFields()) {
                        new SaveAccount().execute();
                    }
                } else {
                    Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                }

            }
        });


        //Country code spinner
        countryCodePhoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A selection replaces the code with the chosen country's value, parsed as an
                // integer. The watcher, checkTextFields, SendVerificationSms and SaveAccount all
                // read this field.
                CountryCode selectedCountry = countryCodeArrayAdapter.getItem(position);
                if (selectedCountry != null) {
                    phone_calling_code = Integer.valueOf(selectedCountry.getCountry_code());
                }
                Log.v("Account:CountryCode", String.valueOf(phone_calling_code));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With no selection, the code falls back to 91, which turns on the 10-digit length
                // rule.
                phone_calling_code = 91;
            }

        });

        return view;
    }


    /**
     * Runs every check instead of stopping at the first failure, so each invalid field shows its
     * own error at once. A phone such as "12345" fails under code 91, while under code 44 any
     * non-empty phone passes. A city fails when the text is empty or no dropdown entry was picked.
     */
    private boolean checkTextFields() {

        Boolean isValid = true;

        String phone = phoneEt.getText().toString();
        String name = nameEt.getText().toString();
        String city = cityAutoText.getText().toString();
        String nickname = nicknameAutotext.getText().toString();
        String address = addressEt.getText().toString();


        //Check phone no
        if (TextUtils.isEmpty(phone) || (phone.length() != 10 && phone_calling_code == 91)) {
            layoutPhone.setError("Invalid phone no");
            isValid = false;
        }

        //Check city
        if (TextUtils.isEmpty(city) || city_id == -1) {
            layoutCity.setError("Enter City");
            isValid = false;
        }

        //Name
        if (TextUtils.isEmpty(name)) {
            layoutName.setError("Enter your name");
            isValid = false;
        }

        // The birthdate label counts as missing when it is null, empty or the literal text "null".
        if (bdayText.getText() == null || bdayText.getText().toString().equals("null") || bdayText.getText().toString().isEmpty()) {
            Snackbar.make(rootLayout, "Set your birthdate", Snackbar.LENGTH_SHORT).show();
            isValid = false;
        }

        return isValid;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
    /**
     * Offline, only a toast is shown. Online, a confirmation dialog appears. "No" just closes it,
     * and "Yes" starts the topic unsubscription and then the chat-notification cleanup, which in
     * turn starts LogoutUser.
     */
    void Logout() {
        CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(getActivity());
        if (checkNetworkConnection.haveNetworkConnection()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setTitle("What happens when you logout of Mivinor?");
            builder.setMessage("• You miss all the notifications generated for you - Admits, Rejects, Events…\n" +
                    "• Other Yocketers won't be able to message you - you appear unavailable to them. \n" +
                    "• And we will miss you :( \n\n" +
                    "Are you sure you STILL want to logout?");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Starts the unsubscription without waiting for it. The cleanup task runs at
                    // once, regardless of whether the Firestore query has returned.
                    unsubscribeGroupChat();
                    new DeleteAllChatNotifications().execute();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(getActivity(), "Sorry no network found, try again later.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Finds every "Conversation" document whose group_members array contains this user's uuid. It
     * then unsubscribes this device from the messaging topic named after each document id. Only
     * success is handled, so a failed query leaves the topics as they are.
     */
    public void unsubscribeGroupChat(){
        String uuid = session.getUserUuid();
        // An empty uuid is replaced by "-1" before the membership query is built.
        if (uuid.equals(""))
            uuid = "-1";
        CollectionReference db = FirebaseFirestore.getInstance().collection("Conversation");
        Task<QuerySnapshot> conversationsTask = db.whereArrayContains("group_members", uuid).get();

        conversationsTask.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
           @Override
           public void onSuccess(QuerySnapshot querySnapshot) {
               for (DocumentSnapshot document : querySnapshot) {
                   FirebaseMessaging.getInstance().unsubscribeFromTopic(document.getId());
               }
           }
       });


    }

    /**
     * Returns the lowercase hex MD5 digest of the string's bytes in the platform's default
     * charset, or null if the algorithm is unavailable. Each byte is masked to 0–255 and padded to
     * two digits, so the byte -1 becomes "ff" and the byte 10 becomes "0a". The result is always
     * 32 characters long.
     */
    public String MD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            int i = (b & 0xFF);
            if (i < 0x10) hex.append("0");
            hex.append(Integer.toHexString(i));
        }
        return hex.toString();
    }

    /**
     * Tells the server this install is offline with an empty registration token. Only after the
     * server confirms does it wipe local notifications, database tables and default preferences
     * and end the session. A failure keeps the user logged in and offers a retry.
     */
    private class LogoutUser extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog dialog;

        @Override
        protected void onPostExecute(Boolean success) {
            // This dialog was created in onPreExecute, so it exists by the time the result
            // arrives.
            dialog.dismiss();
            if (success) {
                // Local cleanup runs only on a confirmed save. It cancels all notifications,
                // deletes the handler's tables, clears the default shared preferences, finishes
                // the activity and calls the session's logout.
                NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancelAll();
                new DatabaseHandler(getActivity()).deleteTables();
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preference.edit();
                editor.clear();
                editor.apply();

                getActivity().finish();
                session.logoutUser();


            } else {
                // The snackbar stays until it is acted on. Its retry checks the network again and
                // starts a new LogoutUser on the thread pool, repeating the whole server call.
                Snackbar.make(rootLayout, "Something just doesn't seem right, please try again!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("TRY AGAIN", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(getActivity());
                                if (checkNetworkConnection.haveNetworkConnection()) {
                                    new LogoutUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    Toast.makeText(getActivity(), "No internet connection found!", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.red_400))
                        .show();
            }

            super.onPostExecute(success);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("We will miss you :(");
            dialog.setMessage("...Hope to see you soon");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();


        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // A fresh session instance supplies user_id. The device id below is built from the
                // fragment's own session field.
                SessionManagement session = new SessionManagement(getActivity());
                String userId = session.getUserId();
                // The device id is a hash of the user id, manufacturer and model, so the same user
                // on the same device model always sends the same mobile_device_id.
                String udid = CommonFunctionsKt.createMD5Hash(AccountSettingsFragment.this.session.getUserId() + Build.MANUFACTURER + Build.MODEL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("is_online", "0"));
                nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
                nameValuePairs.add(new BasicNameValuePair("mobile_device_id", "" + udid));
                nameValuePairs.add(new BasicNameValuePair("registration_token", ""));
                nameValuePairs.add(new BasicNameValuePair("mobile_device_name", Build.BRAND));
                nameValuePairs.add(new BasicNameValuePair("mobile_device_os", "A"));
                nameValuePairs.add(new BasicNameValuePair("mobile_device_os_version", "" + Build.VERSION.SDK_INT));


                JsonParser jParser = new JsonParser(getActivity());
                Log.v("calling JsonParser", "");
                // Posts the install record with is_online "0" and an empty token. The device
                // fields are sent so the server can match the install.
                JSONObject response = jParser.getJSONFromUrl(Urls.BASE_URL + "mobile-app-installs/edit.json", nameValuePairs);

                try {
                    Log.v("Inside post:", "params are:: " + nameValuePairs.toString());
                    if (response != null) {
                        JSONObject jsonObject = response.getJSONObject("mobileAppInstall");
                        // Success means the response holds mobileAppInstall.saved set to true. A
                        // null response or any parsing error falls through to false.
                        return jsonObject.getBoolean("saved");
                    } else {
                        Log.v("Response", " else condition");
                    }

                } catch (Exception e) {
                    Log.v("Post Exception", "Stuck");

                }
            } catch (Exception e) {
                Log.v("Post Exception", "Stuck at posting data");
            }
            return false;
        }
    }

    /**
     * Empties the chat database's notification table off the main thread, then starts LogoutUser.
     * Exceptions are printed and swallowed, so logout goes ahead even when the cleanup fails.
     */
    class DeleteAllChatNotifications extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ChatDatabase.getInstance(getActivity()).messagesDao().deleteAllNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the thread pool executor instead of the default serial executor, so the
            // logout request does not wait behind other queued tasks.
            new LogoutUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    /**
     * First stage of loading. It hides the form, seeds the India entry, fetches
     * users/edit/{userId}.json for its "countries" array, fills the spinner and then starts
     * GetAccountData.
     */
    public class GetCountryCodes extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            linearLayoutAccount.setVisibility(View.GONE);
            countryCodes = new ArrayList<>();
            countryCodes.add(new CountryCode("India", "91"));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The same edit endpoint that SaveAccount posts to is read here only for its country
            // list.
            String profile_url = Urls.BASE_URL + "users/edit/" + userId + ".json";

            try{
                // The request is made only while the fragment is attached, because JsonParser
                // needs the activity. When detached, only the India entry remains.
                if(isAdded()){
                    JsonParser jParser = new JsonParser(getActivity());
                    JSONObject json = jParser.getJSONFromUrl_re(profile_url);

                    Log.v("account_settings", String.valueOf(json));
                    if (json != null) {
                        JSONArray countryItems = json.getJSONArray("countries");
                        try {
                            // Each entry adds its name and calling_code, with a missing value read
                            // as "". An entry that is not an object throws inside the inner try,
                            // which ends the loop but keeps the entries already added.
                            for (int i = 0; i < countryItems.length(); i++) {
                                JSONObject item = countryItems.optJSONObject(i);
                                countryCodes.add(new CountryCode(item.optString("name"),item.optString("calling_code")));
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both the adapter setup and the next stage depend on attachment, so a detached
            // fragment never starts GetAccountData.
            if(isAdded()){
                countryCodeArrayAdapter = new ArrayAdapter<CountryCode>(getActivity(), R.layout.my_spinner_item, countryCodes);
                countryCodeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                countryCodePhoneSpinner.setAdapter(countryCodeArrayAdapter);
                countryCodeArrayAdapter.notifyDataSetChanged();

                new GetAccountData().execute();

            }
        }
    }


    //Verify the phone no. for registered users.
    private class VerifyPhone extends AsyncTask<Void, Void, Void> {

        /**
         * The code is read from the field when the task object is created, which happens in the
         * click handler, so later typing does not change what is sent.
         */
        String code = codeEt.getText().toString(), url;
        List<NameValuePair> nameValuePairs;
        Boolean serverDown = false;
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // Posts the code as phone_verification_code to users/verify-phone/{userId}.json.
            url = Urls.BASE_URL + "users/verify-phone/" + userId + ".json";
            nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("phone_verification_code", "" + code));
            progressDialog.setMessage("Verifying");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                JSONObject jObj;

                JsonParser jsonParser = new JsonParser(getActivity());
                jObj = jsonParser.getJSONFromUrl(url, nameValuePairs);


                if (jObj != null) {

                    Log.d("Verify response:", jObj.toString());
                    JSONObject user = jObj.getJSONObject("user");
                    // The server's user.saved flag becomes phoneVerified. A JSONException is
                    // logged while serverDown stays false, so the earlier phoneVerified value
                    // decides what onPostExecute shows.
                    phoneVerified = user.getBoolean("saved");


                } else {
                    serverDown = true;
                }

            } catch (JSONException e) {
                Log.e("Problem in ", "Verify async");
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // A null response shows a generic snackbar. A readable response shows either the
            // verified state or "Wrong code!" on the code field.
            if (!serverDown) {
                if (phoneVerified == true) {
                    if (layoutCode.isErrorEnabled()) {
                        layoutCode.setErrorEnabled(false);
                    }

                    Snackbar.make(rootLayout, "Phone number verified", Snackbar.LENGTH_SHORT).show();
                    // On success, the code UI is swapped back to a locked phone field. The trimmed
                    // number is stored in the session, which GetAccountData prefers on later
                    // loads.
                    btnVerify.setVisibility(View.GONE);
                    btnResend.setVisibility(View.GONE);
                    layoutCode.setVisibility(View.GONE);
                    layoutPhone.setAnimation(slideIn);
                    if (layoutPhone.isErrorEnabled())
                        layoutPhone.setErrorEnabled(false);
                    layoutPhone.setVisibility(View.VISIBLE);
                    phoneEt.setEnabled(false);
                    session.setPhone(phoneEt.getText().toString().trim());
                    showCode.setVisibility(View.GONE);
                } else {
                    layoutCode.setError("Wrong code!");
                }
            } else {
                Snackbar.make(rootLayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
            }
        }
    }


    private class SendVerificationSms extends AsyncTask<Void, Void, Void> {
        Boolean serverDown = false;
        /**
         * sms_sent starts true but is overwritten by the server's flag or set to false on any
         * exception. serverDown covers a null response, and both must be clear for the code-entry
         * state to appear.
         */
        Boolean sms_sent = true;
        String mobile_no = "";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        ProgressDialog progressDialog = new ProgressDialog(getActivity());


        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Parameters are collected on the main thread from the current phone text and calling
            // code before the background request runs.
            nameValuePairs.add(new BasicNameValuePair("phone", phoneEt.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("phone_calling_code", String.valueOf(phone_calling_code)));
            nameValuePairs.add(new BasicNameValuePair("user_id", userId));

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JSONObject jObj;
            String url = Urls.BASE_URL + "users/send-verification-sms/" + userId + ".json";
            try {
                JsonParser jsonParser = new JsonParser(getActivity());
                jObj = jsonParser.getJSONFromUrl(url, nameValuePairs);
                if (jObj != null) {
                    JSONObject user = jObj.getJSONObject("user");
                    sms_sent = user.getBoolean("sendVerificationSms");
                    // The number in the confirmation snackbar comes from the server's response,
                    // not from the field.
                    mobile_no = jObj.getJSONObject("user").getString("phone");

                } else {
                    serverDown = true;
                }


            } catch (Exception e) {
                e.printStackTrace();
                sms_sent = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            // Success hides the phone row and verify button and shows the code field with resend
            // and verify, the same state as the "already have a code" link.
            if (!serverDown && sms_sent) {

                if (layoutPhone.isErrorEnabled()) {
                    layoutPhone.setErrorEnabled(false);
                }
                layoutPhone.setVisibility(View.GONE);
                btnVerifyNow.setVisibility(View.GONE);

                layoutCode.setAnimation(slideIn);
                layoutCode.setVisibility(View.VISIBLE);
                btnResend.setVisibility(View.VISIBLE);
                btnVerify.setVisibility(View.VISIBLE);
                btnResend.setAnimation(slideIn);
                btnVerify.setAnimation(slideIn);
                layoutPhone.animate();

                Snackbar snackbar = Snackbar.make(rootLayout, "Verification SMS sent to " + mobile_no, Snackbar.LENGTH_LONG);
                snackbar.show();

            } else {
                Snackbar.make(rootLayout, "SMS not sent! Please try again", Snackbar.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Posts the edited form to users/edit/{userId}.json. When the study level changed, it also
     * stores ids from the response and sends the user to the matching details screen. It reports
     * the outcome with a toast.
     */
    public class SaveAccount extends AsyncTask<Void, Void, Void> {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        Boolean serverDown = false;
        Boolean saved = false;

        @Override
        protected void onPreExecute() {

            // Parameters are read from the views in onPreExecute, on the main thread, because
            // doInBackground must not touch views.
            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            if (phoneEt.getText().toString() != "") {
                nameValuePairs.add(new BasicNameValuePair("phone", phoneEt.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("phone_calling_code", String.valueOf(phone_calling_code)));
            }
            nameValuePairs.add(new BasicNameValuePair("name", nameEt.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("address", addressEt.getText().toString()));
            // checkTextFields has already refused a city_id of -1, so this is an id picked from
            // the dropdown or one loaded with the profile.
            nameValuePairs.add(new BasicNameValuePair("city_id", String.valueOf(city_id)));

            // Gender is omitted when neither button is checked, which happens when the profile had
            // no "M" or "F".
            if (radioGroupGender.getCheckedRadioButtonId() == R.id.radio_male)
                nameValuePairs.add(new BasicNameValuePair("gender", "M"));
            else if (radioGroupGender.getCheckedRadioButtonId() == R.id.radio_female)
                nameValuePairs.add(new BasicNameValuePair("gender", "F"));

            // Birthdate parts are sent only after the picker was used. Their values are unpadded,
            // such as day "3" and month "7".
            if (isDateChanged == true) {
                nameValuePairs.add(new BasicNameValuePair("birthdate[year]", birth_year));
                nameValuePairs.add(new BasicNameValuePair("birthdate[month]", birth_month));
                nameValuePairs.add(new BasicNameValuePair("birthdate[day]", birth_day));
            }

            // The session's study level is updated before the request, so doInBackground's
            // session.isUnderGrad() reflects the new choice when it picks which profile object to
            // read.
            if(rdMasters.isChecked()){
                nameValuePairs.add(new BasicNameValuePair("interested_for", "M"));
                session.setIsUndergrad(false);
            } else if(rdUndergrad.isChecked()) {
                nameValuePairs.add(new BasicNameValuePair("interested_for", "U"));
                session.setIsUndergrad(true);
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = Urls.BASE_URL + "users/edit/" + userId + ".json";

            try {
                JsonParser jsonParser = new JsonParser(getActivity());

                JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);

                if (jsonObject != null) {
                    Log.d("Response AS:", jsonObject.toString());
                    saved = jsonObject.getJSONObject("user").getBoolean("saved");
                    // Extra data is read only when the level changed. Undergrad stores the
                    // undergrad_user_profile id. Masters stores user_id and copies the
                    // undergraduate institute, course and score fields.
                    if(isIntrestedForChanged){
                        if(session.isUnderGrad()){
                            session.setUndergradUserId(String.valueOf(jsonObject.getJSONObject("user").getJSONObject("undergrad_user_profile").getInt("id")));
                        } else {
                            JSONObject user_profile = jsonObject.getJSONObject("user").getJSONObject("user_profile");
                            session.setUserId(String.valueOf(user_profile.getInt("user_id")));
                            ug_score = user_profile.getString("ug_score");

                            JSONObject ug_college = user_profile.getJSONObject("undergrad_institute");
                            if (ug_college != null) {
                                ug_colg_name = ug_college.getString("name");
                                ug_colg = ug_colg_name + ", " + ug_college.getString("institute_city");
                            }
                            ug_course = user_profile.getJSONObject("undergrad_course").getString("name");

                            // The numeric ids have their own try, so one missing id keeps the
                            // earlier fields and leaves the rest at their previous values.
                            try {
                                colg_id = user_profile.getInt("ug_institute_id");
                                ug_course_id = user_profile.getInt("ug_course_id");
                                ug_score_key = user_profile.getInt("ug_score_key");
                                backlogs = user_profile.getInt("ug_backlogs");
                            } catch (JSONException exp) {
                                exp.printStackTrace();
                            }
                        }
                    }

                } else {
                    // A null response marks the server down. Any other exception leaves saved
                    // false, and both cases end in the "Something went wrong" toast.
                    serverDown = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // All UI work, including dismissing the dialog, happens only while the fragment is
            // still attached.
            if(isAdded()) {
                progressDialog.dismiss();
                if (!serverDown && saved) {
                    if (layoutName.isErrorEnabled()) {
                        layoutName.setErrorEnabled(false);
                    }

                    SessionManagement sessionManagement = new SessionManagement(getActivity());
                    sessionManagement.setIsAccountSaved(true);
                    // A saved account marks the session as saved and stores the trimmed name.
                    sessionManagement.setName(nameEt.getText().toString().trim());

                    // A changed level clears the task and opens HighSchoolDetails for undergrad,
                    // or UndergradDetails with fromAccountSettings set for masters, then finishes
                    // this activity.
                    if(isIntrestedForChanged){
                        if(sessionManagement.isUnderGrad()) {
                            Intent intent = new Intent(getContext(), HighSchoolDetails.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            Intent intent = new Intent(getContext(), UndergradDetails.class);
                            intent.putExtra("fromAccountSettings", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    Toast.makeText(getActivity(),"Settings Saved",Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), "Something went wrong! Try again", Toast.LENGTH_LONG).show();

                }
            }
        }
    }



    //Validate the phone no.
    @SuppressLint("StaticFieldLeak")
    public class ValidatePhone extends AsyncTask<String,Void,Void>{
        /**
         * Stays false unless the server answers with validPhone true. A null response or missing
         * key throws and is caught, so the number is then shown as "already in use".
         */
        boolean isPhoneValid = false;

        @Override
        protected Void doInBackground(String... strings) {
            String phone = strings[0];
            // The number is placed in the URL path and the user id in the query string.
            String url = "users/validate-phone/" + phone + ".json?user_id="+userId;
            try {
                url = Urls.BASE_URL + url;
                JsonParser jParser = new JsonParser(getActivity());

                JSONObject json = jParser.getJSONFromUrl_re(url);
                isPhoneValid = json.getBoolean("validPhone");


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A valid number turns green and enables "Verify now". Any other result turns it red,
            // disables the button and shows the in-use error.
            if (isPhoneValid) {
                if (layoutPhone.isErrorEnabled()) {
                    layoutPhone.setErrorEnabled(false);
                }
                phoneEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_300));
                btnVerifyNow.setEnabled(true);

            } else {
                phoneEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_300));
                btnVerifyNow.setEnabled(false);
                layoutPhone.setError("Phone no. already in use");
            }
        }
    }

    //Load the cities from server
    public class LoadAutocompleteCity extends AsyncTask<String, Void, Void> {

        /**
         * name, state and country are scratch values reused for each city while the label is
         * built.
         */
        String url, name = "", state = "", country = "";

        @Override
        protected void onPreExecute() {
            // The search term is appended in doInBackground once the activity is known to be
            // present.
            url = Urls.BASE_URL + "cities/search.json?name=";
        }

        @Override
        protected Void doInBackground(String... params) {
            String keyword = params[0];
            if (getActivity() != null)
                url += keyword;
            // Filled here off the main thread and swapped into cityList and cityId on it, so the
            // adapter and click listener in use never see a half-built list.
            final List<String> names = new ArrayList<>(), ids = new ArrayList<>();
            try {
                // Unlike the other tasks, this one builds its parser from the stored authKey and
                // email rather than from the activity.
                JsonParser jParser = new JsonParser(authKey, email);
                JSONObject allData = jParser.getJSONFromUrl_re(url);
                JSONArray cities = allData.getJSONArray("cities");
                // Each city becomes "name, state, country" with its id at the same index. For
                // example,
                // {"id":5,"name":"Pune","region":{"name":"Maharashtra","country":{"name":"India"}}}
                // adds "Pune, Maharashtra, India" and "5". A failure part-way through keeps the
                // pairs built so far.
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject c = cities.getJSONObject(i);
                    name = c.getString("name");

                    JSONObject region = c.getJSONObject("region");
                    state = region.getString("name");

                    country = region.getJSONObject("country").getString("name");
                    //Adding to list

                    names.add(name + ", " + state + ", " + country);

                    ids.add(c.getString("id"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // A cancelled task or a detached fragment publishes nothing. This is how clearing the
            // field discards a late search.
            if (getActivity() != null && !isCancelled())
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cityList = names;
                        cityId = ids;
                        adapterCity = new ArrayAdapter<String>(getActivity(),
                                R.layout.my_spinner_item, cityList);
                        // A new adapter is created over the new list rather than updating the old
                        // one, since cityList now points to a different object.
                        cityAutoText.setAdapter(adapterCity);


                        loadingCity.setVisibility(View.GONE);
                        adapterCity.notifyDataSetChanged();

                        cityAutoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                loadingCity.setVisibility(View.GONE);
                                // The picked position indexes cityId, so city_id becomes that
                                // city's numeric id and the city error clears.
                                city_id = Integer.parseInt(cityId.get(position));
                                if (layoutCity.isErrorEnabled())
                                    layoutCity.setErrorEnabled(false);
                            }
                        });
                    }
                });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

                // Refreshes the current adapter. The main-thread swap that builds it was posted
                // earlier from doInBackground.
                adapterCity.notifyDataSetChanged();

        }
    }


    /**
     * Second stage of loading. It reads users/view/{userUuid}.json, fills every form field and the
     * session's study level, and then reveals the form. Any failure replaces the screen with an
     * error fragment.
     */
    public class GetAccountData extends AsyncTask<Void, Void, Void> {

        String profile_url;
        Boolean serverDown = false;
        /**
         * These are task-local copies. address here shadows the fragment's field, while user_name,
         * nickname, city, phone_calling_code and phoneVerified are written straight to the
         * fragment.
         */
        String genderString = "", address = "", birth_date = "", city_id_string, temp_country_code = "", intrestedFor="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null) {
                // If the activity is gone at this point, profile_url stays null and the request
                // below fails into the error path.
                profile_url = Urls.BASE_URL + "users/view/" + userUuid + ".json";
            }
            linearLayoutAccount.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                JsonParser jParser = new JsonParser(getActivity());
                JSONObject allData = jParser.getJSONFromUrl_re(profile_url);
                if (allData != null) {
                    JSONObject userData = allData.getJSONObject("user");

                    user_name = userData.getString("name");
                    genderString = userData.getString("gender");
                    birth_date = userData.getString("birthdate");
                    nickname = userData.getString("nickname");

                    city_id_string = userData.getString("city_id");
                    temp_country_code = userData.getString("phone_calling_code");
                    // optInt gives 0 when the code is missing or not numeric. temp_country_code
                    // keeps the raw text, which is only logged.
                    phone_calling_code = userData.optInt("phone_calling_code");
                    try{
                        // optString returns "" when interested_for is absent. That empty value
                        // later selects undergrad.
                        intrestedFor = userData.optString("interested_for");
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Keys read with get* must be present. A missing phone_verified, city or any
                    // other required key throws, which sets serverDown and leads to the error
                    // fragment.
                    phoneVerified = userData.getBoolean("phone_verified");

                    address = userData.getString("address");
                    JSONObject cityData = userData.getJSONObject("city");
                    city = cityData.getString("name");
                    Log.d("calling code", "from server - " + temp_country_code);

                } else {
                    serverDown = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                serverDown = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hides the loading animation first. The form itself stays hidden until every field is
            // filled.
            if(isAdded()){
                mivinorLoading.setVisibility(View.GONE);
                if (frameAnimation != null)
                    frameAnimation.stop();
            }
            if (!serverDown) {
                btnSave.setVisibility(View.VISIBLE);
                // Converts the server timestamp for display; for example,
                // "1990-01-15T00:00:00+0000" becomes "15 Jan, '90". If parsing fails, the label
                // keeps its current text and checkTextFields may then ask for a birthdate.
                SimpleDateFormat sdf_source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                SimpleDateFormat date_formatter = new SimpleDateFormat("d MMM, ''yy");
                try {
                    birth_date = date_formatter.format(sdf_source.parse(birth_date.trim()));
                    bdayText.setText(birth_date);
                } catch (ParseException e) {
                    Log.e("Birth date", "converting exception");
                    e.printStackTrace();
                }

                // JSON nulls arrive from getString as the text "null", so that text is treated as
                // no value.
                if (!user_name.equals("null")) {
                    nameEt.setText(user_name);
                }
                if (!email.equals("null")) {
                    emailEt.setText(email);
                } else {
                    emailEt.setText(null);
                }

                // A number stored in the session, as set by VerifyPhone, takes priority over the
                // phone field's current value.
                if(!TextUtils.isEmpty(session.getPhone()))
                    phone = session.getPhone();

                phoneEt.setText(phone);

                if (!nickname.equals("null")) {
                    nicknameAutotext.setText(nickname);
                    nicknameAutotext.setHint("Nickname");
                    nicknameAutotext.setEnabled(false);
                }

                try{
                    // Only "M", in any case, means masters; anything else, including "", means
                    // undergrad.
                    if (intrestedFor.equalsIgnoreCase("M")) {
                        session.setIsUndergrad(false);
                    } else {
                        session.setIsUndergrad(true);
                    }
                }catch (Exception e){e.printStackTrace();}

                // Checking a button fires the rgInterestedFor listener. Because the session was
                // updated just above, that listener sees no change and leaves
                // isIntrestedForChanged false.
                if(session.isUnderGrad()){
                    rdUndergrad.setChecked(true);
                } else {
                    rdMasters.setChecked(true);
                }

                // A verified number is read-only, and the country-code spinner and code link are
                // hidden. An unverified one keeps the phone row visible and shows "Not verified".
                if (phoneVerified == true) {
                    phoneEt.setText(phone);
                    phoneEt.setEnabled(false);
                    showCode.setVisibility(View.GONE);
                    countryCodePhoneSpinner.setVisibility(View.GONE);
                } else {
                    // The phone watcher is attached only after the number was set. Filling
                    // the field programmatically therefore does not trigger a validation request.
                    phoneEt.addTextChangedListener(phoneTextWatcher);
                    linearLayoutPhone.setVisibility(View.VISIBLE);
                }

                // city_id is set before the text so that the city watcher sees a chosen city and
                // starts no search. A "null" name or id leaves the field empty with no city
                // chosen.
                if (!city.equals("null") && city_id_string != null && !city_id_string.equals("null")) {
                    city_id = Integer.parseInt(city_id_string);
                    cityAutoText.setText(city);
                } else {
                    city_id = -1;
                }
                // Maps the server's gender letter to the radio buttons. Any other value leaves
                // both unchecked and gender at its previous value.
                if (genderString.equals("M")) {
                    gender = 1;
                    radioMale.setChecked(true);
                } else if (genderString.equals("F")) {
                    gender = 2;
                    radioFemale.setChecked(true);
                }

                if(session.isUnderGrad()){
                    rdUndergrad.setChecked(true);
                } else {
                    rdMasters.setChecked(true);
                }


                if(!address.equals("null")){
                    addressEt.setText(address);
                }
                linearLayoutAccount.setVisibility(View.VISIBLE);
                // An unverified number shows "Not verified" under the phone field. A verified one
                // also hides the "Verify now" button.
                if (phoneVerified == false) {
                    layoutPhone.setError("Not verified");
                } else {
                    btnVerifyNow.setVisibility(View.GONE);
                }

            } else {
                // A null or unreadable profile response replaces this screen with an error
                // fragment, using a different icon and text from the offline case.
                Fragment fragment = new ErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("errorAction", AccountSettingsFragment.class.getCanonicalName().toString());
                bundle.putString("errorIcon", "\uf0f4");
                // The error fragment gets this class's name as errorAction, along with its own
                // icon and the "something is wrong" text.
                bundle.putString("errorText", getActivity().getResources().getString(R.string.something_is_wrong));

                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
            }

        }
    }

    //Calendar
    private Calendar calendar;

    /**
     * Receives the picked date, shows it in the label and stores unpadded parts for SaveAccount.
     * The picker gives months from 0, hence the +1. For example, (1995, 6, 3) becomes "3-7-1995",
     * which displays as "3 Jul, '95" and stores day "3", month "7" and year "1995".
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthofYear, int date) {
            SimpleDateFormat formatter;
            Log.d("year", "" + year);
            monthofYear = monthofYear + 1;
            Log.d("month", "" + monthofYear);
            String string = date + "-" + monthofYear + "-" + year;
            formatter = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat new_format = new SimpleDateFormat("d MMM, ''yy");
            try {
                // The "dd-MM-yyyy" pattern still parses single-digit day and month fields, so the
                // unpadded string converts correctly. If parsing fails, the label keeps its old
                // text, but the parts and isDateChanged are still set below.
                Date d = (Date) formatter.parseObject(string);
                birth_date_value = new_format.format(d);
                bdayText.setText(birth_date_value);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            birth_day = String.valueOf(date);
            birth_month = String.valueOf(monthofYear);
            birth_year = String.valueOf(year);
            // From now on SaveAccount includes the birthdate parameters, for as long as this
            // fragment instance lives.
            isDateChanged = true;


        }


    };




}
