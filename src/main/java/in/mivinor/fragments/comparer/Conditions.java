/*
 * Builds a vertical list of comparison rows from parallel string lists and a weather list passed
 * in the fragment arguments. onCreateView inflates the layout and keeps its RecyclerView, and
 * onViewCreated creates empty lists. onActivityCreated, which the framework calls after both, then
 * reads the arguments, joins the lists by index into ComparerModel rows and attaches an
 * AdapterConditions over them.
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
import in.mivinor.adapter.comparer.AdapterConditions;
import in.mivinor.model.ComparerModel;
import in.mivinor.model.WeatherModel;

import java.util.ArrayList;
import java.util.List;

public class Conditions extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager manager;
    AdapterConditions adapterConditions;
    List<ComparerModel> mComparerList;

    List<String> name;
    List<String> state;
    List<String> country;
    List<String> type;
    ArrayList<String> location;
    /**
     * Replaced by the parcelable list from the arguments, so the empty list made in onViewCreated
     * remains only when there are no arguments.
     */
    List<WeatherModel> weatherModelList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_financetab, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.rvFinance);
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mComparerList = new ArrayList<>();
        weatherModelList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle!=null) {
            name = bundle.getStringArrayList("name");
            // Reads index 1, so at least two names must be supplied or this call throws.
            Log.e("inside frag::", "the array is ::" + name.get(1));
            state = bundle.getStringArrayList("state");
            country = bundle.getStringArrayList("country");
            type = bundle.getStringArrayList("type");
            location = bundle.getStringArrayList("location");
            weatherModelList = bundle.getParcelableArrayList("weather");
            Log.e("weather is ::", " "+weatherModelList.get(1).getApr_jun().toString());
        }
        // The loop expects the arguments to have been supplied. Rows are paired by index: entry i
        // of every list forms row i, so state, country, type, location and the weather list must
        // each hold at least name.size() entries. The blank strings fill model fields this tab
        // does not supply.
        for(int i = 0;i<name.size();i++){
            ComparerModel comparerModel = new ComparerModel(0,name.get(i),state.get(i),country.get(i),"","","","","","",type.get(i),"","",weatherModelList.get(i),location.get(i), null);
            mComparerList.add(comparerModel);
        }


        // The row list is complete before the adapter is built, so the first layout pass already
        // has every row.
        manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        adapterConditions = new AdapterConditions(getContext(), mComparerList);
        recyclerView.setAdapter(adapterConditions);
        adapterConditions.notifyDataSetChanged();

    }
}
