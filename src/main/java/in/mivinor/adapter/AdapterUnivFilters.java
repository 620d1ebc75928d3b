/*
 * Binds each UnivApplicationsFiltersModel in the list to a university_list_item row, showing the
 * name's first letter in lower case, the full name and the field. The remove control carries its
 * row's model as a tag. On click it hands that model to the hosting UniversityFilter, so the
 * context passed in must be that screen.
 */
package in.mivinor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.findprofiles.UniversityFilter;
import in.mivinor.model.UnivApplicationsFiltersModel;

import java.util.List;

public class AdapterUnivFilters extends RecyclerView.Adapter<AdapterUnivFilters.myViewHolder> {

    private List<UnivApplicationsFiltersModel> list;
    private Context context;

    int key = 0;

    /**
     * The list is kept by reference, so the caller's later changes show up once it notifies the
     * adapter.
     */
    public AdapterUnivFilters(Context context,List<UnivApplicationsFiltersModel> list){
        this.context = context;

        this.list = list;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {

        View clickLayout;
        TextView  iconTv, univ_nameTv, course_nameTv;
        TextView ivRemoveUniversity;
        TextView termyearTv, statusTv, ugscoreTypeTv, ugscoreTv,nameTv,grescoreTv,workexTv,enscoreTv,enscoreTypeTv;
        public myViewHolder(View view) {
            super(view);
            iconTv = (TextView) view.findViewById(R.id.init_icon);
            univ_nameTv = (TextView) view.findViewById(R.id.university_name);
            course_nameTv = (TextView) view.findViewById(R.id.univ_state);
            ivRemoveUniversity = (TextView) view.findViewById(R.id.removeUniversity);

        }
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("Adapter"," for recycler view is Called");
        View view = LayoutInflater.from(context).inflate(R.layout.university_list_item, parent, false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        UnivApplicationsFiltersModel filterModel = list.get(position);

        // The university name must be non-null and at least one character long, or this substring
        // call throws while binding.
        String s = filterModel.getUnivName().substring (0, 1);
        holder.iconTv.setText(s.toLowerCase());
        holder.univ_nameTv.setText(filterModel.getUnivName());
        holder.course_nameTv.setText(filterModel.getField());
        // The model goes in the view's tag so the click handler reads whichever row this recycled
        // view holds now. A position captured at an earlier bind could be stale.
        holder.ivRemoveUniversity.setTag(filterModel);

        holder.ivRemoveUniversity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context is not a UniversityFilter, this cast throws a ClassCastException
                // at click time, not at construction.
                UnivApplicationsFiltersModel model = (UnivApplicationsFiltersModel) v.getTag();
                ((UniversityFilter)context).removeUniversityFromList(model);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so it drops after the host removes a model
        // and notifies.
        return list.size();
    }

}
