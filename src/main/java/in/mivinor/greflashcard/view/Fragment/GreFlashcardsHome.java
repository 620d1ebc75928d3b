/*
 * Shows the GRE flashcard home screen: a pager of four intro cards with a circle indicator, above
 * a list of word sets. Once the view is created, a logged-out session is replaced by a sign-up
 * redirect, while a logged-in one starts GetAllWordList to read the user's words from AppDatabase
 * in the background. That task then fetches sets from the server when connected, or falls back to
 * cached sets. Fetched sets are written by InsertWordSet and shown only after GetWordSet reads
 * them back and rebuilds both adapters. The lists and counters kept in fields are shared between
 * the UI thread and these AsyncTask background steps.
 */
package in.mivinor.greflashcard.view.Fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.greflashcard.adapter.GrePagerAdapter;
import in.mivinor.greflashcard.adapter.VocabSetAdapter;
import in.mivinor.greflashcard.api.GreAPI;
import in.mivinor.greflashcard.db.AppDatabase;
import in.mivinor.greflashcard.db.entities.GreWordSet;
import in.mivinor.greflashcard.db.entities.GreWords;
import in.mivinor.greflashcard.model.GreWordSetResponse;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GreFlashcardsHome#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GreFlashcardsHome extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = GreFlashcardsHome.class.getSimpleName();

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    //Variables
    private SessionManagement mSession;

    //Card Recycler view
    private RecyclerView mRecyclerView;
    VocabSetAdapter vocabAdapter;
    /**
     * Titles and subtitles for the pager cards. They start empty, and GetWordSet clears and
     * refills these same list objects.
     */
    List<String> titleList = new ArrayList<>();
    List<String> subtitleList = new ArrayList<>();
    /**
     * Words of the current user, replaced by GetAllWordList on a background thread and handed to
     * VocabSetAdapter.
     */
    List<GreWords> greWordsList = new ArrayList<>();
    /**
     * Sets shown in the list. The network callback and GetWordSet both reassign it, and
     * InsertWordSet reads it, so each step sees whichever list was assigned last.
     */
    List<GreWordSet> setsList = new ArrayList<>();

    //ViewPager
    private List<String> mSectionsList;
    private ViewPager mPager;
    private SessionManagement sessionManagement;
    private String[] titleArr;
    private String[] subtitleArr;
    GrePagerAdapter mPagerAdapter;

    /**
     * Id and title of the first set, passed to the pager adapter; they stay 0 and null until
     * GetWordSet finds sets.
     */
    int firstLevel;
    String firstTitle;
    /**
     * Sum of getWordCount over all sets, recomputed from 0 each time GetWordSet finishes.
     */
    int wordsCount = 0;

    CircleIndicator indicator;
    AppDatabase appDatabase;

    ImageView mivinorLoading;
    /**
     * Assigned only inside a Runnable posted to mivinorLoading once a network fetch starts, and
     * stopped in both network callbacks.
     */
    AnimationDrawable frameAnimation;

    CoordinatorLayout rootLayout;

    public GreFlashcardsHome() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GreFlashcardsHome.
     */
    public static GreFlashcardsHome newInstance(String param1, String param2) {
        GreFlashcardsHome fragment = new GreFlashcardsHome();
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
        View view = inflater.inflate(R.layout.fragment_greflashcard_home, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        mivinorLoading = view.findViewById(R.id.mivinor_loading);
        sessionManagement = new SessionManagement(getActivity());
        sessionManagement.setIsFlashcardOpened(true);
        getActivity().setTitle("GRE Flashcards");

        mPager = view.findViewById(R.id.pager);
        indicator = view.findViewById(R.id.indicator);

        // Builds the pager from the still-empty title lists and the default firstLevel and
        // firstTitle; GetWordSet replaces this adapter once sets exist.
        mPagerAdapter = new GrePagerAdapter(getActivity(), titleList, subtitleList, firstLevel, firstTitle);
        mPager.setAdapter(mPagerAdapter);

        indicator.setViewPager(mPager);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.home_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Starts with empty sets; GetWordSet later swaps in a new adapter rather than updating
        // this one.
        vocabAdapter = new VocabSetAdapter(setsList, getActivity(), greWordsList);
        mRecyclerView.setAdapter(vocabAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSession = new SessionManagement(getActivity());
        appDatabase = AppDatabase.getInstance(getActivity());

        // A logged-out session gets SignUpRedirectFragment in place of this screen, and no data is
        // loaded.
        if (!mSession.isLoggedIn()) {
            Fragment fragment = new SignUpRedirectFragment();
            Bundle bundle = new Bundle();
            bundle.putString("description", "Interact with other Yocketers with direct messages.");
            bundle.putString("fragment", "GRE");
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
        } else {
                // true tells GetAllWordList to go on and load sets once the words are read.
                new GetAllWordList().execute(true);
        }

    }

    //function to fetch all word sets
    private void getFlashcardSets() {
        Context context = getContext();
        // Builds the API from the shared client with an empty header map.
        GreAPI api = ApiClient.makeAPICall(context, new HashMap<>()).create(GreAPI.class);
        Call<GreWordSetResponse> call = api.getGreWordsSet();

        call.enqueue(new Callback<GreWordSetResponse>() {
            @Override
            public void onResponse(Call<GreWordSetResponse> call, Response<GreWordSetResponse> response) {
                mivinorLoading.setVisibility(View.GONE);
                frameAnimation.stop();
                if (response.isSuccessful()) {

                    // Replaces setsList with the server's list; the adapter on screen is rebuilt
                    // only later, in GetWordSet.
                    setsList = response.body().getGreWordSets();

                        // Stores the fetched sets locally; InsertWordSet then chains into
                        // GetWordSet, so the screen is filled from the database.
                        new InsertWordSet().execute();

                } else if (response.code() == 401) {
                    // A 401 shows a Snackbar; other failed codes show nothing and load no cached
                    // sets.
                    Snackbar snackbar = Snackbar.make(rootLayout, "You're not authorized to access", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<GreWordSetResponse> call, Throwable t) {
                mivinorLoading.setVisibility(View.GONE);
                frameAnimation.stop();
                Util.debugLog(TAG, t.getMessage());
                // On a network failure, the cached sets are read instead.
                new GetWordSet().execute();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // false makes GetAllWordList only refresh the words in the list adapter. On first show
        // this runs alongside the true task started in onViewCreated.
        new GetAllWordList().execute(false);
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

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Loads the user's words off the main thread and passes its Boolean argument through to
     * onPostExecute to choose the next step.
     */
    class GetAllWordList extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {

            String userId = mSession.getUserId();

            // An empty user id skips the query and leaves greWordsList unchanged; a non-numeric id
            // makes parseInt throw NumberFormatException.
            if (!userId.isEmpty())
                    greWordsList = appDatabase.greWordDao().getAllGreWordsForUser(Integer.parseInt(userId));

            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean fetch) {
            super.onPostExecute(fetch);
            // true fetches sets from the server when connected and otherwise reads cached sets;
            // false only pushes the refreshed words to the adapter.
            if (fetch) {
                if (Util.isConnected(getActivity())) {
                    mivinorLoading.setBackgroundResource(R.drawable.anim);
                    // Starts the frame animation in a posted Runnable, which runs later on the UI
                    // thread, after the background resource is set above.
                    mivinorLoading.post(new Runnable() {
                        @Override
                        public void run() {
                            frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                            frameAnimation.start();
                        }
                    });
                    getFlashcardSets();
                } else
                    new GetWordSet().execute();

            } else {
                vocabAdapter.updateList(greWordsList);
            }
        }
    }

    /**
     * Writes the current setsList into the database off the main thread, then reads all sets back
     * through GetWordSet.
     */
    class InsertWordSet extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {

            appDatabase.greWordSetDao().insert(setsList);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            new GetWordSet().execute();
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Reads every stored set in the background, then on the main thread rebuilds the list and
     * pager adapters from them.
     */
    class GetWordSet extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            setsList = appDatabase.greWordSetDao().getAllSets();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            // With no stored sets nothing changes, so the empty pager and list built in
            // onCreateView stay on screen.
            if (setsList.size() > 0) {

                vocabAdapter = new VocabSetAdapter(setsList, getActivity(), greWordsList);
                mRecyclerView.setAdapter(vocabAdapter);
                vocabAdapter.notifyDataSetChanged();


                // Example: three sets with counts 20, 25 and 30 give wordsCount 75 and a last
                // subtitle of "3 sets - 75 words".
                wordsCount = 0;
                for (int i = 0; i < setsList.size(); i++) {
                    wordsCount = wordsCount + setsList.get(i).getWordCount();
                }

                titleArr = new String[]{"Essential Words", "Frequent Words", "Vocabulary Builder", "Contents of the pack"};
                subtitleArr = new String[]{"Your GRE Prep starts here. Spread over " + setsList.size() + " sets - master them ASAP. ",
                        "Don't stop here. Study these to get past the most common GRE words. Step up the game! ",
                        "You're on Fire! And the hunger doesn't stop. Feed yourself with the obscure words and prepare MAX!",
                        setsList.size() + " sets - " + wordsCount + " words"};

                // Clearing before adding keeps repeated loads from stacking duplicate cards; the
                // same list objects go to the new pager adapter.
                titleList.clear();
                subtitleList.clear();
                titleList.addAll(Arrays.asList(titleArr));
                subtitleList.addAll(Arrays.asList(subtitleArr));
                // The first set's id, not a level field, becomes firstLevel for the pager adapter.
                firstLevel = setsList.get(0).getId();
                firstTitle = setsList.get(0).getTitle();
                mPagerAdapter = new GrePagerAdapter(getActivity(), titleList, subtitleList, firstLevel, firstTitle);
                mPager.setAdapter(mPagerAdapter);

                indicator.setViewPager(mPager);
            }
        }
    }
}
