/*
 * Holds one scholarship as filled by ScholarshipFragment's parser, with empty or zero defaults for
 * fields it may leave unset, such as universityLogo and countryId.
 */
package `in`.mivinor.undergradcollegefinder.`object`

class UgScholarshipObject(
    var id: Int? = null,
    var universityLogo: String = "",
    var amount: String = "",
    var scholarshipType: Int = 0,
    var scholarshipLevel: Int = 0,
    var country: String = "",
    var countryId: Int = 0,
    var deadline: String = "",
    var scholarshipName: String = "",
    var scholarshipProviders: Int = 0,
    var url_alias: String = "", var offeredBy: String = ""
)
