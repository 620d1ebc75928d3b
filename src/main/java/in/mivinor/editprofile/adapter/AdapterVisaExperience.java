/*
 * Adapter for a list of strings that inflates one visa_ex_card per entry. The card count comes
 * from the list size, and the holder finds the card's company, position, type, duration and
 * description texts plus its edit and click views when the row is created.
 */
package in.mivinor.editprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;

import java.util.ArrayList;

public class AdapterVisaExperience extends RecyclerView.Adapter<AdapterVisaExperience.myViewHolder> {
    /**
     * The item count is read from this list's size.
     */
    ArrayList<String> list = new ArrayList<>();
    private Context context;
    private Boolean allowEdit = false;

    public AdapterVisaExperience(Context context, ArrayList<String> list, Boolean allowEdit) {
        this.context = context;
        this.list = list;
        this.allowEdit = allowEdit;
    }

    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.visa_ex_card, parent, false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The views are looked up by id once per created row. findViewById returns null for any id the
     * layout does not contain.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameText, positionText, typeText, durationText, descText;
        View editIcon, clickLayout;

        public myViewHolder(@NonNull View viewGroup) {
            super(viewGroup);
            clickLayout = viewGroup.findViewById(R.id.clickLayout);
            editIcon = viewGroup.findViewById(R.id.edit_icon);
            companyNameText = viewGroup.findViewById(R.id.company_name);
            positionText = viewGroup.findViewById(R.id.job_position);
            typeText = viewGroup.findViewById(R.id.job_type_text);
            durationText = viewGroup.findViewById(R.id.job_duration);
            descText = viewGroup.findViewById(R.id.job_description);
        }
    }
}
