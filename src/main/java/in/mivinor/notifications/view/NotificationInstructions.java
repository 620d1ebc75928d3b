/*
 * Shows device-specific instructions for keeping notifications working, fetched into a WebView
 * with the signed-in user's credentials. onCreate looks up the views and the session store, then
 * getWebview builds a Basic authorization header, configures the WebView and loads a JSON page
 * chosen by device manufacturer. Web links load inside the WebView, while mailto links are turned
 * into a compose intent by handleMailToLink. The progress bar is hidden once a page finishes
 * loading.
 */
package in.mivinor.notifications.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.mivinor.R;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The NotificationInstructions is an activity that loads instructions of how to enable notifications on different devices
 */

public class NotificationInstructions extends AppCompatActivity {

    private ProgressBar progressBar;
    private SessionManagement sessionManagement;
    private static final int IGNORE_BATTERY_OPTIMIZATION_REQUEST = 1002;
    TextView tvGoToAppSettings;
    PowerManager pm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_instructions);
        tvGoToAppSettings = (TextView) findViewById(R.id.tvGoToAppSettings);
        progressBar = findViewById(R.id.progressBar_notification);
        pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The session store has to exist before getWebview runs, because the authorization header
        // is built from it.
        sessionManagement = new SessionManagement(this);
        getWebview();
    }


    //Fetch file containing help instructions
    private void getWebview() {

        Map<String, String> headers = new HashMap<>();

        // Credentials are sent as email:authKey in Base64; NO_WRAP keeps the encoded value on one
        // line, since a header value cannot contain a line break.
        String authorization = "Basic " + Base64.encodeToString(String.format("%s:%s", sessionManagement.getUserEmail(), sessionManagement.getAuthKey()).getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", authorization);
        WebView webviewInstructions = (WebView) findViewById(R.id.webview_instructions);
        WebSettings settingsInstructions = webviewInstructions.getSettings();
        settingsInstructions.setJavaScriptEnabled(true);

        // Overview mode together with a wide viewport loads the page zoomed out to fit the screen
        // width.
        settingsInstructions.setLoadWithOverviewMode(true);
        webviewInstructions.setBackgroundColor(Color.TRANSPARENT);
        settingsInstructions.setCacheMode(WebSettings.LOAD_DEFAULT);
        settingsInstructions.setUseWideViewPort(true);

        webviewInstructions.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webviewInstructions.setScrollbarFadingEnabled(false);
        webviewInstructions.setLayerType(View.LAYER_TYPE_NONE, null);
        webviewInstructions.setInitialScale(1);

        final String Manufacturer = Build.MANUFACTURER;

        // Both overloads apply the same rule: older Android versions call the string form, API 24
        // and later the request form. Returning false lets the WebView load the link itself, while
        // true means it was handled here.
        webviewInstructions.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("http")) {
                    return false;
                } else if (url.startsWith("mailto")) {
                    handleMailToLink(url);
                    return true;
                } else {
                    return false;
                }
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith("http")) {
                    return false;
                } else if (url.startsWith("mailto")) {
                    handleMailToLink(url);
                    return true;
                } else {
                    return false;
                }
            }

            // Hides the spinner once the first page has loaded; later calls for further
            // navigations have no further visible effect.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Six listed manufacturers, matched ignoring case, get their own file named from
        // Build.MANUFACTURER exactly as the device reports it; every other device gets the shared
        // file.
        if ((Manufacturer.equalsIgnoreCase("Oppo")) || (Manufacturer.equalsIgnoreCase("Oneplus")) || (Manufacturer.equalsIgnoreCase("vivo")) || (Manufacturer.equalsIgnoreCase("samsung")) || (Manufacturer.equalsIgnoreCase("motorola")) || (Manufacturer.equalsIgnoreCase("xiaomi"))) {
            webviewInstructions.loadUrl("https://www.notify-help.example/notifications/diagnostic/" + Build.MANUFACTURER + ".json", headers);
        }else{
            webviewInstructions.loadUrl("https://www.notify-help.example/notifications/diagnostic/others.json", headers);
        }
    }

    // This function is called when a link with "mailto:" is used to compose a mail using the default/installed mail application
    protected void handleMailToLink(String mailLink) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        String subject, body, ccEmail, bccEmail;

        // Extract TO email address
        String[] strings = mailLink.split("[:?]");
        // Splitting on colon or question mark leaves the recipients in the second piece:
        // mailto:A;B?subject=Hi gives A;B, which splits on semicolons into two addresses. With
        // mailto:?subject=Hi that piece is empty, so no recipient is set and the intent is never
        // started.
        String toEmail = strings[1];
        if (!TextUtils.isEmpty(toEmail)) {
            intent.putExtra(Intent.EXTRA_EMAIL, toEmail.split(";"));
        }

        // Extract CC email address
        if (mailLink.matches(".*[?&]cc=.*")) {
            strings = mailLink.split("[?&]cc=");
            ccEmail = strings[1];
            if (!TextUtils.isEmpty(ccEmail)) {
                // Only the text up to the next & belongs to this parameter, and semicolons
                // separate several addresses within it.
                String[] ccChunks = ccEmail.split("&");
                intent.putExtra(Intent.EXTRA_CC, ccChunks[0].split(";"));
            }
        }

        // Extract BCC email address
        if (mailLink.contains("bcc=")) {
            strings = mailLink.split("bcc=");
            bccEmail = strings[1];
            if (!TextUtils.isEmpty(bccEmail)) {
                String[] bccChunks = bccEmail.split("&");
                intent.putExtra(Intent.EXTRA_BCC, bccChunks[0].split(";"));
            }
        }

        // Extract mail subject
        if (mailLink.contains("subject=")) {
            strings = mailLink.split("subject=");
            subject = strings[1];
            if (!TextUtils.isEmpty(subject)) {
                String[] subjectChunks = subject.split("&");
                // Hi%20there decodes to Hi there, and URLDecoder also turns a plus sign into a
                // space; malformed escapes fall back to the raw text.
                try {
                    subject = URLDecoder.decode(subjectChunks[0], "UTF-8"); // The subject may contain URL-encoded characters
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    subject = subjectChunks[0];
                    e.printStackTrace();
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
        }

        // Extract mail body text
        if (mailLink.contains("body=")) {
            // Goes through the same steps as the subject, and the decoded text becomes the message
            // body.
            strings = mailLink.split("body=");
            body = strings[1];
            if (!TextUtils.isEmpty(body)) {
                String[] bodyChunks = body.split("&");
                try {
                    body = URLDecoder.decode(bodyChunks[0], "UTF-8"); // The body may contain URL-encoded characters
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    body = bodyChunks[0];
                    e.printStackTrace();
                }
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
        }

        // The compose screen opens only when there is at least one recipient and some installed
        // app can handle the intent; otherwise the tap does nothing.
        if (!TextUtils.isEmpty(toEmail)) {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

}
