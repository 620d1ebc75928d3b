/*
 * Shows UniversityRowItem rows as choosable courses in a RecyclerView, each with a title and a
 * one-letter icon, and a tap hands the chosen course back to the activity that opened this screen.
 * The context must be the hosting Activity, because the click handler casts it to set a result,
 * finish and run the exit animation.
 */
package in.mivinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.UniversityRowItem;

import java.util.ArrayList;

public class AdapterCourseSelect extends RecyclerView.Adapter<AdapterCourseSelect.ViewHolderCourseSelect> {

    ArrayList<UniversityRowItem> universityRowItemArrayList;

    Context context;

    public AdapterCourseSelect(Context context, ArrayList<UniversityRowItem> universityRowItemArrayList) {
        this.context = context;
        this.universityRowItemArrayList = universityRowItemArrayList;
    }

    @NonNull
    @Override
    public ViewHolderCourseSelect onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderCourseSelect(LayoutInflater.from(context).inflate(R.layout.course_select_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCourseSelect holder, int position) {
        final UniversityRowItem rowItem = universityRowItemArrayList.get(position);
        // The title is the row's univ_list1 value; it must be non-null and non-empty because its
        // first character becomes the icon letter, for example "computer science" shows "C".
        String title = rowItem.getUniv_list1();
        holder.title.setText(title);
        // Only selected rows get the primary colour circle; this branch sets no background for
        // unselected rows.
        if(rowItem.getIsSelected()){
            holder.icon.setBackgroundResource(R.drawable.circle_primarycolor);
        }
        String iconStr = String.valueOf(title.charAt(0)).toUpperCase();
        holder.icon.setText(iconStr);
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries the row's id and name as course_id and course_name with
                // filter_type fixed at 2; setResult with RESULT_OK followed by finish delivers it
                // to the activity that started this one for a result.
                Intent data = new Intent();
                data.putExtra("course_id", rowItem.getUnivID());
                data.putExtra("course_name",rowItem.getUniv_list1());
                data.putExtra("filter_type",2);
                ((Activity)context).setResult(Activity.RESULT_OK, data);
                ((Activity)context).finish();
                ((Activity)context).overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });
    }

    @Override
    public int getItemCount() {
        return universityRowItemArrayList.size();
    }

    /**
     * Looks up the title, icon and click area once per inflated item view.
     */
    public class ViewHolderCourseSelect extends RecyclerView.ViewHolder {

        TextView title;
        TextView icon;
        View clickLayout;

        public ViewHolderCourseSelect(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.university_name);
            clickLayout = itemView.findViewById(R.id.listItemSelector);
            icon = itemView.findViewById(R.id.init_icon);
        }
    }
}
