/*
 * Robolectric tests with native graphics, so decoded bitmaps hold real pixels. The first opens
 * ImageViewerActivity on a red picture file and toggles its bars and caption with taps, with and
 * without a caption text. The second goes from the contact page of Main2Activity to AppInfo, then
 * to the licence list and one licence's dialog. Both share a class-wide backend and use settle to
 * let pending work finish.
 */
package in.mivinor;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.installProviders;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendRule;
import in.mivinor.contactus.view.AppInfo;
import in.mivinor.login.RegisterTest;
import in.mivinor.main.Main2Activity;

/** The full-screen image a chat message opens; the contact screen, app info and licences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenImageAndAppInfoTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * A down and an up at the same point, 10 ms apart, sent straight to the view so its tap
     * handling runs with no real touch screen.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    @Test
    public void aChatImageOpensFullScreenAndATapHidesAndShowsItsBars() throws Exception {
        File image = RegisterTest.picture(Color.RED, 40, 20);
        // as MessagesAdapter opens an image message: its file and its text
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("image_url", Uri.fromFile(image).toString()).putExtra("description", "My admit letter");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        // The image loads asynchronously, so settle runs up to 20 times until a drawable appears.
        for (int i = 0; i < 20 && viewer.photoView.getDrawable() == null; i++) settle();
        Bitmap shown = ((BitmapDrawable) viewer.photoView.getDrawable()).getBitmap();
        // A red centre pixel shows that the file's own pixels reached the view.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals("View Image", viewer.getSupportActionBar().getTitle().toString());
        assertEquals("My admit letter", viewer.description.getText().toString());
        // The first tap hides the toolbar and caption; the second brings the caption back.
        tap(viewer.photoView);
        assertEquals(View.GONE, viewer.toolbar.getVisibility());
        assertEquals(View.GONE, viewer.description.getVisibility());
        tap(viewer.photoView);
        assertEquals(View.VISIBLE, viewer.description.getVisibility());

        // an image sent without text shows no empty caption after the bars come back
        intent.removeExtra("description");
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        // Two taps hide and then show the bars. The caption stays gone because no description was
        // sent.
        tap(viewer.photoView);
        tap(viewer.photoView);
        assertEquals(View.VISIBLE, viewer.toolbar.getVisibility());
        assertEquals(View.GONE, viewer.description.getVisibility());
    }

    @Test
    public void contactUsOpensAppInfoWithTheVersionAndTheLicences() throws Exception {
        installProviders();
        // as the transcript order's "Contact Us" button opens it
        Intent contact = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class).putExtra("fromtranscript", "contactus");
        Activity main = Robolectric.buildActivity(Main2Activity.class, contact).setup().get();
        settle();
        assertEquals("Contact Us", main.getTitle().toString());
        main.findViewById(R.id.aboutAppInfo).performClick();
        Activity info = follow(main);
        assertTrue(info instanceof AppInfo);
        assertEquals("v 8.2.14", ((TextView) info.findViewById(R.id.versionName)).getText().toString());
        info.findViewById(R.id.txtosslibs).performClick();
        Activity licences = follow(info);
        assertEquals("Open source licenses", licences.getTitle().toString());
        // The licence screen's only content child is a ListView whose rows are TextViews, so the
        // row is found by its text.
        ListView list = (ListView) ((ViewGroup) licences.findViewById(android.R.id.content)).getChildAt(0);
        View facebook = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Facebook Android SDK".equals(((TextView) list.getChildAt(i)).getText().toString())) facebook = list.getChildAt(i);
        }
        // Clicks that row at its own position. The dialog that opens must show the licence name as
        // its message.
        list.performItemClick(facebook, list.getPositionForView(facebook), 0);
        assertEquals("Facebook Platform License", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
