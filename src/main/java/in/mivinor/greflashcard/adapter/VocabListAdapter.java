/*
 * Binds GreWords to RecyclerView rows, showing each word, its non-synonym definitions joined with
 * commas, and a MASTERED or LEARNING tag based on the word's streak. Definitions come as one flat
 * list and are matched to each word by id at bind time. updateList replaces both lists and the
 * search text, then redraws every row, and the first match of the search text is highlighted in
 * the word and in the meaning. Tapping a row opens GreVocabActivity for that word.
 */
package in.mivinor.greflashcard.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.greflashcard.db.entities.GreWords;
import in.mivinor.greflashcard.db.entities.GreWordsDefinitions;
import in.mivinor.greflashcard.view.activity.GreVocabActivity;

import java.util.List;

public class VocabListAdapter extends RecyclerView.Adapter<VocabListAdapter.VocabViewHolder> {

    private List<GreWords> mGreWordList;
    private List<GreWordsDefinitions> mGreDefinitionList;
    /**
     * Empty until updateList supplies a query; every string contains the empty string, so until
     * then the highlight branches run for every row.
     */
    private String mSearchText;
    private Context mContext;
    private String mTitle;

    public VocabListAdapter(String title, Context context, List<GreWords> greWordList, List<GreWordsDefinitions> greDefinitionList) {
        this.mTitle = title;
        this.mContext = context;
        this.mGreWordList = greWordList;
        this.mGreDefinitionList = greDefinitionList;
        this.mSearchText = "";
    }

    public class VocabViewHolder extends RecyclerView.ViewHolder {

        TextView tv_word, tv_definition, tv_tag;
        RelativeLayout itemList;

        public VocabViewHolder(View itemView) {
            super(itemView);
            tv_word = (TextView) itemView.findViewById(R.id.tv_word);
            tv_definition = (TextView) itemView.findViewById(R.id.tv_definition);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
            itemList = (RelativeLayout) itemView.findViewById(R.id.itemList);
        }
    }

    @Override
    public VocabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_gre_vocab_word, null);
        return new VocabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VocabViewHolder holder, int position) {
        GreWords word = mGreWordList.get(position);

        String wordStr = word.getText();
        String meaningStr = "";

        // The whole definition list is scanned for each bound row, so binding cost grows with the
        // total number of definitions.
        for (GreWordsDefinitions definition : mGreDefinitionList) {
            if (definition.getGreWordId() == word.getId()) {
                if(!definition.isSynonym()) {
                    // Each kept definition is followed by ", ", so "a" and "b" build "a, b, "
                    // before trimming.
                    meaningStr += definition.getText() + ", ";
                }
            }
        }

        // Removes the trailing two characters, turning "a, b, " into "a, b". It is skipped when no
        // definition matched, because substring with an end of -2 would throw on an empty string.
        if(!meaningStr.equals("")) {
            meaningStr = meaningStr.substring(0, meaningStr.length() - 2);
        }

        // The check is case-sensitive, and indexOf marks only the first occurrence. For example,
        // searching "ab" in "abate" highlights characters 0 to 2.
        if(wordStr.contains(mSearchText)) {
            Spannable spany = new SpannableString(wordStr);
            spany.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.orange_300)), wordStr.indexOf(mSearchText), wordStr.indexOf(mSearchText) + mSearchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_word.setText(spany);
        } else {
            holder.tv_word.setText(wordStr);
        }

        if(meaningStr.contains(mSearchText)) {
            Spannable spany = new SpannableString(meaningStr);
            spany.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.orange_300)), meaningStr.indexOf(mSearchText), meaningStr.indexOf(mSearchText) + mSearchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_definition.setText(spany);
        } else {
            holder.tv_definition.setText(meaningStr);
        }

        // A streak of 3 or more counts as mastered, the same threshold VocabSetAdapter uses for
        // its mastered count.
        if (word.getStreak() >= 3) {
            holder.tv_tag.setText("MASTERED");
            holder.tv_tag.setBackgroundResource(R.drawable.custom_button_teal);
        } else {
            holder.tv_tag.setText("LEARNING");
            holder.tv_tag.setBackgroundResource(R.drawable.custom_bg_red);
        }

        // The listener is replaced on every bind, so a recycled row opens the word bound to it
        // now.
        holder.itemList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GreVocabActivity.class);
                intent.putExtra("id", word.getId());
                intent.putExtra("level", word.getLevel());
                intent.putExtra("title", mTitle);
                // NEW_TASK lets the launch work from a context that is not an activity. CLEAR_TOP
                // reuses an existing GreVocabActivity in the task and finishes any activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGreWordList.size();
    }

    public void updateList(List<GreWords> greWordList, List<GreWordsDefinitions> greDefinitionList, String searchText) {
        this.mGreWordList = greWordList;
        this.mGreDefinitionList = greDefinitionList;
        this.mSearchText = searchText;
        // Every row is redrawn, because the search text affects the highlighting of every row and
        // not only rows whose data changed.
        this.notifyDataSetChanged();
    }
}
