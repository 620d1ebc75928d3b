/*
 * Shows the words of one vocabulary level that the current user has already seen, with a search
 * box and a single button whose label depends on how many new and learning words remain. onCreate
 * reads the level, title and user id, then starts a background task that loads two counts and two
 * lists through AppDatabase DAOs. When the task finishes, its UI-thread callback labels the button
 * and builds the list adapter. Search filters the loaded lists in memory. The button opens
 * GreVocabActivity for the same level and closes this screen.
 */
package in.mivinor.greflashcard.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.greflashcard.adapter.VocabListAdapter;
import in.mivinor.greflashcard.db.AppDatabase;
import in.mivinor.greflashcard.db.entities.GreWords;
import in.mivinor.greflashcard.db.entities.GreWordsDefinitions;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

public class GreVocabListActivity extends AppCompatActivity {

    private static final String TAG = GreVocabActivity.class.getSimpleName();
    private AppDatabase appDatabase;

    /**
     * GetShownWords replaces both lists rather than filling them, so any adapter built before the
     * task ends still holds these empty lists.
     */
    List<GreWords> greWordsList = new ArrayList<>();
    List<GreWordsDefinitions> greDefinitionsList = new ArrayList<>();
    // Functional UI components
    RelativeLayout emptyView;
    TextView btn_showNew;
    /**
     * Filled by GetShownWords on a background thread and read in its onPostExecute; both stay 0 if
     * the count queries throw.
     */
    int mNewWordsCount, mLearningWordsCount;

    RecyclerView rvWordList;
    VocabListAdapter mAdapter;
    // Utils
    SessionManagement session;
    String mTitle;
    int userID, mLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gre_vocab_list);
        initUI();
        getData();
        setTitle(mTitle);
        // This adapter is built from the still-empty lists and is never attached to the
        // RecyclerView; setupList replaces it after loading, but a search typed before then calls
        // updateList on this one.
        mAdapter = new VocabListAdapter(mTitle,GreVocabListActivity.this,greWordsList,greDefinitionsList);
        btn_showNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GreVocabListActivity.this, GreVocabActivity.class);
                intent.putExtra("level", mLevel);
                intent.putExtra("title" , mTitle);
                // finish() right after the start removes this list, so going back from the new
                // screen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);

            }
        });
    }

    private void initUI() {
        appDatabase = AppDatabase.getInstance(this);
        session = new SessionManagement(this);
        emptyView = findViewById(R.id.emptyWords);
        btn_showNew = findViewById(R.id.btn_showAll);
        rvWordList = findViewById(R.id.rvWordList);
        rvWordList.setLayoutManager(new LinearLayoutManager(GreVocabListActivity.this,RecyclerView.VERTICAL,false));
        rvWordList.setHasFixedSize(true);
    }

    private void getData(){
        // The session keeps the user id as text; parseInt throws NumberFormatException unless it
        // holds a plain integer.
        userID = Integer.parseInt(session.getUserId());
        // -1 when the caller passed no level, and the queries then run with -1.
        mLevel = getIntent().getIntExtra("level", -1);
        mTitle = getIntent().getStringExtra("title");
        // Must come after userID and mLevel are set, because the task reads these fields.
        new GetShownWords().execute();
    }

    private void setupList(){
        if (greWordsList.size() == 0 ){
            emptyView.setVisibility(View.VISIBLE);
            rvWordList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            rvWordList.setVisibility(View.VISIBLE);
        }
        // A new adapter is needed because the task swapped in new list objects instead of filling
        // the old ones.
        mAdapter = new VocabListAdapter(mTitle,GreVocabListActivity.this,greWordsList,greDefinitionsList);
        rvWordList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Always filters the full loaded lists, never the previous result, and matching is
     * case-sensitive. A word is kept only together with the definitions that pass, so a word with
     * no definition never appears. Example: a word "abate" with definitions "to lessen" and "to
     * reduce": the query "ab" matches the word text, so both definitions pass; the query "less"
     * keeps the word once with only "to lessen". An empty query matches every word that has a
     * definition.
     */
    private void filterData(String text) {

        List<GreWords> filteredWordsList = new ArrayList<>();
        List<GreWordsDefinitions> filteredDefList = new ArrayList<>();

        for (GreWords words : greWordsList) {
            boolean was_added = false;
            for (GreWordsDefinitions definitions : greDefinitionsList) {
                if (definitions.getGreWordId() == words.getId() && (definitions.getText().contains(text) || words.getText().contains(text))) {
                    // was_added keeps a word with several matching definitions from being added
                    // more than once.
                    if (!was_added) {
                        filteredWordsList.add(words);
                        was_added = true;
                    }
                    filteredDefList.add(definitions);
                }
            }
        }
        mAdapter.updateList(filteredWordsList, filteredDefList, text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gre_vocab_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint("Search Word or Definition");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterData(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class GetShownWords extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // If any query throws, the exception is printed and the remaining assignments are
            // skipped, while earlier ones keep their new values.
            try {
                mNewWordsCount = appDatabase.greWordDao().getNewWordsCount(mLevel, userID);
                mLearningWordsCount = appDatabase.greWordDao().getLearningWordsCount(mLevel, userID, new int[]{1, 2, -1});
                greWordsList = appDatabase.greWordDao().getShownWordsByLevel(mLevel, userID);
                greDefinitionsList = appDatabase.greDefinitionDao().getAllDefinitionsByLevel(mLevel);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The branch order sets priority: 12 or more learning words always win and get a red
            // button, then new words, then fewer learning words, then the completion message.
            // Example: 5 learning and 3 new gives "3 New Words Available"; 5 learning and 0 new
            // gives "Revise 5 Learning Words".
            if (mLearningWordsCount >= 12) {
                btn_showNew.setText("Revise " + mLearningWordsCount + " Learning Words");
                btn_showNew.setBackgroundColor(ContextCompat.getColor(GreVocabListActivity.this, R.color.red));
                btn_showNew.setTextColor(ContextCompat.getColor(GreVocabListActivity.this, R.color.md_white_1000));

            } else if (mNewWordsCount > 0) {
                btn_showNew.setText(mNewWordsCount + " New Words Available");

            } else if (mLearningWordsCount > 0) {
                btn_showNew.setText("Revise " + mLearningWordsCount + " Learning Words");

            } else {
                btn_showNew.setText("Congratulations! Set " + mLevel + " complete!");
            }
            // Runs on the UI thread after the fields are assigned, so the new adapter sees the
            // loaded lists.
            setupList();
        }
    }
}
