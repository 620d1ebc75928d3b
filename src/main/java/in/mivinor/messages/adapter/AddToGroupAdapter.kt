/*
 * Turns a fixed list of conversations into tappable rows. onCreateViewHolder inflates the row
 * layout, GroupViewHolder looks up its three views once per row view, and onBindViewHolder fills
 * them from the conversation at the row's position. The adapter only reads the list, and it sends
 * no change notifications. The click handler set while binding captures that row's conversation,
 * so a tap reports that row's id, official flag and name to the listener.
 */
package `in`.mivinor.messages.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import `in`.mivinor.R
import `in`.mivinor.messages.model.Conversation
import `in`.mivinor.network.Urls
import `in`.mivinor.utils.Util

/**
 * The user's groups; a tap hands the picked group to the listener.
 */
class AddToGroupAdapter(private val context: Context, private val conversations: List<Conversation>,
                        private val listener: AddMemberToGroupListener) :
        RecyclerView.Adapter<AddToGroupAdapter.GroupViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are honoured.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_add_to_group, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val conversation = conversations[position]
        holder.name.text = conversation.getName()
        holder.description.text = conversation.getDescription()
        // Official groups carry a logo; the others show the plain group icon, as in the chat list.
        if (conversation.isOfficial() && Util.isValidImageName(conversation.getLogo())) {
            Glide.with(context).load(Urls.GROUP_LOGO + conversation.getLogo()).placeholder(R.drawable.chat_bg).into(holder.logo)
        } else {
            holder.logo.setImageResource(R.drawable.users)
        }
        // The handler is replaced on every bind because holders are reused; otherwise a recycled
        // row would report the conversation it showed earlier.
        holder.itemView.setOnClickListener {
            listener.OnSelectConversation(conversation.getId(), conversation.isOfficial(), conversation.getName())
        }
    }

    override fun getItemCount(): Int = conversations.size

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logo: ImageView = itemView.findViewById(R.id.add_to_group_item_logo)
        val name: TextView = itemView.findViewById(R.id.add_to_group_item_name)
        val description: TextView = itemView.findViewById(R.id.add_to_group_item_desc)
    }
}
