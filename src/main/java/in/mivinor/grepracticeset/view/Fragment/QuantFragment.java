/*
 * Shows a list of quant items handed in through the fragment arguments, with a shimmer placeholder
 * while it loads. It fetches the user's progress from the GRE API by user UUID and builds a
 * QuantListAdapter with the items. When the returned progress list is non-empty the adapter also
 * gets that list; otherwise it is built with the items alone. The fetch runs from both
 * onCreateView and onResume, and only when Util.isConnected reports a connection. Offline, a toast
 * is shown and the shimmer keeps running.
 */
package in.mivinor.grepracticeset.view.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import in.mivinor.grepracticeset.adapter.QuantListAdapter;
import in.mivinor.grepracticeset.api.GreAPI;
import in.mivinor.grepracticeset.model.GreUserProgress;
import in.mivinor.grepracticeset.model.Quant;
import in.mivinor.grepracticeset.model.UserProgressBase;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuantFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Replaced in onCreateView by the list stored under "quant" in the arguments. The empty list
     * set here does not survive that assignment.
     */
    ArrayList<Quant> quantListS =new ArrayList();
    ProgressDialog progressDialog;
    /**
     * Overwritten by each successful progress response. It is passed to the adapter only when
     * non-empty.
     */
    List<GreUserProgress> greUserProgressList;
    ShimmerFrameLayout shimmerFrameLayout;
    private SessionManagement mSessionManagementObj;

    RecyclerView recyclerViewQ;
    public QuantFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle holds only the two strings. onCreateView also reads a "quant" list from the same
     * bundle, so a caller must add it before the view is created.
     */
    public static QuantFragment newInstance(String param1, String param2) {
        QuantFragment fragment = new QuantFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quant, container, false);
        recyclerViewQ = view.findViewById(R.id.rvQuant);
        shimmerFrameLayout = view.findViewById(R.id.shimmerq);
        shimmerFrameLayout.startShimmer();
         mSessionManagementObj = new SessionManagement(getContext());
         // Expects a parcelable list under the key "quant". Each later size check reads this list.
         quantListS = getArguments().getParcelableArrayList("quant");

        // On first display both this call and onResume's call run, so two requests go out and each
        // one sets a new adapter.
        if(Util.isConnected(getContext())) {
            getUserProgress();
        }else {
            Toast.makeText(getContext(),"No Internet Connection Available!",Toast.LENGTH_SHORT).show();
        }

        return view;
    }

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


    /**
     * Builds and enqueues an asynchronous progress request. The callback picks which adapter to
     * install on recyclerViewQ.
     */
    private void getUserProgress() {
        try {
            mSessionManagementObj = new SessionManagement(getContext());
            String userEmail = mSessionManagementObj.getUserEmail();
            String authKey = mSessionManagementObj.getAuthKey();
            HashMap<String, String> header = new HashMap<String, String>();

            // Sent with an empty header map, keyed only by the UUID stored in the session.
            Call<UserProgressBase> call = ApiClient.makeAPICall(getContext(), header).create(GreAPI.class).getUserProgress(mSessionManagementObj.getUserUuid());
            call.enqueue(new Callback<UserProgressBase>() {
                @Override
                public void onResponse(Call<UserProgressBase> call, Response<UserProgressBase> response) {

                    // The shimmer stops only when there are items, and it does so before the
                    // response status is checked. With an empty item list the placeholder stays on
                    // screen.
                    if(quantListS.size()>0){
                        shimmerFrameLayout.stopShimmer();
                        shimmerFrameLayout.setVisibility(View.GONE);
                    }
                    String requestUrl = "" + response.raw().request().url();


                    if (response.isSuccessful()) {
                        UserProgressBase userProgressBase = response.body();


                        greUserProgressList = userProgressBase.getUserProgress();

                        // An unsuccessful response or an empty item list leaves the RecyclerView
                        // without an adapter.
                        if (quantListS.size() > 0) {

                                // Chooses between the adapter that shows progress and the one that
                                // shows the plain list.
                                if (greUserProgressList.size() > 0) {


                                    QuantListAdapter quantListAdapter = new QuantListAdapter(quantListS, getActivity(), greUserProgressList);
                                    recyclerViewQ.setHasFixedSize(true);
                                    recyclerViewQ.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                    recyclerViewQ.setAdapter(quantListAdapter);

                                } else {


                                    QuantListAdapter quantListAdapter = new QuantListAdapter(quantListS, getActivity());
                                    recyclerViewQ.setHasFixedSize(true);
                                    recyclerViewQ.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                    recyclerViewQ.setAdapter(quantListAdapter);
                                }
                            }


                    }

                }

                @Override
                public void onFailure(Call<UserProgressBase> call, Throwable t) {

                    // The placeholder stops animating but stays visible, and no list is shown.
                    shimmerFrameLayout.stopShimmer();
                }
            });
        } catch (Exception e) {

            // Exceptions thrown while building or enqueuing the call are only printed, and the
            // user sees nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the fetch each time the fragment returns to the foreground, so the adapter is
        // rebuilt with fresh progress.
        if(Util.isConnected(getContext())) {
            getUserProgress();
        }else {
            Toast.makeText(getContext(),"No Internet Connection Available!",Toast.LENGTH_SHORT).show();
        }
    }


}
