package `in`.mivinor.login.model

class UserObj {
    /**
     * These nested classes are not inner, so they hold no outer instance and
     * UserObj.User.UserProfile can be built directly.
     */
    class User {
        /**
         * Every parameter has a default, so on the JVM a no-argument constructor also exists. The
         * nested object fields start as fresh empty instances and can be read without a null check
         * unless something assigns null. visa_consulate is the exception and starts as null.
         * Fields typed Any? accept a value of any type.
         */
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
            var interested_course_group:InterestedCourseGroup? = InterestedCourseGroup(),
            var final_university_course:FinalUniversityCourse? = FinalUniversityCourse(),
            var dream_university:DreamUniversity? = DreamUniversity(),
            var undergrad_course:UndergradCourse? = UndergradCourse(),
            var undergrad_institute:UndergradInstitute? = UndergradInstitute(),

            var gre_score:String = "",
            var en_exam_format:String = "",
            var ug_score_format:String? = "",
            var tpp_text:String = "",
            var work_experience_text:String = "",
            var undergrad_details:String = "",
            var visa_status_text:String = ""
        )

    }

}
