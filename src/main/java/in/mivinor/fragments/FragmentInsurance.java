/*
 * Shows the insurance screen, with controls chosen by login state: a logged-in user sees an FAQ
 * download and a buy button, and anyone else sees only a sign-up link that opens
 * LoginMainActivity. The FAQ link hands a PDF download to the system DownloadManager. The buy
 * button runs SendInsuranceBehaviorData, which posts a behavior event with the app version read in
 * onCreateView. A details web page opens only when the server reports the event saved.
 */
package in.mivinor.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.mivinor.R;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInsurance extends Fragment {
    TextView faqButton,  signupButton, insuranceButton;
    ProgressBar progressBar;
    SessionManagement sessionManagement;
    /**
     * Set in onCreateView only for a logged-in user, from the package version name or a string
     * resource fallback; SendInsuranceBehaviorData sends it as app_version.
     */
    String version;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance, container, false);
        faqButton = (TextView) view.findViewById(R.id.downloadFAQ);
        signupButton = (TextView) view.findViewById(R.id.signUpButton);
        insuranceButton = (Button) view.findViewById(R.id.buy_insurance);
        progressBar = view.findViewById(R.id.progressBarMain);
        sessionManagement = new SessionManagement(getActivity());

        getActivity().setTitle("Insurance");

        // Login state decides which of the FAQ and sign-up controls show; the later login check
        // makes the matching choice for the buy button.
        if(sessionManagement.isLoggedIn()){
            faqButton.setVisibility(View.VISIBLE);
            signupButton.setVisibility(View.GONE);
        }else{
            faqButton.setVisibility(View.GONE);
            signupButton.setVisibility(View.VISIBLE);
        }

        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://static.example/files/frequently-asked-questions-insurance.pdf";
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).mkdir();

                // The download runs in the system service rather than in this fragment, so it goes
                // on after the screen closes; the id returned by enqueue is not kept.
                DownloadManager downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDescription("Insurance FAQ");
                request.setTitle("Insurance FAQ");
                // The third argument is the file's path relative to the app's own external files
                // folder. The PDF is saved under the file name from the URL, inside the
                // DIRECTORY_DOWNLOADS subfolder.
                request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
                // Shows a system notification while the download runs and keeps it after
                // completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                downloadManager.enqueue(request);
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                startActivity(intent);
            }
        });

        insuranceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on each click, since an AsyncTask instance can execute
                // only once; onPreExecute hides this button, so a second run cannot start until
                // the first finishes.
                new SendInsuranceBehaviorData().execute();
            }
        });

        if(sessionManagement.isLoggedIn()){
            signupButton.setVisibility(View.GONE);
            insuranceButton.setVisibility(View.VISIBLE);
            try {
                PackageManager manager = getActivity().getPackageManager();
                PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                // The version name comes from the installed package; on NameNotFoundException the
                // version string resource is used instead.
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = getActivity().getString(R.string.version);
            }
        }else{
            insuranceButton.setVisibility(View.GONE);
            signupButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Hides the buy button behind a progress bar, posts the event off the main thread, then
     * restores the button and either opens the details page or shows a toast.
     */
    private class SendInsuranceBehaviorData extends AsyncTask<String, Void, Boolean> {
        String url = Urls.BASE_URL + "behaviorData/add.json";
        /**
         * Defaults to false and is set only when the response has behaviorData.saved, so a null
         * response or any JSONException yields false.
         */
        boolean savedValue;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            insuranceButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            insuranceButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if(!result) {
                // The toast is skipped if the fragment is no longer attached to an activity when
                // the request returns.
                if(getActivity() != null)
                    Toast.makeText(getActivity(), "Sorry your request couldn't be processed, please try again.", Toast.LENGTH_LONG).show();
            } else{
                // Any exception from building or launching the view intent, such as no app able to
                // open the link, is swallowed, and only the restored button remains.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example/fs/insurance-details-23?utm_source=app&utm_medium=android-app"));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                }
            }

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            JsonParser jsonParser = new JsonParser(getActivity());
            JSONObject json = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The request carries three form fields: user_id, event with the fixed value
            // InsuranceService, and data holding a JSON string.
            nameValuePairs.add(new BasicNameValuePair("user_id", sessionManagement.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("event", "InsuranceService"));

            JSONObject jsonObject = new JSONObject();
            try {
                // data comes out as {"device":"Android","app_version":<version>}; when version is
                // null, org.json's put drops the app_version key and only device is left.
                jsonObject.put("device", "Android");
                jsonObject.put("app_version", version);
                Log.d("response", "doInBackground: "+ jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            nameValuePairs.add(new BasicNameValuePair("data", jsonObject.toString()));

            try {
                json = jsonParser.getJSONFromUrl(url, nameValuePairs);

                if(json != null)
                {
                    // getJSONObject and getBoolean throw JSONException when behaviorData or saved
                    // is missing or of the wrong type, and the catch below turns that into a false
                    // result.
                    JSONObject behaviorObject = json.getJSONObject("behaviorData");
                    savedValue = behaviorObject.getBoolean("saved");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return savedValue;
        }
    }
}
