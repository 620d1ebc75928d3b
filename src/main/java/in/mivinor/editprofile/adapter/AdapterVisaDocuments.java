/*
 * Lists document names, each with a checkbox. The checked state is kept per adapter position in a
 * SparseBooleanArray rather than in the views, so recycled rows show the right state when rebound.
 */
package in.mivinor.editprofile.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;

import java.util.List;

public class AdapterVisaDocuments extends RecyclerView.Adapter<AdapterVisaDocuments.DocsListViewHolder> {
    List<String> docsList;
    Context context;
    /**
     * Keys are adapter positions. Missing keys read as false, so every box starts unchecked.
     */
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();

    public AdapterVisaDocuments(List<String> docsList, Context context) {
        this.docsList = docsList;
        this.context = context;
    }

    @NonNull
    @Override
    public DocsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.visa_docs_list_item, parent, false);
        return new DocsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocsListViewHolder holder, int position) {
        holder.tvTitle.setText(docsList.get(position));
        // The tag carries the position so the shared listener below writes to the key of the row
        // it is currently showing.
        holder.cbDocsList.setTag(position);
        // The old listener is detached before setChecked. Otherwise, restoring a recycled row's
        // state would fire the previous binding's listener and overwrite that row's entry.
        holder.cbDocsList.setOnCheckedChangeListener(null);
        holder.cbDocsList.setChecked(checkedPositions.get(position));
        holder.cbDocsList.setOnCheckedChangeListener((buttonView, isChecked) ->
                checkedPositions.put((Integer) buttonView.getTag(), isChecked));

    }

    @Override
    public int getItemCount() {
        return docsList.size();
    }

    public class DocsListViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        CheckBox cbDocsList;

        public DocsListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.txtDocName);
            cbDocsList = itemView.findViewById(R.id.cbVisaDocs);
        }
    }
}
