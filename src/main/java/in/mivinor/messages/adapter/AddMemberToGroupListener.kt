package `in`.mivinor.messages.adapter

/**
 * Told which group the user picked to add someone to.
 */
interface AddMemberToGroupListener {
    fun OnSelectConversation(conversationId: String, isOfficial: Boolean, conversationName: String)
}
