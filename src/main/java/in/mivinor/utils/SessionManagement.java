/*
 * Stores the signed-in user's session, profile-completion flags, counters and per-item settings in
 * one private preferences file, and tears that state down on logout. Getters read one key each
 * with a hard-coded fallback. Setters write through a single editor that the constructor creates,
 * saving with commit() up to the LinkedIn token setter and mostly with apply() after it. Some keys
 * are a prefix followed by an id, so one flag is kept per group, user or conversation. logoutUser
 * starts a Firestore query to drop messaging topics, then wipes this file, the filter file and
 * local tables, clears the chat SDK's data, signs out of Firebase and opens the login screen in a
 * fresh task.
 */
package in.mivinor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zoho.salesiqembed.ZohoSalesIQ;

import in.mivinor.db.DatabaseHandler;
import in.mivinor.login.LoginMainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Wraps the "mivinor" SharedPreferences file that holds this app's session and onboarding state.
 * The key strings are what is persisted, so changing a constant's value orphans the data already
 * stored under the old name. Every getter returns a fixed default when its key is absent.
 */
public class SessionManagement {
    //Shared pref mode
    int PRIVATE_MODE = 0;

    //Shared preferences file name
    private static final String PREF_NAME = "mivinor";

    //All Shared preferences
    SharedPreferences prefs;
    /**
     * One editor, taken from prefs in the constructor and shared by every setter. Each setter
     * pairs its puts with its own commit() or apply(), so each call is saved on its own.
     */
    SharedPreferences.Editor editor;
    /**
     * Kept so logoutUser, clearPrefs and clearSessionData can open other preference files, build
     * local helpers and start the login activity.
     */
    Context context;

    /**
     * Same key text as DEVICE_ID, so getDeviceId, getUdId and setDeviceId all read or write one
     * stored value.
     */
    private static final String UDID = "ud_id";
    private static final String PROFILE_PIC = "profile_pic";

    public static final String USER_EMAIL = "email";
    public static final String NAME = "name";
    public static final String NICK_NAME = "nick_name";
    /**
     * Package-private, unlike most of its neighbours. In this class only isLoggedIn reads it and
     * only createLoginSession sets it.
     */
    static final String IS_LOGIN = "IsLoggedIn";
    public static final String USER_ID = "userId";
    public static final String USER_UUID = "uuid";
    private static final String PHONE = "phone";
    private static final String APP_VERSION_NAME = "appVersionName";
    private static final String APP_VERSION = "appVersion";
    private static final String IS_PUSH_NOTIFICATION_TESTED = "pushnotificationtest";
    public static final String is_module_intro_shown = "ModuleIntroShown";
    public static final String Marketing_Chat_item = "MarketingChatItem";
    public static final String Marketing_Chat_item_id = "MarketingChatItemId";
    private static final String IS_PROFILE_PRESENT = "IsProfilePresent";
    private static final String IS_OLD_CHAT_MSG_READ = "isOldChatMSgRead";
    private static final String IS_MSG_SYNED = "areMsgsSyncd";


    private static final String IS_NOTIFICATION_READ = "isnotificationread";
    private static final String IS_NOTIFICATION_DELETED = "isnotificationdeleted";
    private static final String IS_TRIGGERED = "trigger";

    private static final String AUTHKEY = "authKey";
    private static final String DEVICE_ID = "ud_id";

    //All details temp keys
    private static final String NOTIFICATION_TIMESTAMP = "notificationtimestamp";
    private static final String IS_EMAIL_VERIFIED = "isEmailVerified";
    private static final String IS_PHONE_VERIFIED = "IsPhoneVerified";
    private static final String IS_ACCOUNT_SAVED = "IsAccountSaved";
    private static final String ARE_UNDERGRAD_DETAILS_ADDED = "areUndergradDetailsAdded";
    private static final String WORK_EX_COUNT = "workExCount";
    private static final String SKILLS_COUNT = "skillsCount";
    private static final String PROJECTS_COUNT = "projectsCount";
    private static final String PAPERS_COUNT = "papersCount";
    private static final String EXTRA_CURRICULAR_COUNT = "extracurricularCount";
    private static final String IS_WORK_ADDED = "IsWorkAdded";
    private static final String IS_SKILL_ADDED = "IsSkillAdded";
    private static final String IS_PROJECT_ADDED = "IsProjectAdded";
    private static final String IS_ARTICLE_VIEWED = "IsArticleViewed";
    private static final String IS_PAPER_ADDED = "IsPaperAdded";
    private static final String IS_EXTRA_CURRICULAR_ADDED = "IsExtraCurricularAdded";

    private static final String HIGHSCHOOL_DETAILS_ADDED = "areHighSchoolDetailsAdded";
    private static final String BOARD_HIGHSCHOOL_ADDED = "areBaordHighSchoolAdded";
    private static final String ARE_PROFILE_EXTRAS_ADDED = "areProfileExtrasAdded";

    //Universities Keys
    private static final String GRE_DATE = "greDate";
    private static final String GMAT_DATE = "gmatDate";
    private static final String IS_UNDERGRAD = "isUnderGrad";
    private static final String UNDERGRAD_USER_ID = "undergradUserId";

    //Ask a question keys
    private static final String CONVERSATION_ID = "conversationID";

    //Interests related keys
    private static final String COURSE_CATEGORY_ID = "courseCategoryId";
    private static final String COURSE_GROUP_ID = "courseGroupId";
    private static final String COURSE_GROUP_NAME = "courseGroupName";
    private static final String INTERESTS_ADDED = "areMastersInterestsAdded";
    private static final String IS_QUESTIONARE_FILLED = "IsQuestionareFilled";
    private static final String UNIV_APPLICATIONS_ADDED = "UnivApplicationsAdded";
    private static final String IS_GRE_ADDED = "IsGreAdded";
    private static final String IS_GMAT_ADDED = "IsGmatAdded";
    private static final String IS_EN_ADDED = "IsEnAdded";

    private static final String ADMITS_ADDED = "UnivAdmitsAdded";
    private static final String IS_FINAL_UNIV_SET = "IsFinalUnivSet";

    private static final String WEEK_OF_YEAR = "weakOfYear";

    //Register
    private static final String IS_SAT_ACT_ADDED = "isSatActScoreAdded";

    private static final String IN_PROFILE_FT = "InProfileFirstTime";
    private static final String IN_FINDPROFILES_FT = "InFindProfileFirstTime";
    private static final String IN_UNIVERSITY_FT = "InFindUniversityFirstTime";

    /**
     * Same text as the literal prefix in setUserBlockedByMe and isUserBlocked, so per-user block
     * flags are stored as this string followed by the uuid.
     */
    private static final String BLOCK_USER = "blockUser";

    //For Notifications
    private static final String IS_QUESTIONARE_NOTIFICATION_SCHEDULED = "ShowQuestionareNotification";
    private static final String IS_UNIVAPPNUPDATE_NOTIFICATION_SCHEDULED = "ShowUnivAppnUpdateNotification";

    private static final String GRAD_EXAM_KEY = "gradExamKey";
    private static final String IS_FLASHCARD_OPENED = "isFlashcard";

    public static final String HAS_RATED = "hasRated";
    public static final String EVENT_CLICKS = "EventsClicks";
    public static final String GSF_CLICKS = "GSFClicks";
    public static final String UNIV_REVIEWS_CLICKS = "UnivReviewsClicks";

    private static final String HAS_DISMISSED_WORK = "hasDismissedWorkAlert";
    private static final String HAS_DISMISSED_PAPER = "hasDismissedPaperAlert";
    private static final String HAS_DISMISSED_UNIVERSITY_CONFUSION = "hasDismissedUniversityConfusion";

    private static final String IS_GRE_DATE_CONFIRMED = "greDateConfirmed";
    private static final String IS_GRE_JOINED = "grejoined";
    private static final String IS_PAST_EVENT = "pastEvent";

    private static final String ENABLE_PINNED_MESAGE = "enabledPinnedMessage";
    private static final String PINNED_MESSAGE_ENABLED_BY_USER = "pinnedMessageEnabledByUser";
    private static final String DOUBLE_TAP_TIP = "doubleTapTip";

    private static final String EN_EXAM_KEY = "enexamkey";
    private static final String EN_DATE = "enDate";
    /**
     * A prefix, not a full key: the group id is appended, so group id "42" is stored under
     * "muteGroup42".
     */
    private static final String MUTE_GROUP = "muteGroup";
    /**
     * Prefix for per-conversation block flags; the conversation id is appended the same way as for
     * MUTE_GROUP.
     */
    private static final String BLOCK_CONVERSATION = "blockConversation";

    private static final String IS_UNIVERSITY_STATUS_ADDED = "isUniversityStatusAdded";

    public static final String IS_PREMIUM_COUNSELL_MESSAGE_SHOWN = "isPremiumCounsellingMessageShown";


    //Constructor
    public SessionManagement(Context context) {
        /**
         * Create session editor
         */
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE. The platform returns one shared preferences object per
        // file name, so values written through one SessionManagement instance are visible to every
        // other instance.
        prefs = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Created once and reused for the lifetime of this object; no setter makes its own editor.
        editor = prefs.edit();
    }

    public String getUserUuid() {
        // With no uuid stored this returns "", so checking for "" detects a missing uuid.
        String uuid = prefs.getString(USER_UUID, "");
        return uuid;
    }

    public String getUndergradUserId() {
        // Empty string when no undergrad id has been stored, the same convention as getUserUuid.
        String id = prefs.getString(UNDERGRAD_USER_ID, "");
        return id;
    }

    public String getDeviceId() {
        return prefs.getString(DEVICE_ID, "");
    }

    public String getUserEmail() {
        return prefs.getString(USER_EMAIL, "");
    }

    public String getUserProfilePic() {
        return prefs.getString(PROFILE_PIC, "");
    }

    public int getCourseCategoryId() {
        // Defaults to 1, not 0, so a user who never picked a category reads back category 1.
        return prefs.getInt(COURSE_CATEGORY_ID, 1);
    }

    public int getCourseGroupId() {
        return prefs.getInt(COURSE_GROUP_ID, 0);
    }

    public String getUserName() {
        // With no stored name this returns the greeting text "Hey Guest", not an empty string, so
        // an emptiness check cannot detect a missing name.
        return prefs.getString(NAME, "Hey Guest");
    }

    public String getNickName() {
        return prefs.getString(NICK_NAME, "");
    }

    public String getPhone() {
        return prefs.getString(PHONE, "");
    }

    public String getCourseGroupName() {
        return prefs.getString(COURSE_GROUP_NAME, "");
    }

    public String getUserId() {
        return prefs.getString(USER_ID, "");
    }

    /**
     * Check whether the user is logged in
     * True if logged in, else False
     */
    public boolean isLoggedIn() {
        // Only createLoginSession sets this to true. After logoutUser clears the file, the default
        // false is returned again.
        return prefs.getBoolean(IS_LOGIN, false);
    }

    public boolean isGreJoined() {
        return prefs.getBoolean(IS_GRE_JOINED, false);
    }

    public boolean isPushNotificationTested() {
        return prefs.getBoolean(IS_PUSH_NOTIFICATION_TESTED, false);
    }

    public boolean isNotificationRead() {
        return prefs.getBoolean(IS_NOTIFICATION_READ, false);
    }

    public boolean isNotificationDeleted() {
        return prefs.getBoolean(IS_NOTIFICATION_DELETED, false);
    }

    public String getAuthKey() {
        // Written by createLoginSession and replaced by setAuthKey; empty before either runs and
        // after logout.
        return prefs.getString(AUTHKEY, "");
    }

    public int getGradExamKey() {
        return prefs.getInt(GRAD_EXAM_KEY, 0);
    }


    //Basic Details
    public boolean isAccountSaved() {
        return prefs.getBoolean(IS_ACCOUNT_SAVED, false);
    }

    public boolean isPhoneVerified() {
        return prefs.getBoolean(IS_PHONE_VERIFIED, false);
    }

    public boolean isEmailVerified() {
        return prefs.getBoolean(IS_EMAIL_VERIFIED, false);
    }

    //User background details
    public boolean areUndergradDetailsAdded() {
        return prefs.getBoolean(ARE_UNDERGRAD_DETAILS_ADDED, false);
    }

    public boolean areInterestsAdded() {
        return prefs.getBoolean(INTERESTS_ADDED, false);
    }

    public boolean areHighSchoolAdded() {
        return prefs.getBoolean(HIGHSCHOOL_DETAILS_ADDED, false);
    }

    public boolean areBoardHighSchoolAdded() {
        return prefs.getBoolean(BOARD_HIGHSCHOOL_ADDED, false);
    }

    public boolean areProfileExtrasAdded() {
        return prefs.getBoolean(ARE_PROFILE_EXTRAS_ADDED, false);
    }

    public boolean isTriggered() {
        return prefs.getBoolean(IS_TRIGGERED, false);
    }

    public boolean isPremiumCounsellingMessageShown() {
        return prefs.getBoolean(IS_PREMIUM_COUNSELL_MESSAGE_SHOWN, false);
    }

    public void setIsPremiumCounsellingMessageShown(Boolean is_premiumCounsellingMessageShown) {
        // Passing null for this Boolean throws NullPointerException when it is unboxed for
        // putBoolean. The same holds for every setter here that takes a Boolean.
        editor.putBoolean(IS_PREMIUM_COUNSELL_MESSAGE_SHOWN, is_premiumCounsellingMessageShown);
        // commit() writes to disk on the calling thread before returning and reports success as a
        // boolean, which this and the other commit-based setters do not use.
        editor.commit();
    }

    public boolean isModuleIntroShown() {
        return prefs.getBoolean(is_module_intro_shown, false);
    }

    public void setModuleIntroShown(Boolean is_intro_shown) {
        editor.putBoolean(is_module_intro_shown, is_intro_shown);
        editor.commit();
    }

    public boolean isMarketingChatItemShown() {
        return prefs.getBoolean(Marketing_Chat_item, false);
    }

    public void setMarketingChatItemShown(Boolean is_ChatItem_shown) {
        editor.putBoolean(Marketing_Chat_item, is_ChatItem_shown);
        editor.commit();
    }

    public boolean isZohobotEnabled() {
        // A literal key rather than a constant, so this getter and setZohobotEnabled must keep
        // exactly the same text.
        return prefs.getBoolean("zohobotEnabled", false);
    }

    public void setZohobotEnabled(Boolean zohobotEnabled) {
        editor.putBoolean("zohobotEnabled", zohobotEnabled);
        editor.commit();
    }

    public int marketingChatItemId() {
        return prefs.getInt(Marketing_Chat_item_id, 0);
    }

    public void setmarketingChatItemId(int itemid) {
        editor.putInt(Marketing_Chat_item_id, itemid);
        editor.commit();
    }


    //User GRE/GMAT details
    public boolean isGreAdded() {
        return prefs.getBoolean(IS_GRE_ADDED, false);
    }

    public boolean isGmatAdded() {
        return prefs.getBoolean(IS_GMAT_ADDED, false);
    }

    public boolean isSatActScoreAdded() {
        return prefs.getBoolean(IS_SAT_ACT_ADDED, false);
    }

    public boolean isEnAdded() {
        return prefs.getBoolean(IS_EN_ADDED, false);
    }

    public boolean isWorkAdded() {
        return prefs.getBoolean(IS_WORK_ADDED, false);
    }

    public boolean isSkillAdded() {
        return prefs.getBoolean(IS_SKILL_ADDED, false);
    }

    public boolean isPaperAdded() {
        return prefs.getBoolean(IS_PAPER_ADDED, false);
    }

    public boolean isProjectAdded() {
        return prefs.getBoolean(IS_PROJECT_ADDED, false);
    }

    public boolean isArticleViewed() {
        return prefs.getBoolean(IS_ARTICLE_VIEWED, false);
    }

    public boolean isExtraCurricularAdded() {
        return prefs.getBoolean(IS_EXTRA_CURRICULAR_ADDED, false);
    }

    public boolean isProfilePresent() {
        return prefs.getBoolean(IS_PROFILE_PRESENT, false);
    }

    public boolean hasUnivApplicationsAdded() {
        return prefs.getBoolean(UNIV_APPLICATIONS_ADDED, false);
    }

    public boolean isUniversityStatusAdded() {
        return prefs.getBoolean(IS_UNIVERSITY_STATUS_ADDED, false);
    }

    public boolean hasAdmitAdded() {
        return prefs.getBoolean(ADMITS_ADDED, false);
    }

    public boolean hasDismissedUniversityConfusion() {
        return prefs.getBoolean(HAS_DISMISSED_UNIVERSITY_CONFUSION, false);
    }

    public boolean hasDismissedWorkAlert() {
        return prefs.getBoolean(HAS_DISMISSED_WORK, false);
    }

    public boolean hasDismissedPaperAlert() {
        return prefs.getBoolean(HAS_DISMISSED_PAPER, false);
    }

    public boolean isFinalUnivSet() {
        return prefs.getBoolean(IS_FINAL_UNIV_SET, false);
    }

    public boolean isGroupMute(String groupId) {
        // A null groupId is concatenated as the text "null", so it reads a single flag under
        // "muteGroupnull" instead of failing.
        return prefs.getBoolean(MUTE_GROUP + groupId, false);
    }

    public boolean showQuestionareNotification() {
        boolean isFinalUnivSet = prefs.getBoolean(IS_FINAL_UNIV_SET, false);
        boolean isQuestionnaireFilled = prefs.getBoolean(IS_QUESTIONARE_FILLED, false);
        boolean isAlreadyShown = prefs.getBoolean(IS_QUESTIONARE_NOTIFICATION_SCHEDULED, false);
        // True only when a final university is set, the questionnaire is not filled and the
        // notification is not yet scheduled. For example set=true, filled=false, scheduled=false
        // gives true. Once setIsQuestionareNotificationScheduled(true) runs, it stays false until
        // the file is cleared.
        return isFinalUnivSet && !isQuestionnaireFilled && !isAlreadyShown;
    }

    public boolean showUnivAppnUpdateNotification() {
        boolean isAlreadyShown = prefs.getBoolean(IS_UNIVAPPNUPDATE_NOTIFICATION_SCHEDULED, false);
        // True on a fresh file, and false from the moment
        // setIsUnivappnupdateNotificationScheduled(true) is saved.
        return !isAlreadyShown;
    }

    //University details
    public Date getGreDate() {
        Date date = null;
        // df expects date, a literal T, time and a numeric zone offset such as +0530. Both
        // formatters use the device's default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat timeformatter = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // A missing or empty value skips parsing and null is returned. Otherwise the value is
            // parsed with df, formatted as day-month-year and parsed back, which drops the time of
            // day. The result is midnight at the start of that calendar day in the default time
            // zone.
            if (!prefs.getString(GRE_DATE, "").isEmpty())
                date = timeformatter.parse(timeformatter.format(df.parse(prefs.getString(GRE_DATE, ""))));
        } catch (ParseException e) {
            // A stored value that does not match df's pattern ends up here; the trace is printed
            // and null is returned.
            e.printStackTrace();
        }
        return date;
    }

    public boolean getUserAddedToFirebase() {
        return prefs.getBoolean("isFirebaseUser", false);
    }

    public void setUserAddedToFirebase(boolean isFirebaseUser) {
        editor.putBoolean("isFirebaseUser", isFirebaseUser);
        editor.commit();
    }

    public int getWeekOfYear() {
        return prefs.getInt(WEEK_OF_YEAR, 0);
    }

    public void setWeekOfYear(int weakOfYear) {
        editor.putInt(WEEK_OF_YEAR, weakOfYear);
        editor.commit();
    }

    public String getFinalUnivName() {
        // Falls back to the phrase "this university" when no final university name has been saved.
        return prefs.getString("finalUnivName", "this university");
    }

    public String getNotificationTimestamp() {
        // The default is a single space, not an empty string, so isEmpty() on the result is false
        // even when nothing was stored.
        return prefs.getString(NOTIFICATION_TIMESTAMP, " ");
    }

    public String getAppVersionName() {
        // Also defaults to a single space, so an unset version name is not an empty string either.
        return prefs.getString(APP_VERSION_NAME, " ");
    }

    public int getAppVersion() {
        return prefs.getInt(APP_VERSION, 0);
    }

    public boolean isQuestionareFilled() {
        return prefs.getBoolean(IS_QUESTIONARE_FILLED, false);
    }

    //Profile at onboarding stage
    public boolean inProfileFT() {
        // The onboarding first-time flags default to false, so a fresh install or a logged-out
        // user reads false until their setters run.
        return prefs.getBoolean(IN_PROFILE_FT, false);
    }

    public boolean inFindProfilesFT() {
        return prefs.getBoolean(IN_FINDPROFILES_FT, false);
    }

    public boolean inUniversityFT() {
        return prefs.getBoolean(IN_UNIVERSITY_FT, false);
    }

    public int getWorkExCount() {
        // Counts default to 0 and hold exactly what their setter stored. Nothing here keeps them
        // in step with the matching Is...Added flags.
        int workExCount = prefs.getInt(WORK_EX_COUNT, 0);
        return workExCount;

    }

    public int getSkillsCount() {
        int skillsCount = prefs.getInt(SKILLS_COUNT, 0);
        return skillsCount;
    }

    public int getProjectsCount() {
        int projectsCount = prefs.getInt(PROJECTS_COUNT, 0);
        return projectsCount;
    }

    public int getPapersCount() {
        int papersCount = prefs.getInt(PAPERS_COUNT, 0);
        return papersCount;
    }

    public int getExtraCurricularCount() {
        int extracurricularCount = prefs.getInt(EXTRA_CURRICULAR_COUNT, 0);
        return extracurricularCount;
    }

    public String getUdId() {
        return prefs.getString(UDID, "");
    }

    public String getConversationId() {
        // The default is the text "default", so a missing conversation id is neither empty nor
        // null.
        return prefs.getString(CONVERSATION_ID, "default");
    }

    /**
     * Create login session
     */
    public void createLoginSession(String name, String email, String authKey, String userId) {
        // All five values are staged on the shared editor and saved by the single commit below, so
        // they reach disk together. The uuid, phone and other profile fields are not touched.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(NAME, name);
        editor.putString(USER_EMAIL, email);
        editor.putString(AUTHKEY, authKey);
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    /*Update AuthKey with new one*/
    public void setAuthKey(String authKey) {
        // Only the key is replaced; the login flag, name, email and user id are left as they are.
        editor.putString(AUTHKEY, authKey);
        editor.commit();
    }

    public void setIsAccountSaved(Boolean isAccountSaved) {
        editor.putBoolean(IS_ACCOUNT_SAVED, isAccountSaved);
        editor.commit();
    }

    public void setisGreJoined(Boolean isGreJoined) {
        editor.putBoolean(IS_GRE_JOINED, isGreJoined);
        editor.commit();
    }

    public void setIsPhoneVerified(Boolean isPhoneVerified) {
        editor.putBoolean(IS_PHONE_VERIFIED, isPhoneVerified);
        editor.commit();
    }

    public void setIsPushNotificationTested(Boolean isPushNotificationTested) {
        editor.putBoolean(IS_PUSH_NOTIFICATION_TESTED, isPushNotificationTested);
        editor.commit();
    }

    public void setAppVersionName(String appVersionName) {
        editor.putString(APP_VERSION_NAME, appVersionName);
        editor.commit();
    }

    public void setIsTriggered(Boolean isTriggered) {
        editor.putBoolean(IS_TRIGGERED, isTriggered);
        editor.commit();
    }

    public void setIsNotificationRead(Boolean IsNotificationRead) {
        editor.putBoolean(IS_NOTIFICATION_READ, IsNotificationRead);
        editor.commit();
    }

    public void setIsNotificationDeleted(Boolean IsNotificationDeleted) {
        editor.putBoolean(IS_NOTIFICATION_DELETED, IsNotificationDeleted);
        editor.commit();
    }


    public void setIsEmailVerified(Boolean isEmailVerified) {
        editor.putBoolean(IS_EMAIL_VERIFIED, isEmailVerified);
        editor.commit();
    }

    public void setProfilePic(String profilePic) {
        editor.putString(PROFILE_PIC, profilePic);
        editor.commit();
    }

    public void setAreUndergradDetailsAdded(Boolean areUndergradDetailsAdded) {
        editor.putBoolean(ARE_UNDERGRAD_DETAILS_ADDED, areUndergradDetailsAdded);
        editor.commit();
    }

    public void setAreInterestsAdded(Boolean areInterestsAdded) {
        editor.putBoolean(INTERESTS_ADDED, areInterestsAdded);
        editor.commit();
    }

    public void setHighschoolDetailsAdded(Boolean areHighschoolDetailsAdded) {
        editor.putBoolean(HIGHSCHOOL_DETAILS_ADDED, areHighschoolDetailsAdded);
        editor.commit();
    }


    public void setBoardHighSchoolAdded(Boolean isBoardHighschoolAdded) {
        editor.putBoolean(BOARD_HIGHSCHOOL_ADDED, isBoardHighschoolAdded);
        editor.commit();
    }

    public void setAreProfileExtrasAdded(Boolean areProfileExtrasAdded) {
        editor.putBoolean(ARE_PROFILE_EXTRAS_ADDED, areProfileExtrasAdded);
        editor.commit();
    }

    public void setClickCountFor(String key, int count) {
        // The key is stored exactly as given with no prefix, so it shares one namespace with every
        // other key in this file.
        editor.putInt(key, count);
        editor.commit();
    }

    public void setGroupMute(String groupId, boolean muteGroup) {
        // Writes the prefixed key that isGroupMute reads. Storing false keeps the key, but it
        // reads back the same as never having been set.
        editor.putBoolean(MUTE_GROUP + groupId, muteGroup);
        editor.commit();
    }

    public int getClickCountFor(String key) {
        // Returns 0 for any key never written. If the key holds a non-int value, getInt throws
        // ClassCastException.
        return prefs.getInt(key, 0);
    }

    public boolean hasRated() {
        return prefs.getBoolean(HAS_RATED, false);
    }

    public void setIsProfilePresent(Boolean isProfilePresent) {
        editor.putBoolean(IS_PROFILE_PRESENT, isProfilePresent);
        editor.commit();
    }

    public void setUserId(String userId) {
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    /**
     * Per SharedPreferences, putString with null removes the key. getUserUuid then returns an
     * empty string.
     */
    public void setUserUuid(String uuid) {
        editor.putString(USER_UUID, uuid);
        editor.commit();
    }

    public void setDeviceId(String udId) {
        editor.putString(UDID, udId);
        editor.commit();
    }

    public void setUserEmail(String userEmail) {
        editor.putString(USER_EMAIL, userEmail);
        editor.commit();
    }

    public void setAppVersion(int appVersion) {
        editor.putInt(APP_VERSION, appVersion);
        editor.commit();
    }

    public void setUnivApplicationsAdded(Boolean universityApplicationsAdded) {
        editor.putBoolean(UNIV_APPLICATIONS_ADDED, universityApplicationsAdded);
        editor.commit();
    }

    public void setUniversityStatusAdded(Boolean universityStatusAdded) {
        editor.putBoolean(IS_UNIVERSITY_STATUS_ADDED, universityStatusAdded);
        editor.commit();
    }

    public void setIsQuestionareNotificationScheduled(Boolean isQuestionareNotificationScheduled) {
        editor.putBoolean(IS_QUESTIONARE_NOTIFICATION_SCHEDULED, isQuestionareNotificationScheduled);
        editor.commit();
    }

    public void setIsUnivappnupdateNotificationScheduled(Boolean isUnivappnupdateNotificationScheduled) {
        editor.putBoolean(IS_UNIVAPPNUPDATE_NOTIFICATION_SCHEDULED, isUnivappnupdateNotificationScheduled);
        editor.commit();
    }

    public void setAdmitsAdded(Boolean universityAdmitsAdded) {
        editor.putBoolean(ADMITS_ADDED, universityAdmitsAdded);
        // Admits imply applications, so true also sets the applications flag. False clears only
        // the admits flag and leaves the applications flag as it was. Both puts are saved by the
        // one commit below.
        if (universityAdmitsAdded)
            editor.putBoolean(UNIV_APPLICATIONS_ADDED, true);
        editor.commit();
    }

    public void setHasDismissedUniversityConfusion(boolean hasDismissedUniversityConfusion) {
        editor.putBoolean(HAS_DISMISSED_UNIVERSITY_CONFUSION, hasDismissedUniversityConfusion);
        editor.commit();
    }

    public void setHasDismissedWork(Boolean hasDismissedWork) {
        editor.putBoolean(HAS_DISMISSED_WORK, hasDismissedWork);
        editor.commit();
    }

    public void setHasDismissedPaper(Boolean hasDismissedPaper) {
        editor.putBoolean(HAS_DISMISSED_PAPER, hasDismissedPaper);
        editor.commit();
    }

    public void setIsFinalUnivSet(Boolean isFinalUnivSet) {
        editor.putBoolean(IS_FINAL_UNIV_SET, isFinalUnivSet);
        editor.commit();
    }

    public void setIsGreAdded(Boolean isGreAdded) {
        editor.putBoolean(IS_GRE_ADDED, isGreAdded);
        editor.commit();
    }

    public void setIsGmatAdded(Boolean isGmatAdded) {
        editor.putBoolean(IS_GMAT_ADDED, isGmatAdded);
        editor.commit();
    }

    public void setIsSatActScoreAdded(Boolean isSatActScoreAdded) {
        editor.putBoolean(IS_SAT_ACT_ADDED, isSatActScoreAdded);
        editor.commit();
    }

    public void setIsEnAdded(Boolean isEnAdded) {
        editor.putBoolean(IS_EN_ADDED, isEnAdded);
        editor.commit();
    }

    public void setIsWorkAdded(Boolean isWorkAdded) {
        editor.putBoolean(IS_WORK_ADDED, isWorkAdded);
        editor.commit();
    }

    public void setIsSkillAdded(Boolean isSkillAdded) {
        editor.putBoolean(IS_SKILL_ADDED, isSkillAdded);
        editor.commit();
    }

    public void setIsPaperAdded(Boolean isPaperAdded) {
        editor.putBoolean(IS_PAPER_ADDED, isPaperAdded);
        editor.commit();
    }

    public void setIsProjectAdded(Boolean isProjectAdded) {
        editor.putBoolean(IS_PROJECT_ADDED, isProjectAdded);
        editor.commit();
    }

    public void setIsArticleViewed(Boolean isArticleViewed) {
        editor.putBoolean(IS_ARTICLE_VIEWED, isArticleViewed);
        editor.commit();
    }

    public void setIsExtraCurricularAdded(Boolean isExtraCurricularAdded) {
        editor.putBoolean(IS_EXTRA_CURRICULAR_ADDED, isExtraCurricularAdded);
        editor.commit();
    }


    public void setFinalUnivName(String finalUnivName) {
        editor.putString("finalUnivName", finalUnivName);
        editor.commit();
    }

    public void setGreDate(String greDate) {
        // Stored as given. getGreDate later expects the yyyy-MM-dd'T'HH:mm:ssZ form and returns
        // null for anything else.
        editor.putString(GRE_DATE, greDate);
        editor.commit();
    }

    public void setCourseCategoryId(int courseCategoryId) {
        editor.putInt(COURSE_CATEGORY_ID, courseCategoryId);
        // Replaces the default of 1 that getCourseCategoryId returns when nothing is stored.
        editor.commit();
    }

    public void setCourseGroupId(int courseGroupId) {
        editor.putInt(COURSE_GROUP_ID, courseGroupId);
        editor.commit();
    }

    public void setInterestCourseName(String courseGroupName) {
        editor.putString(COURSE_GROUP_NAME, courseGroupName);
        editor.commit();
    }

    public void setTempCourseGroupId(int tempGroupId) {
        // Goes to its own key "tempGroupId", not COURSE_GROUP_ID, so getCourseGroupId is
        // unaffected.
        editor.putInt("tempGroupId", tempGroupId);
        editor.commit();
    }

    public void setNotificationTimestamp(String notificationtimestamp) {
        editor.putString(NOTIFICATION_TIMESTAMP, notificationtimestamp);
        editor.commit();
    }

    public void setAppnLastUpdated(String appnLastUpdated) {
        editor.putString("appnLastUpdated", appnLastUpdated);
        editor.commit();
    }

    public void setIsQuestionareFilled(Boolean isQuestionareFilled) {
        editor.putBoolean(IS_QUESTIONARE_FILLED, isQuestionareFilled);
        editor.commit();
    }

    public void setName(String name) {
        editor.putString(NAME, name);
        editor.commit();
    }

    public void setNickName(String nickName) {
        editor.putString(NICK_NAME, nickName);
        editor.commit();
    }

    public void setPhone(String phone) {
        editor.putString(PHONE, phone);
        editor.commit();
    }

    public void setGradExamKey(int gradExamKey) {
        editor.putInt(GRAD_EXAM_KEY, gradExamKey);
        editor.commit();
    }

    public void setInProfileFt(Boolean inProfileFt) {
        editor.putBoolean(IN_PROFILE_FT, inProfileFt);
        editor.commit();
    }

    public void setInFindProfilesFt(Boolean inFindProfilesFt) {
        editor.putBoolean(IN_FINDPROFILES_FT, inFindProfilesFt);
        editor.commit();
    }

    public void setInUniversityFt(Boolean inUniversityFt) {
        editor.putBoolean(IN_UNIVERSITY_FT, inUniversityFt);
        editor.commit();
    }

    public void setPinnedMessageEnabled(Boolean enabled) {
        editor.putBoolean(ENABLE_PINNED_MESAGE, enabled);
        editor.commit();
    }

    public boolean isPinnedMessageEnabled() {
        return prefs.getBoolean(ENABLE_PINNED_MESAGE, false);
    }

    public void setPinnedMessageEnabledByUser(Boolean enabled) {
        editor.putBoolean(PINNED_MESSAGE_ENABLED_BY_USER, enabled);
        editor.commit();
    }

    public boolean isPinnedMessageEnabledByUser() {
        return prefs.getBoolean(PINNED_MESSAGE_ENABLED_BY_USER, false);
    }

    public void setWorkExCount(int workExCount) {
        editor.putInt(WORK_EX_COUNT, workExCount);
        editor.commit();
    }

    public void setSkillsCount(int skillsCount) {
        editor.putInt(SKILLS_COUNT, skillsCount);
        editor.commit();
    }

    public void setProjectsCount(int projectsCount) {
        editor.putInt(PROJECTS_COUNT, projectsCount);
        editor.commit();
    }

    public void setPapersCount(int papersCount) {
        editor.putInt(PAPERS_COUNT, papersCount);
        editor.commit();
    }

    public void setExtraCurricularCount(int extracurricularCount) {
        editor.putInt(EXTRA_CURRICULAR_COUNT, extracurricularCount);
        editor.commit();
    }

    public void setEnDate(String enDate) {
        // Stored as given; getEnDate parses it with the same pattern as getGreDate.
        editor.putString(EN_DATE, enDate);
        editor.commit();
    }

    public void setConversationId(String conversationId) {
        editor.putString(CONVERSATION_ID, conversationId);
        editor.commit();
    }


    public int getEnExamKey() {
        return prefs.getInt(EN_EXAM_KEY, 0);
    }

    public void setEnExamKey(int enExamKey) {
        editor.putInt(EN_EXAM_KEY, enExamKey);
        editor.commit();
    }


    public Date getEnDate() {
        Date date = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat timeformatter = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // Unlike getGreDate there is no empty check. A missing value comes back as "" and
            // fails to parse, and the empty catch below turns that into null with nothing printed.
            // A valid value is cut to the start of its day, as for the GRE date.
            date = timeformatter.parse(timeformatter.format(df.parse(prefs.getString(EN_DATE, ""))));
        } catch (ParseException e) {
        }
        return date;
    }


    public boolean isPastEvent() {
        return prefs.getBoolean(IS_PAST_EVENT, false);
    }

    public void setIsPastEvent(boolean isPastEvent) {
        editor.putBoolean(IS_PAST_EVENT, isPastEvent);
        editor.commit();
    }

    public void setIsFlashcardOpened(Boolean isFlashcardOpened) {
        editor.putBoolean(IS_FLASHCARD_OPENED, isFlashcardOpened);
        editor.commit();
    }

    public boolean getIsFlashcardOpened() {
        return prefs.getBoolean(IS_FLASHCARD_OPENED, false);
    }

    public boolean isGreDateConfirmed() {
        return prefs.getBoolean(IS_GRE_DATE_CONFIRMED, false);
    }

    public void setIsGreDateConfirmed(Boolean isGreDateConfirmed) {
        editor.putBoolean(IS_GRE_DATE_CONFIRMED, isGreDateConfirmed);
        editor.commit();
    }

    public boolean isOldChatMsgRead() {
        return prefs.getBoolean(IS_OLD_CHAT_MSG_READ, false);
    }

    public void setOldChatMsgRead(Boolean oldChatmsgRead) {
        editor.putBoolean(IS_OLD_CHAT_MSG_READ, oldChatmsgRead);
        editor.commit();
    }

    public boolean isUnderGrad() {
        return prefs.getBoolean(IS_UNDERGRAD, false);
    }

    public void setIsUndergrad(Boolean isUndergrad) {
        editor.putBoolean(IS_UNDERGRAD, isUndergrad);
        editor.commit();
    }

    public void setUndergradUserId(String userId) {
        editor.putString(UNDERGRAD_USER_ID, userId);
        editor.commit();
    }

    public boolean isMsgSyned() {
        return prefs.getBoolean(IS_MSG_SYNED, false);
    }

    public void setIsMsgSynced(Boolean isMsgSynced) {
        editor.putBoolean(IS_MSG_SYNED, isMsgSynced);
        editor.commit();
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Only the email goes into the map, and its default is null, so with no stored email the
        // map holds USER_EMAIL mapped to null.
        user.put(USER_EMAIL, prefs.getString(USER_EMAIL, null));
        return user;
    }

    public void clearPrefs(){
        // Clears a separate preference file named filterPrefs; the session file is not affected
        // here.
        SharedPreferences filterPrefs = context.getSharedPreferences("filterPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor filterEditor = filterPrefs.edit();
        filterEditor.clear();
        filterEditor.commit();
    }

    public void clearSessionData(){
        // Reopens the session file by name and clears it with a new editor, independent of the
        // shared editor field.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor sessionPrefEditor = pref.edit();
        sessionPrefEditor.clear();
        sessionPrefEditor.commit();
    }

    /**
     * Call from a context that may start an activity. The NEW_TASK flag below also lets a
     * non-Activity context start the login screen.
     */
    public void logoutUser() {
        // Read the uuid before the prefs are cleared below. Reading it afterwards would return
        // only an empty string.
        String userUuid = getUserUuid();
        // "-1" is used when the uuid is missing or an empty string was stored.
        if (userUuid.equals("")) {
            userUuid = "-1";
        }

        // The query runs asynchronously, so the cleanup and the login screen below usually happen
        // before onSuccess. The listener needs nothing from the cleared state, only the captured
        // userUuid and the document ids.
        FirebaseFirestore deleteTokenFirestore = FirebaseFirestore.getInstance();
        deleteTokenFirestore.collection("Conversation").
                whereArrayContains("group_members", userUuid)
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Each Conversation document whose group_members contains the uuid names a
                // messaging topic by its id, and unsubscribing stops pushes for it. Only success
                // is handled, so if the query fails no topic is unsubscribed.
                for (DocumentSnapshot document : queryDocumentSnapshots)
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(document.getId());
            }
        });
        // Clearing all data from Shared Preferences
        editor.clear();
        // After this commit the session file is empty, so isLoggedIn and every other getter fall
        // back to their defaults.
        editor.commit();
        new DatabaseHandler(context).deleteTables();

        // clearPrefs empties the filter file, then clearSessionData empties the session file again
        // through a fresh editor.
        clearPrefs();
        clearSessionData();

        try {
            // Any exception while clearing the chat SDK's data is printed and swallowed, so
            // sign-out and the redirect to login still happen.
            ZohoSalesIQ.clearData(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Firebase sign-out happens only after local data is gone, just before the login activity
        // starts.
        FirebaseAuth.getInstance().signOut();
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK. The
        // pair removes the existing back stack, so Back cannot return to screens of the signed-out
        // user.
        Intent intent = new Intent(context, LoginMainActivity.class);
        // Closing all the Activities
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Add new Flag to start new Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        context.startActivity(intent);
    }


    public void setLinkedinAccessToken(String AccessToken) {
        editor.putString("AccessToken", AccessToken);
        // apply() updates memory at once and writes to disk in the background, unlike the commit()
        // used by every setter above. A getter on this object sees the new value immediately.
        editor.apply();
    }

    public String getLinkedinAccessToken() {
        String accessToken = prefs.getString("AccessToken", "");
        return accessToken;
    }

    public void setIsInterestedCourseAdded(Boolean isInterestedCourseAdded) {
        // A literal key separate from INTERESTS_ADDED ("areMastersInterestsAdded"), so this flag
        // and areInterestsAdded are tracked independently.
        editor.putBoolean("isInterestedCourseAdded", isInterestedCourseAdded);
        editor.commit();
    }

    public void setIsGreScoreAdded(Boolean isGreSocreAdded) {
        // Stored under "isGreScoreAdded", not IS_GRE_ADDED ("IsGreAdded"), so setIsGreAdded and
        // this setter keep two separate flags.
        editor.putBoolean("isGreScoreAdded", isGreSocreAdded);
        editor.commit();
    }


    public Boolean getIsInterestedCourseAdded() {
        // Returns a boxed Boolean. It is never null, because the default false is boxed when the
        // key is absent.
        return prefs.getBoolean("isInterestedCourseAdded", false);
    }

    public Boolean getIsGreScoreAdded() {
        return prefs.getBoolean("isGreScoreAdded", false);
    }

    public void setGender(String gender) {
        editor.putString("Gender", gender);
        editor.apply();
    }

    public String getGender() {
        String gender = prefs.getString("Gender", "");
        return gender;
    }

    public void setDateOfBirth(String dob) {
        editor.putString("DateOfBirth", dob);
        // The date of birth is stored as plain text with no parsing or format check, unlike the
        // GRE and exam dates.
        editor.apply();
    }

    public String getDateOfBirth() {
        String dob = prefs.getString("DateOfBirth", "");
        return dob;
    }

    public void setCityId(String cityid) {
        editor.putString("cityId", cityid);
        editor.apply();
    }

    public String getCityId() {
        // Unlike the other String getters this defaults to null, so callers must test for null
        // rather than for an empty string.
        String cityId = prefs.getString("cityId", null);
        return cityId;
    }

    public void setInterestedFor(String interestedfor) {
        editor.putString("InterestedFor", interestedfor);
        editor.apply();
    }

    public String getInterestedFor() {
        String interestedFor = prefs.getString("InterestedFor", "");
        return interestedFor;
    }

    public void setExtPhoneCode(int phoneCode) {
        editor.putInt("ExtPhoneCode", phoneCode);
        editor.apply();
    }

    public int getExtPhoneCode() {
        int ExtPhoneCode = prefs.getInt("ExtPhoneCode", 0);
        return ExtPhoneCode;
    }


    public void setCityName(String cityname) {
        editor.putString("CityName", cityname);
        editor.apply();
    }

    public String getCityName() {
        String cityname = prefs.getString("CityName", "");
        return cityname;
    }


    public void setUserGroupId(int usergroupid) {
        editor.putInt("UserGroupId", usergroupid);
        editor.apply();
    }

    public int getUserGroupId() {
        // Defaults to 1, like getCourseCategoryId, rather than the 0 used by most int getters
        // here.
        int usergroupid = prefs.getInt("UserGroupId", 1);
        return usergroupid;
    }

    public void setUserBlockedByMe(String uuid, boolean isBlocked) {
        // The literal "blockUser" equals BLOCK_USER, so the key is that prefix plus the uuid. A
        // uuid of "u7" is stored under "blockUseru7".
        editor.putBoolean("blockUser" + uuid, isBlocked);
        editor.commit();
    }

    public boolean isUserBlocked(String uuid) {
        // Must build the key the same way as setUserBlockedByMe; a uuid never blocked reads false.
        return prefs.getBoolean("blockUser" + uuid, false);
    }

    public void setTipDoubleTapToLikeSeen(boolean isSeen) {
        editor.putBoolean(DOUBLE_TAP_TIP, isSeen);
        editor.commit();
    }

    public boolean isTipDoubleTapToLikeSeen() {
        return prefs.getBoolean(DOUBLE_TAP_TIP, false);
    }

    public void setConversationBlocked(String conversation_Id, boolean isBlocked) {
        // The conversation id is appended to "blockConversation", so id "c1" is stored under
        // "blockConversationc1".
        editor.putBoolean(BLOCK_CONVERSATION + conversation_Id, isBlocked);
        editor.commit();
    }

    public boolean isConversationBlocked(String conversation_Id) {
        return prefs.getBoolean(BLOCK_CONVERSATION + conversation_Id, false);
    }

    public void setIsBasicInfoSaved(boolean isBasicInfoSaved) {
        // A literal key separate from IS_ACCOUNT_SAVED, so saving basic info and saving the
        // account are tracked as two flags.
        editor.putBoolean("isBasicInfoSaved", isBasicInfoSaved);
        editor.commit();
    }

    public boolean isBasicInfoSaved() {
        return prefs.getBoolean("isBasicInfoSaved", false);
    }

    public void deleteAllSharePrefs(Context context) {
        // Clears the session file through the context passed in instead of the stored one. Both
        // resolve to the same named file, so the result matches clearSessionData.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    public void setTerm(String term) {
        editor.putString("term", term);
        editor.apply();
    }

    public String getTerm() {
        String term = prefs.getString("term", "");
        return term;
    }

    public void setYear(String year) {
        editor.putString("year", year);
        editor.apply();
    }

    public String getYear() {
        String year = prefs.getString("year", "");
        return year;
    }

    public String getDreamUniversityname() {
        return prefs.getString("dreamUniversityName", "");
    }

    public void setDreamUniversityName(String dreamUniversityName) {
        editor.putString("dreamUniversityName", dreamUniversityName);
        editor.apply();
    }

    public String getDreamUniversityBackground() {
        // The key text is "bgDreamUniversity", which does not follow this getter's name, so any
        // writer must use that exact string.
        return prefs.getString("bgDreamUniversity","");
    }

    public String getDreamUniversityAbbreviation() {
        return prefs.getString("dreamUniversityAbbreviation", "");
    }

    public int getDreamUniversityId() {
        return prefs.getInt("dreamUniversityId", 0);
    }

    public void setDreamUniversityId(int dreamUniversityId) {
        editor.putInt("dreamUniversityId", dreamUniversityId);
        editor.apply();
    }

    public String getFinalUniversityName() {
        // Distinct from the "finalUnivName" key used by getFinalUnivName and setFinalUnivName. The
        // two are stored separately and default differently ("" here, "this university" there).
        return prefs.getString("finalUniversityName", "");
    }

    public String getFinalCourseName() {
        return prefs.getString("finalCourseName", "");
    }

    public String getFinalUniversityBackground() {
        return prefs.getString("finalUniversityBackground", "");
    }

    public int getOtpSkipCount() {
        // Starts at 0 and changes only through setOtpSkipCount, which stores the value it is given
        // rather than incrementing.
        return prefs.getInt("OtpSkipCount", 0);
    }

    public void setOtpSkipCount(int OtpSkipCount) {
        editor.putInt("OtpSkipCount", OtpSkipCount);
        editor.apply();

    }

    public String getFinancePlan() {
        return prefs.getString("financePlan", "");
    }

    public void setUserBlockPermanent(Boolean isBlockPermanent) {
        editor.putBoolean("blockUserPermanent", isBlockPermanent);
        editor.commit();
    }

    public Boolean isUserBlockPermanent() {
        // A single account-wide flag under "blockUserPermanent", separate from the per-uuid block
        // flags read by isUserBlocked.
        return prefs.getBoolean("blockUserPermanent", false);
    }

    public void setPostRefresh(Boolean refreshPosts) {
        editor.putBoolean("refreshPosts", refreshPosts);
        editor.commit();
    }

    public Boolean getPostRefresh() {
        return prefs.getBoolean("refreshPosts", false);
    }

    public void setUniqueDeviceId(String id) {
        // Stored under "uniqueDeviceId", a different key from the ud_id value behind getDeviceId
        // and getUdId.
        editor.putString("uniqueDeviceId", id);
        editor.apply();
    }

    public String getUniqueDeviceId() {
        return prefs.getString("uniqueDeviceId", "");
    }

    public void setIsMessageLoaded(Boolean value) {
        // Saved with commit(), so the flag is on disk before this returns, unlike the
        // apply()-based setters near it.
        editor.putBoolean("isMessageLoaded", value);
        editor.commit();
    }

    public Boolean isMessageLoaded() {
        return prefs.getBoolean("isMessageLoaded", false);
    }

}
