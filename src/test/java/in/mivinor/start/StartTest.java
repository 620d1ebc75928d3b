/*
 * Runs the app's launch path under Robolectric: start() builds SplashScreen from a launcher
 * intent, and follow() keeps building each activity the app starts until none is pending. Other
 * test classes reuse several helpers from here: signedIn() writes the session that sign-in would
 * leave, settle() runs delayed and background work, and find(), print() and collect() walk view
 * trees. Content providers are created only once per class loader, because installProviders()
 * guards itself with a static flag. The routing tests vary SessionManagement flags before each
 * start() and assert which activity ends the chain.
 */
package in.mivinor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendRule;
import com.google.firebase.auth.FirebaseAuth;
import in.mivinor.discussions.view.fragment.Posts;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.login.view.SplashScreen;
import in.mivinor.main.Main2Activity;
import in.mivinor.editprofile.view.HighSchoolDetails;
import in.mivinor.editprofile.view.UndergradDetails;
import in.mivinor.utils.SessionManagement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a device runs it: the launcher opens SplashScreen, and each activity that the
 * app then starts is created in turn. Each screen is printed (its class and the texts it shows);
 * the last one is written to target/start/last-screen.png. The guest route is the README's start
 * command; the other routes start from the session state that sign-in leaves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void guestEndsOnTheDiscussionsFeed() throws Exception {
        // With no session written, the chain is expected to end on Main2Activity.
        Activity last = start();
        assertEquals(Main2Activity.class, last.getClass());
        // The feed loads asynchronously, so the test polls for the Posts list instead of reading
        // it right after start().
        RecyclerView feed = waitForFeed((FragmentActivity) last);
        assertTrue("the feed lists the stand-in's posts", feed.getAdapter().getItemCount() > 1);
        print(last);
        writePng(last, new File("target/start/last-screen.png"));
    }

    @Test
    public void signedInWithCompleteProfileOpensMain() throws Exception {
        // An account that is saved and has a profile goes straight to Main2Activity.
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        assertEquals(Main2Activity.class, start().getClass());
    }

    @Test
    public void accountNotSavedOpensLogin() throws Exception {
        // A session with the account not saved routes to LoginMainActivity.
        signedIn().setIsAccountSaved(false);
        assertEquals(LoginMainActivity.class, start().getClass());
    }

    @Test
    public void missingProfileStepOpensThatStep() throws Exception {
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(false);
        session.setIsUndergrad(false);
        session.setAreUndergradDetailsAdded(false);
        // Not an undergrad and no undergrad details added gives UndergradDetails.
        assertEquals(UndergradDetails.class, start().getClass());

        // The same session is reused: after setting undergrad true with no high-school details, a
        // second start() must end on HighSchoolDetails instead.
        session.setIsUndergrad(true);
        session.setHighschoolDetailsAdded(false);
        assertEquals(HighSchoolDetails.class, start().getClass());
    }

    /**
     * Writes a login session for user id "1" with a fixed uuid, and returns it so that callers can
     * set further flags or overwrite it.
     */
    public static SessionManagement signedIn() {
        SessionManagement session = new SessionManagement(RuntimeEnvironment.getApplication());
        // a user of the stand-in's seed, as LoginMainActivity stores one after sign-in
        session.createLoginSession("Asha Rao", "asha@example.com", "k1asha0f3b9d2c", "1");
        session.setUserUuid("5b7c2f1e-0a4d-4c1b-9a8e-1f2d3c4b5a61");
        // An anonymous Firebase sign-in is started as well; its result is not waited on here.
        FirebaseAuth.getInstance().signInAnonymously();
        return session;
    }

    /**
     * Static, so it spans every test in one class loader; the providers are created at most once
     * there.
     */
    private static boolean providersInstalled;

    /**
     * Creates the content providers the manifest declares, as the device does before the app runs:
     * once per sandbox, as the libraries they start keep their state in statics.
     */
    public static void installProviders() throws Exception {
        // Provider creation starts libraries that hold state in static fields, and creating them
        // twice in one class loader would repeat that start-up.
        if (providersInstalled) {
            return;
        }
        providersInstalled = true;
        // GET_PROVIDERS fills info.providers with the entries from the manifest; each one is
        // created with its own ProviderInfo so that authority and metadata match a device.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    /** Launches SplashScreen and follows each activity started, until none is; answers the last. */
    public static Activity start() throws Exception {
        installProviders();
        // A launcher intent (ACTION_MAIN, CATEGORY_LAUNCHER) gives SplashScreen the same intent a
        // home-screen tap would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        print(current);
        return follow(current);
    }

    /** Creates each activity that the app starts from here in turn, until none is; answers the last. */
    public static Activity follow(Activity current) throws Exception {
        // At most 10 further activities are built; if the app keeps starting screens, the tenth is
        // returned without an error.
        for (int screens = 0; screens < 10; screens++) {
            settle();
            // Started activities are queued on the application shadow; each call takes the next
            // one, and null means the app started nothing more.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            // The class comes from the intent's component, so the real intent, with its extras, is
            // passed to buildActivity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            print(current);
        }
        return current;
    }

    /** Lets delayed posts, background tasks and network replies reach the main thread. */
    public static void settle() throws InterruptedException {
        // Ten rounds, each advancing the main looper's clock by 400 ms and sleeping 50 ms of real
        // time: 4 s of posted delays, and about 0.5 s for other threads to post their results
        // back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(50);
        }
    }

    /**
     * Polls up to 100 settle rounds for a Posts fragment whose RecyclerView holds more than one
     * item, and fails with an AssertionError if none appears.
     */
    private static RecyclerView waitForFeed(FragmentActivity main) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            settle();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Only fragments whose view already exists are searched; during the early rounds
                // the fragment may be attached with no view yet.
                if (fragment instanceof Posts && fragment.getView() != null) {
                    RecyclerView list = find(fragment.getView(), RecyclerView.class);
                    if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1) {
                        return list;
                    }
                }
            }
        }
        throw new AssertionError("the feed (Posts) did not load");
    }

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first view
     * of the given type, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the screen: its class and the texts its visible views show. */
    public static void print(Activity activity) {
        // Texts are collected in view-tree order, so the printed order follows the layout
        // hierarchy.
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== screen: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped; the rest are trimmed and newlines become spaces, so each
            // text prints on one line.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Renders the decor view at a fixed 1080×1920 and writes a PNG; the NATIVE graphics mode on
     * the class is what makes draw() produce real pixels.
     */
    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The view has to be measured and laid out at exactly that size before draw(), or it may
        // render at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent directories are created first so that FileOutputStream can open the path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG, a lossless format, the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + file.getPath());
    }
}
