/*
 * Holds a user's account data as plain values with no behaviour. The outer UserObj only groups the
 * types: it holds User, and User holds UndergradUserProfiles, which is reached through User's
 * nullable user_profiles field. No function here builds, reads or changes either type, so all data
 * arrives through their constructors. Neither type checks that related fields agree with each
 * other. A field declared Any? takes a value of any type or null, so code that reads one has to
 * check its type first.
 */
package `in`.mivinor.login.model

// User account model. UndergradUserProfiles keeps an undergraduate user's test
// scores, course choices and profile fields.
public class UserObj {

    /**
     * Both the constructor and every property are private, and User has no getters or methods.
     * Ordinary code outside User's own body therefore cannot create an instance or read a field;
     * reaching them takes reflection. Only id is a var, and every other field is fixed once the
     * object is built. User is not a data class, so two instances are equal only when they are the
     * same object, even if every field matches. Because user_profiles is nullable, a User can
     * exist without any undergraduate profile. If a reflection-based mapper fills these objects,
     * each property name is the key it is matched on, so renaming a property changes which input
     * fills it.
     */
    class User private constructor(private var id: Int,
                                   private val name: String,
                                   private val last_name: String,
                                   private val email: String,
                                   private val full_number: String,
                                   private val current_level: String,
                                   private val course_id: Any?,
                                   private val stage: Int,
                                   private val stage_flag: Int,
                                   private val intended_degree: String,
                                   private val country_id: Int,
                                   private val type_id: Any?,
                                   private val is_international: Any?,
                                   private val gre_appeared: Boolean,
                                   private val gmat_appeared: Boolean,
                                   private val previous_institute: Any?,
                                   private val gpa: Any?,
                                   private val working_exp: Int,
                                   private val status: String,
                                   private val external_id: String,
                                   private val access_token: Any?,
                                   private val invitation_code: String,
                                   private val created_at: String,
                                   private val updated_at: String,
                                   private val institute_type: String?,
                                   private val previous_institute_location: String?,
                                   private val state_id: Int?,
                                   private val state: String?,
                                   private val dream_university_attributes: String,
                                   private val user_profiles: User.UndergradUserProfiles?,
                                   private val broad_level: Any?,
                                   private val registered_via: String,
                                   private val utm_source: Any?,
                                   private val counsellor: String?,
                                   private val utm_counsellor: String?,
                                   private val secondary_number: Any?,
                                   private val user_role: Any?,
                                   private val counsellor_name: Any?) {

        // Being a data class, it gets equals, hashCode, toString, copy and componentN over all its
        // constructor properties. Two profiles are equal only if every field matches, including
        // the nested course, university and institute objects. Several values come as an id paired
        // with a nullable object, such as dream_university_id with dream_university, or
        // institute_id with institute. Nothing keeps a pair in step, so an id can be set while its
        // object is null. The totals are stored, not computed: total_sat_score,
        // total_sat_score_round, sat_points and the highest_* fields keep their old values, so
        // copy(sat_maths_score = 700) leaves total_sat_score unchanged.
        data class UndergradUserProfiles(val id: Int,
                                         val user_id: Int,
                                         val sat_appeared: Boolean,
                                         val sat_maths_score: Int,
                                         val sat_read_write_score: Int,
                                         val sat_essay_score: Int,
                                         val sat_subject1_score: Int,
                                         val sat_subject2_score: Int,
                                         val act_composite_score: Any?,
                                         val act_appeared: Boolean,
                                         val act_writing_score: Any?,
                                         val board: String,
                                         val grade: Int,
                                         val high_school_score: String,
                                         val institute_id: String,
                                         val is_topper: Any?,
                                         val is_honoured: Any?,
                                         val interested_course_group: InterestedCourseGroup?,
                                         val interested_course_category_id: Int?,
                                         val dream_university_id: Int,
                                         val term: String,
                                         val year: String,
                                         val lor_interaction_score: Any?,
                                         val lor_performance_score: Any?,
                                         val essay_common_app_score: Any?,
                                         val essay_writing_score: Any?,
                                         val essay_personality_score: Any?,
                                         val curricular_achievements_score: Any?,
                                         val curricular_weeks: Any?,
                                         val skill_achievements_score: Any?,
                                         val skill_years: Any?,
                                         val work_exp_weeks: Any?,
                                         val work_exp_contribution: Any?,
                                         val additional_certificate: Any?,
                                         val step: Int,
                                         val score: Any?,
                                         val toefl_score: Int,
                                         val toefl_appeared: Boolean,
                                         val interested_course_group_id: Int,
                                         val toefl_appeared_date: Any?,
                                         val ielts_score: Any?,
                                         val ielts_appeared: Boolean,
                                         val ielts_appeared_date: Any?,
                                         val finance: Int,
                                         val created_at: String,
                                         val updated_at: String,
                                         val final_university_course_id: Int?,
                                         val final_university_course: FinalUniversityCourse?,
                                         val dream_university: DreamUniversity?,
                                         val sat_appeared_date: Any?,
                                         val act_appeared_date: Any?,
                                         val institute: Institute?,
                                         val interested_course_category: String,
                                         val total_sat_score: Int,
                                         val total_sat_score_round: Int,
                                         val sat_points: Double,
                                         val highest_test_score_exam: String,
                                         val highest_test_score: Int,
                                         val highest_eng_test_exam: String,
                                         val highest_eng_test_score: Int)
    }
}
