/*
 * Covers the transcript-sending flow, both through the screens and through direct JsonParser calls
 * to the backend. The screen tests open Send Transcripts from the main screen and wait for the
 * default pickup address. They then drive the delivery-address and pickup-address activities by
 * hand, handing each result back to TranscriptsActivity with receiveResult. Rate, order and
 * payment tests post form data and read the backend's records back with Backend.record. The two
 * shared builders are fillDelivery(), which completes the delivery form, and
 * reviewedUnpaidOrder(), which places an order directly and opens its review screen. Other tests
 * cover going offline, the FAQ download, and the pay page's answer.
 */
package in.mivinor.transcript;

import static in.mivinor.fragments.ServicesTest.fragment;
import static in.mivinor.fragments.ServicesTest.open;
import static in.mivinor.fragments.ServicesTest.signedInMain;
import static in.mivinor.fragments.ServicesTest.type;
import static in.mivinor.fragments.ServicesTest.waitFor;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.transcript.view.AddDeliveryAddressActivity;
import in.mivinor.transcript.view.DisplayOrderConfirmationActivity;
import in.mivinor.transcript.view.ReviewOrderActivity;
import in.mivinor.transcript.view.SelectPickupAddressActivity;
import in.mivinor.transcript.view.TranscriptPolicyActivity;
import in.mivinor.transcript.view.TranscriptsActivity;
import in.mivinor.transcript.view.TranscriptsApplyFragment;
import in.mivinor.transcript.view.TranscriptsFragment;
import in.mivinor.transcript.view.TranscriptsOrdersFragment;
import in.mivinor.transcript.view.WebAppInterface;
import in.mivinor.transcript.view.WebViewActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Sending transcripts from the More sheet: apply, review, pay (unpaid), the order list and a help request; a pickup address added; retry when offline. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void orderIsPlacedReviewedLeftUnpaidListedAndEdited() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "Send Transcripts");
        FragmentActivity transcripts = (FragmentActivity) follow(main);
        assertEquals(TranscriptsActivity.class, transcripts.getClass());
        View apply = fragment(transcripts, TranscriptsApplyFragment.class).getView();
        // The apply page fetches the default pickup address after it opens, so later steps wait
        // until its text is shown.
        waitFor(() -> text(apply, R.id.selectedPickupAddress).contains("12 Laxmi Road"));
        // Opening the transcript screen also records a MailServiceOrder behaviour event on the
        // backend.
        assertNotNull(Backend.record("behavior_data", "event", "MailServiceOrder"));
        shadowOf(transcripts).clickMenuItem(R.id.transcripts_policy);
        assertEquals(TranscriptPolicyActivity.class, follow(transcripts).getClass());

        apply.findViewById(R.id.submitBtn).performClick();
        // The submit button starts the delivery-address form for a result; the activity is built
        // from that exact intent so its result can be matched back to the request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(AddDeliveryAddressActivity.class, request).setup().get();
        fillDelivery(add, "Graduate Admissions", "MS in Computer Science", "77 Campus Drive", "Admissions Office", "6175550100", "0211", "Bos");
        add.findViewById(R.id.saveBtn).performClick();
        // The four-digit zip "0211" is rejected with a field error, while "02115" on the next try
        // is accepted.
        assertEquals("Please Enter valid zip code.", String.valueOf(((TextInputLayout) add.findViewById(R.id.zipcodeTILayout)).getError()));
        type(add, R.id.zipcodeET, "02115");
        add.findViewById(R.id.saveBtn).performClick();
        waitFor(add::isFinishing);
        // The form's result intent is handed back by hand as RESULT_OK, which is how the apply
        // page learns the new delivery address.
        shadowOf(transcripts).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());

        // rates of the stand-in's tariff to the US from a metro pickup city
        waitFor(() -> text(apply, R.id.radioGroup_service_btn4).contains("1650"));
        assertEquals("\u20b91850/-", text(apply, R.id.radioGroup_service_btn1));
        apply.findViewById(R.id.radioGroup_service_btn2).performClick();
        // Button 2 is picked, so the order is placed with DHL at 2150, and the review screen must
        // show that same amount.
        apply.findViewById(R.id.submitBtn).performClick();
        Activity review = follow(transcripts);
        assertEquals(ReviewOrderActivity.class, review.getClass());
        waitFor(() -> text(review, R.id.amountText).contains("2150"));
        assertTrue(text(review, R.id.deliveryAddress).contains("Boston - 02115"));
        // The order is found on the backend by its amount of 2150, and its details name DHL as the
        // service.
        String order = Backend.record("mail_service_orders", "amount", "2150");
        assertTrue(order, order.contains("\"service\":\"DHL\""));

        review.findViewById(R.id.payBtn).performClick();
        Activity pay = follow(review);
        assertEquals(WebViewActivity.class, pay.getClass());
        WebView page = pay.findViewById(R.id.contentWebView);
        // Pay opens a WebView on the payMobile page; the order stays with payment_status false
        // because no payment completes.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("mailServiceOrders/payMobile/"));
        assertTrue(Backend.record("mail_service_orders", "amount", "2150").contains("\"payment_status\":false"));

        type(review, R.id.transcript_need_help_message, "Pickup needs a new date");
        review.findViewById(R.id.request_help_btn).performClick();
        // The help request is sent asynchronously, so the test polls until an order with
        // support_status 1 exists and then checks that it holds the message.
        waitFor(() -> Backend.record("mail_service_orders", "support_status", "1") != null);
        assertTrue(Backend.record("mail_service_orders", "support_status", "1").contains("Pickup needs a new date"));

        // With showOrders set, TranscriptsActivity opens the orders list; the test builds and
        // binds position 0 by hand instead of waiting for a layout pass.
        Activity orders = Robolectric.buildActivity(TranscriptsActivity.class,
                new Intent(main, TranscriptsActivity.class).putExtra("showOrders", true)).setup().get();
        View list = fragment((FragmentActivity) orders, TranscriptsOrdersFragment.class).getView();
        RecyclerView rows = list.findViewById(R.id.transcriptOrdersRecyclerView);
        waitFor(() -> rows.getAdapter() != null);
        RecyclerView.ViewHolder newest = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(newest, 0);
        assertEquals("Westbrook Institute of Technology", text(newest.itemView, R.id.toText));
        // The amount line has the leading space, rupee sign and "via" spacing that the adapter
        // writes; the assertion matches that exact text.
        assertEquals(" \u20b9 2150   via ", text(newest.itemView, R.id.payText));
    }

    @Test
    public void pickupAddressIsAddedInAnIndianCityAndChosen() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "Send Transcripts");
        FragmentActivity transcripts = (FragmentActivity) follow(main);
        View apply = fragment(transcripts, TranscriptsApplyFragment.class).getView();
        waitFor(() -> text(apply, R.id.selectedPickupAddress).contains("12 Laxmi Road"));
        apply.findViewById(R.id.selectAddressBtn).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(SelectPickupAddressActivity.class, request).setup().get();
        RecyclerView saved = pick.findViewById(R.id.addresses_recycler_view);
        // The user starts with two saved pickup addresses; the add button then reveals the
        // new-address form.
        waitFor(() -> saved.getChildCount() == 2);
        assertTrue(pick.findViewById(R.id.addBtn).isShown());
        pick.findViewById(R.id.addBtn).performClick();
        assertTrue(pick.findViewById(R.id.addAddressBtn).isShown());
        type(pick, R.id.pickupAddress1ET, "9 Marine Drive");
        type(pick, R.id.pickupAddress2ET, "Churchgate");
        AutoCompleteTextView city = pick.findViewById(R.id.pickUpCityET);
        city.setText("Mum");
        // City suggestions arrive asynchronously; the first one for "Mum" is clicked through the
        // listener directly.
        waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
        assertEquals("Mumbai, Maharashtra, India", city.getAdapter().getItem(0));
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        type(pick, R.id.pincodeET, "040002");
        pick.findViewById(R.id.addAddressBtn).performClick();
        // A six-digit code starting with 0 is rejected as "Invalid Pincode"; the next value is
        // accepted and the saved list grows to 3.
        assertEquals("Invalid Pincode", String.valueOf(((TextInputLayout) pick.findViewById(R.id.pincodeTILayout)).getError()));
        type(pick, R.id.pincodeET, "400020");
        pick.findViewById(R.id.addAddressBtn).performClick();
        waitFor(() -> saved.getChildCount() == 3);
        // The saved address carries the city_id chosen from the suggestion, 2 here.
        assertTrue(Backend.record("addresses", "postal_code", "400020").contains("\"city_id\":2,"));
        // The new address is the third row (index 2); once it is chosen and Continue is tapped,
        // the pickup text shows lines, city and pincode split by newlines.
        saved.getChildAt(2).performClick();
        pick.findViewById(R.id.continueBtn).performClick();
        shadowOf(transcripts).receiveResult(request, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("9 Marine Drive\nChurchgate\nMumbai-400020", text(apply, R.id.selectedPickupAddress));
    }

    @Test
    public void userWithNoAddressesGetsTheNewAddressFormNotASpinner() throws Exception {
        // Neha has no addresses in the stand-in's seed
        signedIn().createLoginSession("Neha Kulkarni", "neha@example.com", "k1001neha5e2a", "1001");
        // Built without an intent, because only the screen's own loading is checked: with nothing
        // to list, the form shows and the spinner and Continue are hidden.
        Activity pick = Robolectric.buildActivity(SelectPickupAddressActivity.class).setup().get();
        waitFor(() -> pick.findViewById(R.id.addressLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pick.findViewById(R.id.progressBarCheck).getVisibility());
        assertEquals(View.GONE, pick.findViewById(R.id.continueBtn).getVisibility());
    }

    @Test
    public void offlineTranscriptsShowErrorAndRetryLoadsThemOnceOnline() throws Exception {
        FragmentActivity main = signedInMain();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The online NetworkInfo is kept before it is cleared, so it can be restored before Try
        // again is tapped.
        NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        open(main, "Send Transcripts");
        FragmentActivity transcripts = (FragmentActivity) follow(main);
        // With no active network the screen shows ErrorFragment instead of the transcript pages.
        View error = fragment(transcripts, ErrorFragment.class).getView();
        network.setActiveNetworkInfo(online);
        error.findViewById(R.id.btnTryAgain).performClick();
        // After retrying, TranscriptsFragment must appear and load the default pickup address;
        // both checks are polled since the fragment is swapped in asynchronously.
        waitFor(() -> fragment(transcripts, TranscriptsFragment.class) != null
                && text(fragment(transcripts, TranscriptsFragment.class).getView(), R.id.selectedPickupAddress).contains("12 Laxmi Road"));
    }

    @Test
    public void ratesFollowTheCountryAndUpCountryPickupsAndThePaymentPageAnswersUnpaid() throws Exception {
        signedIn();
        JsonParser server = new JsonParser(RuntimeEnvironment.getApplication());
        // An address with city_id 99 is answered as not saved; the one with city_id 6 is saved,
        // and its id is used as the delivery address below.
        assertFalse(server.getJSONFromUrl(Urls.BASE_URL + "addresses/add.json", form("entity_type", "2", "person_name", "Registrar",
                "address", "{\"line1\":\"1 King St\"}", "postal_code", "M5H1A1", "city_id", "99")).getJSONObject("address").getBoolean("saved"));
        String toronto = server.getJSONFromUrl(Urls.BASE_URL + "addresses/add.json", form("entity_type", "2", "person_name", "Registrar",
                "address", "{\"line1\":\"1 King St\"}", "postal_code", "M5H1A1", "city_id", "6")).getJSONObject("address").getString("id");

        // from Nagpur (not a metro) to Canada: the tariff plus the surcharge, no FedEx Prodigy
        JSONObject rates = server.getJSONFromUrl(Urls.BASE_URL + "mail-service-orders/get-rates.json",
                form("pickup_address_id", "8001", "delivery_address_id", toronto)).getJSONObject("rates");
        assertEquals(2550, rates.getJSONObject("fedex").getInt("rate"));
        assertEquals(0, rates.getJSONObject("fedex").getInt("prodigy"));
        assertEquals(2250, rates.getJSONObject("dhl").getInt("prodigy"));
        assertTrue(rates.getJSONObject("dhl").getBoolean("is_upCountry"));
        assertEquals(3, rates.getInt("total_services"));

        // An order with amount 0 is not saved; the same order with 2750 is saved and returns an
        // id.
        assertFalse(server.getJSONFromUrl(Urls.BASE_URL + "mail-service-orders/add.json", form("pickup_address_id", "8001",
                "delivery_address_id", toronto, "amount", "0", "details", "{\"service\":\"DHL\"}")).getJSONObject("mailServiceOrder").getBoolean("saved"));
        String id = server.getJSONFromUrl(Urls.BASE_URL + "mail-service-orders/add.json", form("pickup_address_id", "8001",
                "delivery_address_id", toronto, "amount", "2750", "details", "{\"service\":\"DHL\"}")).getJSONObject("mailServiceOrder").getString("id");
        // The pay page is fetched as JSON with source=mobile, and both the reply and the stored
        // order answer unpaid.
        JSONObject page = server.getJSONFromUrl_re(Urls.BASE_URL + "mailServiceOrders/payMobile/" + id + "?source=mobile").getJSONObject("mailServiceOrder");
        assertFalse(page.getBoolean("payment_status"));
        assertTrue(Backend.record("mail_service_orders", "id", id).contains("\"payment_status\":false"));
    }

    @Test
    public void paymentPageAnsweringUnpaidShowsItsErrorAndTryAgain() throws Exception {
        Activity review = reviewedUnpaidOrder();
        review.findViewById(R.id.payBtn).performClick();
        Activity pay = follow(review);
        WebView page = pay.findViewById(R.id.contentWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        // onPageStarted is called by hand, because the shadow WebView does not run the page's
        // client callbacks.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        // the page's script hands the order it answers (no user, no addresses) to the app's bridge
        String answer = new JsonParser(pay).getJSONFromUrl_re(url).getJSONObject("mailServiceOrder").toString();
        ((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).responseCallback(answer);
        // After the bridge receives an unpaid order, the app opens
        // DisplayOrderConfirmationActivity with the failure text and a Try Again button.
        Activity outcome = follow(pay);
        assertEquals(DisplayOrderConfirmationActivity.class, outcome.getClass());
        assertEquals("The payment was not completed.", text(outcome, R.id.para1));
        assertEquals("Try Again", text(outcome, R.id.tryAgain));
    }

    @Test
    public void defaultServiceFromAnUpCountryPickupIsOrderedAsUpCountry() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "Send Transcripts");
        FragmentActivity transcripts = (FragmentActivity) follow(main);
        View apply = fragment(transcripts, TranscriptsApplyFragment.class).getView();
        waitFor(() -> text(apply, R.id.selectedPickupAddress).contains("12 Laxmi Road"));
        apply.findViewById(R.id.selectAddressBtn).performClick();
        Intent pickup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(SelectPickupAddressActivity.class, pickup).setup().get();
        RecyclerView saved = pick.findViewById(R.id.addresses_recycler_view);
        waitFor(() -> saved.getChildCount() >= 2);
        // Row 1 is the second saved pickup address; once chosen, it replaces the default on the
        // apply page.
        saved.getChildAt(1).performClick();
        pick.findViewById(R.id.continueBtn).performClick();
        shadowOf(transcripts).receiveResult(pickup, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertTrue(text(apply, R.id.selectedPickupAddress).contains("4 Civil Lines"));

        apply.findViewById(R.id.submitBtn).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(AddDeliveryAddressActivity.class, request).setup().get();
        fillDelivery(add, "Graduate Division", "MS in Data Science", "405 Hilgard Avenue", "Murphy Hall", "3105550100", "90095", "Los");
        add.findViewById(R.id.saveBtn).performClick();
        waitFor(add::isFinishing);
        shadowOf(transcripts).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());

        // Nagpur is not a metro: the US tariff plus the surcharge; plain FedEx stays preselected
        waitFor(() -> text(apply, R.id.radioGroup_service_btn1).contains("2150"));
        apply.findViewById(R.id.submitBtn).performClick();
        Activity review = follow(transcripts);
        // The review screen receives order_id as an extra, which is the key the stored order is
        // looked up by.
        String order = Backend.record("mail_service_orders", "id", review.getIntent().getStringExtra("order_id"));
        assertTrue(order, order.contains("\"is_upCountry\":true"));
    }

    @Test
    public void faqButtonDownloadsTheFaqOnceStorageIsGranted() throws Exception {
        Activity review = reviewedUnpaidOrder();
        review.findViewById(R.id.download_faq_btn).performClick();
        // The FAQ button asks for storage permission first; the test grants it on the application
        // shadow and then delivers a granted result with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(review).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        review.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) review.getSystemService(Context.DOWNLOAD_SERVICE);
        // Once permission is granted, exactly one download request is queued at index 0, titled
        // "Transcript FAQs".
        assertEquals("Transcript FAQs", String.valueOf(shadowOf(shadowOf(downloads).getRequest(0)).getTitle()));
    }

    /** Fills the delivery address form for Westbrook and picks the first city that the typed text suggests. */
    private static void fillDelivery(Activity add, String recipient, String course, String line1, String line2, String phone, String zip, String cityText) throws Exception {
        // Each field is typed through the shared type() helper; the university name is the one the
        // orders list later expects as the recipient.
        type(add, R.id.recipientET, recipient);
        type(add, R.id.autoUniv, "Westbrook Institute of Technology");
        type(add, R.id.courseET, course);
        type(add, R.id.dAddress1ET, line1);
        type(add, R.id.dAddress2ET, line2);
        type(add, R.id.phoneET, phone);
        type(add, R.id.zipcodeET, zip);
        AutoCompleteTextView city = add.findViewById(R.id.autoCity);
        city.setText(cityText);
        // The city field's listener is only set once suggestions are wired up, so the test waits
        // for it and then clicks suggestion 0 directly.
        waitFor(() -> city.getOnItemClickListener() != null);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** An unpaid order to Boston placed with the stand-in, on the review screen as the apply page opens it. */
    private static Activity reviewedUnpaidOrder() throws Exception {
        // Everything is set up without the apply page: a delivery address with city_id 5, then a
        // FEDEX order from pickup 8000 for 1850.
        signedIn();
        JsonParser server = new JsonParser(RuntimeEnvironment.getApplication());
        String boston = server.getJSONFromUrl(Urls.BASE_URL + "addresses/add.json", form("entity_type", "2", "person_name", "Registrar",
                "address", "{\"line1\":\"1 Harbor Way\"}", "postal_code", "02110", "city_id", "5")).getJSONObject("address").getString("id");
        String id = server.getJSONFromUrl(Urls.BASE_URL + "mail-service-orders/add.json", form("pickup_address_id", "8000",
                "delivery_address_id", boston, "amount", "1850", "details", "{\"service\":\"FEDEX\"}")).getJSONObject("mailServiceOrder").getString("id");
        // The extras are those that ReviewOrderActivity reads; the method returns once the amount
        // 1850 is shown.
        Activity review = Robolectric.buildActivity(ReviewOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReviewOrderActivity.class)
                .putExtra("order_id", id).putExtra("amount", "1850").putExtra("service", "FEDEX")).setup().get();
        waitFor(() -> text(review, R.id.amountText).contains("1850"));
        return review;
    }

    /**
     * Turns alternating keys and values into form pairs; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static List<NameValuePair> form(String... pairs) {
        List<NameValuePair> form = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return form;
    }

    /**
     * Searches the whole window, so views in any fragment of the activity can be found.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Casts the view to TextView, so a missing id throws NullPointerException and any other
        // view type throws ClassCastException; String.valueOf turns a null text into "null".
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
