/*
 * Shows the education loan screen and, for a logged-in user, first asks the server whether a loan
 * order already exists. onCreateView wires the buttons, reads the app version and starts
 * CheckLoanStatus. That task hides both action buttons and parses the order record on a background
 * thread. Its onPostExecute then either brings back the intro text with the feedback button, or
 * replaces the main container with LoanOrderDetails, passing the order fields in a Bundle. The
 * feedback button runs SendFeedback, which posts a LoanServiceOrder event and opens LoanAssistance
 * when the server reports it saved. Logged-out users see only the sign-up button, which opens the
 * login screen.
 */
package in.mivinor.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import in.mivinor.LoanAssistance;
import in.mivinor.R;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyEduLoanFragment extends Fragment {
    SharedPreferences prefs;
    SessionManagement sessionManagement;
    /**
     * Set only in the logged-in branch of onCreateView; both the feedback message and the posted
     * app_version read it, and the feedback button is only made visible in that same branch.
     */
    String version;
    TextView feedbackButton, signUpButton, loanTextView;
    RelativeLayout rootLayout;
    LinearLayout textLayout;
    TextView introText, benefitsBtn;
    /**
     * progressBar covers the feedback post, while progressBarCheck covers the order status check.
     */
    ProgressBar progressBar, progressBarCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_buy_edu_loan, container, false);
        getActivity().setTitle("Education Loan");
        // SendFeedback reads the user id from this session instance, so it must be created before
        // any button can start that task.
        sessionManagement = new SessionManagement(getActivity());

        feedbackButton = (TextView) rootView.findViewById(R.id.btnSendFeedback);
        signUpButton = (TextView) rootView.findViewById(R.id.signUpButton);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarMain);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootLayout);
        textLayout = (LinearLayout) rootView.findViewById(R.id.textLayout);
        introText = (TextView) rootView.findViewById(R.id.loan_intro);
        progressBarCheck = (ProgressBar) rootView.findViewById(R.id.progressBarCheck);
        benefitsBtn = (TextView) rootView.findViewById(R.id.benefitsBtn);
        loanTextView = (TextView) rootView.findViewById(R.id.loan_works);


        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginMainActivity.class));
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The connection is checked on each tap, so a lost connection gives a toast and no
                // task is started.
                if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                    Log.v("LOAN", "inside");

                    // The posted fields themselves are built in doInBackground from version and
                    // the session's user id.
                    new SendFeedback().execute("From Education Loan \n\nVersion Number:: " + version);
                } else {
                    Toast.makeText(getActivity(), "No internet connection found, please try again.", Toast.LENGTH_LONG).show();
                }

            }
        });

        benefitsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getResources().getString(R.string.loan_benefits))
                        .setCancelable(true)
                        .setTitle("Benefits of Loan Assistance")
                        .setPositiveButton("GOT IT !", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                // The button is fetched after show(), because AlertDialog creates its buttons only
                // once shown; its layout params are widened to MATCH_PARENT so the button spans
                // the dialog.
                Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                btn.setLayoutParams(layoutParams);
            }
        });

        introText.setText(getActivity().getResources().getString(R.string.loan_intro));


        // Login state picks which of the two buttons shows; for a logged-in user the status check
        // below hides both again until it finishes.
        if (sessionManagement.isLoggedIn()) {
            signUpButton.setVisibility(View.GONE);
            feedbackButton.setVisibility(View.VISIBLE);

            try {
                // The version name comes from the app's own package info; if that lookup throws,
                // the version string resource is used instead.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = getActivity().getString(R.string.version);
            }
            if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                // The status check hides both buttons while it runs. An isEmpty result of "true",
                // or a response without an order id, brings one of them back.
                new CheckLoanStatus().execute();
            } else {
                Toast.makeText(getActivity(), "No internet connection found, please try again.", Toast.LENGTH_LONG).show();
            }

        } else {
            feedbackButton.setVisibility(View.GONE);
            signUpButton.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    /**
     * Results are kept in the fields below: doInBackground writes them and onPostExecute reads
     * them on the main thread, which AsyncTask runs only after the background step returns.
     */
    private class CheckLoanStatus extends AsyncTask<Void, Void, Void> {

        String url = Urls.BASE_URL + "loanServiceOrders/view.json";
        /**
         * A separate session instance, used in onPostExecute to choose the visible button again.
         */
        SessionManagement sessionManagement = new SessionManagement(getActivity());
        String user_id, order_id, phone, required_amount, coBorrowerName, relationship, income, city, hasCollateral, value, type, created_at, userName, email;
        /**
         * Starts as an empty string rather than null, so the equals check in onPostExecute works
         * even when nothing was parsed.
         */
        String isEmpty = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            feedbackButton.setVisibility(View.GONE);
            signUpButton.setVisibility(View.GONE);
            progressBarCheck.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);


        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // A null result skips all parsing, so order_id stays null and onPostExecute takes
                // the no-order branch.
                JSONObject jsonObject = new JsonParser(getActivity()).getJSONFromUrl_re(url);

                if (jsonObject != null) {


                    Log.v("serviceorder", String.valueOf(jsonObject));
                    // If loanOrder is missing, optJSONObject returns null and the next line throws
                    // before order_id is set, so the catch below ends parsing and the no-order
                    // layout is shown.
                    JSONObject loanOrder = jsonObject.optJSONObject("loanServiceOrder");
                    isEmpty = loanOrder.optString("isEmpty");

                    order_id = loanOrder.optString("id");
                    required_amount = loanOrder.optString("required_amount");

                    // The co-borrower, collateral and user fields are read from nested objects, in
                    // that order; an exception partway keeps the fields already read.
                    JSONObject co_borrower = loanOrder.optJSONObject("coborrower_details");
                    coBorrowerName = co_borrower.optString("name");
                    relationship = co_borrower.optString("relationship");
                    income = co_borrower.optString("income");
                    city = co_borrower.optString("city");

                    hasCollateral = loanOrder.optString("has_collateral");

                    JSONObject collateralDetails = loanOrder.optJSONObject("collateral_details");

                    type = collateralDetails.optString("type");
                    value = collateralDetails.optString("value");


                    created_at = loanOrder.optString("created_at");


                    JSONObject user = loanOrder.optJSONObject("user");

                    user_id = user.optString("id");
                    userName = user.optString("name");
                    email = user.optString("email");
                    phone = user.optString("phone");


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Exceptions thrown while updating the views or swapping fragments are only printed.
            try {
                // The exact string "true", or no order id at all, means no order. Any other value
                // goes to the details branch.
                if (isEmpty.equals("true") || order_id == null) {
                    Log.v("serviceorder", "inside if");
                    // No-order branch: the check spinner goes away and the intro text returns.
                    progressBarCheck.setVisibility(View.GONE);

                    textLayout.setVisibility(View.VISIBLE);
                    // Login is checked again here, so the same button rule as onCreateView applies
                    // after the check.
                    if (sessionManagement.isLoggedIn()) {
                        signUpButton.setVisibility(View.GONE);
                        feedbackButton.setVisibility(View.VISIBLE);

                    } else {
                        feedbackButton.setVisibility(View.GONE);
                        signUpButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    Log.v("serviceorder", "inside else");
                    LoanOrderDetails loanOrderDetails = new LoanOrderDetails();
                    Bundle bundle = new Bundle();
                    // Worked padding: id 1234 becomes LS001234 and 12345 becomes LS012345; any
                    // other length, such as 123 or 123456, only gets the prefix, giving LS123 or
                    // LS123456.
                    int length = order_id.length();
                    String order_id_number;

                    // Zero-pad short ids after the "LS" prefix
                    if (length == 4) {
                        order_id_number = "LS00" + order_id;
                    } else if (length == 5) {
                        order_id_number = "LS0" + order_id;
                    } else {
                        order_id_number = "LS" + order_id;
                    }

                    bundle.putString("order_id", order_id_number);
                    // The amount field itself is changed to carry a currency sign and a space,
                    // e.g. 50000 becomes the sign followed by " 50000", before it is put in the
                    // bundle.
                    required_amount = "\u20b9 " + required_amount;
                    bundle.putString("required_amount", required_amount);
                    // Each value goes in under a fixed key, which LoanOrderDetails gets through
                    // setArguments.
                    bundle.putString("coBorrowerName", coBorrowerName);
                    bundle.putString("relationship", relationship);
                    bundle.putString("income", income);
                    bundle.putString("city", city);
                    bundle.putString("hasCollateral", hasCollateral);
                    bundle.putString("type", type);
                    bundle.putString("value", value);
                    bundle.putString("created_at", created_at);
                    bundle.putString("name", userName);
                    bundle.putString("phone", phone);
                    bundle.putString("email", email);

                    loanOrderDetails.setArguments(bundle);
                    progressBar.setVisibility(View.GONE);
                    // Replaces whatever sits in mainNavigationFragment, this fragment included,
                    // with the order details.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainNavigationFragment, loanOrderDetails).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Records a LoanServiceOrder behaviour event for the logged-in user; the Boolean result is the
     * server's saved flag.
     */
    private class SendFeedback extends AsyncTask<String, Void, Boolean> {


        String url = Urls.BASE_URL + "behaviorData/add.json";
        /**
         * Stays false unless a response reports saved as true, so a null response or a JSON error
         * makes the task return false.
         */
        boolean savedValue;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is hidden while the request runs, so it can't start a second post;
            // onPostExecute shows it again either way.
            feedbackButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            feedbackButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // bool comes from the primitive savedValue, so it is never null here.
            if (!bool) {
                // The toast is skipped when the fragment has no activity any more.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Sorry your request couldn't be processed, please try again.", Toast.LENGTH_LONG).show();
            } else {

                try {
                    Log.v("TAG", "HERE");
                    // On success the LoanAssistance activity is started from the host activity.
                    getActivity().startActivity(new Intent(getActivity(), LoanAssistance.class));
                    Log.v("TAG", "after");

                } catch (Exception e) {
                }
            }
        }


        @Override
        protected Boolean doInBackground(String... params) {

            // Three parameters are sent: user_id, event, and data as a JSON string.
            List<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("user_id", sessionManagement.getUserId()));

            postParameters.add(new BasicNameValuePair("event", "LoanServiceOrder"));


            // With version 2.1, data becomes {"device":"Android","app_version":"2.1"}; org.json's
            // put with a null value removes the key, so a null version leaves only device.
            JSONObject dataContent = new JSONObject();
            try {
                dataContent.put("device", "Android");

                dataContent.put("app_version", version);
                Log.d("response", "doInBackground: " + dataContent.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postParameters.add(new BasicNameValuePair("data", dataContent.toString()));


            JSONObject jsonObject = new JsonParser(getActivity()).getJSONFromUrl(url, postParameters);


            if (jsonObject != null) {
                try {
                    // getJSONObject and getBoolean throw when the key is missing or has the wrong
                    // type; that is caught and savedValue keeps its false.
                    JSONObject response = jsonObject.getJSONObject("behaviorData");
                    savedValue = response.getBoolean("saved");


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return savedValue;
        }

    }

}
