/*
 * Describes a user record received as JSON under a top-level "user" key and stored locally as one
 * Room row. Gson fills these classes by matching JSON keys to the @SerializedName values or, where
 * none is given, to the property names as written. Every constructor parameter has a default, so
 * Kotlin emits no-argument constructors, and keys missing from the JSON keep their defaults. User
 * is the only entity: its fields map to columns of table "userdetails", and the three @Embedded
 * profiles are flattened into prefixed columns of that same row. Nested types repeat similar
 * shapes under each parent, but each is a distinct type.
 */
package `in`.mivinor.login.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Wrapper matching the response envelope, with only a user property read from the "user" key. When
 * that key is absent, the default empty User (id 0, empty strings) remains instead of null.
 */
data class UserObj(
    @SerializedName("user")
    var user: UserObj.User = UserObj.User()
) {
    /**
     * Room row for one user. id is the primary key without autoGenerate, so the row key is the id
     * sent by the server. A User parsed without an "id" key keeps 0, so any two such objects
     * target the same row. As a data class, its equality spans every constructor property,
     * including the lists and the embedded profiles. user_profile compares by reference because
     * UserProfile is a plain class, so two Users parsed separately from identical JSON are
     * unequal.
     */
    @Entity(tableName = "userdetails")
    data class User(
        @SerializedName("id")
        @PrimaryKey
        var id: Int = 0,
        @SerializedName("uuid")
        var uuid: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("email")
        var email: String = "",
        @SerializedName("nickname")
        var nickname: String = "",
        @SerializedName("usergroup_id")
        var usergroup_id: Int = 0,
        @SerializedName("bio")
        var bio: Any? = null,
        @SerializedName("profile_picture_url")
        var profile_picture_url: String = "",

        @SerializedName("birthdate")
        var birthdate: String = "",
        @SerializedName("gender")
        var gender: String = "",
        @SerializedName("interested_for")
        var interested_for: String = "",
        @SerializedName("city_id")
        var city_id: Int = 0,
        @SerializedName("phone_calling_code")
        var phone_calling_code: Int = 0,
        @SerializedName("address")
        var address: String = "",
        @SerializedName("updated_at")
        var updated_at: String = "",
        @SerializedName("phone_verified")
        var phone_verified: Boolean = false,
        @SerializedName("email_verified")
        var email_verified: Boolean = false,
        @SerializedName("users_skills")
        val users_skills: List<UsersSkill>? = emptyList(),
        @SerializedName("work_experiences")
        var work_experiences: List<WorkExperience>? = emptyList(),
        @SerializedName("extracurriculars")
        val extracurriculars: List<Extracurricular>? = emptyList(),
        @SerializedName("publications")
        val publications: List<Publication>? = emptyList(),
        @SerializedName("projects")
        val projects: List<Project>? = emptyList(),
        @SerializedName("posts")
        var posts: List<Any> = emptyList(),
        @SerializedName("mobile_app_installs")
        var mobile_app_installs: Any? = null,
        @SerializedName("application_statuses")
        var application_statuses: List<ApplicationStatuse> = emptyList(),
        @SerializedName("user_profile")
        @Embedded(prefix = "user_profile_")
        var user_profile: UserProfile? = UserProfile(),
        @SerializedName("undergrad_user_profiles")
        @Embedded(prefix = "undergrad_user_profiles_")
        var undergradUserProfiles : UndergradUserProfiles = UndergradUserProfiles(),
        @SerializedName("undergrad_user_profile")
        @Embedded(prefix = "undergrad_user_profile_")
        var undergrad_user_profile: UndergradUserProfile? = UndergradUserProfile(),
        @SerializedName("related_university_courses")
        var related_university_courses: List<RelatedUniversityCourse> = emptyList(),
        @SerializedName("yocketer")
        var yocketer: Boolean = false
    ) {
        /**
         * These properties are var, so they can be reassigned after construction.
         */
        data class UsersSkill(
            var id: Int = 0,
            var user_id: Int = 0,
            var skill_id: Int = 0,
            var skill_level: String = "",
            var skill: Skill = Skill()
        ) {
            /**
             * skill_id on the parent and id here are both filled only from the JSON, and nothing
             * keeps them in step. skill_category is typed Any?, so Gson stores whatever JSON type
             * arrives. A string stays a String, an object becomes a map, and a number such as 3
             * arrives as the Double 3.0 under Gson's default handling.
             */
            data class Skill(
                var id: Int = 0,
                var name: String = "",
                var skill_category: Any? = null
            )
        }

        // One job entry. to_date is the only nullable date here, so a missing key leaves it null,
        // whereas from_date falls back to an empty string; code that formats a date range must
        // check each of them differently. The *_id fields sit beside the nested job_position and
        // organization objects and are filled independently.
        data class WorkExperience(
                var id: Int = 0,
                var user_id: Int = 0,
                var organization_id: Int = 0,
                var job_position_id: Int = 0,
                var job_type: Int = 0,
                var city_id: Int = 0,
                var from_date: String = "",
                var job_description: String = "",
                var is_posted_by_user: Boolean = false,
                var job_position: JobPosition = JobPosition(),
                var organization: Organization = Organization(),
                var to_date: String? = null) {

            /**
             * When the JSON has no job_position object, this empty default with id 0 and an empty
             * title remains, so the parent's job_position is not null in that case.
             */
            data class JobPosition(
                    var id: Int = 0,
                    var title: String = ""
            )

            /**
             * industry is untyped, so readers must check its runtime type before use.
             */
            data class Organization(
                    var id: Int = 0,
                    var name: String = "",
                    var industry: Any? = null
            )
        }



        // Activity entry whose free text lives in the nested details object rather than on this
        // class. type is kept as a plain Int with no mapping in this model.
        data class Extracurricular(
                var id: Int = 0,
                var user_id: Int = 0,
                var title: String = "",
                var details: Details = Details(),
                var type: Int = 0) {

            /**
             * Holds only a description. Gson assigns a new Details only when the JSON has a
             * details object; otherwise the empty default stays.
             */
            data class Details(
                    var description: String = ""
            )
        }

        // Same id, user_id, title, details and type layout as Extracurricular and Project, but
        // each has its own Details type, so details cannot be passed between them without copying
        // fields.
        data class Publication(var id: Int = 0, var user_id: Int = 0,
            var title: String = "", var details: Details = Details(),var type: Int = 0){
            /**
             * When the JSON omits level, it defaults to 0, which cannot be told apart here from an
             * explicit 0.
             */
            data class Details(var description:String="",var level:Int=0)
        }
        // Project entry, whose Details carries team size, duration, description and link.
        data class Project(var id: Int = 0, var user_id: Int = 0,
            var title: String = "", var details: Details = Details(), var type: Int = 0){
            /**
             * team_size and duration are strings, not numbers, so any arithmetic on them needs
             * parsing first. An omitted field leaves an empty string, which that parsing must
             * tolerate.
             */
            data class Details(var team_size: String = "", var duration: String = "",
                               var description: String = "", var project_link: String = "")
        }

        // One application to a university course. status holds a numeric state and status_text a
        // display string, and each is filled independently from the JSON. decision_date is
        // nullable, while applied_date and updated_at default to empty strings, so a missing
        // decision_date reads as null rather than "".
        data class ApplicationStatuse(var user_id: Int = 0, var university_course_id: Int = 0, var status: Int = 0, var applied_date: String = "",
                                 var comments: String = "", var updated_at: String = "",
                                 var university_course: UniversityCourse = UniversityCourse(), var status_text: String = "",
                                 var decision_date:String? = null) {
            /**
             * Course offered at a university, nested inside each application. The parent's
             * university_course_id and the id here are separate fields. Deadlines arrive as a list
             * that stays empty when the key is missing.
             */
            data class UniversityCourse(
                var id: Int = 0,
                var university_id: Int = 0,
                var course_id: Int = 0,
                var course: Course = Course(),
                var university_course_deadlines: List<UniversityCourseDeadline> = emptyList(),
                var university: University = University()
            ) {
                /**
                 * Only the course name is kept here.
                 */
                data class Course(
                    var name: String = ""
                )

                /**
                 * deadline_date is kept as the raw string from the JSON. university_course_id
                 * repeats the owning course's id as sent, not as derived here.
                 */
                data class UniversityCourseDeadline(
                    var deadline_date: String = "",
                    var university_course_id: Int = 0
                )

                /**
                 * University for an application's course, reached through region down to country.
                 * url_alias and abbreviation default to empty strings.
                 */
                data class University(
                    var id: Int = 0,
                    var url_alias: String = "",
                    var name: String = "",
                    var abbreviation: String = "",
                    var region: Region = Region()
                ) {

                    /**
                     * When the JSON omits the region object, the default Region with an empty
                     * Country remains, so a chain such as university.region.country.name yields ""
                     * instead of failing.
                     */
                    data class Region(
                        var name: String = "",
                        var country: Country = Country()
                    ) {

                        /**
                         * Only the country name.
                         */
                        data class Country(
                            var name: String = ""
                        )
                    }
                }
            }
        }

        // Exam, undergraduate and visa profile, flattened into the user row with the prefix
        // user_profile_, so term is stored in column user_profile_term. Defaults are mixed: with
        // no gre_verbal_score in the JSON it reads null, but with no ug_backlogs it reads 0.
        // Unlike its siblings, this is a plain class, so it has no generated equals, hashCode,
        // copy or toString and compares by identity.
        class UserProfile(
            var user_id:Int = 0,
            var term:String?="",
            var year:String?="",
            var gre_appeared:Any? = null,
            var gre_date:Any?=null,
            var gre_verbal_score:Int?=null,
            var gre_quant_score:Int?=null,
            var grad_verbal_score:Int?=null,
            var grad_quant_score:Int?=null,
            var grad_total:String?=null,
            var grad_exam_key:Int?=null,
            var en_exam_key:Any?=null,
            var en_exam_score:String?="",
            var en_exam_date:Any?=null,
            var en_exam_reading_score:Any?=null,
            var en_exam_writing_score:Any?=null,
            var en_exam_listening_score:Any?=null,
            var en_exam_speaking_score:Any?=null,
            var ug_institute_id:Int=0,
            var ug_course_id:Int =0,
            var ug_score_key:Int = 0,
            var ug_score:Double?=0.0,
            var ug_backlogs:Int?=0,
            var work_experience_months:Int=0,
            var tpp_key:Int =0,
            var interested_course_group_id:Int?=null,
            var interested_countries_id:Any?=null,
            var dream_university_id:Int=0,
            var final_university_course_id:Int?=null,
            var visa_consulate_id:Int?=null,
            var visa_status:Int? = 0,
            var community:Any?= null,
            var finance:Int =0,
            var comments:Any?=null,
            var profile_views:Int = 0,
            var updated_at:String = "",
            var visa_consulate:VisaConsulate? = null,
            val interested_course_group:InterestedCourseGroup? = InterestedCourseGroup(),
            val final_university_course:FinalUniversityCourse? = FinalUniversityCourse(),
            val dream_university:DreamUniversity? = DreamUniversity(),
            var undergrad_course:UndergradCourse? = UndergradCourse(),
            var undergrad_institute:UndergradInstitute? = UndergradInstitute(),

            var gre_score:String = "",
            var en_exam_format:String = "",
            var ug_score_format:String? = "",
            var tpp_text:String = "",
            var work_experience_text:String = "",
            var undergrad_details:String = "",
            var visa_status_text:String = ""
        ) {
                // Both fields are nullable, and the parent's visa_consulate itself defaults to
                // null, so reaching consulate_city needs two null checks.
                data class VisaConsulate (
                        var consulate_city:String?=null,
                        var country:String?=null
                )


                // Final course together with its university. university_id and course_id sit
                // beside the nested course and university objects, whose ids are filled separately
                // from the JSON.
                data class FinalUniversityCourse(
                        var university_id: Int =0,
                        var course_id: Int =0,
                        var id: Int =0,
                        var course: Course = Course(),
                        var university: University = University()
                ){
                    /**
                     * Name and id of the final course, which default to "" and 0 when absent.
                     */
                    data class Course (
                            var name: String="",
                            var id: Int=0

                    )


                    /**
                     * bg_image is stored as the string given, or as an empty string when the JSON
                     * omits it.
                     */
                    data class University (
                            var id: Int=0,
                            var url_alias: String="",
                            var name: String="",
                            var abbreviation: String="",
                            var bg_image: String=""
                    )
                }


                // Course group of interest. course_category_id and course_category.url_alias are
                // independent fields, both taken from the JSON.
                data class InterestedCourseGroup(
                        var name: String ="",
                        var course_category_id: Int =0,
                        var course_category: CourseCategory = CourseCategory()
                ){
                    /**
                     * Only the category's url_alias is kept.
                     */
                    data class CourseCategory(
                            var url_alias: String="")

                }

            // Same fields as FinalUniversityCourse.University plus region, which is typed Any? and
            // so left as whatever Gson parses. This is a distinct type from the DreamUniversity
            // classes of the two undergrad profiles.
            data class DreamUniversity(
                var id: Int = 0,
                var url_alias: String = "",
                var name: String = "",
                var abbreviation: String = "",
                var bg_image: String = "",
                var region: Any?=null)

            // name is nullable with an empty-string default, so a missing key gives "" while an
            // explicit JSON null gives null.
            data class UndergradCourse(
                var name: String? = ""
            )

            // Institute name and city are nullable strings, with the same missing-versus-null
            // split as UndergradCourse.
            data class UndergradInstitute(
                var name: String? = "",
                var institute_city: String? = ""
            )
        }

        /**
         * Every UndergradUserProfile parameter has a default, so Kotlin also emits a no-argument
         * constructor. Its equals and hashCode cover every property, and all but two of them are vars.
         * Changing a field after the object is put in a HashSet or used as a HashMap key changes its
         * hash, so lookups can then miss it.
         */
        // A student's test scores, course choices and related profile fields.
        data class UndergradUserProfile(
                var id: Int = 0,
                var user_id: Int = 0,
                var sat_appeared: Boolean = false,
                var sat_maths_score: Int? = null,
                var sat_read_write_score: Int? = null,
                var sat_essay_score: Int? = null,
                var sat_subject1_score: Int? = null,
                var sat_subject2_score: Int? = null,
                var act_composite_score: Int? = null,
                var act_appeared: Boolean = false,
                var act_writing_score: Int? = null,
                var board: String = "",
                var grade: Int = 0,
                var high_school_score: String? = null,
                var institute_id: String = "",
                var is_topper: Any? = null,
                var is_honoured: Any? = null,
                var interested_course_group: InterestedCourseGroup? = null,
                var interested_course_category_id: Int? = null,
                var dream_university_id: Int = 0,
                var term: String = "",
                var year: String = "",
                var lor_interaction_score: Any? = null,
                var lor_performance_score: Any? = null,
                var essay_common_app_score: Any? = null,
                var essay_writing_score: Any? = null,
                var essay_personality_score: Any? = null,
                var curricular_achievements_score: Any? = null,
                var curricular_weeks: Any? = null,
                var skill_achievements_score: Any? = null,
                var skill_years: Any? = null,
                var work_exp_weeks: Any? = null,
                var work_exp_contribution: Any? = null,
                var interested_course_group_id: Int = 0,
                var sat_appeared_date: Any? = null,
                var act_appeared_date: Any? = null,
                var additional_certificate: Any? = null,
                var step: Int = 0,
                var score: Any? = null,
                var toefl_score: Int? = null,
                var toefl_appeared: Boolean = false,
                var toefl_appeared_date: Any? = null,
                var ielts_score: Any? = null,
                var ielts_appeared: Boolean = false,
                var ielts_appeared_date: Any? = null,
                var finance: Int = 0,
                var created_at: String = "",
                var updated_at: String = "",
                val final_university_course: FinalUniversityCourse? = null,
                var final_university_course_id: Int? = null,
                val dream_university: DreamUniversity? = null,
                var institute: Institute? = null,
                var interested_course_category: String = "",
                var total_sat_score: Int = 0,
                var total_sat_score_round: Int = 0,
                var sat_points: Double = 0.0,
                var highest_test_score_exam: String = "",
                var highest_test_score: Int? = null,
                var highest_eng_test_exam: String = "",
                var highest_eng_test_score: Any? = null
        ) {
            // The parent's interested_course_group defaults to null, so an absent key yields null
            // rather than an empty group. This differs from UndergradUserProfiles, where an empty
            // instance is used.
            data class InterestedCourseGroup(

                var name: String = "",

                var course_category_id: Int = 0,

                var course_category: CourseCategory = CourseCategory()
            ) {

                /**
                 * Only url_alias, the same shape as the two other CourseCategory classes in this
                 * model but a separate type.
                 */
                data class CourseCategory(

                    var url_alias: String = ""
                )
            }

            // The parent holds this as a val defaulting to null. Gson still assigns it by
            // reflection during parsing, while Kotlin code cannot reassign it after construction.
            data class FinalUniversityCourse(
                    var university_id: Int = 0,
                    var course_id: Int = 0,
                    var id: Int = 0,
                    var course: Course = Course(),
                    var university: University = University()
            ) {
                /**
                 * Name and id of the final course.
                 */
                data class Course(
                        var name: String = "",
                        var id: Int = 0
                )

                /**
                 * University of the final course, with bg_image kept as the raw string.
                 */
                data class University(
                        var id: Int = 0,
                        var url_alias: String = "",
                        var name: String = "",
                        var abbreviation: String = "",
                        var bg_image: String = ""
                )
            };

            // city_id and city are untyped, so a numeric city_id such as 12 arrives from Gson as
            // the Double 12.0. It must be converted before use as an Int.
            data class Institute(
                    var name: String = "",
                    var city_id: Any? = null,
                    var city: Any? = null
            )
            {

            };

            // The parent holds this as a nullable val defaulting to null, while its
            // dream_university_id is a non-null Int defaulting to 0. The two are filled
            // independently.
            data class DreamUniversity(
                var id: Int = 0,
                var url_alias: String = "",
                var name: String = "",
                var abbreviation: String = "",
                var bg_image: String = "",
                var region: Any? = null
            )
        }

        // Second undergrad profile, read from the plural key undergrad_user_profiles and embedded
        // with the prefix undergrad_user_profiles_, so its id lands in column
        // undergrad_user_profiles_id next to undergrad_user_profile_id. Many scores here are
        // non-null Ints defaulting to 0 where UndergradUserProfile uses null. With no
        // sat_maths_score in the JSON, this class reads 0 and the singular one reads null, so 0
        // here cannot mark an absent score. Its nested objects default to empty instances, not
        // null.
        data class UndergradUserProfiles(
            var id: Int = 0,
            var user_id: Int = 0,
            var sat_appeared: Boolean = false,
            var sat_maths_score: Int = 0,
            var sat_read_write_score: Int = 0,
            var sat_essay_score: Int = 0,
            var sat_subject1_score: Int = 0,
            var sat_subject2_score: Int = 0,
            var act_composite_score: Any? = null,
            var act_appeared: Boolean = false,
            var act_writing_score: Any? = null,
            var board: String = "",
            var grade: Int = 0,
            var high_school_score: String = "",
            var institute_id: String = "",
            var is_topper: Any? = null,
            var is_honoured: Any? = null,
            var interested_course_group: InterestedCourseGroup? = InterestedCourseGroup(),
            var interested_course_category_id: Int? = 0,
            var dream_university_id: Int = 0,
            var term: String = "",
            var year: String = "",
            var lor_interaction_score: Any? = null,
            var lor_performance_score: Any? = null,
            var essay_common_app_score: Any? = null,
            var essay_writing_score: Any? = null,
            var essay_personality_score: Any? = null,
            var curricular_achievements_score: Any? = null,
            var curricular_weeks: Any? = null,
            var skill_achievements_score: Any? = null,
            var skill_years: Any? = null,
            var work_exp_weeks: Any? = null,
            var work_exp_contribution: Any? = null,
            var additional_certificate: Any? = null,
            var step: Int = 0,
            var score: Any? = null,
            var toefl_score: Int = 0,
            var toefl_appeared: Boolean = false,
            var interested_course_group_id: Int = 0,
            var toefl_appeared_date: Any? = null,
            var ielts_score: Any? = null,
            var ielts_appeared: Boolean = false,
            var ielts_appeared_date: Any? = null,
            var finance: Int = 0,
            var created_at: String = "",
            var updated_at: String = "",
            var final_university_course_id: Int? = null,
            var final_university_course: FinalUniversityCourse? = FinalUniversityCourse(),
            var dream_university: DreamUniversity? = DreamUniversity(),
            var sat_appeared_date: Any? = null,
            var act_appeared_date: Any? = null,
            var institute: Institute? = Institute(),
            var interested_course_category: String = "",
            var total_sat_score: Int = 0,
            var total_sat_score_round: Int = 0,
            var sat_points: Double = 0.toDouble(),
            var highest_test_score_exam: String = "",
            var highest_test_score: Int = 0,
            var highest_eng_test_exam: String = "",
            var highest_eng_test_score: Int = 0
        ) {
            // The parent's interested_course_group defaults to an empty instance here, yet
            // interested_course_category_id beside it stays nullable.
            data class InterestedCourseGroup(
                    var name: String = "",
                    var course_category_id: Int = 0,
                    var course_category: CourseCategory = CourseCategory()) {
                /**
                 * Only url_alias.
                 */
                data class CourseCategory(
                        var url_alias: String = ""
                )
            }

            // The parent's final_university_course defaults to an empty instance, while
            // final_university_course_id defaults to null. An object with id 0 can therefore sit
            // beside a null id.
            data class FinalUniversityCourse(
                    var university_id: Int = 0,
                    var course_id: Int = 0,
                    var id: Int = 0,
                    var course: Course = Course(),
                    var university: University = University()) {
                /**
                 * Name and id of the final course.
                 */
                data class Course(
                        var name: String = "",
                        var id: Int = 0)

                /**
                 * Same shape as the other FinalUniversityCourse.University classes, but a separate
                 * type, so values must be copied field by field to move between them.
                 */
                data class University(
                        var id: Int = 0,
                        var url_alias: String = "",
                        var name: String = "",
                        var abbreviation: String = "",
                        var bg_image: String = "")
            }

            // city_id and city are untyped. The parent's institute defaults to an Institute with
            // an empty name rather than null.
            data class Institute(
                var name: String = "", var city_id: Any? = null,
                var city: Any? = null
            )

            // region is left untyped. The parent's dream_university_id and this id are filled
            // independently.
            data class DreamUniversity(
                var id: Int = 0, var url_alias: String = "", var name: String = "", var abbreviation: String = "",
                var bg_image: String = "", var region: Any? = null
            )
        }

        // Course related to the user, kept as a list on User. Fields mix non-null and nullable
        // defaults: points and level read 0 when absent, while credits, tuition_fee and duration
        // read null. is_stem is a nullable Boolean, so it has three states, and is_published is
        // kept as an Int.
        data class RelatedUniversityCourse(
            var id: Int = 0,
            var university_id: Int = 0,
            var course_id: Int = 0,
            var points: Int = 0,
            var is_stem: Boolean? = null,
            var level: Int = 0,
            var credits: Int? = null,
            var degree: String? = null,
            var program_url: String? = null,
            var data: String? = null,
            var is_published: Int = 0,
            var university: University = University(),
            var course: Course = Course(),
            var tuition_fee: Int? = null,
            var duration: Int? = null,
            var rank: Any? = null,
            var institute_id: Any? = null,
            var school_id: Any? = null,
            var average_salary: Any? = null,
            var university_course_name: Any? = null,
            var admin_user_id: Any? = null
        ) {
            /**
             * Adds logo and is a separate type from the University classes nested under
             * applications and final courses.
             */
            data class University(
                var id: Int = 0,
                var name: String = "",
                var logo: String = "",
                var abbreviation: String = "",
                var url_alias: String = ""
            )
            /**
             * Id and name of the related course.
             */
            data class Course(
                var id: Int = 0,
                var name: String = ""
            )
        }
    }
}
