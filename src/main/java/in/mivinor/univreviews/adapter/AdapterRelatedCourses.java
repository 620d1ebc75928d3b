/*
 * RecyclerView adapter that shows each university model as a row with a logo, name and state, and
 * opens UniversityCourseActivity for that university on tap. Every row uses the same layout. The
 * view holder caches the row's views, so binding only sets text, the click handler and the logo.
 */
package in.mivinor.univreviews.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.mivinor.R;
import in.mivinor.network.Urls;
import in.mivinor.univreviews.model.UniversityModel;
import in.mivinor.univreviews.view.activity.UniversityCourseActivity;
import in.mivinor.utils.Util;

import java.util.List;

public class AdapterRelatedCourses extends RecyclerView.Adapter<AdapterRelatedCourses.myViewHolder> {

    private List<UniversityModel> list;
    private Context context;

    /**
     * Keeps the caller's list object itself, so later changes to that list are seen by
     * getItemCount and binding.
     */
    public AdapterRelatedCourses(Context context, List<UniversityModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AdapterRelatedCourses.myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for its layout params; attachToRoot is false because
        // RecyclerView attaches the view itself.
        LayoutInflater inflator = LayoutInflater.from(context);
        View view = inflator.inflate(R.layout.university_logo_item, parent, false);
        return (new myViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterRelatedCourses.myViewHolder holder, int position) {
        final UniversityModel model = list.get(position);
        holder.univName.setText(model.getName());
        // This text view is the univ_state view, so it shows the state.
        holder.univState.setText(model.getState());
        // The listener captures this row's final model, so a recycled view opens the university
        // bound to it most recently, passing that university's id under "univ_course_id".
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UniversityCourseActivity.class);
                intent.putExtra("univ_course_id", model.getUnivId());
                context.startActivity(intent);
            }
        });

        String imageUrl = Urls.GROUP_LOGO + model.getLogo_link();
        // Both branches set an image, so a recycled view never keeps the previous row's logo. The
        // URL is loaded only when Util.isValidImageName accepts the link; otherwise the default
        // drawable is set directly.
        if (Util.isValidImageName(model.getLogo_link()))
            Glide.with(context).load(imageUrl).placeholder(R.drawable.default_university_logo).into(holder.logo);
        else
            holder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_university_logo));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView univName;
        TextView univState;
        View clickLayout;

        public myViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.univ_logo);
            univName = itemView.findViewById(R.id.univ_name);
            univState = itemView.findViewById(R.id.univ_state);
            clickLayout = itemView.findViewById(R.id.clickLayout);
        }
    }
}
