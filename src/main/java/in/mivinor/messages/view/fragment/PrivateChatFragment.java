/*
 * Shows the signed-in user's non-group conversations from the Firestore "Conversation" collection
 * in a reversed RecyclerView, and keeps per-conversation block flags in SessionManagement up to
 * date. onCreateView binds the views. onViewCreated wires the floating action buttons and starts
 * the blocked-status listener. onStart starts the conversation listener. onStop and onDestroyView
 * remove those two listeners again, so each listener lives only as long as the lifecycle phase
 * that created it. Each conversation snapshot rebuilds the shared mConversations list and a fresh
 * adapter. Block and unblock actions from long clicks go through ChatActionsHandler and are
 * mirrored into the session.
 */
package in.mivinor.messages.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.mivinor.R;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.ChatActionsHandler;
import in.mivinor.messages.adapter.ConversationAdapter1;
import in.mivinor.messages.db.ChatDatabase;
import in.mivinor.messages.model.Conversation;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Lists the signed-in user's one-to-one conversations. It is also its own long-click listener,
 * handling report-and-block and unblock. ConversationAdapter1 takes only the group listener, which
 * also carries leave; the adapter offers leave on group rows alone, and this list holds none.
 */
public class PrivateChatFragment extends Fragment implements ConversationAdapter1.onChatConversationLongClickListener,
        ConversationAdapter1.onGroupConversationLongClickListener {
    public static final String TAG = PrivateChatFragment.class.getSimpleName();
    private ProgressBar progressBar;
    private LinearLayout no_conversations;
    private RelativeLayout root;
    private RecyclerView conversations_rv;
    private LinearLayoutManager linearLayoutManager;
    private Fragment fragment;
    private ArrayList<Conversation> mConversations;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Registration of the conversation query listener; set in loadConversations, then removed and
     * nulled in onStop.
     */
    private ListenerRegistration mChatMessageEventListener;
    /**
     * Registration of the blocked-conversation listener; set in onViewCreated, then removed and
     * nulled in onDestroyView.
     */
    private ListenerRegistration mBlockedStatusListener;
    private SessionManagement session;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton findProfiles, similarApplicants, similarProfiles, mivinorSupport;
    private FirebaseFirestore db;
    /**
     * Starts as an empty Bundle so the adapter always receives a non-null bundle, even when the
     * fragment was created without arguments.
     */
    private Bundle bundle = new Bundle();
    /**
     * Conversation ids whose locally stored messages DeleteMsgFromRemovedGroup deletes.
     */
    List<String> convIDs = new ArrayList<>();
    private ConversationAdapter1 conversationsAdapter;
    private ChatDatabase chatDatabase;
    /**
     * Holds this fragment, assigned in onCreateView, so the anonymous snapshot callback can hand
     * it to each adapter it builds; inside that callback, this would name the callback instead.
     */
    ConversationAdapter1.onGroupConversationLongClickListener conversationLongClickListener;


    static {
        // Runs once when the class loads, before any instance exists, and lets AppCompat use
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_private_chat, container, false);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        getActivity().setTitle("Messages");
        // The local database, used only by the mark-all-read task and DeleteMsgFromRemovedGroup.
        chatDatabase = ChatDatabase.getInstance(getActivity());
        db = FirebaseFirestore.getInstance();

        session = new SessionManagement(getActivity());
        no_conversations = (LinearLayout) view.findViewById(R.id.no_conversations);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_conversations_progress_bar);
        root = (RelativeLayout) view.findViewById(R.id.root);
        findProfiles = (FloatingActionButton) view.findViewById(R.id.find_profiles);
        similarApplicants = (FloatingActionButton) view.findViewById(R.id.similar_applicants);
        similarProfiles = (FloatingActionButton) view.findViewById(R.id.similar_profiles);
        mivinorSupport = (FloatingActionButton) view.findViewById(R.id.mivinor_support);
        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fabMenu);
        conversations_rv = (RecyclerView) view.findViewById(R.id.conversations_rv);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout plus stack-from-end lays items out backwards and anchors them at the top.
        // The last list item, which has the latest timestamp from the ascending query, is
        // therefore shown first.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        conversations_rv.setLayoutManager(linearLayoutManager);
        conversationLongClickListener = this;

        // When arguments are present they replace the empty default, and every adapter built later
        // receives them.
        if (getArguments() != null) {
            bundle = getArguments();
        }

        return view;


    }



    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, registering the snapshot listener that onStop removes and
        // starting a new mConversations list.
        loadConversations();
    }


    /**
     * Runs after onCreateView, so the views bound there are non-null here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap outside the open menu closes it.
        fabMenu.setClosedOnTouchOutside(true);
        similarApplicants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three profile buttons differ only in the fragmentCode extra sent to
                // Main2Activity: 7 here, then 6 and 5 below.
                Intent intent = new Intent(getActivity(), Main2Activity.class);
                intent.putExtra("fragmentCode", 7);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        });
        similarProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Main2Activity.class);
                intent.putExtra("fragmentCode", 6);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        });
        findProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Main2Activity.class);
                intent.putExtra("fragmentCode", 5);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        });
        mivinorSupport.setImageResource(R.drawable.ic_mivinor_fab_support);
        mivinorSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support chat in GroupChatActivity as a one-to-one chat (group is
                // false), with a fixed UUID and a fixed display name.
                Intent groupChat = new Intent(getActivity(), GroupChatActivity.class);
                groupChat.putExtra("yocketerUUID", "81c91867-2799-4422-9679-926bd3debbc4");
                groupChat.putExtra("conversation_name", "Mivinor Support");
                groupChat.putExtra("group", false);
                getActivity().startActivity(groupChat);
            }
        });

        // The key listener below receives key events only while the root view holds focus, which
        // is why the view is made focusable in touch mode and focus is requested.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back key closes the open FAB menu first
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (fabMenu.isOpened()) {
                        fabMenu.close(true);
                        return true;
                    }
                }
                // Returning false for other keys, or when the menu is closed, lets the back key
                // reach the activity as usual.
                return false;
            }
        });
        // Started here rather than in onStart, so this listener survives stop and start and is
        // removed only in onDestroyView.
        updateBlockedStatusForChats();

    }

    /**
     * Listens for the current user's blocked one-to-one conversations and records each one in the
     * session. It records the conversation as blocked by me when blocked_by equals the user's
     * UUID, and otherwise as blocked by the other side. This method only writes true; the only
     * false write in this class is in onUnblockUser.
     */
    private void updateBlockedStatusForChats() {
        mBlockedStatusListener = db.collection("Conversation")
                .whereArrayContains("group_members", session.getUserUuid())
                .whereEqualTo("is_group", false)
                .whereEqualTo("blocked", true)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        // A null snapshot or an empty result writes nothing, so flags set earlier
                        // stay as they were.
                        if (snapshot != null && !snapshot.isEmpty()) {
                            for (DocumentSnapshot document : snapshot.getDocuments()) {
                                if (document.getString("blocked_by").equals(session.getUserUuid())) {
                                    session.setUserBlockedByMe(document.getId(), true);
                                } else {
                                    session.setConversationBlocked(document.getId(), true);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Queries up to 50 non-group conversations whose group_members contain the user, in ascending
     * timestamp order. On every snapshot it refills mConversations and installs a new adapter.
     */
    private void loadConversations() {
        String memberId = session.getUserUuid();
        // When the session holds no UUID, "-1" is queried as the member id instead.
        if (memberId.equals("")) {
            memberId = "-1";
        }
        // A new list is created on each call; the callback below clears and refills this same list
        // on each snapshot.
        mConversations = new ArrayList<>();
        mChatMessageEventListener = db.collection("Conversation")
                .whereArrayContains("group_members", memberId)
                .whereEqualTo("is_group", false).orderBy("timestamp").limit(50).addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // On a listen error nothing is cleared, so the list on screen keeps its
                        // last contents.
                        if (e != null) {
                            Log.e(TAG, "onEvent: Listen failed.", e);
                            return;
                        }

                        if (snapshots != null) {
                            // Each snapshot carries the full query result, not only the changes,
                            // so the list is rebuilt from scratch. Example: a snapshot of 3
                            // documents leaves mConversations holding 3 models in timestamp order.
                            mConversations.clear();

                            for (QueryDocumentSnapshot doc : snapshots) {

                                Conversation model = doc.toObject(Conversation.class);
                                mConversations.add(model);
                            }
                            Log.v("messageList", mConversations.size() + "");
                            // The adapter is replaced on every snapshot rather than notified of
                            // changes, so the list view is rebound each time.
                            conversationsAdapter = new ConversationAdapter1(getContext(), bundle,
                                    mConversations, conversationLongClickListener);
                            conversations_rv.setAdapter(conversationsAdapter);
                            Toast.makeText(getContext(), "Size" + mConversations.size(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Required by the group listener interface; hands the conversation id to ChatActionsHandler.
     */
    @Override
    public void onLeaveAndDeleteGroup(String conversationId) {
        ChatActionsHandler handler = new ChatActionsHandler(getActivity(), conversationId);
        handler.leaveAndDeleteGroup();
    }

    @Override
    public void onReportAndBlockUser(Conversation conversation) {
        // When the session already marks the conversation as blocked, the handler is skipped and a
        // toast is shown instead.
        if (!session.isConversationBlocked(conversation.getId())) {
            ChatActionsHandler handler = new ChatActionsHandler(getActivity(), conversation.getId());
            // The second argument is the entry keyed by the current user's UUID in
            // getYocketer_names().
            handler.reportAndBlock(conversation.getYocketerUUID(session), conversation.getYocketer_names().get(session.getUserUuid()));
        } else {
            Toast.makeText(getActivity(), "Conversation is already blocked.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onUnblockUser(String conversationId) {
        ChatActionsHandler handler = new ChatActionsHandler(getActivity(), conversationId);
        handler.unBlockUser(new ChatActionsHandler.onUnblockUser() {
            @Override
            public void onUnBlockSuccess() {
                // The session flag is cleared only when the handler reports success through this
                // callback.
                session.setConversationBlocked(conversationId, false);
                Toast.makeText(getActivity(), "User Unblocked", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stops the conversation listener; the next onStart registers a new one through
        // loadConversations.
        super.onStop();
        if (mChatMessageEventListener != null) {
            mChatMessageEventListener.remove();
            mChatMessageEventListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the blocked-status listener, which pairs with its registration in onViewCreated.
        super.onDestroyView();
        if (mBlockedStatusListener != null) {
            mBlockedStatusListener.remove();
            mBlockedStatusListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu only while the fragment is visible, so a hidden fragment contributes no
        // items.
        if (isVisible()) {
            inflater.inflate(R.menu.menu_private_chat, menu);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mark-all-read deletes stored notifications on a background thread, and the item still
        // falls through to super afterwards.
        if (item.getItemId() == R.id.menu_mark_all_read) {
            new deleteAllUnreadNotificationsFromDb().execute();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs deleteAllNotifications off the main thread. Any exception is printed and the task ends
     * there, with no result and no UI update.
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
     * Deletes the locally stored messages for the ids in convIDs off the main thread; exceptions
     * are printed, and the task returns nothing.
     */
    class DeleteMsgFromRemovedGroup extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                chatDatabase.messagesDao().deleteMessagesFromRemovedGroup(convIDs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
