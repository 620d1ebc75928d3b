/*
 * Shows the Buy Forex screen, with a sign-up button for logged-out users and a feedback button for
 * logged-in ones. When a connection exists, tapping feedback runs SendFeedback, which posts a
 * ForexServiceOrder event with the session user id and app version. On success it replaces the
 * main container with a LoadWebViewFragment titled Buy Forex. The version is read in
 * onCreateView's logged-in branch, the only branch that shows the button starting the task.
 */
package in.mivinor.fragments;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class BuyForexFragment extends Fragment {
    SharedPreferences prefs;
    SessionManagement sessionManagement;
    /**
     * Filled only for logged-in users; the posted app_version and the feedback message both read
     * it.
     */
    String version;
    TextView feedbackButton, signUpButton;

    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_buy_forex, container, false);
        getActivity().setTitle("Buy Forex");
        sessionManagement = new SessionManagement(getActivity());
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarMain);
        feedbackButton = (TextView) rootView.findViewById(R.id.btnSendFeedback);
        signUpButton = (TextView) rootView.findViewById(R.id.signUpButton);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connection is checked on each tap, so going offline gives a toast and no
                // task is started.
                if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {

                    new SendFeedback().execute("From Buy Forex \n\nVersion Number:: " + version);
                } else {
                    Toast.makeText(getActivity(), "No internet connection found, please try again.", Toast.LENGTH_LONG).show();
                }

            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginMainActivity.class));
            }
        });


        // Only one of the two buttons is visible, chosen by the stored login state.
        if (sessionManagement.isLoggedIn()) {
            signUpButton.setVisibility(View.GONE);
            feedbackButton.setVisibility(View.VISIBLE);

            try {
                // Version name comes from the app's own package info; if that lookup throws, the
                // version string resource is used.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = getActivity().getString(R.string.version);
            }
        } else {
            feedbackButton.setVisibility(View.GONE);
            signUpButton.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    private class SendFeedback extends AsyncTask<String, Void, Boolean> {


        String url = Urls.BASE_URL + "behaviorData/add.json";
        /**
         * Stays false unless the response reports saved as true, so a null response or a JSON
         * error returns false.
         */
        boolean savedValue;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding the button during the post keeps a second tap from starting another request.
            feedbackButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            feedbackButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // bool is boxed from the primitive savedValue, so it is never null here.
            if (!bool) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Sorry your request couldn't be processed, please try again.", Toast.LENGTH_LONG).show();
            } else {

                try {
                    // When the event is saved, the main container is replaced. A failure is
                    // logged and an error message is shown while the activity is still there.
                    LoadWebViewFragment loadWebViewFragment = new LoadWebViewFragment("https://app.example/services/forex?utm_source=app&utm_medium=menu&utm_campaign=AppMenuFooter","Buy Forex");
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainNavigationFragment, loadWebViewFragment).commit();

                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast is skipped if the fragment is no longer attached to an activity.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Sorry your request couldn't be processed, please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }


        @Override
        protected Boolean doInBackground(String... params) {

            List<NameValuePair> postParameters = new ArrayList<>();
            // Three parameters go out: user_id, the ForexServiceOrder event, and data as a JSON
            // string.
            postParameters.add(new BasicNameValuePair("user_id", sessionManagement.getUserId()));

            postParameters.add(new BasicNameValuePair("event", "ForexServiceOrder"));


            // With version 3.0, data becomes {"device":"Android","app_version":"3.0"}; org.json's
            // put with null removes the key instead.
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
                    // A missing behaviorData object or saved flag throws; that is caught, so the
                    // task returns false.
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
