/*
 * Plain holder for one mail service option's name, text, condition, amount and two flags.
 */
package `in`.mivinor.transcript.model

data class MailServiceProvider(
    var name : String = "",
    var text : String = "",
    var condition : String = "",
    var amount : Int = 0,
    var isProdigy : Boolean = false,
    var isUpcountry : Boolean = false
)
