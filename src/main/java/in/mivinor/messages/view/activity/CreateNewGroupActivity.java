/*
 * Collects a new group chat's name, description, members, topics and two switches, then sends them
 * to the server and opens the created chat. Members and topics are picked on a search screen
 * launched for a result, and onActivityResult replaces memberList or tagList with the list that
 * comes back. The sample topic chips toggle entries in tagList directly. Each path that changes a
 * list redraws the matching summary text. The finish button runs callCreateGrp, which validates
 * the form, builds index-aligned JSON arrays with the current user first, posts them through
 * Retrofit and, on a success status, hands the returned group id to GroupChatActivity and closes
 * this screen.
 */
package in.mivinor.messages.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;

import in.mivinor.R;
import in.mivinor.discussions.model.YocketerMentionable;
import in.mivinor.messages.adapter.SampleTagsAdapter;
import in.mivinor.messages.api.ApiInterface;
import in.mivinor.messages.model.CreateGroupResponse;
import in.mivinor.messages.model.Member;
import in.mivinor.messages.model.Tag;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CreateNewGroupActivity extends AppCompatActivity implements View.OnClickListener, SampleTagsAdapter.SampleTagClickListener {

    private static final String TAG = CreateNewGroupActivity.class.getSimpleName();
    /**
     * Cached sizes of tagList and memberList, refreshed whenever a summary label is redrawn.
     */
    int tagCount, memberCount;
    ProgressDialog pd;
    Toast toast;
    /*进度条控件*/
    private ProgressBar progressBar;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference imagesRef = storage.getReference().child("Group-Chat/group-icons");
    private LinearLayout tagLL, memberLL;
    private TextView tvMemberCount;
    private TextView tvTagCount;
    /**
     * The three result request codes must stay distinct, because onActivityResult tells a member
     * result from a tag result only by this value.
     */
    private static final int SEARCH_MEMBER_REQUEST_CODE = 1;
    private static final int SEARCH_TAG_REQUEST_CODE = 2;
    private TextView btnFinish;

    private Map<String, Object> map = new HashMap<>();
    private ArrayList<YocketerMentionable> membersList = new ArrayList<>();

    /**
     * Members chosen on the search screen, excluding the current user, who is added separately
     * when the request is built.
     */
    private List<Member> memberList = new ArrayList<>();
    /**
     * Topic strings chosen so far, filled from the search screen result and toggled by the sample
     * chips.
     */
    private ArrayList<String> tagList = new ArrayList<>();

    private ImageView groupImg;
    private Switch groupVisibilitySwitch;
    private Switch switchPostDiscussionCard;
    private RecyclerView sampleTagsRv;
    private SampleTagsAdapter sampleTagsAdapter;
    /**
     * Fixed suggestion chips shown in the horizontal list; filled once by generateSampleTags
     * before the adapter is built.
     */
    private ArrayList<Tag> sampleTags = new ArrayList<Tag>();
    private EditText group_name, group_desc;

    private FirebaseAnalytics firebaseAnalytics;
    private SessionManagement sessionManagement;
    private static final int IMAGE_GALLERY_REQUEST = 3;

    /**
     * Matched in onRequestPermissionsResult to decide whether to open the image picker.
     */
    private static final int FILE_READ_PERMISSION_REQUEST = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_group);

        Toolbar toolbar = findViewById(R.id.new_group_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init must run before anything below, because it looks up the switches, text views and
        // sessionManagement that the rest of onCreate and callCreateGrp use.
        init();

        // A "description" extra pre-fills the description and turns both switches on; this happens
        // before the listener below is attached, so it does not trigger it.
        if(getIntent().getStringExtra("description") != null){
            group_desc.setText(""+getIntent().getStringExtra("description"));
            groupVisibilitySwitch.setChecked(true);
            switchPostDiscussionCard.setChecked(true);
        }

        // Any change to the post-to-discussions switch, on or off, forces the group visibility
        // switch on.
        switchPostDiscussionCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                groupVisibilitySwitch.setChecked(true);
            }
        });


        // Both lists start empty as fields, so on a fresh start this normally falls through to the
        // "Add Topics..." and "Add Members..." placeholders. The same three-way labelling is
        // repeated in onActivityResult and onClickSampleTag.
        tagCount = tagList.size();
        memberCount = memberList.size();
        if (tagCount == 1) {
            tvTagCount.setText(tagList.get(0));
        } else if (tagCount > 1) {
            // Example: tags gre, visa, loan give count 3 and the label "gre & 2 more".
            tvTagCount.setText(tagList.get(0) + " & " + (tagCount - 1) + " more");
        } else {
            tvTagCount.setText("Add Topics...");
        }
        if (memberCount == 1) {
            tvMemberCount.setText(memberList.get(0).getName().toString());
        } else if (memberCount > 1) {
            tvMemberCount.setText(memberList.get(0).getName().toString() + " & " + (memberCount - 1) + " more");
        } else {
            tvMemberCount.setText("Add Members...");
        }

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCreateGrp();
            }
        });

    }

    /**
     * Validates the form, builds the request and sends it asynchronously. The result is handled
     * only in the Retrofit callback, on a later main-thread turn.
     */
    private void callCreateGrp() {

        Util.debugLog(TAG, "ischecked :" + groupVisibilitySwitch.isChecked());
        boolean isPublic = groupVisibilitySwitch.isChecked();
        boolean postToDiscussions = switchPostDiscussionCard.isChecked();
        String name = group_name.getText().toString().trim();
        String desc = group_desc.getText().toString().trim();
        ArrayList<String> uuid = new ArrayList<>();
        ArrayList<String> userName = new ArrayList<>();
        ArrayList<String> nickName = new ArrayList<>();


        // The checks run in order, name then members then tags, so only the first failing rule is
        // reported per tap. The description may be empty.
        if (TextUtils.isEmpty(name)) {

            group_name.setError("This field is required");
        } else if (memberList.size() == 0) {
            showMessage("Please add at least 1 member");
        } else if (tagList.size() == 0) {
            showMessage("Please add at least 1 tag");
        } else {

            // The current user goes at index 0 and the members follow in memberList order. The
            // three lists stay aligned by index, so two chosen members give three entries in each
            // array.
            uuid.add(0, sessionManagement.getUserUuid());
            for (Member user : memberList) {
                uuid.add(user.getUuid());
            }
            userName.add(0, sessionManagement.getUserName());
            for (Member user : memberList) {
                userName.add(user.getName());
            }
            nickName.add(0, sessionManagement.getNickName());
            for (Member user : memberList) {
                nickName.add(user.getNickname());
            }

            String uuidJson = new Gson().toJson(uuid);
            String userNameJson = new Gson().toJson(userName);
            String nickNameJson = new Gson().toJson(nickName);
            // Gson renders ["gre","visa"], and stripping the brackets and quotes leaves the plain
            // comma-separated string gre,visa. Any bracket or quote inside a tag is removed as
            // well.
            String tagJson = new Gson().toJson(tagList).replace("[", "").replace("]","").replace("\"","");

            // A local non-cancelable dialog blocks further input until the callback dismisses it.
            // Both onResponse and onFailure dismiss it first.
            ProgressDialog pd = new ProgressDialog(CreateNewGroupActivity.this);
            pd.setMessage("Creating group " + name);
            pd.setCancelable(false);
            pd.show();

            // Carries the same values as the createGroup arguments below, all as strings, with
            // empty logo and background image.
            HashMap body = new HashMap<>();
            body.put("name", "" + name);
            body.put("user_id", "" + sessionManagement.getUserId());
            body.put("description", "" + desc);
            body.put("uuid", "" + uuidJson);
            body.put("userName", "" + userNameJson);
            body.put("nickName", "" + nickNameJson);
            body.put("tags", "" + tagJson);
            body.put("logo", "");
            body.put("bg_image", "");
            body.put("isPublic", "" + isPublic);
            body.put("isToPostDiscussion", "" + postToDiscussions);

            Retrofit retrofit = ApiClient.makeAPICall(this, body);
            ApiInterface apiInterface = retrofit.create(ApiInterface.class);
            Call<CreateGroupResponse> call = apiInterface.createGroup(name, sessionManagement.getUserId(), desc, uuidJson, userNameJson, nickNameJson, tagJson, "", "", isPublic, postToDiscussions);
            call.enqueue(new Callback<CreateGroupResponse>() {
                @Override
                public void onResponse(Call<CreateGroupResponse> call, Response<CreateGroupResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful()) {
                        Util.debugLog(TAG, response.body().toString());
                        CreateGroupResponse res = response.body();
                        // The server signals success by the literal status "success". Any other
                        // status shows the server's own message and keeps the form open, so the
                        // user can retry.
                        if (res.getResponse().getStatus().equals("success")) {
                            String groupId = res.getResponse().getGroupIdFirestore();
                            firebaseAnalytics.logEvent("group_create_new", null);
                            gotoGroupChatActivity(groupId, name);
                        } else {
                            Util.debugLog(TAG, res.getResponse().getMsg());
                            Util.debugLog(TAG, response.body().getResponse().toString());
                            Toast.makeText(CreateNewGroupActivity.this, res.getResponse().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Util.debugLog(TAG, response.message());
                        Toast.makeText(CreateNewGroupActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CreateGroupResponse> call, Throwable t) {
                    Util.debugLog(TAG, t.getMessage());
                    pd.dismiss();
                    // Connection failures are told apart from other errors only by the wording of
                    // the exception message; a null message falls to the generic toast.
                    if (t.getMessage() != null && (t.getMessage().contains("Failed to connect") || t.getMessage().contains("connect timed out")))
                        Toast.makeText(CreateNewGroupActivity.this, "Server is Down. Please try again later", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(CreateNewGroupActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    /**
     * Cancels any toast still on screen before showing the new one, so repeated taps replace the
     * message instead of queuing several.
     */
    private void showMessage(String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void gotoGroupChatActivity(String groupId, String name) {
        Intent i = new Intent(CreateNewGroupActivity.this, GroupChatActivity.class);
        i.putExtra("conversation_id", groupId);
        i.putExtra("group", true);
        i.putExtra("conversation_name", name);
        startActivity(i);
        // Finishing here removes the form from the back stack, so pressing back in the chat does
        // not return to a stale creation screen.
        finish();
    }

    /**
     * Appends to sampleTags without clearing it, so it is meant to be called once, from init,
     * before the adapter is created.
     */
    private void generateSampleTags() {
        sampleTags.add(new Tag("gre"));
        sampleTags.add(new Tag("profile"));
        sampleTags.add(new Tag("counselling"));
        sampleTags.add(new Tag("fall"));
        sampleTags.add(new Tag("spring"));
        sampleTags.add(new Tag("2019"));
        sampleTags.add(new Tag("courses"));
        sampleTags.add(new Tag("cs"));
        sampleTags.add(new Tag("management"));
        sampleTags.add(new Tag("stem"));
        sampleTags.add(new Tag("non-stem"));
        sampleTags.add(new Tag("sop-lor"));
        sampleTags.add(new Tag("admit"));
        sampleTags.add(new Tag("finance"));
        sampleTags.add(new Tag("loan"));
        sampleTags.add(new Tag("visa"));
    }


    @Override
    public void onClick(View v) {
        // Both the add row and the summary label of each kind open the same SearchMember screen.
        // The extra key and the request code are what separate the two uses, and the current list
        // is sent along so the choice can be edited.
        switch (v.getId()) {
            case R.id.new_group_add_tags:
            case R.id.new_group_tags_count: {
                Intent intent = new Intent(CreateNewGroupActivity.this, SearchMember.class);
                intent.putExtra("tag", tagList);
                startActivityForResult(intent, SEARCH_TAG_REQUEST_CODE);
            }
            break;
            case R.id.new_group_add_member:
            case R.id.new_group_members_count: {
                Intent intent = new Intent(CreateNewGroupActivity.this, SearchMember.class);
                intent.putExtra("member", (Serializable) memberList);
                startActivityForResult(intent, SEARCH_MEMBER_REQUEST_CODE);
            }
            break;
        }
    }

    /**
     * Opens a system chooser for any image type. The pick comes back to onActivityResult under
     * IMAGE_GALLERY_REQUEST, which that method does not act on.
     */
    private void photoGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Send Photo"), IMAGE_GALLERY_REQUEST);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow just closes the screen and discards the form. The call still falls
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply replaces the whole member or tag list with the returned one rather
        // than merging. Any other result code leaves the current list and label untouched.
        if (requestCode == SEARCH_MEMBER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                memberList = (List<Member>) data.getSerializableExtra("member");
                // The summary label is made visible once a result arrives, then relabelled with
                // the same one, many or none rule used in onCreate.
                findViewById(R.id.new_group_members_count).setVisibility(View.VISIBLE);
                memberCount = memberList.size();
                if (memberCount == 1) {
                    tvMemberCount.setText(memberList.get(0).getName().toString());
                } else if (memberCount > 1) {
                    tvMemberCount.setText(memberList.get(0).getName().toString() + " & " + (memberCount - 1) + " more");
                } else {
                    tvMemberCount.setText("Add Members...");
                }
            }
        }
        if (requestCode == SEARCH_TAG_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                tagList = (ArrayList<String>) data.getSerializableExtra("tag");
                findViewById(R.id.new_group_tags_count).setVisibility(View.VISIBLE);
                tagCount = tagList.size();
                if (tagCount == 1) {
                    tvTagCount.setText(tagList.get(0));
                } else if (tagCount > 1) {
                    tvTagCount.setText(tagList.get(0) + " & " + (tagCount - 1) + " more");
                } else {
                    tvTagCount.setText("Add Topics...");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only FILE_READ_PERMISSION_REQUEST is handled. If the first requested permission is
        // granted, the gallery picker opens; if it is denied, the event is only logged.
        switch (requestCode) {
            case FILE_READ_PERMISSION_REQUEST:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.debugLog(TAG, "PermissionsResult: READ STORAGE Permission granted");
                    photoGalleryIntent();
                } else {
                    Util.debugLog(TAG, "PermissionsResult: READ STORAGE Permission DENIED");
                }
                break;
        }
    }

    @Override
    public void onClickSampleTag(String tag) {
        // Tapping a chip toggles it: an absent tag is appended, a present one removed. Example:
        // with [gre], tapping visa gives [gre, visa] and "gre & 1 more"; tapping gre then gives
        // [visa] and "visa". Unlike the search result path, this does not change tagCount.
        if (!tagList.contains(tag)) {
            tagList.add(tag);
        } else {
            tagList.remove(tag);
        }

        if (tagList.size() > 1) {
            tag = tagList.get(0) + " & " + (tagList.size() - 1) + " more";
        } else if (tagList.size() == 1) {
            tag = tagList.get(0);
        } else
            tag = "Add Topics...";

        tvTagCount.setText(tag);
    }

    /**
     * Binds the views, registers this activity as click listener on both add rows and both summary
     * labels, and creates the sample chip list and adapter. It also obtains the analytics and
     * session objects that callCreateGrp needs.
     */
    private void init() {
        btnFinish = findViewById(R.id.btnFinish);
        group_name = findViewById(R.id.new_group_name);
        progressBar = findViewById(R.id.load_progress);
        tagLL = findViewById(R.id.new_group_add_tags);
        tagLL.setOnClickListener(this);
        memberLL = findViewById(R.id.new_group_add_member);
        memberLL.setOnClickListener(this);
        tvMemberCount = findViewById(R.id.new_group_members_count);
        tvMemberCount.setOnClickListener(this);
        tvTagCount = findViewById(R.id.new_group_tags_count);
        tvTagCount.setOnClickListener(this);
        sampleTagsRv = findViewById(R.id.sample_tags_rv);
        sampleTagsRv.setLayoutManager(new LinearLayoutManager(CreateNewGroupActivity.this, LinearLayoutManager.HORIZONTAL, false));
        groupVisibilitySwitch = findViewById(R.id.group_visibility_switch);
        switchPostDiscussionCard = findViewById(R.id.switchpost_to_discussion_card);
        // Must come before the adapter is built, since the adapter receives sampleTags as its
        // data.
        generateSampleTags();
        sampleTagsAdapter = new SampleTagsAdapter(this, sampleTags, this);
        sampleTagsRv.setAdapter(sampleTagsAdapter);
        group_desc = findViewById(R.id.new_group_desc);
        group_name.clearFocus();
        group_desc.clearFocus();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManagement = new SessionManagement(this);

        FlexboxLayoutManager layoutManager
                = new FlexboxLayoutManager(this);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
    }
}
