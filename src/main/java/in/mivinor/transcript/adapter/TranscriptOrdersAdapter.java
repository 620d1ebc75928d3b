/*
 * Renders a list of transcript shipping orders, each row showing the from and to addresses, the
 * amount, a carrier logo and the payment state. Binding switches a row between a paid layout and a
 * pending layout. The paid layout shows a label download button and an "ORDER DETAILS" action,
 * while the pending layout hides that button. The review button on every row opens
 * ReviewOrderActivity with the order's amount, id and service. The label button queues a PDF
 * download through the system DownloadManager, with the address built from the order's service and
 * label file name.
 */
package in.mivinor.transcript.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.transcript.model.TranscriptsOrderModel;
import in.mivinor.transcript.view.ReviewOrderActivity;

import java.io.File;
import java.util.ArrayList;

public class TranscriptOrdersAdapter extends RecyclerView.Adapter<TranscriptOrdersAdapter.ViewHolder>{
    private ArrayList<TranscriptsOrderModel> orderList;
    private Context mContext;

    public TranscriptOrdersAdapter(ArrayList<TranscriptsOrderModel> orderList, Context mContext) {
        this.orderList = orderList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transcript_order_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.fromAddress.setText(orderList.get(position).getFromAddress());
        holder.toAddress.setText(orderList.get(position).getToAddress());
        // For an amount of 250 the text reads " ₹ 250   via ", and the carrier logo follows it in
        // the row.
        holder.amount.setText(" ₹ " + orderList.get(position).getAmount() + "   via ");

        // Payment status is stored as text, so only the exact string "true" counts as paid and any
        // other value shows the pending state.
        if(orderList.get(position).getPayment_status().equals("true")){
            holder.labelBtn.setVisibility(View.VISIBLE);
            holder.paymentStatusIcon.setText(R.string.done_icon);
            holder.reviewBtn.setText("ORDER DETAILS");
            holder.paymentStatusIcon.setTextColor(mContext.getResources().getColor(R.color.green));
            holder.paymentStatusText.setText("Payment Successful");
        }else{
            holder.labelBtn.setVisibility(View.GONE);
            holder.paymentStatusIcon.setText(R.string.fa_clock_o);
            holder.reviewBtn.setText("REVIEW ORDER AND PAY");
            holder.paymentStatusIcon.setTextColor(mContext.getResources().getColor(R.color.blue_500));
            holder.paymentStatusText.setText("Payment Pending");
        }

        // Only paid rows get a label listener. On pending rows the button is GONE, so a listener
        // left over from a recycled paid row cannot be tapped.
        if(orderList.get(position).getPayment_status().equals("true")){
            holder.labelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadShipmentLabel(position);
                }
            });
        }

        // Any service other than "DHL" shows the other carrier logo.
        if(orderList.get(position).getService().equals("DHL"))
            holder.serviceIamge.setImageResource(R.drawable.dhl_logo_small);
        else
            holder.serviceIamge.setImageResource(R.drawable.fedex_logo_small);

        // The listener captures the position passed to this bind, so it reads whichever item sat
        // at that index when the row was bound.
        holder.reviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, ReviewOrderActivity.class);
                i.putExtra("amount", orderList.get(position).getAmount());
                i.putExtra("order_id", orderList.get(position).getOrder_id());
                i.putExtra("service", orderList.get(position).getService());
                mContext.startActivity(i);
            }
        });
    }


    @Override
    public int getItemCount() {
        if(orderList.size() == 0)
            return 0;

        return orderList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView fromAddress;
        TextView toAddress;
        TextView amount;
        TextView reviewBtn;
        TextView paymentStatusIcon;
        TextView paymentStatusText;
        ImageView serviceIamge;
        TextView labelBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The icon font is loaded from assets for each new holder so the status icon text
            // renders as glyphs from the string resources.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_fontawesome));
            fromAddress = itemView.findViewById(R.id.fromText);
            toAddress = itemView.findViewById(R.id.toText);
            amount = itemView.findViewById(R.id.payText);
            serviceIamge = itemView.findViewById(R.id.service_image);
            reviewBtn = itemView.findViewById(R.id.reviewBtn);
            paymentStatusIcon = itemView.findViewById(R.id.paymentStatusIcon);
            paymentStatusText = itemView.findViewById(R.id.paymentStatusText);
            paymentStatusIcon.setTypeface(typeface);
            labelBtn = itemView.findViewById(R.id.downloadLabelBtn);
        }
    }

    /**
     * Makes sure the public Downloads folder exists, then hands the transfer to DownloadManager.
     * DownloadManager runs it in the background and shows a notification during the transfer and
     * after it completes. The order's label file name is appended to a carrier-specific folder
     * path, and the carrier is chosen the same way as the logo.
     */
    void downloadShipmentLabel(int position) {
        File pdfFile = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        pdfFile.mkdirs();
        Toast.makeText(mContext, "Download Started", Toast.LENGTH_SHORT).show();

        DownloadManager downloadmanager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request ;
        if(orderList.get(position).getService().equals("DHL"))
            request = new DownloadManager.Request(Uri.parse("https://static.app-host.example/files/mail_service_orders/dhl/shipment_labels/"+orderList.get(position).getShipment_label_url()));
        else
            request = new DownloadManager.Request(Uri.parse("https://static.app-host.example/files/mail_service_orders/fedex/shipment_labels/"+orderList.get(position).getShipment_label_url()));
        request.setDescription("Shipment Label");
        request.setTitle("Shipment Label");
        request.setMimeType("application/pdf");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadmanager.enqueue(request);

    }
}
