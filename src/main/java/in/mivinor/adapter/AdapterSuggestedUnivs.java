/*
 * Lists suggested universities in a RecyclerView, each row showing the name, a state and country
 * line and a colour swatch, and opens UniversityPage for the tapped university. Each bind reads
 * everything from the row at that position and sets a fresh click listener bound to that row.
 */
package in.mivinor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.UniversityRowItem;
import in.mivinor.univreviews.view.activity.UniversityPage;

import java.util.List;

public class AdapterSuggestedUnivs extends RecyclerView.Adapter<AdapterSuggestedUnivs.ViewHolderSuggestedUnivs> {

    List<UniversityRowItem> mList;
    private Context adapterContext;
    /**
     * Overwritten on every bind, so it holds the id of the most recently bound row, which need not
     * be the tapped one.
     */
    int univID;

    public AdapterSuggestedUnivs(Context context, List<UniversityRowItem> list) {
        this.mList = list;
        this.adapterContext = context;
    }

    @NonNull
    @Override
    public ViewHolderSuggestedUnivs onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderSuggestedUnivs(LayoutInflater.from(adapterContext).inflate(R.layout.suggesteduniv_rowitem,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSuggestedUnivs holder, int position) {
        final UniversityRowItem rowItem = mList.get(position);
        holder.title.setText(rowItem.getUniv_list1());
        univID = rowItem.getUnivID();
        // State and country are joined with a comma and space and parsed as HTML, so entities or
        // tags in either value are rendered rather than shown literally.
        holder.subTitle.setText(Html.fromHtml(rowItem.getUnivState() + ", " +  rowItem.getUnivCountry()));
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so the
        // suggestion colour must be a form such as #RRGGBB.
        holder.icon.setBackgroundColor(Color.parseColor(rowItem.getSuggestionColor()));

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the row captured for this bind, not univID, to pass univ_id and
                // univ_name, and logs the id at error level before starting the page.
                Intent intent = new Intent(adapterContext, UniversityPage.class);
                intent.putExtra("univ_id", rowItem.getUnivID());
                intent.putExtra("univ_name", rowItem.getUniv_list1());
                Log.e("Adapter", "Univ ID is:: " + rowItem.getUnivID());
                adapterContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the click area, title, subtitle and colour swatch once per inflated item view.
     */
    public class ViewHolderSuggestedUnivs extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;
        TextView icon;
        View clickLayout;

        public ViewHolderSuggestedUnivs(View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.listItemSelectorComparer);
            title = itemView.findViewById(R.id.suggested_university_name);
            subTitle = itemView.findViewById(R.id.suggested_univ_state);
            icon = itemView.findViewById(R.id.suggestionColor);
        }
    }
}
