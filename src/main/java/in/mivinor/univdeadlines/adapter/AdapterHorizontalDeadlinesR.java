/*
 * Binds deadline cards, each showing a deadline's day and short month, its type, university and
 * course, with a tap opening the course screen. Dates come from the model as timestamps with a
 * zone offset and are split into two display strings; a parse failure leaves both blank. The
 * course name is guarded so a row without one still binds, and a tap only navigates when the
 * course id is non-zero.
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

public class AdapterHorizontalDeadlinesR extends RecyclerView.Adapter<AdapterHorizontalDeadlinesR.ViewHolderUnivDeadlines> {

    private List<UniversityCourseDeadline> list;
    private Context context;

    public AdapterHorizontalDeadlinesR(Context context, List<UniversityCourseDeadline> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolderUnivDeadlines onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.university_deadlines_card, parent,
                false);
        ViewHolderUnivDeadlines vh = new ViewHolderUnivDeadlines(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolderUnivDeadlines holder, int position) {
        final UniversityCourseDeadline model = list.get(position);

        String day = "";
        String month = "";
        // Z parses RFC 822 offsets such as +0530, while the output formats use the device's
        // default time zone, so the shown day can differ from the string's day; e.g. 23:00+0000
        // shows the next day in a +0530 zone.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // d has no leading zero, so a day of 07 shows as 7; MMM gives the short month name in the
        // default locale.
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
        holder.typeTv.setText(model.getUniversityCourseDeadlineType().getType());
        holder.universityTv.setText(model.getUniversityCourse().getUniversity().getName());
        // Any exception here, such as a missing course, is logged, and the course text is
        // cleared.
        try {
            holder.courseTv.setText(model.getUniversityCourse().getCourse().getName());
        } catch (Exception e) {
            e.printStackTrace();
            holder.courseTv.setText("");
        }

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A course id of 0 is not passed on, so such a card does nothing when tapped.
                if(model.getUniversityCourse().getId() != 0) {
                    Intent intent = new Intent(context, UniversityCourseActivity.class);
                    // The course id is passed under the univ_course_id key.
                    intent.putExtra("univ_course_id", model.getUniversityCourse().getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the card's views once per inflated card, so binding only sets text and the listener.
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
