/*
 * Shows another user's read-only profile, with their scores, education, work experience, skills,
 * projects, papers, extracurriculars, university application statuses and visa state. onCreate
 * builds profile_url from the "uuid" or "user_nickname" extra, then calls onNewIntent so a VIEW
 * deep link can replace it, and only after that starts GetAllProfileData. That task fetches the
 * JSON in doInBackground and writes what it parses into the activity's fields. Its onPostExecute
 * then reads those fields on the UI thread to fill the views and attach click handlers. The nested
 * adapter lists the application statuses and opens a detail dialog per row, and the ViewPager
 * hosts the posts and articles fragments.
 */
package in.mivinor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.zoho.livechat.android.MbedableComponent;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.salesiqembed.ZohoSalesIQ;

import in.mivinor.base.BaseActivity;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.editprofile.view.ProjectsList;
import in.mivinor.editprofile.view.SkillsList;
import in.mivinor.editprofile.view.WorkExList;
import in.mivinor.fragments.YocketerArticles;
import in.mivinor.home.YocketerPosts;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.messages.view.activity.AddToGroupActivity;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.model.UnivApplicationsListModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.univreviews.view.activity.UniversityCourseActivity;
import in.mivinor.univreviews.view.activity.UniversityPage;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's fields act as the channel between background parsing and UI binding, so any new
 * value parsed in GetAllProfileData must be stored in a field (or task field) before onPostExecute
 * can show it.
 */
public class OthersProfileActivity extends BaseActivity {

    /**
     * Log tag, the simple class name, passed to Util.debugLog throughout.
     */
    private final String TAG = OthersProfileActivity.class.getSimpleName();

    SessionManagement sessionManagement;

    ImageView share_profile;
    ImageView tickers;
    TextView profilename,profileNick,subheader1,subheader2,termText,interested_text;
    TextView greTv,enLabelTv,enScoreTv,ugColgTv,ugCourseTv,ugScoreTv,ugScoreLabelTv,backlogsTv,enDate,enDatetxt;
    TextView workExTitle,workExCompany,workExMonths,workExMore;
    TextView skillsMoreText,projectsMoreText,papersMoreText,extracurricularsMoreText;
    TextView skillsCount,papersCount,projectsCount,extracurricularsCount;
    TextView btnLogin, messageButton, addToGroupButton,btnViewDiscussion,noUnivApplicationsText;
    TextView tvAspirantType,previousQualification,tvHighSchoolBoard,tvHighSchoolScore;
    TextView descriptionText;
    LinearLayout collegeDetailsLayout,highSchoolLayout;
    CardView cvHighSchoolMore;
    /**
     * Filled only on the undergraduate parsing path, from "high_school_score", and shown in the
     * high school card; it stays null for graduate profiles.
     */
    String highSchoolScore;

    ImageView profileBackground;
    CircularImageView userProfilePic;
    ViewPager viewPager;

    CheckNetworkConnection checkNetworkConnection;

    String url;
    /**
     * Start as the intent extras but are overwritten with the server's "id" and "uuid" once the
     * profile loads, so listeners that read them at click time send the server values.
     */
    String user_id = "", user_uuid = "";

    /**
     * Stays null unless the profile has a dream university or final university course with a
     * "bg_image"; the final university is parsed second, so its image wins when both exist.
     */
    String background_url = null;
    /**
     * Holds the server's "final_university_course_id" as text; the literal "null" means none is
     * set, and any other value is parsed as an int and compared with each application's course id.
     */
    String final_univ_id = "";
    String nickname = "";
    String profile_url = "",profilePicUrl="";
    String user_name;

    /**
     * Set from the "yocketer" flag; when true onPostExecute shows the pager with an articles tab
     * ahead of discussions.
     */
    boolean isYocketer = false, isFromNotification = false;

    /**
     * Parses server timestamps: date, literal T, time, then a numeric zone offset as accepted by
     * the Z pattern letter.
     */
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Display format: day without padding, short month name, a comma, then a literal apostrophe
     * (the doubled quote) before the two-digit year.
     */
    SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM, ''yy");

    /**
     * Chooses how the main score card is filled: 1 shows the total plus a verbal/quant/AWA split
     * dialog, 2 shows the grad total plus a split with IR, and 0 shows only the exam date.
     */
    int grad_exam_key;
    /**
     * These default to empty text; values read from JSON with getString can also become the text
     * "null", which is why the binding code checks for both.
     */
    String gre_score = "", gre_date = "", en_label = "", en_score = "", ug_score = "", ug_colg = "", ug_course = "", work_ex_months = "";
    String verbal = "", quant = "", awa = "";
    String recent_work_company = "", recent_work_position = "";
    String reading = "", writing = "", speaking = "", listening = "";
    String en_date = "";
    /**
     * number_of_backlogs drives the singular/plural backlog label, number_of_workex the work card,
     * and en_exam_key chooses the English test title and icon in its dialog.
     */
    int number_of_backlogs = 0, number_of_workex = 0, en_exam_key = 0;
    String ug_score_label = "";
    /**
     * Level codes for the listed skills, 1 to 3, filled in step with skillsList during parsing and
     * turned into icons by setSkillLevelIcon.
     */
    ArrayList<Integer> skillsLevel = new ArrayList<>();
    /**
     * Names of at most the first three skills; the full count is kept separately in
     * number_of_skills.
     */
    ArrayList<String> skillsList = new ArrayList<>();
    /**
     * Each count is the full JSON array length, while the matching list holds at most the first
     * two titles (three for skills); the difference becomes the "N MORE" label.
     */
    int number_of_skills = 0, number_of_projects = 0, number_of_papers = 0, number_of_extracurriculars = 0;
    ArrayList<String> projectsList = new ArrayList<>(), papersList = new ArrayList<>(), extracurricularsList = new ArrayList<>();
    /**
     * One model per entry of "application_statuses", in server order, handed to
     * AdapterUnivApplications when non-empty.
     */
    ArrayList<UnivApplicationsListModel> universityApplications = new ArrayList<>();

    CoordinatorLayout coordinatorLayout;
    /**
     * Read only on the graduate path; it stays null otherwise, which keeps the visa card hidden.
     */
    String visa_status;
    String consulate = "";

    Boolean isGmatappeared;
    Boolean isGreAppeared = false;
    String gmat_verbal = "", gmat_quant = "", gmat_awa = "", gmat_ir = "", gmat_total = "";

    private Menu menu;
    /**
     * Set only in the usergroup "1" branch when interested_for is "U"; it picks the undergraduate
     * binding branch, the purple styling and the wording of the share text.
     */
    boolean isUndergrad;
    String userUUID = "";
    boolean hasFAB;

    /**
     * One builder, titled once in onCreate, reused by showOkDialog for each verification message.
     */
    AlertDialog.Builder alertDialog;
    boolean isEmailVerified, isPhoneNumberVerified;

    /**
     * Highest main and English test scores from the undergraduate profile; 0 means none was read
     * and is shown as "NA", and a null or "null" name falls back to a generic label.
     */
    int mainTestScore = 0, engTestScore = 0;
    String mainTestName = null, engTestName = null;
    NestedScrollView nestedScrollView;

    /**
     * Wires the views, resolves which profile to load, starts the fetch and attaches the
     * listeners; the listeners read fields at click time, so they see the values filled in later
     * by the fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManagement = new SessionManagement(this);
        setContentView(R.layout.activity_others_profile);

        checkNetworkConnection = new CheckNetworkConnection(this);

        // Both identifiers may be absent; the profile URL below prefers the uuid and falls back to
        // the nickname.
        user_id = getIntent().getStringExtra("user_id");
        user_uuid = getIntent().getStringExtra("uuid");

        Log.e("New ShowProfile", "user id:: " + user_id);

        hasFAB = getIntent().getBooleanExtra("hasFAB", true);

        user_name = getIntent().getStringExtra("user_name");
        nickname = getIntent().getStringExtra("user_nickname");

        // With a uuid the user view endpoint is used, otherwise the nickname profile endpoint; if
        // both are empty profile_url stays empty unless a deep link fills it in onNewIntent.
        if (!TextUtils.isEmpty(user_uuid)) {
            profile_url = Urls.BASE_URL + "users/view/" + user_uuid + ".json";
        } else if (!TextUtils.isEmpty(nickname)){
            profile_url = Urls.BASE_URL+"profiles/"+nickname+".json";
        }

        coordinatorLayout = findViewById(R.id.clayout_profile);
        profileBackground = findViewById(R.id.toolbar_profile_background);

        viewPager = findViewById(R.id.viewpager);
        userProfilePic = findViewById(R.id.yocketer_profile_pic);

        messageButton = findViewById(R.id.profile_message_button);
        addToGroupButton = findViewById(R.id.profile_addToGroup_button);
        share_profile = findViewById(R.id.share_profile);

        // Messaging and group actions stay hidden until the profile has loaded, because they need
        // the server's uuid and name.
        messageButton.setVisibility(View.GONE);
        addToGroupButton.setVisibility(View.GONE);

        btnViewDiscussion = findViewById(R.id.btnViewDiscussion);
        btnViewDiscussion.setVisibility(View.GONE);

        descriptionText = findViewById(R.id.description);
        cvHighSchoolMore = findViewById(R.id.cvHighSchoolMore);

        termText = findViewById(R.id.term_text);
        interested_text=findViewById(R.id.interested_text);

        profilename=findViewById(R.id.profile_name);
        profileNick=findViewById(R.id.profile_nick);
        subheader1=findViewById(R.id.univ_name_text);
        subheader2=findViewById(R.id.degree_text);

        btnLogin=findViewById(R.id.btnLogin);
        tickers = findViewById(R.id.tickers);

        collegeDetailsLayout=findViewById(R.id.collegeDetailsLayout);
        highSchoolLayout=findViewById(R.id.highSchoolLayout);
        greTv=findViewById(R.id.gre_score);
        enLabelTv=findViewById(R.id.en_label);
        enScoreTv=findViewById(R.id.en_score);
        ugScoreTv=findViewById(R.id.ug_score);
        ugScoreLabelTv=findViewById(R.id.ug_score_pattern);
        ugColgTv=findViewById(R.id.ug_colg_text);
        ugCourseTv=findViewById(R.id.ug_course_text);
        backlogsTv=findViewById(R.id.backlogs_text);

        workExCompany=findViewById(R.id.company_name);
        workExTitle=findViewById(R.id.job_position);
        workExMonths=findViewById(R.id.work_ex_count);
        workExMore=findViewById(R.id.work_ex_more_text);

        skillsCount=findViewById(R.id.skills_count);
        skillsMoreText=findViewById(R.id.skills_more_text);

        papersCount=findViewById(R.id.papers_count);
        papersMoreText=findViewById(R.id.papers_more_text);

        projectsCount=findViewById(R.id.projects_count);
        projectsMoreText=findViewById(R.id.projects_more_text);

        extracurricularsCount=findViewById(R.id.extracurricular_count);
        extracurricularsMoreText=findViewById(R.id.extracurricular_more_text);

        noUnivApplicationsText = findViewById(R.id.noUnivText);
        tvAspirantType = findViewById(R.id.tvAspirantType);
        previousQualification = findViewById(R.id.previousQualification);

        tvHighSchoolScore = findViewById(R.id.tvHighSchoolScore);
        tvHighSchoolBoard = findViewById(R.id.tvHighSchoolBoard);

        // Opening from a notification clears the stored unread notification for this user's uuid
        // before anything else loads.
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if (isFromNotification) {
            new DatabaseHandler(this).clearUnreadNotificationByTimestamp(null, user_uuid, null);
        }

        // Must run before the fetch below: for a VIEW deep link it replaces nickname and
        // profile_url, and for a normal intent it changes nothing.
        onNewIntent(getIntent());

        if (!sessionManagement.isLoggedIn()) {
            btnLogin.setVisibility(View.VISIBLE);
        } else {
            btnLogin.setVisibility(View.GONE);
        }

        // Name and nickname from the extras are shown at once so the header is not blank while the
        // request runs; onPostExecute overwrites them with server values.
        if (user_name != null) {
            profilename.setText(user_name);
        }

        if (!TextUtils.isEmpty(nickname)) {
            profileNick.setText("@" + nickname);
        }

        Util.debugLog(TAG, "Called Get All Profile Data");
        // Without a connection the task never runs, so the action buttons stay hidden and only the
        // snackbar explains why.
        if (checkNetworkConnection.haveNetworkConnection()){
            new GetAllProfileData().execute();
        } else {
            Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
        }

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OthersProfileActivity.this, GroupChatActivity.class);
                intent.putExtra("yocketerUUID", user_uuid);
                intent.putExtra("conversation_name", user_name);
                intent.putExtra("group", false);
                startActivity(intent);
            }
        });

        addToGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OthersProfileActivity.this, AddToGroupActivity.class);
                intent.putExtra("yocketer_uuid", user_uuid);
                intent.putExtra("yocketer_name",user_name);
                intent.putExtra("yocketer_nickname", nickname);
                startActivity(intent);
            }
        });

        // Rebuilds the pager with only the discussions tab, replacing any
        // articles-plus-discussions adapter set after loading.
        btnViewDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setVisibility(View.VISIBLE);
                setupViewPager(viewPager);
            }
        });

        share_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces in the nickname are percent-encoded for the link, so "a b" becomes
                // "a%20b"; an empty nickname cannot form a link and a toast is shown instead.
                if (!TextUtils.isEmpty(nickname)) {
                    String finalNickname=nickname.replace(" ", "%20");
                    String url= "https://profiles-app.example/profiles/" + finalNickname + "?utm_source=android-app&utm_medium=inappshare&utm_campaign=shareprofile";
                    String text;
                    // isUndergrad is only known after loading, so sharing before the profile
                    // arrives uses the MS wording.
                    if (isUndergrad) {
                        text = "Check out "+user_name+"'s Bachelor's profile on Mivinor - ";
                    } else {
                        text = "Check out "+user_name+"'s MS profile on Mivinor - ";
                    }
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    text += url;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,text );
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, "Share this yocketer profile via"));
                } else {
                    Toast.makeText(OthersProfileActivity.this, "Something went wrong. Unable to Share Profile", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OthersProfileActivity.this, LoginMainActivity.class));
            }
        });

        // Built once and styled; showOkDialog only swaps the message and button each time.
        alertDialog = new AlertDialog.Builder(OthersProfileActivity.this, R.style.MyAlertDialogStyle);
        alertDialog.setTitle("Verification Information");

        tickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is chosen by priority: an unverified email is reported first, then
                // an unverified phone, and only when both are verified the verified message.
                if (!isEmailVerified) {
                    showOkDialog(R.string.user_email_verify);
                } else if (!isPhoneNumberVerified) {
                    showOkDialog(R.string.user_phone_verify);
                } else {
                    showOkDialog(R.string.user_verified);
                }
            }
        });
    }

    /**
     * Restarts Glide loads paused in onPause and hides the live-chat SDK's chat widget and
     * launcher on this screen; any exception from the chat SDK is printed and does not stop the
     * activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
        try {
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false);
            ZohoSalesIQ.showLauncher(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses Glide image loads while the screen is not in the foreground; onResume resumes them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseAllRequests();
    }

    /**
     * Shows one row per application status with university, course and a coloured status icon;
     * tapping a row opens a dialog with the dates and comment and links to the course and
     * university pages.
     */
    class AdapterUnivApplications extends RecyclerView.Adapter<AdapterUnivApplications.myViewHolder>{
        ArrayList<UnivApplicationsListModel> list = new ArrayList<>();

        public AdapterUnivApplications(ArrayList<UnivApplicationsListModel> list){
            this.list = list;
        }

        @Override
        public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new myViewHolder(LayoutInflater.from(OthersProfileActivity.this).inflate(R.layout.univ_applications_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(myViewHolder holder, int position) {
            // The icon colour comes from the model's colour resource, and the glyph from the
            // status code: 1 applied, 2 admit (or the final-university glyph when this course is
            // the final one), 3 reject, 4 interested; other codes keep the layout's text.
            final UnivApplicationsListModel model = list.get(position);
            holder.univTv.setText(model.getUnivName());
            holder.courseTv.setText(model.getField());
            holder.statusIcon.setTextColor(ContextCompat.getColor(OthersProfileActivity.this, model.getColor()));
            switch (model.getStatus()){
                case 1:
                    holder.statusIcon.setText(getString(R.string.applied_icon));
                    break;
                case 2:
                    if(model.isFinalUniversity()) {
                        holder.statusIcon.setText(getString(R.string.final_university_icon));
                    } else {
                        holder.statusIcon.setText(getString(R.string.admit_icon));
                    }
                    break;
                case 3:
                    holder.statusIcon.setText(getString(R.string.reject_icon));
                    break;
                case 4:
                    holder.statusIcon.setText(getString(R.string.interested_icon));
                    break;
                default:
                    break;
            }

            // The first row never shows the separator.
            if(position == 0){
                holder.separator.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up its views once and attaches a single click listener per holder; the listener
         * reads the row through getAdapterPosition at click time, so a recycled holder always
         * opens the row it currently shows.
         */
        public class myViewHolder extends RecyclerView.ViewHolder{
            TextView univTv, courseTv, statusIcon;
            View separator;
            public myViewHolder(View itemView) {
                super(itemView);
                univTv = itemView.findViewById(R.id.text1);
                courseTv = itemView.findViewById(R.id.text2);
                statusIcon = itemView.findViewById(R.id.applied_status_icon);
                separator = itemView.findViewById(R.id.separator);

                View view = itemView.findViewById(R.id.layout1);
                view.findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        final UnivApplicationsListModel model = AdapterUnivApplications.this.list.get(getAdapterPosition());

                        AlertDialog.Builder builder = new AlertDialog.Builder(OthersProfileActivity.this);
                        // Inflated with no parent because the view becomes the dialog's custom
                        // title, not part of the list.
                        @SuppressLint("InflateParams") View dialogTitleView = LayoutInflater.from(OthersProfileActivity.this).inflate(R.layout.application_status_dialog_title, null);
                        builder.setCustomTitle(dialogTitleView);

                        LinearLayout headerBackground = dialogTitleView.findViewById(R.id.header_background);
                        TextView titleTv = dialogTitleView.findViewById(R.id.dialog_univ_name);
                        TextView subTitleTv = dialogTitleView.findViewById(R.id.dialog_univ_course_name);
                        titleTv.setText(model.getUnivName());
                        subTitleTv.setText(model.getField());
                        headerBackground.setBackgroundColor(ContextCompat.getColor(OthersProfileActivity.this, model.getColor()));
                        // The coloured header, the course info text and the title label all open
                        // the course page for this application's course id; the review text opens
                        // the university page with the university id instead.
                        headerBackground.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OthersProfileActivity.this, UniversityCourseActivity.class);
                                intent.putExtra("univ_course_id", model.getCourseId());
                                startActivity(intent);
                            }
                        });

                        View view = LayoutInflater.from(OthersProfileActivity.this).inflate(R.layout.application_status_dialog, null);
                        builder.setView(view);

                        View divider = view.findViewById(R.id.divider);
                        TextView decision_dateTv = view.findViewById(R.id.dialog_decision_date);
                        TextView appliedDateTv = view.findViewById(R.id.dialog_application_date);
                        TextView commentTv = view.findViewById(R.id.dialog_comment_text);
                        TextView updatedDateTv = view.findViewById(R.id.dialog_updated_date);
                        LinearLayout decisionDateLayout = view.findViewById(R.id.decision_dateLayout);
                        LinearLayout appliedDateLayout = view.findViewById(R.id.dialog_date_layout);

                        TextView uniCourseInfoTv = view.findViewById(R.id.dialog_course_info);
                        uniCourseInfoTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OthersProfileActivity.this, UniversityCourseActivity.class);
                                intent.putExtra("univ_course_id", model.getCourseId());
                                startActivity(intent);
                            }
                        });

                        TextView uniRevTv = view.findViewById(R.id.dialog_univ_rev);
                        uniRevTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OthersProfileActivity.this, UniversityPage.class);
                                intent.putExtra("univ_id", model.getUnivId());
                                startActivity(intent);
                            }
                        });

                        dialogTitleView.findViewById(R.id.univ_and_course_label).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(OthersProfileActivity.this, UniversityCourseActivity.class);
                                i.putExtra("univ_course_id", model.getCourseId());
                                startActivity(i);
                            }
                        });

                        // A decision date only applies to status 2 or 3; for those a missing date
                        // shows "NA", for other statuses the whole row is hidden.
                        if(model.getStatus() == 2 || model.getStatus() == 3){
                            if(isStringValid(model.getDecision_date())){
                                decision_dateTv.setText(model.getDecision_date());
                            } else {
                                decision_dateTv.setText("NA");
                            }
                        } else {
                            decisionDateLayout.setVisibility(View.GONE);
                        }

                        // Status 4 has no application date, so that row and its divider are
                        // hidden; for other statuses a missing date shows "NA".
                        if(model.getStatus() == 4){
                            divider.setVisibility(View.GONE);
                            appliedDateLayout.setVisibility(View.GONE);
                        } else {
                            if(isStringValid(model.getApplied_date())){
                                appliedDateTv.setText(model.getApplied_date());
                            } else {
                                appliedDateTv.setText("NA");
                            }
                        }

                        // An empty, null or "null" comment hides the comment view instead of
                        // showing placeholder text.
                        if(isStringValid(model.getComment())){
                            commentTv.setText(model.getComment());
                        } else {
                            commentTv.setVisibility(View.GONE);
                        }

                        // With no valid updated date the view keeps whatever text the layout gives
                        // it.
                        if(isStringValid(model.getUpdated_date())){
                            updatedDateTv.setText(model.getUpdated_date());
                        }
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Converts a server timestamp to the display format; null, empty or "null" input and any value
     * that fails to parse are returned unchanged, so callers must still validate the result before
     * showing it.
     */
    private String getMivinorDate(String dateString){
        if(dateString != null && !dateString.equals("null") && !dateString.isEmpty()){
            try {
                dateString = myDateFormat.format(serverDateFormat.parse(dateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateString;
    }

    /**
     * Gives the pager a fresh adapter holding only the posts fragment, passing it the profile's
     * user id and name as arguments.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Fragment yocketerPosts = new YocketerPosts();
        Bundle args = new Bundle();
        args.putString("yocketer_id", user_id);
        args.putString("yocketer_name", user_name);
        yocketerPosts.setArguments(args);

        adapter.addFragment(yocketerPosts, "DISCUSSIONS");
        viewPager.setAdapter(adapter);
    }

    /**
     * Articles are added first so the pager opens on them; each fragment gets its own Bundle,
     * because a Bundle set as arguments belongs to that fragment and must not be shared.
     */
    private void setupViewPagerWithArticles(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Fragment yocketerArticles = new YocketerArticles();
        Bundle args = new Bundle();
        args.putString("user_nickname", nickname);
        yocketerArticles.setArguments(args);

        Fragment yocketerPosts = new YocketerPosts();
        args = new Bundle();
        args.putString("yocketer_id", user_id);
        args.putString("yocketer_name", user_name);
        yocketerPosts.setArguments(args);

        adapter.addFragment(yocketerArticles, "ARTICLES");
        adapter.addFragment(yocketerPosts, "DISCUSSIONS");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so addFragment must always add to both to
     * keep indexes aligned.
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

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * The id is the title's hash, so it is stable per tab title; FragmentPagerAdapter tags
         * fragments by this id, so when a new adapter has a tab with the same title it reattaches
         * the fragment already added under that tag instead of calling getItem.
         */
        @Override
        public long getItemId(int position) {
            return mFragmentTitleList.get(position).hashCode();
        }
    }

    /**
     * Turns a VIEW deep link into a nickname and a nickname-based profile_url; any other action,
     * or a link with no data, leaves both untouched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            try {
                // For app links the nickname is everything after the last "me=": a link ending in
                // "?name=jdoe" gives "jdoe". Without "me=" lastIndexOf is -1, so the substring
                // starts at index 2 rather than failing.
                if (data.contains("study-abroad-applink")) {
                    nickname = data.substring(data.lastIndexOf("me=") + 3);
                } else {
                    // Otherwise the greedy regex keeps the last non-empty path segment up to any
                    // query: ".../profiles/jdoe?x=1" and ".../profiles/jdoe/" both give "jdoe";
                    // data without a slash does not match and is kept whole.
                    nickname = data.replaceFirst(".*/([^/?]+).*", "$1");
                }
            } catch (Exception e) {
                e.printStackTrace();
                nickname = "";
            }
            // Rebuilt even when parsing fell back to an empty nickname, so the fetch then requests
            // an empty profile path.
            profile_url = Urls.BASE_URL + "profiles/" + nickname + ".json";
            Util.debugLog(TAG, "UUID: " + profile_url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_showprofile, menu);
        return true;
    }

    /**
     * The toolbar's up arrow just closes this screen; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.e("id", String.valueOf(id));

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a join invitation from the logged-in user to the user shown here, with the message
     * passed as the first execute argument, behind a modal progress dialog.
     */
    private class inviteUser extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(OthersProfileActivity.this);
        Boolean serverDown = false, saved = false;
        List<NameValuePair> nameValuePairs;
        String url;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Sending invitation");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // invitee_id is this profile's user_id, and invitor_id is the logged-in user's id from
            // the session.
            SessionManagement sessionManagement = new SessionManagement(OthersProfileActivity.this);
            String userId = sessionManagement.getUserId();
            url = Urls.BASE_URL + "join-invitations/add.json";
            nameValuePairs = new ArrayList<>();
            // the invite id
            nameValuePairs.add(new BasicNameValuePair("invitee_id", user_id));
            nameValuePairs.add(new BasicNameValuePair("invitor_id", userId));
        }

        @Override
        protected Void doInBackground(String... param) {
            // Reads param[0] without a length check, so execute must be called with the message.
            String message = param[0];
            nameValuePairs.add(new BasicNameValuePair("message", message));
            try {
                JSONObject json = new JsonParser(OthersProfileActivity.this).getJSONFromUrl(url, nameValuePairs);

                // Only a null reply counts as the server being down; a reply whose
                // "joinInvitation.saved" cannot be read throws, leaves both flags false, and ends
                // in the not-saved snackbar.
                if (json != null) {
                    Log.d("Response :", json.toString());
                    saved = json.getJSONObject("joinInvitation").getBoolean("saved");
                } else {
                    serverDown = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            progressDialog.dismiss();
            if (!serverDown) {
                if (saved) {
                    Snackbar.make(coordinatorLayout, "Invitation sent!", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(coordinatorLayout, "You have already invited " + user_name + " once!", Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(coordinatorLayout, "Invitation not sent! Try again", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the verification message from a string resource on the shared builder, which keeps the
     * title set in onCreate; the OK button has no action because AlertDialog buttons dismiss the
     * dialog themselves.
     */
    public void showOkDialog(int message) {
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Loads and parses the whole profile in doInBackground into task and activity fields, then
     * binds every section in onPostExecute; each parsing step sits in its own try so a missing key
     * skips only that step, except where noted.
     */
    public class GetAllProfileData extends AsyncTask<Void, Void, Void>{

        /**
         * serverDown becomes true only when the parser returns null; a reply that fails partway
         * still counts as up, and the UI binds whatever was parsed.
         */
        boolean serverDown = false, isFinalUnivSet = false;
        JSONObject usersObj, profileObj, undergradObj, json;
        String interestfield = "", interestfield_id = "", interested_for = "", bio = "", term = "", updated_on = "";
        String userGroupId = "", dreamUniv = "";
        String profilePictureUrl = "";
        String term_year = "", final_univ_name = "",final_univ_course_name = "", dream_univ_name = "", dream_univ_id = "";

        @Override
        protected void onPreExecute(){
            // Paired with hideProgressbar at the end of onPostExecute, which runs on both the
            // success and server-down paths.
            showProgressbar();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                JsonParser jsonParser = new JsonParser(OthersProfileActivity.this);
                json = jsonParser.getJSONFromUrl_re(profile_url);
                Util.debugLog(TAG, "profile url: " + profile_url);
                // Reading "user", "id", "name", "nickname", "interested_for", "yocketer",
                // "updated_at" or the verification flags throws if absent, which jumps to the
                // outer catch and skips all further parsing.
                if (json != null) {
                    usersObj = json.getJSONObject("user");
                    user_id = usersObj.getString("id");
                    if(usersObj.has("uuid")) {
                        user_uuid = usersObj.getString("uuid");
                    }
                    // optString gives empty text instead of throwing when the key is absent, so a
                    // profile without a picture still parses.
                    profilePicUrl = usersObj.optString("profile_picture_url");
                    userGroupId = usersObj.optString("usergroup_id");
                    user_name = usersObj.getString("name");
                    nickname = usersObj.getString("nickname");
                    interested_for = usersObj.getString("interested_for");
                    isYocketer = usersObj.getBoolean("yocketer");
                    updated_on = usersObj.getString("updated_at");
                    isEmailVerified = usersObj.getBoolean("email_verified");
                    isPhoneNumberVerified = usersObj.getBoolean("phone_verified");
                    bio = usersObj.optString("bio");
                    profilePictureUrl = usersObj.optString("profile_picture_url");

                    // "M" reads the graduate "user_profile" with a course group; any other value
                    // reads "undergrad_user_profile", where a missing course category only leaves
                    // the interest field empty.
                    if (interested_for.equalsIgnoreCase("M")) {
                        profileObj = usersObj.getJSONObject("user_profile");
                        term = profileObj.getString("term");
                        term_year  = profileObj.getString("year");
                        interestfield = profileObj.getJSONObject("interested_course_group").getString("name");
                        interestfield_id = profileObj.getString("interested_course_group_id");
                    } else {
                        profileObj = usersObj.getJSONObject("undergrad_user_profile");
                        term = profileObj.getString("term");
                        term_year  = profileObj.getString("year");
                        try {
                            interestfield = profileObj.getString("interested_course_category");
                            interestfield_id = profileObj.getString("interested_course_category_id");
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    // getJSONObject throws rather than returning null when the key is absent or
                    // not an object, so a profile with no dream university lands in the catch with
                    // the dream fields still empty.
                    try {
                        if(profileObj.getJSONObject("dream_university")!=null){
                            dreamUniv=profileObj.getJSONObject("dream_university").getString("abbreviation");
                            dream_univ_name = profileObj.getJSONObject("dream_university").getString("name");
                            dream_univ_id = profileObj.getString("dream_university_id");
                            background_url = profileObj.getJSONObject("dream_university").getString("bg_image");
                            Log.d("Dream Univ","Loaded");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //final univ is set
                    try {

                        // Runs after the dream university block, so when a final course is set its
                        // university's name, course name and background image replace the dream
                        // ones in the header.
                        final_univ_id = profileObj.getString("final_university_course_id");

                        if (!final_univ_id.equals("null")){
                            final_univ_name = profileObj.getJSONObject("final_university_course").getJSONObject("university").getString("name");
                            final_univ_course_name = profileObj.getJSONObject("final_university_course").getJSONObject("course").getString("name");
                            isFinalUnivSet = true;
                            background_url = profileObj.getJSONObject("final_university_course").getJSONObject("university").getString("bg_image");
                            Log.d("Final univ id","is not null");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //collecting data
                    try {

                        // Repeats the M/other split to read exam, English, education, visa and
                        // work fields from the same profile object parsed above.
                        if (json.getJSONObject("user").getString("interested_for").equalsIgnoreCase("M")) {
                            JSONObject grad_user_profile_obj = json.getJSONObject("user").getJSONObject("user_profile");
                            if (grad_user_profile_obj != null) {
                                //exams
                                try {

                                    // A missing or non-integer key throws here, which skips both
                                    // score sets and gre_date.
                                    grad_exam_key = grad_user_profile_obj.getInt("grad_exam_key");

                                    if (grad_exam_key == 1) {
                                        gre_score = grad_user_profile_obj.getString("gre_score");

                                        //gre score split
                                        verbal = grad_user_profile_obj.getString("gre_verbal_score");
                                        quant = grad_user_profile_obj.getString("gre_quant_score");
                                        awa = grad_user_profile_obj.getString("gre_awa_score");

                                    } else if (grad_exam_key == 2) {
                                        gmat_total = grad_user_profile_obj.getString("grad_total");

                                        //gmat score split
                                        gmat_verbal = grad_user_profile_obj.getString("grad_verbal_score");
                                        gmat_quant = grad_user_profile_obj.getString("grad_quant_score");
                                        gmat_awa = grad_user_profile_obj.getString("grad_awa_score");
                                        gmat_ir = grad_user_profile_obj.getString("grad_ir_score");

                                        gmat_awa = grad_user_profile_obj.getString("grad_awa_score");
                                        gmat_ir = grad_user_profile_obj.getString("grad_ir_score");
                                    }

                                    // Read for every exam key; for key 0 it is the only data the
                                    // main score card shows.
                                    gre_date = grad_user_profile_obj.getString("gre_date");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //English Exams
                                try {
                                    en_label = grad_user_profile_obj.getString("en_exam_format");
                                    en_score = grad_user_profile_obj.getString("en_exam_score");
                                    en_date = grad_user_profile_obj.getString("en_exam_date");
                                    en_exam_key = grad_user_profile_obj.getInt("en_exam_key");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //undergrad
                                try {
                                    ug_colg = grad_user_profile_obj.getJSONObject("undergrad_institute").getString("name");
                                    ug_course = grad_user_profile_obj.getJSONObject("undergrad_course").getString("name");
                                    ug_score = grad_user_profile_obj.getString("ug_score");
                                    ug_score_label = grad_user_profile_obj.getString("ug_score_format");
                                    number_of_backlogs = grad_user_profile_obj.getInt("ug_backlogs");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //final university and visa
                                try {

                                    // Re-reads the final course id from the same graduate profile;
                                    // a missing "visa_consulate" object throws, and visa_status
                                    // was already set before that.
                                    final_univ_id = grad_user_profile_obj.getString("final_university_course_id");
                                    visa_status = grad_user_profile_obj.getString("visa_status");

                                    if(grad_user_profile_obj.getJSONObject("visa_consulate")!=null){
                                        consulate = grad_user_profile_obj.getJSONObject("visa_consulate").getString("consulate_city");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Outside the inner tries, so a missing "work_experience_months"
                                // throws to the outer catch and skips work experience, skills,
                                // projects, papers, extracurriculars and applications.
                                work_ex_months = grad_user_profile_obj.getString("work_experience_months");
                            }
                        } else {
                            JSONObject ugradUserProfileObj = json.getJSONObject("user").getJSONObject("undergrad_user_profile");

                            try {
                                // On the undergraduate path the graduate fields are reused:
                                // ug_colg holds the school board, ug_course the institute name,
                                // and ug_score the integer grade with the fixed label "GRADE".
                                ug_colg = ugradUserProfileObj.getString("board");
                                ug_course = ugradUserProfileObj.getJSONObject("institute").getString("name");
                                ug_score = String.valueOf(ugradUserProfileObj.getInt("grade"));
                                ug_score_label = "GRADE";
                                highSchoolScore = ugradUserProfileObj.getString("high_school_score");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Both names and both scores are read in one try, so a missing
                                // main test field also leaves the English test values unset.
                                mainTestName = ugradUserProfileObj.getString("highest_test_score_exam");
                                mainTestScore = ugradUserProfileObj.getInt("highest_test_score");

                                engTestName = ugradUserProfileObj.getString("highest_eng_test_exam");
                                engTestScore = ugradUserProfileObj.getInt("highest_eng_test_score");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Only the first entry is read for the card; the full length still counts
                        // toward "N MORE".
                        JSONArray workExperienceArray = json.getJSONObject("user").optJSONArray("work_experiences");
                        if (workExperienceArray != null) {
                            Log.d("yock", "workExperienceArray rsp" + workExperienceArray.toString());
                            number_of_workex = workExperienceArray.length();
                            if(number_of_workex > 0) {
                                JSONObject workExObj = workExperienceArray.getJSONObject(0);
                                recent_work_company = workExObj.getJSONObject("organization").getString("name");
                                recent_work_position = workExObj.getJSONObject("job_position").getString("title");
                            }
                        }

                        // Reads at most the first three skills and maps the level text to a code:
                        // Beginner 1, Intermediate 2, Expert 3.
                        JSONArray userSkillsArray = json.getJSONObject("user").optJSONArray("users_skills");
                        if (userSkillsArray != null) {
                            Log.d("yock", "userSkillsArray rsp" + userSkillsArray.toString());
                            number_of_skills = userSkillsArray.length();
                            if(number_of_skills > 0) {
                                for(int i = 0; i < 3; i++) {
                                    if(number_of_skills > i) {
                                        JSONObject skillObj = userSkillsArray.getJSONObject(i);
                                        skillsList.add(skillObj.getJSONObject("skill").getString("name"));
                                        String skill_level = skillObj.getString("skill_level");
                                        switch (skill_level) {
                                            case "Intermediate":
                                                skillsLevel.add(2);
                                                break;
                                            case "Beginner":
                                                skillsLevel.add(1);
                                                break;
                                            case "Expert":
                                                skillsLevel.add(3);
                                                break;
                                        }
                                    }
                                }
                            }
                        }

                        // Projects, papers and extracurriculars each keep the first two titles;
                        // with one entry the i < length guard stops after index 0.
                        JSONArray projectsArray = json.getJSONObject("user").optJSONArray("projects");
                        if (projectsArray != null) {
                            Log.d("yock", "projectsArray rsp" + projectsArray.toString());
                            number_of_projects = projectsArray.length();
                            if(number_of_projects > 0) {
                                for (int i = 0; i < 2; i++) {
                                    if(number_of_projects > i) {
                                        JSONObject projectObj = projectsArray.getJSONObject(i);
                                        projectsList.add(projectObj.getString("title"));
                                    }
                                }
                            }
                        }

                        JSONArray papersArray = json.getJSONObject("user").optJSONArray("publications");
                        if (papersArray != null) {
                            Log.d("yock", "papersArray rsp" + papersArray.toString());
                            number_of_papers = papersArray.length();
                            if(number_of_papers > 0) {
                                for (int i = 0; i < 2; i++) {
                                    if(number_of_papers > i) {
                                        JSONObject papersObj = papersArray.getJSONObject(i);
                                        papersList.add(papersObj.getString("title"));
                                    }
                                }
                            }
                        }

                        JSONArray extraCurrArray = json.getJSONObject("user").optJSONArray("extracurriculars");
                        if (extraCurrArray != null) {
                            Log.d("yock", "extraCurrArray rsp" + extraCurrArray.toString());
                            number_of_extracurriculars = extraCurrArray.length();
                            if(number_of_extracurriculars > 0) {
                                for (int i = 0; i < 2; i++) {
                                    if(number_of_extracurriculars > i) {
                                        JSONObject ecObj = extraCurrArray.getJSONObject(i);
                                        extracurricularsList.add(ecObj.getString("title"));
                                    }
                                }
                            }
                        }

                        // getJSONArray, unlike optJSONArray above, throws when
                        // "application_statuses" is absent, ending parsing with the lists already
                        // filled.
                        JSONArray applications = json.getJSONObject("user").getJSONArray("application_statuses");
                        Util.debugLog(TAG, "app: " +applications.toString());

                        for(int i = 0; i < applications.length(); i++) {
                            JSONObject obj = applications.getJSONObject(i);
                            UnivApplicationsListModel model = new UnivApplicationsListModel();
                            model.setUnivName(obj.getJSONObject("university_course").getJSONObject("university").getString("name"));
                            model.setUnivId(obj.getJSONObject("university_course").getJSONObject("university").getInt("id"));
                            model.setCourse(obj.getJSONObject("university_course").getJSONObject("course").getString("name"));
                            model.setComment(obj.getString("comments"));
                            model.setStatus(obj.getInt("status"));
                            model.setCourseId(obj.getInt("university_course_id"));
                            // All three dates go through getMivinorDate. Any value it cannot parse
                            // is stored exactly as received.
                            model.setApplied_date(getMivinorDate(obj.getString("applied_date")));
                            model.setUpdated_date(getMivinorDate(obj.getString("updated_at")));
                            model.setDecision_date(getMivinorDate(obj.getString("decision_date")));

                            // Marks the application whose course id matches the final course, for
                            // example final_univ_id "57" with course id 57; the adapter then shows
                            // the final-university glyph for that row when its status is 2.
                            if(!final_univ_id.equals("null")) {
                                if (Integer.parseInt(final_univ_id) == model.getCourseId()) {
                                    model.setIsFinalUniversity(true);
                                }
                            }
                            universityApplications.add(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    serverDown = true;
                    Util.debugLog(TAG, "Server down true");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v){
            if(!serverDown) {
                //set profile picture

                try {
                    if(profilePicUrl!=null) {
                        Glide.with(OthersProfileActivity.this).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(userProfilePic);
                    } else {
                        userProfilePic.setVisibility(View.GONE);
                    }
                } catch(Exception e){
                    Util.debugLog(TAG, e.getLocalizedMessage());
                }

                messageButton.setVisibility(View.VISIBLE);
                addToGroupButton.setVisibility(View.VISIBLE);
                btnViewDiscussion.setVisibility(View.VISIBLE);
                // An author's profile opens on their articles, beside their discussions.
                if (isYocketer) {
                    viewPager.setVisibility(View.VISIBLE);
                    setupViewPagerWithArticles(viewPager);
                }

                // usergroup_id "1" gets the full header with interest field, term, university and
                // verification ticker; "2" and "3" get name, nickname and the HTML bio; any other
                // id skips the header update.
                if (userGroupId.equals("1")) {
                    profilename.setText(user_name);
                    profileNick.setText("@"+nickname);
                    if (!(interestfield.isEmpty() || interestfield.equals("null"))) {
                        interested_text.setVisibility(View.VISIBLE);
                        subheader2.setText(interestfield);
                    }
                    if (interested_for.equals("U")) {
                        isUndergrad = true;
                        interested_text.setVisibility(View.VISIBLE);
                        interested_text.setText("Undergraduate Aspirant");
                    }
                    // The term line needs both term and year, for example term T and year Y give
                    // "T Y"; otherwise the layout text stays.
                    if (!(TextUtils.isEmpty(term) || TextUtils.isEmpty(term_year) || term.equals("null"))) {
                        String termStr = term + " " + term_year;
                        termText.setText(termStr);
                    }
                    interested_text.setVisibility(View.GONE);

                    // A final university takes over the header with 18sp and 14sp text sizes;
                    // without one the dream university name and the interest field are shown.
                    if (isFinalUnivSet) {
                        subheader1.setText(final_univ_name);
                        subheader1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        subheader2.setText(final_univ_course_name);
                        subheader2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        termText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    } else {
                        subheader1.setText(dream_univ_name);
                        subheader2.setText(interestfield);
                    }

                    //Setting the background image
                    String url = getResources().getString(R.string.SERVER_IMAGE_URL) + background_url;
                    if (Util.isValidImageName(background_url)) {
                        Glide.with(OthersProfileActivity.this).load(url).into(profileBackground);
                    } else {
                        Glide.with(OthersProfileActivity.this).load(R.drawable.profile_background).into(profileBackground);
                    }

                    //Setting the ticker
                    if(isEmailVerified && isPhoneNumberVerified) {
                        tickers.setVisibility(View.VISIBLE);
                        tickers.setImageResource(R.drawable.ic_blue_tick);
                    } else if (!isEmailVerified && !isPhoneNumberVerified) {
                        tickers.setVisibility(View.VISIBLE);
                        tickers.setImageResource(R.drawable.ic_black_tick);
                    } else if (!isEmailVerified || !isPhoneNumberVerified) {
                        tickers.setVisibility(View.VISIBLE);
                        tickers.setImageResource(R.drawable.ic_red_tick);
                    }
                } else if (userGroupId.equals("3") || userGroupId.equals("2")) {
                    profilename.setText(user_name);
                    profileNick.setText("@"+nickname);
                    // FROM_HTML_MODE_COMPACT needs API 24 (Android N); older devices use the
                    // single-argument fromHtml.
                    if (!bio.isEmpty() && !bio.equals("null")) {
                        subheader2.setVisibility(View.GONE);
                        interested_text.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            interested_text.setText(Html.fromHtml(bio, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            interested_text.setText(Html.fromHtml(bio));
                        }
                    }
                }

                TextView greLabel = findViewById(R.id.gre_label);
                // Graduate profiles fill the exam card from grad_exam_key; undergraduate ones use
                // the highest main and English test names and scores.
                if(!isUndergrad) {
                    if (grad_exam_key == 1) {
                        greLabel.setText("GRE");
                        if (!(gre_score.isEmpty() || gre_score.equals("null"))) {
                            greTv.setText(gre_score);
                        }
                        // The dialog reads the split scores when tapped; each missing or "null"
                        // part shows "NA", and the date line is blank when no exam date exists.
                        findViewById(R.id.gre_card).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog myDialog = new Dialog(OthersProfileActivity.this);
                                myDialog.setContentView(R.layout.gre_split_up);

                                ImageView ets_logo;
                                TextView score1, score2, score3, date;
                                ets_logo = myDialog.findViewById(R.id.ets_icon);
                                score1 = myDialog.findViewById(R.id.dialog_verbal_score);
                                score2 = myDialog.findViewById(R.id.dialog_quant_score);
                                score3 = myDialog.findViewById(R.id.dialog_awa_score);
                                date = myDialog.findViewById(R.id.dialog_gre_date);
                                ets_logo.setImageResource(R.drawable.ets_gre_logo);
                                myDialog.setTitle("GRE Details");

                                if (isStringValid(verbal)) {
                                    score1.setText(verbal);
                                } else {
                                    score1.setText("NA");
                                }

                                if (isStringValid(quant)) {
                                    score2.setText(quant);
                                } else {
                                    score2.setText("NA");
                                }

                                if (isStringValid(awa)) {
                                    score3.setText(awa);
                                } else {
                                    score3.setText("NA");
                                }

                                if (isStringValid(gre_date)) {
                                    date.setText("Appeared on: " + getMivinorDate(gre_date));
                                }else{
                                    date.setText("");
                                }

                                myDialog.show();
                            }
                        });
                    } else {
                        // With key 0 the score slot shows the exam date instead, and gre_date is
                        // overwritten with its formatted text.
                        if (grad_exam_key == 0) {
                            if (isStringValid(gre_date)) {
                                try {
                                    gre_date = myDateFormat.format(serverDateFormat.parse(gre_date));
                                    greTv.setText(gre_date);
                                    greLabel.setText("GRE/GMAT ON:");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (grad_exam_key == 2) {
                            greLabel.setText("GMAT");
                            if (!(gmat_total.isEmpty() || gmat_total.equals("null"))) {
                                greTv.setText(gmat_total);
                            }

                            findViewById(R.id.gre_card).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog myDialog = new Dialog(OthersProfileActivity.this);
                                    myDialog.setContentView(R.layout.gre_split_up);

                                    TextView score1, score2, score3, score4, date;
                                    score1 = myDialog.findViewById(R.id.dialog_verbal_score);
                                    score2 = myDialog.findViewById(R.id.dialog_quant_score);
                                    score3 = myDialog.findViewById(R.id.dialog_awa_score);
                                    score4 = myDialog.findViewById(R.id.dialog_ir_score);
                                    date = myDialog.findViewById(R.id.dialog_gre_date);
                                    ImageView ets_logo = myDialog.findViewById(R.id.ets_icon);
                                    ets_logo.setImageResource(R.drawable.gmatlogo);
                                    // The IR row is only made visible when an IR score exists;
                                    // otherwise only its text is set to "NA".
                                    LinearLayout llir = myDialog.findViewById(R.id.ir_layout);
                                    myDialog.setTitle("GMAT Details");

                                    if (isStringValid(gmat_verbal)) {
                                        score1.setText(gmat_verbal);
                                    } else {
                                        score1.setText("NA");
                                    }

                                    if (isStringValid(gmat_quant)) {
                                        score2.setText(gmat_quant);
                                    } else {
                                        score2.setText("NA");
                                    }

                                    if (isStringValid(gmat_awa)) {
                                        score3.setText(gmat_awa);
                                    } else {
                                        score3.setText("NA");
                                    }

                                    if (isStringValid(gmat_ir)) {
                                        llir.setVisibility(View.VISIBLE);
                                        score4.setText(gmat_ir);
                                    } else {
                                        score4.setText("NA");
                                    }

                                    if (isStringValid(gre_date)) {
                                        date.setText("Appeared on: " + getMivinorDate(gre_date));
                                    }else{
                                        date.setText("");
                                    }

                                    myDialog.show();

                                }
                            });
                        }
                    }

                    // Label and score are set for any key, but the detail dialog is only wired for
                    // keys 1 to 3, which pick the title and logo; other positive keys open the
                    // dialog without a title or logo.
                    enLabelTv.setText(en_label);
                    enScoreTv.setText(en_score);
                    if (en_exam_key > 0) {
                        findViewById(R.id.en_card).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog myDialog = new Dialog(OthersProfileActivity.this);
                                myDialog.setContentView(R.layout.en_score_split);
                                TextView combinedScore, score2, score1, score3, score4;

                                combinedScore = myDialog.findViewById(R.id.combinedScoreEn);
                                enDate = myDialog.findViewById(R.id.enDate);
                                enDatetxt = myDialog.findViewById(R.id.enDateText);
                                if (!(TextUtils.isEmpty(en_date) || en_date.equals("null"))) {
                                    // en_date is overwritten with the formatted text the first
                                    // time the dialog opens. On later opens the parse fails and
                                    // getMivinorDate returns that text unchanged, so the shown date
                                    // stays the same.
                                    en_date = getMivinorDate(en_date);
                                    enDate.setVisibility(View.VISIBLE);
                                    enDatetxt.setVisibility(View.VISIBLE);
                                    enDate.setText(en_date);
                                } else if (en_date.equals("null")){
                                    enDate.setVisibility(View.GONE);
                                    enDatetxt.setVisibility(View.GONE);
                                }

                                if (isStringValid(en_score)) {
                                    combinedScore.setText(en_score);
                                }

                                ImageView enIcon = myDialog.findViewById(R.id.en_icon);

                                if (en_exam_key == 1) {
                                    myDialog.setTitle("IELTS Score");
                                    enIcon.setImageDrawable(AppCompatResources.getDrawable(OthersProfileActivity.this, R.drawable.ic_ielts_logo));
                                } else if (en_exam_key == 2) {
                                    myDialog.setTitle("TOEFL Score");
                                    enIcon.setImageDrawable(AppCompatResources.getDrawable(OthersProfileActivity.this, R.drawable.ets_toefl_logo));
                                } else if (en_exam_key == 3) {
                                    myDialog.setTitle("PTE Score");
                                    enIcon.setImageDrawable(AppCompatResources.getDrawable(OthersProfileActivity.this, R.drawable.ic_ptelogo));
                                }

                                myDialog.show();
                            }
                        });
                    }
                    if (isStringValid(ug_colg)) {
                        ugColgTv.setText(ug_colg);
                    } else {
                        ugColgTv.setText("NA");
                    }
                    // The graduate view hides the high school card and titles the education
                    // section for undergraduate details.
                    cvHighSchoolMore.setVisibility(View.GONE);
                    previousQualification.setText("UNDERGRAD DETAILS");
                } else {

                    // A null or "null" test name falls back to the generic label, and a score of 0
                    // shows "NA".
                    if(mainTestName != null && !mainTestName.equalsIgnoreCase("null")){
                        greLabel.setText(mainTestName + " : ");
                    } else {
                        greLabel.setText("SAT/ACT :");
                    }

                    if(mainTestScore != 0){
                        greTv.setText(mainTestScore+"");
                    } else {
                        greTv.setText("NA");
                    }

                    // On this path ug_colg holds the school board, which goes to the high school
                    // card below instead of the college line.
                    ugColgTv.setText("");

                    if(engTestName != null && !engTestName.equalsIgnoreCase("null")){
                        enLabelTv.setText(engTestName + " : ");
                    } else {
                        enLabelTv.setText("TOEFL/IELTS :");
                    }

                    if(engTestScore != 0){
                        enScoreTv.setText(engTestScore+"");
                    } else {
                        enScoreTv.setText("NA");
                    }
                    cvHighSchoolMore.setVisibility(View.VISIBLE);

                    if(highSchoolScore == null || highSchoolScore.equalsIgnoreCase("") || highSchoolScore.equalsIgnoreCase("null")){
                        tvHighSchoolScore.setText("NA");
                    } else {
                        tvHighSchoolScore.setText(highSchoolScore);
                    }

                    if(ug_colg == null || ug_colg.equalsIgnoreCase("") || ug_colg.equalsIgnoreCase("null")){
                        tvHighSchoolBoard.setText("NA");
                    } else {
                        tvHighSchoolBoard.setText(ug_colg);
                    }
                    previousQualification.setText("HIGH SCHOOL DETAILS");
                }

                // ug_score is the graduate score or the undergraduate grade; ug_score_label "%"
                // becomes "%age", any other label is shown as is.
                if(isStringValid(ug_score)) {
                    ugScoreTv.setText(ug_score);
                }

                if(isStringValid(ug_score_label)) {
                    if(ug_score_label.equals("%")){
                        ugScoreLabelTv.setText(ug_score_label+"age");
                    } else {
                        ugScoreLabelTv.setText(ug_score_label);
                    }
                }

                if(isStringValid(ug_course)) {
                    ugCourseTv.setText(ug_course);
                } else {
                    ugCourseTv.setText("NA");
                }

                // Shown only for a positive count: 1 gives "1 Backlog", 3 gives "3 Backlogs".
                if(number_of_backlogs > 0) {
                    backlogsTv.setVisibility(View.VISIBLE);
                    if(number_of_backlogs == 1){
                        backlogsTv.setText("1 Backlog");
                    } else {
                        backlogsTv.setText(String.valueOf(number_of_backlogs) + " Backlogs");
                    }
                }

                //Set Work Ex on the Profile
                if(number_of_workex > 0) {
                    findViewById(R.id.work_ex_months_layout).setVisibility(View.GONE);
                    if (isStringValid(work_ex_months)){
                        workExMonths.setText(work_ex_months);
                    }
                    if (isStringValid(recent_work_company)){
                        workExCompany.setText(recent_work_company);
                    }
                    if (isStringValid(recent_work_position)){
                        workExTitle.setText(recent_work_position);
                    }
                    if(number_of_workex-1 > 0) {
                        workExMore.setText((number_of_workex - 1) + " MORE");
                    }else{
                        workExMore.setText(getString(R.string.details));
                    }
                    findViewById(R.id.clickLayout_workex).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OthersProfileActivity.this, WorkExList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    });
                    findViewById(R.id.work_ex_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.work_ex_card).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.work_ex_header).setVisibility(View.GONE);
                    findViewById(R.id.work_ex_card).setVisibility(View.GONE);

                    TextView workExMonthsTv = findViewById(R.id.work_exp_months);

                    if (isStringValid(work_ex_months)) {
                        workExMonthsTv.setText(work_ex_months);
                    } else {
                        workExMonthsTv.setText("-");
                    }
                }

                // The label counts skills beyond the three shown: 5 give "2 MORE", 3 or fewer give
                // "DETAILS". The rows use the parsed lists, indexed by the full count.
                if(number_of_skills == 0) {
                    findViewById(R.id.skills_header).setVisibility(View.GONE);
                    findViewById(R.id.skills_card).setVisibility(View.GONE);
                } else {
                    skillsCount.setText(String.valueOf(number_of_skills));
                    if(number_of_skills > 3){
                        skillsMoreText.setText((number_of_skills - 3) + " MORE");
                    } else {
                        skillsMoreText.setText("DETAILS");
                    }

                    TextView skill1Text = findViewById(R.id.skill1_text);
                    TextView skill1Icon = findViewById(R.id.skill1_icon);

                    TextView skill2Text = findViewById(R.id.skill2_text);
                    TextView skill2Icon = findViewById(R.id.skill2_icon);

                    if(number_of_skills == 1) {
                        findViewById(R.id.skill2).setVisibility(View.GONE);
                        findViewById(R.id.skill3).setVisibility(View.GONE);
                        skill1Text.setText(skillsList.get(0));
                        setSkillLevelIcon(skillsLevel.get(0), skill1Icon);
                    } else if (number_of_skills == 2) {
                        findViewById(R.id.skill3).setVisibility(View.GONE);
                        skill2Text.setText(skillsList.get(1));
                        setSkillLevelIcon(skillsLevel.get(1), skill2Icon);
                        skill1Text.setText(skillsList.get(0));
                        setSkillLevelIcon(skillsLevel.get(0), skill1Icon);
                    } else {
                        skill2Text.setText(skillsList.get(1));
                        setSkillLevelIcon(skillsLevel.get(1), skill2Icon);
                        skill1Text.setText(skillsList.get(0));
                        setSkillLevelIcon(skillsLevel.get(0), skill1Icon);
                        TextView skill3Icon = findViewById(R.id.skill3_icon);
                        TextView skill3Text = findViewById(R.id.skill3_text);
                        skill3Text.setText(skillsList.get(2));
                        setSkillLevelIcon(skillsLevel.get(2), skill3Icon);
                    }

                    findViewById(R.id.skills_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OthersProfileActivity.this, SkillsList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    });

                    findViewById(R.id.skills_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.skills_card).setVisibility(View.VISIBLE);
                }

                // The label uses the full count and the rows use the list size: 4 projects give "2
                // MORE" with the first two titles, and one project hides the second row. Tapping
                // opens the list with type 1.
                if(number_of_projects == 0) {
                    findViewById(R.id.projects_header).setVisibility(View.GONE);
                    findViewById(R.id.projects_card).setVisibility(View.GONE);
                } else {
                    projectsCount.setText(String.valueOf(number_of_projects));
                    if(number_of_projects > 2){
                        projectsMoreText.setText((number_of_projects - 2) + " MORE");
                    } else {
                        projectsMoreText.setText("DETAILS");
                    }

                    TextView projectTitle1 = findViewById(R.id.project_title_1);
                    TextView projectTitle2 = findViewById(R.id.project_title_2);

                    if(projectsList.size() == 1) {
                        findViewById(R.id.project_layout_2).setVisibility(View.GONE);
                        projectTitle1.setText(projectsList.get(0));
                    } else if (projectsList.size() == 2) {
                        projectTitle1.setText(projectsList.get(0));
                        projectTitle2.setText(projectsList.get(1));
                    }

                    findViewById(R.id.projects_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OthersProfileActivity.this, ProjectsList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    });

                    findViewById(R.id.projects_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.projects_card).setVisibility(View.VISIBLE);
                }

                // Same layout rules as projects; the list screen is opened with type 2.
                if(number_of_papers == 0) {
                    findViewById(R.id.papers_header).setVisibility(View.GONE);
                    findViewById(R.id.papers_card).setVisibility(View.GONE);
                } else {
                    papersCount.setText(String.valueOf(number_of_papers));
                    if(number_of_papers > 2){
                        papersMoreText.setText((number_of_papers - 2) + " MORE");
                    } else {
                        papersMoreText.setText("DETAILS");
                    }

                    TextView paperTitle1 = findViewById(R.id.paper_title_1);
                    TextView paperTitle2 = findViewById(R.id.paper_title_2);

                    if(papersList.size() == 1) {
                        findViewById(R.id.paper_layout_2).setVisibility(View.GONE);
                        paperTitle1.setText(papersList.get(0));
                    } else if (papersList.size() == 2) {
                        paperTitle1.setText(papersList.get(0));
                        paperTitle2.setText(papersList.get(1));
                    }

                    findViewById(R.id.papers_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OthersProfileActivity.this, ProjectsList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                        }
                    });

                    findViewById(R.id.papers_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.papers_card).setVisibility(View.VISIBLE);
                }

                // Same layout rules as projects; the list screen is opened with type 3.
                if(number_of_extracurriculars == 0) {
                    findViewById(R.id.extracurricular_header).setVisibility(View.GONE);
                    findViewById(R.id.extracurricular_card).setVisibility(View.GONE);
                } else {
                    extracurricularsCount.setText(String.valueOf(number_of_extracurriculars));
                    if(number_of_extracurriculars > 2){
                        extracurricularsMoreText.setText((number_of_extracurriculars - 2) + " MORE");
                    } else {
                        extracurricularsMoreText.setText("DETAILS");
                    }

                    TextView extracurricularTitle1 = findViewById(R.id.extracurricular_1);
                    TextView extracurricularTitle2 = findViewById(R.id.extracurricular_2);

                    if(extracurricularsList.size() == 1) {
                        findViewById(R.id.extracurricular_layout_2).setVisibility(View.GONE);
                        extracurricularTitle1.setText(extracurricularsList.get(0));
                    } else if (extracurricularsList.size() == 2) {
                        extracurricularTitle1.setText(extracurricularsList.get(0));
                        extracurricularTitle2.setText(extracurricularsList.get(1));
                    }

                    findViewById(R.id.extracurricular_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OthersProfileActivity.this, ProjectsList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            intent.putExtra("type", 3);
                            startActivity(intent);
                        }
                    });

                    findViewById(R.id.extracurricular_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.extracurricular_card).setVisibility(View.VISIBLE);
                }

                // Nested scrolling is turned off so the list does not claim scroll gestures from
                // the scrolling parent around it; with no applications a notice is shown instead.
                if(universityApplications.size() > 0){
                    RecyclerView recyclerView = findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(OthersProfileActivity.this));
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(new AdapterUnivApplications(universityApplications));
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noUnivApplicationsText.setVisibility(View.VISIBLE);
                    noUnivApplicationsText.setText("No university applications");
                }

                // The visa card appears only for a positive status: 1 Pending, 2 Accepted, 3
                // Rejected; any other positive code keeps the layout's status text. The consulate
                // city is shown only when present.
                if(visa_status != null && !TextUtils.isEmpty(visa_status) && !visa_status.equals("null") && Integer.parseInt(visa_status)>0) {
                    findViewById(R.id.visa_card).setVisibility(View.VISIBLE);
                    findViewById(R.id.visa_header).setVisibility(View.VISIBLE);
                    TextView statusTv, consulateTv;
                    statusTv = findViewById(R.id.status);
                    consulateTv = findViewById(R.id.consulate);

                    if (Integer.parseInt(visa_status) == 1) {
                        statusTv.setText("Pending");
                    } else if (Integer.parseInt(visa_status) == 2) {
                        statusTv.setText("Accepted");
                    } else if (Integer.parseInt(visa_status) == 3) {
                        statusTv.setText("Rejected");
                    }

                    if (isStringValid(consulate)) {
                        consulateTv.setText(consulate);
                    }
                }

                // Border and badge colours follow isUndergrad: purple for undergraduate, orange
                // for masters, which is also the default when the header branch never set the
                // flag.
                if (isUndergrad) {
                    userProfilePic.setBorderColor(getResources().getColor(R.color.purple));
                    tvAspirantType.setBackgroundColor(getResources().getColor(R.color.purple));
                    tvAspirantType.setText("Undergrad Aspirant");
                } else {
                    userProfilePic.setBorderColor(getResources().getColor(R.color.orange_700));
                    tvAspirantType.setBackgroundColor(getResources().getColor(R.color.orange_700));
                    tvAspirantType.setText("Masters Aspirant");
                }
            }
            hideProgressbar();
        }
    }

    /**
     * Maps a level code to its icon text: 1 beginner, 2 intermediate, 3 expert; any other code
     * leaves the view's text unchanged.
     */
    private void setSkillLevelIcon(int skill_level, TextView skill_icon){
        switch (skill_level){
            case 1:
                skill_icon.setText(getString(R.string.skill_level_beginner_icon));
                break;
            case 2:
                skill_icon.setText(getString(R.string.skill_level_intermediate_icon));
                break;
            case 3:
                skill_icon.setText(getString(R.string.skill_level_expert_icon));
                break;
            default:
                break;
        }
    }


    /**
     * Treats null, empty and the exact text "null" as missing; the check is case-sensitive, so
     * "NULL" counts as valid.
     */
    private Boolean isStringValid(String s){
        if(s==null)
            return false;

        if(s.isEmpty())
            return false;

        return !s.equals("null");
    }
}
