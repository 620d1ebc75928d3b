/*
 * Tests GRE flashcards from the More sheet. The home fragment lists sets with a progress count,
 * and a set opens the vocab activity. There a card is flipped, a report is sent through the issue
 * dialog, and the word is marked with the master button. The word must then appear in the
 * word-list activity, and the set's count must rise when the home screen is opened again. The
 * second test reads the first card's example sentence. report fills the issue dialog's text and
 * presses its positive button, so the dialog must already be open.
 */
package in.mivinor.greflashcard;

import static in.mivinor.fragments.ServicesTest.open;
import static in.mivinor.fragments.ServicesTest.signedInMain;
import static in.mivinor.fragments.ServicesTest.waitFor;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.undergradcollegefinder.UgCollegeFinderTest.step;
import static in.mivinor.univreviews.Shown.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.greflashcard.view.Fragment.GreFlashcardsHome;
import in.mivinor.greflashcard.view.activity.GreVocabActivity;
import in.mivinor.greflashcard.view.activity.GreVocabListActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** GRE flashcards: the sets, a card studied and marked, the marked words' list, a word reported. */
@RunWith(RobolectricTestRunner.class)
public class GreFlashcardsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void studiedWordIsListedCountedAndReported() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "GRE Flashcards");
        RecyclerView sets = step(main, GreFlashcardsHome.class).findViewById(R.id.home_recycler_view);
        waitFor(() -> texts(sets).contains("Frequent Words"));
        // Before any word is marked the first set shows 0 of 3; after one word is mastered it
        // reads 1/3, checked at the end.
        assertTrue(texts(sets), texts(sets).contains("0/3"));
        sets.getChildAt(0).findViewById(R.id.cardView).performClick();

        Activity vocab = follow(main);
        assertEquals(GreVocabActivity.class, vocab.getClass());
        TextView front = vocab.findViewById(R.id.tv_wordFront);
        // The front word fills in after a load; it is kept so the report and the word list can be
        // checked against it.
        waitFor(() -> front.getText().toString().trim().length() > 0);
        String word = front.getText().toString();
        // Tapping the card shows its back: the button row turns visible and the definition is no
        // longer empty.
        vocab.findViewById(R.id.tap_view).performClick();
        settle();
        assertEquals(View.VISIBLE, vocab.findViewById(R.id.btnLL).getVisibility());
        assertTrue(((TextView) vocab.findViewById(R.id.tvDef)).getText().length() > 0);
        shadowOf(vocab).clickMenuItem(R.id.menu_issue);
        report(vocab, "");
        // An empty message sends nothing, so user 1 still has no contact_messages record.
        assertNull("an empty report is not sent", Backend.record("contact_messages", "user_id", "1"));
        shadowOf(vocab).clickMenuItem(R.id.menu_issue);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.incorrect_meaning)).setChecked(true);
        report(vocab, "The example reads oddly");
        waitFor(() -> Backend.record("contact_messages", "user_id", "1") != null);
        // The stored message must name the word shown on the card, after the "Word: " prefix.
        assertTrue(Backend.record("contact_messages", "user_id", "1").contains("Word: " + word));
        vocab.findViewById(R.id.master).performClick();
        // Lets the mastered mark be stored before the list is opened.
        settle();

        shadowOf(vocab).clickMenuItem(R.id.menu_list);
        Activity list = follow(vocab);
        assertEquals(GreVocabListActivity.class, list.getClass());
        waitFor(() -> texts(list.findViewById(R.id.rvWordList)).contains(word));

        // Opening the sheet entry again builds the home fragment anew, so the count is read fresh
        // and not from the first list.
        open(main, "GRE Flashcards");
        RecyclerView again = step(main, GreFlashcardsHome.class).findViewById(R.id.home_recycler_view);
        waitFor(() -> texts(again).contains("1/3"));
    }

    @Test
    public void exampleSentenceKeepsItsLastCharacter() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "GRE Flashcards");
        RecyclerView sets = step(main, GreFlashcardsHome.class).findViewById(R.id.home_recycler_view);
        waitFor(() -> texts(sets).contains("Frequent Words"));
        sets.getChildAt(0).findViewById(R.id.cardView).performClick();

        Activity vocab = follow(main);
        TextView example = vocab.findViewById(R.id.tv_sentence);
        // Polls until the sentence is filled, so the check below never runs on an empty view.
        waitFor(() -> example.getText().length() > 0);
        // every seeded example sentence ends with a full stop
        assertTrue(example.getText().toString(), example.getText().toString().endsWith("."));
    }

    private static void report(Activity vocab, String message) throws Exception {
        // The cast requires the report dialog to be an AppCompat AlertDialog, whose positive
        // button is then pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_edit_text)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
