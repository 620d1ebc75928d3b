/*
 * Lists courses as selectable rows in a RecyclerView and hands the tapped course back to the
 * activity that started this one. A tap puts "course_name" and "course_id" (as a string) into a
 * result Intent, sets RESULT_OK and finishes the hosting activity with a slide transition.
 */
package in.mivinor.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.CourseModel;

import java.util.List;

public class AdapterCourseNotFound extends RecyclerView.Adapter<AdapterCourseNotFound.myViewHolder> {

    private Activity activity;
    private List<CourseModel> mList;

    public AdapterCourseNotFound(Activity activity, List<CourseModel> myList)
    {
        this.activity = activity;
        this.mList = myList;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.course_select_item, parent, false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position)
    {
        final CourseModel courseModel = mList.get(position);
        holder.title.setText(courseModel.getCourseName());

        // The row icon is the first character of the course name, upper-cased; an empty name makes
        // charAt(0) throw.
        holder.icon.setText(String.valueOf(courseModel.getCourseName().charAt(0)).toUpperCase());

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("course_name",courseModel.getCourseName());
                intent.putExtra("course_id",String.valueOf(courseModel.getCourseId()));

                // The result is set before finish so the caller receives the extras; the
                // transition call after finish replaces the default exit animation.
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's click target, title and icon views, found once per inflated row.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder
    {
        View clickLayout;
        TextView title;
        TextView icon;

        public myViewHolder(View itemView)
        {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.listItemSelector);
            title = (TextView)itemView.findViewById(R.id.university_name);
            icon = (TextView)itemView.findViewById(R.id.init_icon);
        }
    }
}
