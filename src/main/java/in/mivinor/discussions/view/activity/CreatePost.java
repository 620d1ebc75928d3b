/*
 * Hosts the screen where a user writes a discussion post with @ and # suggestions and then hands
 * the text to the next screen. The save button scans the text for a phone number or email and, for
 * helper posts, appends the checked preferences before calling Next. Next needs a connection,
 * non-empty text and a category id; without an id it opens the category picker (or uses 24 when
 * the group switch is on) and calls itself again once an id is set. The editor's tokenizer calls
 * onQueryReceived, whose network callbacks feed onReceiveSuggestionsResult, which swaps a fresh
 * adapter into the suggestions list and shows or hides it. post_category_id is shared state
 * written by the switch, both category dialogs and the save handler, and it is cleared after
 * handing off to SimilarDiscussions.
 */
package in.mivinor.discussions.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import in.mivinor.R;
import in.mivinor.base.BaseActivity;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.discussions.api.DiscussionsApiInterface;
import in.mivinor.discussions.model.ApplicationStatus;
import in.mivinor.discussions.model.HashtagMentionable;
import in.mivinor.discussions.model.PostCategoryModel;
import in.mivinor.discussions.model.UserProfile;
import in.mivinor.discussions.model.YocketerMentionable;
import in.mivinor.discussions.model.response.HashtagSearchResponse;
import in.mivinor.discussions.model.response.YocketerResponse;
import in.mivinor.interfaces.callback;
import in.mivinor.messages.view.activity.CreateNewGroupActivity;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own verification callback (onVerificationSuccessfull / onVerificationFail) and as
 * the query receiver, result listener and visibility manager that MentionsEditText needs for
 * suggestions.
 */
public class CreatePost extends BaseActivity implements callback, QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager {

    private static final String TAG = CreatePost.class.getSimpleName();

    /**
     * Sole bucket name returned by onQueryReceived; both network callbacks deliver their results
     * with the literal "yocketers", which matches this value.
     */
    private static final String BUCKET = "yocketers";
    TextView saveBtn;
    TextView btnOpenCreateGroup;
    CheckNetworkConnection checkNetworkConnection;
    RelativeLayout rootLayout;
    LinearLayout postToDiscussionLayout;
    SessionManagement sessionManagement;
    /**
     * Null and empty both mean "no category chosen", since Next and the OK handler test it with
     * TextUtils.isEmpty; it is set by the pickers, by the helper-post path ("16") and by group
     * mode ("24").
     */
    String post_category_id;
    /**
     * Name of the main category picked in showAllCategories, reused as the title of the
     * sub-category dialog.
     */
    String categoryName = "";
    LinearLayout preferenceLayout;
    /**
     * Read from the "generatePost" extra; when true, the save handler takes the
     * preference-appending path and Next adds the dismissUnivCard extra.
     */
    boolean isHelperPost;
    /**
     * Holds the generated helper text; the save handler also treats an empty value as
     * "universities not loaded" and refuses to post.
     */
    String finalText;
    /**
     * Built up by appending in generateHelperPost and never reset, so each call adds to what is
     * already there.
     */
    String univNames = "";
    Bundle extras;
    private DiscussionsApiInterface apiInterface;
    private MentionsEditText editor;

    // HashtagCall
    Call<HashtagSearchResponse> hashtagCall = null;
    // YocketerCall
    Call<YocketerResponse> call = null;
    /**
     * Shows the current suggestions; its visibility is the only state isDisplayingSuggestions
     * reads.
     */
    private RecyclerView mentionsRecyclerView;
    private Switch switchCreateGroup;
    /**
     * Mirrors the switch; when true, Next routes to group creation instead of SimilarDiscussions.
     */
    boolean isGroupCreate = false;
    /**
     * Replaced by a new instance for every suggestion result instead of being updated in place.
     */
    private YocketerMentionsAdapter mentionsAdapter;
    /**
     * Shared tokenizer settings: space, comma and newline end a word, and each character of "@,#"
     * counts as an explicit prefix; queries are limited to two keywords with a threshold of two
     * characters.
     */
    private static final WordTokenizerConfig mentiontokenizerConfig = new WordTokenizerConfig.Builder()
            .setWordBreakChars(" ,\n")
            .setExplicitChars("@,#")
            .setMaxNumKeywords(2)
            .setThreshold(2)
            .build();

    /**
     * Order matters here: views, session and apiInterface must be set before generateHelperPost
     * runs, because that method uses apiInterface, sessionManagement and the editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post_2);
        // Registers this activity so the base class reports the SMS verification outcome through
        // onVerificationSuccessfull / onVerificationFail.
        setVerifySMSCallBack(this);
        rootLayout = findViewById(R.id.clayout_createPost);
        saveBtn = findViewById(R.id.postBtn);
        preferenceLayout = findViewById(R.id.preferenceLayout);
        postToDiscussionLayout = findViewById(R.id.postToDiscussionLayout);
        // The preference checkboxes stay hidden unless this is a helper post.
        preferenceLayout.setVisibility(View.GONE);
        editor = findViewById(R.id.messageEditText);
        checkNetworkConnection = new CheckNetworkConnection(this);
        sessionManagement = new SessionManagement(getBaseContext());
        apiInterface = ApiClient.makeAPICall(this, new HashMap<>()).create(DiscussionsApiInterface.class);
        switchCreateGroup = findViewById(R.id.switch_create_group);
        extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean yields false when the key is absent, so a plain launch with other extras
            // stays a normal post.
            isHelperPost = extras.getBoolean("generatePost");
            if (isHelperPost) {
                generateHelperPost();
                preferenceLayout.setVisibility(View.VISIBLE);
            }
        }

        // Cancel closes the screen without saving anything.
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Turning the switch off also clears the category, so the 24 assigned while in group mode
        // does not carry over into a normal post.
        switchCreateGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                isGroupCreate = isOn;
                if (isOn == false) {
                    post_category_id = null;
                }
            }
        });

        // Reveals the "post to discussion" layout once the text contains one of the trigger
        // substrings; nothing in this listener hides it again.
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // The match is case-insensitive and substring-based, so "Anyone here?" matches
                // through "any", and so does "company".
                if (text.toString().toLowerCase().contains("whatsa") ||
                        text.toString().toLowerCase().contains("group") ||
                        text.toString().toLowerCase().contains("create") ||
                        text.toString().toLowerCase().contains("any") ||
                        text.toString().toLowerCase().contains("is there")) {
                    postToDiscussionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Verified users go through the privacy check, then the helper or plain path; unverified
        // users get the phone verification dialog instead.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManagement.isPhoneVerified()) {
                    // check if pattern matches
                    final String msg = editor.getText().toString();

                    Pattern pattern;
                    Matcher matcher;

                    // Unanchored and used with find(), so any run of ten digits anywhere in the
                    // text counts, including the first ten digits of a longer number.
                    final String PHONE_NUMBER_PATTERN = "[0-9]{10}";
                    // Also matched with find(), so an address embedded anywhere in the sentence
                    // triggers the warning.
                    final String EMAIL_PATTERN = "(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))";

                    pattern = Pattern.compile(PHONE_NUMBER_PATTERN);
                    matcher = pattern.matcher(msg);
                    boolean phoneFound = matcher.find();


                    pattern = Pattern.compile(EMAIL_PATTERN);
                    matcher = pattern.matcher(msg);
                    boolean emailFound = matcher.find();

                    // "EDIT POST" only closes the dialog so the user can keep editing; "POST
                    // ANYWAY" calls Next directly and so skips the helper-post preference step and
                    // the "16" category below.
                    if (phoneFound || emailFound) {
                        Util.debugLog(TAG, " pattern found");
                        AlertDialog.Builder builder = new AlertDialog.Builder(CreatePost.this, R.style.MyAlertDialogStyle);
                        builder.setTitle("Sharing Personal Details?")
                                .setMessage("Looks like you're sharing one (or more) of your personally identifiable / contact details. This could mean compromising your online privacy and unwanted spam communication. We recommend using personal messaging on Mivinor Mobile App.")
                                .setPositiveButton("EDIT POST", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setNegativeButton("POST ANYWAY", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Next();
                                    }
                                });


                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    } else {
                        // Helper posts need the generated text; finalText is still empty if the
                        // profile call failed or returned no body.
                        if (isHelperPost) {
                            if (TextUtils.isEmpty(finalText)) {
                                Toast.makeText(CreatePost.this, "Could not find Universities", Toast.LENGTH_SHORT).show();
                            } else {
                                CheckBox roi = findViewById(R.id.roi);
                                CheckBox job = findViewById(R.id.job);
                                CheckBox course = findViewById(R.id.course);
                                CheckBox fees = findViewById(R.id.fees);
                                CheckBox location = findViewById(R.id.location);
                                // Each checked box adds a bullet line; with roi and fees checked
                                // this becomes "- <roi label>\n- <fees label>\n".
                                String pointToSend = "";
                                if (roi.isChecked()) {
                                    pointToSend = "- " + roi.getText() + "\n";
                                }
                                if (job.isChecked()) {
                                    pointToSend = pointToSend + "- " + job.getText() + "\n";
                                }
                                if (course.isChecked()) {
                                    pointToSend = pointToSend + "- " + course.getText() + "\n";
                                }
                                if (fees.isChecked()) {
                                    pointToSend = pointToSend + "- " + fees.getText() + "\n";
                                }
                                if (location.isChecked()) {
                                    pointToSend = pointToSend + "- " + location.getText() + "\n";
                                }
                                if (!TextUtils.isEmpty(pointToSend)) {
                                    // Rebuilt from the current editor text rather than the old
                                    // finalText, so the user's edits are kept; it is written back
                                    // into the editor because Next reads the editor, not
                                    // finalText.
                                    finalText = editor.getText().toString().trim() + "\n\nMy top Preferences are:\n" + pointToSend;
                                    editor.setText(finalText);
                                }
                                // A fixed category id is set so Next skips the picker for helper
                                // posts; if the group switch is on, Next sends the text to group
                                // creation instead.
                                post_category_id = "16";
                                Next();
                            }
                        } else {
                            Next();
                        }
                    }
                } else {
                    // open verify dialog
                    showPhoneVerifyDialog("post discussion");
                }
            }
        });

        //initialize mentions RecyclerView
        mentionsRecyclerView = (RecyclerView) findViewById(R.id.mentions_list);
        // The suggestions list starts with an empty adapter; onReceiveSuggestionsResult swaps in
        // filled ones later.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mentionsRecyclerView.setLayoutManager(llm);
        mentionsAdapter = new

                YocketerMentionsAdapter(new

                ArrayList<Suggestible>());
        mentionsRecyclerView.setAdapter(mentionsAdapter);

        // Set Tokenizer for generating keywords based on '@' and '#' tokens
        editor.setTokenizer(new WordTokenizer(mentiontokenizerConfig));

        // Set this Activity to receive callbacks for QueryToken updates
        editor.setQueryTokenReceiver(this);

        // Set this Activity to receive callbacks for Suggestions Visibility
        // changes
        editor.setSuggestionsVisibilityManager(this);
    }

    /**
     * Loads the user's profile asynchronously and fills the editor with a numbered list built from
     * the profile's applications; the progress dialog cannot be cancelled, so the user waits until
     * a callback dismisses it.
     */
    private void generateHelperPost() {

        Call<UserProfile> call = apiInterface.getUserInfo(sessionManagement.getUserUuid());
        final ProgressDialog progressDialog = new ProgressDialog(CreatePost.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("loading Universities");
        progressDialog.show();

        call.enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                UserProfile profile = response.body();
                // An empty body only dismisses the dialog; finalText stays empty, so a later save
                // shows "Could not find Universities".
                if (profile == null) {
                    progressDialog.dismiss();
                    return;
                }
                int count = 0;
                // Only applications whose status equals 2 are counted; two of them give "1) U,
                // C\n2) V, D\n", using each university name and course name.
                for (ApplicationStatus status : profile.getUser().getApplicationList()) {
                    if (status.getStatus() == 2) {
                        count++;
                        String univName = status.getUniversityCourse().getUniversity().getUnivName();
                        String courseName = status.getUniversityCourse().getCourse().getCourseName();
                        univNames = univNames + count + ") " + univName + ", " + courseName + "\n";
                    }
                }
                // At least three counted entries are needed (count > 2); with fewer, the user is
                // told and the screen closes.
                if (!TextUtils.isEmpty(univNames) && count > 2) {
                    finalText = getString(R.string.univ_admit_selection_post_header_line) + univNames;
                    editor.setText(finalText);
                    progressDialog.dismiss();
                } else {
                    Toast.makeText(CreatePost.this, "Sorry You Have less than 3 Admits. PLease fill your profile completely.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    finish();
                }

            }

            // On a network failure the dialog is only dismissed, leaving finalText unset.
            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                Util.debugLog(TAG, t.getLocalizedMessage());
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Called on verification success and on every resume once verified; it focuses the editor and
     * asks for the soft keyboard.
     */
    private void makeSaveBtnVisible() {
        saveBtn.setVisibility(View.VISIBLE);
        editor.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Central dispatch that may run several times per post: each category dialog calls it again
     * after setting post_category_id, and group mode calls it recursively once "24" is assigned.
     */
    private void Next() {
        if (checkNetworkConnection.haveNetworkConnection()) {
            // With text present but no id, the else branch asks for a category; with an id but
            // empty text, the else branch does nothing, so the call ends silently.
            if (!(TextUtils.isEmpty(post_category_id)) && !(editor.getText().toString().isEmpty())) {
                if (!isGroupCreate) {

                    // Normal post: the trimmed text and category go to SimilarDiscussions, after
                    // which the id is reset to empty, so coming back here forces a fresh category
                    // choice.
                    Intent intent = new Intent(CreatePost.this, SimilarDiscussions.class);
                    intent.putExtra("post_text", editor.getText().toString().trim());
                    intent.putExtra("post_category_id", post_category_id);
                    if (isHelperPost) {
                        // Only helper posts add this flag.
                        intent.putExtra("dismissUnivCard", true);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                    // start similar post
                    post_category_id = "";
                } else {
                    // Group mode passes only the trimmed text as the description; the category id
                    // is left as is.
                    startActivity(new Intent(CreatePost.this, CreateNewGroupActivity.class).putExtra("description", editor.getText().toString().trim()));
                }

            } else {
                // need to select category
                if (TextUtils.isEmpty(post_category_id)) {
                    // Outside group mode the user must pick a category; the picker's OK button
                    // calls Next again.
                    if (isGroupCreate != true) {

                        showAllCategories();

                    } else {
                        // Group mode needs no picker: the id is set to 24, which is non-empty, so
                        // the recursive call goes straight to group creation.
                        post_category_id = "24";
                        Next();
                    }
                }
            }
        } else {
            // With no connection nothing is dispatched and the current state is kept, so the user
            // can press post again.
            Snackbar snackbar = Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Reads the main categories from the local database and shows them as a single-choice list;
     * the OK button is overridden so the dialog stays open until a choice exists.
     */
    private void showAllCategories() {
        final DatabaseHandler databaseHandler = new DatabaseHandler(CreatePost.this);
        final List<PostCategoryModel> categoryModelList = databaseHandler.getMainCategories();
        final List<String> name = new ArrayList<>();
        final List<Integer> id = new ArrayList<>();
        for (int i = 0; i < categoryModelList.size(); i++) {
            // Id 24 is the one Next assigns in group mode, so it is left out here; names and ids
            // are appended together so both lists share indexes with the dialog's `which`.
            if (categoryModelList.get(i).getId() != 24) {
                name.add(categoryModelList.get(i).getName());
                id.add(categoryModelList.get(i).getId());
            }

        }

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(CreatePost.this, R.layout.my_single_choice_list_item, name);

        AlertDialog.Builder builder = new AlertDialog.Builder(CreatePost.this, R.style.MyAlertDialogStyle);
        builder.setTitle("Select Category");
        // -1 means nothing is preselected; a tap only records the id and name and leaves the
        // dialog open.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Util.debugLog(TAG, "Selected id " + which);
                post_category_id = String.valueOf(id.get(which));
                categoryName = name.get(which);
                Util.debugLog(TAG, "Selected category id: " + post_category_id);
            }
        });
        // A null listener still creates the button; the real handler is attached after show(),
        // because getButton returns the button only once the dialog is shown.
        builder.setPositiveButton("OK", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // keep the dialog open until a category has been chosen
        Button btnPostive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the click listener also stops the automatic dismiss, so pressing OK with no
        // selection does nothing.
        btnPostive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(post_category_id)) {
                    alertDialog.dismiss();
                    // Looks up children of the chosen id; if there are none, Next continues with
                    // the main category.
                    final List<PostCategoryModel> subCategoryModels = databaseHandler.getSubCategories(Integer.parseInt(post_category_id));
                    if (subCategoryModels.size() > 0) {
                        showSubCategories(subCategoryModels);
                    } else {
                        Next();
                    }
                }
            }
        });

    }

    /**
     * Offers the children of the chosen main category; the dialog cannot be cancelled, so the user
     * must press SKIP or OK.
     */
    private void showSubCategories(List<PostCategoryModel> subCategoryModels) {
        final List<String> name = new ArrayList<>();
        final List<Integer> id = new ArrayList<>();
        for (int i = 0; i < subCategoryModels.size(); i++) {
            name.add(subCategoryModels.get(i).getName());
            id.add(subCategoryModels.get(i).getId());
        }
        // A one-element array lets the anonymous listener store the choice, since captured locals
        // must be effectively final.
        final String[] selected_id = new String[1];

        ArrayAdapter<String> subCat_adapter;
        subCat_adapter = new ArrayAdapter<>(CreatePost.this, R.layout.my_single_choice_list_item, name);
        AlertDialog.Builder sub_category_builder = new AlertDialog.Builder(CreatePost.this, R.style.MyAlertDialogStyle);

        @SuppressLint("InflateParams") View titleView = getLayoutInflater().inflate(R.layout.titlebar,
                null);
        TextView title = (TextView) titleView.findViewById(R.id.titlebarText);
        // Uses the name saved when the main category was picked.
        title.setText(categoryName);
        sub_category_builder.setCustomTitle(titleView);
        sub_category_builder.setCancelable(false);

        sub_category_builder.setSingleChoiceItems(subCat_adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Util.debugLog(TAG, "Selected id " + which);
                selected_id[0] = String.valueOf(id.get(which));
            }
        });

        // SKIP keeps the main category id already in post_category_id.
        sub_category_builder.setNegativeButton("SKIP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Next();
            }
        });

        // With no row tapped, selected_id[0] is null, post_category_id becomes null, and Next
        // therefore opens the main picker again.
        sub_category_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                post_category_id = selected_id[0];
                Next();
            }
        });

        AlertDialog sub_category_dialog = sub_category_builder.create();
        sub_category_dialog.show();
    }

    /**
     * The base class calls this after phone verification succeeds; the save button is then shown.
     */
    @Override
    public void onVerificationSuccessfull() {
        makeSaveBtnVisible();
    }

    /**
     * Shows a non-cancelable notice; "Later" closes this screen, while "VERIFY NOW" only logs and
     * sets the transition animation.
     */
    void showEmailVerificationAlert1() {

        AlertDialog.Builder builder = new AlertDialog.Builder(CreatePost.this, R.style.MyAlertDialogStyle);
        builder.setTitle("Attention")
                .setMessage("Please verify your email to post on Mivinor discussions.")
                .setPositiveButton("VERIFY NOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Util.debugLog(TAG, "do EmailVerification: ");
                        overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        CreatePost.this.finish();
                    }
                })
                .setIcon(R.drawable.ic_warning_triangle_24dp)
                .setCancelable(false);

        AlertDialog alertDialog = builder.create();
        // Skips showing when the activity is finishing, because a dialog cannot be attached to a
        // window that is going away.
        if (!isFinishing())
            alertDialog.show();
    }

    /**
     * Runs on every return to the screen, including back from SimilarDiscussions, so the
     * verification check and the analytics hit repeat each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (checkNetworkConnection.haveNetworkConnection()) {
            Util.debugLog(TAG, "onResume: call getProfile API");
            // Verified users get the save button; others are sent a code and shown the verify
            // dialog, whose success path leads to makeSaveBtnVisible.
            if (sessionManagement.isPhoneVerified()) {
                makeSaveBtnVisible();
            } else {
                sendVerificationCode();
                showPhoneVerifyDialog("post discussion");
            }
        } else {
            Util.debugLog(TAG, "onResume: NO INTERNET");
            Snackbar snackbar = Snackbar.make(rootLayout, "No Internet Available !", Snackbar.LENGTH_SHORT)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
            snackbar.show();
        }

        // Records a screen view for this screen with the app tracker on each resume.
        Tracker tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Create new discussion");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // The start report is wrapped so an analytics error cannot break onResume; onPause sends
        // the matching stop report.
        try {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        Util.debugLog(TAG, "onPause: ");
    }

    /**
     * The editor calls this as the token under the cursor changes; the bucket list is returned at
     * once, and the suggestions arrive later through the network callbacks.
     */
    @Override
    public List<String> onQueryReceived(@NonNull final QueryToken queryToken) {

        List<String> buckets = Arrays.asList(BUCKET);
        //call to api and get list of yocketers who matches this termString
        String termString = queryToken.getKeywords().toLowerCase();
        // checking if hashtag
        boolean isExplicit = queryToken.isExplicit();
        Log.d(TAG, "token is explicit " + queryToken.isExplicit());
        boolean isHashtag = false;
        // The explicit character is compared as a string, so only '#' selects hashtag search; '@'
        // and ',' both go to user search.
        if (String.valueOf(queryToken.getExplicitChar()).equals("#")) {
            isHashtag = true;
        }
        // Only explicit tokens with keywords longer than one character trigger a request; implicit
        // words never reach the server.
        if (termString.length() > 1 && isExplicit && isHashtag) {
            // Cancels the previous hashtag request so an older, shorter query cannot overwrite
            // newer results; a cancelled Retrofit call reports to onFailure, which ignores it.
            if (hashtagCall != null) {
                hashtagCall.cancel();
            }
            hashtagCall = apiInterface.getHashtags(termString);

            hashtagCall.enqueue(new Callback<HashtagSearchResponse>() {
                @Override
                public void onResponse(Call<HashtagSearchResponse> call, Response<HashtagSearchResponse> response) {
                    if (response.isSuccessful()) {
                        List<HashtagMentionable> hashtags = response.body().getHashtags();
                        SuggestionsResult result = new SuggestionsResult(queryToken, hashtags);
                        // Hashtag results are delivered under the same "yocketers" bucket as user
                        // results.
                        onReceiveSuggestionsResult(result, "yocketers");

                    }
                }

                @Override
                public void onFailure(Call<HashtagSearchResponse> call, Throwable t) {

                }
            });
        } else if (termString.length() > 1 && isExplicit && !isHashtag) {
            // Same cancel-then-replace rule as for hashtags, applied to the user search call.
            if (call != null) {
                call.cancel();
            }
            call = apiInterface.getYocketers(termString);

            call.enqueue(new Callback<YocketerResponse>() {
                @Override
                public void onResponse(Call<YocketerResponse> call, Response<YocketerResponse> response) {
                    if (response.isSuccessful()) {
                        List<YocketerMentionable> yocketerMentionables = response.body().getUsers();
                        SuggestionsResult result = new SuggestionsResult(queryToken, yocketerMentionables);
                        onReceiveSuggestionsResult(result, "yocketers");

                    }
                }

                @Override
                public void onFailure(Call<YocketerResponse> call, Throwable t) {

                }
            });
        }

        // return the bucket the suggestions are delivered to
        return buckets;
    }

    /**
     * Builds a new adapter from the result and swaps it in, dropping the old views, then shows the
     * list only when there is at least one suggestion.
     */
    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        final List<? extends Suggestible> suggestions = result.getSuggestions();

        mentionsAdapter = new YocketerMentionsAdapter(result.getSuggestions());
        mentionsRecyclerView.swapAdapter(mentionsAdapter, true);
        displaySuggestions(suggestions != null && suggestions.size() > 0);
    }


    /**
     * Visibility is the only display state; isDisplayingSuggestions reads it back.
     */
    @Override
    public void displaySuggestions(boolean display) {
        if (display) {
            mentionsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mentionsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Derived from the list's visibility instead of a separate flag, so it cannot drift from what
     * is on screen.
     */
    @Override
    public boolean isDisplayingSuggestions() {
        return mentionsRecyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * A failed verification changes nothing here; the save button keeps whatever visibility it
     * had.
     */
    @Override
    public void onVerificationFail() {

    }

    /* RecyclerView Adapter for mentions within the editor */

    private class YocketerMentionsAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Overwritten by the constructor, which stores the reference it is given.
         */
        private List<? extends Suggestible> suggestions = new ArrayList<>();

        public YocketerMentionsAdapter(List<? extends Suggestible> suggestions) {
            this.suggestions = suggestions;
        }

        /**
         * Passes the parent only for layout params (attachToRoot false), because RecyclerView
         * attaches item views itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflate a custom view for your RecyclerView items
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_yocketer_mention, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        // Associate data with the views
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            // The row text depends on the concrete type: hashtags show the tag and users show
            // getNameandNickname.
            final Suggestible suggestion = suggestions.get(position);

            // Bind data
            if (suggestion instanceof HashtagMentionable) {
                HashtagMentionable hashtagMentionable = (HashtagMentionable) suggestion;
                viewHolder.name.setText(hashtagMentionable.getHashtag());
            } else if (suggestion instanceof YocketerMentionable) {
                YocketerMentionable yocketerMentionable = (YocketerMentionable) suggestion;
                viewHolder.name.setText(yocketerMentionable.getNameandNickname());
            }

            // Handle item clicks
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (suggestion instanceof HashtagMentionable) {
                        HashtagMentionable hashtagMentionable = (HashtagMentionable) suggestion;
                        // Picking a suggestion inserts it as a mention, replaces the list with an
                        // empty adapter, hides it and returns focus to the editor so typing can go
                        // on.
                        editor.insertMention(hashtagMentionable);
                        mentionsRecyclerView.swapAdapter(new YocketerMentionsAdapter(new ArrayList<Suggestible>()), true);
                    } else if (suggestion instanceof YocketerMentionable) {
                        YocketerMentionable yocketerMentionable = (YocketerMentionable) suggestion;
                        editor.insertMention(yocketerMentionable);
                        mentionsRecyclerView.swapAdapter(new YocketerMentionsAdapter(new ArrayList<Suggestible>()), true);
                    }
                    displaySuggestions(false);
                    editor.requestFocus();
                }
            });
        }

        // Return the total count of items
        @Override
        public int getItemCount() {
            // The row count comes straight from the list held by this adapter.
            return suggestions.size();
        }
    }

    /* RecyclerView viewholder for mentions containers */

    private static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The single text view each suggestion row fills.
         */
        public TextView name;

        /**
         * Looks up the text view once per holder so onBindViewHolder can reuse it.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.yocketer_suggestion);
        }
    }

}
