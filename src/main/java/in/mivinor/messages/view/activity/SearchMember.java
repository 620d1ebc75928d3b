/*
 * Runs a picker screen where the user builds a list of either members or topic tags. Which kind
 * depends on the extra the launching intent carries, and the list goes back to the caller as the
 * activity result. On start it reads any items already chosen, sets up a results list and a
 * selected-chips list, and makes a one-shot Firestore read of recent one-to-one conversations.
 * Those conversations fill the results while the search box holds fewer than three characters.
 * Longer text sends a Retrofit search, and a reply is shown only if the box still holds the text
 * it was sent for. Tapping a result goes through onSelect, which adds it without duplicates and
 * clears the box.
 */
package in.mivinor.messages.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import in.mivinor.R;
import in.mivinor.messages.adapter.MembersListAdapter;
import in.mivinor.messages.api.ApiInterface;
import in.mivinor.messages.model.Conversation;
import in.mivinor.messages.model.Member;
import in.mivinor.messages.model.SearchResponse;
import in.mivinor.messages.model.TagResponse;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Both the results adapter and the selected-chips adapter receive this activity as their
 * onClickListener.
 */
public class SearchMember extends AppCompatActivity implements MembersListAdapter.onClickListener {

    private static final String TAG = SearchMember.class.getSimpleName();
    SessionManagement session;
    private EditText searchText;
    private ConstraintLayout rootLayout;
    private RecyclerView rvSearch, rvSelected;
    private LinearLayout noResultLayout;
    private ProgressBar progressBar;
    private ImageButton btnBack;
    private TextView btnFinish;
    /**
     * Replaced as a whole by the Firestore snapshot, then copied into memberList whenever the box
     * is short or has been cleared.
     */
    private List<Member> privateConversationList = new ArrayList<>();
    /**
     * Backing list of the results adapter. findGroupMembers swaps the reference for the response
     * list, which is why each load builds a new adapter instead of only notifying the old one.
     */
    private List<Member> memberList = new ArrayList<>();
    /**
     * Seeded from the intent's "member" extra and returned under the same key by Finish.
     */
    private List<Member> selectedMembers = new ArrayList<>();
    /**
     * Tag results, plus a trailing "Add New" entry when no result matches the typed text ignoring
     * case.
     */
    private List<String> tagList = new ArrayList<>();
    private List<String> selectedTags = new ArrayList<>();

    /**
     * Each load of results builds a fresh adapter, so this field refers to whichever one was last
     * attached to rvSearch.
     */
    MembersListAdapter adapter, selectedAdapter;
    private TextView searchContextText;
    private String uuid;
    int type;           // if type = 1  ->  then searching for Member  and  if type = 2 -> searching for Tag
    ListenerRegistration registration;      //for firestore
    String textEntered;     //keeping track of the text entered in the search Box

    static final String STATE_TEXT = "textwatcher";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_member);
        initUI();
        Intent intent = getIntent();
        // The extras are read before the adapters below are built, because selectedAdapter wraps
        // whatever list object selectedMembers or selectedTags holds at that moment.
        if (intent.hasExtra("member")) {
            type = 1;
            Bundle args = intent.getExtras();
            if (!args.getSerializable("member").equals(null)) {     //putting already Selected Members in SelectedMembersList
                selectedMembers = (List<Member>) args.getSerializable("member");
            }
            searchText.setHint("Search Yocketer");
        } else if (intent.hasExtra("tag")) {
            type = 2;
            Bundle args = intent.getExtras();
            if (!args.getSerializable("tag").equals(null)) {        //putting already Selected Tags in selectedTags
                selectedTags = (List<String>) args.getSerializable("tag");
            }
            searchText.setHint("Search Topic");
        } else {
            Util.debugLog(TAG, "No extras");
        }
        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rvSelected.setLayoutManager(layoutManager);
        // Results use adapter mode 2 and the selected chips use mode 1; tag search results later
        // switch the results adapter to mode 3.
        adapter = new MembersListAdapter(getApplicationContext(), memberList, tagList, this, 2);
        selectedAdapter = new MembersListAdapter(getApplicationContext(), selectedMembers, selectedTags, this, 1);
        rvSearch.setAdapter(adapter);
        rvSelected.setAdapter(selectedAdapter);
        searchText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textEntered = s.toString().trim();      //to keep track of the text entered in search box
                // Searching starts at three characters after trimming. For example, "ab " trims to
                // "ab" and shows recent members, while "abc" queries the server.
                if (textEntered.length() > 2) {
                    searchContextText.setText("Search Members");
                    // When offline, no request is sent; the empty-results layout and a snackbar
                    // are shown instead.
                    if (!Util.isConnected(getApplicationContext())) {
                        progressBar.setVisibility(View.GONE);
                        rvSearch.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                        Snackbar snackbar = Snackbar.make(rootLayout, "No Internet Available", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        noResultLayout.setVisibility(View.GONE);
                        // Old results are dropped before the request so they are not mixed with
                        // the reply for the new text.
                        memberList.clear();
                        tagList.clear();
                        if (type == 1) {
                            findGroupMembers(textEntered);
                        } else {
                            findGroupTags(textEntered);
                        }
                    }
                } else {
                    // Short or empty text goes back to the recent-conversation members, which is
                    // also what clearing the box in onSelect relies on.
                    memberList.clear();
                    tagList.clear();
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    loadPrivateConversationMembers();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });


        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result key mirrors the key the activity was started with, so the caller
                // reads back the same kind of list it passed in.
                if(type == 1)
                    intent.putExtra("member", (Serializable)selectedMembers);
                else if(type == 2)
                    intent.putExtra("tag", (Serializable)selectedTags);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // Finishing without setResult leaves the default RESULT_CANCELED, so the caller gets no
        // selection.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Asks for up to 10 non-group conversations that include the current user, ordered by
        // ascending timestamp.
        registration = FirebaseFirestore.getInstance().collection("Conversation")
                .whereArrayContains("group_members", session.getUserUuid())
                .whereEqualTo("is_group", false)
                .orderBy("timestamp")
                .limit(10)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                        if (value == null) {        //no snapshot when the listener reports an error
                            return;
                        }
                        // The same snapshot is mapped twice, so index i in both lists describes
                        // one document. The name comes from yocketer_names keyed by the current
                        // user's uuid, and the uuid comes from Conversation.getYocketerUUID.
                        privateConversationList = value.toObjects(Member.class);
                        List<Conversation> conversations = value.toObjects(Conversation.class);
                        for (int i = 0; i < privateConversationList.size(); i++){
                            privateConversationList.get(i).setName(conversations.get(i).getYocketer_names().get(session.getUserUuid()));
                            privateConversationList.get(i).setUuid(conversations.get(i).getYocketerUUID(session));
                        }
                        // Shows the recent members right away, replacing whatever the results list
                        // holds at that moment.
                        loadPrivateConversationMembers();
                        // Removing the registration after the first snapshot turns the listener
                        // into a one-time read instead of a live subscription.
                        registration.remove();
                    }
                });
    }

    /**
     * Resets the results panel to the cached recent-conversation members, hides the spinner and
     * attaches a new mode-2 adapter; tagList is left as it is.
     */
    private void loadPrivateConversationMembers() {
        searchContextText.setText("Recently contacted members");
        progressBar.setVisibility(View.GONE);
        memberList.clear();
        memberList.addAll(privateConversationList);
        adapter = new MembersListAdapter(this, memberList, tagList, this, 2);
        adapter.notifyDataSetChanged();
        rvSearch.setAdapter(adapter);
    }


    /**
     * Searches tags for the typed text, sending it both as a "tag" header passed to ApiClient and
     * as the getTags argument. Results are shown with adapter mode 3.
     */
    private void findGroupTags(final String text) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("tag", "" + text);
        Retrofit retrofit = ApiClient.makeAPICall(SearchMember.this, headers);
        ApiInterface api = retrofit.create(ApiInterface.class);
        progressBar.setVisibility(View.VISIBLE);
        Call<TagResponse> call = api.getTags(text);
        call.enqueue(new Callback<TagResponse>() {
            @Override
            public void onResponse(Call<TagResponse> call, Response<TagResponse> response) {
                // Replies that arrive after the text has changed are ignored. If "jav" is sent and
                // the user then types "java", the "jav" reply no longer equals textEntered and is
                // dropped.
                if(!text.equals(textEntered)) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    List<TagResponse.Tag> tags = response.body().getTags();
                    tagList.clear();
                    boolean contains = false;           //to check if entered text is already present in the searched list
                    for(TagResponse.Tag tag: tags) {
                        // If "java" is typed and the reply is ["Java", "JavaScript"], the first
                        // entry matches ignoring case, so no "Add New" entry is added.
                        if(tag.getTag().toLowerCase().equals(text.toLowerCase())){      //if both are same
                            contains = true;            //Entered text is already present
                        }
                        tagList.add(tag.getTag());
                    }
                    // If the reply for "java" is ["JavaScript"] alone, the list becomes
                    // ["JavaScript", "Add New"], which lets the user pick the typed text as a new
                    // tag.
                    if(!contains){
                        tagList.add("Add New");         //entered tag is not present in the List so adding it!
                    }
                    adapter = new MembersListAdapter(SearchMember.this, memberList, tagList, SearchMember.this, 3);
                    adapter.notifyDataSetChanged();
                    rvSearch.setAdapter(adapter);
                }
            }
            @Override
            public void onFailure(Call<TagResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Searches members by the typed text with an empty header map and shows the reply with adapter
     * mode 2. A non-successful reply or a failure shows the empty-results layout.
     */
    private void findGroupMembers(final String text) {
        HashMap<String, String> headers = new HashMap<>();
        Retrofit retrofit = ApiClient.makeAPICall(SearchMember.this, headers);
        ApiInterface api = retrofit.create(ApiInterface.class);
        progressBar.setVisibility(View.VISIBLE);
        Call<SearchResponse> call = api.getData(text);
        call.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if(!text.equals(textEntered)) {
                    return;
                }
                if(response.isSuccessful()) {
                    progressBar.setVisibility(View.GONE);
                    memberList = response.body().getMembers();
                    // Drops the current user from the results. Stopping right after the remove
                    // means only the first match is taken out, and the for-each loop does not
                    // continue over a list it has just changed.
                    for(Member member: memberList){             //Removing User from search list
                        if(session.getUserUuid().equals(member.getUuid())){
                            memberList.remove(member);
                            break;
                        }
                    }
                    adapter = new MembersListAdapter(SearchMember.this, memberList, tagList, SearchMember.this, 2);
                    adapter.notifyDataSetChanged();
                    rvSearch.setAdapter(adapter);
                } else {
                    progressBar.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
            }
        });
    }



    /**
     * Must run first in onCreate, because the session and every view field used afterwards are set
     * here.
     */
    private void initUI() {
        session = new SessionManagement(getApplicationContext());
        rootLayout = findViewById(R.id.rootLayout);
        progressBar = findViewById(R.id.pbLoading);
        noResultLayout = findViewById(R.id.noResultsLayout);
        searchText = findViewById(R.id.search_text);
        rvSearch = findViewById(R.id.rvSearch);
        rvSearch.setNestedScrollingEnabled(false);
        rvSelected = findViewById(R.id.rvSelected);
        rvSelected.setNestedScrollingEnabled(false);
        btnFinish = findViewById(R.id.btnFinish);
        btnBack = findViewById(R.id.btnBack);
        searchContextText = findViewById(R.id.search_member_context);
    }

    /**
     * Handles a tapped member or tag. Members are checked for duplicates by uuid and tags by exact
     * string; anything new is added to the selected list and its adapter is notified.
     */
    @Override
    public void onSelect(Member member, String tag) {           //When a Yocketer or Tag is Selected either from Recent Chats or from Exact Search
        // Returns the results panel to recent members and empties the tag results before the
        // selection is recorded.
        loadPrivateConversationMembers();
        tagList.clear();
        adapter.notifyDataSetChanged();
        boolean isPresent = false;
        if(type == 1){
            for (Member selectedMember: selectedMembers) {
                if(selectedMember.getUuid().equals(member.getUuid())) {
                    isPresent = true;
                    Toast.makeText(getApplicationContext(), "Already added "+ member.name, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            if (!isPresent) {
                selectedMembers.add(member);
                selectedAdapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), "Added "+ member.name, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            for(String selectedTag : selectedTags){
                // When "Add New" is chosen, the tag also counts as present if the typed text is
                // already selected, so choosing "Add New" for an existing tag adds nothing.
                if(selectedTag.equals(tag) || (tag.equals("Add New") && textEntered.equals(selectedTag))){     //Either from recent chats or new tag Entered
                    isPresent = true;
                    break;
                }
            }
            if (!isPresent) {
                // The "Add New" entry stands for the typed text. Choosing it while "kotlin" is
                // typed adds "kotlin" to selectedTags.
                if(tag.equals("Add New")){
                    tag = textEntered;
                    selectedTags.add(tag);
                    selectedAdapter.notifyDataSetChanged();
                }
                else{
                    selectedTags.add(tag);
                    selectedAdapter.notifyDataSetChanged();
                }
            }
        }
        // Clearing the box fires onTextChanged with empty text, which reloads the recent members
        // again.
        searchText.getText().clear();
    }
}
