/*
 * Binds each quantitative topic to a card that shows its title, set count, question total and a
 * bar of completed sets. When progress records are supplied, the card also shows an accuracy line
 * totalled from the records whose topic id matches. Each bind attaches two click handlers: one
 * builds a dialog listing the topic's covered subtopics, and the other opens GreLevelActivity with
 * the topic's section, id, title and image URL. Counts read for a row are held in adapter fields
 * and overwritten on every bind. One shared list serves as scratch space for building each
 * dialog's titles.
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
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.grepracticeset.model.GreUserProgress;
import in.mivinor.grepracticeset.model.Quant;
import in.mivinor.grepracticeset.model.TopicsCovered;
import in.mivinor.grepracticeset.view.activity.GreLevelActivity;
import in.mivinor.utils.SessionManagement;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QuantListAdapter extends RecyclerView.Adapter<QuantListAdapter.QuantListHolder>{

    /**
     * Scratch list filled while a Topics click runs, then copied into an array and cleared, so
     * each dialog starts empty instead of collecting titles from earlier clicks.
     */
    private List<String> topicsCoveredListDialog = new ArrayList<String>();

    /**
     * Progress records across topics; when null or empty, the accuracy text is neither computed
     * nor changed.
     */
    private List<GreUserProgress> greUserProgressList;

    private Context mContext;

    private List<Quant> itemModels;

    private SessionManagement sessionManagement;

    private double accuracy;

    /**
     * Row images are chosen by position, so row 0 gets the first drawable and row 3 the last; only
     * four entries exist, so the topic list is expected to hold at most four rows.
     */
    private int img[]={R.drawable.arithmetic,R.drawable.algebra,R.drawable.geometry,R.drawable.dataanalysis};

    /**
     * Adapter-wide fields rewritten by each bind; they only carry values between the lines of one
     * onBindViewHolder call.
     */
    private int no_OfSetsNotStarted;

    private int no_OfPracticeSet;

    public QuantListAdapter(List<Quant> itemModels, Context mContext, List<GreUserProgress> greUserProgressList) {
        this.itemModels = itemModels;
        this.mContext = mContext;
        this.greUserProgressList=greUserProgressList;
    }

    public QuantListAdapter(List<Quant> itemModels, Context mContext) {
        this.itemModels = itemModels;
        this.mContext = mContext;
        this.greUserProgressList=greUserProgressList;
    }

    @NonNull
    @Override
    public QuantListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the card itself when the holder is laid
        // out.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_single_card_quant,null);
        return new QuantListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuantListHolder holder, int position) {
        final Quant itemModel = itemModels.get(position);

        holder.tvTitle.setText(itemModel.getTitle());
        holder.tvgretxt.setTag(position);
        holder.tvgreaccuracy.setTag(position);
        holder.tvTitle.setTag(position);
        holder.tvtotalques.setTag(position);
        holder.tvtotalquestxt.setTag(position);
        holder.btnpracticeset.setTag(position);
        holder.imgTopics.setTag(position);
        final List<TopicsCovered> topicsCoveredList = itemModel.getTopicsCovered();

        no_OfPracticeSet=itemModel.getNoOfPracticeSet();
        no_OfSetsNotStarted=itemModel.getNoOfSetsNotStarted();

        // The accuracy line is hidden when no set has been started, e.g. 5 sets with 5 not
        // started, and shown when fewer are unstarted; if not-started ever exceeds the total, the
        // recycled view keeps its earlier visibility.
        if(no_OfSetsNotStarted==no_OfPracticeSet){
            holder.tvgreaccuracy.setVisibility(View.GONE);
        }else if(no_OfSetsNotStarted<no_OfPracticeSet) {
            holder.tvgreaccuracy.setVisibility(View.VISIBLE);
        }

        holder.tvgretxt.setText("contains "+itemModel.getNoOfPracticeSet()+" practice sets");


        holder.tvtotalques.setText(""+itemModel.getTotalQuestionsInSet());



        try {


            // The bar's range is the number of sets and its progress the completed sets, so 2 of 5
            // done fills two fifths.
            holder.mGreProgress.setMax(no_OfPracticeSet);
            holder.mGreProgress.setProgress(itemModel.getNoOfSetsCompleted());


            // Totals are floats so the division below is fractional, and records for other topics
            // are skipped by comparing ids as strings.
            if(greUserProgressList!=null && greUserProgressList.size()>0) {
               float correctA=0;
               float totalA=0;



                for (GreUserProgress object : greUserProgressList) {

                    if (object.getGreTopicId().equals(Integer.toString(itemModel.getId()))) {

                        correctA+=object.getTotalCorrectAns();
                        totalA+=object.getTotalQuestions();
                        object.getTotalWrongAns().intValue();
                    
                    }
                }
                // Float division. 7 correct of 9 gives 77.77…, which is floored to 77. With no
                // matching records 0/0 gives NaN, which fails the > 0 test, so the text is cleared.
                accuracy=((double)(correctA/totalA))*100;
                // The floored value gets one decimal from the pattern, so 77 shows as 77.0 and 100
                // as 100.0; an accuracy of exactly zero also clears the text.
                if(accuracy>0) {
                    accuracy=Math.floor(accuracy);
                    DecimalFormat df=new DecimalFormat("##.0");
                  holder.tvgreaccuracy.setText("Solving with " + df.format(accuracy) + "% accuracy");
                } else {
                    holder.tvgreaccuracy.setText("");
                }
            }

        }catch (Exception e){
            // An exception while filling progress or accuracy is printed, and the rest of the card
            // is still bound.
            e.printStackTrace();
        }

        holder.txtTopicCovered.setText("Topics");
        holder.txtTopicCovered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // With an empty topic list the click does nothing; only subtopics whose parent id
                // equals this row's id are listed, each with a bullet prefix.
                if(topicsCoveredList.size()>0){
                    for (int i=0;i<topicsCoveredList.size();i++){

                        TopicsCovered top= topicsCoveredList.get(i);
                        if(top.getParentId().equals(itemModel.getId())){

                            topicsCoveredListDialog.add("\u2022" +" "+top.getTitle());

                        }

                    }
                    // Titles are copied out before the shared list is cleared, so the dialog's
                    // adapter keeps its own array.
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
        holder.imgTopics.setImageResource(img[position]);

        holder.btnpracticeset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the level screen for this topic, with section fixed to Quant and the row's
                // id, title and image URL as extras.
                Intent i=new Intent(mContext, GreLevelActivity.class);
                i.putExtra("section","Quant");
                i.putExtra("id",itemModel.getId());
                i.putExtra("title",itemModel.getTitle());
                i.putExtra("imgurl",itemModel.getImageUrl());
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null topic list gives an empty RecyclerView instead of an exception.
        return (null != itemModels ? itemModels.size() : 0);
    }

    /**
     * Inner class, so its constructor can reach the adapter's context for the ProgressDialog it
     * creates per holder.
     */
    public class QuantListHolder extends RecyclerView.ViewHolder{

        private TextView tvTitle,tvgretxt,tvgreaccuracy,tvtotalques,btnpracticeset,tvtotalquestxt,txtTopicCovered;

        private ImageView imgTopics;

        private ProgressBar mGreProgress;

        private ProgressDialog mProgressbar;

        private QuantListHolder(View view) {
            super(view);

            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.imgTopics=(ImageView)view.findViewById(R.id.imgTopic);
            this.tvgretxt=(TextView)view.findViewById(R.id.tv_gre_txt);
            this.tvgreaccuracy=(TextView)view.findViewById(R.id.tv_gre_accuracy);
            this.tvtotalques=(TextView)view.findViewById(R.id.tv_total_ques);
            this.btnpracticeset=(TextView)view.findViewById(R.id.btnPracticeset);
            this.tvtotalquestxt=(TextView)view.findViewById(R.id.tv_total_ques_txt);
            this.txtTopicCovered=(TextView)view.findViewById(R.id.txttopicsCovered);
            this.mGreProgress=(ProgressBar)view.findViewById(R.id.progressBargre);
            this.mProgressbar = new ProgressDialog(mContext);
        }


    }
}
