/*
 * Binds each ComparerModel to an overview card showing name, region, rank, acceptance rate,
 * enrollment and average GRE score. onCreateViewHolder inflates comparer_row_item_overview,
 * ViewHolderOverview caches its text views, and onBindViewHolder fills them from the model at that
 * position. Fields stored as the text "null" show NA, except rank, whose view is hidden.
 */
package in.mivinor.adapter.comparer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.ComparerModel;

import java.util.List;

public class AdapterOverview extends RecyclerView.Adapter<AdapterOverview.ViewHolderOverview> {

    Context adapterContext;
    List<ComparerModel> modelList;

    public AdapterOverview(Context adapterContext, List<ComparerModel> modelList) {
        this.adapterContext = adapterContext;
        this.modelList = modelList;
    }

    @NonNull
    @Override
    public ViewHolderOverview onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderOverview(LayoutInflater.from(adapterContext).inflate(R.layout.comparer_row_item_overview,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderOverview holder, int position) {
        ComparerModel model=modelList.get(position);

        holder.title.setText(model.getName_Comparer());
        holder.region.setText(model.getState_Comparer()+", "+model.getCountry_Comparer());
        // Each getter must return a non-null String, because the checks below call
        // equalsIgnoreCase on it.
        String rank=model.getRank();
        String acceptance=model.getAcceptance();
        String enrollment=model.getEnrollment();
        String avg_gre_score=model.getAvg_gre_score();

        // Rank is hidden with GONE when missing and otherwise shown as "TOP " plus the value, e.g.
        // "50" shows "TOP 50". VISIBLE is set again because a recycled holder may still be GONE
        // from an earlier row.
        if (rank.equalsIgnoreCase("null"))
            holder.rank.setVisibility(View.GONE);
        else {
            holder.rank.setVisibility(View.VISIBLE);
            holder.rank.setText("TOP " + model.getRank());
        }

        // Acceptance gets a percent suffix, e.g. "42" shows "42 %"; enrollment and GRE score below
        // are shown as stored.
        if(acceptance.equalsIgnoreCase("null"))
            holder.accptnce.setText("NA");
        else
            holder.accptnce.setText(acceptance+" %");

        if (enrollment.equalsIgnoreCase("null"))
            holder.enroll.setText("NA");
        else
            holder.enroll.setText(enrollment);

        if (avg_gre_score.equalsIgnoreCase("null"))
            holder.avgGre.setText("NA");
        else
            holder.avgGre.setText(avg_gre_score);
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Caches the six text views of comparer_row_item_overview once per holder.
     */
    public class ViewHolderOverview extends RecyclerView.ViewHolder {

        TextView title,region,rank,accptnce,enroll,avgGre;

    public ViewHolderOverview(@NonNull View itemView) {
        super(itemView);
        title=itemView.findViewById(R.id.ov_univCardName);
        region=itemView.findViewById(R.id.ov_univCardRegion);
        rank=itemView.findViewById(R.id.ov_univrank);
        accptnce=itemView.findViewById(R.id.ov_univAccpt);
        enroll=itemView.findViewById(R.id.ov_univEnroll);
        avgGre=itemView.findViewById(R.id.ov_univAvgGre);

    }
}
}
