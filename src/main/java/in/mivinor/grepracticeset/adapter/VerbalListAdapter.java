/*
 * Binds each verbal topic to a card with its title, image, set count, question total and a bar of
 * completed sets. It works out an integer accuracy from the progress records that match both the
 * topic and the logged-in user. Each bind attaches a Topics handler that lists matching subtopics
 * in a dialog, and a practice handler that opens GreLevelActivity with section Verbal and the
 * topic's id, title and image URL. Per-row counts and accuracy totals live in adapter fields reset
 * on each bind. A shared scratch list collects dialog titles and is cleared after each use.
 */
package in.mivinor.grepracticeset.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.grepracticeset.model.GreUserProgress;
import in.mivinor.grepracticeset.model.TopicsCovered;
import in.mivinor.grepracticeset.model.Verbal;
import in.mivinor.grepracticeset.view.activity.GreLevelActivity;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

public class VerbalListAdapter extends RecyclerView.Adapter<VerbalListAdapter.VerbalListHolder> {

    /**
     * Shared between clicks; it is cleared after each dialog's titles are copied out, so no
     * earlier titles carry over.
     */
    private List<String> topicsCoveredListDialog = new ArrayList<String>();

    /**
     * Indexed by row position, so only four rows have images; the third and fourth rows use the
     * same drawable.
     */
    private int img[]={R.drawable.rc,R.drawable.tc,R.drawable.se,R.drawable.se};

    private List<GreUserProgress> greUserProgressList;

    private List<Verbal> itemModels;

    private Context mContext;

    private SessionManagement sessionManagement;

    private int no_OfSetsNotStarted;

    private int no_OfPracticeSet;

    /**
     * Running sums for the row being bound, reset to zero before each loop.
     */
    int correctA,totalA,wrongA;

    int accuracy;

    /**
     * Leaves the progress list and session unset, so onBindViewHolder skips the accuracy loop,
     * which is the only place the session is read.
     */
    public VerbalListAdapter(List<Verbal> itemModels, Context mContext) {
        this.itemModels = itemModels;
        this.mContext = mContext;
    }

    /**
     * Creates the session used to filter progress records by the current user id.
     */
    public VerbalListAdapter(List<Verbal> itemModels, Context mContext,List<GreUserProgress> greUserProgressList) {
        this.itemModels = itemModels;
        this.mContext = mContext;
        this.greUserProgressList=greUserProgressList;
        this.sessionManagement=new SessionManagement(mContext);
    }
    @NonNull
    @Override
    public VerbalListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_single_card_verbal,null);
        return new VerbalListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VerbalListHolder holder, int position) {
        final Verbal itemModel = itemModels.get(position);

        holder.tvTitle.setText(itemModel.getTitle());

        itemModel.getGrePracticeSets();
        final List<TopicsCovered> topicsCoveredList = itemModel.getTopicsCovered();



        // If either getter throws, the fields keep the counts from the row bound before, and the
        // visibility check below uses those.
        try {
            no_OfPracticeSet=itemModel.getNoOfPracticeSet();
            no_OfSetsNotStarted=itemModel.getNoOfSetsNotStarted();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The accuracy line is hidden when no set has been started, e.g. 4 sets with 4 unstarted,
        // and shown once any set has started; if not-started exceeds the total, the recycled view
        // keeps its earlier visibility.
        if(no_OfSetsNotStarted==no_OfPracticeSet){
            holder.tvgreaccuracy.setVisibility(View.GONE);
        }else if(no_OfSetsNotStarted<no_OfPracticeSet) {
            holder.tvgreaccuracy.setVisibility(View.VISIBLE);
        }


        holder.tvgretxt.setText("contains "+itemModel.getNoOfPracticeSet()+" practice sets");

        holder.imgTopics.setImageResource(img[position]);

        holder.tvtotalques.setText(""+itemModel.getTotalQuestionsInSet());


        try {

            // Cleared first, so a row with no progress list or a failed calculation shows no
            // leftover text from a recycled view.
            holder.tvgreaccuracy.setText("");
            // The bar runs from 0 to the set count, so 3 of 4 completed fills three quarters.
            holder.mGreProgress.setMax(no_OfPracticeSet);
            holder.mGreProgress.setProgress(itemModel.getNoOfSetsCompleted());

            if(greUserProgressList!=null && greUserProgressList.size()>0) {
                correctA=0;
                totalA=0;
                wrongA=0;


                for (GreUserProgress object : greUserProgressList) {

                    // A record counts only if it matches both this topic's id and the logged-in
                    // user's id. Progress records hold both ids as strings, so they are compared as
                    // strings.
                    if (object.getGreTopicId().equals(Integer.toString(itemModel.getId()))&& sessionManagement.getUserId().equals(object.getUserId())) {

                        correctA+=object.getTotalCorrectAns();
                        totalA+=object.getTotalQuestions();
                        wrongA+=object.getTotalWrongAns();
                    }
                }
                // Integer arithmetic truncates. 7 correct of 9 gives 700/9 = 77. A zero total
                // throws ArithmeticException, which the catch below prints, and the text stays
                // cleared.
                accuracy=correctA*100/totalA;
                // Shown without decimals, e.g. Solving with 77% accuracy.
                holder.tvgreaccuracy.setText("Solving with "+accuracy+"% accuracy");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }




            holder.txtTopicCovered.setText("Topics");
            holder.txtTopicCovered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Nothing happens for an empty list; parent ids are compared with ==, and each
                    // matching title gets a bullet prefix.
                    if(topicsCoveredList.size()>0){
                        for (int i=0;i<topicsCoveredList.size();i++){

                            TopicsCovered top= topicsCoveredList.get(i);
                            if(top.getParentId()==itemModel.getId()){

                                topicsCoveredListDialog.add("\u2022" +" "+top.getTitle());

                            }

                        }
                        // Copied before clearing, so the dialog's adapter owns an array that later
                        // clicks do not change.
                        String[] topicTitles = new String[topicsCoveredListDialog.size()];
                        topicTitles = topicsCoveredListDialog.toArray(topicTitles);
                        topicsCoveredListDialog.clear();
                        final Dialog dialog = new Dialog(mContext, R.style.TopicAlertDialog);
                        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        dialog.setTitle("Topics Covered");
                        View v = li.inflate(R.layout.dialog_topic_covered_re, null);
                        TextView titlet = (TextView) v.findViewById(R.id.titlet);
                        ListView listtopic = (ListView) v.findViewById(R.id.listtopic);
                        CustomListAdapterDialog adapter = new CustomListAdapterDialog(mContext,topicTitles);
                        listtopic.setAdapter(adapter);
                        dialog.setContentView(v);
                        dialog.show();

                    }



                }
            });
            holder.btnpracticeset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click builds a new Intent from the itemModel captured when the row was
                    // bound.
                    Intent i = new Intent(mContext, GreLevelActivity.class);
                    i.putExtra("section", "Verbal");
                    i.putExtra("id", itemModel.getId());
                    i.putExtra("title", itemModel.getTitle());
                    i.putExtra("imgurl",itemModel.getImageUrl());
                    mContext.startActivity(i);
                }
            });
    }

    @Override
    public int getItemCount() {
        // A null topic list gives no rows rather than an exception.
        return (null != itemModels ? itemModels.size() : 0);
    }

    /**
     * Inner class, so each holder can build its ProgressDialog from the adapter's context; it also
     * looks up the card container.
     */
    public class VerbalListHolder extends RecyclerView.ViewHolder {
        protected TextView tvTitle,tvgretxt,tvgreaccuracy,tvtotalques,tvtotalquestxt,txtTopicCovered;

        protected CardView cardLevel;

        private TextView btnpracticeset;

        private ImageView imgTopics;

        private ProgressBar mGreProgress;

        private ProgressDialog mProgressbar;

        public VerbalListHolder(View view) {
            super(view);
            cardLevel = (CardView)view.findViewById(R.id.cardLevel);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.imgTopics=(ImageView) view.findViewById(R.id.imgTopic);
            this.tvgretxt=(TextView)view.findViewById(R.id.tv_gre_txt);
            this.tvgreaccuracy=(TextView)view.findViewById(R.id.tv_gre_accuracy);
            this.tvtotalques=(TextView)view.findViewById(R.id.tv_total_ques);
            this.btnpracticeset=(TextView) view.findViewById(R.id.btnPracticeset);
            this.tvtotalquestxt=(TextView)view.findViewById(R.id.tv_total_ques_txt);
            this.txtTopicCovered=(TextView)view.findViewById(R.id.txttopicsCovered);
            this.mGreProgress=(ProgressBar)view.findViewById(R.id.progressBargre);
            this.mProgressbar = new ProgressDialog(mContext);
        }
    }
}
