/*
 * Declares a nested set of plain holder classes for a user record: the outer object keeps an id, a
 * name and an update stamp, the inner User holds account and tracking fields plus one profile, and
 * the innermost profile holds test scores, choices and links to further objects. Every field is a
 * private mutable property with a default, and no constructor parameters or accessors are declared
 * here. Only the innermost profile overrides equals, hashCode and toString, all three walking the
 * same fields in the same order. The two outer classes keep identity equality from Any.
 */
package `in`.mivinor.login.model

/**
 * UserObj has no equals or hashCode override, so two instances with the same id, name and
 * updated_at are still unequal unless they are the same object.
 */
class UserObj {

    /**
     * Starts at 0 rather than null, so a zero id cannot be told apart from an id that was never
     * set.
     */
    private var id: Int = 0

    private var name: String? = null

    private var updated_at: String? = null

    /**
     * User is a nested, not inner, class, so it holds no reference to an enclosing UserObj and can
     * be created without one. It also keeps reference equality, so comparing two User objects
     * ignores their profiles.
     */
    class User {

        private var id: Int = 0

        private var name: String? = null

        private var email: String? = null

        /**
         * Typed Any?, so whatever runtime type is stored decides later comparisons and hashes. An
         * Int 5 and a Double 5.0 here would not be equal.
         */
        private var phone: Any? = null

        private var advisor_phone: Any? = null

        private var utm_source: String? = null

        private var utm_medium: String? = null

        private var utm_campaign: String? = null

        private var admin_id: Int = 0

        private var advisor_id: Any? = null

        /**
         * Non-null with a false default, unlike the nullable fields around it, so "not set" and
         * "false" read the same.
         */
        private var profile_complete: Boolean = false

        private var is_visible: Any? = null

        private var onesoul_id: Any? = null

        private var trial_plan: Any? = null

        private var created_at: String? = null

        private var updated_at: String? = null

        /**
         * Both this and current_subscription are nullable and start as null. Code reading them
         * must handle the null case before it touches their fields.
         */
        private var undergrad_user_profile: UndergradUserProfile? = null


        private var current_subscription: CurrentSubscription? = null

        /**
         * Kotlin classes are final by default, so the is-check in equals accepts only exact
         * UndergradUserProfile instances. equals, hashCode and toString must be edited together: a
         * field added to one and not the others breaks the rule that equal objects hash alike.
         */
        class UndergradUserProfile {

            private var id: Int = 0

            private var user_id: Int = 0

            /**
             * The appeared flags are plain Booleans, while the scores beside them are nullable
             * Int. A profile can therefore carry a score while its flag is false; no code here
             * ties the two together.
             */
            private var sat_appeared: Boolean = false

            /**
             * Nullable Int scores compare by value in equals, since Kotlin != on Int? calls
             * equals. Two nulls are equal, and null never equals 0.
             */
            private var sat_maths_score: Int? = null

            private var sat_read_write_score: Int? = null

            private var sat_essay_score: Int? = null

            private var sat_subject1_score: Int? = null

            private var sat_subject2_score: Int? = null

            private var act_composite_score: Int? = null

            private var act_appeared: Boolean = false

            private var act_writing_score: Int? = null

            private var board: String? = null

            private var grade: Int = 0

            private var high_school_score: String? = null

            private var institute_id: String? = null

            /**
             * Like the other Any? fields in this class, this takes part in equals and hashCode
             * through the stored object's own equals and hashCode. Comparison is therefore only as
             * exact as that object's type makes it.
             */
            private var is_topper: Any? = null

            private var is_honoured: Any? = null

            /**
             * An object field whose type is declared elsewhere. equals and hashCode here simply
             * delegate to it, so their result depends on whether that class overrides them.
             */
            private var interested_course_group: InterestedCourseGroup? = null

            private var interested_course_category_id: Int? = null

            private var dream_university_id: Int = 0

            private var term: String? = null

            private var year: String? = null

            private var lor_interaction_score: Any? = null

            private var lor_performance_score: Any? = null

            private var essay_common_app_score: Any? = null

            private var essay_writing_score: Any? = null

            private var essay_personality_score: Any? = null

            private var curricular_achievements_score: Any? = null

            private var curricular_weeks: Any? = null

            private var skill_achievements_score: Any? = null

            private var skill_years: Any? = null

            private var work_exp_weeks: Any? = null

            private var work_exp_contribution: Any? = null

            /**
             * Non-null with a 0 default, while interested_course_category_id and
             * final_university_course_id are Int?. A missing value shows as 0 here but as null
             * there.
             */
            private var interested_course_group_id: Int = 0

            private var sat_appeared_date: Any? = null

            private var act_appeared_date: Any? = null

            private var additional_certificate: Any? = null

            private var step: Int = 0

            private var score: Any? = null

            private var toefl_score: Int? = null

            private var toefl_appeared: Boolean = false

            private var toefl_appeared_date: Any? = null

            private var ielts_score: Any? = null

            private var ielts_appeared: Boolean = false

            private var ielts_appeared_date: Any? = null

            private var finance: Int = 0

            private var created_at: String? = null

            private var updated_at: String? = null

            private var final_university_course: FinalUniversityCourse? = null

            private var final_university_course_id: Int? = null

            private var dream_university: DreamUniversity? = null

            private var institute: Institute? = null

            private var interested_course_category: String? = null

            private var total_sat_score: Int = 0

            private var total_sat_score_round: Int = 0

            private var sat_points: Double = 0.toDouble()

            private var highest_test_score_exam: String? = null

            /**
             * Nullable Int that hashCode folds in with an elvis instead of ?.hashCode(). Because
             * an Int hashes to its own value, both forms give the same number.
             */
            private var highest_test_score: Int? = null

            private var highest_eng_test_exam: String? = null

            private var highest_eng_test_score: Any? = null



            /**
             * Checks the fields one by one in declaration order and returns false at the first
             * mismatch. Profiles that differ early therefore cost few comparisons. Nested objects
             * are compared through their own equals, so the depth of the check follows those
             * classes.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // Also handles null: null is not an instance of the class, so equals(null) returns
                // false without reaching any field.
                if (other !is UndergradUserProfile) return false

                if (id != other.id) return false
                if (user_id != other.user_id) return false
                if (sat_appeared != other.sat_appeared) return false
                if (sat_maths_score != other.sat_maths_score) return false
                if (sat_read_write_score != other.sat_read_write_score) return false
                if (sat_essay_score != other.sat_essay_score) return false
                if (sat_subject1_score != other.sat_subject1_score) return false
                if (sat_subject2_score != other.sat_subject2_score) return false
                if (act_composite_score != other.act_composite_score) return false
                if (act_appeared != other.act_appeared) return false
                if (act_writing_score != other.act_writing_score) return false
                if (board != other.board) return false
                if (grade != other.grade) return false
                if (high_school_score != other.high_school_score) return false
                if (institute_id != other.institute_id) return false
                if (is_topper != other.is_topper) return false
                if (is_honoured != other.is_honoured) return false
                // Delegates to the nested object's equals. If that class keeps identity equality,
                // two profiles built separately from the same data will differ here.
                if (interested_course_group != other.interested_course_group) return false
                if (interested_course_category_id != other.interested_course_category_id) return false
                if (dream_university_id != other.dream_university_id) return false
                if (term != other.term) return false
                if (year != other.year) return false
                // For Any? fields, != calls equals on the stored value. Equality therefore needs
                // matching runtime types as well as matching content, for example Long 3 versus
                // Int 3 gives false.
                if (lor_interaction_score != other.lor_interaction_score) return false
                if (lor_performance_score != other.lor_performance_score) return false
                if (essay_common_app_score != other.essay_common_app_score) return false
                if (essay_writing_score != other.essay_writing_score) return false
                if (essay_personality_score != other.essay_personality_score) return false
                if (curricular_achievements_score != other.curricular_achievements_score) return false
                if (curricular_weeks != other.curricular_weeks) return false
                if (skill_achievements_score != other.skill_achievements_score) return false
                if (skill_years != other.skill_years) return false
                if (work_exp_weeks != other.work_exp_weeks) return false
                if (work_exp_contribution != other.work_exp_contribution) return false
                if (interested_course_group_id != other.interested_course_group_id) return false
                if (sat_appeared_date != other.sat_appeared_date) return false
                if (act_appeared_date != other.act_appeared_date) return false
                if (additional_certificate != other.additional_certificate) return false
                if (step != other.step) return false
                if (score != other.score) return false
                if (toefl_score != other.toefl_score) return false
                if (toefl_appeared != other.toefl_appeared) return false
                if (toefl_appeared_date != other.toefl_appeared_date) return false
                if (ielts_score != other.ielts_score) return false
                if (ielts_appeared != other.ielts_appeared) return false
                if (ielts_appeared_date != other.ielts_appeared_date) return false
                if (finance != other.finance) return false
                if (created_at != other.created_at) return false
                if (updated_at != other.updated_at) return false
                if (final_university_course != other.final_university_course) return false
                if (final_university_course_id != other.final_university_course_id) return false
                if (dream_university != other.dream_university) return false
                if (institute != other.institute) return false
                if (interested_course_category != other.interested_course_category) return false
                if (total_sat_score != other.total_sat_score) return false
                if (total_sat_score_round != other.total_sat_score_round) return false
                // compareTo on Double uses a total order: NaN equals NaN, and 0.0 differs from
                // -0.0. This keeps equals in line with Double.hashCode, which also separates 0.0
                // from -0.0 and gives every NaN the same hash.
                if (sat_points.compareTo(other.sat_points) != 0) return false
                if (highest_test_score_exam != other.highest_test_score_exam) return false
                if (highest_test_score != other.highest_test_score) return false
                if (highest_eng_test_exam != other.highest_eng_test_exam) return false
                if (highest_eng_test_score != other.highest_eng_test_score) return false

                return true
            }

            // Booleans hash as 1 or 0, not as java.lang.Boolean.hashCode()
            override fun hashCode(): Int {
                // Seeds with id and folds in each field with the usual multiply-by-31 step,
                // letting Int overflow wrap. Worked: id 1 and user_id 2 give 31*1+2 = 33;
                // sat_appeared true then gives 31*33+1 = 1024.
                var result = id
                result = 31 * result + user_id
                result = 31 * result + (if (sat_appeared) 1 else 0)
                result = 31 * result + (sat_maths_score?.hashCode() ?: 0)
                result = 31 * result + (sat_read_write_score?.hashCode() ?: 0)
                result = 31 * result + (sat_essay_score?.hashCode() ?: 0)
                result = 31 * result + (sat_subject1_score?.hashCode() ?: 0)
                result = 31 * result + (sat_subject2_score?.hashCode() ?: 0)
                result = 31 * result + (act_composite_score?.hashCode() ?: 0)
                result = 31 * result + (if (act_appeared) 1 else 0)
                result = 31 * result + (act_writing_score?.hashCode() ?: 0)
                result = 31 * result + (board?.hashCode() ?: 0)
                result = 31 * result + grade
                result = 31 * result + (high_school_score?.hashCode() ?: 0)
                result = 31 * result + (institute_id?.hashCode() ?: 0)
                result = 31 * result + (is_topper?.hashCode() ?: 0)
                result = 31 * result + (is_honoured?.hashCode() ?: 0)
                // A null nested object adds 0, the same as an object whose own hash is 0. This
                // only risks collisions, never unequal hashes for equal objects.
                result = 31 * result + (interested_course_group?.hashCode() ?: 0)
                result = 31 * result + (interested_course_category_id?.hashCode() ?: 0)
                result = 31 * result + dream_university_id
                result = 31 * result + (term?.hashCode() ?: 0)
                result = 31 * result + (year?.hashCode() ?: 0)
                result = 31 * result + (lor_interaction_score?.hashCode() ?: 0)
                result = 31 * result + (lor_performance_score?.hashCode() ?: 0)
                result = 31 * result + (essay_common_app_score?.hashCode() ?: 0)
                result = 31 * result + (essay_writing_score?.hashCode() ?: 0)
                result = 31 * result + (essay_personality_score?.hashCode() ?: 0)
                result = 31 * result + (curricular_achievements_score?.hashCode() ?: 0)
                result = 31 * result + (curricular_weeks?.hashCode() ?: 0)
                result = 31 * result + (skill_achievements_score?.hashCode() ?: 0)
                result = 31 * result + (skill_years?.hashCode() ?: 0)
                result = 31 * result + (work_exp_weeks?.hashCode() ?: 0)
                result = 31 * result + (work_exp_contribution?.hashCode() ?: 0)
                result = 31 * result + interested_course_group_id
                result = 31 * result + (sat_appeared_date?.hashCode() ?: 0)
                result = 31 * result + (act_appeared_date?.hashCode() ?: 0)
                result = 31 * result + (additional_certificate?.hashCode() ?: 0)
                result = 31 * result + step
                result = 31 * result + (score?.hashCode() ?: 0)
                result = 31 * result + (toefl_score?.hashCode() ?: 0)
                result = 31 * result + (if (toefl_appeared) 1 else 0)
                result = 31 * result + (toefl_appeared_date?.hashCode() ?: 0)
                result = 31 * result + (ielts_score?.hashCode() ?: 0)
                result = 31 * result + (if (ielts_appeared) 1 else 0)
                result = 31 * result + (ielts_appeared_date?.hashCode() ?: 0)
                result = 31 * result + finance
                result = 31 * result + (created_at?.hashCode() ?: 0)
                result = 31 * result + (updated_at?.hashCode() ?: 0)
                result = 31 * result + (final_university_course?.hashCode() ?: 0)
                result = 31 * result + (final_university_course_id?.hashCode() ?: 0)
                result = 31 * result + (dream_university?.hashCode() ?: 0)
                result = 31 * result + (institute?.hashCode() ?: 0)
                result = 31 * result + (interested_course_category?.hashCode() ?: 0)
                result = 31 * result + total_sat_score
                result = 31 * result + total_sat_score_round
                // Double.hashCode mixes the bits of the value, so 0.0 and -0.0 hash differently.
                // This matches the compareTo check in equals.
                result = 31 * result + sat_points.hashCode()
                result = 31 * result + (highest_test_score_exam?.hashCode() ?: 0)
                // Adds the score itself, or 0 when null. A null score and a score of 0 thus add
                // the same amount, which is allowed because equals still tells them apart.
                result = 31 * result + (highest_test_score ?: 0)
                result = 31 * result + (highest_eng_test_exam?.hashCode() ?: 0)
                result = 31 * result + (highest_eng_test_score?.hashCode() ?: 0)
                // Every field compared in equals is also folded in here. This is the contract that
                // lets profiles act as HashMap keys or HashSet entries, as long as no field
                // changes while the profile is stored.
                return result
            }

            /**
             * Lists every field as name=value in declaration order. Nested objects print through
             * their own toString, and nulls print as "null".
             */
            override fun toString(): String {
                return "UndergradUserProfile(id=$id, user_id=$user_id, sat_appeared=$sat_appeared, sat_maths_score=$sat_maths_score, sat_read_write_score=$sat_read_write_score, sat_essay_score=$sat_essay_score, sat_subject1_score=$sat_subject1_score, sat_subject2_score=$sat_subject2_score, act_composite_score=$act_composite_score, act_appeared=$act_appeared, act_writing_score=$act_writing_score, board=$board, grade=$grade, high_school_score=$high_school_score, institute_id=$institute_id, is_topper=$is_topper, is_honoured=$is_honoured, interested_course_group=$interested_course_group, interested_course_category_id=$interested_course_category_id, dream_university_id=$dream_university_id, term=$term, year=$year, lor_interaction_score=$lor_interaction_score, lor_performance_score=$lor_performance_score, essay_common_app_score=$essay_common_app_score, essay_writing_score=$essay_writing_score, essay_personality_score=$essay_personality_score, curricular_achievements_score=$curricular_achievements_score, curricular_weeks=$curricular_weeks, skill_achievements_score=$skill_achievements_score, skill_years=$skill_years, work_exp_weeks=$work_exp_weeks, work_exp_contribution=$work_exp_contribution, interested_course_group_id=$interested_course_group_id, sat_appeared_date=$sat_appeared_date, act_appeared_date=$act_appeared_date, additional_certificate=$additional_certificate, step=$step, score=$score, toefl_score=$toefl_score, toefl_appeared=$toefl_appeared, toefl_appeared_date=$toefl_appeared_date, ielts_score=$ielts_score, ielts_appeared=$ielts_appeared, ielts_appeared_date=$ielts_appeared_date, finance=$finance, created_at=$created_at, updated_at=$updated_at, final_university_course=$final_university_course, final_university_course_id=$final_university_course_id, dream_university=$dream_university, institute=$institute, interested_course_category=$interested_course_category, total_sat_score=$total_sat_score, total_sat_score_round=$total_sat_score_round, sat_points=$sat_points, highest_test_score_exam=$highest_test_score_exam, highest_test_score=$highest_test_score, highest_eng_test_exam=$highest_eng_test_exam, highest_eng_test_score=$highest_eng_test_score)"
            }


        }


    }


}
