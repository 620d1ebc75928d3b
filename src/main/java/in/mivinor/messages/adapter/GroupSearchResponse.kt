package `in`.mivinor.messages.adapter

import com.google.gson.annotations.SerializedName

/**
 * Group search reply: {"items":[{firestore_group_id, bg_image, name, member_count}, ...]}.
 */
class GroupSearchResponse(
        @SerializedName("items") val items: MutableList<GroupSearch>
)
