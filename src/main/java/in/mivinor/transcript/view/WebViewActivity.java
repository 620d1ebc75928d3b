/*
 * Shows the payment page for one mail-service order in a WebView. onCreate builds the pay URL from
 * the order id in the intent and calls loadWebView. loadWebView adds a Basic auth header,
 * registers a script bridge named Android, and tracks each page start so that the bridge forwards
 * results only while the current page is on the base URL's origin. While a page loads, a progress
 * bar replaces the WebView until the load finishes.
 */
package in.mivinor.transcript.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.mivinor.R;
import in.mivinor.network.ApiClient;
import in.mivinor.network.Urls;
import in.mivinor.transcript.api.PaymentUrlResponse;
import in.mivinor.transcript.api.TranscriptPaymentAPI;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    String paymentUrl;
    /**
     * Reused across loads; put replaces the Authorization entry each time loadWebView runs.
     */
    Map<String, String> headers = new HashMap<>();
    String authKey;
    SessionManagement sessionManagement;
    String order_id;
    ProgressBar webviewProgress;
    /**
     * Written on the UI thread in onPageStarted and read by the bridge on WebView's separate
     * JavaScript thread, hence volatile.
     */
    volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        sessionManagement = new SessionManagement(WebViewActivity.this);
        order_id = getIntent().getStringExtra("order_id");
        webviewProgress = findViewById(R.id.webview_progress);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("transcript_payment_webview_open", null);

        paymentUrl = Urls.BASE_URL + "mailServiceOrders/payMobile/" + order_id + "?source=mobile";
        loadWebView();
    }

    /**
     * Fetches a payment URL from the API for the order. On a successful response it replaces
     * paymentUrl and reloads the WebView; a failure is only logged.
     */
    private void getPaymentUrl(String orderId) {

        HashMap<String, String> postValue = new HashMap<>();

        Retrofit restAdapter = ApiClient.makeAPICall(WebViewActivity.this, postValue);
        TranscriptPaymentAPI transcriptPaymentAPI = restAdapter.create(TranscriptPaymentAPI.class);

        Call<PaymentUrlResponse> PaymentUrlResponseCall = transcriptPaymentAPI.getPaymentUrl (orderId);
        PaymentUrlResponseCall.enqueue(new Callback<PaymentUrlResponse>() {
            @Override
            public void onResponse(Call<PaymentUrlResponse> call, Response<PaymentUrlResponse> response) {
                Util.debugLog("Payment", response.toString());
                if(response.isSuccessful()) {
                    paymentUrl = response.body().getPaymentUrl();
                    Util.debugLog("PAYMENT", paymentUrl);
                    loadWebView();
                }
            }

            @Override
            public void onFailure(@NonNull Call<PaymentUrlResponse> call, @NonNull Throwable t) {
                Util.debugLog("Payment", call.toString());
            }
        });
    }

    private void loadWebView() {

        authKey = getSharedPreferences("mivinor", MODE_PRIVATE).getString("authKey", "");
        String creds  = String.format("%s:%s",sessionManagement.getUserEmail(),authKey);
        // NO_WRAP keeps the Base64 text on one line, since an HTTP header value cannot hold a line
        // break; the encoded credentials are email:authKey.
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

        headers.put("Authorization", auth);

        webView = findViewById(R.id.contentWebView);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // The page calls window.Android.responseCallback; this override drops the call unless the
        // page currently loaded matches the base origin.
        webView.addJavascriptInterface(new WebAppInterface(this) {
            @Override
            @JavascriptInterface
            public void responseCallback(String response) {
                if (isBaseOrigin(currentPageUrl)) {
                    super.responseCallback(response);
                }
            }
        }, "Android");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded first, so the bridge check sees the new URL as soon as navigation to it
                // begins.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
                showLoading(true);
                Log.d("paymenturl", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLoading(false);
            }

        });

        webView.loadUrl(paymentUrl, headers);
    }

    private static boolean isBaseOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(Urls.BASE_URL);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    /**
     * Hides the WebView while a page loads and shows it again when onPageFinished fires, so partly
     * drawn pages stay hidden.
     */
    private void showLoading(boolean showProgress) {
        if(showProgress) {
            webviewProgress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            webviewProgress.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
}
