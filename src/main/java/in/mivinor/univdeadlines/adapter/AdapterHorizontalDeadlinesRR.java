/*
 * Binds deadline cards from the university_deadlines_card_up layout, each showing the deadline's
 * day and short month, its type, university and course name, and opens the course screen when
 * tapped. The timestamp string is parsed with a zone-offset pattern and reformatted in the default
 * time zone; if parsing fails, day and month are shown blank. Binding reads the university and
 * course through the model's nested objects without guards, and every tap starts the activity with
 * the course id.
 */
package in.mivinor.univdeadlines.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.univdeadlines.model.UniversityCourseDeadline;
import in.mivinor.univreviews.view.activity.UniversityCourseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class AdapterHorizontalDeadlinesRR extends RecyclerView.Adapter<AdapterHorizontalDeadlinesRR.ViewHolderUnivDeadlines> {

    private List<UniversityCourseDeadline> list;
    private Context context;

    public AdapterHorizontalDeadlinesRR(Context context, List<UniversityCourseDeadline> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public AdapterHorizontalDeadlinesRR.ViewHolderUnivDeadlines onCreateViewHolder(ViewGroup parent,
                                                                                   int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.university_deadlines_card_up, parent,
                false);
        AdapterHorizontalDeadlinesRR.ViewHolderUnivDeadlines vh = new AdapterHorizontalDeadlinesRR.ViewHolderUnivDeadlines(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdapterHorizontalDeadlinesRR.ViewHolderUnivDeadlines holder, int position) {
        final UniversityCourseDeadline model = list.get(position);

        String day = "";
        String month = "";
        // The same parse runs twice: once for the day number without a leading zero (07 becomes
        // 7), and once for the locale's short month name; a ParseException leaves both strings
        // empty.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat outputFormat = new SimpleDateFormat("d");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        try {
            day = outputFormat.format(inputFormat.parse(model.getDeadlineDate()));
            month = monthFormat.format(inputFormat.parse(model.getDeadlineDate()));
            Log.v("deadlinedateR", model.getDeadlineDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.dayTv.setText(day);
        holder.monthTv.setText(month);
        // These nested getters are read directly, so each deadline must carry its course,
        // university, course name and type for binding to succeed.
        holder.universityTv.setText(model.getUniversityCourse().getUniversity().getName());
        holder.courseTv.setText(model.getUniversityCourse().getCourse().getName());
        holder.typeTv.setText(model.getUniversityCourseDeadlineType().getType());

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UniversityCourseActivity.class);
                // The id is not checked, so a tap always launches the activity, even for an id of
                // 0.
                intent.putExtra("univ_course_id", model.getUniversityCourse().getId());
                // These logs echo the university id and course id on each tap.
                Log.v("uni_id", String.valueOf(model.getUniversityCourse().getUniversityId()));
                Log.v("id11111", String.valueOf(model.getUniversityCourse().getId()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the card's views, found once when the card is inflated.
     */
    public class ViewHolderUnivDeadlines extends RecyclerView.ViewHolder {
        View clickLayout;
        TextView universityTv;
        TextView courseTv;
        TextView typeTv;
        TextView dayTv;
        TextView monthTv;

        public ViewHolderUnivDeadlines(View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.clickLayout);
            universityTv = itemView.findViewById(R.id.univ_name);
            courseTv = itemView.findViewById(R.id.course_name);
            typeTv = itemView.findViewById(R.id.deadline_type);
            dayTv = itemView.findViewById(R.id.deadline_day);
            monthTv = itemView.findViewById(R.id.deadline_month);
        }
    }
}
