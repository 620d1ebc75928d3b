/*
 * Lets the user pick universities from a server-backed autocomplete and sends the IDs of two or
 * more of them to a comparison screen. Each edit to the search field is debounced by 500 ms
 * through the shared handler before AutoCompleteUniviersitiesForComparing fetches matches in the
 * background and, on the UI thread, refills the parallel lists suggest, suggestID, univState and
 * univCountry. Tapping a suggestion appends a row to mUniversityRowItem and its ID to
 * selectedUnivIDs, two lists kept index-aligned so a right swipe can drop the same position from
 * both. A dialog lets the user report a missing university, which SendRequest posts to the
 * contact-messages endpoint.
 */
package in.mivinor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.UnivComparerOutput;
import in.mivinor.adapter.AdapterUniversityRecylcerView;
import in.mivinor.model.UniversityRowItem;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityComparer extends Fragment {
    /**
     * Placeholder view shown while no universities are chosen; hidden when a search starts and
     * shown again after the last row is swiped away.
     */
    View initialLayout;
    TextView hint,needHelp;
    /**
     * Pending debounced action, either a search or a cancel. It is replaced on each edit, so
     * removeCallbacks only ever drops the most recent one.
     */
    Runnable myRunnable;
    AutoCompleteUniviersitiesForComparing searchTask;
    Handler handler = new Handler();
    /**
     * suggest backs the dropdown adapter and must stay index-aligned with suggestID, univState and
     * univCountry. selectedUnivs is created but never filled here.
     */
    List<String> suggest = new ArrayList<>(),selectedUnivs;

    AutoCompleteTextView autoCompleteTextView;
    ArrayAdapter<String> adapter;
    TextView compareBtn;

    RecyclerView mRecyclerView;

    /**
     * selectedUnivIDs holds one ID per entry in mUniversityRowItem, in the same order, and is the
     * list handed to the comparison screen.
     */
    List<Integer> suggestID,selectedUnivIDs;
    List<String> univState,univCountry;
    String TAG=UniversityComparer.class.getSimpleName();

    CheckNetworkConnection checkNetworkConnection;

    List<UniversityRowItem> mUniversityRowItem = new ArrayList<>();

    JsonParser parser;
    AdapterUniversityRecylcerView adapterUniversityRecylcerView;

    RecyclerView.LayoutManager manager;
    private String SERVER_URL;

    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.univ_comparer,container,false);
        autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.auto_univ_compare);
        compareBtn = (TextView) view.findViewById(R.id.btnCompare);
        needHelp = view.findViewById(R.id.needHelp);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerListCompare);
        manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        initialLayout = view.findViewById(R.id.initLayoutUnivComp);
        hint = (TextView) view.findViewById(R.id.comparerHintText);

        SERVER_URL = Urls.BASE_URL;
        parser=new JsonParser(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lists are created here rather than at declaration, so a new view starts with empty
        // suggestion data.
        suggestID = new ArrayList<>();
        univCountry = new ArrayList<>();
        univState = new ArrayList<>();

        final SessionManagement sessionManagement = new SessionManagement(getActivity());

        getActivity().setTitle("University Comparer");

        checkNetworkConnection = new CheckNetworkConnection(getActivity());
        // With no connection the fragment replaces itself with an error screen. The listeners
        // below are still attached to the view being replaced.
        if (!checkNetworkConnection.haveNetworkConnection()) {
            ErrorFragment errorFragment = new ErrorFragment();
            Bundle errorBundle = checkNetworkConnection.showErrorFragment(0, UniversityComparer.class);
            errorFragment.setArguments(errorBundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainNavigationFragment, errorFragment)
                    .commit();
        }

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {

            String inp;

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {
                // Drops the search queued by the previous keystroke, so only text left unchanged
                // for 500 ms reaches the server.
                handler.removeCallbacks(myRunnable);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                inp = editable.toString();

                inp=inp.trim();

                // Searches need at least two non-space characters. A single character neither
                // searches nor cancels, so an earlier search can still finish and update the
                // suggestions.
                if(inp.length()>1) {
                    needHelp.setVisibility(View.VISIBLE);
                    needHelp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showUniversityNotAvailableDialog();
                        }
                    });

                    // A new adapter over the shared suggest list is bound on each qualifying edit.
                    // onPostExecute later refreshes it in place with notifyDataSetChanged.
                    adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, suggest);
                    autoCompleteTextView.setAdapter(adapter);


                    if (checkNetworkConnection.haveNetworkConnection()) {

                        // The runnable reads inp when it fires. Because the watcher instance is
                        // reused, a later edit that overwrites inp also removes this runnable
                        // first, so the text searched is the text that was current 500 ms earlier.
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                searchTask = new AutoCompleteUniviersitiesForComparing();
                                searchTask.execute(inp);

                            }
                        };
                        handler.postDelayed(myRunnable, 500);
                    } else {
                        Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_LONG).show();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }


                }else if(inp.length() == 0){
                    // Clearing the field cancels a running search after the same delay instead of
                    // starting a new one.
                    myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (searchTask != null) searchTask.cancel(true);
                        }
                    };

                    handler.postDelayed(myRunnable, 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        selectedUnivIDs = new ArrayList<>();
        selectedUnivs = new ArrayList<>();
        adapterUniversityRecylcerView =new AdapterUniversityRecylcerView(getContext(),mUniversityRowItem,-1);
        mRecyclerView.setAdapter(adapterUniversityRecylcerView);

        compareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comparison needs at least two selected universities. With zero or one, only
                // a toast is shown.
                if(mUniversityRowItem.size()<2){
                    Toast.makeText(getContext(),"Add at least two universities to compare",
                            Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(getActivity(), UnivComparerOutput.class);
                    // Cancelling stops a late search result from changing this screen after the
                    // user has moved on.
                    if (searchTask != null) searchTask.cancel(true);

                    // The cast holds because selectedUnivIDs is always created as an ArrayList in
                    // onViewCreated.
                    intent.putIntegerArrayListExtra("univIDList", (ArrayList<Integer>) selectedUnivIDs);
                    getActivity().startActivity(intent);
                }

            }
        });

        //Swipe function
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // Both lists are trimmed at the same adapter position to keep rows and IDs
                // aligned. remove receives an int, so it removes by position, not by the Integer
                // value.
                mUniversityRowItem.remove(viewHolder.getAdapterPosition());
                selectedUnivIDs.remove(viewHolder.getAdapterPosition());

                adapterUniversityRecylcerView.notifyDataSetChanged();

                // Once the last row is gone, the placeholder returns and the hint is hidden.
                if(mUniversityRowItem.size() == 0){
                    hint.setVisibility(View.INVISIBLE);
                    initialLayout.setVisibility(View.VISIBLE);
                }


            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Searches universities by name in the background and filters out IDs already selected. It
     * stages the results in its own lists and copies them into the fragment's shared lists only on
     * the UI thread, so the dropdown adapter never sees a half-filled list. The Boolean result is
     * false on a null response or bad JSON, and true otherwise, even for zero matches.
     */
    class AutoCompleteUniviersitiesForComparing extends AsyncTask<String,Void,Boolean>{
        private JSONArray univArray;
        /**
         * Holds the last comparison result across the inner loop. It is read once per university
         * to decide whether to skip that entry.
         */
        private boolean isPresent=false;
        private String univName;
        private final ArrayList<String> tempArrayForAutoComplete=new ArrayList<>();
        private final List<Integer> ids = new ArrayList<>();
        private final List<String> states = new ArrayList<>(), countries = new ArrayList<>();
        /**
         * A copy of selectedUnivIDs taken on the UI thread, so doInBackground never reads the live
         * list while a tap or swipe changes it.
         */
        private List<Integer> selectedSnapshot;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initialLayout.setVisibility(View.GONE);
            selectedSnapshot = new ArrayList<>(selectedUnivIDs);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(isAdded()){
                // A failed fetch hides the keyboard and swaps in the error screen.
                // commitAllowingStateLoss avoids the exception a plain commit throws if the
                // activity has already saved its state by the time the result arrives.
                if(!aBoolean){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    ErrorFragment errorFragment = new ErrorFragment();
                    Bundle errorBundle = new CheckNetworkConnection(getActivity()).showErrorFragment(1, UniversityComparer.class);
                    errorFragment.setArguments(errorBundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainNavigationFragment, errorFragment)
                            .commitAllowingStateLoss();

                }else {

                    // Re-registered after every successful search. The dropdown puts the tapped
                    // name into the field before this runs, so that name is looked up in suggest
                    // to find its index in the parallel lists; other text falls back to position.
                    autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            try {
                                int index = suggest.indexOf(autoCompleteTextView.getText().toString());
                                // If the field text does not match any suggestion exactly, the
                                // dropdown position is used. For example, with suggest ["A Univ",
                                // "B Univ"] and a tap on the second entry, the field reads "B
                                // Univ" and indexOf returns 1.
                                if (index < 0) index = position;
                                UniversityRowItem universityRowItem = new UniversityRowItem(suggestID.get(index), suggest.get(index),
                                        univState.get(index), univCountry.get(index));
                                mUniversityRowItem.add(universityRowItem);
                                adapterUniversityRecylcerView.notifyDataSetChanged();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                needHelp.setVisibility(View.INVISIBLE);


                                // Clearing the text fires the TextWatcher with an empty string,
                                // which queues a cancel of any running search.
                                autoCompleteTextView.setText("");

                                // The ID is added after the row, matching the row order, so index
                                // i in both lists refers to the same university.
                                selectedUnivIDs.add(suggestID.get(index));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    // The hint reflects how many rows exist when the results arrive. With no
                    // matches it names the searched text; with one row it asks for another; with
                    // two or more it explains swipe-to-remove; otherwise it is hidden.
                    if (univArray.length() == 0) {
                        hint.setVisibility(View.VISIBLE);

                        hint.setText(Html.fromHtml("No results found for <b>\"" + univName + "\"</b>"));
                    } else if (mUniversityRowItem.size() == 1) {
                        hint.setText("Add at least two universities to compare");
                        hint.setVisibility(View.VISIBLE);
                    } else if (mUniversityRowItem.size() > 1) {
                        hint.setText("Swipe right to remove university");
                        hint.setVisibility(View.VISIBLE);
                    } else {
                        hint.setVisibility(View.INVISIBLE);
                    }

                    // The shared lists are replaced together in the same order so their indices
                    // stay aligned for the next tap.
                    suggest.clear();
                    suggest.addAll(tempArrayForAutoComplete);
                    suggestID.clear();
                    suggestID.addAll(ids);
                    univState.clear();
                    univState.addAll(states);
                    univCountry.clear();
                    univCountry.addAll(countries);
                    adapter.notifyDataSetChanged();
                    adapterUniversityRecylcerView.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            univName = strings[0];
            String url;
            try {
                // The name is percent-encoded so spaces and symbols survive in the query string.
                // The raw fallback applies only if the UTF-8 encoding call fails.
                url = SERVER_URL + "universities/search.json?name=" + URLEncoder.encode(univName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = SERVER_URL + "universities/search.json?name=" + strings[0];
            }
            JSONObject jsonObject;

            try {
                jsonObject = parser.getJSONFromUrl_re(url);

                // A null response is treated as a network failure, and onPostExecute then shows
                // the error screen.
                if(jsonObject==null){
                    return false;
                }
                else {
                    univArray = jsonObject.getJSONArray("universities");

                    // Staging lists are cleared before filling, so each run holds only the current
                    // response.
                    tempArrayForAutoComplete.clear();
                    countries.clear();
                    states.clear();
                    ids.clear();


                    for (int i = 0; i < univArray.length(); i++) {
                        // A cancelled search stops adding entries but still returns true with
                        // whatever it collected so far.
                        if(isCancelled()){
                            break;
                        }
                        JSONObject jsonUni = univArray.getJSONObject(i);
                        int id = jsonUni.getInt("id");
                        // Marks the university as present if its ID equals any ID in the snapshot.
                        // With an empty snapshot the loop body never runs and isPresent keeps its
                        // previous value.
                        for (Integer selected: selectedSnapshot) {
                            if(id==selected){
                                isPresent = true;
                                break;
                            }else isPresent=false;
                        }
                        if(!isPresent){
                            tempArrayForAutoComplete.add(jsonUni.getString("name"));
                            isPresent = false;
                            ids.add(jsonUni.getInt("id"));
                            // Each kept university adds one entry to each of the four staging
                            // lists, in the same order. A missing region or country throws
                            // JSONException and the whole search returns false.
                            JSONObject regionObject = jsonUni.getJSONObject("region");
                            String univstate = regionObject.getString("name");
                            states.add(univstate);
                            JSONObject countryObject = regionObject.getJSONObject("country");
                            String country = countryObject.getString("name");
                            countries.add(country);
                        }

                    }
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // setFocusable(false) drops any focus the field kept, and setFocusableInTouchMode(true)
        // makes it focusable again, so it refocuses only when the user taps it.
        autoCompleteTextView.setFocusable(false);
        autoCompleteTextView.setFocusableInTouchMode(true);

        // Sends one screen-view hit each time the fragment resumes, using the application-wide
        // tracker.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        Tracker mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName("University Comparer");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        try {
            // This start report is paired with reportActivityStop in onPause.
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Builds a two-field dialog for the missing university's name and website. It cannot be
     * dismissed by tapping outside, so only CANCEL or DONE closes it.
     */
    private void showUniversityNotAvailableDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.MyAlertDialogStyle);
        builder.setTitle("Report a missing university\nWe'll verify and add it soon");
        builder.setCancelable(false);

        View v = getLayoutInflater().inflate(R.layout.dialog_text,null);

        builder.setView(v);

        final EditText msgText = (EditText) v.findViewById(R.id.dialog_edit_text);
        msgText.setHint("Enter university name");
        final EditText websiteText = (EditText) v.findViewById(R.id.dialog_edit_text2);
        websiteText.setVisibility(View.VISIBLE);

        // The empty listener still closes the dialog, because AlertDialog dismisses itself after a
        // button click.
        final DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };

        DialogInterface.OnClickListener done = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String website="";
                // getText on an EditText is not expected to return null, so the website label is
                // added even when that field is empty.
                if(websiteText.getText()!=null){
                    website="\nWebsite : "+websiteText.getText().toString();
                }

                // Nothing is sent when the name is empty. Without a connection the user only sees
                // a snackbar, and the dialog closes either way.
                if(!msgText.getText().toString().isEmpty()) {
                    if(new CheckNetworkConnection(getContext()).haveNetworkConnection()) {
                        new SendRequest().execute(msgText.getText().toString(),website);
                    }else
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "No internet connection",
                                Snackbar.LENGTH_LONG).show();
                }
            }
        };
        builder.setNegativeButton("CANCEL",cancel);
        builder.setPositiveButton("DONE",done);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts a missing-university report and reports whether the server saved it. A progress dialog
     * that cannot be cancelled covers the screen until the result arrives. The user's email and ID
     * are read from the session on the UI thread before the background call.
     */
    private class SendRequest extends AsyncTask<String, Void, Boolean> {
        boolean savedValue = false;
        String email,user_id;
        private ProgressDialog progressDialog;
        String URL = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Sending your request");
            progressDialog.show();

            URL = Urls.BASE_URL + "contact-messages/add.json";
            SessionManagement sessionManagment = new SessionManagement(getActivity());
            email = sessionManagment.getUserEmail();
            user_id = sessionManagment.getUserId();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id", user_id));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("device", ""));
            params.add(new BasicNameValuePair("type", "1"));
            // strings[0] is the university name, and strings[1] is the website line, which is
            // empty or starts with a newline.
            params.add(new BasicNameValuePair("message", "At- Request university : \n"+strings[0]+"\n\n"+strings[1]));

            JsonParser jsonParser = new JsonParser(getActivity());

            JSONObject jsonObject = jsonParser.getJSONFromUrl(URL, params);

            // The result stays false when the response is null or lacks contactMessage.saved.
            if(jsonObject!=null){
                try {
                    savedValue = jsonObject.getJSONObject("contactMessage").getBoolean("saved");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return savedValue;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The progress dialog is dismissed before the isAdded check, so it closes even if the
            // fragment has been detached. The snackbar then needs the activity, which the check
            // guards.
            progressDialog.dismiss();

            if(!isAdded()) return;

            if(!aBoolean){
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Sorry your message couldn't be sent, please try again",
                        Snackbar.LENGTH_LONG).show();
            }else{
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Great! We'll let you know after we add it.",
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
