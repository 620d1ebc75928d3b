/*
 * Shows searched or suggested groups as rows with a background image, name and member count, and
 * turns a tap into a launch of GroupInviteActivity. onBindViewHolder reads the group at the row's
 * position from the list passed in. It picks between a network load and a local default image, and
 * it sets a click handler that carries that group's id and name as intent extras. The adapter
 * keeps a reference to the caller's mutable list, so the caller can change the rows shown.
 */
package `in`.mivinor.messages.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import `in`.mivinor.R
import `in`.mivinor.messages.view.activity.GroupInviteActivity
import `in`.mivinor.network.Urls
import `in`.mivinor.utils.Util

/**
 * Rows of found or suggested groups. A tap opens the group's invite screen, from where the user
 * can join it.
 */
class GroupSearchAdapter(private val context: Context, private val groups: MutableList<GroupSearch>) :
        RecyclerView.Adapter<GroupSearchAdapter.GroupSearchViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupSearchViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_group_search, parent, false)
        return GroupSearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupSearchViewHolder, position: Int) {
        val group = groups[position]
        holder.name.text = group.name
        // The count goes through a string resource, so its format argument takes memberCount; a
        // group with 0 members still shows the resource text with 0.
        holder.members.text = context.getString(R.string.group_search_members, group.memberCount)
        // Same rule as the similar-groups cards: only a valid image name is loaded.
        if (Util.isValidImageName(group.bgImage)) {
            // The error image is the same default as the placeholder, so a failed download looks
            // the same as a group with no image.
            Glide.with(context).load(Urls.GROUP_BG_IMAGE + group.bgImage)
                    .placeholder(R.drawable.default_university_image)
                    .error(R.drawable.default_university_image)
                    .into(holder.image)
        } else {
            // Set explicitly because a reused holder may still show the previous group's picture.
            holder.image.setImageResource(R.drawable.default_university_image)
        }
        // The id and name go in as extras under "groupId" and "groupName"; a null id or name is
        // stored as null.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, GroupInviteActivity::class.java)
            intent.putExtra("groupId", group.firestoreGroupId)
            intent.putExtra("groupName", group.name)
            context.startActivity(intent)
        }
    }

    /**
     * The size is read from the caller's list on each call, so rows it adds show up once the
     * adapter is notified.
     */
    override fun getItemCount(): Int = groups.size

    class GroupSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.group_search_item_image)
        val name: TextView = itemView.findViewById(R.id.group_search_item_name)
        val members: TextView = itemView.findViewById(R.id.group_search_item_members)
    }
}
