/*
 * Shows one mail-service transcript order and lets the user pay for it, track it, download its
 * shipment label or a FAQ PDF, and send a support request. onCreate wires the views and buttons,
 * hides the order sections, and starts GetOrder when an order id arrived in the intent. GetOrder
 * fetches the order JSON in the background into activity fields, then fills and reveals the
 * address, amount and date views on the main thread. Those same fields later feed the order-detail
 * dialog, the label download and the pay/track button. A Remote Config toggle, read after each
 * load, decides last whether the pay button or the disabled-order notice is shown.
 */
package in.mivinor.transcript.view;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.mivinor.R;
import in.mivinor.network.ApiClient;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.transcript.api.NeedHelpResponse;
import in.mivinor.transcript.api.TranscriptPaymentAPI;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity state lives in plain fields shared by the UI callbacks, the GetOrder task and the
 * Retrofit callback, so each field is meaningful only after the step that fills it has run.
 */
public class ReviewOrderActivity extends AppCompatActivity {

    /**
     * responseObj decides whether onPostExecute treats the load as successful; orderObject and
     * detailsObject hold the parsed order and its nested details.
     */
    JSONObject responseObj, orderObject, detailsObject;
    TextView payBtn, deliveryAddress, pickupAddress, deliveryDateText, pickupDateText, deliveryHeader,
            pickupHeader, amountText, deliveryAddressText, pickUpAddressText, para3;
    TextView needHelpStatus;
    EditText issueDescription;
    CardView deliveryAddressCard, pickupAddressCard, deliveryDateCard, pickupDateCard;
    /**
     * Filled by GetOrder.doInBackground and read on the main thread afterwards; they stay null
     * until a load reaches their assignment.
     */
    String order_id, userName, orderNumber, service, amount, createdAt, details, shipment_label_url,
            payment_status, awb, college, recipient, deliveryline1, deliveryline2, deliveryCity, deliveryPostalCode,
            deliveryState, deliveryCountry, pickupline1, pickupline2, pickupCity, pickupPostalCode, pickupState,
            track_url, pickupCountry;
    /**
     * Holds the literal text of the order's payment_status flag, "true" or "false"; it starts as
     * "false" so the pay button opens payment until a load says otherwise.
     */
    String isPaymentDone = "false";
    /**
     * Overwritten in onCreate by the "service" intent extra; it only picks the logo, while the
     * label download and tracking use the service value parsed from the order.
     */
    String serviceUsed = "FEDEX";
    LinearLayout serviceLayout, disabledOrderLayout;
    ImageView service_image;

    RadioGroup radioGroup;

    ProgressBar actionProgress, progressBarCheck;
    /**
     * Initial values match radio button 1, which onCreate marks as activated, so a request sent
     * without touching the group reports issue type 1.
     */
    String selectedIssue = "Payment issue / Order unsuccesful";
    Integer selectedIssueType = 1;

    TextView downloadlabel, requestSupportBtn, downloadFaqBtn;

    /**
     * The shipment label button uses this request code, so a grant starts the shipment label
     * download.
     */
    final static int REQUEST_READ_EXTERNAL_STORAGE = 10;
    /**
     * The FAQ button uses this request code, so a grant starts the FAQ download.
     */
    final static int REQUEST_FAQ_STORAGE = 11;

    RelativeLayout need_help_layout;
    /**
     * serverDateFormat reads created_at and simpleDateFormat renders dates for display; both are
     * built in onCreate before any dialog or date text uses them.
     */
    SimpleDateFormat serverDateFormat, simpleDateFormat;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Set only by getRemoteConfig; 1 enables ordering, and any other value, including a parse
     * failure, disables it.
     */
    int isTranscriptOrderAllowed = 0;

    /**
     * Looks up the address and date cards early so the makeViewGone calls later in onCreate find
     * non-null views.
     */
    private void initializeView() {
        pickupAddress = findViewById(R.id.pickupAddress);
        pickupAddressCard = findViewById(R.id.pickupAddress_card);
        pickupDateCard = findViewById(R.id.pickupDate_card);
        deliveryAddressCard = findViewById(R.id.deliveryAddress_card);
        deliveryDateCard = findViewById(R.id.deliveryDate_card);
    }

    /**
     * Setup order matters: views are found before listeners use them, the order sections are
     * hidden before GetOrder starts, and GetOrder reveals them when it finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);
        setTitle("Review Order");

        initializeView();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        order_id = getIntent().getStringExtra("order_id");
        serviceUsed = getIntent().getStringExtra("service");

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // A created_at value starting with year-month-day parses with the first format;
        // SimpleDateFormat.parse(String) does not need to consume the whole string, so a trailing
        // time part is ignored.
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");

        try {
            Log.v("serviceUsed", serviceUsed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        radioGroup = findViewById(R.id.transctipt_need_help_radiogroup);
        issueDescription = findViewById(R.id.transcript_need_help_message);
        requestSupportBtn = findViewById(R.id.request_help_btn);
        downloadFaqBtn = findViewById(R.id.download_faq_btn);
        actionProgress = findViewById(R.id.card_action_progress);
        need_help_layout = findViewById(R.id.need_help_layout);
        needHelpStatus = findViewById(R.id.needHelpStatus);

        // Marks option 1 as the visual default, matching the initial selectedIssue and
        // selectedIssueType.
        findViewById(R.id.need_help_radio_btn_1).setActivated(true);

        // Each option sets both the readable issue text from resources and the numeric type sent
        // to the server; an id outside the four cases leaves the previous selection.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.need_help_radio_btn_1:
                        selectedIssue = getResources().getString(R.string.need_help_radio_btn_1_text);
                        selectedIssueType = 1;
                        break;
                    case R.id.need_help_radio_btn_2:
                        selectedIssue = getResources().getString(R.string.need_help_radio_btn_2_text);
                        selectedIssueType = 2;
                        break;
                    case R.id.need_help_radio_btn_3:
                        selectedIssue = getResources().getString(R.string.need_help_radio_btn_3_text);
                        selectedIssueType = 3;
                        break;
                    case R.id.need_help_radio_btn_4:
                        selectedIssue = getResources().getString(R.string.need_help_radio_btn_4_text);
                        selectedIssueType = 4;
                        break;
                }
            }
        });

        // The progress state disables the button until the Retrofit callback re-enables it, so the
        // user cannot send a second request while one is in flight.
        requestSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionProgress(true);
                sendRequestToSupport();
            }
        });

        // Writing to external storage needs runtime permission; if it is missing, the request uses
        // REQUEST_FAQ_STORAGE so onRequestPermissionsResult can resume the FAQ download after a
        // grant.
        downloadFaqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(ReviewOrderActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReviewOrderActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_FAQ_STORAGE);
                } else {
                    downloadFAQ();
                }
            }
        });

//        Views
        pickupHeader = findViewById(R.id.pickupHeader);
        deliveryHeader = findViewById(R.id.deliveryHeader);

        pickupDateText = findViewById(R.id.pickupDate);
        deliveryDateText = findViewById(R.id.deliveryDate);

        pickupAddress = findViewById(R.id.pickupAddress);
        deliveryAddress = findViewById(R.id.deliveryAddress);

        amountText = findViewById(R.id.amountText);
        deliveryAddressText = findViewById(R.id.deliveryAddressText);
        pickUpAddressText = findViewById(R.id.pickUpAddressText);
        payBtn = findViewById(R.id.payBtn);
        service_image = findViewById(R.id.service_image);
        serviceLayout = findViewById(R.id.service_description_layout);
        disabledOrderLayout = findViewById(R.id.disabledOrderLayout);
        progressBarCheck = findViewById(R.id.progressBarCheck);
        para3 = findViewById(R.id.para3);
        downloadlabel = findViewById(R.id.downloadLabelBtn);

        // A LinkMovementMethod is needed for taps on link spans in this text to be handled at all.
        para3.setClickable(true);
        para3.setMovementMethod(LinkMovementMethod.getInstance());

        String link = "<a href='https://acme.example/services/mail/orders'>My Orders section on Acme website</a>";
        para3.setText(getString(R.string.transcripts_confirm_para_3, Html.fromHtml(link)));

        // Same permission flow as the FAQ button, but tagged with REQUEST_READ_EXTERNAL_STORAGE so
        // a grant resumes the shipment label download instead.
        downloadlabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(ReviewOrderActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReviewOrderActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    downloadShipmentLabel();
                }
            }
        });

        Log.d("Service used ", "via Intent " + serviceUsed);

        // Only the exact value "DHL" gets the DHL logo; every other value, including an unexpected
        // one, falls to the FedEx logo.
        if (serviceUsed.equals("DHL")) {
            service_image.setImageResource(R.drawable.dhl_logo_small);
        } else {
            service_image.setImageResource(R.drawable.fedex_logo_small);
        }

        // Order sections start hidden; GetOrder.onPostExecute reveals them only when the fetch
        // returned an object.
        makeViewGone(pickUpAddressText);
        makeViewGone(deliveryAddressText);
        makeViewGone(payBtn);
        makeViewGone(serviceLayout);
        makeViewGone(deliveryHeader);
        makeViewGone(pickupHeader);
        makeViewGone(pickupAddressCard);
        makeViewGone(pickupDateCard);
        makeViewGone(deliveryAddressCard);
        makeViewGone(deliveryDateCard);

        // An empty id skips the network fetch entirely and just shows a toast, leaving the
        // sections hidden.
        if (!order_id.isEmpty()) {
            new GetOrder().execute();
        } else {
            Toast.makeText(ReviewOrderActivity.this, "Something went wrong ! Try again in sometime",
                    Toast.LENGTH_SHORT).show();
        }

        // Behaviour depends on the loaded payment state: "false" opens the in-app payment page for
        // this order, otherwise the carrier tracking page built in GetOrder is opened externally.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPaymentDone.equals("false")) {
                    Intent intent = new Intent(ReviewOrderActivity.this, WebViewActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                } else {
                    if (track_url != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(track_url));

                        // resolveActivity returns null when no installed app handles the VIEW
                        // intent, so startActivity would otherwise throw
                        // ActivityNotFoundException.
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivity(i);
                        } else {
                            Toast.makeText(ReviewOrderActivity.this, "Please Install a web browsing app",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ReviewOrderActivity.this,
                                "Something went wrong ! Try again in sometime", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    /**
     * Sends the chosen issue and the typed text as one support message, e.g. issue "Payment issue
     * / Order unsuccesful" and text "card charged" become "Payment issue / Order unsuccesful -
     * card charged", with support status 1 and the issue type.
     */
    private void sendRequestToSupport() {
        String message = issueDescription.getText().toString().trim();

        new SessionManagement(this);

        // The same values go both into this map, which ApiClient.makeAPICall receives, and into
        // the needHelpRequest arguments.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("orderId", "" + order_id);
        headers.put("support_status", "1");
        headers.put("support_type", "" + selectedIssueType);
        headers.put("support_message", selectedIssue + " - " + message);

        ApiClient.makeAPICall(this, headers).create(TranscriptPaymentAPI.class)
                .needHelpRequest(order_id, 1, selectedIssueType, selectedIssue + " - " + message)
                .enqueue(new Callback<NeedHelpResponse>() {
                    @Override
                    public void onResponse(Call<NeedHelpResponse> call, Response<NeedHelpResponse> response) {
                        Util.debugLog("Need Help", response.toString());
                        // Progress is cleared on every response, successful or not, so the button
                        // is usable again.
                        showActionProgress(false);

                        // Success needs both a 2xx response and a saved flag of true in the body;
                        // only then is the form replaced by the confirmation text.
                        if (response.isSuccessful()) {
                            boolean saved = response.body().getMailServiceOrder().getSaved();
                            Util.debugLog("Need Help - Saved", "" + saved);
                            if (saved) {
                                Toast.makeText(ReviewOrderActivity.this, "Request Sent.", Toast.LENGTH_LONG).show();
                                need_help_layout.setVisibility(View.GONE);
                                needHelpStatus.setVisibility(View.VISIBLE);
                                needHelpStatus.setText("" +
                                        "Your Message:\n" + selectedIssue + "\n\n" +
                                        "We have received your request for support.\n" +
                                        "We'll get back to you shortly");

                            } else {
                                // The leading numbers tell the failure paths apart: 1 is a
                                // response the server did not save, 2 is a non-2xx response, 3 is
                                // a network or conversion failure.
                                Toast.makeText(ReviewOrderActivity.this, "1 Something Went Wrong", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ReviewOrderActivity.this, "2 Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<NeedHelpResponse> call, Throwable t) {
                        showActionProgress(false);
                        Toast.makeText(ReviewOrderActivity.this, "3 Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Toggles between the busy state (spinner shown, button disabled and greyed) and the idle
     * state (spinner hidden, button enabled and teal).
     */
    private void showActionProgress(boolean action) {
        if (action) {
            actionProgress.setVisibility(View.VISIBLE);
            requestSupportBtn.setEnabled(false);
            requestSupportBtn.setTextColor(getResources().getColor(R.color.grey_700));
        } else {
            actionProgress.setVisibility(View.GONE);
            requestSupportBtn.setEnabled(true);
            requestSupportBtn.setTextColor(getResources().getColor(R.color.teal_800));
        }
    }

    /**
     * Ensures the public Downloads folder exists, then hands the FAQ PDF to the system
     * DownloadManager, which downloads it in the background and posts a notification when done. No
     * destination is set, so DownloadManager picks its default location.
     */
    void downloadFAQ() {
        Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS).mkdirs();

        DownloadManager dm = (DownloadManager) getApplication().getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("https://static.acme.example/files/mail_service_orders/acme-mail-service-faqs.pdf");
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle("Transcript FAQs")
                .setMimeType("application/pdf")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        Util.debugLog("Download FAQ", String.valueOf(request));
        dm.enqueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order, menu);
        return true;
    }

    /**
     * Home finishes the activity and consumes the event; the order-detail item opens the dialog
     * and still passes the event on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if(id == R.id.order_detail) {
            showOrderAlerDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resumes whichever download asked for permission; grantResults is empty when the user
     * dismisses the prompt, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FAQ_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFAQ();
                }
                break;
            }
            case REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadShipmentLabel();
                }
            }
        }
    }

    /**
     * The label URL is built from the service parsed from the order plus the label file name from
     * its details, e.g. service "DHL" and label "abc.pdf" fetch abc.pdf from the dhl
     * shipment_labels folder, and any other service uses the fedex folder.
     */
    void downloadShipmentLabel() {

        Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS).mkdirs();

        Toast.makeText(this, "Download Started", Toast.LENGTH_SHORT).show();
        DownloadManager dm;

        dm = (DownloadManager) getApplication().getSystemService(DOWNLOAD_SERVICE);

        DownloadManager.Request request;
        if (service.equals("DHL")) {
            request = new DownloadManager.Request(
                    Uri.parse("https://static.acme.example/files/mail_service_orders/dhl/shipment_labels/" + shipment_label_url));
        } else {
            request = new DownloadManager.Request(
                    Uri.parse("https://static.acme.example/files/mail_service_orders/fedex/shipment_labels/" + shipment_label_url));
        }

        request.setDescription("Shipment Label");
        request.setTitle("Shipment Label");
        request.setMimeType("application/pdf");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        dm.enqueue(request);

    }

    /**
     * Loads one order from the server off the main thread and shows it afterwards; the order id is
     * fixed when the task is created.
     */
    public class GetOrder extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is created, e.g. order_id "42" gives BASE_URL +
         * "mailServiceOrders/view/42.json".
         */
        String url = Urls.BASE_URL + "mailServiceOrders/view/" + order_id + ".json";

        /**
         * Shows the spinner on the main thread before the background fetch begins; onPostExecute
         * hides it again on both outcomes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            makeViewVisible(progressBarCheck);
        }

        /**
         * Writes the activity fields from a background thread; AsyncTask makes these writes
         * visible to onPostExecute, which reads them on the main thread.
         */
        @Override
        protected Void doInBackground(Void... strings) {

            try {
                JsonParser ps = new JsonParser(ReviewOrderActivity.this);

                responseObj = ps.getJSONFromUrl_re(url);
                if (responseObj != null) {
                    Log.v("reviewOrder", responseObj.toString());

                    // Everything below reads from the mailServiceOrder object; the address and
                    // details sections are nested objects inside it.
                    orderObject = responseObj.optJSONObject("mailServiceOrder");

                    amount = orderObject.optString("amount");
                    userName = orderObject.optJSONObject("user").optString("name");
                    orderNumber = orderObject.getString("order_number");
                    // Turns the boolean flag into the readable status used by the order-detail
                    // dialog, e.g. true becomes "Paid".
                    if(orderObject.getBoolean("payment_status")){
                        payment_status = "Paid";
                    } else {
                        payment_status = "Pending";
                    }

                    service = orderObject.getJSONObject("details").getString("service");
                    createdAt = orderObject.getString("created_at");

                    // The pickup address keeps street lines under "address" and city, region and
                    // country as nested objects, each read by name.
                    JSONObject pickupAddressObject = orderObject.optJSONObject("pickup_address");
                    JSONObject pickupAddressObjectLine = pickupAddressObject.optJSONObject("address");

                    pickupline1 = pickupAddressObjectLine.optString("line1");
                    pickupline2 = pickupAddressObjectLine.optString("line2");
                    pickupCity = pickupAddressObject.optJSONObject("city").optString("name");
                    pickupPostalCode = pickupAddressObject.optString("postal_code");
                    pickupState = pickupAddressObject.optJSONObject("city").optJSONObject("region").optString("name");
                    pickupCountry = pickupAddressObject.optJSONObject("city")
                            .optJSONObject("region").optJSONObject("country").optString("name");

                    JSONObject deliveryAddressObject = orderObject.optJSONObject("delivery_address");
                    JSONObject deliveryAddressCityobject = deliveryAddressObject.optJSONObject("city");

                    // Recipient and company name come from the delivery address itself, while the
                    // street lines and city chain follow the same nesting as the pickup address.
                    recipient = deliveryAddressObject.optString("person_name");
                    college = deliveryAddressObject.optString("company_name");
                    deliveryline1 = deliveryAddressObject.optJSONObject("address").optString("line1");
                    deliveryline2 = deliveryAddressObject.optJSONObject("address").optString("line2");
                    deliveryCity = deliveryAddressCityobject.optString("name");
                    deliveryPostalCode = deliveryAddressObject.optString("postal_code");
                    deliveryState = deliveryAddressCityobject.optJSONObject("region").optString("name");
                    deliveryCountry = deliveryAddressCityobject.optJSONObject("region").
                            optJSONObject("country").optString("name");

                    // optString on the boolean flag yields its text, "true" or "false", which the
                    // pay button and onPostExecute compare against.
                    isPaymentDone = orderObject.optString("payment_status");
                    details = orderObject.optString("details");

                    // optString returns the nested details object as JSON text, which is parsed
                    // again here to read the label file name and tracking number.
                    detailsObject = new JSONObject(details);

                    shipment_label_url = detailsObject.optString("shipment_label_url");
                    awb = detailsObject.optString("shipment_label_tracking");

                    Log.d("SERVICE", service);
                    Log.d("SERVICE", awb);

                    // The tracking page is chosen by the order's service and ends with the
                    // tracking number, so "DHL" gets the DHL tracking page and every other service
                    // gets the FedEx one.
                    if (service.equals("DHL")) {
                        track_url = "http://www.dhl.co.in/en/express/tracking.html?AWB=" + awb;
                    } else {
                        track_url = "https://www.fedex.com/apps/fedextrack/?action=track&trackingnumber=" + awb;
                    }

                    Log.v("detailsObject", String.valueOf(detailsObject));
                }

            } catch (Exception e) {
                // Any parsing exception is printed and swallowed; fields set before it keep their
                // values, and onPostExecute decides only on whether responseObj is non-null.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread; it fills the views only when the fetch returned an object,
         * otherwise it shows a toast, and in both cases it hides the spinner and checks Remote
         * Config.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (responseObj != null) {
                    ReviewOrderActivity.this.getSupportActionBar().setTitle("Review Order #" + orderNumber);

                    makeViewVisible(pickUpAddressText);
                    makeViewVisible(deliveryAddressText);
                    makeViewVisible(payBtn);
                    makeViewVisible(serviceLayout);
                    makeViewVisible(para3);
                    makeViewVisible(pickupAddressCard);
                    makeViewVisible(pickupDateCard);
                    makeViewVisible(deliveryAddressCard);
                    makeViewVisible(deliveryDateCard);

                    // With an amount of "500" the text reads "Pay ₹ 500/- via", followed on screen
                    // by the carrier logo.
                    amountText.setText("Pay ₹ " + amount + "/- via");

                    // Joins the name, the two street lines, "city - postal code" and "state,
                    // country" with line breaks; a missing part shows as empty text from
                    // optString.
                    String pickUpString = userName + "\n" + pickupline1 + '\n' + pickupline2 +
                       "\n" + pickupCity + " - " + pickupPostalCode + "\n" + pickupState + ", " + pickupCountry;

                    pickupAddress.setText(pickUpString);

                    String deliveryString = college + "\n" + recipient + "\n" +
                            deliveryline1 + "\n" + deliveryline2 + "\n" + deliveryCity + " - " + deliveryPostalCode + "\n" +
                            deliveryState + ", " + deliveryCountry;

                    deliveryAddress.setText(deliveryString);


                    // A paid order swaps the pay button for tracking, hides the carrier choice and
                    // reveals the label download button.
                    if (isPaymentDone.equals("true")) {
                        payBtn.setText("TRACK");
                        serviceLayout.setVisibility(View.GONE);

                        makeViewVisible(downloadlabel);

                    } else {
                        payBtn.setText("Continue to Payment");
                        serviceLayout.setVisibility(View.VISIBLE);
                    }

                    // Estimated pickup window: today to +2 days; delivery window: +6 to +8 days
                    Calendar c = Calendar.getInstance();

                    // The calendar is shifted in place, so each add builds on the previous one: d1
                    // is today, d2 today plus 2, d3 today plus 6 (2 + 4) and d4 today plus 8 (6 +
                    // 2).
                    Date d1 = c.getTime();
                    c.add(Calendar.DATE, 2);
                    Date d2 = c.getTime();
                    c.add(Calendar.DATE, 4);
                    Date d3 = c.getTime();
                    c.add(Calendar.DATE, 2);
                    Date d4 = c.getTime();

                    // Estimated dates are shown only before payment; a paid order hides both date
                    // cards and their headers stay hidden.
                    if (isPaymentDone.equals("true")) {
                        pickupDateCard.setVisibility(View.GONE);
                        deliveryDateCard.setVisibility(View.GONE);
                    } else {
                        makeViewVisible(pickupHeader);
                        makeViewVisible(deliveryHeader);

                        pickupDateText.setText(simpleDateFormat.format(d1) + " to " + simpleDateFormat.format(d2));
                        deliveryDateText.setText(simpleDateFormat.format(d3) + " to " + simpleDateFormat.format(d4));
                    }


                } else {
                    Toast.makeText(ReviewOrderActivity.this, "Something went wrong ! Please try again in sometime", Toast.LENGTH_SHORT).show();
                }

                // Remote Config is checked after the views are set, so its toggle overrides the
                // pay button visibility set above.
                makeViewGone(progressBarCheck);
                getRemoteConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Shows the fields filled by GetOrder, so before a load finishes the dialog shows whatever
     * those fields hold at that moment.
     */
    public void showOrderAlerDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReviewOrderActivity.this);

        View view = getLayoutInflater().inflate(R.layout.dialog_order, null);

        alertDialog.setView(view);
        alertDialog.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });



        ((TextView) view.findViewById(R.id.order_number)).setText(orderNumber);
        ((TextView) view.findViewById(R.id.order_amount)).setText(amount);
        ((TextView) view.findViewById(R.id.service_name)).setText(service);
        ((TextView) view.findViewById(R.id.payment)).setText(payment_status);
        ((TextView) view.findViewById(R.id.awb_number)).setText(awb);

        // The created date line is left as inflated unless created_at is present and parses; a
        // parse failure is printed and the rest of the dialog still shows.
        if(createdAt != null && !createdAt.isEmpty()) {
            try {
                Date date = serverDateFormat.parse(createdAt);
                ((TextView) view.findViewById(R.id.created_order)).setText(simpleDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        alertDialog.show();

    }


    private void makeViewGone(View view) {
        view.setVisibility(View.GONE);
    }

    private void makeViewVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the is_transcript_order_allowed flag and shows either the pay button or the
     * disabled-order notice from it.
     */
    private void getRemoteConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A zero cache expiration asks Remote Config to fetch fresh values instead of reusing
        // cached ones.
        firebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // Fetched values take effect only after activate; on a failed fetch, the
                // previously active value is read instead.
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();
                    Util.debugLog("", "Share_toggle : " + firebaseRemoteConfig.getString("is_transcript_order_allowed"));
                }

                // Any value that does not parse as an integer falls back to 0, so ordering is
                // disabled unless the flag reads exactly 1.
                try {
                    isTranscriptOrderAllowed = Integer.parseInt(firebaseRemoteConfig.getString("is_transcript_order_allowed"));
                } catch (Exception e) {
                    Util.debugLog("Review Order Value", "Exception: " + e.getLocalizedMessage());
                    isTranscriptOrderAllowed = 0;
                }

                if (isTranscriptOrderAllowed == 1) {
                    payBtn.setVisibility(View.VISIBLE);
                    disabledOrderLayout.setVisibility(View.GONE);
                } else {
                    payBtn.setVisibility(View.GONE);
                    disabledOrderLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
