/*
 * Shows an invite screen for one group chat and lets the user join it or open it. The group ID
 * comes from the "groupId" and "groupName" extras or, when those are absent, from the last path
 * segment of a VIEW intent's data URL. getGroupDetails fetches the group over the REST API and
 * fills the header, tags, member count, start date and image. When the name is non-empty,
 * checkifUserExists reads the Firestore member document to label the button. A click then joins
 * through the API or opens GroupChatActivity directly. groupID, groupName and isMember are shared
 * across these asynchronous callbacks, so each step reads values an earlier callback wrote.
 */
package in.mivinor.messages.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import in.mivinor.R;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.messages.adapter.GroupTagsListAdapter;
import in.mivinor.messages.api.ApiInterface;
import in.mivinor.messages.model.CreateGroupResponse;
import in.mivinor.messages.model.GroupInfo;
import in.mivinor.messages.model.GroupInfoResponse;
import in.mivinor.network.ApiClient;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupInviteActivity extends AppCompatActivity {
    
    private static final String TAG = GroupInviteActivity.class.getSimpleName();
    /**
     * Starts empty and is set either from the extras or from the URL in onNewIntent before any
     * network call; when neither sets it, no fetch is made and the spinner keeps running.
     */
    private String groupID = "";
    private String groupName = "";
    private Group layout_group;
    private ProgressBar progressBar;
    private ImageView groupImage;
    private TextView groupDesc, groupTitle;
    private TextView activeSinceTv;
    private TextView membersCountTv;
    private TextView joinGroupbutton;
    private RecyclerView tagsrv;
    private FirebaseFirestore db;
    private SessionManagement session;
    /**
     * Written only by checkifUserExists; the button stays hidden until that check succeeds, so a
     * click never reads the initial false.
     */
    private boolean isMember = false;
    private Toolbar toolbar;
    private CollapsingToolbarLayout groupInviteCtl;
    private FirebaseAnalytics firebaseAnalytics;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);
        init();
        // Hides the join button until the membership check finishes; the not-found and failure
        // paths of getGroupDetails only hide the progress bar, so the button stays hidden on those
        // paths.
        setLoading(true);
        
        if (getIntent().hasExtra("groupId")) {
            groupID = getIntent().getStringExtra("groupId");
            groupName = getIntent().getStringExtra("groupName");
            // The extras name is shown at once so the header is not blank while the details
            // request runs; getGroupDetails overwrites it with the server's name.
            groupInviteCtl.setTitle(groupName);
            groupTitle.setText(groupName);
            getGroupDetails();
        } else {
            // Without extras, the launching intent itself is parsed as a deep link.
            onNewIntent(getIntent());
        }
        
        joinGroupbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openGroup needs a name for the chat screen, so an empty name is first fetched
                // from Firestore by getGroupName, which then opens the group itself.
                if (isMember) {
                    if (groupName.isEmpty()) {
                        getGroupName();
                    } else {
                        openGroup();
                    }
                } else {
                    joinGroup();
                }
            }
        });
    }
    
    /**
     * layout_group holds the detail views as one unit; it becomes visible only after a successful
     * details response.
     */
    private void setDataLoaded(boolean loaded) {
        if (loaded) {
            layout_group.setVisibility(View.VISIBLE);
        } else {
            layout_group.setVisibility(View.GONE);
        }
    }
    
    private void init() {
        toolbar = findViewById(R.id.group_invite_toolbar);
        setSupportActionBar(toolbar);
        groupInviteCtl = findViewById(R.id.group_invite_collapsing_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        layout_group = findViewById(R.id.group_invite_layout_group);
        // Keeps the details hidden so no empty fields show before getGroupDetails fills them.
        setDataLoaded(false);
        
        groupDesc = findViewById(R.id.group_invite_desc);
        groupImage = findViewById(R.id.group_invite_image);
        groupTitle = findViewById(R.id.group_invite_name);
        
        tagsrv = findViewById(R.id.group_invite_topics_rv);
        activeSinceTv = findViewById(R.id.group_invite_active_since);
        membersCountTv = findViewById(R.id.group_invite_members_count);
        joinGroupbutton = findViewById(R.id.join_group_btn);
        progressBar = findViewById(R.id.group_invite_loading);
        db = FirebaseFirestore.getInstance();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        session = new SessionManagement(this);
        progressBar.setIndeterminate(true);
    }
    
    /**
     * Reads the "name" field of Conversation/{groupID} and then opens the chat; if the field is
     * missing, groupName becomes null and openGroup takes its error branch, which resets the
     * loading state.
     */
    private void getGroupName() {
        setLoading(true);
        db.collection("Conversation").document(groupID)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null) {
                            groupName = documentSnapshot.getString("name");
                            groupInviteCtl.setTitle(groupName);
                            groupTitle.setText(groupName);
                            Util.debugLog(TAG, "Group Name: " + groupName);
                            openGroup();
                        }
                    }
                });
    }
    
    /**
     * Shows exactly one of the progress bar and the join button, so a request in flight cannot be
     * started a second time from the button.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            joinGroupbutton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            joinGroupbutton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Membership is the document Conversation/{groupID}/Members/{user uuid}, and it counts only
     * when its "status" is "active". An existing document with another or no status sets isMember
     * to false, as does a missing document.
     */
    private void checkifUserExists() {
        setLoading(true);
        // Relies on getGroupDetails having checked that the session UUID is non-empty before this
        // is reached.
        DocumentReference userRef = db.collection("Conversation").document(groupID).collection("Members").document(session.getUserUuid());
        userRef.get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read changes nothing, so the progress bar keeps spinning and
                        // the button stays hidden.
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                String status = task.getResult().getString("status");
                                // Calling equals on the literal makes a document with no status
                                // field count as not a member instead of throwing.
                                isMember = "active".equals(status);
                            } else {
                                isMember = false;
                            }
                            if (isMember) {
                                Util.debugLog(TAG, "User Found");
                                joinGroupbutton.setText("Open Group");
                                setLoading(false);
                            } else {
                                Util.debugLog(TAG, "User not Found");
                                joinGroupbutton.setText("Join Group");
                                setLoading(false);
                            }
                        }
                    }
                });
    }
    
    private void joinGroup() {
        setLoading(true);
        // The API takes members as JSON arrays; the current user is sent as one-element arrays, so
        // a UUID abc becomes the string ["abc"].
        final ArrayList<String> uuid = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> nickname = new ArrayList<>();
        final HashMap<String, String> map = new HashMap<>();
        
        uuid.add(session.getUserUuid());
        names.add(session.getUserName());
        nickname.add(session.getNickName());
        String uuid_array = new Gson().toJson(uuid);
        String names_array = new Gson().toJson(names);
        String nickname_array = new Gson().toJson(nickname);
        Util.debugLog(TAG, "uuid :" + uuid_array);
        Util.debugLog(TAG, "names :" + names_array);
        Util.debugLog(TAG, "nicknames :" + nickname_array);
        
        // The same four values go into the map given to ApiClient.makeAPICall and are also passed
        // as the arguments of addToGroup.
        map.put("pushID", "" + groupID);
        map.put("members", "" + uuid_array);
        map.put("userName", "" + names_array);
        map.put("nickName", "" + nickname_array);
        
        ApiInterface apiService = ApiClient.makeAPICall(GroupInviteActivity.this, map)
                .create(ApiInterface.class);
        Call<CreateGroupResponse> call = apiService.addToGroup(groupID, uuid_array, names_array, nickname_array);
        call.enqueue(new Callback<CreateGroupResponse>() {
            @Override
            public void onResponse(Call<CreateGroupResponse> call, Response<CreateGroupResponse> response) {
                // Only an HTTP success status counts; a non-success reply restores the button so
                // the user can try again.
                if (response.isSuccessful()) {
                    firebaseAnalytics.logEvent("group_join_from_suggestion", null);
                    // After a successful join, the group is opened without re-running the
                    // membership check.
                    if (groupName.isEmpty()) {
                        getGroupName();
                    } else {
                        openGroup();
                    }
                } else {
                    Toast.makeText(GroupInviteActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    setLoading(false);
                }
            }
            
            @Override
            public void onFailure(Call<CreateGroupResponse> call, Throwable t) {
                Util.debugLog(TAG, t.getMessage());
                Toast.makeText(GroupInviteActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                setLoading(false);
            }
        });
    }
    
    /**
     * Passes the ID, name and group flag to GroupChatActivity and finishes, so Back from the chat
     * does not return to the invite screen.
     */
    private void openGroup() {
        if (groupID != null && groupName != null) {
            Intent intent = new Intent(GroupInviteActivity.this, GroupChatActivity.class);
            intent.putExtra("conversation_id", groupID);
            intent.putExtra("conversation_name", groupName);
            intent.putExtra("group", true);
            startActivity(intent);
            finish();
        } else {
            // Reached when getGroupName stored a null name; the button comes back so the user can
            // retry.
            Toast.makeText(GroupInviteActivity.this, "We encountered a problem. Please try again after sometime.", Toast.LENGTH_SHORT).show();
            setLoading(false);
        }
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents whose action is not VIEW, or that carry no data, leave groupID unchanged and
        // start no fetch.
        String action = intent.getAction();
        String data = intent.getDataString();
        Util.debugLog(TAG, "URL: " + data);
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Takes the text after the last '/', so a path a/b/abc123 gives abc123; a URL ending
            // in '/' gives an empty ID.
            groupID = data.substring(data.lastIndexOf("/") + 1);
            getGroupDetails();
        }
    }
    
    public void getGroupDetails() {
        // A missing login or an empty UUID sends the user to login and closes this screen, because
        // the membership check builds a Firestore path from that UUID.
        if (!session.isLoggedIn() || session.getUserUuid().equals("")) {
            startActivity(new Intent(getApplicationContext(), LoginMainActivity.class));
            finish();
            return;
        }
        ApiInterface apiService = ApiClient.makeAPICall(this, new HashMap<>())
                .create(ApiInterface.class);
        Call<GroupInfoResponse> call = apiService.getGroupDetails(groupID);
        call.enqueue(new Callback<GroupInfoResponse>() {
            @Override
            public void onResponse(Call<GroupInfoResponse> call, Response<GroupInfoResponse> response) {
                if (response.isSuccessful()) {
                    // Assumes a successful response always has a body and group info.
                    GroupInfo group = response.body().getGroupInfo();
                    setDataLoaded(true);
                    groupName = group.getName();
                    groupInviteCtl.setTitle(groupName);
                    groupTitle.setText(groupName);
                    groupDesc.setText(group.getDescription());
                    
                    // An empty name is treated as a missing group: the membership check is skipped
                    // and the join button stays hidden.
                    if (!TextUtils.isEmpty(groupName)) {
                        checkifUserExists();
                    } else {
                        groupTitle.setText("Damn.. :( Group does not Exist");
                        progressBar.setVisibility(View.GONE);
                    }
                    
                    List<GroupInfo.GroupChatTag> tagsList = group.getGroupChatTags();
                    GroupTagsListAdapter tagsAdapter = new GroupTagsListAdapter(GroupInviteActivity.this, tagsList);
                    FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(GroupInviteActivity.this);
                    flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
                    tagsrv.setLayoutManager(flexboxLayoutManager);
                    tagsrv.setAdapter(tagsAdapter);
                    
                    // The creation time is parsed with the server pattern from resources and
                    // reformatted as day, short month name and year; a parse failure leaves that
                    // field's text unchanged.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
                    String server_format_date = getResources().getString(R.string.SERVER_DATE_FORMAT);
                    SimpleDateFormat server_format_sdf = new SimpleDateFormat(server_format_date,
                            Locale.US);
                    // Concatenating with "" gives setText a String, since setText(int) would treat
                    // the count as a resource ID.
                    membersCountTv.setText(group.getMemberCount() + "");
                    try {
                        activeSinceTv.setText(sdf.format(server_format_sdf.parse(group.getCreatedAt())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    
                    // Names that fail Util.isValidImageName get the default drawable instead of a
                    // URL load; Glide exceptions are only logged.
                    if (Util.isValidImageName(group.getBgImage())) {
                        try {
                            Glide.with(GroupInviteActivity.this)
                                    .load(Urls.GROUP_BG_IMAGE + group.getBgImage())
                                    .into(groupImage);
                        } catch (Exception e) {
                            Util.debugLog(TAG, e.getLocalizedMessage());
                        }
                    } else {
                        groupImage.setImageDrawable(getResources().getDrawable(R.drawable.default_university_image));
                    }
                    
                } else {
                    // The details layout stays hidden and no membership check runs, so only the
                    // error title is shown.
                    groupTitle.setText("404 Group Not Found");
                    progressBar.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onFailure(Call<GroupInfoResponse> call, Throwable t) {
                Util.debugLog(TAG, t.getMessage());
                groupTitle.setText("Operation Failed. ");
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's Up arrow closes the screen; super still runs for all other items.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
