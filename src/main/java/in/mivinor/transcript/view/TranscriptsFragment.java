/*
 * Hosts the transcript screen as two tabs, Apply and My Orders, in a ViewPager backed by
 * TranscriptPagerAdapter, and can open on the orders tab when its arguments ask for it. When
 * attached it checks the session. A logged-in, connected user triggers a background behaviour
 * report, while a logged-out user gets a sign-up redirect fragment added over the root layout. It
 * also adds a policy menu whose item opens TranscriptPolicyActivity.
 */
package in.mivinor.transcript.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.mivinor.R;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.transcript.adapter.TranscriptPagerAdapter;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TranscriptsFragment extends Fragment {

    View rootLayout;
    SessionManagement sessionManagement;
    TabLayout tabLayout;
    ViewPager transcriptViewPager;
    TranscriptPagerAdapter transcriptPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transcript, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        tabLayout = view.findViewById(R.id.transcripts_tablayout);
        transcriptViewPager = view.findViewById(R.id.transcripts_view_pager);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Send Transcripts");
        tabLayout.addTab(tabLayout.newTab().setText("Apply"));
        tabLayout.addTab(tabLayout.newTab().setText("My Orders"));

        // The adapter is given the tab count, 2 here, so its page count matches the tabs just
        // added; the two listeners below keep swipes and tab taps in step in both directions.
        transcriptPagerAdapter = new TranscriptPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        transcriptViewPager.setAdapter(transcriptPagerAdapter);
        transcriptViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(transcriptViewPager));
        // With showOrders true the pager animates to index 1, the My Orders tab; with it false it
        // jumps to index 0; with no arguments the pager stays on its default first page.
        if(getArguments() != null) {
            if(getArguments().getBoolean("showOrders", false)) {
                transcriptViewPager.setCurrentItem(1, true);
            } else {
                transcriptViewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Built here because onAttach runs before onCreate and onCreateView, and SendFeedback
        // later reads this field from its background thread.
        sessionManagement = new SessionManagement(context);

        if(sessionManagement.isLoggedIn() && Util.isConnected(context)) {
            // The string passed becomes app_version in the report. A logged-in user with no
            // connection gets neither the report nor the redirect.
            new SendFeedback().execute("8.2.14");
        } else {
            if(!sessionManagement.isLoggedIn()) {
                Fragment signUpRedirectFragment = new SignUpRedirectFragment();
                Bundle bundle = new Bundle();
                bundle.putString("description", "Send Transcripts when by Sign up");
                bundle.putString("fragment", "Transcript");
                signUpRedirectFragment.setArguments(bundle);
                // Uses the fragment manager this fragment belongs to, not the child manager;
                // commit is asynchronous, so the add executes after onAttach returns.
                getFragmentManager().beginTransaction()
                        .add(R.id.rootLayout, signUpRedirectFragment)
                        .commit();
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_transcript_policy, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the home item as handled, with no action taken here.
        if (id == android.R.id.home) {
            return true;
        }

        if(id == R.id.transcripts_policy) {
            Intent transcriptPolicyIntent = new Intent(getActivity(), TranscriptPolicyActivity.class);
            startActivity(transcriptPolicyIntent);
        }

        // The policy item also reaches this line, so it starts the activity and then still returns
        // whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }

    // Reports the "MailServiceOrder" behaviour event for the logged-in user.
    private class SendFeedback extends AsyncTask<String, Void, Boolean> {
        /**
         * The request goes to the behaviorData add endpoint with a form body of user_id, event and
         * data.
         */
        String url = Urls.BASE_URL + "/behaviorData/add.json";
        /**
         * Stays false unless the response holds behaviorData.saved, so a null response or a
         * missing field reports false.
         */
        boolean savedValue ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String versionValue = strings[0];

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_id", sessionManagement.getUserId()));
            params.add(new BasicNameValuePair("event", "MailServiceOrder"));

            // data becomes a JSON string such as {"device":"Android","app_version":"8.2.14"} for
            // the version passed in onAttach.
            JSONObject data = new JSONObject();
            try {
                data.put("device", "Android");
                data.put("app_version", versionValue);
                Log.d("response", "doInBackground: "+data.toString());
            } catch ( JSONException e) {
                e.printStackTrace();
            }

            params.add(new BasicNameValuePair("data", data.toString()));

            JsonParser jsonParser = new JsonParser(sessionManagement.getAuthKey(), sessionManagement.getUserEmail());
            JSONObject jsonObject = jsonParser.getJSONFromUrl(url, params);

            if(jsonObject != null) {
                Log.d("response", "is "+jsonObject.toString());
                try {
                    savedValue = jsonObject.getJSONObject("behaviorData").getBoolean("saved");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The returned value reaches only onPostExecute, which does nothing beyond the
            // superclass call.
            return savedValue;
        }
    }
}
