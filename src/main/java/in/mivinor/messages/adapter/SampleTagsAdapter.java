/*
 * Shows sample tags as toggleable chips whose look follows each Tag's selected flag: orange with
 * white text when selected, grey border with grey text otherwise. A tap flips that flag on the Tag
 * object in the caller's list, reports the tag text to SampleTagClickListener and redraws the
 * whole list.
 */
package in.mivinor.messages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.messages.model.Tag;

import java.util.ArrayList;

public class SampleTagsAdapter extends RecyclerView.Adapter<SampleTagsAdapter.SampleTagsViewHolder> {
    private ArrayList<Tag> tags;
    private Context context;
    private SampleTagClickListener sampleTagClickListener;

    public SampleTagsAdapter(Context context, ArrayList<Tag> tags, SampleTagClickListener sampleTagClickListener) {
        this.tags = tags;
        this.context = context;
        this.sampleTagClickListener = sampleTagClickListener;
    }

    @NonNull
    @Override
    public SampleTagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_sample_tag, parent, false);
        return new SampleTagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SampleTagsViewHolder holder, final int position) {
        holder.text.setText(tags.get(position).getTag());
        // The Tag object from the list is captured, so a tap changes the caller's data in place
        // and the next bind draws from it.
        final Tag tag = tags.get(position);
        if (tag.isSelected()) {
            holder.text.setBackgroundResource(R.drawable.custom_button_orange);
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
        } else {
            holder.text.setBackgroundResource(R.drawable.custom_border_grey);
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.mivinor_gray3));
        }

        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches make the same listener call, so the listener is not told whether
                // the tag was selected or cleared and must read the Tag or track that itself.
                if (tag.isSelected()) {
                    tag.setSelected(false);
                    sampleTagClickListener.onClickSampleTag(tags.get(position).getTag());
                    // A full refresh rebinds every chip, so the tapped one picks up its new
                    // colours.
                    notifyDataSetChanged();
                } else {
                    tag.setSelected(true);
                    sampleTagClickListener.onClickSampleTag(tags.get(position).getTag());
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class SampleTagsViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public SampleTagsViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.list_item_tag);
        }
    }

    /**
     * Receives only the tag text, once per tap in either direction.
     */
    public interface SampleTagClickListener {
        void onClickSampleTag(String tag);
    }
}
