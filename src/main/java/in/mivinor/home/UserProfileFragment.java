/*
 * Shows the signed-in user's profile and university applications, and lets the user edit them.
 * onResume asks GetUserInfoKt.getmyUserProfile for the user, and the UserInfoUpdated callbacks
 * onSuccess or onError replace the loading animation with the content; onSuccess also fills the
 * shared list that the nested AdapterMyUnivApplications renders. Row edits go through the
 * adapter's dialogs, which keep picked dates in adapter and fragment fields that editApplication
 * posts; a saved edit clears the list and GetUniversityApplications refills it. Choosing a final
 * university runs showFinalUnivDialog, showAlertForFinalUniv and setFinalUniversity, which share
 * my_final_univ_id. SessionManagement flags, chiefly isUnderGrad, choose layouts, profile objects
 * and destinations.
 */
package in.mivinor.home;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.theartofdev.edmodo.cropper.CropImage;
import com.zoho.livechat.android.MbedableComponent;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.salesiqembed.ZohoSalesIQ;

import in.mivinor.R;
import in.mivinor.base.BaseFragment;
import in.mivinor.base.GetUserInfoKt;
import in.mivinor.base.UserInfoUpdated;
import in.mivinor.discussions.view.activity.CreatePost;
import in.mivinor.discussions.view.activity.MyFollowingDiscussions;
import in.mivinor.editprofile.view.AddExtraCurricular;
import in.mivinor.editprofile.view.AddPaper;
import in.mivinor.editprofile.view.AddProjects;
import in.mivinor.editprofile.view.AddSkill;
import in.mivinor.editprofile.view.AddVisa;
import in.mivinor.editprofile.view.AddWorkExp;
import in.mivinor.editprofile.view.HighSchoolDetails;
import in.mivinor.editprofile.view.InterestsForMasters;
import in.mivinor.editprofile.view.ProjectsList;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.editprofile.view.SkillsList;
import in.mivinor.editprofile.view.TestScoreActivity;
import in.mivinor.editprofile.view.TestScores;
import in.mivinor.editprofile.view.UndergradDetails;
import in.mivinor.editprofile.view.WorkExList;
import in.mivinor.fragments.AccountSettingsFragment;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.fragments.LoadWebViewFragment;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.login.model.UserObj;
import in.mivinor.model.UnivApplicationsListModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.questionnaire.UniversityQuestionare;
import in.mivinor.univreviews.view.activity.UniversityCourseActivity;
import in.mivinor.univreviews.view.activity.ViewYocketersApplied;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the profile through the UserInfoUpdated callbacks. onSuccess and onError are the only
 * places that make the scrollable content visible, so a fetch that never calls back leaves the
 * loading animation on screen. Most fields below are either view references bound in onCreateView
 * or values captured in onSuccess for later use by click handlers.
 */
public class UserProfileFragment extends BaseFragment implements UserInfoUpdated {

    private static final String TAG = UserProfileFragment.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * results arriving with any other code are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    Timer timer;
    TextView tvHighSchoolBoard;
    TextView tvHighSchoolScore;
    TextView btnAddHighSchoolScore;
    TextView btnAddHighSchoolBoard;
    SessionManagement session;
    View editInterestsForMasters;
    TextView ugColgTv, ugCourseTv, ugScoreTv, ugPatternTv;
    TextView workExTv, skillsTv, projectTv, papersTv, enScoreTv, gretv, extraCurriclarTv;
    TextView enLabelTv, greScoreTv;
    TextView addEnScore, addGreScore;
    TextView backlogsTv;
    /**
     * Master's profile values captured in onSuccess and forwarded as extras by
     * editCollegeSchoolDetail. Until onSuccess runs they stay empty strings, and en_label keeps
     * its default text.
     */
    String user_id = "", ug_course = "", ug_colg = "", ug_colg_name = "", gmat_score = "", gre_score = "", en_score = "",
            en_label = "TOEFL/IELTS", work_ex_months = "", skills_count = "", papers_count = "", projects_count = "",
            extra_count = "";
    String userUuid = "";
    TextView visaConsulateTv, visaStatusTv, visatxt;
    String consulate_name = "", country = "", consulate_country = "";
    /**
     * visa_status 0 keeps the visa card hidden; 1, 2 and 3 are shown as Pending, Accepted and
     * Rejected. colg_id, ug_course_id, ug_score_key and backlogs come from the master's profile
     * and default to 0.
     */
    int visa_status, colg_id, ug_course_id, ug_score_key, backlogs;
    final int visa_consulate_id = 0;
    String ug_score = "", ug_score_pattern = "";
    String url = "";
    /**
     * coursesList, applicationsList and applicationsId are parallel: each admitted application
     * (status 2) adds one entry to all three at the same index, and showFinalUnivDialog reads the
     * same index from each when a row is tapped.
     */
    List<String> coursesList;
    CoordinatorLayout coordinatorLayout;
    boolean canRefresh, isUndergrad;
    TextView courseName, universityName;
    boolean hasApplied;
    TextView termText;
    TextView interested_text;
    View applications_status_help;
    TextView edit;
    LottieAnimationView animationView1, animationView2, animationView3;
    ImageView mivinorLoading;
    TextView showlaterBtn, loanBtn, loanText;
    ProgressBar progressBarApplications, updateStatusDialog;
    /**
     * Picker entries, each the university name, a line break, the course and a trailing line
     * break.
     */
    List<String> applicationsList;
    /**
     * openFinalUnivDialog comes from the "open_final_univ_dialog" argument and makes onSuccess
     * open the final-university picker by itself when the user has admits but no final choice.
     */
    boolean openFinalUnivDialog, isFinalUnivDialogOpen;
    /**
     * Set true inside the onSuccess application loop. GetUniversityApplications declares its own
     * fields with these names, so its results do not touch these two.
     */
    boolean isAdmitAdded, isFinalUnivAdded;
    TextView noUnivApplicationsText, profileNick;
    ImageView ivShareProfile;
    ImageView profileBackground;
    View view;
    /**
     * Course ids of the admitted applications as strings, lined up by index with applicationsList.
     */
    List<String> applicationsId;
    CheckNetworkConnection checkNetworkConnection;
    /**
     * Picked or prefilled dates of the open application dialog; areFieldsValid compares them and
     * resetPickedDates sets both to null when a dialog opens.
     */
    Date dateApplied, dateDecision;
    /**
     * Course id of the chosen final university as a string; empty means nothing is chosen. Cancel
     * and NO clear it, and setFinalUniversity parses it as an int, so it must hold digits when
     * that task runs.
     */
    String final_univ_name = "", final_univ_course_name = "", my_final_univ_id = "";
    RecyclerView recyclerView;
    /**
     * Course id of the final university. The onSuccess loop, GetUniversityApplications and
     * setFinalUniversity set it; the visa screen receives it as finalUniCourseId, and
     * setFinalUniversity uses it to find the matching university id.
     */
    private int courseId;
    /**
     * Rows shown by AdapterMyUnivApplications. onSuccess clears and refills it; after a saved
     * edit, editApplication clears it and GetUniversityApplications appends the fresh rows.
     */
    private ArrayList<UnivApplicationsListModel> list = new ArrayList<>();
    TextView profilename;
    View finalUnivQuestion;
    FloatingActionMenu fabMenu;
    FloatingActionButton startDiscussionFab, followingDiscussionsFab, addApplicationFab;
    AnimationDrawable frameAnimation;
    ViewPager viewPager;
    RelativeLayout viewDiscussion;
    /**
     * Main-thread handler that delays the save in the existing-application dialog; myRunnable is
     * the save waiting on it, removed again whenever the comment text changes.
     */
    Handler handler = new Handler();
    /**
     * Static, so the reference is held by the class rather than the instance and is overwritten on
     * each onCreateView.
     */
    public static ImageView userProfilePic;
    Runnable myRunnable;
    /**
     * Set to 2 only when an admit is saved from the status dialog; editApplication then relies on
     * the progress bar inside that dialog instead of opening its own ProgressDialog.
     */
    private int applicationStatus;
    boolean isGreAdded;
    /**
     * isAnyScoreAdded picks the add_scores destination: TestScores when true, TestScoreActivity
     * otherwise. Only the undergraduate branch of onSuccess sets it, when an English or SAT/ACT
     * score is present.
     */
    Boolean isWorkExAdded = false,
            isSkillAdded = false,
            isPaperAdded = false,
            isProjectAdded = false,
            isExtraCurricularAdded = false,
            isAnyScoreAdded = false;
    ImageView ticksHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The session is needed before any view exists because isUnderGrad chooses the layout; the
        // lookups below run against whichever of the two layouts was inflated.
        session = new SessionManagement(getContext());
        if (session.isUnderGrad())
            view = inflater.inflate(R.layout.undergrad_user_profile, container, false);
        else
            view = inflater.inflate(R.layout.fragment_profile_new, container, false);
        applicationsId = new ArrayList<>();
        coursesList = new ArrayList<>();
        applicationsList = new ArrayList<>();
        coordinatorLayout = view.findViewById(R.id.clayout_profile);


        profileBackground = view.findViewById(R.id.toolbar_profile_background);

        termText = view.findViewById(R.id.term_text);
        interested_text = view.findViewById(R.id.interested_text);
        userProfilePic = view.findViewById(R.id.user_profile_pic);
        ivShareProfile = view.findViewById(R.id.share_profile);

        profilename = view.findViewById(R.id.profile_name);
        profileNick = view.findViewById(R.id.profile_nick);
        universityName = view.findViewById(R.id.univ_name_text);
        courseName = view.findViewById(R.id.degree_text);
        editInterestsForMasters = view.findViewById(R.id.imageheader);
        ticksHome = view.findViewById(R.id.ticks_home);
        animationView3 = view.findViewById(R.id.confetti_view);

        edit = view.findViewById(R.id.edit);

        fabMenu = view.findViewById(R.id.fabMenu);
        followingDiscussionsFab = view.findViewById(R.id.following_discussions);
        startDiscussionFab = view.findViewById(R.id.start_discussion);
        addApplicationFab = view.findViewById(R.id.add_application);
        tvHighSchoolBoard = view.findViewById(R.id.tvHighSchoolBoard);
        tvHighSchoolScore = view.findViewById(R.id.tvHighSchoolScore);
        btnAddHighSchoolBoard = view.findViewById(R.id.btnAddHighSchoolBoard);
        btnAddHighSchoolScore = view.findViewById(R.id.btnAddHighSchoolScore);

        if (getArguments() != null) {
            isFinalUnivDialogOpen = getArguments().getBoolean("open_final_univ_dialog", false);
        }

        // openFinalUnivDialog is read later by onSuccess and GetUniversityApplications;
        // isUndergrad is kept from the arguments as passed by whoever opened this fragment.
        if (getArguments() != null) {
            openFinalUnivDialog = getArguments().getBoolean("open_final_univ_dialog", false);
            isUndergrad = getArguments().getBoolean("isUndergrad", false);
        }
        viewDiscussion = view.findViewById(R.id.viewDiscussion);
        // The scrollable content stays hidden until onSuccess or onError shows it, so only the
        // loading image is visible while the profile loads.
        view.findViewById(R.id.nestedScrollView).setVisibility(View.GONE);
        mivinorLoading = view.findViewById(R.id.mivinorLoadingImageView);
        progressBarApplications = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.recyclerView);
        noUnivApplicationsText = view.findViewById(R.id.noUnivText);
        ugScoreTv = view.findViewById(R.id.ug_score);
        ugPatternTv = view.findViewById(R.id.ug_score_pattern);
        ugCourseTv = view.findViewById(R.id.ug_course_text);
        ugColgTv = view.findViewById(R.id.ug_colg_text);
        enScoreTv = view.findViewById(R.id.en_score);
        greScoreTv = view.findViewById(R.id.greScoreText);
        enLabelTv = view.findViewById(R.id.en_label);
        addEnScore = view.findViewById(R.id.add_en_score);
        addGreScore = view.findViewById(R.id.add_gre_score);
        workExTv = view.findViewById(R.id.work_exp_months);
        skillsTv = view.findViewById(R.id.skills_count);
        projectTv = view.findViewById(R.id.projects_count);
        papersTv = view.findViewById(R.id.papers_count);
        backlogsTv = view.findViewById(R.id.backlogs_text);
        visaStatusTv = view.findViewById(R.id.status);
        visaConsulateTv = view.findViewById(R.id.consulate);
        visatxt = view.findViewById(R.id.visa_txt);
        gretv = view.findViewById(R.id.gretxt);
        viewPager = view.findViewById(R.id.viewpager);
        finalUnivQuestion = view.findViewById(R.id.final_univ_layout);
        extraCurriclarTv = view.findViewById(R.id.extracurricular_count);
        applications_status_help = view.findViewById(R.id.layout_univstatus_help);
        // animationView1 plays confetti after an admit dialog closes; animationView2 plays a star
        // before a final university is saved.
        animationView1 = view.findViewById(R.id.confettiView);
        animationView2 = view.findViewById(R.id.star_view);
        TextView qualificationDetailTv = view.findViewById(R.id.tvQualificationDetail);
        TextView qualificationDetail1Tv = view.findViewById(R.id.tvQualificationDetail1);

        isGreAdded = session.isGreAdded();

        // Undergraduate users get no edit control here; the interests screen is likewise opened
        // only for master's users in onSuccess.
        if (session.isUnderGrad())
            edit.setVisibility(View.GONE);
        else
            edit.setVisibility(View.VISIBLE);

        // The frame animation starts from a posted runnable so it begins after the image view is
        // attached and laid out. Offline, no animation is set on the image.
        if (new CheckNetworkConnection(getContext()).haveNetworkConnection()) {
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
            mivinorLoading.post(new Runnable() {
                public void run() {
                    frameAnimation.start();
                }
            });
        }

        // TestScores opens when a score exists and TestScoreActivity when none does;
        // isAnyScoreAdded is set only by onSuccess, so taps before the response arrives take the
        // second path.
        view.findViewById(R.id.add_scores).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAnyScoreAdded)
                    startActivity(new Intent(getActivity(), TestScores.class));
                else
                    startActivity(new Intent(getActivity(), TestScoreActivity.class));

            }
        });

        // Default visa listener for users without a visa entry; onSuccess replaces it with one
        // that also sends the current consulate and status when visa_status is above 0. The final
        // university name and course id are added only once the session says a final one is set.
        view.findViewById(R.id.edit_visa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddVisa.class);
                if (session.isFinalUnivSet()) {
                    i.putExtra("finalUniName", session.getFinalUnivName());
                    i.putExtra("finalUniCourseId", courseId);
                }
                startActivity(i);
            }
        });

        // Each profile section follows one pattern: when the session flag says entries exist, the
        // list screen opens with fromEdit true, otherwise the add screen opens directly.
        view.findViewById(R.id.work_ex_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isWorkAdded()) {
                    Intent intent = new Intent(getActivity(), WorkExList.class);
                    intent.putExtra("fromEdit", true);
                    startActivity(intent);
                } else
                    startActivity(new Intent(getActivity(), AddWorkExp.class));
            }
        });

        view.findViewById(R.id.skills_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isSkillAdded()) {
                    Intent intent = new Intent(getActivity(), SkillsList.class);
                    intent.putExtra("fromEdit", true);
                    startActivity(intent);
                } else
                    startActivity(new Intent(getActivity(), AddSkill.class));
            }
        });

        // ProjectsList serves three sections, told apart by the type extra: 1 for projects, 2 for
        // papers and 3 for extracurriculars.
        view.findViewById(R.id.projects_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isProjectAdded()) {
                    Intent intent = new Intent(getActivity(), ProjectsList.class);
                    intent.putExtra("fromEdit", true);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else
                    startActivity(new Intent(getActivity(), AddProjects.class));
            }
        });

        view.findViewById(R.id.papers_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isPaperAdded()) {
                    Intent intent = new Intent(getActivity(), ProjectsList.class);
                    intent.putExtra("fromEdit", true);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else
                    startActivity(new Intent(getActivity(), AddPaper.class));
            }
        });

        view.findViewById(R.id.extracurricular_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isExtraCurricularAdded()) {
                    Intent intent = new Intent(getActivity(), ProjectsList.class);
                    intent.putExtra("fromEdit", true);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                } else
                    startActivity(new Intent(getActivity(), AddExtraCurricular.class));
            }
        });

        // Opens SearchData in ADD_APPLICATION mode with the slide-in transition; unlike
        // addApplicationFab it does not ask for a result, so onActivityResult is not run
        // afterwards.
        view.findViewById(R.id.add_applications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchData.class);
                intent.putExtra("search_type", SearchData.ADD_APPLICATION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);

            }
        });


        // Each user subscribes to the messaging topic of its track, masters or undergrad, and the
        // matching qualification heading is set; only the heading view of that branch is touched.
        if (!session.isUnderGrad()) {
            FirebaseMessaging.getInstance().subscribeToTopic("masters");
            qualificationDetailTv.setText("Under Graduation Details");
        } else {
            qualificationDetail1Tv.setText("HIGH SCHOOL DETAILS");
            FirebaseMessaging.getInstance().subscribeToTopic("undergrad");
        }

        // Each tap builds a new pager adapter holding the discussions page and retitles the
        // activity.
        viewDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setVisibility(View.VISIBLE);
                getActivity().setTitle("My Discussions");
                setupViewPager(viewPager);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkNetworkConnection = new CheckNetworkConnection(getActivity());
        // A fresh session is built from the activity context, replacing the one created in
        // onCreateView.
        session = new SessionManagement(getActivity());
        getActivity().setTitle("My Profile");
        // The root view must be focusable and focused to receive key events. Back first closes an
        // open floating menu and consumes the event; otherwise returning false leaves back
        // handling to the activity.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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

    /**
     * Both storage read and camera must be granted; if either is missing, the picture tap goes to
     * requestPermission instead.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED && cameraResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The chat launcher calls are wrapped so that any failure from the Zoho library is
            // only logged and the profile still loads.
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false);
            ZohoSalesIQ.showLauncher(false);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // A signed-out user gets the sign-up prompt in place of this fragment, and none of the
        // listeners below are bound.
        if (!session.isLoggedIn()) {
            Fragment fragment = new SignUpRedirectFragment();
            Bundle args = new Bundle();
            args.putString("description", "Study abroad guide for masters.Add your profile to get the best out of Unistep.");
            args.putString("fragment", "Profile");
            fragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
        } else {
            fabMenu.setClosedOnTouchOutside(true);
            if (checkNetworkConnection.haveNetworkConnection()) {
                // The progress indicator stays until onSuccess or onError, both of which call
                // hideProgressbar.
                showProgressbar();
                GetUserInfoKt.getmyUserProfile(getContext(), this);

                // The isTriggered flag plays the confetti only once: the animation end clears the
                // flag, so later resumes skip it.
                if (session.isTriggered()) {
                    animationView3.setVisibility(View.VISIBLE);
                    animationView3.setAnimation("confetti.json");
                    animationView3.playAnimation();
                    animationView3.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationView3.setVisibility(View.GONE);
                            session.setIsTriggered(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            } else if (isAdded()) {
                // Offline, the app bar is hidden and an error screen replaces this fragment;
                // errorAction carries this class name for the error screen.
                // commitAllowingStateLoss lets the swap run even if the activity state has already
                // been saved.
                view.findViewById(R.id.appbar).setVisibility(View.GONE);
                ErrorFragment fragment = new ErrorFragment();
                Bundle args = new Bundle();
                args.putString("errorAction", UserProfileFragment.class.getCanonicalName().toString());
                args.putString("errorIcon", "\uf12a");
                args.putString("errorText", getActivity().getResources().getString(R.string.no_internet));
                fragment.setArguments(args);
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commitAllowingStateLoss();
            }

            // These listeners are set again on every resume of a signed-in user, each replacing
            // the previous one on the same view.
            userProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With both permissions granted, the cropper library's image picker starts on
                    // the activity; otherwise onRequestPermissionsResult can start it after the
                    // user grants them.
                    if (checkPermission())
                        CropImage.startPickImageActivity(getActivity());
                    else {
                        requestPermission();
                    }
                }
            });

            ivShareProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared text is built from the session nickname plus fixed tracking
                    // parameters.
                    String profileUrl = "https://unistep.example/profiles/" + session.getNickName() + "?utm_source=android-app&utm_medium=inappshare&utm_campaign=shareprofile";
                    String bodyText = "Check my MS profile on Unistep - " + profileUrl;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share your profile via"));
                }
            });

            followingDiscussionsFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), MyFollowingDiscussions.class);
                    // Request code 0 is not handled by onActivityResult; the create-post and
                    // add-application buttons use 1, which refreshes the header on RESULT_OK.
                    startActivityForResult(i, 0);
                }

            });

            startDiscussionFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CreatePost.class);
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);
                }
            });

            addApplicationFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SearchData.class);
                    intent.putExtra("search_type", SearchData.ADD_APPLICATION);
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);
                }
            });

            // One dialog builder is shared by all taps, and each tap sets the message and buttons
            // it needs before show. Email is checked before phone, so an unverified email hides
            // the phone prompt; in both prompts VERIFY opens account settings in place of this
            // fragment.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
            alertDialog.setTitle("Details Verification");

            ticksHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!session.isEmailVerified()) {
                        alertDialog.setMessage(R.string.email_verify);
                        alertDialog.setPositiveButton("VERIFY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AccountSettingsFragment fragment = new AccountSettingsFragment();
                                getFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
                            }
                        });
                        alertDialog.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        alertDialog.show();
                    } else if (!session.isPhoneVerified()) {
                        alertDialog.setMessage(R.string.phone_verify);
                        alertDialog.setPositiveButton("VERIFY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AccountSettingsFragment fragment = new AccountSettingsFragment();
                                getFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
                            }
                        });
                        alertDialog.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        alertDialog.show();
                    } else {
                        // Only when both email and phone are verified does the dialog show the
                        // verified message, with an OK button that just closes it.
                        alertDialog.setMessage(R.string.verified);
                        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lists every admitted application from applicationsList with none preselected (-1), and
     * cannot be dismissed without a button. Tapping a row copies the id, name and course at that
     * index into the selection fields. Confirm with nothing tapped shows a toast, and because
     * standard buttons close the dialog the user must open it again.
     */
    private void showFinalUnivDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_single_choice_list_item,
                applicationsList);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.final_univ_dialog_title, null);
        builder.setCustomTitle(view);
        builder.setCancelable(false);
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("Selected id", "" + which);
                // The index is valid for all three lists because each admit added exactly one
                // entry to each of them.
                my_final_univ_id = applicationsId.get(which);
                final_univ_name = applicationsList.get(which);
                final_univ_course_name = coursesList.get(which);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                my_final_univ_id = "";
            }
        });
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(my_final_univ_id))
                    Toast.makeText(getActivity(), "Tap on your final university to proceed", Toast.LENGTH_SHORT).show();
                else
                    showAlertForFinalUniv();
            }
        });
        builder.show();
    }

    /**
     * Setting a final university cannot be undone, so the user confirms once more. The network
     * check runs first and only shows a toast when offline.
     */
    private void showAlertForFinalUniv() {
        if (Util.isConnected(getActivity())) {
            androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            mBuilder.setTitle("Alert!");
            mBuilder.setMessage("You can't delete your final university once you set it.\nDo you want to proceed ?");
            mBuilder.setCancelable(false);
            mBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining clears the selection, so a later Confirm in the picker requires a
                    // new tap.
                    my_final_univ_id = "";
                }
            });
            mBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    animationView2.setVisibility(View.VISIBLE);
                    animationView2.setAnimation("small_star.json");
                    animationView2.playAnimation();
                    // The task object is built inside the runnable, so its progress dialog is
                    // created on the main thread after the 2000 ms wait.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Save only after the star animation has played
                            animationView2.setVisibility(View.GONE);
                            new setFinalUniversity().execute();
                        }
                    }, 2000);

                }
            });
            mBuilder.show();
        } else
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns a server timestamp with a numeric zone offset into the short display form: day without
     * leading zero, short month name and a two-digit year after an apostrophe. Null, "null", empty
     * or unparseable input comes back unchanged, so callers may still receive raw text. Both
     * formats use the device locale, so month names follow it.
     */
    private String getMivinorDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat outputFormat = new SimpleDateFormat("d MMM ''yy");
        if (date != null && !date.equals("null") && !date.isEmpty())
            try {
                return outputFormat.format(inputFormat.parse(date));
            } catch (ParseException ee) {
                ee.printStackTrace();
            }

        return date;
    }

    /**
     * Reverses the display form made by getMivinorDate into epoch milliseconds for DatePicker
     * limits. Null, "null", empty or text not in that form yields 0, the epoch, leaving the
     * picker's minimum effectively open. SimpleDateFormat places a two-digit year within 80 years
     * before and 20 years after the time the format is created.
     */
    private long getDateFromCustomeDateFormat(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("d MMM ''yy");
        if (date != null && !date.equals("null") && !date.isEmpty())
            try {
                Date applicationDate = inputFormat.parse(date);
                return applicationDate.getTime();
            } catch (ParseException ee) {
                ee.printStackTrace();
            }
        return 0;
    }

    /**
     * Runs when the profile request succeeds. It first restores the header from session values,
     * then reads the profile object of the user's track, then rebuilds the application rows and
     * the visa card.
     */
    @Override
    public void onSuccess(@Nullable final UserObj.User user) {
        hideProgressbar();
        // Only master's users get an action; request code 1 makes onActivityResult refresh the
        // header text on RESULT_OK.
        editInterestsForMasters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!session.isUnderGrad()) {
                    Log.d("onClick", " Edit Interests");
                    Intent i = new Intent(getActivity(), InterestsForMasters.class);
                    i.putExtra("fromEdit", true);
                    startActivityForResult(i, 1);
                }

            }
        });
        profilename.setText(session.getUserName());
        profileNick.setText("@" + session.getNickName());
        // The header background prefers the final university image, then the dream university
        // image; Util.isValidImageName then chooses between that server image and the bundled
        // drawable.
        String profile_backgroud_image = null;
        if (session.getFinalUniversityBackground() != null && !session.getFinalUniversityBackground().equals(""))
            profile_backgroud_image = session.getFinalUniversityBackground();
        else if (session.getDreamUniversityBackground() != null && !session.getDreamUniversityBackground().equals(""))
            profile_backgroud_image = session.getDreamUniversityBackground();

        if (getActivity() != null) {
            String src = getResources().getString(R.string.SERVER_IMAGE_URL) + profile_backgroud_image;
            if (Util.isValidImageName(profile_backgroud_image))
                Glide.with(getActivity()).load(src).into(profileBackground);
            else
                Glide.with(getActivity()).load(R.drawable.profile_background).into(profileBackground);
        }
        if (!TextUtils.isEmpty(session.getCourseGroupName()))
            courseName.setText(session.getCourseGroupName());

        if (session.isUnderGrad()) {
            interested_text.setText("Undergraduate Aspirant");
        } else {
            interested_text.setText("Master Aspirant");
        }

        universityName.setText(session.getDreamUniversityname() + " Aspirant");
        // Term and year appear only when both are present and the term is not "null"; the
        // messaging topic name is the term followed directly by the year with no separator.
        if (!TextUtils.isEmpty(session.getTerm()) && !TextUtils.isEmpty(session.getYear()) && !session.getTerm().equals("null")) {
            termText.setText(session.getTerm() + " " + session.getYear());
            FirebaseMessaging.getInstance().subscribeToTopic(session.getTerm() + session.getYear());
        }

        // The profile picture is circle-cropped, and a failure while loading is swallowed so the
        // rest of onSuccess still runs. Without a stored picture the view is hidden.
        if (session.getUserProfilePic() != null) {
            try {
                Glide.with(getActivity()).load(session.getUserProfilePic()).placeholder(R.drawable.user).apply(RequestOptions.circleCropTransform()).into(userProfilePic);
            } catch (Exception e) {
            }
        } else {
            userProfilePic.setVisibility(View.GONE);
        }
        // A final university replaces the aspirant header: the aspirant label hides and the names
        // switch to the final university and course at fixed sizes of 18sp, 14sp and 14sp.
        if (session.isFinalUnivSet()) {
            session.setUnivApplicationsAdded(true);
            interested_text.setVisibility(View.GONE);
            universityName.setText(session.getFinalUnivName());
            universityName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            courseName.setText(session.getFinalCourseName());
            courseName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            termText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        ticksHome.setVisibility(View.VISIBLE);
        // A blue tick appears when both email and phone are verified, a red tick otherwise.
        if (session.isEmailVerified() && session.isPhoneVerified()) {
            ticksHome.setImageResource(R.drawable.ic_blue_tick);
        } else if (!(session.isEmailVerified() && session.isPhoneVerified())) {
            ticksHome.setImageResource(R.drawable.ic_red_tick);
        }
        // Loading is over: the frame animation stops, the loading image hides and the content
        // appears.
        if (frameAnimation != null && frameAnimation.isRunning())
            frameAnimation.stop();

        mivinorLoading.setVisibility(View.GONE);
        view.findViewById(R.id.nestedScrollView).setVisibility(View.VISIBLE);

        if (view.findViewById(R.id.progress_bar) != null)
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // Both profile objects are read, but only the one for the session's track is used below;
        // either may be null.
        UserObj.User.UserProfile user_profile = user.getUser_profile();
        UserObj.User.UndergradUserProfile undergraduser = user.getUndergrad_user_profile();

        if (!session.isUnderGrad()) {
            if (user_profile != null) {
                ug_score = user_profile.getUg_score() + "";
                ug_score_pattern = user_profile.getUg_score_format();
                if (user_profile.getUndergrad_institute() != null)
                    ug_colg = user_profile.getUndergrad_institute().getName() + ", "
                            + user_profile.getUndergrad_institute().getInstitute_city();
                if (user_profile.getUndergrad_course() != null)
                    ug_course = user_profile.getUndergrad_course().getName();

                // A failure on any line here is logged and leaves the remaining fields of this
                // block at their earlier values; for example, a null institute stops the block
                // right after colg_id is set.
                try {
                    colg_id = user_profile.getUg_institute_id();
                    ug_colg_name = user_profile.getUndergrad_institute().getName();
                    ug_course_id = user_profile.getUg_course_id();

                    ug_score_key = user_profile.getUg_score_key();
                    if (user_profile.getUg_backlogs() != null)
                        backlogs = user_profile.getUg_backlogs();

                    gre_score = user_profile.getGre_score();
                    gmat_score = user_profile.getGrad_total();
                    en_label = user_profile.getEn_exam_format();
                    en_score = user_profile.getEn_exam_score();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (user_profile.getUndergrad_institute() != null) {
                    UserObj.User.UserProfile.UndergradInstitute undergradInstitute = user_profile.getUndergrad_institute();
                    ug_colg = undergradInstitute.getName() + ", " + undergradInstitute.getInstitute_city();
                }

                if (ug_course != null)
                    ugCourseTv.setText(ug_course);
                if (ug_colg != null)
                    ugColgTv.setText(ug_colg);
                if (ug_score != null)
                    ugScoreTv.setText(ug_score);
                if (ug_score_pattern != null)
                    ugPatternTv.setText(ug_score_pattern);

                // Example: backlogs 1 shows "1 backlog", 3 shows "3 backlogs", and 0 hides the
                // line.
                if (backlogs > 0) {
                    backlogsTv.setVisibility(View.VISIBLE);
                    if (backlogs == 1)
                        backlogsTv.setText("1 backlog");
                    else
                        backlogsTv.setText(backlogs + " backlogs");
                } else
                    backlogsTv.setVisibility(View.GONE);

                enLabelTv.setText(en_label);
                // An English score counts as present unless it is null, "null", "N.A." or "NA";
                // present sets the session flag and swaps the add link for the score. When absent,
                // the add link opens TestScoreActivity at test index 0.
                if (en_score != null && !en_score.equals("null") && !en_score.equals("N.A.") && !en_score.equals("NA")) {
                    session.setIsEnAdded(true);
                    enScoreTv.setText(en_score);
                    addEnScore.setVisibility(View.GONE);
                    enScoreTv.setVisibility(View.VISIBLE);
                } else {
                    addEnScore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(), TestScoreActivity.class);
                            i.putExtra("selectedtestIndex", 0);
                            startActivity(i);
                        }
                    });
                }

                // GRE takes priority over GMAT: the GMAT value from getGrad_total is shown only
                // when no GRE score passes the same checks, and the label switches to match. With
                // neither, the add link opens test index 3.
                if (!TextUtils.isEmpty(gre_score) && !gre_score.equals("NA") && !gre_score.equals("N.A.")) {
                    greScoreTv.setText(gre_score);
                    addGreScore.setVisibility(View.GONE);
                    greScoreTv.setVisibility(View.VISIBLE);
                    gretv.setText("GRE");
                } else if (!TextUtils.isEmpty(gmat_score) && !gmat_score.equals("NA") && !gmat_score.equals("N.A.")) {
                    greScoreTv.setText(gmat_score);
                    gretv.setText("GMAT");
                    addGreScore.setVisibility(View.GONE);
                    greScoreTv.setVisibility(View.VISIBLE);
                } else {
                    addGreScore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(), TestScoreActivity.class);
                            i.putExtra("selectedtestIndex", 3);
                            startActivity(i);
                        }
                    });
                }
            }
        } else {
            // Undergraduate scores: the English label defaults to TOEFL/IELTS and is replaced by
            // the exam name when a score exists. The score text drops ".0", so 7.0 shows as 7.
            // Either score being present sets isAnyScoreAdded.
            if (undergraduser != null) {
                enLabelTv.setText("TOEFL/IELTS");
                if (undergraduser.getHighest_eng_test_score() != null) {
                    enLabelTv.setText("" + undergraduser.getHighest_eng_test_exam());
                    enScoreTv.setText(""
                            + undergraduser.getHighest_eng_test_score().toString().replace(".0", ""));
                    addEnScore.setVisibility(View.GONE);
                    enScoreTv.setVisibility(View.VISIBLE);
                    isAnyScoreAdded = true;
                } else {
                    addEnScore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(), TestScoreActivity.class);
                            i.putExtra("selectedtestIndex", 0);
                            startActivity(i);
                        }
                    });
                }

                // SAT/ACT is the default label; a stored score replaces it with the exam name and
                // the score, and without one the add link opens test index 2.
                gretv.setText("SAT/ACT");
                if (undergraduser.getHighest_test_score() != null) {
                    greScoreTv.setText(undergraduser.getHighest_test_score() + "");
                    addGreScore.setVisibility(View.GONE);
                    greScoreTv.setVisibility(View.VISIBLE);
                    gretv.setText(undergraduser.getHighest_test_score_exam() + "");
                    isAnyScoreAdded = true;
                } else {
                    addGreScore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(), TestScoreActivity.class);
                            i.putExtra("selectedtestIndex", 2);
                            startActivity(i);
                        }
                    });
                }
                // For undergraduates the education rows are reused: the grade in the score slot
                // with a "Grade" label, the college text blanked, and the institute name in the
                // course slot.
                ug_score = undergraduser.getGrade() + "";
                String ug_education = undergraduser.getBoard();

                if (ug_score != null)
                    ugScoreTv.setText(ug_score);
                ugPatternTv.setText("Grade");
                try {
                    ugColgTv.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (undergraduser.getInstitute() != null) {
                    ug_course = undergraduser.getInstitute().getName();
                    ugCourseTv.setText(ug_course);
                }
                // Board and high-school score each show either the value or its add button,
                // treating null, "null" and empty as missing; both add buttons lead to
                // editCollegeSchoolDetail, as does edit_college for every user.
                if (ug_education != null && !ug_education.equals("null") && !ug_education.isEmpty()) {
                    tvHighSchoolBoard.setText("" + ug_education);
                    tvHighSchoolBoard.setVisibility(View.VISIBLE);
                    btnAddHighSchoolBoard.setVisibility(View.GONE);
                } else {
                    tvHighSchoolBoard.setVisibility(View.GONE);
                    btnAddHighSchoolBoard.setVisibility(View.VISIBLE);
                }
                if (undergraduser.getHigh_school_score() != null && !undergraduser.getHigh_school_score().equals("null") && !undergraduser.getHigh_school_score().isEmpty()) {
                    tvHighSchoolScore.setText("" + undergraduser.getHigh_school_score());
                    tvHighSchoolScore.setVisibility(View.VISIBLE);
                    btnAddHighSchoolScore.setVisibility(View.GONE);
                } else {
                    tvHighSchoolScore.setVisibility(View.GONE);
                    btnAddHighSchoolScore.setVisibility(View.VISIBLE);
                }


                btnAddHighSchoolBoard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editCollegeSchoolDetail();
                    }
                });
                btnAddHighSchoolScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editCollegeSchoolDetail();
                    }
                });


                view.findViewById(R.id.cvHighSchool).setVisibility(View.VISIBLE);
            }
        }

        view.findViewById(R.id.edit_college).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCollegeSchoolDetail();
            }
        });


        // These sections follow session flags rather than the response: when a flag is set, the
        // count shown is the size of the matching list in the response, and work experience reads
        // the months from the master's profile object.
        if (session.isWorkAdded()) {
            view.findViewById(R.id.add_work_text).setVisibility(View.GONE);
            view.findViewById(R.id.work_ex_desc).setVisibility(View.VISIBLE);
            workExTv.setText(user_profile.getWork_experience_months() + "");
        } else {
            view.findViewById(R.id.add_work_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.work_ex_desc).setVisibility(View.GONE);
        }

        if (session.isSkillAdded()) {
            view.findViewById(R.id.add_skill_text).setVisibility(View.GONE);
            view.findViewById(R.id.skills_count_layout).setVisibility(View.VISIBLE);
            skillsTv.setText(user.getUsers_skills().size() + "");
        } else {
            view.findViewById(R.id.add_skill_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.skills_count_layout).setVisibility(View.GONE);
        }

        if (session.isProjectAdded()) {
            view.findViewById(R.id.add_project_text).setVisibility(View.GONE);
            view.findViewById(R.id.projects_count_layout).setVisibility(View.VISIBLE);
            projectTv.setText(user.getProjects().size() + "");
        } else {
            view.findViewById(R.id.add_project_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.projects_count_layout).setVisibility(View.GONE);
        }

        if (session.isPaperAdded()) {
            view.findViewById(R.id.add_papers_text).setVisibility(View.GONE);
            view.findViewById(R.id.papers_count_layout).setVisibility(View.VISIBLE);
            papersTv.setText(user.getPublications().size() + "");
        } else {
            view.findViewById(R.id.add_papers_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.papers_count_layout).setVisibility(View.GONE);
        }

        if (session.isExtraCurricularAdded()) {
            view.findViewById(R.id.add_extra_curricular_text).setVisibility(View.GONE);
            view.findViewById(R.id.extracurricular_count_layout).setVisibility(View.VISIBLE);
            extraCurriclarTv.setText(user.getExtracurriculars().size() + "");
        } else {
            view.findViewById(R.id.add_extra_curricular_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.extracurricular_count_layout).setVisibility(View.GONE);
        }

        // The application list and the visa card are built only while the fragment is attached.
        if (isAdded()) {
            if (user_profile != null) {
                if (user_profile.getVisa_consulate() != null) {
                    consulate_country = user_profile.getVisa_consulate().getCountry();
                    consulate_name = user_profile.getVisa_consulate().getConsulate_city();
                }

                if (user_profile.getVisa_status() != null)
                    visa_status = user_profile.getVisa_status();
            }

            // All four lists are emptied first so a repeated onSuccess, which happens on each
            // resume, does not duplicate rows or picker entries.
            session.setUnivApplicationsAdded(true);
            list.clear();
            applicationsId.clear();
            applicationsList.clear();
            coursesList.clear();
            // One model per application status; dates pass through getMivinorDate for display, and
            // only the first deadline of the course is kept.
            for (UserObj.User.ApplicationStatuse it : user.getApplication_statuses()) {
                UnivApplicationsListModel univApplicationsListModel = new UnivApplicationsListModel();
                UserObj.User.ApplicationStatuse.UniversityCourse u = it.getUniversity_course();

                univApplicationsListModel.setCourseId(it.getUniversity_course_id());
                if (u.getCourse().getName() != null)
                    univApplicationsListModel.setCourse(u.getCourse().getName());
                univApplicationsListModel.setUnivName(u.getUniversity().getName());
                univApplicationsListModel.setStatus(it.getStatus());
                univApplicationsListModel.setApplied_date(getMivinorDate(it.getApplied_date()));
                univApplicationsListModel.setDecision_date(getMivinorDate(it.getDecision_date()));
                univApplicationsListModel.setUpdated_date(getMivinorDate(it.getUpdated_at()));
                univApplicationsListModel.setComment(it.getComments());
                univApplicationsListModel.setUnivId(u.getUniversity_id());
                if (u.getUniversity_course_deadlines().size() > 0) {
                    String deadline = u.getUniversity_course_deadlines().get(0).getDeadline_date();
                    Util.debugLog(TAG, "DEADLINE: " + deadline);
                    univApplicationsListModel.setDeadline(deadline);
                }

                // Status 2 (admit) feeds the final-university picker lists; status 1 or 2 sets
                // hasApplied, which lets the add-visa card appear when no visa entry exists.
                if (univApplicationsListModel.getStatus() == 2) {
                    isAdmitAdded = true;
                    applicationsId.add(String.valueOf(univApplicationsListModel.getCourseId()));
                    applicationsList.add(univApplicationsListModel.getUnivName() + "\n" + univApplicationsListModel.getField() + "\n");
                    coursesList.add(univApplicationsListModel.getField());
                }
                if (univApplicationsListModel.getStatus() == 1 || univApplicationsListModel.getStatus() == 2)
                    hasApplied = true;

                // The row whose course id matches the final course id of the user's profile is
                // marked final and recorded in the session. A failure here is logged for that row
                // only, and the row is still added.
                try {
                    if (!session.isUnderGrad()) {
                        if (user_profile.getFinal_university_course_id() != null && user_profile.getFinal_university_course_id() == it.getUniversity_course_id()) {
                            univApplicationsListModel.setIsFinalUniversity(true);
                            isFinalUnivAdded = true;
                            courseId = user_profile.getFinal_university_course_id();
                            session.setIsFinalUnivSet(true);
                            session.setFinalUnivName(user_profile.getFinal_university_course().getUniversity().getName());
                        }
                    } else {
                        if (undergraduser.getFinal_university_course_id() != null && undergraduser.getFinal_university_course_id() == it.getUniversity_course_id()) {
                            univApplicationsListModel.setIsFinalUniversity(true);
                            isFinalUnivAdded = true;
                            courseId = undergraduser.getFinal_university_course_id();
                            session.setIsFinalUnivSet(true);
                            session.setFinalUnivName(undergraduser.getFinal_university_course().getUniversity().getName());
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                list.add(univApplicationsListModel);
            }

            session.setAdmitsAdded(isAdmitAdded);
            // Admits without a final university show the question card; with openFinalUnivDialog
            // the picker also opens at once. Yes opens the picker, and No slides the card out.
            if (isAdmitAdded && !isFinalUnivAdded) {
                if (openFinalUnivDialog) {
                    showFinalUnivDialog();
                }
                finalUnivQuestion.setVisibility(View.VISIBLE);

                view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFinalUnivDialog();
                    }
                });
                view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_exit);
                        finalUnivQuestion.setAnimation(animation);
                        finalUnivQuestion.setVisibility(View.GONE);
                        finalUnivQuestion.animate();
                    }
                });
            }

            // A new adapter is set each time; it reads the shared list directly rather than a
            // copy.
            noUnivApplicationsText.setVisibility(View.GONE);
            applications_status_help.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new AdapterMyUnivApplications());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVisibility(View.VISIBLE);

            // A visa entry shows the visa card; otherwise an applied or admitted application shows
            // the add-visa card instead. With neither, both stay as the layout left them.
            if (visa_status > 0) {
                view.findViewById(R.id.visa_card).setVisibility(View.VISIBLE);
                view.findViewById(R.id.visa_header).setVisibility(View.VISIBLE);
                if (consulate_name != null) {
                    visaConsulateTv.setText(consulate_name);
                    visatxt.setText("VISA" + " " + "(" + consulate_country + ")");
                }
                switch (visa_status) {
                    case 1:
                        visaStatusTv.setText("Pending");
                        break;
                    case 2:
                        visaStatusTv.setText("Accepted");
                        break;
                    case 3:
                        visaStatusTv.setText("Rejected");
                        break;
                }
                // This listener replaces the default from onCreateView and passes the stored
                // consulate id, consulate city (null without a consulate) and status so the visa
                // screen opens in edit mode.
                view.findViewById(R.id.edit_visa).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), AddVisa.class);
                        i.putExtra("fromEdit", true);
                        i.putExtra("consulate_id", user.getUser_profile().getVisa_consulate_id());
                        i.putExtra("consulate_name", user.getUser_profile().getVisa_consulate() != null ? user.getUser_profile().getVisa_consulate().getConsulate_city() : null);
                        i.putExtra("status", user.getUser_profile().getVisa_status());

                        if (session.isFinalUnivSet()) {
                            i.putExtra("finalUniName", session.getFinalUnivName());
                            i.putExtra("finalUniCourseId", courseId);
                        }
                        startActivity(i);
                    }
                });

            } else if (hasApplied) {
                view.findViewById(R.id.add_visa_card).setVisibility(View.VISIBLE);
                view.findViewById(R.id.add_visa_click_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), AddVisa.class);
                        if (session.isFinalUnivSet()) {
                            i.putExtra("finalUniName", session.getFinalUnivName());
                            i.putExtra("finalUniCourseId", courseId);
                        }
                        startActivity(i);
                    }
                });
            }
        }

    }

    /**
     * Undergraduates go to HighSchoolDetails. Master's users go to UndergradDetails with every
     * value onSuccess captured; before onSuccess these are empty strings and zeros.
     */
    private void editCollegeSchoolDetail() {
        if (session.isUnderGrad()) {
            Intent intent = new Intent(getActivity(), HighSchoolDetails.class);
            intent.putExtra("fromEdit", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), UndergradDetails.class);
            intent.putExtra("fromEdit", true);
            intent.putExtra("colg_id", colg_id);
            intent.putExtra("colg_name", ug_colg_name);
            intent.putExtra("course_id", ug_course_id);
            intent.putExtra("course_name", ug_course);
            intent.putExtra("score_key", ug_score_key);
            intent.putExtra("score", ug_score);
            intent.putExtra("backlogs", backlogs);
            intent.putExtra("gre_score", gre_score);
            intent.putExtra("gmat_score", gmat_score);
            intent.putExtra("en_label", en_label);
            intent.putExtra("en_score", en_score);
            startActivity(intent);
        }
    }

    /**
     * A failed profile request still reveals the content and the no-applications text, with a
     * snackbar saying that some details could not load.
     */
    @Override
    public void onError(@Nullable String errorMessage) {
        hideProgressbar();
        if (frameAnimation != null && frameAnimation.isRunning())
            frameAnimation.stop();
        mivinorLoading.setVisibility(View.GONE);
        view.findViewById(R.id.nestedScrollView).setVisibility(View.VISIBLE);
        noUnivApplicationsText.setVisibility(View.VISIBLE);
        Snackbar.make(coordinatorLayout, "Something went wrong! Could not load all profile details", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Reloads the applications after an edit by fetching the user record as JSON. The flags, visa
     * values and url declared here shadow the fragment's fields of the same names, so besides the
     * views only courseId, the picker lists, the session and list receive its results; rows
     * collect in loadedList and join list on the main thread.
     */
    private class GetUniversityApplications extends AsyncTask<Void, Void, Boolean> {

        Boolean isServerDown = false, isAdmitAdded = false, isFinalUnivAdded = false, hasApplied = false;
        private int visa_status = 0, visa_consulate_id = 0;
        private String consulate_name = "";
        String url = "";
        private String country = "";
        private final ArrayList<UnivApplicationsListModel> loadedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The three picker lists are replaced with new empty ones before the background pass
            // refills them from the fresh data.
            applicationsId = new ArrayList<>();
            applicationsList = new ArrayList<>();
            coursesList = new ArrayList<>();
            // The request path is keyed by the session's user uuid.
            url = Urls.BASE_URL + "users/view/" + session.getUserUuid() + ".json";
            recyclerView.setVisibility(View.GONE);
            noUnivApplicationsText.setVisibility(View.GONE);
            applications_status_help.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JsonParser jsonParser = new JsonParser(getContext());
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);

                // A null response counts as the server being down, and onPostExecute then only
                // rewrites the no-applications text.
                if (jsonObject == null) {
                    isServerDown = true;
                    return false;
                }

                Log.d(TAG, "Applications - " + jsonObject.toString());
                // Both user_profile and application_statuses must exist; a missing one throws into
                // the outer catch and returns false without marking the server down.
                JSONObject jo = jsonObject.getJSONObject("user").getJSONObject("user_profile");
                JSONArray ja = jsonObject.getJSONObject("user").getJSONArray("application_statuses");

                // No applications returns false, so onPostExecute records none in the session and
                // shows the empty text; the visa values are not read in this case, leaving
                // visa_status at 0.
                if (ja.length() == 0)
                    return false;

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joapp = ja.getJSONObject(i);
                    UnivApplicationsListModel univApplicationsListModel = new UnivApplicationsListModel();

                    univApplicationsListModel.setCourseId(joapp.getInt("university_course_id"));
                    JSONObject u = joapp.getJSONObject("university_course");
                    univApplicationsListModel.setCourse(u.getJSONObject("course").getString("name"));
                    univApplicationsListModel.setUnivName(u.getJSONObject("university").getString("name"));
                    univApplicationsListModel.setStatus(joapp.getInt("status"));
                    univApplicationsListModel.setApplied_date(getMivinorDate(joapp.getString("applied_date")));
                    univApplicationsListModel.setDecision_date(getMivinorDate(joapp.getString("decision_date")));
                    univApplicationsListModel.setUpdated_date(getMivinorDate(joapp.getString("updated_at")));
                    univApplicationsListModel.setComment(joapp.getString("comments"));
                    univApplicationsListModel.setUnivId(u.getInt("university_id"));
                    // As in onSuccess, only the first deadline of the course is kept.
                    if (u.getJSONArray("university_course_deadlines").length() > 0) {
                        String deadline = u.getJSONArray("university_course_deadlines").getJSONObject(0).getString("deadline_date");
                        Util.debugLog(TAG, "DEADLINE: " + deadline);
                        univApplicationsListModel.setDeadline(deadline);
                    }
                    if (univApplicationsListModel.getStatus() == 2) {
                        isAdmitAdded = true;
                        applicationsId.add(String.valueOf(univApplicationsListModel.getCourseId()));
                        applicationsList.add(univApplicationsListModel.getUnivName() + "\n" + univApplicationsListModel.getField() + "\n");
                        coursesList.add(univApplicationsListModel.getField());
                    }
                    if (univApplicationsListModel.getStatus() == 1 || univApplicationsListModel.getStatus() == 2)
                        hasApplied = true;

                    try {
                        // jo.getInt throws when final_university_course_id is missing or not a
                        // number; the catch keeps that row in the list.
                        if (jo.getInt("final_university_course_id") == joapp.getInt("university_course_id")) {
                            univApplicationsListModel.setIsFinalUniversity(true);
                            isFinalUnivAdded = true;
                            courseId = jo.getInt("final_university_course_id");
                            session.setIsFinalUnivSet(true);
                            session.setFinalUnivName(jo.getJSONObject("final_university_course").getJSONObject("university").getString("name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadedList.add(univApplicationsListModel);
                }

                session.setAdmitsAdded(isAdmitAdded);
                // Visa data is optional: any missing key resets visa_status to 0 so the visa card
                // stays hidden, though values read before the failure remain.
                try {
                    visa_status = jo.getInt("visa_status");
                    visa_consulate_id = jo.getInt("visa_consulate_id");
                    consulate_name = jo.getJSONObject("visa_consulate").getString("consulate_city");
                    country = jo.getJSONObject("visa_consulate").getString("country");
                } catch (JSONException e) {
                    e.printStackTrace();
                    visa_status = 0;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Nothing runs once the fragment is detached. The rows are appended to list, which
            // editApplication emptied before starting this task.
            if (isAdded()) {
                list.addAll(loadedList);
                progressBarApplications.setVisibility(View.GONE);
                if (!isServerDown) {
                    session.setUnivApplicationsAdded(result);
                    if (result == true) {
                        if (isAdmitAdded && !isFinalUnivAdded) {
                            if (openFinalUnivDialog) {
                                showFinalUnivDialog();
                            }
                            finalUnivQuestion.setVisibility(View.VISIBLE);

                            view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showFinalUnivDialog();
                                }
                            });
                            view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_exit);
                                    finalUnivQuestion.setAnimation(animation);
                                    finalUnivQuestion.setVisibility(View.GONE);
                                    finalUnivQuestion.animate();
                                }
                            });
                        }

                        noUnivApplicationsText.setVisibility(View.GONE);
                        applications_status_help.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView.setAdapter(new AdapterMyUnivApplications());
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noUnivApplicationsText.setVisibility(View.VISIBLE);
                    }

                    // Same visa handling as onSuccess, except that the edit listener passes the
                    // values this task read rather than the profile object.
                    if (visa_status > 0) {
                        view.findViewById(R.id.visa_card).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.visa_header).setVisibility(View.VISIBLE);
                        if (consulate_name != null) {
                            visaConsulateTv.setText(consulate_name);
                            visatxt.setText("VISA" + " " + "(" + country + ")");
                        }
                        switch (visa_status) {
                            case 1:
                                visaStatusTv.setText("Pending");
                                break;
                            case 2:
                                visaStatusTv.setText("Accepted");
                                break;
                            case 3:
                                visaStatusTv.setText("Rejected");
                                break;
                        }
                        view.findViewById(R.id.edit_visa).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(getActivity(), AddVisa.class);
                                i.putExtra("fromEdit", true);
                                i.putExtra("consulate_id", visa_consulate_id);
                                i.putExtra("consulate_name", consulate_name);
                                i.putExtra("status", visa_status);

                                if (session.isFinalUnivSet()) {
                                    i.putExtra("finalUniName", session.getFinalUnivName());
                                    i.putExtra("finalUniCourseId", courseId);
                                }
                                startActivity(i);
                            }
                        });

                    } else if (hasApplied) {
                        view.findViewById(R.id.add_visa_card).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.add_visa_click_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(getActivity(), AddVisa.class);
                                if (session.isFinalUnivSet()) {
                                    i.putExtra("finalUniName", session.getFinalUnivName());
                                    i.putExtra("finalUniCourseId", courseId);
                                }
                                startActivity(i);
                            }
                        });
                    }
                } else {
                    noUnivApplicationsText.setText("Something went wrong! Could not load your applications");
                }
            }

        }
    }

    /**
     * canEdit lets only one row at a time be in edit mode, and Done releases it. dateType tells
     * the shared date listener whether the applied date (1) or the decision date (2) was picked,
     * and the day, month and year strings it stores are what editApplication posts.
     */
    class AdapterMyUnivApplications extends RecyclerView.Adapter<AdapterMyUnivApplications.myViewHolder> {

        private Boolean canEdit = true;
        private int indexCurrentlyEdited;
        private String decision_day = "", decision_year = "", decision_month = "", application_day = "", application_year = "", application_month = "";
        private int dateType = 1;
        private Boolean isAppliedDateAdded = false, isDecisionDateAdded = false;

        AdapterMyUnivApplications() {
            indexCurrentlyEdited = 0;
        }

        @Override
        public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new myViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.university_applications_item_new, parent, false));
        }

        @Override
        public void onBindViewHolder(final myViewHolder holder, final int position) {
            // Positions at or past the list size bind nothing.
            if (position < list.size()) {
                final UnivApplicationsListModel model = list.get(position);
                holder.univTv.setText(model.getUnivName());
                holder.courseTv.setText(model.getField());
                // Statuses 1 to 4 each get their own icon glyph, with a separate glyph for an
                // admit that is the final university; the model supplies the icon colour.
                if (model.getStatus() == 1)
                    holder.statusIcon.setText("\uf08d");

                // A deadline shows only for status 4 rows that have one, reformatted by
                // getMivinorDate.
                if (!TextUtils.isEmpty(model.getDeadline()) && model.getStatus() == 4) {
                    holder.deadlineView.setVisibility(View.VISIBLE);
                    holder.deadlineTv.setText(getMivinorDate(model.getDeadline()));
                } else
                    holder.deadlineView.setVisibility(View.GONE);

                if (model.getStatus() == 2) {
                    if (model.isFinalUniversity())
                        holder.statusIcon.setText("\uf072");
                    else
                        holder.statusIcon.setText("\uf2bb");
                }
                if (model.getStatus() == 3)
                    holder.statusIcon.setText("\uf05e");

                if (model.getStatus() == 4)
                    holder.statusIcon.setText("\uf005");

                holder.statusIcon.setTextColor(ContextCompat.getColor(getActivity(), model.getColor()));

                holder.editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Edit on the final university opens the existing-application dialog at
                        // once. Otherwise, if no row is in edit mode, this row enters it and its
                        // actions depend on status: 4 offers Applied (dialog for status 1); 2
                        // offers edit and, with no final set, set-final; 3 offers edit; any other
                        // status offers Admit and Reject (statuses 2 and 3).
                        if (model.isFinalUniversity()) {
                            showEditExistingApplicationDialog(model);
                        } else {
                            if (canEdit) {
                                canEdit = false;
                                indexCurrentlyEdited = position;
                                holder.editLayout.setVisibility(View.VISIBLE);
                                view.setVisibility(View.GONE);
                                holder.doneBtn.setVisibility(View.VISIBLE);
                                if (model.getStatus() == 4) {
                                    holder.appliedBtn.setVisibility(View.VISIBLE);
                                    holder.editHeaderText.setText(getActivity().getString(R.string.update_to_applied));
                                    holder.appliedBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showEditApplicationDialog(model, 1);
                                        }
                                    });
                                } else if (model.getStatus() == 2) {
                                    holder.editHeaderText.setVisibility(View.GONE);
                                    holder.editExisting.setVisibility(View.VISIBLE);
                                    holder.editExisting.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showEditExistingApplicationDialog(model);
                                        }
                                    });
                                    if (!session.isFinalUnivSet()) {
                                        holder.setFinalBtn.setVisibility(View.VISIBLE);
                                        holder.setFinalBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Setting final from a row skips the picker and
                                                // fills the selection directly before the
                                                // confirmation dialog.
                                                my_final_univ_id = String.valueOf(model.getCourseId());
                                                final_univ_name = model.getUnivName();
                                                showAlertForFinalUniv();
                                            }
                                        });
                                    }
                                } else if (model.getStatus() == 3) {
                                    holder.editHeaderText.setVisibility(View.GONE);
                                    holder.editExisting.setVisibility(View.VISIBLE);
                                    holder.editExisting.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showEditExistingApplicationDialog(model);
                                        }
                                    });
                                } else {
                                    holder.editHeaderText.setText(getActivity().getString(R.string.update_to_decision));
                                    holder.admitBtn.setVisibility(View.VISIBLE);
                                    holder.rejectBtn.setVisibility(View.VISIBLE);
                                    holder.admitBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showEditApplicationDialog(model, 2);
                                        }
                                    });
                                    holder.rejectBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showEditApplicationDialog(model, 3);
                                        }
                                    });
                                }
                                // The final university gets no delete listener here; other rows
                                // ask for confirmation first.
                                if (!model.isFinalUniversity())
                                    holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                            b.setTitle("Do you want to delete this application?");
                                            b.setMessage(model.getUnivName() + "\n" + model.getField());
                                            b.setNegativeButton("NO", null);
                                            b.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Status "0" deletes the application
                                                    new editApplication().execute(String.valueOf(0), String.valueOf(model.getCourseId()));
                                                }
                                            });
                                            androidx.appcompat.app.AlertDialog ab = b.create();
                                            ab.show();
                                        }
                                    });
                            }
                        }
                    }
                });

                // Leaving edit mode hides the edit area and frees canEdit for another row.
                holder.doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setVisibility(View.GONE);
                        holder.editLayout.setVisibility(View.GONE);
                        canEdit = true;
                        holder.editBtn.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Records a status change: 1 (applied) from an interested row, or 2 and 3 (admit, reject)
         * from other rows. Picked dates are reset first so a previous dialog's dates do not carry
         * over. The loan views are kept in fragment fields because the save button and
         * editApplication reach them later.
         */
        private void showEditApplicationDialog(final UnivApplicationsListModel model, final int statusToBeAdded) {
            resetPickedDates();
            final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.application_status_dialog_title, null);
            dialogBuilder.setCustomTitle(titleView);
            final TextView univNameTv = titleView.findViewById(R.id.dialog_univ_name);
            final TextView courseNameTv = titleView.findViewById(R.id.dialog_univ_course_name);
            univNameTv.setText(model.getUnivName());
            courseNameTv.setText(model.getField());

            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_application_status_dialog, null);
            dialogBuilder.setView(view);
            loanBtn = view.findViewById(R.id.loanBtn);
            showlaterBtn = view.findViewById(R.id.laterBtn);
            updateStatusDialog = view.findViewById(R.id.statusProgress);
            loanText = view.findViewById(R.id.loanText);
            LinearLayout linearLayout = titleView.findViewById(R.id.header_background);
            final TextView applicationDate = (TextView) view.findViewById(R.id.application_date);
            final TextView decisionDate = (TextView) view.findViewById(R.id.decision_date);
            final EditText comment = (EditText) view.findViewById(R.id.comment_text);

            // Prefills the comment unless it is null, empty or "null".
            if (model.getComment() == null || model.getComment().isEmpty() || model.getComment().equals("null")) {
            } else {
                comment.setText(model.getComment());
            }

            final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    Log.d("year", "" + selectedYear);
                    Log.d("month", "" + selectedMonth);
                    Log.d("day", "" + selectedDay);

                    // DatePicker months start at 0, so picking January gives 0 and the text
                    // becomes day-1-year. The text is parsed as dd-MM-yyyy and shown as d MMM yyyy
                    // in English; the separate day, month and year strings are kept for the
                    // request and the parsed Date for validation.
                    selectedMonth = selectedMonth + 1;
                    String date = String.valueOf(selectedDay) + "-" + String.valueOf(selectedMonth) + "-" + String.valueOf(selectedYear);
                    String oldDateFormat = "dd-MM-yyyy";
                    String newDateFormat = "d MMM yyyy";
                    SimpleDateFormat inputFormat = new SimpleDateFormat(oldDateFormat, Locale.ENGLISH);
                    SimpleDateFormat outputFormat = new SimpleDateFormat(newDateFormat,Locale.ENGLISH);
                    try {
                        String resultDate = outputFormat.format(inputFormat.parseObject(date));
                        Util.debugLog(TAG, resultDate);
                        if (dateType == 2) {
                            isDecisionDateAdded = true;
                            decisionDate.setText(resultDate);
                            decision_day = String.valueOf(selectedDay);
                            decision_month = String.valueOf(selectedMonth);
                            decision_year = String.valueOf(selectedYear);
                            dateDecision = inputFormat.parse(date);
                        } else {
                            isAppliedDateAdded = true;
                            applicationDate.setText(resultDate);
                            application_day = String.valueOf(selectedDay);
                            application_month = String.valueOf(selectedMonth);
                            application_year = String.valueOf(selectedYear);
                            dateApplied = inputFormat.parse(date);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            };

            // A rejection colours the decision button red.
            if (statusToBeAdded == 3)
                decisionDate.setBackgroundResource(R.drawable.custom_button_red);
            // From an applied row, the applied date can be picked only if none is stored; a stored
            // one counts as added and is shown as is. The decision date is always pickable and
            // capped at today; when an applied date is marked added, the minimum comes from the
            // row's stored applied date, which gives 0 if the row has none.
            if (model.getStatus() == 1) {
                if (model.getApplied_date() == null || model.getApplied_date().equals("null") || model.getApplied_date().isEmpty()) {
                    applicationDate.setTextColor(Color.parseColor("#FFFFFF"));
                    applicationDate.setBackgroundResource(R.drawable.custom_button_blue);
                    applicationDate.setClickable(true);
                    applicationDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dateType = 1;
                            Calendar calendar = Calendar.getInstance();
                            DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), datePickerListener,
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));
                            // The applied date cannot be later than today.
                            dateDlg.getDatePicker().setMaxDate(new Date().getTime());
                            dateDlg.show();
                        }
                    });
                } else {
                    isAppliedDateAdded = true;
                    applicationDate.setText(model.getApplied_date());
                }
                decisionDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateType = 2;
                        Calendar calendar = Calendar.getInstance();
                        DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), datePickerListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        dateDlg.getDatePicker().setMaxDate(new Date().getTime());
                        if (isAppliedDateAdded)
                            dateDlg.getDatePicker().setMinDate(getDateFromCustomeDateFormat(model.getApplied_date()));
                        dateDlg.show();
                    }
                });
            } else {
                // Rows other than applied ones, interested rows among them, are asked only for the
                // applied date: the decision section hides and the header turns yellow.
                RelativeLayout decisionDateLayout = view.findViewById(R.id.decision_date_layout);
                decisionDateLayout.setVisibility(View.GONE);
                linearLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.yellow_700));
                applicationDate.setTextColor(Color.parseColor("#FFFFFF"));
                applicationDate.setBackgroundResource(R.drawable.custom_button_blue);
                applicationDate.setClickable(true);
                applicationDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateType = 1;
                        Calendar calendar = Calendar.getInstance();
                        DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), datePickerListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        dateDlg.getDatePicker().setMaxDate(new Date().getTime());
                        dateDlg.show();
                    }
                });
            }

            // SAVE gets a null listener here and its real listener after show, so a validation
            // failure leaves the dialog open; getButton returns null before show.
            dialogBuilder.setPositiveButton("SAVE", null);
            dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel clears the date strings and flags but not the Date fields;
                    // resetPickedDates clears those when the next dialog opens.
                    application_day = "";
                    application_month = "";
                    application_year = "";
                    decision_day = "";
                    decision_year = "";
                    decision_month = "";
                    isAppliedDateAdded = false;
                    isDecisionDateAdded = false;
                }
            });

            final androidx.appcompat.app.AlertDialog listdialog = dialogBuilder.create();
            listdialog.show();
            listdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saving offline shows an error and keeps the dialog. For an admit, the dialog
                    // stays open as a loan prompt with its own progress bar while the request
                    // runs, with both buttons hidden; other statuses close the dialog first. The
                    // request carries status, course id and comment.
                    if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                        if (areFieldsValid(statusToBeAdded)) {
                            if (statusToBeAdded == 2) {
                                applicationStatus = statusToBeAdded;
                                loanText.setVisibility(View.VISIBLE);
                                updateStatusDialog.setVisibility(View.VISIBLE);
                                showlaterBtn.setVisibility(View.VISIBLE);
                                loanBtn.setVisibility(View.VISIBLE);
                                listdialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                                listdialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                            } else
                                listdialog.dismiss();
                            new editApplication().execute(String.valueOf(statusToBeAdded), String.valueOf(model.getCourseId()), comment.getText().toString());
                        }
                    } else
                        showErrorDialog("No internet connection");
                }
            });


            // Taking the loan offer closes the dialog, plays confetti and replaces this fragment
            // with the loan web page.
            loanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listdialog.dismiss();
                    animationView1.setVisibility(View.VISIBLE);
                    animationView1.playAnimation();
                    LoadWebViewFragment mivinorPrimeFragment = new LoadWebViewFragment("https://unistep.example/services/loan-assistance?utm_source=app&utm_medium=menu", "Loan");
                    getFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, mivinorPrimeFragment).commit();
                }
            });

            // Later just closes the dialog and plays the confetti.
            showlaterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listdialog.dismiss();
                    animationView1.setVisibility(View.VISIBLE);
                    animationView1.playAnimation();
                }
            });

        }

        /**
         * Edits the dates and comment of an admitted or rejected application, or of the final
         * university. Prefilled dates are parsed from the display form so areFieldsValid can
         * compare them. The final university's dates are not clickable, so only its comment can
         * change.
         */
        private void showEditExistingApplicationDialog(final UnivApplicationsListModel model) {
            resetPickedDates();
            final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.application_status_dialog_title, null);
            dialogBuilder.setCustomTitle(titleView);
            final TextView univNameTv = titleView.findViewById(R.id.dialog_univ_name);
            final TextView courseNameTv = titleView.findViewById(R.id.dialog_univ_course_name);
            univNameTv.setText(model.getUnivName());
            courseNameTv.setText(model.getField());

            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_application_status_dialog, null);
            dialogBuilder.setView(view);

            LinearLayout linearLayout = titleView.findViewById(R.id.header_background);
            final TextView applicationDate = (TextView) view.findViewById(R.id.application_date);
            final TextView decisionDate = (TextView) view.findViewById(R.id.decision_date);
            final EditText comment = (EditText) view.findViewById(R.id.comment_text);

            // Only null and "null" are skipped here; an empty comment just sets empty text.
            if (model.getComment() == null || model.getComment().equals("null")) {
            } else {
                comment.setText(model.getComment());
            }

            final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    Log.d("year", "" + selectedYear);

                    selectedMonth = selectedMonth + 1;
                    String date = String.valueOf(selectedDay) + "-" + String.valueOf(selectedMonth) + "-" + String.valueOf(selectedYear);
                    String oldDateFormat = "dd-MM-yyyy";
                    String newDateFormat = "d MMM yyyy";
                    SimpleDateFormat inputFormat = new SimpleDateFormat(oldDateFormat,Locale.ENGLISH);
                    SimpleDateFormat outputFormat = new SimpleDateFormat(newDateFormat,Locale.ENGLISH);
                    try {
                        String resultDate = outputFormat.format(inputFormat.parseObject(date));
                        if (dateType == 2) {
                            isDecisionDateAdded = true;
                            decisionDate.setText(resultDate);
                            decision_day = String.valueOf(selectedDay);
                            decision_month = String.valueOf(selectedMonth);
                            decision_year = String.valueOf(selectedYear);
                            dateDecision = inputFormat.parse(date);
                        } else {
                            isAppliedDateAdded = true;
                            applicationDate.setText(resultDate);
                            application_day = String.valueOf(selectedDay);
                            application_month = String.valueOf(selectedMonth);
                            application_year = String.valueOf(selectedYear);
                            dateApplied = inputFormat.parse(date);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Header colours follow the row: red for a rejection, primary for the final
            // university, green for other admits.
            if (model.getStatus() == 3) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                decisionDate.setBackgroundResource(R.drawable.custom_button_red);
            } else if (model.isFinalUniversity()) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                decisionDate.setBackgroundResource(R.drawable.custom_button_grey);
            } else {
                linearLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_500));
                decisionDate.setBackgroundResource(R.drawable.custom_button_green);
            }

            if (model.getApplied_date() == null || model.getApplied_date().equals("null") || model.getApplied_date().isEmpty()) {

            } else {
                isAppliedDateAdded = true;
                applicationDate.setText(model.getApplied_date());
                try {
                    // The pattern matches getMivinorDate's output; text that was not converted
                    // there fails to parse and leaves dateApplied null, which skips the date-order
                    // check.
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM ''yy");
                    dateApplied = sdf.parse(model.getApplied_date());
                    Log.d("DATEAPPLIED", dateApplied.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            applicationDate.setTextColor(Color.parseColor("#FFFFFF"));
            if (!model.isFinalUniversity()) {
                applicationDate.setBackgroundResource(R.drawable.custom_button_blue);
                applicationDate.setClickable(true);
                applicationDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateType = 1;
                        Calendar calendar = Calendar.getInstance();
                        DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), datePickerListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        dateDlg.getDatePicker().setMaxDate(new Date().getTime());
                        dateDlg.show();
                    }
                });
            } else
                applicationDate.setClickable(false);

            if (model.getDecision_date() == null || model.getDecision_date().equals("null") || model.getDecision_date().isEmpty()) {

            } else {
                isDecisionDateAdded = true;
                decisionDate.setText(model.getDecision_date());
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM ''yy");
                    dateDecision = sdf.parse(model.getDecision_date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (!model.isFinalUniversity()) {
                decisionDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateType = 2;
                        Calendar calendar = Calendar.getInstance();
                        DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), datePickerListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        dateDlg.getDatePicker().setMaxDate(new Date().getTime());
                        if (isAppliedDateAdded)
                            dateDlg.getDatePicker().setMinDate(getDateFromCustomeDateFormat(model.getApplied_date()));
                        dateDlg.show();
                    }
                });
            } else
                decisionDate.setClickable(false);

            dialogBuilder.setPositiveButton("SAVE", null);
            dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    application_day = "";
                    application_month = "";
                    application_year = "";
                    decision_day = "";
                    decision_year = "";
                    decision_month = "";
                    isAppliedDateAdded = false;
                    isDecisionDateAdded = false;
                }
            });

            final androidx.appcompat.app.AlertDialog listdialog = dialogBuilder.create();
            listdialog.show();
            // SAVE stays hidden until the comment is edited
            final Button positiveButton = listdialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final Button negativeButton = listdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            positiveButton.setEnabled(false);
            positiveButton.setAlpha(0);
            negativeButton.setText("DONE");
            // SAVE works only while the comment has text; clearing it hides SAVE again and
            // relabels CANCEL to DONE. Each non-empty change binds a fresh SAVE listener.
            comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any delayed save still pending is dropped when the text changes.
                    handler.removeCallbacks(myRunnable);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (!editable.toString().equals("")) {
                        positiveButton.setEnabled(true);
                        positiveButton.setAlpha(1);
                        negativeButton.setText("CANCEL");
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                                    // Validation and the request both use the row's current
                                    // status, so the status itself is unchanged. The dialog closes
                                    // and the request is sent 500 milliseconds later.
                                    if (areFieldsValid(model.getStatus())) {
                                        Log.d("SaveDate", "Going into validation");
                                        listdialog.dismiss();
                                        myRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                new editApplication().execute(String.valueOf(model.getStatus()), String.valueOf(model.getCourseId()), comment.getText().toString());
                                            }
                                        };
                                        handler.postDelayed(myRunnable, 500);
                                    }
                                } else
                                    showErrorDialog("No internet connection");
                            }
                        });
                    } else {
                        positiveButton.setEnabled(false);
                        positiveButton.setAlpha(0);
                        negativeButton.setText("DONE");
                    }
                }
            });
        }


        /**
         * The applied date is always required. The decision date is required for any status above
         * 1. When both Date fields are set, a decision before the application is rejected. These
         * flags and dates belong to the adapter and fragment, and each dialog clears them when it
         * opens.
         */
        private Boolean areFieldsValid(int status) {
            if (!isAppliedDateAdded) {
                showErrorDialog("Select application date");
                return false;
            } else if (status > 1 && !isDecisionDateAdded) {
                showErrorDialog("Select decision date");
                return false;
            } else if (dateDecision != null && dateApplied != null) {
                if (dateDecision.before(dateApplied)) {
                    Toast.makeText(getContext(), "use valid dates", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        }

        /**
         * Clears every picked value, including the fragment's Date fields, so the next dialog
         * starts empty.
         */
        private void resetPickedDates() {
            application_day = "";
            application_month = "";
            application_year = "";
            decision_day = "";
            decision_month = "";
            decision_year = "";
            isAppliedDateAdded = false;
            isDecisionDateAdded = false;
            dateApplied = null;
            dateDecision = null;
        }

        /**
         * Shows the message with a single OK button that only closes it.
         */
        private void showErrorDialog(String message) {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            dialogBuilder.setMessage(message);
            dialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialogBuilder.create().show();
        }

        /**
         * Posts one status change. The arguments are status, course id and an optional comment; a
         * delete (status 0) passes only the first two. The progress dialog is created when the
         * task object is built.
         */
        public class editApplication extends AsyncTask<String, Void, Boolean> {
            Boolean isServerDown = false;
            int applied_status;
            String url = "", comment = "", error = "Something went wrong";
            List<NameValuePair> nameValuePair = new ArrayList<>();
            ProgressDialog progressDialog = new ProgressDialog(getContext());

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                url = Urls.BASE_URL;
                // After an admit, the status dialog's own progress bar is in view, so the separate
                // ProgressDialog is skipped.
                if (applicationStatus != 2) {
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Updating");
                    progressDialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    applied_status = Integer.parseInt(params[0]);
                    // Dates go as year, month and day form fields built from the picker strings,
                    // empty when nothing was picked since the dialog opened. The applied date is
                    // always sent; the decision date only for admit (2) and reject (3).
                    nameValuePair.add(new BasicNameValuePair("status", params[0]));
                    nameValuePair.add(new BasicNameValuePair("user_id", session.getUserId()));
                    nameValuePair.add(new BasicNameValuePair("university_course_id", params[1]));

                    nameValuePair.add(new BasicNameValuePair("applied_date[year]", application_year));
                    nameValuePair.add(new BasicNameValuePair("applied_date[month]", application_month));
                    nameValuePair.add(new BasicNameValuePair("applied_date[day]", application_day));

                    if (applied_status == 2 || applied_status == 3) {
                        nameValuePair.add(new BasicNameValuePair("decision_date[year]", decision_year));
                        nameValuePair.add(new BasicNameValuePair("decision_date[month]", decision_month));
                        nameValuePair.add(new BasicNameValuePair("decision_date[day]", decision_day));
                    }
                    try {
                        // The status test comes first, so the missing third argument of a delete
                        // is never read.
                        if (!params[0].equals("0") && params[2] != null)
                            nameValuePair.add(new BasicNameValuePair("comments", params[2]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The endpoint path is fixed; status and course id travel in the form fields.
                    url = url + "application-statuses/edit/.json";
                    JsonParser jsonParser = new JsonParser(getActivity());
                    JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePair);

                    if (jsonObject == null) {
                        isServerDown = true;
                        return false;
                    }
                    Log.d("Status Response -", jsonObject.toString());
                    try {
                        // The server's error text is read when present, but the toast for a null
                        // response shows the default text, since no JSON was received then.
                        error = jsonObject.getJSONObject("applicationStatus").getString("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The result is the saved flag; a missing applicationStatus object ends in the
                    // outer catch and returns false.
                    return jsonObject.getJSONObject("applicationStatus").getBoolean("saved");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs only while attached. After a save with network, the rows are cleared, the
                // last-update time is written under "appnLastUpdated" with a synchronous commit,
                // and GetUniversityApplications refills the list.
                if (isAdded()) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // For admit saves, the dialog's progress bar is hidden once the request
                    // finishes, whatever the result.
                    if (applicationStatus == 2)
                        updateStatusDialog.setVisibility(View.GONE);

                    if (isServerDown) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    } else if (result == true) {
                        if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                            list.clear();
                            SharedPreferences preferences = getActivity().getSharedPreferences("mivinor", Context.MODE_PRIVATE);
                            Long currentTimeMillis = System.currentTimeMillis();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("appnLastUpdated", currentTimeMillis);
                            editor.commit();
                            Log.v("lastUpdated", String.valueOf(preferences.getLong("appnLastUpdated", 0)));
                            new GetUniversityApplications().execute();

                        } else {
                            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(getActivity(), "Something went wrong!! Try again", Toast.LENGTH_SHORT).show();

                }
            }
        }

        /**
         * Row views are looked up once per holder. Tapping a row opens a bottom sheet for the row
         * at the holder's current position, with links to a list screen keyed by course and status
         * and to the course page.
         */
        public class myViewHolder extends RecyclerView.ViewHolder {
            TextView univTv, courseTv, deleteBtn, statusIcon, setFinalBtn, editHeaderText;
            TextView editBtn, doneBtn;
            TextView admitBtn, rejectBtn, appliedBtn, editExisting;
            View editLayout, clickLayout;
            LinearLayout deadlineView;
            TextView deadlineTv;

            public myViewHolder(View itemView) {
                super(itemView);
                editLayout = itemView.findViewById(R.id.edit_layout);
                clickLayout = itemView.findViewById(R.id.layout1);
                univTv = (TextView) itemView.findViewById(R.id.text1);
                courseTv = (TextView) itemView.findViewById(R.id.text2);
                deleteBtn = (TextView) itemView.findViewById(R.id.deleteItem);
                statusIcon = (TextView) itemView.findViewById(R.id.applied_status_icon);
                editBtn = (TextView) itemView.findViewById(R.id.editButton);
                doneBtn = (TextView) itemView.findViewById(R.id.doneButton);
                admitBtn = (TextView) itemView.findViewById(R.id.admitButton);
                rejectBtn = (TextView) itemView.findViewById(R.id.rejectButton);
                appliedBtn = (TextView) itemView.findViewById(R.id.appliedButton);
                editExisting = (TextView) itemView.findViewById(R.id.editExisting);
                setFinalBtn = itemView.findViewById(R.id.setFinalBtn);
                editHeaderText = itemView.findViewById(R.id.edit_header_text);
                deadlineView = itemView.findViewById(R.id.profile_deadline_view);
                deadlineTv = itemView.findViewById(R.id.profile_deadline_date);


                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time and checked against the current list
                        // size, since rows can change after binding.
                        if (getAdapterPosition() < list.size()) {
                            final UnivApplicationsListModel model = list.get(getAdapterPosition());

                            final BottomSheetDialog sheetDialog = new BottomSheetDialog(getActivity());
                            sheetDialog.setContentView(R.layout.bottomsheet_my_univ_applications_action);
                            TextView univNameTv = sheetDialog.findViewById(R.id.univ_name);
                            TextView courseNameTv = sheetDialog.findViewById(R.id.course_name);
                            univNameTv.setText(model.getUnivName());
                            courseNameTv.setText(model.getField());

                            sheetDialog.findViewById(R.id.header).setBackgroundColor(ContextCompat.getColor(getActivity(), model.getColor()));

                            sheetDialog.findViewById(R.id.viewSimilarYocketers).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sheetDialog.dismiss();
                                    // The url ends with the course id and status, so course 42
                                    // with status 2 ends in 42/2.json; the status text passed
                                    // along follows the same number, with "Applied" for unknown
                                    // values.
                                    String url = Urls.BASE_URL + "application-statuses/find-admits-rejects/" + model.getCourseId() + "/" + model.getStatus() + ".json";
                                    String statusText = "Applied";
                                    switch (model.getStatus()) {
                                        case 1:
                                            statusText = "Applied";
                                            break;
                                        case 2:
                                            statusText = "Admit";
                                            break;
                                        case 3:
                                            statusText = "Reject";
                                            break;
                                        case 4:
                                            statusText = "Interested";
                                            break;
                                        default:
                                            Log.d("Default", "case");
                                            break;
                                    }
                                    if (!url.equals("null") && !url.isEmpty()) {
                                        Intent intent = new Intent(getActivity(), ViewYocketersApplied.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("statusText", statusText);
                                        intent.putExtra("univ_name", model.getField() + " at " + model.getUnivName());
                                        startActivity(intent);
                                    }
                                }
                            });
                            sheetDialog.findViewById(R.id.openUnivCoursePage).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        sheetDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent i = new Intent(getActivity(), UniversityCourseActivity.class);
                                    i.putExtra("univ_course_id", model.getCourseId());
                                    startActivity(i);
                                }
                            });
                            sheetDialog.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sheetDialog.dismiss();
                                    Intent i = new Intent(getActivity(), UniversityCourseActivity.class);
                                    i.putExtra("univ_course_id", model.getCourseId());
                                    startActivity(i);
                                }
                            });
                            sheetDialog.show();
                            // Rebinds all rows after the sheet opens.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

    }


    /**
     * Saves the final university held in my_final_univ_id. The progress dialog is built in the
     * constructor and cannot be cancelled. On success it opens the questionnaire with the
     * university id of the matching row.
     */
    private class setFinalUniversity extends AsyncTask<Void, Void, Boolean> {
        Boolean isServerDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        String url = "";
        ProgressDialog progressDialog;

        setFinalUniversity() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Saving");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            url = Urls.BASE_URL;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Undergraduates post to the undergraduate profile add endpoint under their
            // undergraduate id; master's users post to the profile edit endpoint and also send
            // user_id. courseId is taken from the selection here, before the request is sent.
            if (session.isUnderGrad()) {
                url = url + "undergrad-user-profiles/add/" + session.getUndergradUserId() + ".json";
            } else {
                url = url + "user-profiles/edit/" + session.getUserId() + ".json";
                nameValuePairs.add(new BasicNameValuePair("user_id", session.getUserId()));
            }

            nameValuePairs.add(new BasicNameValuePair("final_university_course_id", my_final_univ_id));
            courseId = Integer.parseInt(my_final_univ_id);

            try {
                JSONObject json;
                JsonParser jsonParser = new JsonParser(getActivity());
                json = jsonParser.getJSONFromUrl(url, nameValuePairs);
                // The response object is named after the profile type, undergradUserProfile or
                // userProfile, and its saved flag is the result.
                if (json == null) {
                    isServerDown = true;
                    return false;
                } else if (session.isUnderGrad())
                    return json.getJSONObject("undergradUserProfile").getBoolean("saved");
                else
                    return json.getJSONObject("userProfile").getBoolean("saved");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (isAdded()) {
                progressDialog.dismiss();
                // On success the session records the final name, the question card hides and the
                // questionnaire opens; final_univ_id is added only when a row in list has the
                // matching course id. A failure clears the selection instead.
                if (result == true && !isServerDown) {
                    session.setIsFinalUnivSet(true);
                    session.setFinalUnivName(final_univ_name);
                    finalUnivQuestion.setVisibility(View.GONE);

                    Intent intent = new Intent(getActivity(), UniversityQuestionare.class);
                    for (UnivApplicationsListModel application : list) {
                        if (application.getCourseId() == courseId) intent.putExtra("final_univ_id", String.valueOf(application.getUnivId()));
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);

                } else {
                    my_final_univ_id = "";
                }
            }
        }
    }

    /**
     * Storage comes first and camera second; onRequestPermissionsResult reads the results at those
     * same indices.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both granted starts the image picker. Otherwise, on Android 6.0 and above, the dialog
        // asking again appears only when the system says a storage rationale should be shown; in
        // every other case nothing happens.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (storageAccepted && cameraAccepted)
                CropImage.startPickImageActivity(getActivity());
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showMessageOKCancel("You need to allow access to both the permissions",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                                    PERMISSION_REQUEST_CODE);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }


    /**
     * OK runs the given listener; Cancel only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener).setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK refreshes the header from the session, preferring the
        // final university and course over the dream university and course group. Launches with
        // code 0 are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (session.isFinalUnivSet()) {
                courseName.setText(session.getFinalCourseName());
                universityName.setText(session.getFinalUnivName());
            } else {
                universityName.setText(session.getDreamUniversityname());
                courseName.setText(session.getCourseGroupName());
            }
            termText.setText(session.getTerm() + " " + session.getYear());
        }
    }


    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages live inside this fragment. The
        // single page shows the user's own posts, labelled "Me".
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        Fragment fragment = new YocketerPosts();
        Bundle bundle = new Bundle();
        bundle.putString("yocketer_id", session.getUserId());
        bundle.putString("yocketer_name", "Me");
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, "MY DISCUSSIONS");
        viewPager.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_share) {
            // Shares only when the nickname is neither empty nor "null"; the item is always passed
            // on to super afterwards.
            if (!session.getNickName().isEmpty() && !session.getNickName().equals("null")) {
                String profileUrl = "https://unistep.example/profiles/" + session.getNickName() + "?utm_source=android-app&utm_medium=inappshare&utm_campaign=shareprofile";
                String bodyText = "Check my MS profile on Unistep - " + profileUrl;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share your profile via"));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps page fragments and titles in two lists that addFragment fills together, so index i
     * holds a page and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public void refreshFragment(Fragment fragment, int position) {
            mFragmentList.add(position, fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Maps null, "null" and empty to "NA": "" gives "NA", while "320" stays "320".
     */
    public String checkIfNullString(String str) {
        if (str != null && !str.equals("null") && !str.isEmpty())
            return str;
        return "NA";
    }

}
