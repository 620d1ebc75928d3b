/*
 * Drives one RecyclerView in one of three fixed modes, sharing two caller-owned lists: members and
 * tag strings. The row count comes from the member list when it has entries and from the tag list
 * otherwise. Each bind checks the holder's class to decide which list it reads. Member rows and
 * tag suggestions report a tap through onClickListener.onSelect with one argument null, while chip
 * rows delete their own entry from the shared lists and redraw.
 */
package in.mivinor.messages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.messages.model.Member;

import java.util.List;

/**
 * One adapter with three row kinds chosen by mode. 1 gives removable chips, 2 gives member rows,
 * and any other value gives tag suggestions from taglist.
 */
public class MembersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MembersListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Caller-owned member list; chip taps remove entries from it in place, so the caller sees the
     * change.
     */
    private List<Member> list;
    onClickListener clickListener;
    /**
     * Caller-owned tag strings, also changed in place by chip taps.
     */
    private List<String> taglist;
    private int mode;

    public MembersListAdapter(Context context, List<Member> list, List<String> taglist, onClickListener clickListener, int mode) {
        this.list = list;
        this.taglist = taglist;
        this.context = context;
        this.mode = mode;
        this.clickListener = clickListener;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        View clickLayout;
        TextView init_icon, name, nickname;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.listItemSelector);
            init_icon = itemView.findViewById(R.id.init_icon);
            name = itemView.findViewById(R.id.university_name);
            nickname = itemView.findViewById(R.id.univ_state);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden and mode is fixed at construction, so every row uses
        // the same holder type.
        if (mode == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_member_chip, parent, false);
            return new SelectedMemberHolder(view);
        } else if (mode == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.university_list_item, parent, false);
            return new MemberViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_yocketer_mention, parent, false);
            return new TagViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The member is looked up only when the list has entries; with an empty member list it
        // stays null and rows draw from taglist instead.
        Member member = null;
        if (list != null && list.size() > 0)
            member = list.get(position);

        // The size check stops member rows from binding when the row count came from taglist.
        if (holder instanceof MemberViewHolder && list.size() > 0) {
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            memberHolder.name.setText(member.getName());
            memberHolder.nickname.setText(member.getNickname());

            // The circle shows the name's first character with its case unchanged.
            String initCapital = member.getName().substring(0, 1);
            memberHolder.init_icon.setText(initCapital);
            // Copied into an effectively final local so the anonymous listener can capture it.
            Member member_final = member;
            memberHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onSelect(member_final, null);
                }
            });
        }

        if (holder instanceof SelectedMemberHolder) {
            // A non-empty taglist takes precedence: the chip shows the tag at this position
            // followed by two spaces and "X" as the removal mark, e.g. "java  X".
            if (taglist.size() > 0) {
                ((SelectedMemberHolder) holder).tvMemberName.setText(taglist.get(position) + "  X");
            }else{
                ((SelectedMemberHolder) holder).tvMemberName.setText(member.getName() + "  X");
            }
            Member finalMember = member;
            ((SelectedMemberHolder) holder).tvMemberName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list != null && list.size() > 0){
                        list.remove(finalMember);
                    }
                    // The tag is removed at the holder's current adapter position, not the
                    // position captured at bind time.
                    if (taglist.size() > 0){
                        taglist.remove(holder.getAdapterPosition());
                    }
                    // A full refresh is used because the count has dropped and every later chip
                    // moves down one place.
                    notifyDataSetChanged();
                }
            });
        }

        // Tag suggestion rows always read taglist, at the same position used for the count.
        if(holder instanceof TagViewHolder){
            String tagName = taglist.get(position);
            ((TagViewHolder) holder).tvTagName.setText(tagName);
            ((TagViewHolder) holder).tvTagName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags are reported with a null member, the reverse of member rows, so the
                    // listener tells the two cases apart by which argument is null.
                    clickListener.onSelect(null,tagName);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: an empty member list with taglist ["a", "b"] gives 2 rows; a list of 3 members
        // gives 3 rows whatever taglist holds.
        return list != null && list.size() > 0 ? list.size() : taglist.size();
    }

    /**
     * Receives either a member with a null tag or a tag with a null member.
     */
    public interface onClickListener {
        void onSelect(Member member,String tag);
    }

    public class SelectedMemberHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName;

        public SelectedMemberHolder(@NonNull View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.memberName);

        }
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tvTagName;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTagName = itemView.findViewById(R.id.yocketer_suggestion);
        }
    }
}
