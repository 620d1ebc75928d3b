/*
 * Groups compile-time constants: font file paths, collection and field key names, notification
 * channel ids and names, numeric screen codes, and the text for a feature announcement. Every
 * entry is a const val, so its value is copied into each use at compile time.
 */
package `in`.mivinor.utils

object AppConstant {

    const val SECURITY_TOKEN = "YOUR_SECURITY_TOKEN"
    /**
     * File names differ in case (muli_bold against Muli-Italic), so each string must match its
     * file name exactly.
     */
    const val BOLD_FONT = "fonts/muli_bold.ttf"
    const val ITALIC_FONT = "fonts/Muli-Italic.ttf"
    const val REGULAR_FONT = "fonts/muli_regular.ttf"
    const val SEMI_BOLD_FONT = "fonts/muli_semibold.ttf"

    /**
     * Used as collection names; changing one makes the code read and write a different collection.
     */
    const val USERS_COLLECTION = "Users"
    const val CONVERSATION_COLLECTION = "Conversation"
    const val MESSAGES_COLLECTION = "Messages"
    const val SPAM_COLLECTION = "SpamMessages"
    const val THRESHOLD_SPAM_COUNT = 3
    const val MESSAGES_TABCODE = "tabCode"

    const val TIMESTAMP = "timestamp"
    const val UUID = "uuid"
    const val USER_ID = "user_id"
    const val USER_NAME = "user_name"
    const val USER_NICKNAME = "user_nickname"
    const val HALT_IN_TYPING = 500L
    const val UPDATE_TIME = "updated_at"
    const val GROUP_MEMBERS = "group_members"
    const val channelGeneralId = "channel_general"
    const val channelGeneralName = "General"

    const val channelchatId = "channel_chat"
    const val channelchatName = "Groups & Chats"

    /**
     * Codes in this block reuse numbers from the Fragment_ block below (3, 5, 6, 7, 8 and 9), so
     * values from the two blocks must not be mixed in one comparison.
     */
    const val FRAG_CONVERSATIONS = 3
    const val FRAG_FIND_PROFILES = 5
    const val FRAG_SIMILAR_PROFILES = 6
    const val FRAG_SIMILAR_APPLICANTS = 7
    const val FRAG_APPLICATION_STATUSES = 8
    const val FRAG_ARTICLES = 9
    const val FRAG_UNIVERSITY_APPLICATION = 11
    const val FRAG_EDUCATION_SERVICE = 12



    /**
     * Sign-up step codes run from 1 through 9, with RegisterNewUser at 10, and each value is
     * distinct within this block.
     */
    const val Fragment_OTPConfirmation = 1
    const val Fragment_LinkedinLoginPage = 2
    const val Fragment_CityPhone = 3
    const val Fragment_Signup_First = 4
    const val Fragment_Profile_Pic_Gender = 5
    const val Fragment_EmailCheck = 6
    const val Fragment_UserType = 7
    const val Fragment_DesiredCountries = 8
    const val Fragment_NickName_DOB = 9
    const val RegisterNewUser = 10

    // Chat with Mivinor support
    const val MIVINOR_SUPPORT_UUID = "81c91867-2799-4422-9679-926bd3debbc4"
    const val ZOHO_BOT_ACCESS_KEY = "YOUR_ZOHO_BOT_ACCESS_KEY"
    const val ZOHO_BOT_APP_KEY = "YOUR_ZOHO_BOT_APP_KEY"


    // Text Content For New Feature
    const val NEW_FEATURE_INTRO_TITLE = "New Mivinor GRE Prep feature Unlocked!"

    /**
     * An HTML fragment joined from literals, so the result is still a compile-time constant; line
     * breaks come only from the br tags.
     */
    const val NEW_FEATURE_CONTENT = "<br>" +
            "Introducing Mivinor GRE Prep !<br>" +
            "<br>" +
            "* <b>Official University Groups</b> for reliable discovery and access to peers who " +
            "are applying or planning for any university. Mark a university on your profile to get access to official groups instantly" +
            " <br><br>" +
            "* <b>User Created Group</b> - Need to discuss about something more focused, " +
            "then make your own group and get other Yocketers to join you there. So," +
            " \"MS Application 2019\" or \"GRE Prep Tricks\" - manage it all on Mivinor."

}
