/*
 * Bridges a WebView page to the app: page script calls responseCallback with an order payload,
 * which is forwarded unchanged to DisplayOrderConfirmationActivity.
 */
package in.mivinor.transcript.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class WebAppInterface {

    Context mContext;
    JSONObject responseObject;

    public WebAppInterface(Context c) {
        mContext = c;
    }

    // Called from the payment page's JavaScript with the resulting order.
    @JavascriptInterface
    public void responseCallback(String response) {

        Log.v("DHL Response", String.valueOf(response));

        Intent apiResponse = new Intent(mContext, DisplayOrderConfirmationActivity.class);
        // String.valueOf turns a null payload into the text "null" instead of a null extra.
        apiResponse.putExtra("mailServiceOrder", String.valueOf(response));
        mContext.startActivity(apiResponse);

    }

}
