/*
 * Shows a list of verbal practice items, taken from the fragment arguments under "verbal", and
 * combines them with the user's progress fetched from the server. onCreateView wires the views,
 * starts a shimmer placeholder and, when online, calls getUserProgress. onResume calls it again,
 * so the first display issues the request twice. The callback stops the shimmer and builds a
 * VerbalListAdapter, passing the progress list only when it has entries. mListener lets a host
 * receive URIs and is cleared on detach.
 */
package in.mivinor.grepracticeset.view.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import in.mivinor.R;
import in.mivinor.grepracticeset.adapter.VerbalListAdapter;
import in.mivinor.grepracticeset.api.GreAPI;
import in.mivinor.grepracticeset.model.GreUserProgress;
import in.mivinor.grepracticeset.model.UserProgressBase;
import in.mivinor.grepracticeset.model.Verbal;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerbalFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recyclerViewV;
    ShimmerFrameLayout shimmerFrameLayout;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    ArrayList<Verbal> verbalListS;
    List<GreUserProgress> greUserProgressList;
    private SessionManagement mSessionManagementObj;


    /**
     * Stores both strings in the arguments Bundle, so they survive recreation and are read back in
     * onCreate. It does not add the "verbal" list that onCreateView reads, so a caller creating
     * the fragment this way must put that list into the same arguments.
     */
    public static VerbalFragment newInstance(String param1, String param2) {
        VerbalFragment fragment = new VerbalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public VerbalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verbal, container, false);
        recyclerViewV = (RecyclerView) rootView.findViewById(R.id.rvVerbal);
        shimmerFrameLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerv);
        // The item list comes from the arguments on each view creation, not from the server; every
        // later size check on verbalListS refers to this list.
        verbalListS = getArguments().getParcelableArrayList("verbal");
        shimmerFrameLayout.startShimmer();
        // Offline, the shimmer keeps running and no request is made until onResume finds a
        // connection.
        if (Util.isConnected(getContext())){
            getUserProgress();

        }else{
            Toast.makeText(getContext(), "No Internet Connection Available!",
                    Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    /**
     * Forwards to the host only when a listener is set; otherwise the press is dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void getUserProgress() {
        try {
            mSessionManagementObj = new SessionManagement(getContext());
            mSessionManagementObj.getUserEmail();
            mSessionManagementObj.getAuthKey();

            // The request is keyed by the stored user uuid and runs asynchronously; Retrofit
            // delivers the callback on the main thread, so the views can be touched directly.
            ApiClient.makeAPICall(getContext(), new HashMap<>()).create(GreAPI.class).getUserProgress(mSessionManagementObj.getUserUuid()).enqueue(new Callback<UserProgressBase>() {
                @Override
                public void onResponse(Call<UserProgressBase> call, Response<UserProgressBase> response) {
                    // The shimmer is hidden whenever a response arrives and there are items, even
                    // if the response is an error; with an empty list it keeps running.
                    if (verbalListS.size()>0) {
                        shimmerFrameLayout.stopShimmer();
                        shimmerFrameLayout.setVisibility(View.GONE);
                    }
                    String url = "" + response.raw().request().url();
                    if (response.isSuccessful()) {
                        UserProgressBase userProgressBase = response.body();
                        greUserProgressList = userProgressBase.getUserProgress();
                        // With no items nothing is attached and the RecyclerView stays empty.
                        // Example: 3 items and 0 progress entries take the second branch, which
                        // builds the adapter without progress.
                        if (verbalListS.size()>0) {
                            if (greUserProgressList.size() > 0) {
                                VerbalListAdapter verbalListAdapter = new VerbalListAdapter(verbalListS, getActivity(), greUserProgressList);
                                recyclerViewV.setHasFixedSize(true);
                                recyclerViewV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                recyclerViewV.setAdapter(verbalListAdapter);
                            } else {
                                VerbalListAdapter verbalListAdapter = new VerbalListAdapter(verbalListS, getActivity());
                                recyclerViewV.setHasFixedSize(true);
                                recyclerViewV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                recyclerViewV.setAdapter(verbalListAdapter);

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserProgressBase> call, Throwable t) {
                    // Only stops the animation; the shimmer view stays visible and no message is
                    // shown.
                    shimmerFrameLayout.stopShimmer();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView as well, so each resume refetches progress and rebuilds the
        // adapter with the fresh values.
        if (Util.isConnected(getContext())){
            getUserProgress();

        }else{
            Toast.makeText(getContext(), "No Internet Connection Available!",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
