/*
 * Collects a loan request: the borrower's name and phone come from the session, and the form takes
 * a loan amount, co-borrower details and optional collateral details. onCreateView binds the
 * views, fills both spinners from string-array resources and sets icon-font glyphs; onViewCreated
 * wires the collateral switch, submit, help tooltips and the edit-name link. Submit runs
 * checkConstraints, which stops at the first invalid field, copies the field text into fragment
 * fields and starts SendDetails only when a network connection exists. SendDetails posts those
 * fields with the collateral flag and, on a saved reply, replaces the screen with LoanOrderDetails
 * carrying a formatted order id.
 */
package in.mivinor.fragments;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetLoanDetails extends Fragment {
    Spinner relationSpinner,collateralTypeSpinner;
    TextView inr_icon,rupee_icon,location_icon,rupeee_icon,coBorrowerTools,collateralTools;
    TextView submitBtn;
    EditText loanAmountET,annualIncomeET, estimatedValueET,coBorrowerCityET,coBorrowerNameET;
    TextInputLayout loanTILayout,coBorrowerCityTILayout,coBorrowerNameTILayout,annualIncomeTILayout,estimatedValueTILayout;
    SwitchCompat collateralSwitch;
    RelativeLayout optionalFirst,optionalSecond;
    LinearLayout hidablelayout;
    ScrollView rootLayout;
    /**
     * Filled by checkConstraints just before SendDetails starts, and read by that task from its
     * background thread; coBorrowerName is overwritten again from the server reply.
     */
    String name,contact,reqLoanAmt,collateralValue,coBorrowerIncome,coBorrowerCity,coBorrowerName,collateralType,coBorrowerReln;
    /**
     * 1 while the collateral switch is on and 0 while it is off; it gates the collateral checks
     * and is sent as has_collateral. The switch listener fires only on changes, so the value stays
     * 1 until the user first turns the switch off.
     */
    int collateral=1;
    TextView studentName,studentContact,editName,yesText,noText;
    ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_get_loan_details,
                container, false);

        Log.v("TAG","insidedetails");

        // The font asset path comes from a string resource; the icon TextViews below use this font
        // so that their text, taken from the fa_ and edit_icon string resources, renders as
        // glyphs.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_fontawesome));

        relationSpinner = view.findViewById(R.id.relationship_spinner);
        // Both spinners take their choices from string-array resources; checkConstraints treats a
        // selected item with empty text as not chosen.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.relationship_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationSpinner.setAdapter(adapter);

        collateralTypeSpinner = view.findViewById(R.id.collateraltype_spinner);
        ArrayAdapter<CharSequence> adapterSpinner = ArrayAdapter.createFromResource(getActivity(),
                R.array.collateral_type, android.R.layout.simple_spinner_item);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        collateralTypeSpinner.setAdapter(adapterSpinner);

        studentName = view.findViewById(R.id.student_name);
        studentContact = view.findViewById(R.id.student_contact);
        collateralTools = view.findViewById(R.id.toolstext);
        coBorrowerTools = view.findViewById(R.id.coborrowertools);
        editName = view.findViewById(R.id.editName);
        yesText = view.findViewById(R.id.yes_text);
        noText = view.findViewById(R.id.no_text);
        inr_icon = view.findViewById(R.id.inr_icon);
        rupee_icon = view.findViewById(R.id.rupee_icon);
        location_icon = view.findViewById(R.id.location_icon);
        rupeee_icon = view.findViewById(R.id.rupeee_icon);
        loanAmountET = view.findViewById(R.id.loanAmountET);
        annualIncomeET = view.findViewById(R.id.annualIncomeET);
        estimatedValueET = view.findViewById(R.id.estimatedValueET);
        coBorrowerCityET = view.findViewById(R.id.coBorrowerCityET);
        coBorrowerNameET = view.findViewById(R.id.coBorrowerNameET);
        submitBtn = view.findViewById(R.id.submitBtn);
        collateralSwitch = view.findViewById(R.id.collateralSwitch);
        optionalFirst = view.findViewById(R.id.collateralOptional1);
        hidablelayout = view.findViewById(R.id.hidableLayout);
        rootLayout = view.findViewById(R.id.rootLayout);
        loanTILayout = view.findViewById(R.id.loanTILayout);
        coBorrowerCityTILayout = view.findViewById(R.id.coBorrowerCityTILayout);
        coBorrowerNameTILayout = view.findViewById(R.id.coBorrowerNameTILayout);
        annualIncomeTILayout = view.findViewById(R.id.annualIncomeTILayout);
        estimatedValueTILayout = view.findViewById(R.id.estimatedValueTILayout);
        progressBar = view.findViewById(R.id.progressBarCheck);
        editName.setTypeface(font);
        inr_icon.setTypeface(font);
        coBorrowerTools.setTypeface(font);
        collateralTools.setTypeface(font);
        location_icon.setTypeface(font);
        rupeee_icon.setTypeface(font);
        rupee_icon.setTypeface(font);
        editName.setText(R.string.edit_icon);
        inr_icon.setText(R.string.fa_rupee);
        coBorrowerTools.setText(R.string.fa_question);
        collateralTools.setText(R.string.fa_question);
        location_icon.setText(R.string.fa_map_marker);
        rupee_icon.setText(R.string.fa_rupee);
        rupeee_icon.setText(R.string.fa_rupee);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManagement session = new SessionManagement(getActivity());
        studentName.setText(session.getUserName());
        studentContact.setText(session. getPhone());
        // Highlights the yes label at start to match collateral being 1.
        yesText.setTextColor(getResources().getColor(R.color.colorPrimary));
        collateralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on shows the collateral fields and colours yes as primary;
                // turning it off hides them, colours no as primary and greys yes. Hidden fields
                // keep their text.
                if(b==true)
                {
                    collateral=1;
                    hidablelayout.setVisibility(View.VISIBLE);
                    yesText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    noText.setTextColor(getResources().getColor(R.color.green_900));
                }
                else
                {
                    collateral=0;
                    hidablelayout.setVisibility(View.GONE);
                    yesText.setTextColor(getResources().getColor(R.color.grey_900));
                    noText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation and submission both happen in checkConstraints; nothing is sent
                // unless every check passes.
                checkConstraints();
            }
        });

        collateralTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 26, setTooltipText followed by performLongClick shows a tooltip
                // anchored to the icon; older versions show the same text in an AlertDialog.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    collateralTools.setTooltipText("Collateral is an asset that you can offer as a security for the loan. In most cases, providing collateral can get you a lower interest rate.");
                    collateralTools.performLongClick();
                }
                else
                {
                    AlertDialog.Builder builder
                            = new AlertDialog
                            .Builder(getContext(),R.style.MyAlertDialogStyle);
                    builder.setMessage("Collateral is an asset that you can offer as a security for the loan. In most cases, providing collateral can get you a lower interest rate.");
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        coBorrowerTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the collateral help icon, using the co-borrower text.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    coBorrowerTools.setTooltipText("Co-borrower is a person - such as a parent, close family member or friend - who pledges to pay back the loan if you do not.");
                    coBorrowerTools.performLongClick();
                }
                else
                {
                    AlertDialog.Builder builder
                            = new AlertDialog
                            .Builder(getContext(),R.style.MyAlertDialogStyle);
                    builder.setMessage("Co-borrower is a person - such as a parent, close family member or friend - who pledges to pay back the loan if you do not.");
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the activity's root content view and adds the change to the back stack,
                // so Back returns to this form; the result screen after submit replaces
                // fragContainer instead.
                AccountSettingsFragment accountSettingsFragment = new AccountSettingsFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content,accountSettingsFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

    }

    /**
     * Only the first failing field gets an error and focus, in this order: loan amount,
     * co-borrower name, income, relationship, city, collateral type, collateral value.
     * Integer.valueOf throws on non-digits or anything above 2147483647. The NumberFormatException
     * catch shows a snackbar for that.
     */
    private void checkConstraints() {
        try {
            // Worked example: 99999 fails and 100000 passes, since the test is less than 100000;
            // an empty box fails before Integer.valueOf runs because || short-circuits.
            if(loanAmountET.getText().toString()==null||loanAmountET.getText().toString().isEmpty()||Integer.valueOf(loanAmountET.getText().toString())<100000)
            {
                loanTILayout.setError("The amount should be greater than 100000");
                loanAmountET.requestFocus();
            }
            else{
                // Clears the error left by an earlier failed submit once this field passes; each
                // later branch does the same for its own field.
                loanTILayout.setError("");
                if( coBorrowerNameET.getText().toString()==null||coBorrowerNameET.getText().toString().isEmpty())
                {
                    coBorrowerNameTILayout.setError("Required field");
                    coBorrowerNameET.requestFocus();
                }
                else
                {
                    coBorrowerNameTILayout.setError("");
                    // The same range rule as the loan amount, applied to the co-borrower's annual
                    // income.
                    if(annualIncomeET.getText().toString()==null||annualIncomeET.getText().toString().isEmpty()||Integer.valueOf(annualIncomeET.getText().toString())<100000)
                    {
                        annualIncomeTILayout.setError("The amount should be greater than 100000");
                        annualIncomeET.requestFocus();
                    }
                    else
                    {
                        annualIncomeTILayout.setError("");
                        // A spinner failure shows the generic Fill all details snackbar through
                        // showError(0) and moves no focus, unlike the text fields.
                        if(relationSpinner.getSelectedItem().toString()==null||relationSpinner.getSelectedItem().toString().isEmpty())
                        {

                            showError(0);
                        }
                        else
                        {
                            if(coBorrowerCityET.getText().toString()==null||coBorrowerCityET.getText().toString().isEmpty())
                            {
                                coBorrowerCityTILayout.setError("Required field");
                                coBorrowerCityET.requestFocus();
                            }
                            else
                            {
                                coBorrowerCityTILayout.setError("");
                                // Collateral fields are only required while the collateral switch is on
                                if((collateralTypeSpinner.getSelectedItem().toString()==null||collateralTypeSpinner.getSelectedItem().toString().isEmpty())&&collateral!=0)
                                {
                                    showError(0);
                                }
                                else
                                {
                                    // Only presence is checked here; the estimated value is never
                                    // parsed as a number, so any text passes. With the switch off,
                                    // an empty box is accepted and sent as an empty string.
                                    if((estimatedValueET.getText().toString()==null||estimatedValueET.getText().toString().isEmpty())&&collateral!=0)
                                    {
                                        estimatedValueTILayout.setError("Required field");
                                        estimatedValueET.requestFocus();
                                    }
                                    else {
                                        estimatedValueTILayout.setError("");
                                        // Values are copied into fields only in this branch, after
                                        // every check has passed. Collateral type and value are
                                        // copied even with the switch off, so the request carries
                                        // whatever the hidden controls still hold.
                                        reqLoanAmt = loanAmountET.getText().toString();
                                        collateralValue = estimatedValueET.getText().toString();
                                        coBorrowerIncome = annualIncomeET.getText().toString();
                                        coBorrowerCity = coBorrowerCityET.getText().toString();
                                        coBorrowerName = coBorrowerNameET.getText().toString();
                                        collateralType = collateralTypeSpinner.getSelectedItem().toString();
                                        coBorrowerReln = relationSpinner.getSelectedItem().toString();

                                        CheckNetworkConnection connection = new CheckNetworkConnection(getActivity());
                                        // Without a connection only a toast appears; the fields
                                        // stay filled, so the user can submit again.
                                        if(connection.haveNetworkConnection()){
                                            new SendDetails().execute();
                                        }else{
                                            Toast.makeText(getActivity(), "No internet connection found, please try again.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            Snackbar.make(rootLayout,"Enter a valid whole number amount",Snackbar.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Codes 5 and 7 show the amount-too-low snackbar, and every other code shows Fill all details;
     * each call also logs the code. The only calls shown pass 0.
     */
    public void showError(int error)
    {
        if(error==5||error==7)
        {
            Log.v("Snackbar",String.valueOf(error));
            Snackbar.make(rootLayout,"The amount should be greater than 100000",Snackbar.LENGTH_SHORT).show();

        }
        else
        {
            Log.v("Snackbar",String.valueOf(error));
            Snackbar.make(rootLayout,"Fill all details",Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides submit behind the progress bar, posts the form fields, reads the loanServiceOrder
     * object from the reply, then shows the order screen or an error snackbar.
     */
    private class SendDetails extends AsyncTask<Void, Void, Void> {
        String exists;
        String user_id;
        String required_amount;
        String relationship;
        String income;
        String city;
        String hasCollateral;
        String type;
        String value;
        String url = Urls.BASE_URL  + "loanServiceOrders/add.json";
        /**
         * Stays "false" unless the reply's saved field is read, so a null reply, a missing
         * loanServiceOrder or any exception leads to the error branch.
         */
        String savedValue = "false";
        /**
         * Created when the task is constructed in checkConstraints, on the main thread; it
         * supplies user_id for the request and name, phone and email for the result screen.
         */
        SessionManagement sessionManagement = new SessionManagement(getActivity());
        String order_id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            submitBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JsonParser jsonParser = new JsonParser(getActivity());
            JSONObject json = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", sessionManagement.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("required_amount", reqLoanAmt));
            nameValuePairs.add(new BasicNameValuePair("coborrower_name", coBorrowerName));
            nameValuePairs.add(new BasicNameValuePair("coborrower_income", coBorrowerIncome));
            nameValuePairs.add(new BasicNameValuePair("coborrower_relationship", coBorrowerReln));
            // Sent as "1" or "0", from the switch state at the time the request is built.
            nameValuePairs.add(new BasicNameValuePair("has_collateral", String.valueOf(collateral)));
            nameValuePairs.add(new BasicNameValuePair("coborrower_city", coBorrowerCity));
            nameValuePairs.add(new BasicNameValuePair("collateral_type", collateralType));
            nameValuePairs.add(new BasicNameValuePair("collateral_value", collateralValue));

            try
            {
                json = jsonParser.getJSONFromUrl(url, nameValuePairs);

                if (json != null) {
                    Log.v("yocketloan",json.toString());
                    Log.v("loanurl",url);
                    // optJSONObject returns null if loanServiceOrder is absent or not an object;
                    // the next optString then throws a NullPointerException, which the catch below
                    // handles with savedValue still "false". optString gives an empty string for
                    // each missing key.
                    JSONObject loanObject = json.optJSONObject("loanServiceOrder");
                    exists = loanObject.optString("exists");
                    user_id = loanObject.optString("user_id");
                    required_amount = loanObject.optString("required_amount");
                    // Assigns the fragment's coBorrowerName field, replacing the submitted name
                    // with the server's value.
                    coBorrowerName = loanObject.optString("coborrower_name");
                    relationship = loanObject.optString("coborrower_relationship");
                    income = loanObject.optString("coborrower_income");
                    city = loanObject.optString("coborrower_city");
                    hasCollateral = loanObject.optString("has_collateral");
                    type = loanObject.optString("collateral_type");
                    value = loanObject.optString("collateral_value");
                    order_id = loanObject.optString("id");
                    // onPostExecute compares this as text, so only the exact string "true" counts
                    // as success.
                    savedValue = loanObject.optString("saved");
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress bar is hidden in both outcomes; the submit button comes back only on
            // failure, because on success the form is replaced.
            progressBar.setVisibility(View.GONE);
            try {
                if (savedValue.equals("true")) {
                    Log.v("savedtrue","inside");
                    Snackbar.make(rootLayout, "Request Submitted", Snackbar.LENGTH_SHORT).show();
                    LoanOrderDetails loanOrderDetails = new LoanOrderDetails();
                    Bundle bundle = new Bundle();
                    bundle.putString("name",sessionManagement.getUserName());
                    bundle.putString("phone",sessionManagement.getPhone());
                    bundle.putString("email",sessionManagement.getUserEmail());
                    // Worked examples for the padding below: id 1234 becomes LS001234, 12345
                    // becomes LS012345, and 123 or 123456 get only the prefix, giving LS123 and
                    // LS123456.
                    int length = order_id.length();

                    // Prefix the order id with "LS", zero-padding short ids
                    if (length==4) {
                        order_id="LS00" + order_id;
                    } else if (length==5) {
                        order_id="LS0" + order_id;
                    } else {
                        order_id="LS" + order_id;
                    }

                    bundle.putString("order_id",order_id);
                    // The server's required_amount is prefixed with a rupee sign and a space; a
                    // missing value gives just the prefix.
                    bundle.putString("required_amount","₹ "+ required_amount);
                    loanOrderDetails.setArguments(bundle);

                    // Replaces fragContainer without a back-stack entry, so Back does not return
                    // to the submitted form.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragContainer,loanOrderDetails)
                            .commit();
                } else {
                    submitBtn.setVisibility(View.VISIBLE);
                    Snackbar.make(rootLayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e)
            {
                // Any exception here is only logged; the progress bar was already hidden at the
                // top of this method.
                e.printStackTrace();
            }
        }
    }
}
