/*
 * Runs a transcript-shipping order screen: an order can be submitted only after it has a pickup
 * address, a delivery address and a chosen service rate. When the view is created, GetAddresses
 * fetches saved pickup addresses in the background and preselects the first one, unless the user
 * has already picked one. Otherwise both addresses arrive through onActivityResult, with request
 * code 1 for pickup and 2 for delivery. Once both address flags are set, showRates asks the server
 * for carrier rates, fills the radio group and applies the first available rate as the default.
 * The submit button either sends the user to the missing step or runs SubmitOrderDetails, which
 * posts the shared fields and opens the review screen on success.
 */
package in.mivinor.transcript.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.transcript.api.Rates;
import in.mivinor.transcript.api.RatesResponse;
import in.mivinor.transcript.api.TranscriptPaymentAPI;
import in.mivinor.transcript.model.MailServiceProvider;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * All order state lives in plain fields that the listeners, the Retrofit callback and both
 * AsyncTasks share. The three Boolean flags below decide whether a submit tap posts the order or
 * sends the user to a missing step.
 */
public class TranscriptsApplyFragment extends Fragment {
    ProgressBar progressBar;
    NestedScrollView rootLayout;
    RadioGroup radioGroup_service;
    RadioButton radioGroup_service_btn1, radioGroup_service_btn2, radioGroup_service_btn3, radioGroup_service_btn4;
    TextView service_description, prodigyFinanceText, selectedPickupAddressText, selectedDeliveryAddressText, selectAddressBtn, submitBtn, selectDeliveryAddressBtn;
    LinearLayout selectedDeliveryAddressLayout, serviceDescriptionLayout, servicesandpriceslayout;
    ProgressBar loadingRatesProgress, addressProgressBar;
    LinearLayout selectedPickupAddressLayout;
    ImageView service_image;
    /**
     * These are filled from the delivery-address result extras (request code 2) and sent unchanged
     * by SubmitOrderDetails. pickup_address_id comes either from the pickup result or from the
     * first saved address that GetAddresses loads.
     */
    String recipient, university, phone, dAddress1, dAddress2, deliveryCity, zipcode, activityResult, course, delivery_address_id, pickup_address_id, delivery_address_entity_id;
    String delivery_city_id;
    Context activityContext;
    CheckNetworkConnection checkNetworkConnection;
    /**
     * Holds the id of the last checked radio button. It is only logged; the selection itself is
     * applied through setItemSelection.
     */
    int checked;
    final String DHL = "DHL";
    final String FEDEX = "FEDEX";
    /**
     * These start as "999" and the DHL constant. A successful rates response or a tap on a rate
     * overwrites them, and amount is both posted as the order amount and passed to the review
     * screen.
     */
    String amount = "999", service = DHL;

    /**
     * Copied from whichever provider is applied, then posted inside the details JSON under
     * is_upCountry.
     */
    boolean isUpcountry = false;
    /**
     * Submission happens only when all three flags are true. A successful submit resets
     * deliveryAddress and rateSelected but keeps pickupAddress, so the next order reuses the same
     * pickup address.
     */
    Boolean pickupAddress = false;
    Boolean deliveryAddress = false;
    Boolean rateSelected = false;
    /**
     * Rebuilt on every successful rates response in a fixed order: first-carrier standard,
     * second-carrier standard, first-carrier sponsored, second-carrier sponsored. Each entry is
     * added only when its rate is positive. setItemSelection searches this list, and showRates
     * takes index 0 as the default.
     */
    List<MailServiceProvider> mailServiceProviderList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view is bound to a field here because the click listeners, onActivityResult and
        // the async callbacks all reach the views through these fields rather than through the
        // view passed in.
        View view =  inflater.inflate(R.layout.fragment_transcripts_apply, container,
                false);

        rootLayout = view.findViewById(R.id.rootLayout);
        submitBtn = view.findViewById(R.id.submitBtn);
        selectAddressBtn= view.findViewById(R.id.selectAddressBtn);
        selectDeliveryAddressBtn = view.findViewById(R.id.selectDeliveryAddressBtn);
        progressBar = view.findViewById(R.id.progressBarCheck);
        loadingRatesProgress = view.findViewById(R.id.loading_rates_progress);
        addressProgressBar = view.findViewById(R.id.addressProgressBar);
        selectedPickupAddressLayout = view.findViewById(R.id.selectedPickupAddressLayout);
        selectedDeliveryAddressLayout= view.findViewById(R.id.selectedDeliveryAddressLayout);
        selectedPickupAddressText = view.findViewById(R.id.selectedPickupAddress);
        selectedDeliveryAddressText= view.findViewById(R.id.selectedDeliveryAddress);
        service_image = view.findViewById(R.id.service_image);
        service_description = view.findViewById(R.id.service_description);
        prodigyFinanceText = view.findViewById(R.id.prodigyFinance);
        radioGroup_service = view.findViewById(R.id.radioGroup_service);
        radioGroup_service_btn1 = view.findViewById(R.id.radioGroup_service_btn1);
        radioGroup_service_btn2 = view.findViewById(R.id.radioGroup_service_btn2);
        radioGroup_service_btn3 = view.findViewById(R.id.radioGroup_service_btn3);
        radioGroup_service_btn4 = view.findViewById(R.id.radioGroup_service_btn4);
        serviceDescriptionLayout = view.findViewById(R.id.service_description_layout);
        servicesandpriceslayout = view.findViewById(R.id.services_and_price_layout);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submitBtn.setVisibility(View.VISIBLE);

        // Cached so that showRatesError can still build its toast from the Retrofit callback.
        activityContext = getActivity();
        checkNetworkConnection = new CheckNetworkConnection(getActivity());
        SessionManagement sessionManagement = new SessionManagement(getActivity());
        // Saved addresses are fetched only when the device is online and the session is logged in.
        // Offline, only the snackbar appears and the pickup address must be chosen by hand.
        if (checkNetworkConnection.haveNetworkConnection()) {
            if (sessionManagement.isLoggedIn()) {
                new GetAddresses().execute();
            }
        }
        else{
            Snackbar.make(rootLayout,"No internet connection",Snackbar.LENGTH_LONG).show();
        }

        // This runs before GetAddresses.onPostExecute, because that method is posted to the main
        // thread after onViewCreated returns. The layouts hidden here can therefore still be
        // revealed by the fetched address.
        selectAddressBtn.setText("Add new pickup address");

        selectedPickupAddressLayout.setVisibility(View.GONE);
        servicesandpriceslayout.setVisibility(View.GONE);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(getActivity());
                if (!checkNetworkConnection.haveNetworkConnection()) {
                    Toast.makeText(getActivity(), "Please Check your Internet Connection", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }


                // The missing steps are checked in a fixed order: delivery first, then pickup,
                // then rate. Example: pickup was preselected by GetAddresses and no delivery
                // address is set, so a tap opens the delivery screen with request code 2.
                if (!pickupAddress || !deliveryAddress || !rateSelected) {
                    if (!deliveryAddress) {
                        Intent intent = new Intent(getActivity(), AddDeliveryAddressActivity.class);
                        startActivityForResult(intent, 2);

                    } else if (!pickupAddress) {
                        Intent intent = new Intent(getActivity(), SelectPickupAddressActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    else if(!rateSelected){
                        Snackbar.make(TranscriptsApplyFragment.this.getView(), "Please select service.", Snackbar.LENGTH_SHORT)
                                .show();
                    }
                    else{
                        Snackbar.make(TranscriptsApplyFragment.this.getView(), "Sorry! We can't Send Transcript for free. ", Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }
                else{
                    // All three flags are true here, so the order is posted in the background.
                    new SubmitOrderDetails().execute();
                }
            }
        });

        // Request code 1 marks a pickup result and request code 2 a delivery result;
        // onActivityResult branches on exactly these two codes.
        selectAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectPickupAddressActivity.class);
                startActivityForResult(intent,1);
            }
        });

        selectDeliveryAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddDeliveryAddressActivity.class);
                startActivityForResult(intent,2);
            }
        });

        // Each change reveals the description area and applies the matching provider. When
        // showRates calls clearCheck(), this listener runs with checkedId -1, which matches no
        // case in setItemSelection, so only the layout visibility changes.
        radioGroup_service.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                serviceDescriptionLayout.setVisibility(View.VISIBLE);
                checked = checkedId;
                Log.v("checked", String.valueOf(checked));

                setItemSelection(checkedId);
            }
        });

    }

    /**
     * Maps a radio button to the first matching list entry. Buttons 1 and 3 use the FEDEX name and
     * buttons 2 and 4 the DHL name; buttons 3 and 4 also require the sponsored flag. Example: with
     * the list [FEDEX standard, DHL standard, FEDEX sponsored], button 3 skips index 0 because its
     * flag is false and applies index 2. If nothing matches, service, amount and rateSelected keep
     * their earlier values.
     */
    private void setItemSelection(int checkedId) {
        switch (checkedId){
            case R.id.radioGroup_service_btn1:
                for(MailServiceProvider msp : mailServiceProviderList){
                    if(msp.getName().equals(FEDEX)){
                        setRateDescription(msp);
                        break;
                    }
                }
                break;

            case R.id.radioGroup_service_btn2:
                for(MailServiceProvider msp : mailServiceProviderList){
                    if(msp.getName().equals(DHL)){
                        setRateDescription(msp);
                        break;
                    }
                }
                break;

            case R.id.radioGroup_service_btn3:
                for(MailServiceProvider msp : mailServiceProviderList){
                    if(msp.getName().equals(FEDEX) && msp.isProdigy()){
                        setRateDescription(msp);
                        break;
                    }
                }
                break;

            case R.id.radioGroup_service_btn4:
                for(MailServiceProvider msp : mailServiceProviderList){
                    if(msp.getName().equals(DHL)  && msp.isProdigy()){
                        setRateDescription(msp);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Copies the provider's name, amount and upcountry flag into the fields that
     * SubmitOrderDetails posts, and marks a rate as selected. amount is turned into text by string
     * concatenation, so its exact format follows the type that getAmount returns.
     */
    private void setRateDescription(MailServiceProvider mailServiceProvider){
        serviceDescriptionLayout.setVisibility(View.VISIBLE);
        service = mailServiceProvider.getName();
        amount = mailServiceProvider.getAmount() + "";
        isUpcountry = mailServiceProvider.isUpcountry();
        rateSelected = true;
        service_description.setText(mailServiceProvider.getText());
        // The condition text is shown only when it is non-null and non-empty; otherwise the view
        // is hidden, so text left over from an earlier selection does not linger.
        if(mailServiceProvider.getCondition() !=null && !mailServiceProvider.getCondition().isEmpty()){
            prodigyFinanceText.setText(mailServiceProvider.getCondition());
            prodigyFinanceText.setVisibility(View.VISIBLE);
        } else {
            prodigyFinanceText.setVisibility(View.GONE);
        }
        // Only the two known carrier names change the logo; any other name leaves the previous
        // image in place.
        if (mailServiceProvider.getName().equals(DHL)) {

            service_image.setImageResource(R.drawable.dhl_logo_small);

        } else if (mailServiceProvider.getName().equals(FEDEX)) {

            service_image.setImageResource(R.drawable.fedex_logo_small);
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled screen leaves the flags unchanged. Each
     * successful branch calls showRates, which fetches nothing until both flags are true.
     * Whichever address arrives second triggers the first rate load, and every later address
     * change loads the rates again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result is always true here; it simply becomes the value of whichever flag the branch
        // sets.
        Boolean result = true;
        if(requestCode == 1 ){
            if(resultCode == Activity.RESULT_OK){
                // Any exception in this block is printed, and the pickupAddress flag keeps its
                // earlier value. The same try also wraps showRates, so a NumberFormatException
                // thrown there ends up here.
                try {
                    activityResult = data.getStringExtra("selectedAddress");
                    pickup_address_id = data.getStringExtra("pickup_address_id");
                    Log.v("fromactivity", activityResult);

                    selectedPickupAddressLayout.setVisibility(View.VISIBLE);
                    selectedPickupAddressText.setText(activityResult);
                    selectAddressBtn.setText("Add another address");

                    pickupAddress = result;
                    showRates();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                // If anything in this block throws, deliveryAddress is not set, so the screen
                // keeps treating the delivery address as missing and the submit button still
                // routes to the delivery screen.
                try {
                    recipient = data.getStringExtra("delivery_address_person_name");
                    delivery_address_id = data.getStringExtra("delivery_address_id");
                    course = data.getStringExtra("university_course_name");
                    phone = data.getStringExtra("delivery_address_phone");
                    delivery_address_entity_id = data.getStringExtra("delivery_address_entity_id");
                    Log.v("entity_id", delivery_address_entity_id);
                    dAddress1 = data.getStringExtra("delivery_address_line1");
                    dAddress2 = data.getStringExtra("delivery_address_line2");
                    deliveryCity = data.getStringExtra("delivery_address_city");
                    Log.v("delivery_city", deliveryCity);
                    delivery_city_id = data.getStringExtra("delivery_address_city_id");
                    Log.v("delivery_city_id",delivery_city_id);
                    zipcode = data.getStringExtra("delivery_address_postal_code");
                    university = data.getStringExtra("university");
                    // The delivery button is hidden once an address is set. It comes back only
                    // after a successful submit, in SubmitOrderDetails.onPostExecute.
                    selectDeliveryAddressBtn.setVisibility(View.GONE);
                    selectedDeliveryAddressLayout.setVisibility(View.VISIBLE);
                    selectedDeliveryAddressText.setText(university + "\n" + recipient + "\n" + course + "\n" + dAddress1
                            +"\n" + dAddress2 + "\n" + deliveryCity + "\n" + zipcode);

                    deliveryAddress = result;
                    showRates();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Does nothing unless both address flags are true. Each id is parsed with Integer.parseInt, so
     * a non-numeric or null id throws NumberFormatException before any request is made.
     */
    void showRates() {
        if (pickupAddress && deliveryAddress) {
            showRatesLoading(true);
            Util.debugLog("Rates", pickup_address_id + " " + delivery_address_id);
            SessionManagement sessionManagement = new SessionManagement(getActivity());
            Map<String, String > params = new HashMap<>();
            params.put("pickup_address_id", "" + Integer.parseInt(pickup_address_id));
            params.put("delivery_address_id", "" + Integer.parseInt(delivery_address_id));
            // The two ids go to ApiClient.makeAPICall as a string map to build the Retrofit
            // instance, and then again as int arguments to getRates.
            final Retrofit retrofit = ApiClient.makeAPICall(getContext(), params);
            final TranscriptPaymentAPI transcriptPaymentAPI = retrofit.create(TranscriptPaymentAPI.class);
            Call<RatesResponse> call = transcriptPaymentAPI.getRates(Integer.parseInt(pickup_address_id), Integer.parseInt(delivery_address_id));
            // The request runs asynchronously. On Android, Retrofit delivers these callbacks on
            // the main thread by default, which is why they can update views directly.
            call.enqueue(new Callback<RatesResponse>() {
                @Override
                public void onResponse(Call<RatesResponse> call, Response<RatesResponse> response) {
                    Util.debugLog("Rates", response.toString());
                    if (response.isSuccessful()) {
                        Rates rates = response.body().getRates();
                        Util.debugLog("Rates", rates.toString());
                        // The list and the radio check are cleared first so that rates from an
                        // earlier address pair cannot be picked against the new one.
                        mailServiceProviderList.clear();
                        radioGroup_service.clearCheck();
                        // Set before any buttons are built, so a response with any positive rate
                        // counts as a selection even before the user taps. The first entry becomes
                        // the default, and the flag is reset to false if no entry is added.
                        rateSelected = true;
                        // A carrier's button is shown only when its rate is positive, and the
                        // label reads "₹" + rate + "/-"; for example, a rate of 1200 shows as
                        // "₹1200/-". A rate of zero or less hides the button, and no list entry is
                        // added for it.
                        if (rates.getFedex().getRate() > 0) {
                            MailServiceProvider mailServiceProvider = new MailServiceProvider();
                            mailServiceProvider.setAmount(rates.getFedex().getRate());
                            mailServiceProvider.setName(FEDEX);
                            mailServiceProvider.setProdigy(false);
                            if(rates.getFedex().isUpcountry()){
                                mailServiceProvider.setUpcountry(true);
                            }
                            // The USA marker becomes the description text. When the flag is false,
                            // the standard entries get no text set at all.
                            if (rates.isUsa()) {
                                mailServiceProvider.setText("(USA Only)");
                            }
                            radioGroup_service_btn1.setVisibility(View.VISIBLE);
                            radioGroup_service_btn1.setText("₹" + rates.getFedex().getRate() + "/-");
                            mailServiceProviderList.add(mailServiceProvider);
                        } else {
                            radioGroup_service_btn1.setVisibility(View.GONE);
                        }
                        if (rates.getDhl().getRate() > 0) {
                            MailServiceProvider mailServiceProvider = new MailServiceProvider();
                            mailServiceProvider.setAmount(rates.getDhl().getRate());
                            mailServiceProvider.setName(DHL);
                            mailServiceProvider.setProdigy(false);
                            if(rates.getDhl().isUpcountry()){
                                mailServiceProvider.setUpcountry(true);
                            }
                            if(rates.isUsa()) {
                                mailServiceProvider.setText("(USA Only)");
                            }
                            radioGroup_service_btn2.setVisibility(View.VISIBLE);
                            radioGroup_service_btn2.setText("₹" + rates.getDhl().getRate() + "/-");
                            mailServiceProviderList.add(mailServiceProvider);
                        } else {
                            radioGroup_service_btn2.setVisibility(View.GONE);
                        }

                        // The sponsored variants reuse the carrier name but set the flag that
                        // buttons 3 and 4 check in setItemSelection. They also get their own
                        // description and a consent condition, which is shown under the
                        // description when the entry is applied.
                        if (rates.getFedex().getProdigyRate() > 0) {
                            MailServiceProvider mailServiceProvider = new MailServiceProvider();
                            mailServiceProvider.setAmount(rates.getFedex().getProdigyRate());
                            mailServiceProvider.setName(FEDEX);
                            mailServiceProvider.setProdigy(true);
                            if(rates.getFedex().isUpcountry()){
                                mailServiceProvider.setUpcountry(true);
                            }
                            if(rates.isUsa()){
                                mailServiceProvider.setText("(USA Only) - Generously provided by Prodigy Finance*");
                            } else {
                                mailServiceProvider.setText("Generously provided by Prodigy Finance*");
                            }
                            mailServiceProvider.setCondition("* By choosing this option, I consent to Mivinor sharing my email address with Prodigy Finance who will use this to contact me with information about their products and services.");
                            radioGroup_service_btn3.setVisibility(View.VISIBLE);
                            radioGroup_service_btn3.setText("₹" + rates.getFedex().getProdigyRate() + "/-");
                            mailServiceProviderList.add(mailServiceProvider);
                        } else {
                            radioGroup_service_btn3.setVisibility(View.GONE);
                        }

                        if(rates.getDhl().getProdigyRate() > 0) {
                            MailServiceProvider mailServiceProvider = new MailServiceProvider();
                            mailServiceProvider.setAmount(rates.getDhl().getProdigyRate());
                            mailServiceProvider.setName(DHL);
                            mailServiceProvider.setProdigy(true);
                            if(rates.getDhl().isUpcountry()){
                                mailServiceProvider.setUpcountry(true);
                            }
                            if(rates.isUsa()){
                                mailServiceProvider.setText("(USA Only) - Generously provided by Prodigy Finance*");
                            } else {
                                mailServiceProvider.setText("Generously provided by Prodigy Finance*");
                            }
                            mailServiceProvider.setCondition("* By choosing this option, I consent to Mivinor sharing my email address with Prodigy Finance who will use this to contact me with information about their products and services.");
                            radioGroup_service_btn4.setVisibility(View.VISIBLE);
                            radioGroup_service_btn4.setText("₹" + rates.getDhl().getProdigyRate() + "/-");
                            mailServiceProviderList.add(mailServiceProvider);
                        } else {
                            radioGroup_service_btn4.setVisibility(View.GONE);
                        }

                        // No positive rate came back. The services layout stays hidden, as
                        // showRatesLoading(true) left it, and showRatesError hides the spinner and
                        // shows a toast.
                        if (mailServiceProviderList.isEmpty()) {
                            rateSelected = false;
                            showRatesError();
                            return;
                        }
                        // The default is index 0, so the order in which entries were added decides
                        // it. Example: a first-carrier rate of 0 and a second-carrier rate of 900
                        // make the second carrier's standard entry the default, with amount built
                        // from 900. No radio button is checked for this default.
                        MailServiceProvider mailServiceProvider = mailServiceProviderList.get(0);

                        service_description.setText(mailServiceProvider.getText());
                        service = mailServiceProvider.getName();
                        // Service, amount and isUpcountry are copied for the default.
                        amount = mailServiceProvider.getAmount() + "";
                        isUpcountry = mailServiceProvider.isUpcountry();
                        if (mailServiceProvider.getName().equals(DHL)) {
                            service_image.setImageResource(R.drawable.dhl_logo_small);
                        } else if (mailServiceProvider.getName().equals(FEDEX)) {
                            service_image.setImageResource(R.drawable.fedex_logo_small);
                        }

                        // Same condition handling as setRateDescription, so a sponsored default
                        // shows its consent text straight away.
                        if(mailServiceProvider.getCondition() !=null && !mailServiceProvider.getCondition().isEmpty()){
                            prodigyFinanceText.setText(mailServiceProvider.getCondition());
                            prodigyFinanceText.setVisibility(View.VISIBLE);
                        } else {
                            prodigyFinanceText.setVisibility(View.GONE);
                        }

                        // Reveals the group and the layout before the loading indicator is turned
                        // off; showRatesLoading(false) sets the layout visible again as well.
                        radioGroup_service.setVisibility(View.VISIBLE);
                        servicesandpriceslayout.setVisibility(View.VISIBLE);
                        showRatesLoading(false);
                    } else {
                        // A non-2xx response is handled like an empty result: the spinner is
                        // hidden and the services stay hidden until another address result starts
                        // a new fetch.
                        showRatesError();
                    }
                }

                @Override
                public void onFailure(Call<RatesResponse> call, Throwable t) {
                    // Network or conversion failure; the same error path is used as for an
                    // unsuccessful response.
                    Util.debugLog("Rates", call.toString());
                    showRatesError();
                }
            });
        }
    }

    /**
     * Hides only the spinner and leaves servicesandpriceslayout hidden, as the preceding
     * showRatesLoading(true) set it. activityContext is used because this runs from the
     * asynchronous callback.
     */
    private void showRatesError() {
        loadingRatesProgress.setVisibility(View.GONE);
        Toast.makeText(activityContext, "Could not load services. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows either the spinner or the services layout, never both at once.
     */
    private void showRatesLoading(boolean showLoading) {
        if(showLoading){
            loadingRatesProgress.setVisibility(View.VISIBLE);
            servicesandpriceslayout.setVisibility(View.GONE);
        }
        else{
            loadingRatesProgress.setVisibility(View.GONE);
            servicesandpriceslayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Its fields are written in doInBackground and read in onPostExecute; AsyncTask guarantees
     * that the main thread sees those writes. It reads the same endpoint that SubmitOrderDetails
     * posts to, but through JsonParser.getJSONFromUrl_re.
     */
    public class GetAddresses extends AsyncTask<Void, Void, Void>{
        SessionManagement sessionManagement = new SessionManagement(getActivity());
        JSONArray jsonArray;
        String line1;
        String line2;
        String city;
        String postal_code;
        String address_id;
        String url = Urls.BASE_URL + "mail-service-orders/add.json";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addressProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JsonParser jsonParser = new JsonParser(getActivity());
                // Only the first element of pickupAddresses is used; any further saved addresses
                // are ignored.
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);
                if (jsonObject != null) {
                    Log.v("getAddress", jsonObject.toString());
                    jsonArray = jsonObject.optJSONArray("pickupAddresses");
                    // If the array, the element or the nested address or city object is missing,
                    // the next dereference throws. The catch prints it, and the fields stay null.
                    JSONObject object = jsonArray.optJSONObject(0);
                    postal_code = object.optString("postal_code");
                    JSONObject addressObject = object.optJSONObject("address");
                    line1 = addressObject.optString("line1");
                    line2 = addressObject.optString("line2");
                    JSONObject cityObject = object.optJSONObject("city");
                    city = cityObject.optString("name");
                    // Kept here and applied on the main thread only if no pickup address was
                    // chosen in the meantime.
                    address_id = object.optString("id");
                    Log.v("fromasync", address_id);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Preselects the pickup address only when the array is non-empty and the user has
                // not already returned one from the pickup screen. If the fetch failed and
                // jsonArray is null, the length() call throws into the catch and nothing is
                // preselected. The text reads line1, line2, then city and postal code joined by
                // "-". showRates is not called here, so rates still load only after a delivery
                // address arrives.
                if (jsonArray.length() > 0 && !pickupAddress) {
                    pickup_address_id = address_id;
                    selectedPickupAddressLayout.setVisibility(View.VISIBLE);
                    selectedPickupAddressText.setText(line1 + "\n" + line2 + "\n" + city + "-" + postal_code);
                    selectAddressBtn.setText("Add another address");
                    pickupAddress = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // Runs whether preselection succeeded or not, so the address spinner is always hidden
            // afterwards.
            addressProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the order with the current field values and decides from the response whether to open
     * the review screen.
     */
    public class SubmitOrderDetails extends AsyncTask<Void,Void,Void>{
        SessionManagement sessionManagement = new SessionManagement(getActivity());
        String savedValue, order_id, serviceDetails, serviceUsed;
        String url = Urls.BASE_URL + "mail-service-orders/add.json";

        @Override
        protected void onPreExecute() {
            // The submit button is hidden while the post is in flight, so it cannot be tapped
            // twice; onPostExecute shows it again on both outcomes.
            super.onPreExecute();
            submitBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Only the string "true" in the response's saved field counts as success. The delivery
            // address and rate are then cleared but the pickup address is kept, and the review
            // screen receives the order id, the local amount and the carrier parsed from the
            // response.
            if (savedValue != null && savedValue.equals("true")) {
                deliveryAddress = false;
                rateSelected = false;
                selectedDeliveryAddressLayout.setVisibility(View.GONE);
                selectDeliveryAddressBtn.setVisibility(View.VISIBLE);
                submitBtn.setVisibility(View.VISIBLE);
                serviceDescriptionLayout.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(),ReviewOrderActivity.class);
                intent.putExtra("order_id",order_id);
                intent.putExtra("amount",amount);
                intent.putExtra("service",serviceUsed);
                startActivity(intent);
            }
            else{
                submitBtn.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // service, course and is_upCountry are packed into a JSON object that is sent as a
            // string under "details". If a put fails, the exception is printed and the remaining
            // keys are skipped.
            JSONObject details = new JSONObject();
            try {
                details.put("service",service);
                details.put("university_course_name",course);
                details.put("is_upCountry",isUpcountry);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These values are read from the fragment fields on the background thread, at the
            // moment the task runs.
            nameValuePairs.add(new BasicNameValuePair("user_id", sessionManagement.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("pickup_address_id",String.valueOf(pickup_address_id)));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_id",delivery_address_id));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_person_name",recipient));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_company_name",university));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_entity_id", delivery_address_entity_id));
            nameValuePairs.add(new BasicNameValuePair("university_course_name",course));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_phone",phone));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_line1",dAddress1));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_line2",dAddress2));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_city",deliveryCity));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_city_id",delivery_city_id));
            nameValuePairs.add(new BasicNameValuePair("delivery_address_postal_code",zipcode));
            nameValuePairs.add(new BasicNameValuePair("amount",amount));
            nameValuePairs.add(new BasicNameValuePair("details",String.valueOf(details)));
            Log.v("pairs", String.valueOf(nameValuePairs));

            try {
                JsonParser jsonParser = new JsonParser(getActivity());
                // A null result leaves savedValue null, which sends onPostExecute to its failure
                // branch.
                JSONObject jsonObject = jsonParser.getJSONFromUrl(url,nameValuePairs);
                if (jsonObject != null) {
                    Log.v("transcript response", jsonObject.toString());
                    // If mailServiceOrder is absent, optString on the null object throws into the
                    // catch, savedValue stays null and the submit is treated as failed.
                    JSONObject object = jsonObject.optJSONObject("mailServiceOrder");
                    savedValue = object.optString("saved");
                    order_id = object.optString("id");
                    serviceDetails = object.optString("details");
                    // serviceUsed comes from the details text the server echoes back, not from the
                    // local service field. If that text contains "DHL", the result is "DHL";
                    // anything else, including empty details, gives "FEDEX".
                    if(serviceDetails.contains("DHL")){
                        serviceUsed = "DHL";
                    }
                    else{
                        serviceUsed = "FEDEX";
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }
    }
}
