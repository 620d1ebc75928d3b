/*
 * Lists the practice levels of one GRE topic for the signed-in user. onCreate reads the topic id,
 * title and section from the intent, then sets up the collapsing toolbar and the Room database. It
 * next asks the server for the user's progress, and once that succeeds getGreLevelsServer fetches
 * the levels for the topic id and attaches a GreLevelAdapter, with or without the progress list.
 * The two requests are chained, so levels never load before progress. onResume repeats the chain,
 * and onDestroy closes the database opened in initUI.
 */
package in.mivinor.grepracticeset.view.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import in.mivinor.R;
import in.mivinor.grepracticeset.adapter.GreLevelAdapter;
import in.mivinor.grepracticeset.api.GreAPI;
import in.mivinor.grepracticeset.db.AppDatabase;
import in.mivinor.grepracticeset.db.entities.GrePracticeSet;
import in.mivinor.grepracticeset.db.entities.GreUserAnswers;
import in.mivinor.grepracticeset.model.GreTopicsBase;
import in.mivinor.grepracticeset.model.GreUserProgress;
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

public class GreLevelActivity extends AppCompatActivity {

    private List<GrePracticeSet> mGetPracticeSetList;
    private List<GrePracticeSet> mSetPracticeSetList;
    private RecyclerView mRvGreLevels;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private Toolbar mToolBar;
    private ImageView mImgToolBar;
    private String mTitleActionBar;
    private int mID;
    private AppDatabase mAppDatabase;
    private HashMap<Integer, Float> averageTime;
    private HashMap<Integer, Integer> correctAns;
    private HashMap<Integer, Integer> totalAttempted;
    private String mImageUrl;
    private ImageView mivinorAnimation;
    private Animator spruceAnimator;
    private SessionManagement mSessionManagementObj;
    private String mSectionTitle;
    LiveData<List<GreUserAnswers>> greUserAnswers;
    GreLevelAdapter greLevelAdapter;
    boolean isResume = false;
    private ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Set by getUserProgress before getGreLevelsServer runs; it is null only if the progress body
     * carried no list.
     */
    List<GreUserProgress> greUserProgressList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gre_level);
        mGetPracticeSetList = new ArrayList<>();
        mSetPracticeSetList = new ArrayList<>();
        // Must come before initUI, which reads mSectionTitle to choose the header image.
        getIntentData();
        initUI();
        Toolbar toolbar = (Toolbar) findViewById(R.id.tbTitleLevel);
        // Needs mAppDatabase, which initUI creates, so it must follow initUI.
        greUserAnswers = mAppDatabase.greUserAnswers().getUserAnswersList();
        // The navigation icon exists only after initUI has enabled the up button, which is why
        // this comes after it; the filter tints the icon white.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
        // Shimmering stops when the levels response arrives or either request fails. Offline, it
        // keeps running.
        shimmerFrameLayout.startShimmer();
        // onResume also runs after onCreate, so on first launch the progress chain starts twice
        // and the later levels response attaches its adapter again.
        if (Util.isConnected(this)){
            getUserProgress();

        }else{
            Toast.makeText(GreLevelActivity.this, "No Internet Connection Available!",
                    Toast.LENGTH_SHORT).show();
        }

    }

    private void initUI() {
        mRvGreLevels = (RecyclerView) findViewById(R.id.rvGreLevels);
        mivinorAnimation = (ImageView) findViewById(R.id.mivinorAnimation_grelevel);

        mImgToolBar = (ImageView) findViewById(R.id.imgToolbarBackground);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.ctlLevel);
        mToolBar = (Toolbar) findViewById(R.id.tbTitleLevel);
        shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_pos);
        // Each activity instance builds its own database handle, and onDestroy closes it.
        mAppDatabase = Room.databaseBuilder(this, AppDatabase.class, "mivinor_gre").build();
        averageTime = new HashMap<>();
        correctAns = new HashMap<>();
        totalAttempted = new HashMap<>();

        // The comparison ignores case, and any section other than these two keeps the layout's
        // default image. A null section extra throws here.
        if (mSectionTitle.equalsIgnoreCase("Quant")){
            mImgToolBar.setImageResource(R.drawable.quant_final);
        }else if( mSectionTitle.equalsIgnoreCase("verbal")){
            mImgToolBar.setImageResource(R.drawable.verbal_final);

        }
        mCollapsingToolbarLayout.setTitle(mTitleActionBar);
        // getSupportActionBar returns this toolbar only after setSupportActionBar has been called
        // with it.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getGreLevelsServer() {
        try {
            mSessionManagementObj = new SessionManagement(GreLevelActivity.this);
            mSessionManagementObj.getUserEmail();
            mSessionManagementObj.getAuthKey();
            // Asks for the levels of topic mID; a missing intent extra leaves mID at -1, which is
            // sent unchanged.
            ApiClient.makeAPICall(GreLevelActivity.this, new HashMap<>()).create(GreAPI.class).getGreLevels(mID).enqueue(new Callback<GreTopicsBase>() {
                @Override
                public void onResponse(Call<GreTopicsBase> call, Response<GreTopicsBase> response) {
                    // The shimmer is hidden on any response, including an error, in which case the
                    // list stays empty and no message is shown.
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        // The server model type shares its name with the Room entity imported
                        // above, so the fully qualified name selects the model.
                        List<in.mivinor.grepracticeset.model.GrePracticeSet> mGrePracticeSets = response.body().getGreTopic().getGrePracticeSets();
                        if(greUserProgressList!=null) {
                            greLevelAdapter = new GreLevelAdapter(GreLevelActivity.this, mGrePracticeSets, mID, greUserProgressList, mTitleActionBar, mSectionTitle);
                        }else{
                            greLevelAdapter = new GreLevelAdapter(GreLevelActivity.this, mGrePracticeSets, mID, mTitleActionBar, mSectionTitle);
                        }

                        // A new layout manager and adapter are attached on every response,
                        // replacing whatever an earlier call attached.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GreLevelActivity.this) {};
                        mRvGreLevels.setHasFixedSize(true);
                        mRvGreLevels.setLayoutManager(linearLayoutManager);
                        greLevelAdapter.notifyDataSetChanged();
                        mRvGreLevels.setAdapter(greLevelAdapter);
                    }
                }

                @Override
                public void onFailure(Call<GreTopicsBase> call, Throwable t) {
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                    Toast.makeText(GreLevelActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If this fails, shimmering stops and a toast is shown; the levels request is never made.
     */
    private void getUserProgress() {
        try {


            mSessionManagementObj = new SessionManagement(GreLevelActivity.this);
            mSessionManagementObj.getUserEmail();
            mSessionManagementObj.getAuthKey();

            // Only a successful response continues to the levels request; an unsuccessful status
            // code leaves the shimmer running and nothing else happens.
            ApiClient.makeAPICall(GreLevelActivity.this, new HashMap<>()).create(GreAPI.class).getUserProgress(mSessionManagementObj.getUserUuid()).enqueue(new Callback<UserProgressBase>() {
                @Override
                public void onResponse(Call<UserProgressBase> call, Response<UserProgressBase> response) {

                    String url = "" + response.raw().request().url();
                    if (response.isSuccessful()) {
                        UserProgressBase userProgressBase = response.body();
                        greUserProgressList = userProgressBase.getUserProgress();
                        // Runs only after greUserProgressList has been set, so the levels adapter
                        // always sees the progress from this response.
                        getGreLevelsServer();

                    }
                }

                @Override
                public void onFailure(Call<UserProgressBase> call, Throwable t) {
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                    Toast.makeText(GreLevelActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getIntentData() {
        Intent intent = getIntent();
        // Defaults to -1 when the caller passes no id.
        mID = intent.getIntExtra("id", -1);
        mTitleActionBar = intent.getStringExtra("title");
        mImageUrl = intent.getStringExtra("imgurl");
        mSectionTitle = intent.getStringExtra("section");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Only restarts the animation; visibility is not reset, so if an earlier response hid the
        // view it stays hidden.
        shimmerFrameLayout.startShimmer();
        if (Util.isConnected(this)){
            getUserProgress();

        }else{
            Toast.makeText(GreLevelActivity.this, "No Internet Connection Available!",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle built in initUI; the null check covers a destroy that happens before
        // initUI ran.
        if (mAppDatabase != null) {
            mAppDatabase.close();
        }
    }
}
