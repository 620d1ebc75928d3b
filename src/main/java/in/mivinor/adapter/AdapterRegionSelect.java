/*
 * Drives a checkbox list of regions in a RecyclerView and gathers the ticked rows in
 * checkedRegions, which getCheckedRegions hands out. Each UniversityRowItem's selected flag is the
 * checkbox state that survives recycling: binding restores the box from that flag, and the
 * listener keeps the flag and the list in step.
 */
package in.mivinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.UniversityRowItem;

import java.util.ArrayList;

public class AdapterRegionSelect extends RecyclerView.Adapter<AdapterRegionSelect.ViewHolderRegionSelect> {

    ArrayList<UniversityRowItem> regionList;

    /**
     * Starts empty and is filled only by checkbox changes; contains and remove rely on
     * UniversityRowItem's equals.
     */
    ArrayList<UniversityRowItem> checkedRegions = new ArrayList<>();

    Context context;

    public AdapterRegionSelect(Context context, ArrayList<UniversityRowItem> regionList) {
        this.context = context;
        this.regionList = regionList;
    }

    @NonNull
    @Override
    public ViewHolderRegionSelect onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderRegionSelect(LayoutInflater.from(context).inflate(R.layout.region_select_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderRegionSelect holder, int position) {
        final UniversityRowItem rowItem = regionList.get(position);
        // The listener is replaced before setChecked so that a recycled holder's old listener,
        // still tied to its previous row, cannot receive the change made while binding this row.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds the row once and marks it selected. Unchecking removes it and
                // clears the mark.
                if (isChecked){
                    if (!checkedRegions.contains(rowItem))
                        checkedRegions.add(rowItem);
                    rowItem.setSelected(true);
                }else {
                    checkedRegions.remove(rowItem);
                    rowItem.setSelected(false);
                }
            }
        });
        // CompoundButton fires the listener only when the state actually changes, so this call
        // touches checkedRegions only when the recycled box held the opposite state.
        holder.checkBox.setChecked(rowItem.getIsSelected());
        holder.title.setText(rowItem.getUniv_list1());
        holder.subTitle.setText(rowItem.getUnivCountry());
        holder.icon.setText(rowItem.getUnivState());
    }

    @Override
    public int getItemCount() {
        return regionList.size();
    }

    /**
     * Returns the adapter's own list rather than a copy, so later ticks change what the caller
     * holds.
     */
    public ArrayList<UniversityRowItem> getCheckedRegions(){
        return checkedRegions;
    }

    public class ViewHolderRegionSelect extends RecyclerView.ViewHolder {

        TextView title;
        TextView subTitle;
        TextView icon;
        CheckBox checkBox;

        public ViewHolderRegionSelect(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.university_name);
            subTitle = itemView.findViewById(R.id.univ_state);
            icon = itemView.findViewById(R.id.init_icon);
            checkBox = itemView.findViewById(R.id.regionSelectCheckBox);
        }
    }
}
