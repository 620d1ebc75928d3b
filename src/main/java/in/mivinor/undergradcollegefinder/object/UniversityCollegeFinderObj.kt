package `in`.mivinor.undergradcollegefinder.`object`

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * The generated equals compares all sixteen fields, nested objects included, and the generated
 * copy is shallow. Fields typed Any? accept any value or null.
 */
data class UniversityCollegeFinderObj(
    var acceptance_ratio: Any? = 0.0,
    var average_annual_fee:Int= 0,
    var country_rank: Any? = null,
    var course_category: CourseCategory = CourseCategory(),
    var course_category_id: Int = 0,
    var enrollment: Any? = null,
    var hasScholarship: Int = 0,
    var institute_id: Any? = null,
    var ug_total_score: Double = 0.0,
    var university: University = University(),
    var university_id: Int = 0,
    var markedInterested: Int = 0,
    var chanceOfAdmit: Int = 0,
    var type: Int = 0,
    var score: String = "",
    var ugCollegeFinderUnivObj: UgCollegeFinderUnivObj = UgCollegeFinderUnivObj()
) {
    data class CourseCategory(
        var url_alias: String = ""
    )

    /**
     * Region is itself a data class, so equals compares it by value rather than by reference.
     */
    data class University(
        var data: String = "",
        var id: Int = 0,
        var logo: String = "",
        var name: String = "",
        var region: Region = Region(),
        var university_course_deadlines: String = "" ,
        var url_alias:String = ""
    ){

        data class Region(
            var name: String = ""
        )
        /**
         * Pairs a deadline date, kept as raw text, with the id of the university it belongs to.
         */
        data class UniversityCourseDeadline(
            var deadline_date: String = "",
            var university_id: Int = 0
        )
    }
}
