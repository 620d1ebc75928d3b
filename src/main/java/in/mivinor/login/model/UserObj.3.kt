package `in`.mivinor.login.model

class UserObj {

    /**
     * User is not a data class, so its instances compare by reference.
     */
    class User {

        var id: Int = 0
        var name: String? = null
        var city_id: Int = 0

        /**
         * Only to_date is nullable, so a missing end date reads as null while other unset fields
         * read as 0 or "". Equality and copy() cover every field, including the nested data
         * classes.
         */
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

            data class JobPosition(
                    var id: Int = 0,
                    var title: String = ""
            )

            /**
             * industry is typed Any?, so readers must type-check it before use.
             */
            data class Organization(
                    var id: Int = 0,
                    var name: String = "",
                    var industry: Any? = null
            )
        }



        data class Extracurricular(
                var id: Int = 0,
                var user_id: Int = 0,
                var title: String = "",
                var details: Details = Details(),
                var type: Int = 0) {

            data class Details(
                    var description: String = ""
            )
        }
    }
}
