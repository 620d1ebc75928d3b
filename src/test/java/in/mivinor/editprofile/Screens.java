package in.mivinor.editprofile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import in.mivinor.R;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.start.StartTest;

/** Steps a user takes on the profile screens, and what those screens show, for the area's tests. */
public final class Screens {

    private Screens() {
    }

    /** Settles and lays the screen out, then answers the texts its visible views show, one a line. */
    public static String shown(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        for (int pass = 0; pass < 2; pass++) {
            StartTest.settle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the view and answers the activity it starts for a result, created. */
    public static <T extends Activity> T open(Activity screen, int viewId, Class<T> type) throws Exception {
        screen.findViewById(viewId).performClick();
        StartTest.settle();
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the finished activity's result back to the screen that started it. */
    public static void back(Activity screen, Activity finished) throws Exception {
        StartTest.settle();
        shadowOf(screen).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        StartTest.settle();
    }

    /** Types the term into the search picker and answers it with its results shown. */
    public static SearchData search(SearchData picker, String term) throws Exception {
        ((EditText) picker.findViewById(R.id.search_text)).setText(term);
        shown(picker);
        return picker;
    }

    /** Opens the search picker from the view, types the term, picks the first match, goes back. */
    public static void pick(Activity screen, int viewId, String term) throws Exception {
        SearchData picker = search(open(screen, viewId, SearchData.class), term);
        row(picker, 0, R.id.listItemSelector).performClick();
        back(screen, picker);
    }

    /** The view of that id in the row at that position of the screen's list. */
    public static View row(Activity screen, int position, int viewId) throws Exception {
        shown(screen);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /** Picks the date in the date dialog that the view opens. */
    public static void date(Activity screen, int viewId, int year, int month, int day) throws InterruptedException {
        screen.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
    }

    /** Chooses the item of the popup menu that the view opens (the window shown last). */
    @SuppressWarnings("unchecked")
    public static void menu(View view, int itemId) throws Exception {
        view.performClick();
        StartTest.settle();
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(windows);
        ListView items = StartTest.find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
            }
        }
        StartTest.settle();
    }
}
