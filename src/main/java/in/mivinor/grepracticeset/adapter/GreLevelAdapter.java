/*
 * Binds practice sets to cards that show either a start panel with the question count or the
 * user's results for that set, and launches GreWebView to study, retry or review it. Only the
 * six-argument constructor supplies progress entries and seeds isDataPresent with false for each
 * set id. bind matches entries to sets by id, fills in the stats, marks the set true, and then
 * picks which panel to show from that map. How each title is split into level and set labels
 * depends on the section name. Set ids are numeric strings, parsed with Integer.parseInt.
 */
package in.mivinor.grepracticeset.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.grepracticeset.model.GrePracticeSet;
import in.mivinor.grepracticeset.model.GreUserProgress;
import in.mivinor.grepracticeset.view.activity.GreWebView;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GreLevelAdapter extends RecyclerView.Adapter<GreLevelAdapter.GreLevelHolder> {
    private static final String TAG = GreLevelAdapter.class.getName();
    private Context mContext;
    private List<GrePracticeSet> mGrePracticeSetsList;
    private int topicId;
    private HashMap<Integer, Float> greUserAnswers;
    private HashMap<Integer, Integer> greCorrectAns;
    private HashMap<Integer, Integer> gretotalAnswered;
    private SessionManagement sessionManagement;
    /**
     * Maps set id to status for every progress entry bind walks over, whether or not that entry
     * matches the set being bound.
     */
    private HashMap<String, String> greStatus = new HashMap<>();
    private ArrayList<Integer> grePracticeSetStatus = new ArrayList<>();
    private String topicTitle;
    private String sectiontitle;
    /**
     * Maps set id to whether progress was found for it; once bind sets an entry to true it never
     * goes back to false.
     */
    private HashMap<Integer, Boolean> isDataPresent = new HashMap<>();
    private List<GreUserProgress> greUserProgressList;


    public GreLevelAdapter(Context mContext, List<GrePracticeSet> mGrePracticeSetsList, int topicId, HashMap<Integer, Float> greUserAnswers, HashMap<Integer, Integer> greCorrectAns, HashMap<Integer, Integer> gretotalAnswered) {
        this.mContext = mContext;
        this.mGrePracticeSetsList = mGrePracticeSetsList;
        this.topicId = topicId;
        this.greUserAnswers = greUserAnswers;
        this.greCorrectAns = greCorrectAns;
        this.gretotalAnswered = gretotalAnswered;
    }


    public GreLevelAdapter(Context mContext, List<GrePracticeSet> mGrePracticeSetsList, int topicId, String topicTitle, String sectiontitle) {
        this.mContext = mContext;
        this.mGrePracticeSetsList = mGrePracticeSetsList;
        this.topicId = topicId;
        this.topicTitle = topicTitle;
        this.sectiontitle = sectiontitle;
    }
    public GreLevelAdapter(Context mContext, List<GrePracticeSet> mGrePracticeSetsList, int topicId, List<GreUserProgress> greUserProgressList, String topicTitle, String sectiontitle) {
        this.mContext = mContext;
        this.mGrePracticeSetsList = mGrePracticeSetsList;
        this.topicId = topicId;
        this.topicTitle = topicTitle;
        this.sectiontitle = sectiontitle;
        this.greUserProgressList = greUserProgressList;

        // Every set starts with no progress recorded; parseInt throws out of the constructor if an
        // id is not numeric.
        for(int i = 0 ; i < mGrePracticeSetsList.size() ;i++) {
            isDataPresent.put(Integer.parseInt(mGrePracticeSetsList.get(i).getId()), false);
        }
    }


    @NonNull
    @Override
    public GreLevelHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gre_level_item, viewGroup, false);

        return new GreLevelHolder(view);
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter for the change to show.
     */
    void loadItems(List<GrePracticeSet> grePracticeSets) {
        mGrePracticeSetsList = grePracticeSets;
    }

    @Override
    public void onBindViewHolder(@NonNull GreLevelHolder holder, final int i) {
        try {
            final GrePracticeSet grePracticeSet = mGrePracticeSetsList.get(i);
            sessionManagement = new SessionManagement(mContext);

            // Splits on runs of whitespace. For Quant, a title such as "Arithmetic Set 1" gives
            // level "Arithmetic" and set "Set 1", while titles containing "Data Analysis" take two
            // words for each label; Verbal always takes two and two, such as "Text Completion Set
            // 3". A title with too few words throws ArrayIndexOutOfBoundsException, which the
            // outer catch prints, and the rest of this bind is skipped. Any other section leaves
            // the labels as they were.
            String[] arrTitle = grePracticeSet.getTitle().split("\\s+");

            if (sectiontitle.equals("Quant")) {
                if (grePracticeSet.getTitle().contains("Data Analysis")) {
                    holder.mTxtLevelName.setText(arrTitle[0] + " " + arrTitle[1]);
                    holder.mTxtSetName.setText(arrTitle[2] + " " + arrTitle[3]);
                } else {
                    holder.mTxtLevelName.setText(arrTitle[0]);
                    holder.mTxtSetName.setText(arrTitle[1] + " " + arrTitle[2]);

                }
            }
            else if (sectiontitle.equals("Verbal")){
                holder.mTxtLevelName.setText(arrTitle[0]+" "+arrTitle[1]);
                holder.mTxtSetName.setText(arrTitle[2]+ " "+arrTitle[3]);

            }

            // bind has its own try, so an error while filling stats does not stop the click
            // listeners below from being attached.
            holder.bind(i);
            // Study and try-again send the same extras, status 0 with fromreview false; only
            // review sends status 2 with fromreview true.
            holder.btnstudy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, GreWebView.class);
                    i.putExtra("topictitle",topicTitle);
                    i.putExtra("section", sectiontitle);
                    i.putExtra("title", grePracticeSet.getTitle());
                    i.putExtra("setid", grePracticeSet.getId());
                    i.putExtra("topicid", topicId);
                    i.putExtra("status", 0);
                    i.putExtra("fromreview", false);
                    mContext.startActivity(i);
                }
            });
            holder.btnreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, GreWebView.class);
                    i.putExtra("topictitle",topicTitle);
                    i.putExtra("section", sectiontitle);
                    i.putExtra("title", grePracticeSet.getTitle());
                    i.putExtra("setid", grePracticeSet.getId());
                    i.putExtra("topicid", topicId);
                    i.putExtra("status", 2);
                    i.putExtra("fromreview", true);
                    mContext.startActivity(i);
                }
            });

            holder.btntryagain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, GreWebView.class);
                    i.putExtra("topictitle",topicTitle);
                    i.putExtra("section", sectiontitle);
                    i.putExtra("title", grePracticeSet.getTitle());
                    i.putExtra("setid",grePracticeSet.getId());
                    i.putExtra("topicid",topicId);
                    i.putExtra("status",0);
                    i.putExtra("fromreview",false);
                    mContext.startActivity(i);
                }
            });


        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mGrePracticeSetsList.size();
    }

    public class GreLevelHolder extends RecyclerView.ViewHolder {

        private ProgressBar mProgressBar;
        private TextView mTxtLevelName,mTxtSetName, txtcorrecttext, txttime, tvtimetxt,txtcorrect,txtcompleted,txticon1,txticon2,btnstudy, btntryagain,btnreview,txttotal;
        private RelativeLayout mRlGreStats, mRLGreStart;
        private LinearLayout mLLGretxt;

        public GreLevelHolder(@NonNull View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.pbLevel);
            mTxtLevelName = itemView.findViewById(R.id.tvlevelName);
            mTxtSetName = itemView.findViewById(R.id.tvsetname);
            txtcorrecttext = itemView.findViewById(R.id.tvCorrecttxt);
            txttime =itemView.findViewById(R.id.tvtime);
            tvtimetxt = itemView.findViewById(R.id.tvtimetxt);
            txtcorrect = itemView.findViewById(R.id.tvCorrect);
            txtcompleted = itemView.findViewById(R.id.tvCompleted);
            txticon1 = itemView.findViewById(R.id.txticon1);
            txticon2 = itemView.findViewById(R.id.txticon2);
            btnreview = itemView.findViewById(R.id.btnReviewgre);
            btntryagain = itemView.findViewById(R.id.btntryagaingre);
            mRlGreStats = itemView.findViewById(R.id.rlGreStats);
            mRLGreStart = itemView.findViewById(R.id.rlstart);
            txttotal = itemView.findViewById(R.id.tv_ques_gresets);
            mLLGretxt = itemView.findViewById(R.id.totalQuestionsl);
            btnstudy = itemView.findViewById(R.id.btnstartstudy);

        }

        /**
         * Works in two passes. First it scans every progress entry, filling stats from the one
         * whose set id matches and recording each entry's status. Then it looks this set up in
         * isDataPresent to choose between the start panel and the stats panel. Visibility is set
         * on both paths because RecyclerView reuses holders, so a card last bound to a finished
         * set would otherwise keep its stats on an unstarted one.
         */
        void bind(int i) {
            GrePracticeSet grePracticeSet = mGrePracticeSetsList.get(i);

            try {

                // With no progress at all, the start panel with the question count is shown
                // directly, and isDataPresent is left unchanged.
                if(greUserProgressList.size() <=0)
                {

                    mProgressBar.setProgress(0);
                    mRlGreStats.setVisibility(View.GONE);
                    btntryagain.setVisibility(View.GONE);
                    btnreview.setVisibility(View.GONE);
                    mRLGreStart.setVisibility(View.VISIBLE);
                    mLLGretxt.setVisibility(View.VISIBLE);
                    txttotal.setText(String.valueOf(grePracticeSet.getGreQuestionMetadata().getCount()));

                }
                else {
                    for (GreUserProgress greUserProgress : greUserProgressList) {

                        // Ids are compared as strings here but as parsed ints in the map lookup
                        // below.
                        if (greUserProgress.getGrePracticeSetId().equals(grePracticeSet.getId())) {
                            // average time is stored in seconds, shown in whole minutes
                            int avgTime = Math.round(greUserProgress.getAvgTimeElapsed());
                            // Example: 95.4 seconds rounds to 95, 95 / 60.0 is about 1.58, and
                            // ceil shows 2; any time from 1 to 60 seconds shows 1, and 0 shows 0.
                            double time = avgTime / 60.0;
                            double roundedMinutes = Math.ceil(time);

                            txtcorrect.setText(String.valueOf(greUserProgress.getTotalCorrectAns()));
                            txtcompleted.setText("/" + greUserProgress.getTotalQuestions());
                            txttime.setText(String.valueOf((int) roundedMinutes));
                            mProgressBar.setMax(greUserProgress.getTotalQuestions());

                            // The bar counts answered questions out of the total, so with 10
                            // questions, 6 correct and 2 wrong it shows 8 of 10.
                            mProgressBar.setProgress(greUserProgress.getTotalCorrectAns() + greUserProgress.getTotalWrongAns());

                            isDataPresent.put(Integer.parseInt(greUserProgress.getGrePracticeSetId()), true);

                        }
                        // Recorded for every entry, so greStatus ends up holding all entries, not
                        // just this set's.
                        greStatus.put(greUserProgress.getGrePracticeSetId(), greUserProgress.getGrePracticeSetStatus());

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A linear scan for this set's id; if the id is not a key, this pass changes no panel
            // visibility.
            for(Map.Entry<Integer,Boolean> entry:isDataPresent.entrySet())
            {
                // getKey() is unboxed for ==, so this compares numeric values, not Integer
                // references.
                if(entry.getKey()== Integer.parseInt(grePracticeSet.getId()))
                {
                    if(!entry.getValue())
                    {

                        mProgressBar.setProgress(0);
                        mRlGreStats.setVisibility(View.GONE);
                        btntryagain.setVisibility(View.GONE);
                        btnreview.setVisibility(View.GONE);
                        mRLGreStart.setVisibility(View.VISIBLE);
                        mLLGretxt.setVisibility(View.VISIBLE);
                        txttotal.setText(grePracticeSet.getGreQuestionMetadata().getCount() + "");

                    }
                    // Shows the stats panel with the retry and review buttons; its text fields
                    // were filled in the first pass when a matching entry was found.
                    if(entry.getValue())
                    {
                        mRlGreStats.setVisibility(View.VISIBLE);
                        btntryagain.setVisibility(View.VISIBLE);
                        btnreview.setVisibility(View.VISIBLE);
                        mRLGreStart.setVisibility(View.GONE);
                    }

                }

            }

        }
    }
}
