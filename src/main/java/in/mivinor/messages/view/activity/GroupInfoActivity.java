/*
 * Shows a chat group's details screen from a Firestore "Conversation" document and a REST backend,
 * and lets the user report, leave or share the group, and lets admins rename it. onCreate calls
 * init first, which copies the group id, name and description from the intent extras and binds the
 * views. Only when that id is non-null does onCreate start getGroupDetails and checkforAdmin.
 * getGroupDetails attaches a live snapshot listener that keeps the header current, and chains a
 * REST group-details call into getSimilarGroups, which fills the similar-groups list and clears
 * the loading state. The fields mGroupName, mGroupDesc and mGroupID are shared by the listener,
 * the dialogs and the network calls, so each action uses whatever values the intent, the listener
 * or an edit last wrote; onDestroy removes the snapshot listener.
 */
package in.mivinor.messages.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import in.mivinor.R;
import in.mivinor.greflashcard.api.GreAPI;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.adapter.SimilarGroupsAdapter;
import in.mivinor.messages.api.ApiInterface;
import in.mivinor.messages.model.Conversation;
import in.mivinor.messages.model.GroupInfo;
import in.mivinor.messages.model.GroupInfoResponse;
import in.mivinor.messages.model.GroupSuggestionsResponse;
import in.mivinor.messages.model.Member;
import in.mivinor.messages.model.RemoveBlockMembersResponse;
import in.mivinor.messages.model.SimilarGroupsResponse;
import in.mivinor.network.ApiClient;
import in.mivinor.network.Urls;
import in.mivinor.utils.GlideApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupInfoActivity extends AppCompatActivity {

    private static final String TAG;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        TAG = GroupInfoActivity.class.getSimpleName();
    }

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView ctlGroupName, ctlGroupDesc, memberCountText;
    private NestedScrollView nestedScrollView;
    private FloatingActionButton editFab, inviteButton;
    private CoordinatorLayout rootLayout;
    private ImageView groupBGImage, loading_anim;
    private LinearLayout groupInfoLayout;
    private RecyclerView similarGroupsRv;
    private SimilarGroupsAdapter similarGroupsAdapter;
    private TextView reportGroup;
    private LinearLayout leavegroupLayout, manageMembersView, manageSpamView;
    private String mGroupName;
    private String mGroupDesc;
    private String mGroupID;
    private FirebaseFirestore db;
    private Menu groupInfoMenu;
    private FirebaseAnalytics firebaseAnalytics;
    private List<Member> memberArrayList = new ArrayList<>();
    /**
     * Shared scratch map for changeGroupName; it is cleared before each update, so keys from an
     * earlier save never carry into the next Firestore write.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Set by the snapshot listener from the size of the group's member list.
     */
    private int membersCount;
    private String lastName = "";
    private SessionManagement session;
    /**
     * Starts false and becomes true only when checkforAdmin's query finds the current user among
     * the admin members; the edit button and the members screen both read it.
     */
    boolean isAdmin = false;
    /**
     * Kept as a field so the asynchronous leaveGroup callbacks can dismiss the same dialog that
     * leaveGroup showed.
     */
    private ProgressDialog progress;
    private View similarGroupsHeader;
    /**
     * Holds the Firestore listener so onDestroy can detach it; it stays null when no group id
     * arrived and getGroupDetails never ran.
     */
    private ListenerRegistration groupListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_group_info);
        init();
        // Both loads need the group id; with no conversation_id extra neither the listener nor the
        // admin query starts, and the header keeps only what init copied from the intent.
        if (mGroupID != null) {
            getGroupDetails();
        }
        if (mGroupID != null) {
            checkforAdmin();
        }

        reportGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(GroupInfoActivity.this)
                        .setTitle("Reason for reporting");
                // The report dialog reuses a vocabulary-issue layout; its four checkboxes are
                // relabelled below with group-report reasons.
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_report_gre_vocab_issue, null);
                alertDialog.setView(dialogView);
                alertDialog.setCancelable(false);
                final EditText msgText = (EditText) dialogView.findViewById(R.id.dialog_edit_text);
                final CheckBox meaningCheckbox = (CheckBox) dialogView.findViewById(R.id.incorrect_meaning);
                final CheckBox usageCheckbox = (CheckBox) dialogView.findViewById(R.id.incorrect_usage);
                final CheckBox suggestCheckbox = (CheckBox) dialogView.findViewById(R.id.suggestion);
                final CheckBox techCheckbox = (CheckBox) dialogView.findViewById(R.id.technical);

                // The labels matter beyond display, because the category text sent with the report
                // is built from each checked box's getText.
                meaningCheckbox.setText("Abusive or obscene conten");
                usageCheckbox.setText("Irrelevant discussion");
                suggestCheckbox.setText("Incorrect or factual error");
                techCheckbox.setText("Not helpful to the community");

                alertDialog.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // msg always carries the "User's Message" heading even when nothing was
                        // typed, so the emptiness check below tests the raw field text rather than
                        // msg.
                        String msg = "\n\nUser's Message:\n" + msgText.getText().toString().trim();

                        // Each checked label is appended with a trailing newline; checking the
                        // first and third boxes gives two lines, one per reason, in checkbox
                        // order.
                        String category = "";
                        if (meaningCheckbox.isChecked()) {
                            category += meaningCheckbox.getText() + "\n";
                        }
                        if (usageCheckbox.isChecked()) {
                            category += usageCheckbox.getText() + "\n";
                        }
                        if (suggestCheckbox.isChecked()) {
                            category += suggestCheckbox.getText() + "\n";
                        }
                        if (techCheckbox.isChecked()) {
                            category += techCheckbox.getText() + "\n";
                        }
                        String groupMsg = "\n\nGroup ID :" + mGroupID + "\nName :" + mGroupName;
                        // The report is refused only when the text is blank and no box is checked;
                        // either one alone is enough to proceed.
                        if (msgText.getText().toString().trim().isEmpty() && TextUtils.isEmpty(category)) {
                            Snackbar.make(rootLayout, "Please Write something to submit", Snackbar.LENGTH_SHORT).show();
                            return;
                        } else {
                            // When offline, the return skips both the report request and the
                            // spam-count transaction below.
                            if (Util.isConnected(getApplicationContext())) {
                                // The heading is prefixed only after validation, so the emptiness
                                // test above saw the bare joined labels.
                                category = "\nReport category:\n" + category;
                                Util.debugLog(TAG, category);
                                Util.debugLog(TAG, msg);
                                Util.debugLog(TAG, groupMsg);
                                sendUserIssue(category, msg, groupMsg);
                            } else {
                                Snackbar.make(rootLayout, "No Internet Connection Available!", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // This Firestore write runs only after the validation and connectivity
                        // branch above has sent the report.
                        final DocumentReference groupRef = db.collection("Conversation").document(mGroupID);
                        // Reading the group document and writing it inside one transaction lets
                        // concurrent reports each add exactly one to the counter, because
                        // Firestore reruns the function when the document changes underneath it.
                        db.runTransaction(new Transaction.Function<Void>() {
                            @Override
                            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                DocumentSnapshot snapshot = transaction.get(groupRef);
                                // spam_count is read as a double and written back as an int, so a
                                // stored 4.0 becomes 5.
                                int spamCount = (int) (snapshot.getDouble("spam_count") + 1);
                                transaction.update(groupRef, "spam_count", spamCount);
                                // The spam flag is written only when it is currently false; an
                                // already flagged group gets just the counter update.
                                if (!snapshot.getBoolean("spam")) {
                                    transaction.update(groupRef, "spam", true);
                                }
                                firebaseAnalytics.logEvent("group_report_spam_group", null);
                                return null;
                            }
                        });
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        leavegroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving needs explicit confirmation; only the Leave button reaches leaveGroup,
                // and Cancel closes the dialog without any request.
                new AlertDialog.Builder(GroupInfoActivity.this)
                        .setMessage("Do you want to leave this group?")
                        .setTitle("Confirm")
                        .setPositiveButton("Leave", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                leaveGroup();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).create().show();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite link is Urls.INVITE_URL with the current group id appended, sent as
                // plain text through an ACTION_SEND intent together with the group name.
                String link = Urls.INVITE_URL + mGroupID;
                String shareText = "Join me on " + mGroupName + " Mivinor group:\n" + link;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setAction(android.content.Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sharingIntent.setType("text/plain");
                GroupInfoActivity.this.startActivity(sharingIntent);
            }
        });

        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because isAdmin is set only when checkforAdmin's query succeeds, every user gets
                // this refusal dialog until that query has returned with a match.
                if (!isAdmin) {
                    new AlertDialog.Builder(GroupInfoActivity.this)
                            .setMessage("Only an admin can change a group name, Kindly message the admin with the name suggestion.")
                            .setTitle("Oh! No, That's not allowed")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                } else {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(GroupInfoActivity.this);
                    alert.setTitle("Change group name");
                    LayoutInflater inflater = LayoutInflater.from(GroupInfoActivity.this);
                    final View dialogView = inflater.inflate(R.layout.dialog_group_info_edit, null, false);
                    final TextInputEditText groupNameEditText = (TextInputEditText) dialogView.findViewById(R.id.group_name_edittext);
                    final TextInputEditText groupDescEditText = (TextInputEditText) dialogView.findViewById(R.id.group_desc_edittext);
                    // The fields are pre-filled with the latest known values, which come from the
                    // intent, the snapshot listener or an earlier successful edit.
                    groupNameEditText.setText(mGroupName);
                    groupDescEditText.setText(mGroupDesc);
                    dialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    alert.setView(dialogView);
                    alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String nameEdited = groupNameEditText.getText().toString().trim();
                            String descEdited = groupDescEditText.getText().toString().trim();
                            // Saving happens only when at least one field is non-empty and differs
                            // from the current value; for example, an unchanged name with a new
                            // description saves, while two blank fields do nothing.
                            if ((!TextUtils.isEmpty(nameEdited) && !nameEdited.equals(mGroupName)) ||
                                    (!TextUtils.isEmpty(descEdited) && !descEdited.equals(mGroupDesc))) {
                                changeGroupName(nameEdited, descEdited);
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.create().show();
                }
            }
        });
    }

    /**
     * true hides the group info layout with INVISIBLE, so it keeps its space; false shows it and
     * hides the loading animation. Only the false branch touches the animation's visibility.
     */
    private void setLoading(boolean isLoading) {
        if (!isLoading) {
            groupInfoLayout.setVisibility(View.VISIBLE);
            loading_anim.setVisibility(View.GONE);
        } else {
            groupInfoLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches only members whose admin field is true and compares each one's uuid with the session
     * user's uuid; the members entry is then shown to everyone, carrying isAdmin so the members
     * screen knows the caller's role. If the query fails, no listener runs and neither entry is
     * changed.
     */
    private void checkforAdmin() {
        db.collection("Conversation")
                .document(mGroupID)
                .collection("Members")
                .whereEqualTo("admin", true)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        String userUuid = session.getUserUuid();
                        for (Member member : queryDocumentSnapshots.toObjects(Member.class)) {
                            // The admin flag is checked again on the mapped object even though the
                            // query already filtered on it.
                            if (member.getUuid().equals(userUuid) && member.isAdmin()) {
                                isAdmin = true;
                                showAdminActions();
                                // The first match is enough; stopping here keeps showAdminActions
                                // from attaching its listener twice.
                                break;
                            }
                        }
                        manageMembersView.setVisibility(View.VISIBLE);
                        manageMembersView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GroupInfoActivity.this, GroupMembersActivity.class);
                                intent.putExtra("is_admin", isAdmin);
                                intent.putExtra("firestore_group_id", mGroupID);
                                GroupInfoActivity.this.startActivity(intent);
                            }
                        });
                    }
                });
    }

    /**
     * Reveals the spam-review entry, which opens the spam messages screen for this conversation
     * id; only checkforAdmin calls it, after a match.
     */
    private void showAdminActions() {
        manageSpamView.setVisibility(View.VISIBLE);
        manageSpamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupInfoActivity.this, GroupSpamMessagesActivity.class);
                intent.putExtra("conversationId", mGroupID);
                GroupInfoActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Two independent loads run here. The snapshot listener refreshes the header on every change
     * to the document. The REST call fetches tags used for similar groups. Loading is cleared when
     * the similar-groups list arrives or when either REST call fails.
     */
    public void getGroupDetails() {
        // Loading is switched on before both loads start; the snapshot listener never clears it,
        // so the layout becomes visible only from the REST callbacks.
        setLoading(true);
        groupListener = FirebaseFirestore.getInstance()
                .collection("Conversation")
                .document(mGroupID)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                        // The exception argument is not inspected; on an error the snapshot is
                        // null and the header keeps its previous values.
                        if (documentSnapshot != null) {
                            Conversation conversation = documentSnapshot.toObject(Conversation.class);
                            if (conversation != null) {
                                mGroupName = conversation.getName();
                                ctlGroupName.setText(mGroupName);

                                mGroupDesc = conversation.getDescription();
                                ctlGroupDesc.setText(mGroupDesc);

                                // The group id is replaced with the id stored in the document, so
                                // later invites, reports and edits use that value.
                                mGroupID = conversation.getId();
                                // A valid image name is loaded from Urls.GROUP_BG_IMAGE plus that
                                // name; otherwise the default drawable is shown. Any exception
                                // Glide throws here is only logged.
                                if (Util.isValidImageName(conversation.getBg_image())) {
                                    try {
                                        Glide.with(GroupInfoActivity.this).load(Urls.GROUP_BG_IMAGE + conversation.getBg_image()).into(groupBGImage);
                                    } catch (Exception ex) {
                                        Util.debugLog(TAG, ex.getLocalizedMessage());
                                    }
                                } else {
                                    groupBGImage.setImageDrawable(getResources().getDrawable(R.drawable.default_university_image));
                                }
                                // For example, a group_members list with 12 entries shows "12
                                // Members".
                                membersCount = conversation.getGroup_members().size();
                                memberCountText.setText(membersCount + " Members");
                            }
                        }
                    }
                });
        // The map given to makeAPICall is empty for this request, whereas the other calls pass the
        // same values they send as parameters.
        ApiInterface apiService = ApiClient.makeAPICall(GroupInfoActivity.this, new HashMap<String, String>()).create(ApiInterface.class);
        Call<GroupInfoResponse> call = apiService.getGroupDetails(mGroupID);
        call.enqueue(new Callback<GroupInfoResponse>() {
            @Override
            public void onResponse(Call<GroupInfoResponse> call, Response<GroupInfoResponse> response) {
                if (response.isSuccessful()) {
                    // Only a successful response continues to the similar-groups lookup. A
                    // non-success response clears the loading state.
                    GroupInfo mGroupInfo = response.body().getGroupInfo();
                    // Loading stays on in this branch until getSimilarGroups reports back.
                    getSimilarGroups(mGroupInfo);
                } else {
                    setLoading(false);
                }
            }

            @Override
            public void onFailure(Call<GroupInfoResponse> call, Throwable t) {
                Util.debugLog(TAG, t.getMessage());
                setLoading(false);
            }
        });
    }

    /**
     * Joins the group's tag names with commas and no trailing separator, so tags "gre" and "usa"
     * give "gre,usa" and an empty tag list gives "".
     */
    private void getSimilarGroups(GroupInfo mGroupInfo) {
        StringBuilder chatTags = new StringBuilder();
        Iterator<GroupInfo.GroupChatTag> iterator = mGroupInfo.getGroupChatTags().iterator();
        while (iterator.hasNext()) {
            GroupInfo.GroupChatTag groupChatTag = iterator.next();
            chatTags.append(groupChatTag.getTag());
            if (iterator.hasNext()) {
                chatTags.append(",");
            }
        }
        String chatTagStr = chatTags.toString();
        // The map repeats the three values passed to getSimilarGroups; string concatenation turns
        // a null id or name into the text "null".
        HashMap<String, String> mapStr = new HashMap<>();
        mapStr.put("firestoreId", "" + mGroupInfo.getFirestoreGroupId());
        mapStr.put("tags", "" + chatTagStr);
        mapStr.put("groupName", "" + mGroupInfo.getName());
        ApiInterface apiService = ApiClient.makeAPICall(GroupInfoActivity.this, mapStr).create(ApiInterface.class);
        Call<SimilarGroupsResponse> call = apiService.getSimilarGroups(mGroupInfo.getFirestoreGroupId(), chatTagStr, mGroupInfo.getName());
        call.enqueue(new Callback<SimilarGroupsResponse>() {
            @Override
            public void onResponse(Call<SimilarGroupsResponse> call, Response<SimilarGroupsResponse> response) {
                if (response.isSuccessful()) {
                    List<GroupSuggestionsResponse.GroupChats> suggestions = response.body().getGroupChats();
                    // An empty result hides both the list and its header; a non-empty one gets a
                    // fresh adapter and a vertical layout manager. Both branches clear loading.
                    if (suggestions.isEmpty()) {
                        similarGroupsRv.setVisibility(View.GONE);
                        similarGroupsHeader.setVisibility(View.GONE);
                        setLoading(false);
                    } else {
                        similarGroupsAdapter = new SimilarGroupsAdapter(GroupInfoActivity.this, suggestions);
                        similarGroupsRv.setAdapter(similarGroupsAdapter);
                        similarGroupsRv.setLayoutManager(new LinearLayoutManager(GroupInfoActivity.this, LinearLayoutManager.VERTICAL, false));
                        setLoading(false);
                    }
                } else {
                    // A non-success response only clears loading, so unlike onFailure it leaves
                    // the list and its header visible.
                    setLoading(false);
                }
            }

            @Override
            public void onFailure(Call<SimilarGroupsResponse> call, Throwable t) {
                similarGroupsRv.setVisibility(View.GONE);
                similarGroupsHeader.setVisibility(View.GONE);
                setLoading(false);
                Util.debugLog(TAG, t.getMessage());
            }
        });
    }

    /**
     * The new values are written to the fields before Firestore confirms, while the old ones are
     * kept for restoring on failure. Both name and description are sent every time, even when only
     * one changed.
     */
    private void changeGroupName(String nameEdited, String descEdited) {
        final String oldName = mGroupName;
        final String oldDesc = mGroupDesc;
        mGroupName = nameEdited;
        mGroupDesc = descEdited;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Saving");
        pd.show();
        map.clear();
        map.put("name", nameEdited);
        map.put("description", descEdited);
        db.collection("Conversation").document(mGroupID)
                .update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The header text changes only after the write succeeds; the snapshot listener
                // would also deliver the new values.
                ctlGroupName.setText(mGroupName);
                ctlGroupDesc.setText(mGroupDesc);
                pd.cancel();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only the fields are restored here; the header was never changed, so it still
                // shows the old values.
                mGroupName = oldName;
                mGroupDesc = oldDesc;
                pd.cancel();
            }
        });
    }

    /**
     * Sends the current user's uuid to the remove-members endpoint as a one-element JSON array, so
     * a uuid u1 is sent as ["u1"].
     */
    private void leaveGroup() {
        progress = new ProgressDialog(this);
        progress.setMessage("Leaving Group...");
        progress.show();
        List<String> userId = new ArrayList<>();
        userId.add(session.getUserUuid());
        Gson gson = new Gson();
        String json = gson.toJson(userId);
        Util.debugLog(TAG, "Json" + json);
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", "" + mGroupID);
        // The map repeats the group id and member JSON given to removeMembers.
        map.put("members", "" + json);
        ApiInterface apiService = ApiClient.makeAPICall(GroupInfoActivity.this, map).create(ApiInterface.class);
        Call<RemoveBlockMembersResponse> call = apiService.removeMembers(mGroupID, json);
        call.enqueue(new Callback<RemoveBlockMembersResponse>() {
            @Override
            public void onResponse(Call<RemoveBlockMembersResponse> call, Response<RemoveBlockMembersResponse> response) {
                if (response.isSuccessful()) {
                    firebaseAnalytics.logEvent("group_left", null);
                    Util.debugLog(TAG, response.body().getResponse().getMsg());
                    progress.dismiss();
                    // On success the main screen opens with fragmentCode 3; NEW_TASK together with
                    // CLEAR_TASK clears the existing task, so back cannot return to a group the
                    // user has left.
                    Intent intent = new Intent(GroupInfoActivity.this, Main2Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("fragmentCode", 3);
                    startActivity(intent);
                    finish();
                } else {
                    // Any non-success response keeps the user on this screen after a generic
                    // toast.
                    Toast.makeText(GroupInfoActivity.this, "Something went Wrong!", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<RemoveBlockMembersResponse> call, Throwable t) {
                Util.debugLog(TAG, t.getMessage());
                progress.dismiss();
                Toast.makeText(GroupInfoActivity.this, "Something went Wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the report text as a fixed heading, the category lines, the user's message and the
     * group id and name, then posts it as feedback of type "1" with the user id, email and device
     * name.
     */
    private void sendUserIssue(String category, String msg, String groupMsg) {
        msg = "- Group Spam Reported - " + category + msg + groupMsg + "\n\nApp Version: 8.2.14";
        String deviceName = Build.BRAND + " " + Build.MODEL;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", "" + session.getUserId());
        map.put("email", "" + session.getUserEmail());
        map.put("device", "" + deviceName);
        map.put("type", "" + 1);
        map.put("message", "" + msg);
        GreAPI greAPI = ApiClient.makeAPICall(GroupInfoActivity.this, map).create(GreAPI.class);

        // The dialog cannot be cancelled, so the screen stays blocked until one of the callbacks
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Reporting...");
        progressDialog.show();
        Call<JsonElement> call = greAPI.sendFeedback(session.getUserId(), session.getUserEmail(), deviceName, "1", msg);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String response_data = String.valueOf(response.body());
                        Util.debugLog(TAG, "onResponse: " + response_data);
                        String responseJson = response.body().toString();
                        // A successful body is expected to hold a contactMessage object with a
                        // boolean saved; false shows the retry message. A parse failure is only
                        // printed, and a non-success response shows nothing after the dialog
                        // closes.
                        JSONObject jsonObj = new JSONObject(responseJson).getJSONObject("contactMessage");
                        boolean status = jsonObj.getBoolean("saved");
                        if (!status) {
                            Snackbar.make(rootLayout, "Sorry your message couldn't be sent, please try again",
                                    Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(rootLayout, "Thank you for reporting. Our team will look into it.",
                                    Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(rootLayout, "Sorry your message couldn't be sent, please try again",
                        Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the backend to delete the current group; on success it opens the main screen at
     * fragmentCode 3 with CLEAR_TOP and NEW_TASK, and a failure is only logged.
     */
    private void callDeleteGroup() {
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", "" + mGroupID);
        ApiInterface apiService = ApiClient.makeAPICall(GroupInfoActivity.this, map).create(ApiInterface.class);
        Call<JsonElement> call = apiService.deleteGroup(mGroupID);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    Intent intent = new Intent(GroupInfoActivity.this, Main2Activity.class);
                    intent.putExtra("fragmentCode", 3);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Util.debugLog(TAG, t.getMessage());
            }
        });
    }

    private void init() {
        // Extras are read only when the intent has a bundle; otherwise the name, id and
        // description stay null.
        if (getIntent().getExtras() != null) {
            mGroupName = getIntent().getStringExtra("conversation_name");
            mGroupID = getIntent().getStringExtra("conversation_id");
            mGroupDesc = getIntent().getStringExtra("conversation_desc");
        }
        toolbar = findViewById(R.id.group_info_toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbarLayout = findViewById(R.id.group_info_collapsing_toolbar);
        // The collapsing toolbar title comes from the intent name only; the snapshot listener
        // later updates ctlGroupName but not this title.
        collapsingToolbarLayout.setTitle(mGroupName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        reportGroup = (TextView) findViewById(R.id.reportGroup);
        editFab = (FloatingActionButton) findViewById(R.id.edit_fab);
        inviteButton = (FloatingActionButton) findViewById(R.id.inviteButton);
        leavegroupLayout = (LinearLayout) findViewById(R.id.group_info_leave_group_layout);
        manageMembersView = (LinearLayout) findViewById(R.id.manage_members_layout);
        manageSpamView = (LinearLayout) findViewById(R.id.manage_spam_layout);
        memberCountText = (TextView) findViewById(R.id.member_count_text);
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        loading_anim = (ImageView) findViewById(R.id.group_info_loading_anim);
        similarGroupsRv = (RecyclerView) findViewById(R.id.group_similar_rv);
        GlideApp.with(GroupInfoActivity.this)
                .asGif()
                .load(R.drawable.plane_load)
                .into(loading_anim);
        groupBGImage = (ImageView) findViewById(R.id.group_info_image);
        ctlGroupName = (TextView) findViewById(R.id.group_info_name);
        ctlGroupDesc = (TextView) findViewById(R.id.group_info_desc);
        ctlGroupDesc.setText(mGroupDesc);
        ctlGroupName.setText(mGroupName);
        // Firestore, analytics and the session are created here because checkforAdmin,
        // getGroupDetails and the click handlers use them, and onCreate calls init before any of
        // those.
        db = FirebaseFirestore.getInstance();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        session = new SessionManagement(this);
        similarGroupsHeader = findViewById(R.id.similar_groups_header);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is stored but no items are inflated; returning true still lets the menu be
        // displayed.
        groupInfoMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation finishes with the same slide transition that onBackPressed uses.
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops snapshots from updating the views of a destroyed activity;
        // it stays null when getGroupDetails never ran.
        if (groupListener != null) {
            groupListener.remove();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is applied after super.onBackPressed so the closing screen uses the same
        // slide animation as Up navigation.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }
}
