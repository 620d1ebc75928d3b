/*
 * Shows one card for each GreWordSet, with its title, an icon chosen by set id, and progress
 * counts computed from a shared word list. A word belongs to a set when its level equals the set
 * id. updateList replaces only the word list, so progress refreshes while the sets given to the
 * constructor stay fixed. Tapping a card opens GreVocabActivity with the set id as the level and
 * the set title.
 */
package in.mivinor.greflashcard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.greflashcard.db.entities.GreWordSet;
import in.mivinor.greflashcard.db.entities.GreWords;
import in.mivinor.greflashcard.view.activity.GreVocabActivity;

import java.util.List;

public class VocabSetAdapter extends RecyclerView.Adapter<VocabSetAdapter.GreSetHolder> {

    private static final String TAG = VocabSetAdapter.class.getSimpleName();
    Context mContext;
    private List<GreWordSet> mWordSets;
    /**
     * Read on every bind to count progress, and replaced by updateList.
     */
    List<GreWords> mGreWordsList;

    public VocabSetAdapter(List<GreWordSet> wordSets, FragmentActivity context, List<GreWords> greWordsList) {
        this.mWordSets = wordSets;
        this.mContext = context;
        this.mGreWordsList = greWordsList;
    }

    public class GreSetHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tv_title;
        ImageView img_set;
        TextView tvStudied, tvMaster;
        ProgressBar progressBar;

        public GreSetHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tvTitle);
            img_set = (ImageView) itemView.findViewById(R.id.img_set);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            tvStudied = (TextView) itemView.findViewById(R.id.tvStudied);
            tvMaster = (TextView) itemView.findViewById(R.id.tvMaster);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public GreSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_gre_vocab_set, null);
        return new GreSetHolder(view);
    }

    @Override
    public void onBindViewHolder(GreSetHolder holder, int position) {
        final GreWordSet wordSet = mWordSets.get(position);

        // For Count
        int totalCount = wordSet.getWordCount();
        // studied counts the words with a nonzero streak, and master counts only those with a
        // streak of 3 or more. Every mastered word is also counted as studied, so master never
        // exceeds studied.
        int studied = 0, master = 0;

        // Each bind scans the words of every set, not only the words of this set.
        for (GreWords word : mGreWordsList) {
            // Words with a streak of 0 count as unseen. For example, words in set 2 with streaks
            // 0, 1 and 4 give studied 2 and master 1.
            if (word.getLevel() == wordSet.getId() && word.getStreak() != 0) {
                if (word.getStreak() >= 3) {
                    studied += 1;
                    master += 1;
                } else {
                    studied += 1;
                }
            }
        }

        // Ids 1 and 2 share one icon, and ids 4 and 5 share another. For any other id no image is
        // set, so the view keeps whatever it showed last.
        switch (wordSet.getId()) {
            case 1:
                holder.img_set.setImageResource(R.drawable.ic_gre_set_essential);
                break;
            case 2:
                holder.img_set.setImageResource(R.drawable.ic_gre_set_essential);
                break;
            case 3:
                holder.img_set.setImageResource(R.drawable.ic_gre_set_frequent);
                break;
            case 4:
                holder.img_set.setImageResource(R.drawable.ic_gre_set_vocab);
                break;
            case 5:
                holder.img_set.setImageResource(R.drawable.ic_gre_set_vocab);
                break;
            default:
                break;
        }

        holder.tv_title.setText(wordSet.getTitle());
        holder.tvMaster.setText(String.valueOf(master));
        // The total comes from the set's own word count, not from mGreWordsList, so the two can
        // differ when the list holds fewer words for this set.
        holder.tvStudied.setText(studied + "/" + totalCount);
        // The max is set before the progress, so the progress is clamped against the new max and
        // not against the one left from a recycled card.
        holder.progressBar.setMax(totalCount);
        holder.progressBar.setProgress(studied);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GreVocabActivity.class);
                intent.putExtra("level", wordSet.getId());
                intent.putExtra("title", wordSet.getTitle());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWordSets.size();
    }

    /**
     * Only the word list changes; mWordSets keeps the value it was given at construction.
     */
    public void updateList(List<GreWords> greWordsList) {
        this.mGreWordsList = greWordsList;
        this.notifyDataSetChanged();
    }
}
