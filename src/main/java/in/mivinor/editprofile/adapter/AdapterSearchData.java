/*
 * Binds SearchModel results to university_list_item rows and routes a tap according to type. Type
 * 40 opens SelectCourseAndStatus and type 16 opens UniversityPage, both with the university id,
 * name and region. Every other type returns the picked id and title to the calling activity
 * through setResult, then finishes that activity with a slide transition. Types 3 and 4 also store
 * the choice in SessionManagement, and types 2, 5 and 6 hide the subtitle.
 */
package in.mivinor.editprofile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.editprofile.model.SearchModel;
import in.mivinor.home.SelectCourseAndStatus;
import in.mivinor.univreviews.view.activity.UniversityPage;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;

public class AdapterSearchData extends RecyclerView.Adapter<AdapterSearchData.myViewHolder> {

    private Context context;
    ArrayList<SearchModel> list = new ArrayList<>();
    /**
     * Selects both the row appearance and the action or result keys used on tap.
     */
    int type = 1;

    public AdapterSearchData(Context ctx, ArrayList<SearchModel> dataList, int type) {
        context = ctx;
        list = dataList;
        this.type = type;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {


        TextView title, subtitle, initialChar;
        View clickLayout;

        public myViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.university_name);
            subtitle = (TextView) itemView.findViewById(R.id.univ_state);
            clickLayout = itemView.findViewById(R.id.listItemSelector);
            initialChar = itemView.findViewById(R.id.init_icon);

        }
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myViewHolder(LayoutInflater.from(context).inflate(R.layout.university_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        final SearchModel model = list.get(position);

        holder.title.setText(model.getTitle());
        holder.subtitle.setText(model.getSubtitle());
        // The icon letter is the title's first character, so every title needs at least one
        // character, or substring throws.
        holder.initialChar.setText(model.getTitle().substring(0, 1));

        // Created on each bind; only types 3 and 4 use it in the click handler.
        SessionManagement sessionManagement = new SessionManagement(context);

        // Types 2, 5 and 6 show only a title line.
        if (type == 2||type==5||type==6) {
            holder.subtitle.setVisibility(View.GONE);
        }

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 40 and 16 open a new screen and leave the current one running.
                if (type == 40) {
                    Intent intent = new Intent(context, SelectCourseAndStatus.class);
                    intent.putExtra("univ_id", model.getId());
                    intent.putExtra("univ_name", model.getTitle());
                    intent.putExtra("univ_region", model.getSubtitle());
                    intent.putExtra("isFromFindProfile", model.isFromFindProfile());
                    context.startActivity(intent);
                } else if (type == 16) {

                    Intent intent = new Intent(context, UniversityPage.class);
                    intent.putExtra("univ_id", model.getId());
                    intent.putExtra("univ_name", model.getTitle());
                    intent.putExtra("univ_region", model.getSubtitle());
                    context.startActivity(intent);

                } else {
                    // The context must be an Activity, because the picker finishes itself after
                    // setting its result.
                    Activity act = (Activity) context;
                    Intent intent = new Intent();
                    // Each type returns its own pair of extra keys. For type 7, a title "Austin"
                    // with subtitle "Texas" returns city_name "Austin, Texas". Types without a
                    // case still return RESULT_OK, but with no extras.
                    switch (type) {
                        case 1:
                            intent.putExtra("colg_id", model.getId());
                            intent.putExtra("colg_name", model.getTitle());
                            break;

                        case 2:
                            intent.putExtra("course_id", model.getId());
                            intent.putExtra("course_name", model.getTitle());
                            break;

                        case 3:
                            intent.putExtra("interested_course_id", model.getId());
                            intent.putExtra("interested_course_name", model.getTitle());

                            // Both branches store the course name. An undergraduate stores the id
                            // as the course category id, and anyone else stores it as the course
                            // group id.
                            if (sessionManagement.isUnderGrad()) {
                                sessionManagement.setInterestCourseName(model.getTitle());
                                sessionManagement.setCourseCategoryId(model.getId());
                            } else {
                                sessionManagement.setInterestCourseName(model.getTitle());
                                sessionManagement.setCourseGroupId(model.getId());
                            }
                            break;
                        case 4:
                            intent.putExtra("dream_univ_id", model.getId());
                            intent.putExtra("dream_univ_name", model.getTitle());
                            // The dream university is saved to the session as well as returned to
                            // the caller.
                            sessionManagement.setDreamUniversityName(model.getTitle());
                            sessionManagement.setDreamUniversityId(model.getId());
                            break;
                        case 5:
                            intent.putExtra("organization_id", model.getId());
                            intent.putExtra("organization_name", model.getTitle());
                            break;

                        case 6:
                            intent.putExtra("position_id", model.getId());
                            intent.putExtra("position", model.getTitle());
                            break;
                        case 7:
                            intent.putExtra("city_id", model.getId());
                            intent.putExtra("city_name", model.getTitle() + ", " + model.getSubtitle());
                            break;
                        case 8:
                            intent.putExtra("skill_id", model.getId());
                            intent.putExtra("skill_name", model.getTitle());
                            break;
                        case 11:
                            intent.putExtra("consulate_id", model.getId());
                            intent.putExtra("consulate_name", model.getTitle());
                            break;
                    }
                    // The result is set before finish so the caller receives it. The transition
                    // call follows finish, so the slide animation applies to this closing screen.
                    act.setResult(Activity.RESULT_OK, intent);
                    act.finish();
                    act.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
