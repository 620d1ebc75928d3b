/*
 * Shows WorkExModel entries as cards with company and city, position, a colour-coded type, dates
 * and an optional description. In edit mode, the edit icon opens a popup menu. Delete checks the
 * network and starts deleteWorkExperience, which calls the server, removes the entry from the list
 * shared with the caller, refreshes the adapter and updates the session counts. Edit starts
 * AddWorkExp for a result with the model attached, so the context must be an Activity.
 */
package in.mivinor.editprofile.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.editprofile.model.WorkExModel;
import in.mivinor.editprofile.view.AddWorkExp;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AdapterWorkExperience extends RecyclerView.Adapter<AdapterWorkExperience.myViewHolder> {
    /**
     * The list is held by reference, so deletions also change the caller's list.
     */
    ArrayList<WorkExModel> list = new ArrayList<>();
    private Context context;
    private Boolean allowEdit = false;

    public AdapterWorkExperience(Context context, ArrayList<WorkExModel> list, Boolean allowEdit) {
        this.context = context;
        this.list = list;
        this.allowEdit = allowEdit;
    }


    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.work_ex_card, parent, false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHolder holder, int i) {
        // The model and index are copied into finals so the anonymous listeners below can use
        // their bind-time values.
        final WorkExModel model = list.get(i);
        final int position = i;
        if (allowEdit) {
            // In edit mode the description is cut to one line.
            holder.descText.setMaxLines(1);
            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(view.getContext(), view);
                    popup.inflate(R.menu.menu_edit_workex);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.delete) {
                                CheckNetworkConnection connection = new CheckNetworkConnection(context);
                                if (connection.haveNetworkConnection()) {
                                    // Passes the entry id and its bind-time index; the task
                                    // removes that index when the server confirms.
                                    new deleteWorkExperience().execute(model.getId(), position);
                                } else {
                                    Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
                                }
                            } else if (item.getItemId() == R.id.edit) {
                                // The result comes back to the hosting activity with request code
                                // 1. The model travels as an extra, which requires WorkExModel to
                                // be Serializable or Parcelable.
                                Intent i = new Intent(context, AddWorkExp.class);
                                i.putExtra("fromEdit", true);
                                i.putExtra("details", model);
                                ((Activity) context).startActivityForResult(i, 1);
                            }


                            // Returning false reports the menu click as not consumed by this
                            // listener.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        } else {
            // Read-only mode hides the edit icon, so the popup cannot be opened.
            holder.editIcon.setVisibility(View.GONE);
        }

        // Displays "Company, City".
        holder.companyNameText.setText(model.getCompanyName() + ", " + model.getCityName());
        holder.positionText.setText(model.getPosition());
        holder.typeText.setText(model.getTypeText());
        // Types 1, 2 and 3 get green, yellow and blue text. Any other type keeps the colour the
        // view already has.
        switch (model.getType()) {
            case 1:
                holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.green_500));
                break;
            case 2:
                holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.yellow_700));
                break;
            case 3:
                holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.blue_500));
                break;
        }

        // The description is hidden when it is empty or is the literal text "null". getDescription
        // must return non-null here.
        if (model.getDescription().isEmpty() || model.getDescription().equals("null")) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(model.getDescription());
        }
        // An empty end date marks the current job: start S gives "Currently working here from S",
        // while start S and end E give "S to E".
        if (model.getEndDate().isEmpty()) {
            holder.durationText.setText("Currently working here from " + model.getStartDate());
        } else {
            holder.durationText.setText(model.getStartDate() + " to " + model.getEndDate());

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameText, positionText, typeText, durationText, descText;
        View editIcon, clickLayout;

        public myViewHolder(@NonNull View viewGroup) {
            super(viewGroup);
            clickLayout = viewGroup.findViewById(R.id.clickLayout);
            editIcon = viewGroup.findViewById(R.id.edit_icon);
            companyNameText = viewGroup.findViewById(R.id.company_name);
            positionText = viewGroup.findViewById(R.id.job_position);
            typeText = viewGroup.findViewById(R.id.job_type_text);
            durationText = viewGroup.findViewById(R.id.job_duration);
            descText = viewGroup.findViewById(R.id.job_description);
        }
    }

    /**
     * Runs as execute(experienceId, position), following the same three-outcome flow as the skills
     * delete task but against the work-experience endpoint.
     */
    public class deleteWorkExperience extends AsyncTask<Integer, Void, Boolean> {

        String url = "";
        Boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(context);
        int position = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With the id appended in doInBackground, id 7 gives BASE_URL +
            // "workExperiences/delete/7.json".
            url = Urls.BASE_URL + "workExperiences/delete/";
            progressDialog.setMessage("Deleting");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            try {
                url = url + params[0] + ".json";
                position = params[1];
                Log.d("Delete work", " link - " + url);
                JSONObject json = new JsonParser(context).getJSONFromUrl(url, nameValuePairs);
                if (json == null) {
                    serverDown = true;
                    return false;
                }
                Log.d("Deleting ", "Response - " + json.toString());
                // Expects {"workExperience":{"deleted":true}}. A missing key throws, is caught,
                // and yields false, which shows "Could not be deleted".
                JSONObject jsonWorkEx = json.getJSONObject("workExperience");
                return jsonWorkEx.getBoolean("deleted");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            progressDialog.dismiss();
            String msg;

            if (serverDown) {
                msg = "Something went wrong! Please try again";
            } else if (b) {
                // Removes by index and rebinds every row, so the positions captured by the click
                // handlers are refreshed.
                list.remove(position);
                notifyDataSetChanged();
                // The stored work-experience count follows the list size, and the added flag is
                // cleared when the list becomes empty.
                SessionManagement sm = new SessionManagement(context);
                sm.setWorkExCount(list.size());
                if (list.size() == 0) {
                    sm.setIsWorkAdded(false);
                }
                msg = "Deleted successfully";
            } else {
                msg = "Could not be deleted";
            }

            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();


        }
    }


}
