/*
 * Builds the finance comparison list from parallel string lists in the fragment arguments.
 * onCreateView keeps the RecyclerView. onViewCreated creates an empty list and attaches an
 * AdapterUnivComparerFinance to it straight away. onActivityCreated, which runs after that, reads
 * the arguments and appends one ComparerModel per name to that same list instance.
 */
package in.mivinor.fragments.comparer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.adapter.comparer.AdapterUnivComparerFinance;
import in.mivinor.model.ComparerModel;

import java.util.ArrayList;
import java.util.List;

public class Finance extends Fragment {

    RecyclerView recyclerViewFinance;
    RecyclerView.LayoutManager manager;
    AdapterUnivComparerFinance adapterUnivComparerFinance;
    /**
     * Created in onViewCreated. onActivityCreated appends to it, so that creation must come first
     * or the add calls meet a null list.
     */
    List<ComparerModel> mCompareList;


    public Finance() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Empty defaults mean that when getArguments returns null, the loop below runs zero times
        // and no rows are added.
        List<String> name = new ArrayList<>();
        List<String> state = new ArrayList<>();
        List<String> country = new ArrayList<>();
        ArrayList<String> placements = new ArrayList<>();
        ArrayList<String> finaid = new ArrayList<>();
        ArrayList<String> fee = new ArrayList<>();
        ArrayList<String> expenses = new ArrayList<>();
        ArrayList<String> currency = new ArrayList<>();

        Bundle bundle = getArguments();
        if(bundle!=null){
            name = bundle.getStringArrayList("name");
            // Reads index 1, so at least two names must be supplied or this call throws.
            Log.e("inside frag::","the array is ::"+name.get(1));
            state = bundle.getStringArrayList("state");
            country = bundle.getStringArrayList("country");
            placements = bundle.getStringArrayList("placements");
            finaid = bundle.getStringArrayList("fin_aid");
            fee = bundle.getStringArrayList("fees");
            expenses = bundle.getStringArrayList("expense");
            // The argument keys differ from the local names: "fin_aid" fills finaid, "fees" fills
            // fee, "expense" fills expenses and "currency_symbol" fills currency.
            currency = bundle.getStringArrayList("currency_symbol");

        }
        // Entry i of each list forms row i, so every list must hold at least name.size() entries.
        // For example, names ["A","B"] with fees ["10","20"] give row 1 the name "B" and the fee
        // "20".
        for( int i =0;i<name.size();i++){
            ComparerModel comparerModel = new ComparerModel(0,name.get(i),state.get(i),country.get(i),"",fee.get(i),expenses.get(i),"","",placements.get(i),"","",finaid.get(i),null,"",currency.get(i));
            mCompareList.add(comparerModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_financetab, container, false);
        recyclerViewFinance = contentView.findViewById(R.id.rvFinance);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCompareList = new ArrayList<>();

        manager = new LinearLayoutManager(getContext());
        recyclerViewFinance.setLayoutManager(manager);
        // The adapter is given the list while it is still empty; rows are appended to this same
        // instance later, in onActivityCreated.
        adapterUnivComparerFinance = new AdapterUnivComparerFinance(getContext(),mCompareList);
        recyclerViewFinance.setAdapter(adapterUnivComparerFinance);
        adapterUnivComparerFinance.notifyDataSetChanged();
    }

}
