/*
 * Lists the user's mail-service orders. It fetches them in the background when its view is created
 * and again on each swipe-to-refresh, turns each JSON order into a TranscriptsOrderModel, and
 * shows them in a RecyclerView or an empty-state text. The swipe indicator serves as the loading
 * spinner: it is switched on before the fetch and off after it. orderList is a fragment field that
 * each run replaces before parsing, and onPostExecute reads it back on the main thread.
 */
package in.mivinor.transcript.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.mivinor.R;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.transcript.adapter.TranscriptOrdersAdapter;
import in.mivinor.transcript.model.TranscriptsOrderModel;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranscriptsOrdersFragment extends Fragment {

    RecyclerView recyclerView;
    TranscriptOrdersAdapter transcriptOrdersAdapter;
    ProgressBar progressBar;
    TextView emptyStateText;
    ArrayList<TranscriptsOrderModel> orderList ;
    TextView paymentStatusIcon ;
    SwipeRefreshLayout swipeRefreshLayout ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transcripts_orders,container,false);
        Log.v("fromapply", "orders");


        recyclerView = view.findViewById(R.id.transcriptOrdersRecyclerView);
        progressBar = view.findViewById(R.id.progressBarMain);
        emptyStateText = view.findViewById(R.id.emptyText);
        paymentStatusIcon = view.findViewById(R.id.paymentStatusIcon);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);

        // The first load starts as soon as the view exists; the refresh listener below creates a
        // new task each time, since an AsyncTask instance can be executed only once.
        new GetOrders().execute();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new GetOrders().execute();

            }
        });

        return view;
    }


    public class GetOrders extends AsyncTask<Void, Void, Void> {

        String url;
        SessionManagement sessionManagement;
        JSONObject responseObj;
        JSONArray mailOrders;


        public GetOrders() {
            sessionManagement = new SessionManagement(getActivity());
            url = Urls.BASE_URL + "mail-service-orders/listByUser.json";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            swipeRefreshLayout.setRefreshing(true);


        }

        @Override
        protected Void doInBackground(Void... voids) {

            String label;
            // A new list on each run, so a refresh never appends duplicates of orders already
            // shown.
            orderList = new ArrayList<>();

            try {
                JsonParser jsonParser = new JsonParser(getActivity());
                responseObj = jsonParser.getJSONFromUrl_re(url);

                if(responseObj != null) {
                    Log.v("mailorders", responseObj.toString());

                    mailOrders = responseObj.optJSONArray("mailServiceOrders");

                    // Any exception inside the loop ends it, and the orders parsed before the
                    // failure stay in orderList.
                    for(int i=0; i<mailOrders.length(); i++) {
                        JSONObject mailOrder = mailOrders.optJSONObject(i);
                        // The destination is the delivery address's company name, and the origin
                        // is the pickup address's city name.
                        String destination = mailOrder.optJSONObject("delivery_address").optString("company_name");
                        String pickupCity = mailOrder.optJSONObject("pickup_address").optJSONObject("city").optString("name");
                        String paidAmount = mailOrder.optString("amount");
                        String orderId = mailOrder.optString("id");
                        String paymentStatus = mailOrder.optString("payment_status");
                        String details = mailOrder.optString("details");
                        // details holds a JSON document as a string, so it is parsed a second time
                        // to read the shipment label URL; text that is not valid JSON throws here
                        // and ends the loop.
                        String labelURL = new JSONObject(details).optString("shipment_label_url");

                        Log.d("LABEL", labelURL);

                        // The carrier is taken from the raw details text: details that mention DHL
                        // anywhere give DHL, and any other valid details give FEDEX.
                        if(details.contains("DHL")) {
                            label = "DHL";
                        } else {
                            label = "FEDEX";
                        }

                        TranscriptsOrderModel transcriptsOrderModel = new TranscriptsOrderModel(pickupCity, destination, paidAmount, label, orderId, paymentStatus, labelURL);
                        orderList.add(transcriptsOrderModel);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Stopped before any view updates, so the spinner ends even if the binding below
            // throws.
            swipeRefreshLayout.setRefreshing(false);

            try {
                // Each task starts with mailOrders null, so a failed request or an empty array
                // shows the empty-state text; otherwise a new adapter and layout manager replace
                // any earlier ones.
                if(mailOrders != null && mailOrders.length()> 0) {
                    emptyStateText.setVisibility(View.GONE);
                    transcriptOrdersAdapter = new TranscriptOrdersAdapter(orderList, getActivity());
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(transcriptOrdersAdapter);
                } else {
                    emptyStateText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }



}
