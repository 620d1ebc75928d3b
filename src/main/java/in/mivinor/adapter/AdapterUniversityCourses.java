/*
 * Lists CourseModel entries, each showing the course name and, when a deadline type is set, a
 * subtitle line with that deadline. Tapping a row starts UniversityCourseActivity and passes the
 * course id under the "univ_course_id" extra. The supplied Activity is used both to inflate rows
 * and to launch that screen.
 */
package in.mivinor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.CourseModel;
import in.mivinor.univreviews.view.activity.UniversityCourseActivity;

import java.util.List;

public class AdapterUniversityCourses extends RecyclerView.Adapter<AdapterUniversityCourses.UnivViewHolder>{

    private List<CourseModel> mList;
    private Activity activity;

    public AdapterUniversityCourses (Activity activity, List<CourseModel> mList) {
        this.activity = activity;
        this.mList = mList;
    }

    @Override
    public UnivViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.univ_course_list_item, parent, false);
        return new UnivViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UnivViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's model.
        final CourseModel courseModel = mList.get(position);
                holder.title.setText(courseModel.getCourseName());
        // The subtitle appears only when the deadline type is non-null and non-empty. For example,
        // type "Final" gives "Final deadline: " followed by getDeadlineDate().
        if(courseModel.getDeadline_type() != null && !courseModel.getDeadline_type().isEmpty()){
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(courseModel.getDeadline_type()+" deadline: " + courseModel.getDeadlineDate());
        }else{
            // Hiding it here matters because holders are recycled. Without this branch, a course
            // with no deadline would keep the subtitle from the row previously bound to the view.
            holder.subTitle.setVisibility(View.GONE);
        }

        // A fresh listener is set on every bind, replacing the previous row's, so the intent
        // always carries this course's id.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UniversityCourseActivity.class);
                intent.putExtra("univ_course_id", courseModel.getCourseId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class UnivViewHolder extends RecyclerView.ViewHolder{

        View clickLayout;
        TextView title, subTitle;
        public UnivViewHolder(View view){
            super(view);
            // The whole clickLayout view is the tap target, not just the title text.
            clickLayout = view.findViewById(R.id.clickLayout);
            title = (TextView)view.findViewById(R.id.univ_name);
            subTitle = (TextView)view.findViewById(R.id.subtitle);
        }
    }

}
