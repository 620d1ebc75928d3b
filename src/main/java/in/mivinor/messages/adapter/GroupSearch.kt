package `in`.mivinor.messages.adapter

import com.google.gson.annotations.SerializedName

/**
 * One group in the search and suggestion lists. Gson fills it from the search reply; the
 * suggestions are copied into it by GroupSearchActivity.
 */
data class GroupSearch(
        @SerializedName("firestore_group_id") val firestoreGroupId: String?,
        @SerializedName("bg_image") val bgImage: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("member_count") val memberCount: Int
)
