/*
 * Tests GRE prep from the More sheet against the shared backend rule. It covers joining through
 * the landing pages, choosing and saving the exam date, the Quant and Verbal topics, and a
 * practice set answered. The hosted question page's part is played by GreAPI built from ApiClient,
 * which fetches a set and posts answers. Scores reach the app through the JavaScript interface
 * object registered on the page's WebView. The topic rows and the level list are then reopened to
 * see the stored result. priyaStarted signs in user 3 with saved flags and starts the app. quant
 * opens the sections and waits for the Quant topics.
 */
package in.mivinor.grepracticeset;

import static in.mivinor.fragments.ServicesTest.open;
import static in.mivinor.fragments.ServicesTest.signedInMain;
import static in.mivinor.fragments.ServicesTest.waitFor;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static in.mivinor.start.StartTest.start;
import static in.mivinor.undergradcollegefinder.UgCollegeFinderTest.row;
import static in.mivinor.undergradcollegefinder.UgCollegeFinderTest.step;
import static in.mivinor.univreviews.Shown.current;
import static in.mivinor.univreviews.Shown.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.discussions.view.fragment.Posts;
import in.mivinor.grepracticeset.api.GreAPI;
import in.mivinor.grepracticeset.model.GreAnswerResponse;
import in.mivinor.grepracticeset.model.GreQuestion;
import in.mivinor.grepracticeset.model.GreUserResponse;
import in.mivinor.grepracticeset.view.WebViewInterface;
import in.mivinor.grepracticeset.view.Fragment.GreLandingFragment;
import in.mivinor.grepracticeset.view.Fragment.GreMainFragment;
import in.mivinor.grepracticeset.view.Fragment.UpdateGreDateFragment;
import in.mivinor.grepracticeset.view.activity.GreQuestionsActivity;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** GRE prep from the More sheet: joining, the exam date, the topics, a practice set answered. */
@RunWith(RobolectricTestRunner.class)
public class GrePrepTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** Priya signed in with her profile saved, the app started. */
    private static FragmentActivity priyaStarted() throws Exception {
        // The session from signedIn is overwritten with user 3's login and uuid; the flags are all
        // set before start, so the app reads them as it launches.
        SessionManagement session = signedIn();
        session.createLoginSession("Priya Nair", "priya@example.com", "k3priya4d8b2e6", "3");
        session.setUserUuid("c1a2b3d4-e5f6-4a7b-8c9d-0e1f2a3b4c53");
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        session.setModuleIntroShown(true);
        return (FragmentActivity) start();
    }

    @Test
    public void joiningThenSettingTheExamDateOpensTheSections() throws Exception {
        // Priya has no GRE score added, so GRE prep asks for her exam date
        FragmentActivity main = priyaStarted();
        open(main, "GRE Prep");
        View landing = step(main, GreLandingFragment.class);
        // Join is pressed once per landing page, three times, before the confirm dialog whose
        // positive button leads to the sections.
        for (int page = 0; page < 3; page++) landing.findViewById(R.id.btnJoin).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step(main, GreMainFragment.class);

        open(main, "GRE Prep");
        View date = step(main, UpdateGreDateFragment.class);
        ((Spinner) date.findViewById(R.id.monthSpinner)).setSelection(2);
        settle();
        String shown = ((TextView) date.findViewById(R.id.btnDate)).getText().toString();
        date.findViewById(R.id.primary_card_button).performClick();
        View sections = step(main, GreMainFragment.class);
        // The shown "d MMM yyyy" text is reparsed and written as "yyyy-MM-dd", the form stored in
        // gre_date; for example a one-digit day gains a leading zero. Only this prefix is checked,
        // since the stored value may go on past the day.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).parse(shown));
        String priya = Backend.record("users", "id", "3");
        assertTrue(priya, priya.contains("\"gre_date\":\"" + day));
        waitFor(() -> texts(sections).contains("Algebra"));
        // The section heading is accepted in either case.
        assertTrue(texts(sections).contains("VERBAL") || texts(sections).contains("Verbal"));

        open(main, "GRE Prep");
        // Once the date is confirmed, the same sheet entry opens the sections and not the date
        // screen.
        assertTrue("the confirmed date opens the sections", current(main) instanceof GreMainFragment);
    }

    @Test
    public void answeredPracticeSetShowsItsScoreInTheTopicAndTheSection() throws Exception {
        FragmentActivity main = signedInMain();
        // Setting the joined and date-confirmed flags directly lets GRE Prep go straight to the
        // sections.
        new SessionManagement(main).setisGreJoined(true);
        new SessionManagement(main).setIsGreDateConfirmed(true);
        RecyclerView topics = quant(main);
        row(topics, "Arithmetic").findViewById(R.id.btnPracticeset).performClick();
        Activity level = follow(main);
        RecyclerView sets = level.findViewById(R.id.rvGreLevels);
        // Arithmetic has two sets; the first lists 2 questions.
        waitFor(() -> sets.getChildCount() == 2);
        assertEquals("2", ((TextView) sets.getChildAt(0).findViewById(R.id.tv_ques_gresets)).getText().toString());
        sets.getChildAt(0).findViewById(R.id.btnstartstudy).performClick();
        Activity web = follow(level);
        String url = shadowOf((WebView) web.findViewById(R.id.wvGre)).getLastLoadedUrl();
        // The web activity loads the page for set 1 with mode 0.
        assertTrue(url, url.contains("set_id=1&mode=0"));

        // the hosted question page: it reads the set, sends the answers (one right, one wrong) and reports the score
        GreAPI api = ApiClient.makeAPICall(web, new HashMap<>()).create(GreAPI.class);
        List<GreUserResponse> answers = new ArrayList<>();
        // answers is empty only on the first pass, so the first question takes option index 1 and
        // every later one takes index 0; per the comment above, the first is right and the second
        // wrong.
        for (GreQuestion question : api.getQuestions(1).execute().body().getGrePracticeSet().getGreQuestions()) {
            GreUserResponse answer = new GreUserResponse();
            answer.setGreQuestionId(question.getId());
            answer.setGreOptionId(question.getGreOptions().get(answers.isEmpty() ? 1 : 0).getId());
            answers.add(answer);
        }
        GreAnswerResponse sent = new GreAnswerResponse();
        sent.setResponses(answers);
        // The server marks the first response right, as "1".
        assertEquals("1", api.getUserResponse(sent).execute().body().getResponses().get(0).getIsCorrect());
        ((WebViewInterface) shadowOf((WebView) web.findViewById(R.id.wvGre)).getJavascriptInterface("Android"))
                .saveScores(1, 2, 0, new int[]{1, 0}, new boolean[]{false, false}, true);
        // Back must finish the web activity so that main is current again when the topics are
        // reopened.
        web.onBackPressed();
        assertTrue(web.isFinishing());

        row(quant(main), "Arithmetic").findViewById(R.id.btnPracticeset).performClick();
        RecyclerView again = follow(main).findViewById(R.id.rvGreLevels);
        // Polls until both sets are listed and the first shows its stats row, which only appears
        // once a score is stored.
        waitFor(() -> again.getChildCount() == 2 && again.getChildAt(0).findViewById(R.id.rlGreStats).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) again.getChildAt(0).findViewById(R.id.tvCorrect)).getText().toString());
        // One right out of two questions: "1" and "/2".
        assertEquals("/2", ((TextView) again.getChildAt(0).findViewById(R.id.tvCompleted)).getText().toString());
        // One of two right gives 50.0% on the Quant row; the Verbal row in a later test reads 50%
        // without the decimal.
        assertTrue(texts(row(quant(main), "Arithmetic")).contains("Solving with 50.0% accuracy"));
    }

    @Test
    public void leavingTheExamDateScreenBeforeTheSaveIsAnsweredKeepsTheDateAndTheNewScreen() throws Exception {
        // Priya saves a date six months off and goes to the feed before the server answers
        FragmentActivity main = priyaStarted();
        // Joined but with no confirmed date, so GRE Prep opens the date screen.
        new SessionManagement(main).setisGreJoined(true);
        open(main, "GRE Prep");
        View date = step(main, UpdateGreDateFragment.class);
        TextView primary = date.findViewById(R.id.primary_card_button);
        // a date saved before (by the other case) is offered for confirming first; UPDATE asks for a new one
        if ("UPDATE".contentEquals(primary.getText())) primary.performClick();
        ((Spinner) date.findViewById(R.id.monthSpinner)).setSelection(5);
        settle();
        String shown = ((TextView) date.findViewById(R.id.btnDate)).getText().toString();
        // Save is pressed and the bottom navigation moves to home at once, with no settle between,
        // so the save's reply arrives after the date screen has gone.
        primary.performClick();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.homeFragment);
        // Commits the navigation's fragment change before settle lets the save's reply be handled.
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).parse(shown));
        String priya = Backend.record("users", "id", "3");
        assertTrue(priya, priya.contains("\"gre_date\":\"" + day));
        // The date must also be kept in the session, compared in the same "yyyy-MM-dd" form as the
        // record.
        assertEquals(day, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new SessionManagement(main).getGreDate()));
        assertTrue("the feed she went to stays", current(main) instanceof Posts);
    }

    @Test
    public void answeredVerbalSetShowsItsAccuracyInTheTopic() throws Exception {
        FragmentActivity main = signedInMain();
        new SessionManagement(main).setisGreJoined(true);
        new SessionManagement(main).setIsGreDateConfirmed(true);
        // Reading Comprehension's set answered through the hosted page's API: the first right, the second wrong
        GreAPI api = ApiClient.makeAPICall(main, new HashMap<>()).create(GreAPI.class);
        List<GreUserResponse> answers = new ArrayList<>();
        for (GreQuestion question : api.getQuestions(2).execute().body().getGrePracticeSet().getGreQuestions()) {
            GreUserResponse answer = new GreUserResponse();
            answer.setGreQuestionId(question.getId());
            answer.setGreOptionId(question.getGreOptions().get(1).getId());
            answers.add(answer);
        }
        GreAnswerResponse sent = new GreAnswerResponse();
        sent.setResponses(answers);
        // The reply is not checked; only its effect on the topic row is.
        api.getUserResponse(sent).execute();

        open(main, "GRE Prep");
        View sections = step(main, GreMainFragment.class);
        // rvVerbal can be null until the sections load, so the null check comes before reading its
        // texts.
        waitFor(() -> sections.findViewById(R.id.rvVerbal) != null && texts(sections.findViewById(R.id.rvVerbal)).contains("Reading Comprehension"));
        // Option index 1 for both questions gives one right of two, shown as 50%.
        assertTrue(texts(row(sections.findViewById(R.id.rvVerbal), "Reading Comprehension")).contains("Solving with 50% accuracy"));
    }

    @Test
    public void nextOnTheLastButOneQuestionOffersTheCheck() throws Exception {
        signedIn();
        // The activity is built straight from an intent with set id 1 and a title, without the
        // More sheet or the level list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GreQuestionsActivity.class)
                .putExtra("id", 1).putExtra("title", "Quant Practice Set 1");
        Activity questions = Robolectric.buildActivity(GreQuestionsActivity.class, intent).setup().get();
        View pager = questions.findViewById(R.id.vpQuestions);
        waitFor(() -> texts(pager).contains("If 3x + 5 = 20, what is x?"));
        // Set 1 lists two questions, so after one Next the last question is shown: Next hides and
        // Check shows.
        questions.findViewById(R.id.imgNext).performClick();
        assertEquals(View.GONE, questions.findViewById(R.id.imgNext).getVisibility());
        assertEquals(View.VISIBLE, questions.findViewById(R.id.imgCheck).getVisibility());
    }

    /** The Quant topics of GRE prep, opened from the More sheet. */
    private static RecyclerView quant(FragmentActivity main) throws Exception {
        // Opens the sheet entry each time, so callers get the list as it is rebuilt after any new
        // score.
        open(main, "GRE Prep");
        View sections = step(main, GreMainFragment.class);
        waitFor(() -> sections.findViewById(R.id.rvQuant) != null && texts(sections.findViewById(R.id.rvQuant)).contains("Arithmetic"));
        return sections.findViewById(R.id.rvQuant);
    }
}
