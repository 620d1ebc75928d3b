/*
 * Fetches the signed-in user's details over the network and caches them on the device for the rest
 * of the app. getmyUserProfile reads the user id and device id from the shared session and
 * enqueues the request. In the callback it derives profile-completion flags on the session, then
 * writes account, profile and section fields into the "mivinor" preferences and applies them in
 * one batch. The interested_for value decides whether the masters profile or the undergrad profile
 * feeds those writes. The caller learns the outcome through UserInfoUpdated, and onSuccess runs
 * only after the batch is applied.
 */
package `in`.mivinor.base

import android.content.Context
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.login.model.UserObj
import `in`.mivinor.model.UnivApplicationsListModel
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import java.text.ParseException
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Returns at once; all work happens in the Retrofit callback, and userInfoUpdated may be null when
 * the caller only wants the cache refreshed.
 */
fun getmyUserProfile(context: Context, userInfoUpdated: UserInfoUpdated?) {
    // Both flags start false on each call and turn true only when the branch below finds the data,
    // so a missing profile sets them to false on the session.
    var isInterestedCourseAdded = false
    var isGreAdded = false
    val apiService = ApiClient.makeAPICall(context, HashMap()).create(LoginApiInterface::class.java)
    // The session is null before a BaseActivity exists, and in that case both ids are passed as
    // null.
    val call = apiService.getUserDetails1(getSharedPreference()?.userUuid, getSharedPreference()?.uniqueDeviceId)
    // Collects one entry per application status in the loop further down.
    val list = ArrayList<UnivApplicationsListModel>()
    // Edits are staged on this editor and written only by the apply near the end of the success
    // path, so an error or failure response changes none of these keys.
    val editor = context.getSharedPreferences("mivinor", Context.MODE_PRIVATE).edit()
    call.enqueue(object : Callback<UserObj> {
        override fun onResponse(call: Call<UserObj>, response: Response<UserObj>) {
            if (response.isSuccessful) {
                val user = response.body()!!.user
                val profile = response.body()!!.user.user_profile
                val ugProfile = response.body()!!.user.undergrad_user_profile
                // Only an exact U takes the undergrad flag path; every other value, including M,
                // goes to the masters checks in the else branch.
                if (user.interested_for == "U") {
                    if (ugProfile != null) {
                        // An institute id counts only when it is non-null and non-empty.
                        if (ugProfile.institute_id != null && ugProfile.institute_id != "") {
                            isInterestedCourseAdded = true
                        }

                        // Any exception while reading the exam fields is swallowed, and the
                        // session flags not yet set keep their old values.
                        try {
                            if (ugProfile.act_appeared || ugProfile.sat_appeared) {
                                getSharedPreference()?.setIsSatActScoreAdded(true)
                            }else{
                                getSharedPreference()?.setIsSatActScoreAdded(false)
                            }
                            if (ugProfile.ielts_appeared || ugProfile.toefl_appeared) {
                                getSharedPreference()?.setIsEnAdded(true)
                            }else{
                                getSharedPreference()?.setIsEnAdded(false)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Set even when ugProfile is null, so the undergrad flag follows
                    // interested_for alone.
                    getSharedPreference()?.setIsUndergrad(true)
                    if (ugProfile != null) {
                        // Board and high school score must both be present and non-empty for true;
                        // with no ugProfile the stored flag is left unchanged.
                        if (ugProfile.board != null && ugProfile.high_school_score != null && ugProfile.board != "" && ugProfile.high_school_score != "") {
                            getSharedPreference()!!.setBoardHighSchoolAdded(true)
                        }else{
                            getSharedPreference()!!.setBoardHighSchoolAdded(false)
                        }
                    }
                } else {
                    if (profile != null) {
                        if (profile.interested_course_group_id != null) {
                            isInterestedCourseAdded = true
                        }
                        // GRE counts only when a course group is also chosen; for example,
                        // gre_appeared set with no interested_course_group_id still yields false.
                        if (isInterestedCourseAdded && profile.gre_appeared != null) {
                            isGreAdded = true
                        }
                    }
                    getSharedPreference()?.setIsUndergrad(false)
                }
                // Written on both paths, so a user who moves from masters to undergrad has the GRE
                // flag reset to false.
                getSharedPreference()?.setIsInterestedCourseAdded(isInterestedCourseAdded)
                getSharedPreference()?.setIsGreAdded(isGreAdded)

                editor.putString("email", user.email)
                editor.putString("userId", user.id.toString())
                editor.putString("profile_pic", user.profile_picture_url)
                editor.putInt("userGroupId", user.usergroup_id)
                editor.putString("name", user.name)
                editor.putString("nick_name", user.nickname)
                editor.putString("InterestedFor", user.interested_for)
                editor.putBoolean("isEmailVerified", user.email_verified)
                editor.putBoolean("IsPhoneVerified", user.phone_verified)
                editor.putInt("ExtPhoneCode", user.phone_calling_code)
                // This test differs from the one above: M selects the masters writes, and any
                // other value, U included, uses ugProfile.
                if (user.interested_for == "M") {
                    if (profile != null) {
                        // isNotNullValue skips null, empty and 0, so an absent term keeps the term
                        // stored earlier rather than clearing it.
                        if (isNotNullValue(profile.term)) {
                            editor.putString("term", profile.term)
                        }
                        if (isNotNullValue(profile.year)) {
                            editor.putString("year", profile.year)
                        }
                        if (isNotNullValue(profile.finance)) {
                            editor.putString("financePlan", "" + profile.finance)
                        }
                        try {
                            if (profile.dream_university != null) {
                                editor.putString("dreamUniversityAbbreviation", profile.dream_university.abbreviation)
                                editor.putString("dreamUniversityName", profile.dream_university.name)
                                editor.putString("bgDreamUniversity", profile.dream_university.bg_image)
                                editor.putInt("dreamUniversityId", profile.dream_university.id)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            if (profile.interested_course_group != null) {
                                editor.putInt("courseCategoryId", profile.interested_course_group.course_category_id)
                                editor.putString("courseGroupName", profile.interested_course_group.name)
                            }

                            // If interested_course_group_id is null, the !! throws and the catch
                            // logs it, so courseGroupId keeps its previous value; the two puts
                            // above it are already staged.
                            editor.putInt("courseGroupId", profile.interested_course_group_id!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            if (profile.final_university_course != null) {
                                editor.putBoolean("IsFinalUnivSet",true)
                                editor.putString("finalUnivName", profile.final_university_course.university.name)
                                editor.putString("finalCourseName", profile.final_university_course.course.name)
                                editor.putString("finalUniversityBackground", profile.final_university_course.university.bg_image)
                            }else{
                                editor.putBoolean("IsFinalUnivSet",false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    if (ugProfile != null) {
                        editor.putString("undergradUserId", "" + ugProfile.id)
                        if (isNotNullValue(ugProfile.term)) {
                            editor.putString("term", "" + ugProfile.term)
                        }
                        if (isNotNullValue(ugProfile.year)) {
                            editor.putString("year", "" + ugProfile.year)
                        }
                        if (isNotNullValue(ugProfile.finance)) {
                            editor.putString("financePlan", "" + ugProfile.finance)
                        }
                        try {
                            if (ugProfile.dream_university != null) {
                                editor.putString("dreamUniversityName", ugProfile.dream_university.name)
                                editor.putString("bgDreamUniversity", ugProfile.dream_university.bg_image)
                                editor.putInt("dreamUniversityId", ugProfile.dream_university.id)
                                editor.putString("dreamUniversityAbbreviation", ugProfile.dream_university.abbreviation)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (isNotNullValue(ugProfile.interested_course_category)) {
                            editor.putString("courseGroupName", ugProfile.interested_course_category)
                        }
                        if (ugProfile.interested_course_category_id != null) {
                            // The id goes through its string form, so any type is accepted as long
                            // as that form reads as an Int; for example, 7 becomes 7.
                            editor.putInt("courseCategoryId", ugProfile.interested_course_category_id.toString().toInt())
                        }
                        if (ugProfile.interested_course_group_id != null) {
                            editor.putInt("courseGroupId", ugProfile.interested_course_group_id.toString().toInt())
                        }
                        try {
                            if (ugProfile.final_university_course != null) {
                                editor.putBoolean("IsFinalUnivSet",true)
                                editor.putString("finalUnivName", ugProfile.final_university_course.university.name)
                                editor.putString("finalCourseName", ugProfile.final_university_course.course.name)
                                editor.putString("finalUniversityBackground", ugProfile.final_university_course.university.bg_image)
                            }else{
                                editor.putBoolean("IsFinalUnivSet",false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Each status becomes one list entry; a null list is skipped entirely.
                if (user.application_statuses != null) for (i in user.application_statuses) {
                    val model = UnivApplicationsListModel()
                    val university_course = i.university_course
                    model.courseId=i.university_course_id
                    // A missing course name falls back to an empty string, so the entry is still
                    // kept.
                    try {
                        model.course=(university_course.course.name)
                    } catch (e: Exception) {
                        model.course=("")
                    }
                    model.univName=(university_course.university.name)
                    model.status=(i.status)
                    // Dates pass through getDate, which returns the raw text whenever it cannot be
                    // reformatted.
                    model.applied_date=(getDate(i.applied_date))
                    model.decision_date=(getDate(i.decision_date))
                    model.updated_date=(getDate(i.updated_at))
                    model.comment=(i.comments)
                    model.univId=(university_course.id)
                    list.add(model)
                }
                // A null list and an empty list both mean that no status has been added.
                if (user.application_statuses == null || (user.application_statuses.size == 0)) {
                    getSharedPreference()!!.setUniversityStatusAdded(false)
                }else{
                    getSharedPreference()!!.setUniversityStatusAdded(true)
                }
                try {
                    // Keys 1 and 2 each touch only their own flag, and only 0 clears both; a null
                    // profile or any other key writes neither.
                    if (profile?.grad_exam_key == 1) {
                        editor.putBoolean("IsGreAdded",true)
                    }else if (profile?.grad_exam_key == 2)
                    {
                        editor.putBoolean("IsGmatAdded",true)
                    }else if (profile?.grad_exam_key == 0)
                    {
                        editor.putBoolean("IsGreAdded",false)
                        editor.putBoolean("IsGmatAdded",false)
                    }
                }catch (e:Exception) {
                    e.printStackTrace()
                }
                // In this block and the four like it, a null list leaves the stored flag
                // untouched, an empty list writes false, and any entry writes true.
                if (user.work_experiences != null)
                {
                    if(user.work_experiences!!.size > 0) {
                        editor.putBoolean("IsWorkAdded",true)
                    }
                    else
                    {
                        editor.putBoolean("IsWorkAdded",false)
                    }                }
                if (user.users_skills != null)
                {
                    if(user.users_skills.size > 0) {
                        editor.putBoolean("IsSkillAdded",true)
                    }
                    else
                    {
                        editor.putBoolean("IsSkillAdded",false)
                    }                }
                if (user.projects != null)
                {
                    if(user.projects.size > 0) {
                        editor.putBoolean("IsProjectAdded",true)
                    }
                    else
                    {
                        editor.putBoolean("IsProjectAdded",false)
                    }                }
                if (user.publications != null)
                {
                    if(user.publications.size > 0) {
                        editor.putBoolean("IsPaperAdded",true)
                    }
                    else
                    {
                        editor.putBoolean("IsPaperAdded",false)
                    }                }
                if (user.extracurriculars != null)
                {
                    if(user.extracurriculars.size > 0) {
                        editor.putBoolean("IsExtraCurricularAdded",true)
                    }
                    else
                    {
                        editor.putBoolean("IsExtraCurricularAdded",false)
                    }                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so code that reads them from onSuccess already sees the new values.
                editor.apply()

                userInfoUpdated?.onSuccess(user)


            } else {
                // A missing error body becomes an empty message.
                val errorMessage = response.errorBody()?.string() ?: ""
                Util.debugLog("failure ",errorMessage)
                 userInfoUpdated?.onError(errorMessage)

            }
        }

        // Called when no response exists, for example when there is no connection; nothing is
        // cached in that case.
        override fun onFailure(call: Call<UserObj>, t: Throwable) {
            Util.debugLog("failure ",t.message)
            userInfoUpdated?.onError(t.localizedMessage)
        }
    })
}

/**
 * True for any non-empty string, including one of only spaces such as " "; null and empty input
 * give false.
 */
fun isNotNullString(value: String?): Boolean {
    return !(value == null || value.isEmpty() || value == "")
}

// Extension form of the function above; its own JVM name keeps it apart from isNotNullString(String).
@JvmName("isNotNullStringExt")
fun String?.isNotNullString(): Boolean = isNotNullString(this)

/** The session set by BaseActivity.onCreate; null until a BaseActivity has been created. */
fun getSharedPreference(): SessionManagement? = sharedPreference

/**
 * Exact inverse of isNotNullString(String?): null or empty input gives true.
 */
fun isNullString(value: String?): Boolean {
    return value == null || value.isEmpty() || value == ""
}

// Returns true only when the string form of the value is empty.
fun isNotNullString(value: Any?): Boolean {
    return value.toString().isEmpty()
}

/**
 * The check compares with equals, so only the Int 0 is rejected; a Long 0L or the string "0" still
 * counts as a value.
 */
fun isNotNullValue(value: Any?): Boolean {
    return value != null && value != "" && value != 0
}

/**
 * Turns a timestamp with a numeric zone offset into a short display date, rendered in the default
 * time zone; for example, "2021-03-05T14:00:00+0000" becomes "5 Mar '21" on a device set to UTC.
 */
private fun getDate(date: String?): String? {

    var formattedDate: String? = date
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
    val outputdf = SimpleDateFormat("d MMM ''yy")
    // Null input, the literal text "null" and empty input skip parsing and are returned as given.
    if (date != null && date != "null" &&isNotNullString(date)) {
        try {
            formattedDate = outputdf.format(sdf.parse(date))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
    return formattedDate
}
