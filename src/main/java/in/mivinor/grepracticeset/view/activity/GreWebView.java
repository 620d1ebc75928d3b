/*
 * Shows a GRE question set inside a WebView. onCreate reads the set, topic and status extras from
 * the launching Intent. It builds the page URL from the set id, a mode flag and the user's uuid,
 * and exposes a JavaScript bridge named "Android". The private client keeps pages on the prep host
 * inside the WebView, hands other links to the system, and saves the finished WebView in gView.
 * The report-issue menu action later uses gView to run a script in the page. Back and the toolbar
 * up arrow both go through backPressed, which asks for confirmation only during an unfinished test
 * that is not in review mode.
 */
package in.mivinor.grepracticeset.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mivinor.R;
import in.mivinor.greflashcard.view.activity.GreVocabActivity;
import in.mivinor.grepracticeset.view.WebViewInterface;
import in.mivinor.login.view.HelpActivity;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GreWebView extends AppCompatActivity {

    private WebView mWebView;
    private ProgressBar progressBar;
    private String settitle, setid, topicId;
    private String sectiontitle;
    private String topictitle;
    private TextView txtbar;
    /**
     * 0 means taking the test and 1 means review. It is sent as the mode query parameter and
     * passed to the JavaScript bridge.
     */
    private int reviewmode=0;
    private SessionManagement sessionManagement;


    private List<String> grestatuslist = new ArrayList<>();
    private SessionManagement mSession;
    private HashMap<String, String> greStatus;
    /**
     * Set only once a page finishes loading, so it stays null before then.
     */
    private WebView gView;
    private boolean fromreview;

    /**
     * Status extra from the Intent; only the values 0 and 2 are mapped to a mode below.
     */
    private int greSetStatus=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_gre_web_view);

        mSession=new SessionManagement(GreWebView.this);


        Toolbar myToolbar = (Toolbar) findViewById(R.id.appbar_gre);
        setSupportActionBar(myToolbar);

        try {
            // getSupportActionBar can return null, and the catch only logs the exception.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tints the up arrow enabled just above white, so it shows on the toolbar.
        myToolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);


        mWebView=(WebView)findViewById(R.id.wvGre);
        progressBar=(ProgressBar)findViewById(R.id.progressBar_gre);
        txtbar = (TextView) findViewById(R.id.txtappbar);
        sessionManagement=new SessionManagement(this);

        Intent intent=getIntent();
        // A missing topicid defaults to 0, giving topicId "0". The string extras below come back
        // null when absent.
        topicId=Integer.toString(intent.getIntExtra("topicid",0));

        setid=intent.getStringExtra("setid");
        topictitle=intent.getStringExtra("topictitle");
        settitle=intent.getStringExtra("title");
        sectiontitle=intent.getStringExtra("section");
        greSetStatus=intent.getIntExtra("status",0);
        fromreview=intent.getBooleanExtra("fromreview",false);


        // Long "section>topic" titles are cut from the start, so the topic end stays visible.
        txtbar.setEllipsize(TextUtils.TruncateAt.START);
        txtbar.setText(sectiontitle+">"+topictitle);

        final WebSettings settings = mWebView.getSettings();
        // The question page relies on JavaScript and DOM storage, and the bridge added below works
        // only with JavaScript enabled.
        settings.setJavaScriptEnabled(true);
        // settings.setAppCacheEnabled(true); (App Cache removed in API 33)
        settings.setAllowFileAccess(true);
        // settings.setAppCachePath(getApplicationContext().getCacheDir().getPath());
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        if(Util.isConnected(GreWebView.this)) {

            GreWebviewClient client = new GreWebviewClient();
            mWebView.setWebViewClient(client);

            // Example: status 2 gives reviewmode 1, while status 0 or any other value keeps the
            // initial 0.
            if(greSetStatus==0){
                reviewmode=0;
            }
            else if(greSetStatus==2){
                reviewmode=1;
            }

            // Example: set_id 12 in review gives "...index.html?set_id=12&mode=1&uuid=" followed
            // by the session uuid.
            mWebView.loadUrl("https://gre-prep.example/web-view/gre-questions/index.html?set_id=" + setid+"&mode="+reviewmode+"&uuid="+sessionManagement.getUserUuid());
            String uuid = sessionManagement.getUserUuid();
            // Page scripts reach this object as window.Android, carrying the topic, set, mode and
            // review flag.
            mWebView.addJavascriptInterface(new WebViewInterface(GreWebView.this, topicId, setid,reviewmode,fromreview), "Android");

            // Disable long press (text selection / copy) on the test page
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // Returning true consumes the long press, so the WebView starts no text
                    // selection.
                    return true;
                }
            });

            mWebView.setLongClickable(false);



        }else if(!Util.isConnected(GreWebView.this)){
            // When offline nothing is loaded; the spinner is hidden so it does not spin forever.
            Toast.makeText(GreWebView.this, "No Internet Connection Available", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }


    }

    private class GreWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load prep-host URLs itself. Any other URL opens in
            // an outside app through ACTION_VIEW, and returning true stops the WebView from
            // loading it.
            if (url.startsWith("https://gre-prep.example/")) {
                return false;
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Saved so the report-issue menu action can reach the loaded page.
            gView = view;

            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        t.setScreenName("GRE Prep");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        try {
            // reportActivityStart here pairs with reportActivityStop in onPause. Any exception
            // from either analytics call is only logged.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("GRE_Prep", null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Never installed on mWebView. Its onPageFinished is called by hand from the report-issue menu
     * item to run showReportErrorBlock in the page and pass the result to alert.
     */
    public class GreChromeWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:alert(showReportErrorBlock())");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    /**
     * Deletes the app cache directory recursively. Any exception is swallowed, and no result
     * reaches the caller.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Works depth first: each child is removed before its directory. The first failed delete
     * returns false at once and leaves the rest in place. A null path, or one that is neither a
     * file nor a directory, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void backPressed(){

        // A new bridge built with only the context reports whether the test is done; 1 exits
        // without a prompt.
        int istest= new WebViewInterface(GreWebView.this).getistestcompleted();


        if(istest==1){
            finish();
        }else {

            // Review mode exits directly, so only a test still being taken reaches the dialog.
            if (reviewmode == 1) {

                finish();

            } else if (reviewmode != 1) {


                // Yes finishes the activity, while No only closes the dialog and stays on the
                // test.
                new AlertDialog.Builder(GreWebView.this, R.style.MyAlertDialogStyle)
                        .setTitle("Exit")
                        .setMessage("Are you sure you want to exit the test?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .create().show();


            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.gre_contactus, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reportIssue) {
            try{
                // Runs the page's report block on the WebView saved by onPageFinished. Before any
                // page has finished, gView is null, and the resulting exception is caught and
                // logged.
                new GreChromeWebClient().onPageFinished(gView, "javascript:alert(showReportErrorBlock())");
                // Registers a bridge built with only the context under the same "Android" name,
                // replacing the one added in onCreate.
                mWebView.addJavascriptInterface(new WebViewInterface(GreWebView.this), "Android");
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        if(item.getItemId() == R.id.needhelpgre){
            Intent intent = new Intent(GreWebView.this, HelpActivity.class);
            // Tells HelpActivity the screen it came from, using GreVocabActivity's simple class
            // name.
            intent.putExtra("from", GreVocabActivity.class.getSimpleName());
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);
        }

        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow follows the same exit rules as the back button.
            backPressed();
        }

        // Every item, handled or not, still falls through to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

}
