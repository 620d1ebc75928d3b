/*
 * Holds one result set of universities sorted into three buckets (ambitious, safe and target),
 * each a list of entries that pair a university with its fee, rank, score and course category. The
 * three bucket types repeat the same nested shape, but each bucket declares its own classes, and
 * they differ in which fields are nullable or typed as Any?. Every class implements Serializable,
 * and every property has a default, so any object can be built with no arguments.
 */
package `in`.mivinor.undergradcollegefinder.`object`

import java.io.Serializable

/**
 * Each bucket defaults to an empty list. Data class equality compares all three lists element by
 * element.
 */
data class UgCollegeFinderUnivObj(
    var ambitious: List<Ambitiou> = listOf(),
    var safe: List<Safe> = listOf(),
    var target: List<Target> = listOf()
) : Serializable {
    /**
     * Unlike the other buckets, acceptance_ratio here defaults to the Int 0 rather than the Double
     * 0.0, so code reading it must accept either numeric type.
     */
    data class Ambitiou(
        var acceptance_ratio: Any? = 0,
        var average_annual_fee: Int = 0,
        var country_rank: Int? = null,
        var course_category: CourseCategory = CourseCategory(),
        var course_category_id: Int = 0,
        var enrollment: Int? = null,
        var hasScholarship: Int = 0,
        var markedInterested: Int = 0,
        var institute_id: Any? = null,
        var ug_total_score: Double = 0.0,
        var university: University = University(),
        var university_id: Int = 0
    ) : Serializable {
        data class CourseCategory(
            var url_alias: String = ""
        ) : Serializable

        /**
         * Each bucket's nested classes are distinct types, so an Ambitiou.University cannot be
         * assigned to a Safe or Target field without copying it field by field.
         */
        data class University(
            var `data`: String =  "",
            var id: Int = 0,
            var logo: String = "",
            var name: String = "",
            var region: Region = Region(),
            var university_course_deadlines: List<UniversityCourseDeadline> = listOf(),
            var url_alias: String = ""
        ) : Serializable {
            data class Region(
                var name: String = ""
            ) : Serializable

            data class UniversityCourseDeadline(
                var deadline_date: String? = null,
                var university_id: Int = 0
            ) : Serializable
        }
    }

    /**
     * country_rank and enrollment are Any? here, so callers must check their runtime type before
     * using them as numbers.
     */
    data class Safe(
        var acceptance_ratio: Any? = 0.0,
        var average_annual_fee: Int = 0,
        var country_rank: Any? = null,
        var course_category: CourseCategory = CourseCategory(),
        var course_category_id: Int = 0,
        var enrollment: Any? = null,
        var hasScholarship: Int = 0,
        var markedInterested: Int = 0,
        var institute_id: Any? = null,
        var ug_total_score: Double = 0.0,
        var university: University = University(),
        var university_id: Int = 0
    ): Serializable {
        data class CourseCategory(
            var url_alias: String = ""
        ): Serializable

        data class University(
            var `data`: String =  "",
            var id: Int = 0,
            var logo: String = "",
            var name: String = "",
            var region: Region = Region(),
            var university_course_deadlines: List<UniversityCourseDeadline> = listOf(),
            var url_alias: String = ""
        ): Serializable {
            data class Region(
                var name: String = ""
            ): Serializable

            data class UniversityCourseDeadline(
                var deadline_date: String = "",
                var university_id: Int = 0
            ): Serializable
        }
    }

    data class Target(
        var acceptance_ratio: Any? = 0.0,
        var average_annual_fee: Int = 0,
        var country_rank: Int = 0,
        var course_category: CourseCategory = CourseCategory(),
        var course_category_id: Int = 0,
        var enrollment: Int = 0,
        var hasScholarship: Int = 0,
        var markedInterested: Int = 0,
        var institute_id: Any? = null,
        var ug_total_score: Double = 0.0,
        var university: University = University(),
        var university_id: Int = 0
    ): Serializable {
        data class CourseCategory(
            var url_alias: String = ""
        ): Serializable

        data class University(
            var `data`: String =  "",
            var id: Int = 0,
            var logo: String = "",
            var name: String = "",
            var region: Region = Region(),
            var university_course_deadlines: List<UniversityCourseDeadline?> = listOf(),
            var url_alias: String = ""
        ): Serializable {
            data class Region(
                var name: String = ""
            ): Serializable

            data class UniversityCourseDeadline(
                var deadline_date: String? = null,
                var university_id: Int = 0
            ): Serializable
        }
    }
}
