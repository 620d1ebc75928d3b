package in.mivinor.greflashcard.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import in.mivinor.R;
import in.mivinor.greflashcard.api.GreAPI;
import in.mivinor.greflashcard.db.AppDatabase;
import in.mivinor.greflashcard.db.entities.GreWords;
import in.mivinor.greflashcard.db.entities.GreWordsDefinitions;
import in.mivinor.greflashcard.db.entities.GreWordsSentences;
import in.mivinor.greflashcard.model.GreWord;
import in.mivinor.greflashcard.model.GreWordDefinition;
import in.mivinor.greflashcard.model.GreWordResponse;
import in.mivinor.greflashcard.model.GreWordSentence;
import in.mivinor.login.view.HelpActivity;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The options menu adds help, issue reporting, set refresh and a word list screen, and analytics
 * screen hits are sent on resume.
 */
public class GreVocabActivity extends AppCompatActivity {
    public static final String TAG = GreVocabActivity.class.getSimpleName();

    RelativeLayout rootLayout;
    EasyFlipView mflipView;
    ProgressBar progressBar;
    LinearLayout tap_view, btnLL, errorView, defLL, synonymLL;
    ImageView iv_wordImage, mivinorLoading;
    AnimationDrawable frameAnimation;
    ScrollView scrollView;
    TextView btnTryAgain, btn_master, btn_next, tv_tagBack, tv_wordFront, tv_wordBack,
            tv_wordType, speaker, lblDef, lblSynonym, tv_text, tv_synonym, tv_sentence, lblExample;

    private AppDatabase appDatabase;
    private List<GreWords> greWordsList = new ArrayList<>();
    private List<GreWordsDefinitions> greDefinitionsList = new ArrayList<>();
    private List<GreWordsSentences> greSentencesList = new ArrayList<>();
    /**
     * Counts the mastered words callnext has met since the last one it showed. Because it is
     * static, it keeps its value across instances of this activity, unlike wordIndex, which
     * onCreate resets.
     */
    private static int sMasterCount = 0;
    /**
     * Normally one past the position callnext last read. callnext advances it before reading and
     * wraps it to 0 at the end of greWordsList.
     */
    private static int wordIndex;
    /**
     * The word on the card. The buttons change it, SetWordCount saves it, and setupWord and
     * reportError read it. It is unset until callnext or GetWordById assigns it.
     */
    private GreWords words;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * -1 means the extra was not passed. A wordId other than -1 makes the first card load that
     * word and open on its back side, after which setupWord resets it to -1. level is passed
     * unchanged to every DAO query and API call.
     */
    int level = -1, wordId = -1;
    /**
     * Used as the screen title when the intent carries no title extra.
     */
    String title = "GRE Flashcard";

    SessionManagement session;
    /**
     * Speaks the current word aloud. It is created in onCreate and released in onDestroy.
     */
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gre_vocab);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // text to speach settings
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.US);
                    tts.setSpeechRate(0.6f);
                }
            }
        });

        appDatabase = AppDatabase.getInstance(this);
        session = new SessionManagement(this);

        // wordIndex is static, so it is zeroed here so that a previous instance's position does
        // not carry over; sMasterCount is not reset.
        wordIndex = 0;

        // initUI must run before the listeners and the analytics call below, because it assigns
        // the views and mFirebaseAnalytics.
        initUI();

        if (getIntent().hasExtra("level")) {
            level = getIntent().getIntExtra("level", -1);
        }

        if (getIntent().hasExtra("id")) {
            wordId = getIntent().getIntExtra("id", -1);
        }

        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }


        setTitle(title);

        // Starts the loading chain. GetLearningWords leads to GetAllWords, which ends in callnext,
        // in GetWordById, or in an API fetch.
        new GetLearningWords().execute();

        // listeners
        tap_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping only starts the animation. The flip listener below decides what happens
                // once it ends.
                mflipView.flipTheView();
            }
        });

        btn_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each master press adds 2 to the streak, so a word reaches the Mastered threshold
                // of 3 after two presses in a row: 0 → 2 → 4, or after a reset -1 → 1 → 3.
                words.setMasterCount(words.getMasterCount() + 1);
                words.setStreak(words.getStreak() + 2);
                new SetWordCount().execute(words);
                // Hiding the buttons prevents another press before SetWordCount has saved the word
                // and flipped the card.
                btnLL.setVisibility(View.INVISIBLE);
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A next press counts one learning attempt and resets the streak to -1, so the
                // word shows as Learning again and needs two master presses to reach 3.
                words.setLearningCount(words.getLearningCount() + 1);
                words.setStreak(-1);
                new SetWordCount().execute(words);
                btnLL.setVisibility(View.INVISIBLE);
            }
        });

        // A flip that lands on the front (as SetWordCount's flip does after saving) moves to the
        // next word. A flip that lands on the back reveals the master and next buttons.
        mflipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView easyFlipView, EasyFlipView.FlipState newCurrentSide) {
                if (mflipView.isFrontSide()) {
                    callnext(wordIndex);
                } else {
                    btnLL.setVisibility(View.VISIBLE);
                }
            }
        });

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns the full load chain from the database, which falls back to the API
                // if the set is still empty.
                new GetLearningWords().execute();
            }
        });

        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakOut();
            }
        });

        // Firebase log
        String eventName = "GRE_flashcard_set_" + level;
        // For level 3 the event name is GRE_flashcard_set_3. With no level extra it ends in -1.
        mFirebaseAnalytics.logEvent(eventName, null);
    }

    private void speakOut() {
        String text = tv_wordBack.getText().toString();
        // Reads the word from the back-side view. QUEUE_FLUSH drops anything still queued, so
        // repeated taps restart the word instead of stacking.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    private void initUI() {
        rootLayout = findViewById(R.id.rootLayout);
        mflipView = findViewById(R.id.flipView);
        progressBar = findViewById(R.id.progress_bar);
        tap_view = findViewById(R.id.tap_view);
        iv_wordImage = findViewById(R.id.iv_wordImage);
        errorView = findViewById(R.id.errorView);
        btnTryAgain = findViewById(R.id.btnTryAgain);
        scrollView = findViewById(R.id.scrollview);
        mivinorLoading = findViewById(R.id.iv_anim);
        // The background is set to the animation resource here so that the cast of getBackground
        // to AnimationDrawable holds. setupWord starts and stops this animation around image
        // loads.
        mivinorLoading.setBackgroundResource(R.drawable.anim);
        frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
        btnLL = findViewById(R.id.btnLL);
        btn_master = findViewById(R.id.master);
        btn_next = findViewById(R.id.btn_next);
        tv_tagBack = findViewById(R.id.tv_tagBack);
        tv_wordFront = findViewById(R.id.tv_wordFront);
        tv_wordBack = findViewById(R.id.tv_wordBack);
        tv_wordType = findViewById(R.id.tv_wordType);
        speaker = findViewById(R.id.speaker);

        defLL = findViewById(R.id.defLL);
        lblDef = findViewById(R.id.lblDef);
        tv_text = findViewById(R.id.tvDef);
        synonymLL = findViewById(R.id.synonymLL);
        lblSynonym = findViewById(R.id.lblSynonym);
        tv_synonym = findViewById(R.id.tv_synonym);
        tv_sentence = findViewById(R.id.tv_sentence);
        lblExample = findViewById(R.id.lblExample);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Picks the word at index i and starts loading its details, or skips it. i is normally the
     * value wordIndex had before this call, so callnext(0) advances wordIndex to 1 and shows
     * greWordsList[0].
     */
    private void callnext(int i) {
        // help in going through the complete list again and again
        wordIndex++;
        // At the end of the list, the order is reshuffled for the next pass. If at most 6 words
        // still have a streak below 3, GetAllWords is asked for 5 more words, and its completion
        // restarts the cycle, so this call shows nothing itself.
        if (wordIndex >= greWordsList.size()) {
            wordIndex = 0;
            Collections.shuffle(greWordsList);

            int unlearnedCnt = 0;
            for (GreWords word : greWordsList) {
                if (word.getStreak() < 3) {
                    unlearnedCnt++;
                }
            }

            if (unlearnedCnt <= 6) {
                new GetAllWords().execute(5);
                return;
            }
        }

        // the word shown is the one at the index passed in, not the advanced index
        words = greWordsList.get(i);
        // A word with a streak below 3 is always shown.
        if (words.getStreak() < 3) {
            new GetWordById().execute(words.getId());
        } else {
            // Mastered words are shown one in three: the first and second met are skipped by
            // recursing with the advanced index, and the third resets the counter and is shown.
            sMasterCount++;
            if (sMasterCount < 3) {
                Util.debugLog(TAG, "next word");
                callnext(wordIndex);
            } else {
                sMasterCount = 0;
                new GetWordById().execute(words.getId());
            }
        }
    }

    /**
     * Fetches the whole word set for a level and rebuilds the three lists from the response. Flag
     * 0 stores the lists as new rows and flag 1 overwrites the stored set. Either way, storing
     * runs in a background task that then reloads through GetLearningWords.
     */
    private void getGreWordsFromApi(int level, int flag) {
        HashMap<String, String> header = new HashMap<>();
        // An empty header map is passed, so this request carries no extra headers of its own.
        Retrofit retrofit = ApiClient.makeAPICall(this, header);
        GreAPI greAPI = retrofit.create(GreAPI.class);

        progressBar.setVisibility(View.VISIBLE);

        // The session's user id is stamped on every word row. It is the same id that
        // GetLearningWords and GetAllWords pass to their queries.
        int userId = Integer.parseInt(session.getUserId());
        Call<GreWordResponse> call = greAPI.getGreWords(level);
        call.enqueue(new Callback<GreWordResponse>() {
            @Override
            public void onResponse(Call<GreWordResponse> call, Response<GreWordResponse> response) {
                Util.debugLog(TAG, "" + response.code());
                if (response.isSuccessful()) {
                    try {
                        // Starting from fresh lists means the insert or update covers only this
                        // response's rows.
                        greWordsList = new ArrayList<>();
                        greDefinitionsList = new ArrayList<>();
                        greSentencesList = new ArrayList<>();

                        GreWordResponse greWordResponse = response.body();
                        List<GreWord> greWords = greWordResponse.getGreWords();

                        // flag = 0 -> insert
                        // flag = 1 -> update

                        if (flag == 0) {
                            for (GreWord greWord : greWords) {
                                // Word, sentence and definition rows all carry the level. It is
                                // the same level that DeleteWords passes to deleteAll.
                                greWordsList.add(new GreWords(greWord.getId(), userId, greWord.getText(), greWord.getType(), greWord.getImageUrl(), level));
                                List<GreWordDefinition> allDefinitions = greWord.getGreWordDefinitions();
                                List<GreWordSentence> allSentences = greWord.getGreWordSentences();

                                for (GreWordSentence greWordSentence : allSentences) {
                                    greSentencesList.add(new GreWordsSentences(greWordSentence.getId(), greWordSentence.getGreWordId(), greWordSentence.getText(), level));
                                }

                                for (GreWordDefinition greWordDefinition : allDefinitions) {
                                    greDefinitionsList.add(new GreWordsDefinitions(greWordDefinition.getId(), greWordDefinition.getGreWordId(), greWordDefinition.isSynonym(),
                                            greWordDefinition.getText(), level));
                                }
                            }

                            // An empty response stores nothing. The card, which GetAllWords hid
                            // before calling, stays hidden and only the toast explains why.
                            if (greWords.size() > 0) {
                                new InsertAllWords().execute();
                            } else {
                                Toast.makeText(GreVocabActivity.this, "Sorry, No Words Available!", Toast.LENGTH_SHORT).show();
                            }
                        } else if (flag == 1) {
                            // For a refresh, each row is built field by field through setters,
                            // with the word id assigned directly to the field, and the rows are
                            // then handed to updateAll.
                            for (GreWord greWord : greWords) {
                                GreWords gre = new GreWords();
                                gre.id = greWord.getId();
                                gre.setUserId(userId);
                                gre.setText(greWord.getText());
                                gre.setImageUrl(greWord.getImageUrl());
                                gre.setType(greWord.getType());
                                gre.setLevel(level);
                                greWordsList.add(gre);

                                List<GreWordDefinition> allDefinitions = greWord.getGreWordDefinitions();
                                List<GreWordSentence> allSentences = greWord.getGreWordSentences();

                                for (GreWordSentence greWordSentence : allSentences) {
                                    GreWordsSentences greWordsSentences = new GreWordsSentences();
                                    greWordsSentences.setId(greWordSentence.getId());
                                    greWordsSentences.setGreWordId(greWordSentence.getGreWordId());
                                    greWordsSentences.setSentence(greWordSentence.getText());
                                    greWordsSentences.setLevel(level);
                                    greSentencesList.add(greWordsSentences);
                                }

                                for (GreWordDefinition greWordDefinition : allDefinitions) {
                                    GreWordsDefinitions definitions = new GreWordsDefinitions();
                                    definitions.setId(greWordDefinition.getId());
                                    definitions.setGreWordId(greWordDefinition.getGreWordId());
                                    definitions.setText(greWordDefinition.getText());
                                    definitions.setSynonym(greWordDefinition.isSynonym());
                                    definitions.setLevel(level);
                                    greDefinitionsList.add(definitions);
                                }
                            }

                            if (greWords.size() > 0) {
                                new UpdateAllWords().execute();
                            } else {
                                // An empty refresh response means the level has no words, so its
                                // stored words, sentences and definitions are deleted.
                                new DeleteWords().execute();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // A refresh hid the card before calling. On failure it is shown again with the
                    // words already loaded, since nothing was changed.
                    if (flag == 1) mflipView.setVisibility(View.VISIBLE);
                    Snackbar.make(rootLayout, "Something Went Wrong!", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GreWordResponse> call, Throwable t) {
                Util.debugLog(TAG, t.getMessage());
                progressBar.setVisibility(View.GONE);
                if (flag == 1) mflipView.setVisibility(View.VISIBLE);
                Snackbar.make(rootLayout, "Something Went Wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fills both sides of the card from words, greDefinitionsList and greSentencesList, which
     * GetWordById loads just before this runs. It also makes visible again the views that
     * clearData hid.
     */
    private void setupWord() {
        tv_wordBack.setVisibility(View.VISIBLE);
        tv_wordType.setVisibility(View.VISIBLE);
        tv_sentence.setVisibility(View.VISIBLE);
        tv_synonym.setVisibility(View.VISIBLE);
        tv_text.setVisibility(View.VISIBLE);

        // Each section stays hidden unless the loop below finds at least one entry for it.
        synonymLL.setVisibility(View.GONE);
        defLL.setVisibility(View.GONE);
        lblExample.setVisibility(View.GONE);
        scrollView.scrollTo(0, 0);

        String definitions = "", synonyms = "", examples = "";
        int synonymCnt = 0, definitionsCnt = 0;
        // Synonyms and definitions share one list and are split on isSynonym. Each text is
        // followed by "; " and the trailing separator is cut below: "terse" and "brief" give
        // "terse; brief; ", then "terse; brief".
        for (GreWordsDefinitions def : greDefinitionsList) {
            if (def.isSynonym()) {
                synonymCnt++;
                synonymLL.setVisibility(View.VISIBLE);
                synonyms += def.getText() + "; ";
            } else {
                definitionsCnt++;
                defLL.setVisibility(View.VISIBLE);
                definitions += def.getText() + "; ";
            }
        }

        // Labels switch to plural only for two or more entries. With none, the section stays
        // hidden, so an empty singular label is never seen.
        if (definitionsCnt > 1) lblDef.setText("Definitions:");
        else lblDef.setText("Definition:");

        if (synonymCnt > 1) lblSynonym.setText("Synonyms:");
        else lblSynonym.setText("Synonym:");

        if (greSentencesList.size() > 1) lblExample.setText("Examples:");
        else lblExample.setText("Example:");

        if (greSentencesList.size() > 0) {
            lblExample.setVisibility(View.VISIBLE);
            // Two or more sentences are numbered, giving "1. A\n\n2. B\n\n", while a single
            // sentence is not. Both forms end in a blank line that the trim below shortens by two
            // characters.
            if (greSentencesList.size() > 1) {
                int i = 0;
                for (GreWordsSentences s : greSentencesList) {
                    i++;
                    examples += i + ". " + s.getSentence() + "\n\n";
                }
            } else {
                for (GreWordsSentences s : greSentencesList) {
                    examples += s.getSentence() + "\n\n";
                }
            }
        }

        String imageUrl = words.getImageUrl();
        // imageUrl holds only a file name, which is joined to a fixed base path.
        String fullImageUrl = "https://static.cdn.example/images/gre/words/" + imageUrl;
        Util.debugLog(TAG, "image url " + imageUrl);
        Util.debugLog(TAG, "full url " + fullImageUrl);
        int streak = words.getStreak();

        // Each trim is skipped when nothing was appended, because cutting two characters from an
        // empty string would throw.
        if (!synonyms.equals(""))
            synonyms = synonyms.substring(0, (synonyms.length() - 2));            // removing the trailing "; "
        if (!definitions.equals(""))
            definitions = definitions.substring(0, (definitions.length() - 2));   // removing the trailing "; "
        if (!examples.equals(""))
            examples = examples.substring(0, (examples.length() - 2));           // trimming the trailing line breaks

        Util.debugLog(TAG, "i: " + wordIndex + "ID " + words.getId() + " TEXT " + words.getText() + " Current Streak =" + words.getStreak());

        // smaller text for longer words
        if (words.getText().length() > 7) {
            // An 8-letter word gets 22 on both sides. A 7-letter word falls to the else branch and
            // gets 30.
            float myFontSize = 22.0f;
            tv_wordFront.setTextSize(myFontSize);
            tv_wordBack.setTextSize(myFontSize);
        } else {
            float myFontSize = 30.0f;
            tv_wordFront.setTextSize(myFontSize);
            tv_wordBack.setTextSize(myFontSize);
        }

        // An image is loaded only when the device is online and imageUrl is neither empty nor the
        // literal text "null". Otherwise the image view is removed from the layout.
        if (Util.isConnected(getApplicationContext())) {
            if (TextUtils.isEmpty(imageUrl) || imageUrl.equals("null")) {
                iv_wordImage.setVisibility(View.GONE);
            } else {
                iv_wordImage.setVisibility(View.VISIBLE);

                // The loading animation is started through the view's message queue on the main
                // thread. Both Glide callbacks stop it.
                mivinorLoading.post(new Runnable() {
                    public void run() {
                        frameAnimation.start();
                    }
                });
                // Both callbacks return false, so Glide still handles the result itself and puts
                // the image into iv_wordImage on success. A failure also hides the image view.
                Glide.with(this).load(fullImageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        iv_wordImage.setVisibility(View.GONE);
                        frameAnimation.stop();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        frameAnimation.stop();
                        return false;
                    }
                }).into(iv_wordImage);
            }
        } else {
            iv_wordImage.setVisibility(View.GONE);
        }

        tv_wordFront.setText(words.getText());
        tv_wordBack.setText(words.getText());
        tv_wordType.setText(words.getType());
        tv_sentence.setText(examples);
        tv_synonym.setText(synonyms);
        tv_text.setText(definitions);

        // The tag follows the streak: 0 is New Word, any other value below 3 (including -1 after a
        // next press) is Learning, and 3 or more is Mastered.
        if (streak == 0) {
            tv_tagBack.setText("New Word");
            tv_tagBack.setBackgroundResource(R.drawable.custom_border_grey);
            tv_tagBack.setTextColor(getResources().getColor(R.color.md_black_1000));
        } else if (streak < 3) {
            tv_tagBack.setBackgroundResource(R.drawable.custom_bg_red);
            tv_tagBack.setTextColor(getResources().getColor(R.color.md_white_1000));
            tv_tagBack.setText("Learning");
        } else {
            tv_tagBack.setBackgroundResource(R.drawable.custom_button_teal);
            tv_tagBack.setTextColor(getResources().getColor(R.color.md_white_1000));
            tv_tagBack.setText("Mastered");
        }

        // A word opened by id is shown answer first. wordId is cleared so that later words start
        // on the front and GetWordById stops replacing words. The flip then lands on the back, so
        // the listener shows the buttons.
        if (wordId != -1) {
            wordId = -1;
            mflipView.flipTheView();
        }
    }

    /**
     * Runs while SetWordCount flips the card to the front, so the old answer is not seen before
     * setupWord fills in the next word. setupWord makes these views visible again.
     */
    private void clearData() {
        tv_wordFront.setText(" ");
        tv_wordBack.setVisibility(View.INVISIBLE);
        tv_wordType.setVisibility(View.INVISIBLE);
        tv_sentence.setVisibility(View.INVISIBLE);
        tv_synonym.setVisibility(View.INVISIBLE);
        tv_text.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a dialog with a free-text message and four category checkboxes. Submitting attaches
     * the current level and word and sends the report through sendUserIssue.
     */
    private void reportError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Report an Issue");
        View view = getLayoutInflater().inflate(R.layout.dialog_report_gre_vocab_issue, null);
        builder.setView(view);

        final EditText msgText = view.findViewById(R.id.dialog_edit_text);

        final CheckBox cb1 = view.findViewById(R.id.incorrect_meaning);
        final CheckBox cb2 = view.findViewById(R.id.incorrect_usage);
        final CheckBox cb3 = view.findViewById(R.id.suggestion);
        final CheckBox cb4 = view.findViewById(R.id.technical);

        // Cancel has an empty handler, so the dialog just closes.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String userMessage = "\nUser's Message:\n" + msgText.getText().toString().trim();
                String category = "\n\nIssue Category:\n";

                // Each ticked box adds its label on its own line, so several categories can be
                // sent together.
                if (cb1.isChecked()) {
                    category += cb1.getText() + "\n";
                }
                if (cb2.isChecked()) {
                    category += cb2.getText() + "\n";
                }
                if (cb3.isChecked()) {
                    category += cb3.getText() + "\n";
                }
                if (cb4.isChecked()) {
                    category += cb4.getText() + "\n";
                }

                // Identifies the card by level and word id: level 2 and id 57 give "Set No.:
                // 2/57".
                String wordInfo = "\n\n Set No.: " + level + "/" + words.getId() + "\nWord:" + " " + words.getText();

                // Sending needs a non-empty message and a connection. Otherwise a snackbar
                // explains why and nothing is sent.
                if (!msgText.getText().toString().isEmpty()) {
                    if (Util.isConnected(getApplicationContext())) {
                        sendUserIssue(category, userMessage, wordInfo);
                    } else {
                        Snackbar.make(rootLayout, "No Internet Connection Available!", Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(rootLayout, "Please Write something to submit", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the report as one message. errorMsg joins a location label, the category, the message,
     * the word details and the app version, and deviceInfo is brand plus model.
     */
    private void sendUserIssue(String category, String message, String setDetails) {
        String label = "At: GreFlashcard Vocab Activity ";
        String errorMsg = label + category + message + setDetails + "\n\nApp Version: 8.2.14";
        String deviceInfo = Build.BRAND + " " + Build.MODEL;
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        // The dialog cannot be cancelled by the user. It is dismissed first in both Retrofit
        // callbacks.
        progress.setCancelable(false);
        progress.setMessage("Sending your message...");
        progress.show();

        HashMap<String, String> header = new HashMap<>();
        // The same values go both into the header map given to ApiClient and as arguments to
        // sendFeedback, with type fixed at "1".
        header.put("user_id", "" + session.getUserId());
        header.put("email", "" + session.getUserEmail());
        header.put("device", "" + deviceInfo);
        header.put("type", "1");
        header.put("message",  "" + errorMsg);

        Retrofit retrofit = ApiClient.makeAPICall(this, header);
        GreAPI api = retrofit.create(GreAPI.class);
        Call<JsonElement> call = api.sendFeedback(session.getUserId(), session.getUserEmail(), deviceInfo, "1", errorMsg);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progress.dismiss();
                // Success is read from the boolean contactMessage.saved in the response body. An
                // unsuccessful HTTP status only dismisses the dialog and shows no message.
                if (response.isSuccessful()) {
                    try {
                        Util.debugLog(TAG, "onResponse: " + String.valueOf(response.body()));
                        String result = response.body().toString();
                        JSONObject jObject = new JSONObject(result);
                        boolean resultValue = jObject.getJSONObject("contactMessage").getBoolean("saved");
                        if (!resultValue) {
                            Snackbar.make(rootLayout, "Sorry your message couldn't be sent, please try again", Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(rootLayout, "Thank you for reporting the error. Our team will look into it.", Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progress.dismiss();
                Snackbar.make(rootLayout, "Sorry your message couldn't be sent, please try again", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gre_vocab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow, enabled in onCreate, closes this screen.
                finish();
                return true;
            case R.id.menu_help:
                Intent help = new Intent(GreVocabActivity.this, HelpActivity.class);
                help.putExtra("from", GreVocabActivity.class.getSimpleName());
                startActivity(help);
                overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);
                break;
            case R.id.menu_issue:
                reportError();
                break;
            case R.id.menu_refresh:
                // Refresh runs only when online. The card is hidden until the fetch with flag 1
                // finishes, and the failure paths in getGreWordsFromApi show it again.
                if(Util.isConnected(GreVocabActivity.this)) {
                    mflipView.setVisibility(View.GONE);
                    getGreWordsFromApi(level, 1);
                }
                break;
            case R.id.menu_list:
                // The list screen receives the same level and title, so it shows the same set.
                Intent toList = new Intent(GreVocabActivity.this, GreVocabListActivity.class);
                toList.putExtra("level", level);
                toList.putExtra("title", title);
                startActivity(toList);
                overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                break;
        }
        // Items other than home break out of the switch and return the superclass result instead
        // of true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads, on a background thread, the definitions and sentences for the word id passed in, then
     * runs setupWord on the main thread. When wordId is set, it also replaces words with that row,
     * because callnext has not chosen a word.
     */
    class GetWordById extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... ids) {
            try {
                greDefinitionsList = appDatabase.greDefinitionDao().getDefinitionById(ids[0]);
                greSentencesList = appDatabase.greSentenceDao().greSentencesById(ids[0]);
                if (wordId != -1) words = appDatabase.greWordDao().getWordById(wordId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setupWord();
        }
    }

    class SetWordCount extends AsyncTask<GreWords, Void, Void> {
        @Override
        protected Void doInBackground(GreWords... words) {
            // Only the first argument is saved. The buttons always pass the current word.
            appDatabase.greWordDao().update(words[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Swaps the list entry with the same id for words, so the list holds the object just
            // saved, including when words was loaded separately by GetWordById.
            for (int i = 0; i < greWordsList.size(); i++) {
                if (greWordsList.get(i).getId() == words.getId()) {
                    greWordsList.remove(i);
                    greWordsList.add(i, words);
                    break;
                }
            }

            // Flipping back to the front fires the flip listener, which calls callnext for the
            // next word, while clearData hides the old answer in the meantime.
            mflipView.flipTheView();
            clearData();
        }
    }

    /**
     * Adds the words getLearningWords returns for this level and user, given the values -1, 1 and
     * 2. Those are the values below 3, other than 0, that the master and next buttons can give a
     * streak that starts at 0. The list is then shuffled.
     */
    class GetLearningWords extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            greWordsList.addAll(appDatabase.greWordDao().getLearningWords(level, Integer.parseInt(session.getUserId()), new int[]{-1, 1, 2}));
            Collections.shuffle(greWordsList);
            Util.debugLog(TAG, "old size " + greWordsList.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Tops the list up to 12 words: with 5 learning words, GetAllWords is asked for 7
            // more.
            new GetAllWords().execute(12 - greWordsList.size());
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Stores a freshly fetched set, then clears greWordsList so that GetLearningWords rebuilds it
     * from the database instead of appending to the fetched rows.
     */
    class InsertAllWords extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            appDatabase.greWordDao().insert(greWordsList);
            appDatabase.greDefinitionDao().insert(greDefinitionsList);
            appDatabase.greSentenceDao().insert(greSentencesList);
            greWordsList.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            new GetLearningWords().execute();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Writes a refreshed set over the stored rows, clears greWordsList for the reload, and
     * confirms the update with a toast.
     */
    class UpdateAllWords extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            appDatabase.greWordDao().updateAll(greWordsList);
            appDatabase.greDefinitionDao().updateAll(greDefinitionsList);
            appDatabase.greSentenceDao().updateAll(greSentencesList);
            Util.debugLog(TAG, "Updating the list");
            greWordsList.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new GetLearningWords().execute();

            Toast.makeText(GreVocabActivity.this, "Set updated successfully", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the level's words, sentences and definitions. Nothing is reloaded afterwards.
     */
    class DeleteWords extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            appDatabase.greWordDao().deleteAll(level);
            appDatabase.greSentenceDao().deleteAll(level);
            appDatabase.greDefinitionDao().deleteAll(level);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Puts the rows getWordsByAlgo returns for this level, user and count at the front of
     * greWordsList. It then starts the card cycle, or, if the list is still empty, falls back to
     * the API or the error view.
     */
    class GetAllWords extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(final Integer... integers) {
            try {
                // Inserting at index 0 means the callnext(0) below shows the first of these rows.
                greWordsList.addAll(0, appDatabase.greWordDao().getWordsByAlgo(level, Integer.parseInt(session.getUserId()), integers[0]));
                Util.debugLog(TAG, "greList size " + greWordsList.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (greWordsList.size() > 0) {
                Util.debugLog(TAG, "calling DB");
                mflipView.setVisibility(View.VISIBLE);

                for (GreWords greWords : greWordsList) {
                    Util.debugLog(TAG, greWords.getId() + " " + greWords.getText() + " Total: " + String.valueOf(greWords.getMasterCount() + greWords.getLearningCount())
                            + " => " + greWords.getMasterCount() + " " + greWords.getLearningCount());
                }

                // When the screen was opened for a specific word, that word is loaded directly.
                // Otherwise the cycle starts at index 0.
                if (wordId != -1) {
                    new GetWordById().execute(wordId);
                } else {
                    callnext(0);
                }
            } else {
                // An empty list means the set is not stored yet. Online, the card is hidden and
                // cleared and the set is fetched with flag 0; the background insert then restarts
                // this chain. Offline, the error view offers a retry.
                if (Util.isConnected(GreVocabActivity.this)) {
                    Util.debugLog(TAG, "calling api");
                    errorView.setVisibility(View.GONE);
                    mflipView.setVisibility(View.GONE);
                    clearData();
                    getGreWordsFromApi(level, 0);
                } else {
                    Snackbar.make(rootLayout, "No Internet Connection Available!", Snackbar.LENGTH_SHORT).show();
                    errorView.setVisibility(View.VISIBLE);
                    mflipView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen view hit every time the screen resumes, not only on first start.
        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("GRE Flashcards Set");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        try {
            // Wrapped so that an exception from the analytics start is only logged and resuming
            // continues.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with reportActivityStart in onResume.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Stops any speech in progress and releases the engine created in onCreate before the
        // activity is destroyed.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
}
