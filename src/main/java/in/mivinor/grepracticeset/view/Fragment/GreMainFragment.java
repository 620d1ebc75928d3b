/*
 * Shows the GRE practice home screen with Quant and Verbal tabs, each a child fragment that gets
 * its topic list through its arguments. Logged-out users are redirected to a sign-up fragment.
 * Without a connection the user gets a toast and no tabs. Otherwise the tabs are first built with
 * empty lists, then the section list is fetched with Retrofit. On success the response topics are
 * appended to the shared lists and the pager is rebuilt, so new child fragments carry the filled
 * lists.
 */
package in.mivinor.grepracticeset.view.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.mivinor.R;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.grepracticeset.api.GreAPI;
import in.mivinor.grepracticeset.db.entities.GreTopic;
import in.mivinor.grepracticeset.model.GreSections;
import in.mivinor.grepracticeset.model.GreSectionsBase;
import in.mivinor.grepracticeset.model.Quant;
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

public class GreMainFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private GreTopic mGreTopic;
    ViewPager viewPager;
    TabLayout tabLayout;
    private SessionManagement mSession;
    FrameLayout frameLayout;
    /**
     * mQuantList and mVerbalList are the lists handed to the tab fragments; quantList and
     * verbalList only hold the lists from the latest response.
     */
    private ArrayList<Verbal> mVerbalList= new ArrayList<>();
    private ArrayList<Quant> mQuantList = new ArrayList<>();
    ProgressDialog progressDialog;
    List<Verbal> verbalList = new ArrayList<>();
    List<Quant> quantList= new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public GreMainFragment() {
        // Required empty public constructor
    }

    public static GreMainFragment newInstance(String param1, String param2) {
        GreMainFragment fragment = new GreMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grepracticeset_main, container, false);
        getActivity().setTitle("GRE Preparation");
        mSession = new SessionManagement(getActivity());
        initUI(view);
        // In the logged-out branch the whole navigation container is replaced and no tabs or
        // request are set up.
        if(!mSession.isLoggedIn()){
            Fragment fragment = new SignUpRedirectFragment();
            Bundle bundle = new Bundle();
            bundle.putString("description","Interact with other Yocketers with direct messages.");
            bundle.putString("fragment","GRE");
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainNavigationFragment, fragment)
                    .commit();
        }
        else if (Util.isConnected(getContext())){
            // The lists are cleared before the first setup so a recreated view does not append a
            // second copy of earlier results. The pager is built at once with empty lists so the
            // tabs appear before the response arrives.
            quantList.clear();
            verbalList.clear();
            mQuantList.clear();
            mVerbalList.clear();
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            getTopicsServer();
        }else {
            Toast.makeText(getContext(),R.string.no_internet,Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void initUI(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.gre_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpagerGre);
        frameLayout = (FrameLayout) view.findViewById(R.id.flGre) ;

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading");
        progressDialog.setIndeterminate(true);
    }

    private void getTopicsServer() {

        try {
            String useremail = mSession.getUserEmail();
            String userAuthKey = mSession.getAuthKey();

            // The request passes an empty header map and identifies the user only by the session
            // UUID.
            GreAPI apiService = ApiClient.makeAPICall(getContext(), new HashMap<String, String>()).create(GreAPI.class);
            Call<GreSectionsBase> call = apiService.getSectionList(mSession.getUserUuid());
            call.enqueue(new Callback<GreSectionsBase>() {
                @Override
                public void onResponse(Call<GreSectionsBase> call, Response<GreSectionsBase> response) {
                    // The frame becomes visible on both the success and the error path of the
                    // response, and again in onFailure.
                    frameLayout.setVisibility(View.VISIBLE);
                    if (response.isSuccessful()) {
                        // Each tab fragment's arguments are filled when setupViewPager runs, so
                        // fragments from the first, empty setup never see these items. The pager
                        // is rebuilt to create new fragments holding the appended lists.
                        GreSections greTopics = response.body().getGreTopics();
                        verbalList = greTopics.getVerbal();
                        quantList = greTopics.getQuant();
                        mQuantList.addAll(quantList);
                        mVerbalList.addAll(verbalList);
                        setupViewPager(viewPager);
                        tabLayout.setupWithViewPager(viewPager);
                    } else if (response.code() == 401 && getActivity() != null) {
                        Toast.makeText(getActivity(), "LogIn to continue", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<GreSectionsBase> call, Throwable t) {
                    frameLayout.setVisibility(View.VISIBLE);
                    // The callback can arrive after the fragment is detached, so the toast is
                    // skipped when there is no activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.something_is_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while building or enqueueing the call; network
            // errors arrive through onFailure instead.
            e.printStackTrace();
        }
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

    // setting up view pager
    private void setupViewPager(ViewPager viewPager) {
        // getChildFragmentManager needs an attached fragment, and this method is also called from
        // the async callback, which may run after removal.
        if (!isAdded()) {
            return;
        }


        // A fresh adapter is made on each call. Quant is always added first and Verbal second, so
        // they sit at tab positions 0 and 1.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        Fragment QuantFragment = new QuantFragment();
        Bundle bundlequant = new Bundle();
        bundlequant.putParcelableArrayList("quant", mQuantList);
        QuantFragment.setArguments(bundlequant);
        Bundle bundleverbal = new Bundle();
        Fragment VerbalFragment = new VerbalFragment();
        bundleverbal.putParcelableArrayList("verbal", mVerbalList);
        VerbalFragment.setArguments(bundleverbal);
        adapter.addFragment(QuantFragment, "Quant");
        adapter.addFragment(VerbalFragment, "Verbal");
        viewPager.setAdapter(adapter);
    }


    /**
     * Fragments and titles are kept in two parallel lists, and addFragment keeps them aligned by
     * index; getCount follows the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        /**
         * The fragment is inserted at the given position, shifting later fragments up one, so
         * getCount grows by one.
         */
        public void refreshFragment( Fragment fragment, int position){
            mFragmentList.add(position,fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
