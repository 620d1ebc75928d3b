/*
 * Shows user search results in a RecyclerView with a fixed header row at position 0 and one row
 * per NamesModel after it, so adapter positions are one ahead of list indexes. getItemViewType
 * marks the header with type 99. onCreateViewHolder inflates the header or the row layout by that
 * type. onBindViewHolder fills either the header text or a row whose tap opens a chat screen or
 * another user's profile. The caller's list is kept by reference and read on every bind.
 */
package in.mivinor.findprofiles;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.messages.view.activity.GroupChatActivity;

import java.util.List;

public class AdapterName extends RecyclerView.Adapter<AdapterName.myViewHolder>{

    private Context context;
    private List<NamesModel> list;

    public AdapterName(Context context, List<NamesModel> list){
        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        if (i == 99)
            view = LayoutInflater.from(context).inflate(R.layout.applicants_helptext,viewGroup,false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.university_list_item,viewGroup,false);

        return new myViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; for example, with two results, positions 1 and 2 are rows
        // and map to list indexes 0 and 1.
        if (position == 0)
            return 99;
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHolder myViewHolder, int i) {
        if (i == 0) {
            myViewHolder.helpText.setText("Search results");
        } else {
            // Subtracting one undoes the header offset; i is at least 1 here because position 0
            // took the other branch.
            final NamesModel namesModel = list.get(i-1);
            myViewHolder.nameTv.setText(namesModel.getName());
            myViewHolder.nicknameTv.setText(namesModel.getNickname());
            // An empty name clears initialTv so a recycled holder shows no earlier initial.
            if (!namesModel.getName().isEmpty()) {
                String name_init = namesModel.getName().substring(0, 1);
                myViewHolder.initialTv.setText(name_init);
            } else {
                myViewHolder.initialTv.setText("");
            }
            myViewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user with id 7 opens GroupChatActivity with fixed extras instead of a
                    // profile; every other id opens OthersProfileActivity with the row's id as a
                    // string, uuid, name and nickname.
                    if (namesModel.getId() == 7) {
                        Intent intent = new Intent(context, GroupChatActivity.class);
                        intent.putExtra("yocketerUUID", "81c91867-2799-4422-9679-926bd3debbc4");
                        intent.putExtra("conversation_name", "Mivinor Support");
                        intent.putExtra("group", false);
                        // The new-task flag is needed because context need not be an Activity;
                        // FindByName builds this adapter with getBaseContext().
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, OthersProfileActivity.class);
                        intent.putExtra("user_id", String.valueOf(namesModel.getId()));
                        intent.putExtra("uuid", namesModel.getUuid());
                        intent.putExtra("user_name", namesModel.getName());
                        intent.putExtra("user_nickname", namesModel.getNickname());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty result list still shows a single row, the
        // header.
        return list.size()+1;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder{

        TextView nameTv, nicknameTv, initialTv, helpText;
        View clickLayout;

        public myViewHolder(@NonNull View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.listItemSelector);
            nameTv = (TextView) itemView.findViewById(R.id.university_name);
            nicknameTv = (TextView) itemView.findViewById(R.id.univ_state);
            initialTv = (TextView) itemView.findViewById(R.id.init_icon);
            helpText = (TextView)itemView.findViewById(R.id.adapterHelpText);
        }
    }

}
