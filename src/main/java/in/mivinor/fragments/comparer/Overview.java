/*
 * Builds the overview comparison list from parallel string lists passed in the fragment arguments.
 * onCreateView keeps the RecyclerView. onViewCreated does the rest in one pass: it reads the
 * arguments, builds one ComparerModel per name, substitutes "NA" where acceptance or enrollment
 * data runs out, and attaches an AdapterOverview.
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
import in.mivinor.adapter.comparer.AdapterOverview;
import in.mivinor.model.ComparerModel;

import java.util.ArrayList;
import java.util.List;

public class Overview extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager manager;
    AdapterOverview adapterOverview;
    List<ComparerModel> mComparerList;

    List<String> state;
    List<String> name;
    List<String> country;
    ArrayList<String> rank;
    ArrayList<String> enrollment;
    ArrayList<String> avg_gre;
    ArrayList<String> acceptance;

    public Overview() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_financetab, container, false);
        recyclerView = view.findViewById(R.id.rvFinance);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mComparerList = new ArrayList<>();

        Bundle bundle = getArguments();
        if(bundle!=null) {
            name = bundle.getStringArrayList("name");
            // Reads index 1, so at least two names must be supplied or this call throws.
            Log.e("inside frag::", "the array is ::" + name.get(1));
            state = bundle.getStringArrayList("state");
            country = bundle.getStringArrayList("country");
            enrollment = bundle.getStringArrayList("enrollment");
            acceptance = bundle.getStringArrayList("acceptance");
            avg_gre = bundle.getStringArrayList("avg_gre");
            rank = bundle.getStringArrayList("rank");
        }
        // The name list sets the row count. State, country, rank and avg_gre are indexed directly,
        // so each must hold at least name.size() entries.
        for(int i = 0;i<name.size();i++){
            // Acceptance and enrollment may be shorter than name, and any row past their end shows
            // "NA". For example, three names and two acceptance values give rows 0 and 1 their
            // values and row 2 "NA".
            String enrollmentString = "NA";
            String acceptanceString = "NA" ;
            if(!acceptance.isEmpty() && i<acceptance.size()){
                acceptanceString = acceptance.get(i);
            }
            if(!enrollment.isEmpty() && i<enrollment.size()){
                enrollmentString = enrollment.get(i);
            }
            ComparerModel comparerModel = new ComparerModel(0,name.get(i),state.get(i),country.get(i),rank.get(i),"","",avg_gre.get(i),acceptanceString,"","",enrollmentString,"",null,"",null);
            mComparerList.add(comparerModel);
        }

        manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        adapterOverview = new AdapterOverview(getContext(),mComparerList);
        recyclerView.setAdapter(adapterOverview);
        adapterOverview.notifyDataSetChanged();
    }

}
