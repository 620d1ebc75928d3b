/*
 * Shows a list of addresses as rows with single-choice radio buttons and remembers which row the
 * user picked. A click on either the row or its radio button stores the row position and copies
 * that item's address text and city id into fields. It then rebinds every row, so onBindViewHolder
 * checks only the stored position. Callers read the choice afterwards through isChecked,
 * getAddress and getId.
 */
package in.mivinor.transcript.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.transcript.model.AddressModel;

import java.util.ArrayList;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView addressText;
        RadioButton radioButton;

        public ViewHolder(View v) {
            super(v);
            addressText = v.findViewById(R.id.address);
            radioButton = v.findViewById(R.id.radio_button);

            View.OnClickListener rowClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedItem = getAdapterPosition();
                    // Rebinding the whole range clears the check on the previously chosen row,
                    // because each bind sets its radio button from mSelectedItem.
                    notifyItemRangeChanged(0, mAddressesList.size());
                    selectedAddressText = mAddressesList.get(getAdapterPosition()).getAddress();
                    id = mAddressesList.get(getAdapterPosition()).getCity_id();
                    Log.v("adapter",id);
                }
            };
            v.setOnClickListener(rowClickListener);
            radioButton.setOnClickListener(rowClickListener);
        }
    }

    ArrayList<AddressModel> mAddressesList;
    /**
     * The value -1 means no row has been chosen yet, and isChecked tests against it.
     */
    public int mSelectedItem = -1;
    Context mContext;
    String selectedAddressText;
    String id;


    /**
     * Leaves the list null, so getItemCount reports zero rows.
     */
    public AddressesAdapter() {

    }

    public AddressesAdapter(Context mContext, ArrayList<AddressModel> mAddressesList) {
        this.mAddressesList = mAddressesList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.radioButton.setChecked(position == mSelectedItem);
        holder.addressText.setText(mAddressesList.get(position).getAddress());

    }

    @Override
    public int getItemCount() {
        if (mAddressesList == null) {
            return 0;
        } else {
            return mAddressesList.size();
        }
    }

    public boolean isChecked() {
        return mSelectedItem != -1;
    }

    /**
     * This getter and getId return null until a row has been clicked.
     */
    public String getAddress() {
        return selectedAddressText;
    }
    public String getId() {
        Log.v("function", String.valueOf(id));
        return id;
    }


}
