/*
 * Binds each ComparerModel to a finance card showing name, region, fees and living expense as
 * currency amounts, and financial aid and placement levels drawn as rows of icon glyphs.
 * onBindViewHolder parses the numeric fields and fills the views cached by ViewHolderFinance. Each
 * level splits into dark icons in one view and filler icons in its hint view, so together they
 * span a fixed number of slots. Fields stored as the text "null" show NA, and the matching hint
 * view is hidden.
 */
package in.mivinor.adapter.comparer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.ComparerModel;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterUnivComparerFinance extends RecyclerView.Adapter<AdapterUnivComparerFinance.ViewHolderFinance> {


    Context adapterContext;
    Typeface font;
    List<ComparerModel> modelList;

    final String aidIcon="\uf0d6";
    /**
     * Aid levels fill AID_MAX slots, e.g. a level of 1 gives one dark icon and two filler icons.
     */
    final int AID_MAX=3;
    final String jobsIcon="\uf155";
    final int JOBS_MAX=5;

    public AdapterUnivComparerFinance(Context adapterContext, List<ComparerModel> modelList) {
        this.modelList = modelList;
        this.adapterContext = adapterContext;

    }

    @NonNull
    @Override
    public AdapterUnivComparerFinance.ViewHolderFinance onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdapterUnivComparerFinance.ViewHolderFinance(LayoutInflater.from(adapterContext).inflate(R.layout.comparer_row_item_finance, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterUnivComparerFinance.ViewHolderFinance holder, int position) {
        ComparerModel model=modelList.get(position);
        // The pattern "#,###,###" groups thousands with the default locale's separator and shows
        // no fraction, e.g. 45000 formats as 45,000.
        DecimalFormat DEC_FORMAT =new DecimalFormat("#,###,###");
        holder.title.setText(model.getName_Comparer());

        holder.region.setText(model.getState_Comparer() + ", " + model.getCountry_Comparer());


        String fees = model.getFees();
        String expense = model.getExpense();
        String fin_aid = model.getFin_aid();
        String placement = model.getPlacement();


        // When present, fees and expense must parse as int; a decimal or out-of-range value makes
        // Integer.parseInt throw. The currency symbol is prefixed with no space, e.g. "$" and
        // 45000 give "$45,000".
        if(fees.equalsIgnoreCase("null"))
            holder.fees.setText("NA");
        else
            holder.fees.setText(model.getCurrency_symbol()+DEC_FORMAT.format(Integer.parseInt(model.getFees())));

        if(expense.equalsIgnoreCase("null"))
            holder.expense.setText("NA");
        else
            holder.expense.setText(model.getCurrency_symbol()+DEC_FORMAT.format(Integer.parseInt(model.getExpense())));

        // With no level, the hint view is hidden; the else branch sets it VISIBLE again, because a
        // recycled holder keeps its old visibility.
        if(fin_aid.equalsIgnoreCase("null")) {
            holder.aid.setText("NA");
            holder.aidhint.setVisibility(View.GONE);
        }
        else{
            int count=Integer.parseInt(fin_aid);
            holder.aid.setText(viewSetter(aidIcon,count));
            holder.aidhint.setVisibility(View.VISIBLE);
            holder.aidhint.setText(viewSetter(aidIcon,AID_MAX-count));
        }

        if(placement.equalsIgnoreCase("null")){
            holder.jobs.setText("NA");
            holder.jobshint.setVisibility(View.GONE);
        }
        else{
            // The placement level goes into jobs (fin_univModeDark), with JOBS_MAX 5 as the total
            // slots. For example, 4 gives four dark icons and one filler icon.
            int count=Integer.parseInt(placement);
            holder.jobs.setText(viewSetter(jobsIcon,count));
            holder.jobshint.setVisibility(View.VISIBLE);
            holder.jobshint.setText(viewSetter(jobsIcon,JOBS_MAX-count));
        }
    }

    /**
     * Repeats SymbolType MAX times, each copy followed by a space. A level above the slot count
     * makes MAX negative, and the loop then returns an empty string.
     */
    String viewSetter(String SymbolType,int MAX){
        String SymbolSet="";
        for (int i=0;i<MAX;i++){
            SymbolSet=SymbolSet+SymbolType+" ";}
        return SymbolSet;
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Caches the row views once per holder; aid and jobs hold the dark icons, while aidhint and
     * jobshint hold the filler icons.
     */
    public class ViewHolderFinance extends RecyclerView.ViewHolder {

        TextView title, region, aidhint, jobshint, jobs, fees, expense, aid;

        public ViewHolderFinance(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.fin_univCardName);
            region = itemView.findViewById(R.id.fin_univCardRegion);
            aidhint = itemView.findViewById(R.id.fin_univAid);
            jobshint =   itemView.findViewById(R.id.fin_univMode);
            jobs = itemView.findViewById(R.id.fin_univModeDark);
            fees = itemView.findViewById(R.id.fin_univFees);
            expense = itemView.findViewById(R.id.fin_univExpense);
            aid = itemView.findViewById(R.id.fin_univAidDark);
        }
    }
}
