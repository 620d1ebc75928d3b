/*
 * Shows the result screen for a transcript mail order, built from a JSON string passed in the
 * "mailServiceOrder" intent extra. onCreate parses the order number, amount, payment and label
 * flags, label file name and both addresses into fields and fills the text views. It then calls
 * setStatusMessage, which picks one of three layouts from payment_status and shipment_status. The
 * download, contact, continue and retry buttons wired there read those same fields later, so
 * parsing must finish first. Home and back navigation both return to Main2Activity.
 */
package in.mivinor.transcript.view;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import in.mivinor.R;
import in.mivinor.main.Main2Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class DisplayOrderConfirmationActivity extends AppCompatActivity {
    TextView order_no;
    TextView paid_amt;
    JSONObject responseObject;
    String order_number;
    String amount;
    TextView statusIcon;
    TextView button;
    TextView continuebtn;
    TextView pickupAddress;
    TextView deliveryAddress;

    String pickupline1;
    String pickupline2;
    String pickupCity;
    String pickupState;
    String pickupCountry;
    String pickupPostalCode;
    String userName;

    String deliveryline1;
    String deliveryline2;
    String deliveryCity;
    String deliveryState;
    String deliveryCountry;
    String deliveryPostalCode;
    String recipient;
    String college;
    String shipment_label_url;
    String service;
    /**
     * This flag and shipment_status are read with optBoolean, so a missing or unrecognised value
     * becomes false and the screen takes the unpaid or no-label branch.
     */
    boolean payment_status;
    boolean shipment_status;

    TextView amountSentence;
    TextView para1;

    /**
     * Request code that onRequestPermissionsResult matches, so the label download can resume after
     * the user answers the storage permission prompt.
     */
    static final int REQUEST_READ_EXTERNAL_STORAGE = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_order_confirmation);
        Log.v("Display", "started");

        Toolbar toolbar = findViewById(R.id.dropdown_toolbar);
        setSupportActionBar(toolbar);
        button = findViewById(R.id.tryAgain);
        continuebtn = findViewById(R.id.continue_but);
        statusIcon = findViewById(R.id.status_icon);
        amountSentence = findViewById(R.id.amountSentence);
        para1 = findViewById(R.id.para1);

        order_no = findViewById(R.id.order_number);
        paid_amt = findViewById(R.id.paid_amt);
        pickupAddress = findViewById(R.id.pickupAddress);
        deliveryAddress = findViewById(R.id.deliveryAddress);

        Typeface typeface = Typeface.createFromAsset(getAssets(),getString(R.string.font_fontawesome));
        statusIcon.setTypeface(typeface);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Order Confirmation");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Any JSONException from the extra or from the nested details string jumps to the catch.
        // That skips setStatusMessage, so the status views keep their layout defaults.
        try {
            JSONObject orderObject = new JSONObject(getIntent().getStringExtra("mailServiceOrder"));

            Log.v("DHL", String.valueOf(responseObject));
            responseObject = orderObject;
            order_number = responseObject.optString("order_number");
            amount = responseObject.optString("amount");
            payment_status = responseObject.optBoolean("payment_status");
            shipment_status = responseObject.optBoolean("shipment_label_success");
            // "details" is read as a string and parsed on its own below.
            String details = responseObject.optString("details");
            // An empty string is not valid JSON, so substituting "{}" lets a missing details value
            // give an empty label file name instead of an exception.
            JSONObject Details = new JSONObject(details.isEmpty() ? "{}" : details);
            shipment_label_url = Details.optString("shipment_label_url");
            Log.d("LABEL",shipment_label_url);

            // The carrier comes from a plain text search of the raw details string. If "DHL"
            // appears anywhere in it the service is "DHL", otherwise it is "FEDEX".
            if(details.contains("DHL"))
                service="DHL";
            else
                service="FEDEX";
            order_no.setText(order_number);
            // For an amount of "1200" the view shows "₹ 1200/-".
            paid_amt.setText( "₹ " +amount +"/-");

            order_number = responseObject.optString("order_number");
            amount = responseObject.optString("amount");
            //user
            userName = child(responseObject, "user").optString("name");
            //pickupaddress
            pickupline1 = child(child(responseObject, "pickup_address"), "address").optString("line1");
            // Each field walks the nested objects through child, so a missing level at any depth
            // gives an empty object and optString returns an empty string instead of throwing. For
            // example, without "pickup_address" the city line becomes just " - ".
            pickupline2 = child(child(responseObject, "pickup_address"), "address").optString("line2");
            pickupCity = child(child(responseObject, "pickup_address"), "city").optString("name");
            pickupPostalCode = child(responseObject, "pickup_address").optString("postal_code");
            pickupState = child(child(child(responseObject, "pickup_address"), "city"), "region").optString("name");
            pickupCountry = child(child(child(child(responseObject, "pickup_address"), "city"), "region"), "country").optString("name");
            //delivery address
            recipient = child(responseObject, "delivery_address").optString("person_name");
            college = child(responseObject, "delivery_address").optString("company_name");
            deliveryline1 = child(child(responseObject, "delivery_address"), "address").optString("line1");
            deliveryline2 = child(child(responseObject, "delivery_address"), "address").optString("line2");
            deliveryCity = child(child(responseObject, "delivery_address"), "city").optString("name");
            deliveryPostalCode = child(responseObject, "delivery_address").optString("postal_code");
            deliveryState =child(child(child(responseObject, "delivery_address"), "city"), "region").optString("name");
            deliveryCountry = child(child(child(child(responseObject, "delivery_address"), "city"), "region"), "country").optString("name");


            //pickupaddress

            pickupAddress.setText(userName + "\n" +
                    pickupline1 + "\n" +
                    pickupline2 + "\n" +
                    pickupCity + " - " + pickupPostalCode + "\n" +
                    pickupState + ", " +
                    pickupCountry
            );

            // The recipient and college come before the street lines, so the delivery block has
            // two more lines than the pickup block's single name line.
            deliveryAddress.setText(recipient + "\n" +
                    college + "\n" +
                    deliveryline1 + "\n" +
                    deliveryline2 + "\n" +
                    deliveryCity + " - " + deliveryPostalCode + "\n" +
                    deliveryState + ", " +
                    deliveryCountry
            );

            // Runs only after every field is filled, because its branches and click handlers read
            // them.
            setStatusMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the nested object under key, or a fresh empty object when the key is absent or does
     * not hold an object, so lookups can be chained to any depth.
     */
    private static JSONObject child(JSONObject parent, String key) {
        JSONObject obj = parent.optJSONObject(key);
        return obj != null ? obj : new JSONObject();
    }

    /**
     * Three outcomes are possible. A paid order with a created label shows Download Label and
     * Continue. A paid order without a label shows an extra notice and a Contact Us button. An
     * unpaid order shows the first server error message and a Try Again button.
     */
    private void setStatusMessage(){
        try {
            if(payment_status){

                statusIcon.setText(R.string.done_icon);
                statusIcon.setTextColor(ContextCompat.getColor(this,R.color.green_500));
                amountSentence.setText(getString(R.string.transcripts_confirm_intro, amount));
                para1.setText(getString(R.string.transcripts_confirm_para_1));
                // When shipment_label_success is false, payment went through but no label was
                // produced, so the user is sent to the contact page instead of a download.
                if(!shipment_status){
                    findViewById(R.id.para5).setVisibility(View.VISIBLE);
                    button.setText("Contact Us");
                    button.setBackgroundResource(R.drawable.custom_button_orange);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DisplayOrderConfirmationActivity.this, Main2Activity.class);
                            // The "fromtranscript" extra tells Main2Activity which section to
                            // open, here the contact page.
                            intent.putExtra("fromtranscript", "contactus");
                            startActivity(intent);
                            finish();
                        }
                    });

                }
                else {
                    continuebtn.setVisibility(View.VISIBLE);
                    button.setText("Download Label");
                    button.setBackgroundResource(R.drawable.custom_bg_blue);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Writing into the public Downloads folder needs the storage
                            // permission. If it is missing, the request goes out and the download
                            // resumes in onRequestPermissionsResult, but only when the permission
                            // is granted.
                            if (ContextCompat.checkSelfPermission(DisplayOrderConfirmationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Permission is not granted
                                ActivityCompat.requestPermissions(DisplayOrderConfirmationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_READ_EXTERNAL_STORAGE);
                            } else {
                                downloadShipmentLabel();
                            }
                        }
                    });

                    continuebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DisplayOrderConfirmationActivity.this, Main2Activity.class);
                            intent.putExtra("fromtranscript", "transciptshome");
                            startActivity(intent);
                            finish();
                        }
                    });
                }


            }
            else{
                // A missing or empty "errors" array gives an empty message.
                JSONArray errors = responseObject.optJSONArray("errors");
                // If the first element is not an object, getJSONObject throws and the catch below
                // leaves the rest of this branch unapplied.
                String errorMessage = errors != null && errors.length() > 0 ? errors.getJSONObject(0).optString("message") : "";
                statusIcon.setText(R.string.sad_face);
                statusIcon.setTextColor(ContextCompat.getColor(this,R.color.red_500));
                amountSentence.setVisibility(View.GONE);
                para1.setText(errorMessage);
                // Hides paragraphs that only fit a successful order.
                findViewById(R.id.para2).setVisibility(View.GONE);
                findViewById(R.id.para4).setVisibility(View.GONE);

                button.setVisibility(View.VISIBLE);
                button.setText("Try Again");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DisplayOrderConfirmationActivity.this, WebViewActivity.class);
                        // Retry passes the order's "id" field, not its order_number, to
                        // WebViewActivity.
                        intent.putExtra("order_id", responseObject.optString("id"));
                        startActivity(intent);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            // An empty grantResults array means the prompt was cancelled, so the download runs
            // only on an explicit grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadShipmentLabel();
            }
        }
    }
    /**
     * Creates the Downloads folder if needed and queues the label PDF with DownloadManager, which
     * shows a notification during the transfer and after it completes. The address is a carrier
     * folder chosen from service, followed by the label file name parsed from details.
     */
    void downloadShipmentLabel() {
        File pdfFile = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        pdfFile.mkdirs();
        Toast.makeText(this, "Download Started", Toast.LENGTH_SHORT).show();

        DownloadManager downloadmanager = (DownloadManager)getApplication().getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request ;
        if(service.equals("DHL"))
            request = new DownloadManager.Request(Uri.parse("https://static.app-host.example/files/mail_service_orders/dhl/shipment_labels/"+shipment_label_url));
        else
            request = new DownloadManager.Request(Uri.parse("https://static.app-host.example/files/mail_service_orders/fedex/shipment_labels/"+shipment_label_url));
        request.setDescription("Shipment Label");
        request.setTitle("Shipment Label");
        request.setMimeType("application/pdf");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadmanager.enqueue(request);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A paid order returns to the main screen plainly, while an unpaid one passes
            // "showorders" so the order list opens. CLEAR_TOP clears any activities above an
            // existing Main2Activity in the task.
            if(payment_status) {
                Intent i = new Intent(this, Main2Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            else{
                Intent i = new Intent(this, Main2Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("fromtranscript", "showorders");
                startActivity(i);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, Main2Activity is started explicitly, so back always
        // lands on the main screen rather than on whatever screen came before.
        super.onBackPressed();
        Intent i = new Intent(this, Main2Activity.class);
        startActivity(i);
        finish();
    }

}
