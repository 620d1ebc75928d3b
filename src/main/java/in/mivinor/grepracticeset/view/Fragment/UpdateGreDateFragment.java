/*
 * Lets the user set a planned GRE date, either as a number of months ahead chosen in a spinner or
 * as a date picked directly. It then saves the date through the GRE API and opens GreMainFragment.
 * On view creation, getGreDetails looks for a stored date. If one exists it shows confirm mode
 * with UPDATE and CONFIRM buttons; otherwise it shows update mode with the spinner and SAVE. The
 * spinner and the picker both write the shared fields greDay, greMonth, greYear and
 * dateInPrefsFormat. updateGreDate sends those fields, and on success stores them in the session.
 * showActionProgress disables both buttons while a save or navigation runs.
 */
package in.mivinor.grepracticeset.view.Fragment;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.mivinor.R;
import in.mivinor.grepracticeset.api.GreAPI;
import in.mivinor.grepracticeset.api.UpdateGreDateResponse;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.GetTime;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateGreDateFragment extends Fragment {
    private static final String TAG = UpdateGreDateFragment.class.getName();

    Group updateGreViewGroup;
    Spinner spinnerMonth;
    TextView greDate;
    TextView tvMsg;
    TextView btnPrimary;
    TextView btnSecondary;
    ProgressBar actionProgress;
    /**
     * Hold the date to send, with the month one-based. They are filled from the stored date, the
     * spinner or the picker, and the last one to run wins.
     */
    int greDay = 0;
    int greMonth = 0;
    int greYear = 0;
    /**
     * dateInPrefsFormat holds the chosen date in the pattern yyyy-MM-dd'T'HH:mm:ssZ. After a
     * successful save it goes into the session; it stays null until the spinner or the picker sets
     * it.
     */
    String estimatedGreDate, dateInPrefsFormat;
    SharedPreferences prefs;
    TextView btnDate;
    private static final String PREF_NAME = "mivinor";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    int PRIVATE_MODE = 0;

    private SessionManagement sessionManagement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_update_gre_date, container, false);


        sessionManagement = new SessionManagement(getContext());

        spinnerMonth = (Spinner) view.findViewById(R.id.monthSpinner);
        tvMsg = (TextView) view.findViewById(R.id.msgText);
        greDate = (TextView) view.findViewById(R.id.gre_date_tv);
        btnPrimary = (TextView) view.findViewById(R.id.primary_card_button);
        btnSecondary = (TextView) view.findViewById(R.id.secondary_card_button);
        updateGreViewGroup = (Group) view.findViewById(R.id.confirm_gre_date_view_group);
        actionProgress = (ProgressBar) view.findViewById(R.id.progress_action_button);
        btnDate = (TextView) view.findViewById(R.id.btnDate);


        // getGreDetails reads the stored date from this file under the key "greDate".
        prefs = getActivity().getSharedPreferences(PREF_NAME, PRIVATE_MODE);


        // These are month offsets from now, not calendar months. onItemSelected adds the chosen
        // value to the current month.
        Integer[] month = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        ArrayAdapter<Integer> monthAdapter = new ArrayAdapter<Integer>(getActivity(),
                android.R.layout.simple_spinner_item, month);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerMonth.setAdapter(monthAdapter);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // Runs before the listeners are attached and picks confirm or update mode from the stored
        // date.
        getGreDetails();

        showActionProgress(false);

        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(spinnerMonth);

            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        // A Spinner also reports its initial selection after layout. By default this sets the
        // fields to one month ahead, replacing the values getGreDetails loaded.
        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reads the offset back from the item's text.
                int month = Integer.parseInt(parent.getItemAtPosition(position).toString());
                int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;  // Current Month - Adding 1 Because calendar.MONTH starts with 0 for January
                // Example: in month 11 with 3 chosen, month becomes 14. The check below turns that
                // into month 2 of next year.
                month = currentMonth + month;


                Calendar currentDate = Calendar.getInstance();
                String myFormat = "dd-MM-yyyy";
                String infoDate = "d MMM yyyy";
                String formatForPrefs = "yyyy-MM-dd'T'HH:mm:ssZ";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                SimpleDateFormat sdfInfoDate = new SimpleDateFormat(infoDate);
                SimpleDateFormat sdfForPrefs = new SimpleDateFormat(formatForPrefs);

                // The day starts as today's day. greMonth and greYear are reassigned below once
                // the year wrap is known.
                greDay = currentDate.get(Calendar.DAY_OF_MONTH);
                greMonth = month;
                greYear = currentDate.get(Calendar.YEAR);


                // Offsets are 1 to 12 and the current month is 1 to 12, so the sum is at most 24
                // and one subtraction of 12 always brings it back to 1 to 12.
                if (month > 12) {
                    greYear = currentDate.get(Calendar.YEAR) + 1;
                    month = month - 12;
                } else {
                    greYear = currentDate.get(Calendar.YEAR);
                }

                greMonth = month;
                // Today's day may not exist in that month (31 January plus one month), so it is
                // capped at the month's last day, as Calendar.add does.
                currentDate.set(greYear, month - 1, 1);
                greDay = Math.min(greDay, currentDate.getActualMaximum(Calendar.DAY_OF_MONTH));

                // Numbers are not zero-padded, for example day 5 and month 2 give "5-2-" followed
                // by the year. The dd-MM-yyyy parser still accepts single digits.
                String dateBuilder = "" + greDay + "-" + month + "-" + greYear;

                try {
                    // The button shows the short readable form. The stored form gets midnight
                    // local time plus the zone offset.
                    btnDate.setText(sdfInfoDate.format(sdf.parse(dateBuilder)));
                    dateInPrefsFormat = sdfForPrefs.format(sdf.parse(dateBuilder));


                } catch (ParseException e) {
                    e.printStackTrace();
                }


                Util.debugLog(TAG, "month:" + month);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Opens a date picker that starts at today and writes its result through dateSetListener.
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(getContext(), dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // The lower bound sits one second before now, so today stays selectable and
                // earlier days are blocked.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

    }

    /**
     * Splits the stored date into day, month and year by parsing the same string three times. Any
     * failure is only logged, and the fields keep their previous values (zero at first).
     */
    private void getGreDetails() {

        if (sessionManagement.getGreDate() != null) {
            showConfirmOrUpdateGreDate(1);
            String inputFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
            String dateFormat = "dd";
            String monthFormat = "MM";
            String yearFormat = "yyyy";
            String infoDate = GetTime.formatTime(prefs.getString("greDate", ""));
            SimpleDateFormat sdfInputFormat = new SimpleDateFormat(inputFormat);
            SimpleDateFormat sdfDateFormat = new SimpleDateFormat(dateFormat);
            SimpleDateFormat sdfMonthFormat = new SimpleDateFormat(monthFormat);
            SimpleDateFormat sdfYearFormat = new SimpleDateFormat(yearFormat);
            try {
                // Each part is taken by formatting the parsed Date with a one-field pattern and
                // converting the result to an int, so "07" becomes 7.
                int date = Integer.parseInt(sdfDateFormat.format(sdfInputFormat.parse(prefs.getString("greDate", ""))));
                int month = Integer.parseInt(sdfMonthFormat.format(sdfInputFormat.parse(prefs.getString("greDate", ""))));
                int year = Integer.parseInt(sdfYearFormat.format(sdfInputFormat.parse(prefs.getString("greDate", ""))));
                greDate.setText(GetTime.formatTime(prefs.getString("greDate", "")));


                greDay = date;
                greMonth = month;
                greYear = year;

                Util.debugLog(TAG, "DATE - Prefs " + greDay + " " + greMonth + " " + greYear);

            } catch (Exception e) {
                Util.debugLog(TAG, e.getLocalizedMessage());
            }

        } else {
            showConfirmOrUpdateGreDate(0);
        }
    }

    /**
     * A value of 1 selects confirm mode; any other value selects update mode. The listeners are
     * replaced on each call, because a view holds only one click listener, so old modes do not
     * linger.
     */
    private void showConfirmOrUpdateGreDate(int isToShowConfirm) {
        if (1 == isToShowConfirm) {
            updateGreViewGroup.setVisibility(View.GONE);
            tvMsg.setText("When do you plan to take the GRE?");
            btnPrimary.setText("UPDATE");
            btnSecondary.setText("CONFIRM");
            btnSecondary.setVisibility(View.VISIBLE);
            btnPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to update mode locally; no request is sent until SAVE is pressed.
                    showConfirmOrUpdateGreDate(0);

                }
            });
            btnSecondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionProgress(true);
                    openGreModule();
                }
            });
        } else {
            updateGreViewGroup.setVisibility(View.VISIBLE);
            greDate.setVisibility(View.GONE);
            tvMsg.setText("How much time are you willing to keep for your GRE prep!");
            btnPrimary.setText("SAVE");
            btnSecondary.setVisibility(View.GONE);
            btnPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionProgress(true);
                    updateGreDate();
                }
            });
        }
    }

    /**
     * true shows the spinner indicator and disables both buttons so a save cannot be sent twice;
     * false reverses this.
     */
    private void showActionProgress(boolean status) {
        if (status) {
            actionProgress.setVisibility(View.VISIBLE);
            btnPrimary.setEnabled(false);
            btnSecondary.setEnabled(false);
        } else {
            actionProgress.setVisibility(View.GONE);
            btnPrimary.setEnabled(true);
            btnSecondary.setEnabled(true);
        }
    }

    /**
     * Marks the date as confirmed, then replaces this fragment's container with GreMainFragment.
     * It needs the view to still be attached, because the container id comes from the view's
     * parent.
     */
    private void openGreModule() {
        sessionManagement.setIsGreDateConfirmed(true);
        GreMainFragment fragment = new GreMainFragment();
        FragmentManager fm = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so Back does not return to
        // this screen.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), fragment);
        fragmentTransaction.commit();
        showActionProgress(false);
    }

    /**
     * Sends the chosen day, month and year. The same values go into the map given to makeAPICall
     * and into the call's arguments. A local SessionManagement built from the activity is used
     * here and in the callback.
     */
    private void updateGreDate() {


        SessionManagement sessionManagement = new SessionManagement(getActivity());

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "" + sessionManagement.getUserId());
        params.put("gre_date[day]", "" + greDay);
        params.put("gre_date[month]", "" + greMonth);
        params.put("gre_date[year]", "" + greYear);
        Call<UpdateGreDateResponse> call = ApiClient.makeAPICall(getContext(), params).create(GreAPI.class).updateGreDate(sessionManagement.getUserId(), greDay, greMonth, greYear);

        call.enqueue(new Callback<UpdateGreDateResponse>() {
            @Override
            public void onResponse(Call<UpdateGreDateResponse> call, Response<UpdateGreDateResponse> response) {
                Util.debugLog("Update Gre date", response.toString());
                // Runs before any check, so the buttons are enabled again on every response.
                showActionProgress(false);
                if (response.isSuccessful()) {
                    boolean isSaved = response.body().getUserProfile().getSaved();
                    // The date is stored on any successful HTTP response, before isSaved is
                    // checked.
                    sessionManagement.setGreDate(dateInPrefsFormat);
                    Util.debugLog("Update Gre date - Saved", "" + isSaved);
                    // The screen may have been left or rotated while the request ran. The date is
                    // kept above, but there is no screen left to update.
                    if (!isAdded()) return;
                    if (isSaved) {
                        sessionManagement.setGreDate(dateInPrefsFormat);
                        Toast.makeText(getActivity(), "Gre Date updated!", Toast.LENGTH_LONG).show();
                        // Leaves this screen only after the server reports the date as saved.
                        openGreModule();

                    } else {
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }

                } else if (isAdded()) {
                    Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpdateGreDateResponse> call, Throwable t) {
                // Re-enables the buttons so the user can try again.
                showActionProgress(false);
                if (isAdded()) Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * DatePicker gives a zero-based month; it is shifted to one-based before it is stored. For
     * example, 0 becomes 1.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            greDay = dayOfMonth;
            month = month + 1;
            greMonth = month;
            greYear = year;

            Util.debugLog(TAG, "DATE - Picker " + greDay + " " + greMonth + " " + greYear);
            String myFormat = "dd-MM-yyyy";
            String infoDate = "d MMM yyyy";
            String formatForPrefs = "yyyy-MM-dd'T'HH:mm:ssZ";

            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            SimpleDateFormat sdfInfoDate = new SimpleDateFormat(infoDate);
            SimpleDateFormat sdfForPrefs = new SimpleDateFormat(formatForPrefs);

            // Built in the same unpadded day-month-year form as the spinner path, so both paths
            // share the same parse patterns.
            String dateBuilder = "" + dayOfMonth + "-" + month + "-" + year;

            try {
                btnDate.setText(sdfInfoDate.format(sdf.parse(dateBuilder)));
                dateInPrefsFormat = sdfForPrefs.format(sdf.parse(dateBuilder));
                Util.debugLog(TAG, dateBuilder);


            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    };
}
