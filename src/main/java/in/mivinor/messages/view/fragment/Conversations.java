/*
 * Shows the logged-in user's conversations in a RecyclerView, and every path that changes what is
 * shown clears and refills the shared conversationList from DatabaseHandler. Those paths are
 * onResume (first page), its scroll listener (further pages), onSearchSubmit (search results or a
 * full reload), SyncMessages (after a server download) and the broadcast receiver. SyncMessages
 * fetches JSON on a pool thread and writes each message to the database in doInBackground, then
 * reloads the list on the UI thread and records success in the "areMsgsSyncd" preference.
 * START_VALUE, LIMIT_VALUE and the static SEARCH_QUERY hold the paging and search state that all
 * these paths share. onViewCreated must finish its logged-in branch before the other methods touch
 * mSharedPrefs, db or the adapter.
 */
package in.mivinor.messages.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.findprofiles.FindProfiles;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.fragments.SimilarApplicantsFragment;
import in.mivinor.fragments.SimilarProfilesFragment;
import in.mivinor.messages.adapter.instantadapter.ConversationAdapter;
import in.mivinor.messages.view.activity.InstantMessaging;
import in.mivinor.model.db_models.Messages;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's conversations from the local database, 40 at a time. The first time the user
 * opens it while online, it pulls every conversation from the server into that database. Search
 * runs against the local database only. Nothing past the login check runs for a logged-out user,
 * so the lifecycle methods below test isLoggedIn (onDestroy tests mContext) before touching fields
 * set here.
 */
public class Conversations extends Fragment implements MessagesFragment.SearchQueryListener {
    private final static String TAG = Conversations.class.getSimpleName();
    /**
     * Total conversation count, set in onResume. The scroll listener compares the list size
     * against it to know when every page has been loaded.
     */
    int conversationCount;
    ConversationAdapter conversationAdapter;
    RecyclerView recyclerView;
    DatabaseHandler db;
    TextView noConversationText,syncBtn;
    ProgressBar pBar,pBarSearch;
    View noConversation,searchLayout;
    /**
     * The one list given to the adapter. Reloads clear and refill this instance and then call
     * notifyDataSetChanged; none of them assigns a new list.
     */
    List<Messages> conversationList = new ArrayList<>();
    SharedPreferences mSharedPrefs;
    SharedPreferences.Editor editor;
    Context mContext;
    SessionManagement sessionManagement;
    String USER_ID;
    /**
     * Static, so its value is shared by every instance. It is non-empty while a search of two or
     * more characters is active, and paging is suspended during that time. A one-character query
     * leaves it unchanged.
     */
    public static String SEARCH_QUERY = "";
    /**
     * Offset of the last page loaded. onResume resets it to 0 and each page load adds LIMIT_VALUE.
     * Reloads pass 0 and START_VALUE + LIMIT_VALUE: after two page loads START_VALUE is 80, so a
     * reload passes 0 and 120 and covers all three pages shown.
     */
    int START_VALUE = 0;
    static int LIMIT_VALUE = 40;
    int END_VALUE = LIMIT_VALUE;
    LinearLayoutManager layoutManager;
    FloatingActionButton findProfiles,similarApplicants,similarProfiles, mivinorSupport;
    FloatingActionMenu fabMenu;
    Fragment fragment;
    /**
     * Starts empty and is replaced by the fragment arguments when they exist. It is passed to
     * ConversationAdapter.
     */
    private Bundle bundle = new Bundle();

    AutoCompleteTextView autoCompleteTextView;

    static {
        // Runs once when the class loads. It lets AppCompat load vector drawable resources on
        // older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and looks up views. All wiring waits for onViewCreated, which
        // runs after the login check.
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        noConversation = view.findViewById(R.id.empty_state);
        recyclerView = (RecyclerView) view.findViewById(R.id.conversation_rv);
        pBar = (ProgressBar) view.findViewById(R.id.progressBarMainConversations);
        autoCompleteTextView = view.findViewById(R.id.autoTV);
        pBarSearch = view.findViewById(R.id.progressBarSearch);
        noConversationText = view.findViewById(R.id.no_conversations_heading);
        searchLayout = view.findViewById(R.id.search_main_layout);
        findProfiles = view.findViewById(R.id.find_profiles);
        similarApplicants = view.findViewById(R.id.similar_applicants);
        similarProfiles = view.findViewById(R.id.similar_profiles);
        mivinorSupport = view.findViewById(R.id.mivinor_support);
        fabMenu = view.findViewById(R.id.fabMenu);
        syncBtn = view.findViewById(R.id.sync_btn);

        return view;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        sessionManagement = new SessionManagement(getActivity());
        getActivity().setTitle("Messages");
        if(!sessionManagement.isLoggedIn()){
            Fragment fragment = new SignUpRedirectFragment();
            Bundle args = new Bundle();
            args.putString("description","Interact with other Yocketers with direct messages.");
            args.putString("fragment","Messages");
            fragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer, fragment).commit();
        } else {
            // From here on everything needs a logged-in session. The logged-out branch above sets
            // none of these fields.
            if (getArguments() != null)
                bundle =getArguments();
            mSharedPrefs = getActivity().getSharedPreferences("mivinor",
                    Context.MODE_PRIVATE);
            editor = mSharedPrefs.edit();
            db = new DatabaseHandler(getActivity());

            fabMenu.setClosedOnTouchOutside(true);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            mContext = getActivity();

            similarApplicants.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment = new SimilarApplicantsFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragContainer, fragment).commit();
                }
            });

            similarProfiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment = new SimilarProfilesFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragContainer, fragment).commit();
                }
            });

            findProfiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment = new FindProfiles();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragContainer, fragment).commit();
                }
            });
            mivinorSupport.setImageResource(R.drawable.ic_mivinor_fab_support);
            mivinorSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                        Intent intent = new Intent(getActivity(), InstantMessaging.class);
                        // Opens a chat with the fixed sender id 7 under the name "Mivinor Support".
                        // With no network the tap does nothing.
                        intent.putExtra("sender_id", 7);
                        intent.putExtra("sender_name", "Mivinor Support");
                        getActivity().startActivity(intent);
                    }
                }
            });

            // Four outcomes. Online, not synced and not fromRegister starts a download. Online
            // with fromRegister marks the data synced without downloading. Offline and never
            // synced shows the error fragment with code 0. Offline after an earlier sync only
            // shows a toast and keeps the local data. Online with areMsgsSyncd true and
            // fromRegister false does nothing here, and onResume reads the database.
            if (Util.isConnected(getContext())) {
                if (!mSharedPrefs.getBoolean("areMsgsSyncd", false) && !mSharedPrefs.getBoolean("fromRegister", false)) {
                    // The user id becomes params[0] in doInBackground. The thread pool executor
                    // runs the task in parallel with other AsyncTasks rather than on the default
                    // serial queue.
                    new SyncMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SessionManagement(getActivity()).getUserId());
                } else if (mSharedPrefs.getBoolean("fromRegister", false)) {
                    editor.putBoolean("areMsgsSyncd", true).apply();
                }
            } else if (!mSharedPrefs.getBoolean("areMsgsSyncd", false)) {
                Fragment fragment = new ErrorFragment();
                CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(getActivity());
                fragment.setArguments(checkNetworkConnection.showErrorFragment(0
                        , MessagesFragment.class));
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragContainer, fragment)
                        .commit();
            } else {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            }
            // The sync task may already be running, but its onPostExecute is posted to the UI
            // thread. It cannot run until this method returns, so the adapter exists by then.
            conversationAdapter = new ConversationAdapter(getActivity(), conversationList,bundle);
            recyclerView.setAdapter(conversationAdapter);
            // Registered only for logged-in users, right after mContext is set. onDestroy
            // unregisters it whenever mContext is set.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                    new IntentFilter("notification-messages"));

            autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Fires on every change, including setText("") in onResume. Each change runs a
                    // database search synchronously on the UI thread.
                    onSearchSubmit(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            syncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerView.setVisibility(View.GONE);
                    // Local messages are deleted before the download starts, so the database stays
                    // empty until doInBackground refills it. On failure the error fragment
                    // replaces this screen.
                    db.deleteMessages();
                    new SyncMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SessionManagement(getActivity()).getUserId());
                }
            });

            // The root view must be focusable and focused for this key listener to receive the
            // back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener( new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Back closes an open FAB menu and consumes the event. Returning false lets
                    // the activity handle back as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && fabMenu.isOpened()) {

                        fabMenu.close(true);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Takes the user id as params[0]. Returns true only if the response arrived and every
     * conversation parsed.
     */
    private class SyncMessages extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download: it hides the empty state and sync button
            // and shows the spinner.
            noConversation.setVisibility(View.GONE);
            pBar.setVisibility(View.VISIBLE);
            syncBtn.setVisibility(View.GONE);
            getActivity().setTitle("Syncing messages...");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The task can finish after the fragment is detached, when getActivity would return
            // null. In that case nothing is updated and the preference is not written.
            if (isAdded()) {
                pBar.setVisibility(View.GONE);
                conversationList.clear();
                // Reloads every page shown so far.
                List<Messages> conversationListDb = db.getAllSenderID(0, START_VALUE + LIMIT_VALUE);
                conversationList.addAll(conversationListDb);

                // On an empty result the list stays hidden if the sync button hid it. Only the
                // empty-state view appears.
                if (conversationList.size() == 0) {
                    noConversation.setVisibility(View.VISIBLE);
                } else {
                    autoCompleteTextView.setEnabled(true);
                    recyclerView.setVisibility(View.VISIBLE);
                    conversationAdapter.notifyDataSetChanged();
                }
                if (aBoolean) {
                    getActivity().setTitle("Messages");
                    syncBtn.setVisibility(View.VISIBLE);
                    // Only queued on the editor here. The commit below writes it synchronously,
                    // and a failed sync leaves the flag unchanged.
                    editor.putBoolean("areMsgsSyncd", true);
                }else {
                    getActivity().setTitle("Sync failed!");
                    Fragment fragment = new ErrorFragment();
                    CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(getActivity());
                    // Code 1 here, against code 0 for the offline case in onViewCreated.
                    fragment.setArguments(checkNetworkConnection.showErrorFragment(1, MessagesFragment.class));
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, fragment).commit();
                }
                editor.commit();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JsonParser jsonParser = new JsonParser(getActivity());
            // Requests all of the user's conversations in one response, with the user id in the
            // query string.
            JSONObject json = jsonParser.getJSONFromUrl_re(Urls.BASE_URL + "conversations.json?user_id=" + params[0]);
            if (json != null) {
                Log.d(TAG, "SYNC RESPONSE - " + json.toString());
                try {
                    JSONArray conversationListArray = json.getJSONArray("conversations");
                    for (int i=0;i<conversationListArray.length();i++) {
                        JSONObject conversationData = conversationListArray.getJSONObject(i);
                        JSONObject sender;
                        // Each conversation names user1 and user2, and the other party is
                        // whichever one is not the current user. getString turns a numeric id into
                        // text, so user1_id 12 matches params[0] "12" and sender becomes user2.
                        if (conversationData.getString("user1_id").equals(params[0])) {
                            sender = conversationData.getJSONObject("user2");
                        } else {
                            sender = conversationData.getJSONObject("user1");
                        }
                        JSONArray messages = conversationData.getJSONArray("messages");
                        for (int j = 0; j<messages.length(); j++) {
                            JSONObject messageData = messages.getJSONObject(j);
                            Messages message = new Messages();
                            message.set_sent_at(messageData.getString("sent_at"));
                            message.set_sender_name(sender.getString("name"));
                            // optString gives an empty string instead of throwing when
                            // conversation_id is missing. Every getString here throws and aborts
                            // the sync.
                            message.setConv_id(messageData.optString("conversation_id"));
                            // isSelf records who wrote the message. Sender name and id are always
                            // the other party's, whoever wrote it.
                            if (messageData.getString("sender_id").equals(params[0])) {
                                message.setIsSelf(1);
                            } else {
                                message.setIsSelf(0);
                            }
                            message.set_status(0);
                            message.set_message(messageData.getString("message"));
                            message.set_sender_id(Integer.parseInt(sender.getString("id")));

                            // Only the first message of a conversation can create the conversation
                            // row, and only when none exists yet for that sender id. Every
                            // message, the first included, is then added as a message.
                            if (j == 0 && db.getCountOfSenderID(message.get_sender_id()) == 0) {
                                db.addConversation(message);
                            }
                            db.addMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    // One bad record ends the whole sync with false. Messages already inserted
                    // stay in the database.
                    e.printStackTrace();
                    return false;
                }

                return true;
            } else {
                // A null response is also reported as a failed sync.
                return false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("Messages","ERROR");
        // Logged-out users never got mSharedPrefs, db or the adapter, so nothing below may run for
        // them.
        if(!sessionManagement.isLoggedIn())
            return;
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
                .getTracker(
                        GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Messages");
        t.send(new HitBuilders.AppViewBuilder().build());
        try{
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
                    getActivity());
        }catch(Exception e){
            e.printStackTrace();
        }
        // Emptying the box fires onTextChanged, which reruns onSearchSubmit("") and reloads every
        // page up to START_VALUE.
        autoCompleteTextView.setText("");
        autoCompleteTextView.setFocusable(false);
        autoCompleteTextView.setFocusableInTouchMode(true);
        db = new DatabaseHandler(getActivity());
        // Before the first sync the list stays empty here. SyncMessages fills it when it finishes.
        if (mSharedPrefs.getBoolean("areMsgsSyncd", false)) {
            conversationCount = db.getConversationCount();
            conversationList.clear();
            // Resets paging, so the reload that setText("") just did with the old START_VALUE is
            // replaced by the first page alone.
            START_VALUE = 0;
            List<Messages> conversationListDb = db.getAllSenderID(START_VALUE, LIMIT_VALUE);
            conversationList.addAll(conversationListDb);
            if (conversationList.size() != 0)
                autoCompleteTextView.setEnabled(true);
            conversationAdapter.notifyDataSetChanged();
            // A scroll listener is added only when there is more than one page: the list is
            // shorter than the total and the first page came back full. With 100 conversations, 40
            // < 100 and 40 >= 40 add it. With 30, none is added.
            if (conversationList.size() < conversationCount && conversationList.size() >= START_VALUE + LIMIT_VALUE) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    int currentFirstVisibleItem = 0;
                    int currentVisibleItemCount = 0;

                    int totalItemCount = 0;
                    int currentScrollState = 0;

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        this.currentScrollState = newState;
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Each scroll event records the visible child count, the total item count
                        // and the first visible position for the check below.
                        this.currentVisibleItemCount = layoutManager.getChildCount();
                        this.totalItemCount = layoutManager.getItemCount();
                        this.currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        isScrollCompleted();
                    }

                    // Loads the next page once the last item is visible
                    private void isScrollCompleted() {
                        // Loads a page only when no search is active, more than two rows are
                        // visible and the last one is the final item. With 40 items, first visible
                        // 33 and 7 visible, 33 + 7 == 40, so the page at offset 40 loads.
                        if (SEARCH_QUERY.isEmpty() && this.currentVisibleItemCount > 2 && totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount)) {
                            START_VALUE += LIMIT_VALUE;
                            List<Messages> nextPage = db.getAllSenderID(START_VALUE, LIMIT_VALUE);
                            conversationList.addAll(nextPage);
                            // Once every conversation is loaded, all scroll listeners are removed
                            // so no more empty pages are requested.
                            if (conversationCount == conversationList.size())
                                recyclerView.clearOnScrollListeners();
                            END_VALUE = conversationList.size();
                            conversationAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        // The empty state appears only after a sync, so a fresh install does not show "no
        // conversations" while syncing.
        if (mSharedPrefs.getBoolean("areMsgsSyncd", false) && conversationList.size() == 0)
            noConversation.setVisibility(View.VISIBLE);
        conversationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics reporting only started for logged-in users, so only they report a stop.
        if(!sessionManagement.isLoggedIn())
            return;
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
                getActivity());
    }

    @Override
    public void onDestroy() {
        // mContext is null on the logged-out path, where no receiver was registered.
        if(mContext != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onSearchSubmit(String query) {
        // Picks a case by the trimmed length. Two or more characters search the database. Zero
        // reloads the pages already shown. One, such as " a ", changes only the spinner and cursor
        // and keeps the current list and SEARCH_QUERY.
        autoCompleteTextView.setCursorVisible(true);
        pBarSearch.setVisibility(View.VISIBLE);
        query = query.trim();
        if (query.length() >= 2) {
            SEARCH_QUERY = query;
                conversationList.clear();
                conversationList.addAll(db.searchConversations(query));
                autoCompleteTextView.setCursorVisible(false);
                if (conversationList.size() == 0) {
                    // htmlEncode escapes the query before it goes into the markup, so characters
                    // such as < show as typed text.
                    noConversationText.setText(Html.fromHtml("No results found for \"<b>" + TextUtils.htmlEncode(query) + "</b>\""));
                    noConversation.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noConversation.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            pBarSearch.setVisibility(View.GONE);
        } else if (query.length() == 0) {
            autoCompleteTextView.setCursorVisible(false);
            SEARCH_QUERY = "";
            recyclerView.setVisibility(View.VISIBLE);
            noConversation.setVisibility(View.GONE);
            pBarSearch.setVisibility(View.GONE);
            conversationList.clear();
            DatabaseHandler databaseHandler = new DatabaseHandler(getContext());
            // Uses START_VALUE + LIMIT_VALUE, so clearing a search brings back every page loaded
            // before it.
            List<Messages> conversationListDb = databaseHandler.getAllSenderID(0, START_VALUE + LIMIT_VALUE);
            conversationList.addAll(conversationListDb);
        }
        pBarSearch.setVisibility(View.GONE);
        conversationAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from the database whenever a "notification-messages" broadcast arrives,
     * keeping every page loaded so far.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            conversationList.clear();
            DatabaseHandler databaseHandler = new DatabaseHandler(getContext());
            List<Messages> conversationListDb = databaseHandler.getAllSenderID(0, START_VALUE + LIMIT_VALUE);
            conversationList.addAll(conversationListDb);
            // The empty state shows only after a sync has completed and the database returned
            // nothing.
            if (mSharedPrefs.getBoolean("areMsgsSyncd", false) &&
                    conversationList.size() == 0)
                noConversation.setVisibility(View.VISIBLE);
            else
                noConversation.setVisibility(View.GONE);
            conversationAdapter.notifyDataSetChanged();
        }
    };

}
