/*
 * Shows a user's saved test scores and lets them open the score editor from here. Graduate
 * sessions fetch the profile JSON in the getTestScores background task. That task fills the
 * activity's score and date fields, and its onPostExecute fills the GRE/GMAT card and the English
 * card and stores the flags in SessionManagement. Undergraduate sessions instead get the user
 * through the UserInfoUpdated callback, and onSuccess hands the profile to getUndergradScore,
 * which builds one header-plus-grid section per test at runtime. The edit buttons start
 * TestScoreActivity with request codes 1 and 2, passing the current field values as extras, and
 * onActivityResult rewrites those same fields and views from the returned extras without fetching
 * again.
 */
package in.mivinor.editprofile.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import in.mivinor.R;
import in.mivinor.base.GetUserInfoKt;
import in.mivinor.base.UserInfoUpdated;
import in.mivinor.login.model.UserObj;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * onCreate only passes this activity as the UserInfoUpdated callback when the session is
 * undergraduate, so onSuccess and onError only matter on that path.
 */
public class TestScores extends AppCompatActivity implements UserInfoUpdated {
    TextView verbalTv, quantTv, awaTv, greDateTv, greTotalTv, irTv, txtgregmat, enDateTxt, enDateTv, enTotalTv;
    CardView greCard, enCard;
    ImageView enLogo, etsLogo;
    LinearLayout undergradScoreLayout;
    /**
     * These strings are both what the cards show and what gets sent to the editor as extras. GMAT
     * reuses gre_date, gre_day, gre_month and gre_year for its date. The GMAT strings start as
     * null, while the others start empty.
     */
    String verbal_score = "", quant_score = "", awa_score = "", verbal_score_gmat, quant_score_gmat, awa_score_gmat, ir_score_gmat, total_score_gmat, gre_date = "", gre_day = "", gre_month = "", gre_year = "", en_date = "", en_day = "", en_month = "", en_year = "";
    String en_exam_score = "";
    SessionManagement session;
    /**
     * Holds the key returned by the graduate editor: 1 switches the logo to the GRE image, 2 to
     * the GMAT image, and 0 hides the logo.
     */
    int grad_exam_key;
    int gre_appeared_key;
    /**
     * 0 means no English score. Values 1, 2 and 3 select the ielts, toefl and pte logo drawables,
     * and any other positive value keeps whatever logo is already set.
     */
    int en_exam_type = 0;
    LinearLayout llir;
    /**
     * The edit button and the result handler test isGreAdded before isGmatAdded, so if both are
     * true the GRE branch runs.
     */
    Boolean isGreAdded = false, isGmatAdded = false;
    /**
     * Made visible when getTestScores finishes, whether or not the fetch returned data.
     */
    LinearLayout mLLAddEnScore;
    /**
     * Visible only between onPreExecute and onPostExecute of getTestScores.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scores);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tapping the up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes
        // the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManagement(this);
        enLogo = (ImageView) findViewById(R.id.en_icon);
        etsLogo = (ImageView) findViewById(R.id.ets_icon);
        progressBar = findViewById(R.id.pgTestScore);
        /* USER'S PAST GRE SCORE*/
        greCard = (CardView) findViewById(R.id.gre_card);
        greDateTv = (TextView) findViewById(R.id.greDateText);
        verbalTv = (TextView) findViewById(R.id.verbalScore);
        quantTv = (TextView) findViewById(R.id.quantScore);
        awaTv = (TextView) findViewById(R.id.awaScore);
        greTotalTv = (TextView) findViewById(R.id.combinedScore);
        llir = (LinearLayout) findViewById(R.id.llir);
        irTv = (TextView) findViewById(R.id.irScore);
        txtgregmat = findViewById(R.id.txt_gre_gmat);

        /* USER'S PAST EXAM SCORE*/
        enTotalTv = findViewById((R.id.combinedScoreEn));
        enCard = (CardView) findViewById(R.id.en_card);
        enDateTv = (TextView) findViewById(R.id.enDate);
        enDateTxt = (TextView) findViewById(R.id.enDateText);
        // Undergraduate sessions never fill this card; their scores are drawn into
        // undergradScoreLayout by getUndergradScore.
        if (session.isUnderGrad()) {
            greCard.setVisibility(View.GONE);
        }
        mLLAddEnScore=findViewById(R.id.add_en_scoreP);
        undergradScoreLayout = findViewById(R.id.undergradScoreLayout);

        // Opens the graduate editor with request code 1. GRE sends selectedtestIndex 3 with its
        // scores, GMAT sends 4 with its own keys, and with neither flag set no extras are added,
        // so the editor starts with no prefilled values.
        findViewById(R.id.edit_gre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestScores.this, TestScoreActivity.class);
                if (isGreAdded) {
                    intent.putExtra("selectedtestIndex", 3);
                    // Below values we are passing now just to fill them to edit GRE form
                    intent.putExtra("verbal", verbal_score);
                    intent.putExtra("quant", quant_score);
                    intent.putExtra("awa", awa_score);
                    intent.putExtra("date", gre_date);
                    intent.putExtra("gre_day", gre_day);
                    intent.putExtra("gre_month", gre_month);
                    intent.putExtra("gre_year", gre_year);
                    intent.putExtra("gre_appeared", isGreAdded);

                } else if (isGmatAdded) {
                    intent.putExtra("selectedtestIndex", 4);
                    intent.putExtra("gmat_verbal", verbal_score_gmat);
                    intent.putExtra("gmat_quant", quant_score_gmat);
                    intent.putExtra("gmat_awa", awa_score_gmat);
                    intent.putExtra("gmat_ir", ir_score_gmat);
                    intent.putExtra("gmat_total", total_score_gmat);
                    // The GMAT full date is sent under gmat_date, but its day, month and year go
                    // under the GRE key names because both exams share those fields.
                    intent.putExtra("gmat_date", gre_date);
                    intent.putExtra("gre_day", gre_day);
                    intent.putExtra("gre_month", gre_month);
                    intent.putExtra("gre_year", gre_year);
                    intent.putExtra("gmat_appeared", isGmatAdded);
                }
                startActivityForResult(intent, 1);

            }
        });
        // Opens the English editor with request code 2. en_day, en_month and en_year are only
        // filled after onPostExecute splits a valid en_date; until then they are sent as empty
        // strings.
        findViewById(R.id.edit_en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestScores.this, TestScoreActivity.class);
                intent.putExtra("selectedtestIndex", 0);
                intent.putExtra("en_date", en_date);
                intent.putExtra("en_day", en_day);
                intent.putExtra("en_month", en_month);
                intent.putExtra("en_year", en_year);
                // Sends 0 when no English exam was loaded or returned.
                intent.putExtra("type", en_exam_type);
                intent.putExtra("total_score", en_exam_score);
                startActivityForResult(intent, 2);
            }
        });

        // This launch carries no extras and is not for a result, so coming back this way does not
        // trigger onActivityResult and the cards are not redrawn.
        findViewById(R.id.selectTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TestScores.this, TestScoreActivity.class));
            }
        });

        // With no connection neither loader runs, so the cards and the add panel keep the states
        // they have in the layout.
        if (new CheckNetworkConnection(TestScores.this).haveNetworkConnection()) {
            if (session.isUnderGrad()) {
                // Undergraduate data comes back through onSuccess; graduate data through
                // getTestScores below.
                GetUserInfoKt.getmyUserProfile(TestScores.this,this);
            }
            else
            {
                new getTestScores().execute();
            }

        }

    }

    /**
     * Redraws a card from the editor's returned extras instead of fetching the profile again.
     * Request code 1 is the graduate card and 2 the English card; any result other than RESULT_OK
     * leaves the screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Both flags are replaced on every OK result. A missing extra reads as false,
                // which ends in the branch that clears the scores.
                isGreAdded = data.getBooleanExtra("gre_appeared", false);
                isGmatAdded = data.getBooleanExtra("gmat_appeared", false);
                grad_exam_key = data.getIntExtra("grad_exam_key", 0);
                if (isGreAdded) {
                    verbal_score = data.getStringExtra("gre_verbal");
                    quant_score = data.getStringExtra("gre_quant");
                    awa_score = data.getStringExtra("gre_awa");
                    grad_exam_key = data.getIntExtra("grad_exam_key", 0);
                    gre_appeared_key = data.getIntExtra("gre_appeared_key", 0);
                    verbalTv.setText(verbal_score);
                    llir.setVisibility(View.GONE);
                    quantTv.setText(quant_score);
                    etsLogo.setVisibility(View.VISIBLE);
                    txtgregmat.setVisibility(View.GONE);
                    if (grad_exam_key == 1) {
                        etsLogo.setImageResource(R.drawable.ets_gre_logo);
                    }
                    // An empty AWA score shows a dash instead of a blank cell.
                    if (awa_score.isEmpty()) {
                        awaTv.setText("-");
                    } else {
                        awaTv.setText(awa_score);
                    }
                    // The total is verbal plus quant, for example "150" and "160" give 310. If
                    // either value is not an integer the exception is only logged and the total
                    // keeps its previous text.
                    try {
                        int verbalScoreInt = Integer.parseInt(verbal_score);
                        int quantScoreInt = Integer.parseInt(quant_score);
                        greTotalTv.setText(String.valueOf(verbalScoreInt + quantScoreInt));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isGmatAdded) {
                    // GMAT shows the IR row and uses the total exactly as returned; unlike GRE,
                    // nothing is added up here.
                    llir.setVisibility(View.VISIBLE);
                    verbal_score_gmat = data.getStringExtra("gmat_verbal");
                    quant_score_gmat = data.getStringExtra("gmat_quant");
                    awa_score_gmat = data.getStringExtra("gmat_awa");
                    ir_score_gmat = data.getStringExtra("gmat_ir");
                    total_score_gmat = data.getStringExtra("gmat_total");
                    grad_exam_key = data.getIntExtra("grad_exam_key", 0);
                    gre_appeared_key = data.getIntExtra("gre_appeared_key", 0);
                    etsLogo.setVisibility(View.VISIBLE);
                    txtgregmat.setVisibility(View.GONE);
                    if (grad_exam_key == 2) {
                        etsLogo.setImageResource(R.drawable.gmatlogo);
                    }
                    verbalTv.setText(verbal_score_gmat);
                    quantTv.setText(quant_score_gmat);
                    awaTv.setText(awa_score_gmat);
                    irTv.setText(ir_score_gmat);
                    greTotalTv.setText(total_score_gmat);
                } else {
                    verbal_score = "";
                    quant_score = "";
                    awa_score = "";
                    verbal_score_gmat = "";
                    quant_score_gmat = "";
                    awa_score_gmat = "";
                    ir_score_gmat = "";
                    total_score_gmat = "";
                    verbalTv.setText("-");
                    quantTv.setText("-");
                    awaTv.setText("-");
                    irTv.setText("-");
                    greTotalTv.setText("-");
                }
                // Key 0 hides the logo even when one of the flags was set above.
                if (grad_exam_key == 0) {
                    etsLogo.setVisibility(View.GONE);
                }
                // The date is read once after the branches because GRE and GMAT share these
                // fields.
                gre_date = data.getStringExtra("gre_date");
                gre_day = data.getStringExtra("gre_day");
                gre_month = data.getStringExtra("gre_month");
                gre_year = data.getStringExtra("gre_year");

                if (isGreAdded) {
                    greDateTv.setText("Appeared on " + gre_date);
                } else if (isGmatAdded) {
                    greDateTv.setText("Appeared on " + gre_date);
                } else {
                    etsLogo.setVisibility(View.GONE);
                    txtgregmat.setVisibility(View.VISIBLE);
                    greDateTv.setText("Appearing on " + gre_date);
                }

                // Shown on every OK result, even if the card was hidden when the screen loaded.
                greCard.setVisibility(View.VISIBLE);
            }

        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // If the type extra is missing it defaults to 2, which selects the toefl logo.
                en_exam_type = data.getIntExtra("type", 2);
                en_exam_score = data.getStringExtra("total_score");
                en_date = data.getStringExtra("en_date");
                // A JSON null arrives as the text "null". Any other value is turned from an ISO
                // timestamp into "dd MMM yyyy", for example "2019-03-05T00:00:00+0000" becomes "05
                // Mar 2019", shown in the device's default time zone. If parsing fails, the raw
                // string is kept.
                if (!en_date.equals("null")) {
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    try {
                        en_date = format.format(format1.parse(en_date));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both date views are made visible on every OK English result, whatever en_date
                // holds.
                enDateTxt.setVisibility(View.VISIBLE);
                enDateTv.setVisibility(View.VISIBLE);
                enDateTv.setText(en_date);

                enTotalTv.setText(en_exam_score);
                if (en_exam_type == 1) {
                    enLogo.setImageResource(R.drawable.ic_ielts_logo);
                } else if (en_exam_type == 2) {
                    enLogo.setImageResource(R.drawable.ets_toefl_logo);
                } else if (en_exam_type == 3) {
                    enLogo.setImageResource(R.drawable.ic_ptelogo);
                }

                // Card shown even if the load found no English score.
                enCard.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow only finishes this activity; no result is set for the caller.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the current user's profile JSON off the main thread and copies the graduate and
     * English exam values into the activity's fields. onPostExecute then draws them. The Boolean
     * result is an error flag that is true only when no JSON came back.
     */
    private class getTestScores extends AsyncTask<Void, Void, Boolean> {

        String url = "";
        /**
         * Verbal plus quant for GRE; it stays 0 if either score is not an integer.
         */
        int greTotalScore = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Both edit buttons stay disabled until onPostExecute, so the editor cannot be opened
            // while the fields it sends are still being filled.
            findViewById(R.id.edit_gre).setEnabled(false);
            findViewById(R.id.edit_en).setEnabled(false);
            // The URL is built before the background work starts, from the base URL and the
            // session's user UUID.
            url = Urls.BASE_URL + "users/view/" + session.getUserUuid() + ".json";
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                JSONObject json = new JsonParser(TestScores.this)
                        .getJSONFromUrl_re(url);
                // Only a null response counts as an error; onPostExecute then just re-enables the
                // buttons and shows the add panel.
                if (json == null) {
                    return true;
                }

                // The scores live under user.user_profile. If either object is missing, the outer
                // catch logs it and the task returns false, so the screen is drawn from whatever
                // the fields already hold.
                json = json.getJSONObject("user");

                json = json.getJSONObject("user_profile");

                // An exception here stops the rest of the parsing but keeps values already
                // assigned. For example, a failing getInt on grad_exam_key skips the English
                // fields entirely.
                try {
                    // grad_exam_key 1 means GRE, 2 means GMAT, and 0 means only a planned date is
                    // stored.
                    if (json.getInt("grad_exam_key") == 1) {
                        isGreAdded = true;
                        verbal_score = json.getString("gre_verbal_score");
                        quant_score = json.getString("gre_quant_score");
                        gre_date = json.getString("gre_date");
                        // The text "null" is skipped, so awa_score stays empty and shows as a dash
                        // later.
                        if (!json.getString("gre_awa_score").equals("null")) {
                            awa_score = json.getString("gre_awa_score");
                        }
                        try {
                            greTotalScore = Integer.parseInt(verbal_score) + Integer.parseInt(quant_score);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            String date1 = json.getString("gre_date");
                            if (!date1.equals("null")) {
                                // The same conversion is used in all three branches:
                                // "2019-03-05T00:00:00+0000" becomes "5 March 2019" with pattern
                                // "d MMMM y". On a parse failure gre_date keeps the raw server
                                // string set just above.
                                java.text.SimpleDateFormat postFormater = new java.text.SimpleDateFormat("d MMMM y");
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ssZ");
                                try {
                                    gre_date = postFormater.format(format
                                            .parse(date1));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (json.getInt("grad_exam_key") == 2) {
                        try {
                            // The flag is set before any field is read, so a failure further down
                            // still leaves GMAT marked as added, with whichever values were read
                            // before the failure.
                            isGmatAdded = true;
                            verbal_score_gmat = json.getString("grad_verbal_score");
                            quant_score_gmat = json.getString("grad_quant_score");
                            total_score_gmat = json.getString("grad_total");
                            gre_date = json.getString("gre_date");
                            try {
                                String date1 = json.getString("gre_date");
                                if (!date1.equals("null")) {
                                    java.text.SimpleDateFormat postFormater = new java.text.SimpleDateFormat("d MMMM y");
                                    SimpleDateFormat format = new SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ssZ");
                                    try {
                                        gre_date = postFormater.format(format
                                                .parse(date1));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // These may hold the text "null"; onPostExecute shows such values as a
                            // dash.
                            awa_score_gmat = json.getString("grad_awa_score");
                            ir_score_gmat = json.getString("grad_ir_score");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (json.getInt("grad_exam_key") == 0) {
                        try {
                            String date1 = json.getString("gre_date");
                            if (!date1.equals("null")) {
                                java.text.SimpleDateFormat postFormater = new java.text.SimpleDateFormat("d MMMM y");
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ssZ");
                                try {
                                    gre_date = postFormater.format(format
                                            .parse(date1));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A key of 0 or less means no English score, so en_exam_score is only read
                    // when the key is positive.
                    en_exam_type = json.getInt("en_exam_key");
                    if (en_exam_type > 0) {
                        en_exam_score = json.getString("en_exam_score");
                        en_exam_type = json.getInt("en_exam_key");
                    }

                    /* GET EXAM DATE */
                    String date;
                    // The date is converted even when there is no English exam, but it is only
                    // shown when en_exam_type is positive. The output pattern "d MMM yyyy" turns
                    // the example timestamp into "5 Mar 2019".
                    date = json.getString("en_exam_date");
                    if (!date.equals("null")) {
                        java.text.SimpleDateFormat postFormater = new java.text.SimpleDateFormat("d MMM yyyy");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        try {
                            en_date = postFormater.format(format.parse(date));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parse errors also return false, so partly filled fields are still drawn.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            super.onPostExecute(error);
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.edit_gre).setEnabled(true);
            findViewById(R.id.edit_en).setEnabled(true);
            // The buttons come back and the add panel shows on both outcomes; only the card
            // drawing depends on error.
            mLLAddEnScore.setVisibility(View.VISIBLE);
            if (!error) {
                // set gre score
                if (isGreAdded) {
                    // The GRE and GMAT flags are written to the session every time, true or false,
                    // so the stored values always match this load.
                    session.setIsGreAdded(true);
                    greCard.setVisibility(View.VISIBLE);
                    llir.setVisibility(View.GONE);
                    verbalTv.setText(verbal_score);
                    quantTv.setText(quant_score);
                    txtgregmat.setVisibility(View.GONE);
                    etsLogo.setVisibility(View.VISIBLE);
                    etsLogo.setImageResource(R.drawable.ets_gre_logo);
                    if (awa_score.isEmpty()) {
                        awaTv.setText("-");
                    } else {
                        awaTv.setText(awa_score);
                    }
                    // Shows 0 if the verbal or quant score was not an integer.
                    greTotalTv.setText(String.valueOf(greTotalScore));
                } else {
                    session.setIsGreAdded(false);
                }
                // A null, empty or "null" date leaves the card alone. Otherwise the label depends
                // on the exam: "Appeared on" for GRE or GMAT, "Appearing on" when no exam is
                // stored.
                if (gre_date != null && !gre_date.isEmpty() && !gre_date.equals("null")) {
                    if (isGreAdded) {
                        greDateTv.setText("Appeared on " + gre_date);
                    } else if (isGmatAdded) {
                        greDateTv.setText("Appeared on " + gre_date);
                    } else {
                        txtgregmat.setVisibility(View.VISIBLE);
                        etsLogo.setVisibility(View.GONE);
                        greDateTv.setText("Appearing on " + gre_date);
                    }
                    // The card becomes visible even with no exam taken, so a planned date alone is
                    // enough to show it.
                    greCard.setVisibility(View.VISIBLE);
                    try {
                        // Splits the shown date into parts for the editor's extras. Parsing
                        // accepts the full month name, so "5 March 2019" gives day "05", month
                        // "03" and year "2019". On failure the parts keep their earlier values.
                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("d MMM yyyy");
                        java.text.SimpleDateFormat postFormaterday = new java.text.SimpleDateFormat("dd");
                        java.text.SimpleDateFormat postFormatermonth = new java.text.SimpleDateFormat("MM");
                        java.text.SimpleDateFormat postFormateryear = new java.text.SimpleDateFormat("yyyy");
                        gre_day = postFormaterday.format(formatter
                                .parseObject(gre_date));
                        gre_month = postFormatermonth.format(formatter
                                .parseObject(gre_date));
                        gre_year = postFormateryear.format(formatter
                                .parseObject(gre_date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // This block runs after the GRE block and writes to the same views.
                if (isGmatAdded) {
                    session.setIsGmatAdded(true);
                    greCard.setVisibility(View.VISIBLE);
                    llir.setVisibility(View.VISIBLE);
                    verbalTv.setText(verbal_score_gmat);
                    etsLogo.setVisibility(View.VISIBLE);
                    etsLogo.setImageResource(R.drawable.gmatlogo);
                    txtgregmat.setVisibility(View.GONE);
                    quantTv.setText(quant_score_gmat);
                    // A null value or the text "null" shows as a dash in the AWA, IR and total
                    // cells.
                    if (awa_score_gmat == null || awa_score_gmat.equals("null")) {
                        awaTv.setText("-");
                    } else {
                        awaTv.setText(awa_score_gmat);
                    }

                    if (ir_score_gmat == null || ir_score_gmat.equals("null")) {
                        irTv.setText("-");
                    } else {
                        irTv.setText(ir_score_gmat);
                    }
                    greTotalTv.setText(total_score_gmat == null || total_score_gmat.equals("null") ? "-" : total_score_gmat);

                } else {
                    session.setIsGmatAdded(false);
                }

                // Any positive English key shows the card and hides selectTest, but the check at
                // the end of this method makes the final choice about selectTest.
                if (en_exam_type > 0) {
                    findViewById(R.id.selectTest).setVisibility(View.GONE);
                    session.setIsEnAdded(true);
                    enCard.setVisibility(View.VISIBLE);
                    enTotalTv.setText(en_exam_score);
                    if (en_exam_type == 1) {
                        enLogo.setImageResource(R.drawable.ic_ielts_logo);
                    } else if (en_exam_type == 2) {
                        enLogo.setImageResource(R.drawable.ets_toefl_logo);
                    } else if (en_exam_type == 3) {
                        enLogo.setImageResource(R.drawable.ic_ptelogo);
                    }

                    // Same split as the graduate date: "5 Mar 2019" gives "05", "03" and "2019"
                    // for the editor's extras.
                    if (en_date != null && !en_date.isEmpty() && !en_date.equals("null")) {
                        enDateTxt.setVisibility(View.VISIBLE);
                        enDateTv.setVisibility(View.VISIBLE);
                        enDateTv.setText(en_date);
                        try {
                            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("d MMM yyyy");
                            java.text.SimpleDateFormat postFormaterday = new java.text.SimpleDateFormat("dd");
                            java.text.SimpleDateFormat postFormatermonth = new java.text.SimpleDateFormat("MM");
                            java.text.SimpleDateFormat postFormateryear = new java.text.SimpleDateFormat("yyyy");
                            en_day = postFormaterday.format(formatter.parseObject(en_date));
                            en_month = postFormatermonth.format(formatter.parseObject(en_date));
                            en_year = postFormateryear.format(formatter.parseObject(en_date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    session.setIsEnAdded(false);
                    findViewById(R.id.selectTest).setVisibility(View.VISIBLE);
                }
                // This overrides the earlier visibility calls. selectTest shows only when there is
                // no GRE and either no GMAT or no English score. For example, GMAT with IELTS
                // hides it, GMAT alone shows it, and GRE alone hides it.
                if (!isGreAdded && (!isGmatAdded || en_exam_type <= 0)) {
                    findViewById(R.id.selectTest).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.selectTest).setVisibility(View.GONE);
                }

            }
        }

    }
    private String checkIfStringNull(String stringVale) {
        if (stringVale.isEmpty() && stringVale == null) {
            stringVale = "-";
        }

        return stringVale;
    }


    /**
     * Builds one section per test the undergraduate profile marks as taken and adds them all to
     * undergradScoreLayout. Each section is an inflated header, a two-column grid of sub-scores
     * and a grey divider. Keys 1 to 5 select ACT, IELTS, TOEFL, SAT core and SAT subject tests in
     * the switch below.
     */
    private void getUndergradScore(UserObj.User.UndergradUserProfile profile)
    {

        // Hashtable does not keep insertion order, so sections appear in the order the table
        // iterates its keys, not the order they are put in.
        Hashtable<Integer, ArrayList<TestScoreObj>> table = new Hashtable<>();

        boolean isTofelAppeared = profile.getToefl_appeared();
        boolean isIeltsAppeared = profile.getIelts_appeared();
        boolean isSatAppeared = profile.getSat_appeared();
        boolean isActAppeared = profile.getAct_appeared();

        if(isSatAppeared)
        {
            ArrayList<TestScoreObj> list = new ArrayList<>();

            TestScoreObj testScoreObj1 = new TestScoreObj();
            // Each sub-score is stored as a double, so a score of 650 shows as "650.0" in its grid
            // cell.
            testScoreObj1.testscore = (double) profile.getSat_maths_score().intValue();
            testScoreObj1.testSubjectName = "Maths Score";
            list.add(testScoreObj1);

            TestScoreObj testScoreObj2 = new TestScoreObj();
            testScoreObj2.testscore = (double) profile.getSat_read_write_score().intValue();
            testScoreObj2.testSubjectName = "Read Write Score";
            list.add(testScoreObj2);

            // The essay row is added only when an essay score exists; without it the SAT grid has
            // two cells.
            if(profile.getSat_essay_score() != null)
            {
                TestScoreObj testScoreObj3 = new TestScoreObj();
                testScoreObj3.testscore = (double) profile.getSat_essay_score().intValue();
                testScoreObj3.testSubjectName = "Essay Score";
                list.add(testScoreObj3);
            }

            // Subject tests get their own list under key 5, and it is stored only if at least one
            // subject score exists, so no empty subject section is drawn.
            ArrayList<TestScoreObj> subjectTestList = new ArrayList<>();
            if(profile.getSat_subject1_score() != null)
            {
                TestScoreObj testScoreObj3 = new TestScoreObj();
                testScoreObj3.testscore = (double) profile.getSat_subject1_score().intValue();
                testScoreObj3.testSubjectName = "Subject1 Score";
                subjectTestList.add(testScoreObj3);
            }

            if(profile.getSat_subject2_score() != null)
            {
                TestScoreObj testScoreObj3 = new TestScoreObj();
                testScoreObj3.testscore = (double) profile.getSat_subject2_score().intValue();
                testScoreObj3.testSubjectName = "Subject2 Score";
                subjectTestList.add(testScoreObj3);
            }

            table.put(4,list);
            if(subjectTestList.size()>0)
            {
                table.put(5,subjectTestList);
            }

        }

        if(isActAppeared)
        {
            ArrayList<TestScoreObj> list = new ArrayList<>();

            TestScoreObj testScoreObj1 = new TestScoreObj();
            // The composite score is read without a null check, unlike the optional writing score
            // below.
            testScoreObj1.testscore = (double) profile.getAct_composite_score().intValue();
            testScoreObj1.testSubjectName = "Composite Score";
            list.add(testScoreObj1);

            if(profile.getAct_writing_score() != null) {
                TestScoreObj testScoreObj2 = new TestScoreObj();
                testScoreObj2.testscore = (double) profile.getAct_writing_score().intValue();
                testScoreObj2.testSubjectName = "Writing Score";
                list.add(testScoreObj2);
            }
            table.put(1,list);
        }

        if(isIeltsAppeared)
        {
            ArrayList<TestScoreObj> list = new ArrayList<>();

            TestScoreObj testScoreObj1 = new TestScoreObj();
            testScoreObj1.testscore = (Double) profile.getIelts_score();
            // The literal subject name "null" marks the entry as header-only, and the grid loop
            // leaves it out.
            testScoreObj1.testSubjectName = "null";
            list.add(testScoreObj1);
            table.put(2,list);
        }

        if(isTofelAppeared)
        {
            ArrayList<TestScoreObj> list = new ArrayList<>();

            TestScoreObj testScoreObj1 = new TestScoreObj();
            // TOEFL uses the same "null" marker as IELTS, so its section shows only the header.
            testScoreObj1.testscore = (double) profile.getToefl_score().intValue();
            testScoreObj1.testSubjectName = "null";
            list.add(testScoreObj1);
            table.put(3,list);
        }

        // The outer vertical container collects every section and is added to undergradScoreLayout
        // once the loop ends.
        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(params);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        for(Map.Entry<Integer,ArrayList<TestScoreObj>> map :  table.entrySet())
        {
            int testType = map.getKey();
            ArrayList<TestScoreObj> list = map.getValue();

            LinearLayout mainSubfieldList = new LinearLayout(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mainSubfieldList.setLayoutParams(params1);
            mainSubfieldList.setOrientation(LinearLayout.VERTICAL);

            //Test_header
            LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The header is inflated with no parent, so it is not attached here; it is added to
            // mainSubfieldList after the switch.
            View view = inflater.inflate(R.layout.test_score_header_layout, null);

            ImageView ivTestlogo = view.findViewById(R.id.ivTestLogo);
            TextView tvTestName = view.findViewById(R.id.tvMainSubjectName);
            TextView tvTesttotalScore = view.findViewById(R.id.tvTotalScore);
            TextView tvTestGrandTotalScore = view.findViewById(R.id.tvGrandTotalScore);
            TextView tvAppearedOn = view.findViewById(R.id.tvAppearedDate);

                // Each case fills the header only when the test's main score is non-null.
                // Otherwise the header keeps the texts and image from its layout file.
                switch (testType)
                {
                    case 1://ACT
                       if(profile.getAct_composite_score() != null) {
                           tvTestName.setText("ACT");
                           ivTestlogo.setImageDrawable(getResources().getDrawable(R.drawable.act_new));
                           // The ACT total is composite plus writing when writing exists, for
                           // example 30 and 8 give 38, shown before "/48".
                           tvTesttotalScore.setText((profile.getAct_writing_score() != null ? profile.getAct_composite_score() + profile.getAct_writing_score() : profile.getAct_composite_score()) + "");
                           tvTestGrandTotalScore.setText("/" + 48);
                           tvAppearedOn.setText("(Appeared On " + Util.formatDate((String) profile.getAct_appeared_date()) + ")");
                       }
                    break;

                    case 2://IELTS
                        if(profile.getIelts_score() != null) {
                            tvTestName.setText("IELTS");
                            ivTestlogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_ielts_logo));
                            // The IELTS score is shown as a float, for example 7.5 shows as "7.5".
                            tvTesttotalScore.setText(((Double) profile.getIelts_score()).floatValue() + "");
                            tvTestGrandTotalScore.setText("/" + 9);
                            tvAppearedOn.setText("(Appeared On " + Util.formatDate((String) profile.getIelts_appeared_date()) + ")");
                        }
                    break;

                    case 3://TOEFL
                        if(profile.getToefl_score() != null) {
                            tvTestName.setText("TOFEL");
                            ivTestlogo.setImageDrawable(getResources().getDrawable(R.drawable.ets_toefl_logo));
                            tvTesttotalScore.setText(profile.getToefl_score() + "");
                            tvTestGrandTotalScore.setText("/" + 120);
                            tvAppearedOn.setText("(Appeared On " + Util.formatDate((String) profile.getToefl_appeared_date()) + ")");
                        }
                    break;

                    case 4://SAT Core
                      if(profile.getSat_read_write_score() != null) {
                          tvTestName.setText("SAT");
                          ivTestlogo.setImageDrawable(getResources().getDrawable(R.drawable.sat_exam_icon));
                          // The SAT total is read/write plus essay (when present) plus maths. For
                          // example, 600 read/write and 650 maths with no essay give 1250.
                          tvTesttotalScore.setText(((profile.getSat_essay_score() != null ?
                                  profile.getSat_read_write_score() + profile.getSat_essay_score()
                                  :
                                  profile.getSat_read_write_score()) + profile.getSat_maths_score()) + "");
                          tvTestGrandTotalScore.setText("/" + 1624);
                          tvAppearedOn.setText("(Appeared On " + Util.formatDate((String) profile.getSat_appeared_date()) + ")");
                      }
                    break;

                    case 5://SAT Subject Tests
                        if(profile.getSat_subject1_score() != null || profile.getSat_subject2_score() != null) {
                            tvTestName.setText("SAT SUBJECT TESTS");
                            ivTestlogo.setImageDrawable(getResources().getDrawable(R.drawable.sat_subject_test_icon));
                            // The denominator starts at /800 and becomes /1600 only when both
                            // subject scores exist. A missing score counts as 0, so 700 alone
                            // shows "700" and "/800".
                            tvTestGrandTotalScore.setText("/" + 800);
                            tvTesttotalScore.setText(((profile.getSat_subject1_score() != null ? profile.getSat_subject1_score() : 0) + (profile.getSat_subject2_score() != null ? profile.getSat_subject2_score() : 0)) + "");
                            if (profile.getSat_subject1_score() != null && profile.getSat_subject2_score() != null) {
                                tvTestGrandTotalScore.setText("/" + 1600);
                            }
                            // Subject tests use the same appeared date as the SAT core section.
                            tvAppearedOn.setText("(Appeared On " + Util.formatDate((String) profile.getSat_appeared_date()) + ")");
                        }
                    break;
                }
            mainSubfieldList.addView(view);


            //Test_Body

            GridLayout gridLayout2 = new GridLayout(this);
            gridLayout2.setUseDefaultMargins(true);
            gridLayout2.setRowOrderPreserved(true);
            gridLayout2.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
            gridLayout2.setColumnCount(2);
            gridLayout2.setRowCount(3);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            gridLayout2.setLayoutParams(params3);
            mainSubfieldList.addView(gridLayout2);

            for(int i=0;i<list.size();i++)
            {
                LayoutInflater inflater1 = (LayoutInflater) this.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View viewScore = inflater1.inflate(R.layout.test_score_layout, null);

                TextView tvSubjectName = viewScore.findViewById(R.id.tvSubjectName);
                TextView tvTestScore = viewScore.findViewById(R.id.tvTestScore);
                tvSubjectName.setText(list.get(i).testSubjectName+"");
                tvTestScore.setText(list.get(i).testscore+"");

                // Only cells with a non-zero score and a real subject name are added. ACT and SAT
                // entries therefore appear, and a zero sub-score is left out.
                if(list.get(i).testscore != 0 && !list.get(i).testSubjectName.equalsIgnoreCase("null")) {
                    gridLayout2.addView(viewScore);
                }

                if(list.get(i).testSubjectName.equalsIgnoreCase("null")) {
                    tvSubjectName.setVisibility(View.GONE);
                }
            }

            // A one-pixel grey line with small margins separates this section from the next.
            View viewLine = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1);
            layoutParams.setMargins(5, 10, 5, 10);
            viewLine.setLayoutParams(layoutParams);
            viewLine.setBackgroundColor(getResources().getColor(R.color.grey_500));
            try {
                mainLayout.addView(mainSubfieldList);
                mainLayout.addView(viewLine);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        try {
            // For undergraduates the score area and the selectTest entry are shown together.
            undergradScoreLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.selectTest).setVisibility(View.VISIBLE);
            undergradScoreLayout.addView(mainLayout);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Tapping anywhere in the undergraduate score area opens the editor with no extras and not
        // for a result.
        undergradScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(TestScores.this, TestScoreActivity.class);
                startActivity(intent1);
            }
        });
    }

    /**
     * Holds one grid cell for getUndergradScore: the numeric score and the subject label, where
     * the label "null" marks an entry that gets no cell.
     */
    public class TestScoreObj{
        Double testscore;
        String testSubjectName;
        int testLogoPath;
        String testMainName;
        int testType;
    }

    @Override
    public void onSuccess(UserObj.User user) {

         // A profile with no undergraduate section draws nothing, so undergradScoreLayout keeps
         // its layout state.
         UserObj.User.UndergradUserProfile profile = user.getUndergrad_user_profile();

         if(profile !=null)
         {
             getUndergradScore(profile);
         }
    }

    @Override
    public void onError(String errorMsg) {

    }
}
