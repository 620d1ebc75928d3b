package in.mivinor.fragments;

import static in.mivinor.fragments.ServicesTest.fragment;
import static in.mivinor.fragments.ServicesTest.open;
import static in.mivinor.fragments.ServicesTest.signedInMain;
import static in.mivinor.fragments.ServicesTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.univreviews.Shown;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The community lists of the More sheet: each lists the users that the stand-in's data matches to Asha. */
@RunWith(RobolectricTestRunner.class)
public class CommunityListsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void listsRoommatesApplicantsAndSimilarProfiles() throws Exception {
        FragmentActivity main = signedInMain();
        // Asha's final choice is Westbrook (Fall 2025): the others going there that term
        String roommates = list(main, "Roommate Finder", RoomateFinder.class, R.id.recyclerList_RF);
        assertTrue(roommates, roommates.contains("Ananya Ghosh") && roommates.contains("Arjun Das")
                && roommates.contains("MS in Mechanical Engineering") && !roommates.contains("Leela"));
        // applications to Computer Science courses, Asha's interest
        String applicants = list(main, "Admit Rejects", SimilarApplicantsFragment.class, R.id.recyclerList_SimilarApplicants);
        assertTrue(applicants, applicants.contains("Ananya Ghosh") && applicants.contains("Lakeshore University")
                && applicants.contains("Admit") && applicants.contains("Arjun Das") && applicants.contains("Reject"));
        assertFalse(applicants, applicants.contains("Leela") || applicants.contains("Asha"));
        // the header row and the six others interested in Computer Science, not Priya (Data Science) or Leela
        String similar = list(main, "Similar Profiles", SimilarProfilesFragment.class, R.id.recyclerList_SimilarProfiles);
        assertTrue(similar, similar.contains("Ananya Ghosh | Fall 2025 | GRE | 318") && similar.endsWith("rows: 7"));
    }

    /** The texts of the rows shown, and how many rows the list holds. */
    private static String list(FragmentActivity main, String title, Class<? extends Fragment> type, int list) throws Exception {
        open(main, title);
        View screen = fragment(main, type).getView();
        waitFor(() -> ((RecyclerView) screen.findViewById(list)).getAdapter() != null);
        RecyclerView rows = screen.findViewById(list);
        return Shown.texts(rows) + "rows: " + rows.getAdapter().getItemCount();
    }
}
