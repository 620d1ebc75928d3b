/*
 * Lists section names as rows, each holding a title and a horizontal nested RecyclerView. All
 * nested lists share one RecycledViewPool owned by the adapter, so item views that scroll out of
 * one row can be reused by another. The topic lists passed to the constructor are stored in
 * fields; binding itself sets only the title and the nested list's layout.
 */
package in.mivinor.grepracticeset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.grepracticeset.db.entities.GreTopic;

import java.util.List;

public class SectionListAdapter extends RecyclerView.Adapter<SectionListAdapter.ItemRowHolder> {


    private List<GreTopic> mGreVerbal;

    private List<GreTopic> mGreQuant;

    private List<String> mSectionList;

    private List<GreTopic> mGreTopic;

    private Context mContext;

    /**
     * A single pool, created with the adapter and handed to every row's nested list.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    public SectionListAdapter(List<String> sectionList, List<GreTopic> greTopic,List<GreTopic> greQuant,List<GreTopic> greVerbal, Context context) {
        mSectionList = sectionList;
        mGreTopic=greTopic;
        mContext = context;
        mGreTopic=greTopic;
        mGreVerbal=greVerbal;
        mGreQuant=greQuant;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @NonNull
    @Override
    public SectionListAdapter.ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item,null);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionListAdapter.ItemRowHolder holder, int position) {

        final String sectionName = mSectionList.get(position);

        holder.itemTitle.setText(sectionName);

        // Marks the nested list's size as independent of its contents, which lets RecyclerView
        // skip re-measuring it when items change.
        holder.recyclerView.setHasFixedSize(true);

        // A new horizontal manager is set on each bind, replacing whatever manager a recycled
        // row's list held for its previous position.
        LinearLayoutManager layoutManager = new  LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setRecycledViewPool(recycledViewPool);
    }

    @Override
    public int getItemCount() {
        // No section list means no rows rather than an exception.
        return (null != mSectionList ? mSectionList.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;

        protected RecyclerView recyclerView;

        public ItemRowHolder(View itemView) {
            super(itemView);
            this.itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_list);
        }


    }
}
