/*
 * Shows the signed-in user's chat conversations as a live list backed by a Firestore snapshot
 * listener, and surrounds it with a live-chat entry, a remote-config-driven marketing item and
 * pinned message, and a floating action menu of shortcuts. onResume first applies remote config,
 * then runs LoadAllConversation, which registers the listener through loadConversations. Every
 * snapshot rebuilds the list and adapter, toggles the surrounding views and then prunes local
 * messages against the snapshot's ids. onStop removes the listener, and the next onResume
 * registers it again. Long-press actions from the adapter come back through the leave, block and
 * unblock callbacks, which delegate to ChatActionsHandler.
 */
package in.mivinor.messages.view.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zoho.commons.ChatComponent;
import com.zoho.livechat.android.MbedableComponent;
import com.zoho.livechat.android.NotificationListener;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.salesiqembed.ZohoSalesIQ;

import in.mivinor.R;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.ChatActionsHandler;
import in.mivinor.messages.MarketingMessageActivity;
import in.mivinor.messages.adapter.ConversationAdapter1;
import in.mivinor.messages.db.ChatDatabase;
import in.mivinor.messages.model.Conversation;
import in.mivinor.messages.view.activity.CreateNewGroupActivity;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.messages.view.activity.GroupSearchActivity;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The adapter calls back into this fragment for long-press actions on a conversation row, because
 * the fragment passes itself as the listener.
 */
public class ConversationsFragment extends Fragment implements ConversationAdapter1.onGroupConversationLongClickListener {

    /**
     * Used as the log tag for Log and Util.debugLog, and as the prefix in remote-config debug
     * output.
     */
    public static final String TAG = ConversationsFragment.class.getSimpleName();
    FirebaseAnalytics firebaseAnalytics;
    private SessionManagement sessionManagement;
    private String sender_id;
    private FirebaseFirestore db;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView conversations_rv;


    private LinearLayout no_conversations;
    private ProgressBar progressBar;
    /**
     * Replaced with a fresh list on every snapshot, so it only ever holds the latest query result.
     */
    private ArrayList<Conversation> mConversations;
    /**
     * At most one registration is live at a time, because loadConversations removes the old one
     * before adding another and onStop removes it too.
     */
    private ListenerRegistration mChatMessageEventListener;
    ConstraintLayout zohoBotLayout, marketingLayout;
    private ConversationAdapter1 conversationsAdapter;
    private TextView btnLoadMoreMessages;
    private NotificationManager notificationManager;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    private TextView tvZohoBotCount;
    private TextView marketingCount;
    private TextView tvMessageSyncing;
    private TextView tvMarketingTitle, tvMarketingSubTitle, tvPinnedMessage, ivHidePinnedMessage;
    private LinearLayout pinnedMessageLayout;
    private FloatingActionButton similarApplicants,
            similarProfiles,
            findProfiles,
            mivinorSupport,
            createGroupFab,
            menuSearchFab;
    private FloatingActionMenu fabMenu;
    private NestedScrollView nestedScrollView;
    ImageView ivMarketingIcon;
    /**
     * Holds this fragment so the anonymous snapshot listener can hand it to each new adapter.
     */
    ConversationAdapter1.onGroupConversationLongClickListener conversationLongClickListener;
    private ConstraintLayout new_group_layout;
    private ChatDatabase chatDatabase;
    /**
     * Written by the snapshot callback and read on an AsyncTask worker thread in
     * DeleteMsgFromRemovedGroup. Each snapshot swaps in a whole new list rather than mutating this
     * one.
     */
    volatile List<String> convIDs = new ArrayList<>();

    /**
     * Starts empty and is replaced by the fragment arguments when they exist. It is then handed
     * unchanged to every adapter instance.
     */
    private Bundle bundle = new Bundle();

    /**
     * Set only by setRemoteConfigValues and read in the snapshot callback, so it decides the
     * marketing row's visibility on the next snapshot rather than immediately.
     */
    Boolean isMarketingLayoutEnable = false;

    static {
        // Runs once when the class loads, before any view inflation, so vector drawables
        // referenced from resources can be inflated through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conversations, container, false);

        getActivity().setTitle("Messages");

        setHasOptionsMenu(true);

        // The local Room-style database used by the two AsyncTasks below to delete notifications
        // and messages.
        chatDatabase = ChatDatabase.getInstance(getActivity());

        db = FirebaseFirestore.getInstance();

        sessionManagement = new SessionManagement(getActivity());
        sender_id = sessionManagement.getUserId();

        no_conversations = (LinearLayout) view.findViewById(R.id.no_conversations);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_conversations_progress_bar);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        conversations_rv = (RecyclerView) view.findViewById(R.id.conversations_rv);
        zohoBotLayout = view.findViewById(R.id.zohoBotLayout);
        marketingLayout = view.findViewById(R.id.marketingLayout);


        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout plus stack-from-end apply only until the first snapshot arrives, because
        // loadConversations then installs a plain LinearLayoutManager.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        conversations_rv.setLayoutManager(linearLayoutManager);

        tvZohoBotCount = view.findViewById(R.id.zohoBotCount);
        marketingCount = view.findViewById(R.id.marketingCount);
        tvMessageSyncing = view.findViewById(R.id.tvMessageSyncing);
        tvMarketingTitle = view.findViewById(R.id.tvMarketingtitle);
        tvMarketingSubTitle = view.findViewById(R.id.tvMarketingSubTitle);
        ivMarketingIcon = view.findViewById(R.id.ivMarkettingIcon);
        pinnedMessageLayout = view.findViewById(R.id.pinnedMessageLayout);

        // The Handler binds to the current (main) looper, so the "syncing" label is hidden on the
        // UI thread 4000 ms after the view is created, whatever the load state is.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvMessageSyncing.setVisibility(View.GONE);
            }
        }, 4000);


        nestedScrollView = view.findViewById(R.id.nestedScrollView);


        conversationLongClickListener = this;
        // Clears two posted notifications by id when the list opens. The catch absorbs a null
        // context or any failure from the system service.
        try {
            notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(11);
            notificationManager.cancel(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findProfiles = view.findViewById(R.id.find_profiles);
        similarApplicants = (FloatingActionButton) view.findViewById(R.id.similar_applicants);
        similarProfiles = (FloatingActionButton) view.findViewById(R.id.similar_profiles);
        mivinorSupport = (FloatingActionButton) view.findViewById(R.id.mivinor_support);
        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fabMenu);
        btnLoadMoreMessages = view.findViewById(R.id.btnLoadMoreMessages);
        createGroupFab = view.findViewById(R.id.create_new_group_fab);
        menuSearchFab = view.findViewById(R.id.menu_search_icon_groups);
        tvPinnedMessage = view.findViewById(R.id.tvPinnedMessage);
        ivHidePinnedMessage = view.findViewById(R.id.ivHidePinnedMessage);

        ivHidePinnedMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinnedMessageLayout.setVisibility(View.GONE);
                // Persists the dismissal so the flag stays off until remote config re-enables the
                // pinned message on a later resume.
                sessionManagement.setPinnedMessageEnabled(false);
            }
        });

        // Keeps the default empty Bundle when no arguments were supplied, so the adapter never
        // receives null here.
        if (getArguments() != null) bundle = getArguments();

        btnLoadMoreMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-registers the listener with the unlimited query, so every conversation is
                // returned instead of the first 12.
                new LoadAllConversation(false).execute();
            }
        });

        zohoBotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the live-chat visitor profile from the session and hides rating,
                // feedback, the conversation list and the launcher. Any SDK exception is
                // swallowed, so the chat still opens on the next line.
                try {
                    ZohoLiveChat.Chat.setTitle("Unipath Helpline");
                    ZohoSalesIQ.Visitor.setName(sessionManagement.getUserName());
                    ZohoSalesIQ.Visitor.setEmail(sessionManagement.getUserEmail());
                    ZohoSalesIQ.Visitor.setContactNumber(sessionManagement.getExtPhoneCode() + sessionManagement.getPhone());
                    ZohoSalesIQ.Visitor.addInfo("interested_for", sessionManagement.getInterestedFor());
                    ZohoSalesIQ.Visitor.addInfo("device", "a");
                    ZohoLiveChat.Chat.setVisibility(ChatComponent.rating, false);
                    ZohoLiveChat.Chat.setVisibility(ChatComponent.feedback, false);
                    ZohoLiveChat.Conversation.setVisibility(false);
                    ZohoSalesIQ.showLauncher(false);
                    sessionManagement.setIsPremiumCounsellingMessageShown(true);
                } catch (Exception e) {

                }
                ZohoLiveChat.Chat.open();
            }
        });


        // Battery-optimization exemption exists only from API 23. The dialog is shown on every
        // view creation while the app is not yet exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            final String packageName = getContext().getPackageName();
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
                new AlertDialog.Builder(getContext()).setMessage("Unipath sends you periodic in-app notifications about relevant updates while you prepare to study abroad. \n\nFor the best experience, we suggest you \"ALLOW\" Unipath to run in background when prompted on the next dialog.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    // The system request screen needs the app's own package as a
                                    // "package:" URI to know which app is asking.
                                    intent.setData(Uri.parse("package:" + packageName));
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets a tap outside the open FAB menu collapse it.
        fabMenu.setClosedOnTouchOutside(true);
        similarApplicants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Main2Activity.class);
                intent.putExtra("fragmentCode", 7);
                // The flags clear the current task so Main2Activity starts as its root. The
                // fragmentCode extra (7, 6 or 5 in these buttons) selects what Main2Activity
                // shows.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        });

        similarProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Main2Activity.class);
                intent.putExtra("fragmentCode", 6);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        });

        findProfiles.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_find_profile_new));
        findProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Main2Activity.class);
                intent.putExtra("fragmentCode", 5);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        });

        mivinorSupport.setImageResource(R.drawable.ic_mivinor_fab_support);
        mivinorSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a one-to-one chat, with "group" false, against a fixed conversation
                // partner UUID under a fixed display name.
                Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                intent.putExtra("yocketerUUID", "81c91867-2799-4422-9679-926bd3debbc4");
                intent.putExtra("conversation_name", "Unipath Support");
                intent.putExtra("group", false);
                getActivity().startActivity(intent);
            }
        });

        createGroupFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_group_add_24));
        createGroupFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CreateNewGroupActivity.class));
            }
        });

        menuSearchFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_group_icon_new));
        menuSearchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GroupSearchActivity.class));
            }
        });


        // The root view must be focusable and focused to receive key events at all. Without these
        // two calls the back-key listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes an open FAB menu and consumes the event. In every other case it
                // returns false, so the activity handles back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (fabMenu.isOpened()) {
                        fabMenu.close(true);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates nothing while the fragment is hidden. Otherwise it picks the logged-out menu or
        // the group menu from the session login state.
        if (isVisible()) {
            if (!sessionManagement.isLoggedIn())
                inflater.inflate(R.menu.menu_no_login, menu);
            else
                inflater.inflate(R.menu.menu_groups, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the mark-all-read item is handled here, with deletion done off the main thread.
        // Every item still falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_mark_all_read:
                new deleteAllUnreadNotificationsFromDb().execute();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds the membership query and swaps in a new snapshot listener. With limitOfMessage true
     * it returns the 12 newest conversations by timestamp; with false it returns all of them.
     */
    private void loadConversations(final boolean limitOfMessage) {
        String userUuid = sessionManagement.getUserUuid();
        // An empty stored uuid is replaced with "-1" before it is used as the array-contains
        // value.
        if (userUuid.equals("")) {
            userUuid = "-1";
        }
        mConversations = new ArrayList<Conversation>();

        Query query;

        if (limitOfMessage)
            query = db.collection("Conversation")
                    .whereArrayContains("group_members", userUuid)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(12);
        else
            query = db.collection("Conversation")
                    .whereArrayContains("group_members", userUuid)
                    .orderBy("timestamp", Query.Direction.DESCENDING);

        // Removing the previous registration first keeps a repeat call, from onResume or
        // load-more, from stacking duplicate listeners that would each rebuild the list.
        if (mChatMessageEventListener != null) {
            mChatMessageEventListener.remove();
        }
        mChatMessageEventListener = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots,
                                @Nullable FirebaseFirestoreException e) {

                // On a listen error the current list stays on screen. The failure is logged and
                // reported as an analytics event with the exception text, and the loading spinner
                // is not hidden.
                if (e != null) {
                    Log.e(TAG, "onEvent: Listen failed.", e);

                    Bundle bundle = new Bundle();
                    bundle.putString("issue", e.toString());
                    try {
                        CommonFunctionsKt.addFirebaseEvent(getActivity(), "main_chat_issue_1", bundle);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return;
                }

                if (snapshots != null) {

                    mConversations = new ArrayList<>();
                    List<String> ids = new ArrayList<>();
                    // Each document maps to a Conversation, and its id is collected for the
                    // local-message pruning run at the end of this callback.
                    for (QueryDocumentSnapshot doc : snapshots) {
                        Conversation conversation = doc.toObject(Conversation.class);
                        mConversations.add(conversation);
                        ids.add(conversation.id);
                    }
                    convIDs = ids;
                    Log.v("messageList", mConversations.size() + "");

                    // A new adapter and layout manager are created on every snapshot, so the list
                    // is fully rebuilt rather than diffed. The progress bar set visible by
                    // LoadAllConversation is hidden here.
                    conversationsAdapter = new ConversationAdapter1(getContext(), bundle,
                            mConversations, conversationLongClickListener);
                    conversations_rv.setLayoutManager(new LinearLayoutManager(getContext()));
                    conversations_rv.setHasFixedSize(true);
                    conversations_rv.setAdapter(conversationsAdapter);
                    progressBar.setVisibility(View.GONE);

                    Calendar calendar = Calendar.getInstance();
                    // The live-chat row is considered only when the stored year equals next
                    // calendar year. For calendar year N the session must hold the string N+1. If
                    // that year matches but the feature flag is off, the row's visibility is left
                    // unchanged.
                    int year = calendar.get(Calendar.YEAR) + 1;

                    if (sessionManagement.getYear().equalsIgnoreCase(String.valueOf(year))) {
                        if (sessionManagement.isZohobotEnabled()) {
                            zohoBotLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        zohoBotLayout.setVisibility(View.GONE);
                    }

                    // When the list is empty the load-more button is hidden here, and the size
                    // check below then also hides it.
                    if (mConversations.size() > 0) {
                        no_conversations.setVisibility(View.GONE);
                    } else {
                        no_conversations.setVisibility(View.VISIBLE);
                        btnLoadMoreMessages.setVisibility(View.GONE);
                    }

                    // Exactly 12 results can only come from the limited query being full, so the
                    // button is offered. Fewer results, or an unlimited result of any other size,
                    // hide it. An unlimited load that returns exactly 12 also shows it.
                    if (mConversations.size() == 12)
                        btnLoadMoreMessages.setVisibility(View.VISIBLE);
                    else
                        btnLoadMoreMessages.setVisibility(View.GONE);

                    // The marketing badge shows until the current marketing item has been opened.
                    // setRemoteConfigValues resets that flag whenever the item id changes.
                    if (sessionManagement.isMarketingChatItemShown()) {
                        marketingCount.setVisibility(View.GONE);

                    } else {
                        marketingCount.setVisibility(View.VISIBLE);
                    }

                    if (isMarketingLayoutEnable) {
                        marketingLayout.setVisibility(View.VISIBLE);
                    } else {
                        marketingLayout.setVisibility(View.GONE);
                    }
                    // Runs after convIDs has been updated from this snapshot, so the background
                    // delete sees the current ids.
                    new DeleteMsgFromRemovedGroup().execute();
                }
            }
        });

        // Replaces any earlier badge listener on each load. The count text shows the live-chat
        // badge number and hides at zero.
        ZohoLiveChat.Notification.setListener(new NotificationListener() {
            @Override
            public void onBadgeChange(int i) {
                if (ZohoLiveChat.Notification.getBadgeCount() != 0) {
                    tvZohoBotCount.setVisibility(View.VISIBLE);
                    tvZohoBotCount.setText(ZohoLiveChat.Notification.getBadgeCount() + "");
                } else {
                    tvZohoBotCount.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onLeaveAndDeleteGroup(String conversationId) {
        // A new handler is created for each action and bound to the given conversation id.
        ChatActionsHandler chatActionsHandler = new ChatActionsHandler(getActivity(), conversationId);
        chatActionsHandler.leaveAndDeleteGroup();
    }


    @Override
    public void onReportAndBlockUser(Conversation conversation) {
        // The local blocked flag is checked first, so an already-blocked conversation only gets a
        // toast. Otherwise the other participant's uuid and the name mapped to the current user's
        // uuid are passed to reportAndBlock.
        if (!sessionManagement.isConversationBlocked(conversation.getId())) {
            ChatActionsHandler chatActionsHandler = new ChatActionsHandler(getActivity(), conversation.getId());
            chatActionsHandler.reportAndBlock(conversation.getYocketerUUID(sessionManagement), conversation.getYocketer_names().get(sessionManagement.getUserUuid()));
        } else {
            Toast.makeText(getActivity(), "Conversation is already blocked.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUnblockUser(String conversationId) {
        ChatActionsHandler chatActionsHandler = new ChatActionsHandler(getActivity(), conversationId);
        // The local blocked flag is cleared only inside the success callback, so a failed unblock
        // leaves it set.
        chatActionsHandler.unBlockUser(new ChatActionsHandler.onUnblockUser() {
            @Override
            public void onUnBlockSuccess() {
                sessionManagement.setConversationBlocked(conversationId, false);
                Toast.makeText(getActivity(), "User Unblocked", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Remote config is applied before the list loads, so the marketing flag it sets is already
        // in place when the first snapshot arrives.
        setRemoteConfigValues();

        // Initialises the live-chat SDK and hides its built-in floating button and embedded chat
        // on every resume. SDK failures are only printed.
        try {
            ZohoSalesIQ.init(getActivity().getApplication(), "YOUR_ZOHO_SALESIQ_APP_KEY", "YOUR_ZOHO_SALESIQ_ACCESS_KEY");
            ZohoLiveChat.Chat.setVisibility(ChatComponent.operatorImage, true);
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false);
            ZohoLiveChat.Chat.setFloatingChatButtonVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The badge view is hidden when the SDK already reports a count or the premium message was
        // shown. It is visible only when the count is zero and the message has not been shown.
        // onBadgeChange may change it later.
        if (ZohoLiveChat.Notification.getBadgeCount() != 0 || sessionManagement.isPremiumCounsellingMessageShown()) {
            tvZohoBotCount.setVisibility(View.GONE);
        } else {
            tvZohoBotCount.setVisibility(View.VISIBLE);
        }


        // Each resume goes back to the limited query, even after the user loaded everything.
        new LoadAllConversation(true).execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The catch also covers the case where onStop runs before any listener was registered
            // and the field is still null.
            mChatMessageEventListener.remove();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute shows the spinner on the UI thread. doInBackground only builds the query and
     * registers the listener, and the snapshot callback hides the spinner later, so onPostExecute
     * has nothing to do.
     */
    private class LoadAllConversation extends AsyncTask<Void, Void, Void> {

        boolean limitOfMessage;

        public LoadAllConversation(boolean limitOfMessage) {
            this.limitOfMessage = limitOfMessage;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadConversations(limitOfMessage);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Reads remote config into the session, the pinned message and the marketing row. fetch(0)
     * completes asynchronously and activates inside its callback, so the getters below read the
     * values activated earlier, and a later resume picks up this fetch.
     */
    private void setRemoteConfigValues() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        firebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();

                    Util.debugLog(TAG, "pinned_message_groupchats : " + firebaseRemoteConfig.getString("pinned_message_groupchats"));
                    Util.debugLog(TAG, "group_chat_item : " + firebaseRemoteConfig.getString("group_chat_item"));
                }
            }
        });

        // Stored in the session and read later by the snapshot callback when deciding the
        // live-chat row.
        boolean zohoBotEnabled = firebaseRemoteConfig.getBoolean("mobile_zohobot");
        sessionManagement.setZohobotEnabled(zohoBotEnabled);

        // The pinned-message JSON needs "message", "enable" and, when enabled, "target". A missing
        // key or bad JSON throws, is logged, and leaves the layout and flag as they were.
        try {
            String jsonString = firebaseRemoteConfig.getString("pinned_message_groupchats");
            JsonObject jsonObject = new Gson().fromJson(jsonString, JsonObject.class);

            tvPinnedMessage.setText(jsonObject.get("message").getAsString() + "");

            // Target "M" matches users who are not undergraduates, "U" matches undergraduates and
            // "B" matches everyone. If enable is true but the target does not match, nothing is
            // changed here.
            if (jsonObject.get("enable").getAsBoolean()) {

                String target = jsonObject.get("target").getAsString();

                if (target.equalsIgnoreCase("M") && !sessionManagement.isUnderGrad()) {
                    sessionManagement.setPinnedMessageEnabled(true);
                    pinnedMessageLayout.setVisibility(View.VISIBLE);
                }

                if (target.equalsIgnoreCase("U") && sessionManagement.isUnderGrad()) {
                    sessionManagement.setPinnedMessageEnabled(true);
                    pinnedMessageLayout.setVisibility(View.VISIBLE);
                }

                if (target.equalsIgnoreCase("B")) {
                    sessionManagement.setPinnedMessageEnabled(true);
                    pinnedMessageLayout.setVisibility(View.VISIBLE);
                }
            } else {
                pinnedMessageLayout.setVisibility(View.GONE);
                sessionManagement.setPinnedMessageEnabled(false);
            }

        } catch (Exception e) {
            Util.debugLog(TAG, "Exception: " + e.getLocalizedMessage());
        }



        try {
            // The marketing item JSON supplies title, subtitle, iconsUrl, id, enable and target
            // here. Its remaining fields are read only when the row is tapped.
            String jsonString = firebaseRemoteConfig.getString("group_chat_item");
            JsonObject jsonObject = new Gson().fromJson(jsonString, JsonObject.class);

            tvMarketingTitle.setText(jsonObject.get("title").getAsString() + "");
            tvMarketingSubTitle.setText(jsonObject.get("subtitle").getAsString() + "");
            if (!jsonObject.get("iconsUrl").getAsString().isEmpty() && !jsonObject.get("iconsUrl").getAsString().equals("")){
                // Glide.with(this) ties the image request to this fragment's lifecycle. The icon
                // is loaded only for a non-empty URL.
                Glide.with(this).load(jsonObject.get("iconsUrl").getAsString()).into(ivMarketingIcon);
            }

            // A new item id resets the "shown" flag, so the badge returns for new content. For
            // example, with stored id 3 and config id 4, the flag becomes false, the stored id
            // becomes 4, and the next snapshot shows marketingCount.
            if (jsonObject.get("id").getAsInt()!=sessionManagement.marketingChatItemId()){
                sessionManagement.setMarketingChatItemShown(false);
                sessionManagement.setmarketingChatItemId(jsonObject.get("id").getAsInt());
            }


            // Uses the same M/U/B targeting as the pinned message. The flag is only ever set to
            // true here.
            if (jsonObject.get("enable").getAsBoolean()) {
                String target = jsonObject.get("target").getAsString();

                if (target.equalsIgnoreCase("M") && !sessionManagement.isUnderGrad()) {
                    isMarketingLayoutEnable = true;
                }

                if (target.equalsIgnoreCase("U") && sessionManagement.isUnderGrad()) {
                    isMarketingLayoutEnable = true;
                }

                if (target.equalsIgnoreCase("B")) {
                    isMarketingLayoutEnable = true;
                }
            }

            // The listener keeps a reference to this jsonObject, so a tap uses the config read on
            // this resume.
            marketingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the current id as seen, then logs the tap with "title" set to the id
                    // concatenated with the title. For example, id 4 and title "Offer" give
                    // "4Offer".
                    sessionManagement.setMarketingChatItemShown(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", jsonObject.get("id")
                            .getAsInt()+jsonObject.get("title").getAsString());
                    firebaseAnalytics.logEvent("marketing_chat", bundle);
                    Intent intent = new Intent(getContext(), MarketingMessageActivity.class);
                    intent.putExtra("content", jsonObject.get("content").getAsString());
                    intent.putExtra("title", jsonObject.get("title").getAsString());
                    intent.putExtra("enableButton", jsonObject.get("enableButton").getAsBoolean());
                    intent.putExtra("buttonText", jsonObject.get("buttonText").getAsString());
                    intent.putExtra("clickUrl", jsonObject.get("clickUrl").getAsString());
                    // The content image extra is added only when its URL is non-empty, so the
                    // receiving activity sees it absent otherwise.
                    if (!jsonObject.get("contentImageurl").getAsString().equalsIgnoreCase("")) {
                        intent.putExtra("contentImageurl", jsonObject.get("contentImageurl").getAsString());
                    }
                    startActivity(intent);

                }
            });
        } catch (Exception e) {
            Util.debugLog(TAG, "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Deletes the stored notifications on a worker thread, since the database call cannot run on
     * the main thread. Errors are only printed.
     */
    class deleteAllUnreadNotificationsFromDb extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                chatDatabase.messagesDao().deleteAllNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Passes the conversation ids from the latest snapshot to the DAO's
     * deleteMessagesFromRemovedGroup on a worker thread. Errors are only printed.
     */
    class DeleteMsgFromRemovedGroup extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
               chatDatabase.messagesDao().deleteMessagesFromRemovedGroup(convIDs);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

}
