package `in`.mivinor.login.model

class UserObj {

    class User {
        private var id:Int = 0
        private var updated_at: String? = null
        /**
         * Every parameter has a default, so these data classes can be built with no arguments.
         */
        data class Publication(var id: Int = 0, var user_id: Int = 0,
            var title: String = "", var details: Details = Details(),var type: Int = 0){
            data class Details(var description:String="",var level:Int=0)
        }
        data class Project(var id: Int = 0, var user_id: Int = 0,
            var title: String = "", var details: Details = Details(), var type: Int = 0){
            /**
             * A separate type from Publication.Details despite the shared name.
             */
            data class Details(var team_size: String = "", var duration: String = "",
                               var description: String = "", var project_link: String = "")
        }

        /**
         * decision_date alone defaults to null instead of an empty string, so a missing decision
         * stays distinguishable.
         */
        data class ApplicationStatuse(var user_id: Int = 0, var university_course_id: Int = 0, var status: Int = 0, var applied_date: String = "",
                                 var comments: String = "", var updated_at: String = "",
                                 var university_course: UniversityCourse = UniversityCourse(), var status_text: String = "",
                                 var decision_date:String? = null)

    }


}
