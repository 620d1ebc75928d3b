/*
 * Shows recommended university courses as cards in a RecyclerView, with a promotional banner on
 * the second row whose image depends on the list type. onBindViewHolder fills each card from a
 * ModelFinder. Tapping a card opens a bottom sheet whose buttons start the addInterested task,
 * open UniversityPage, or open ViewYocketersApplied with an admits URL. addInterested posts the
 * choice on a background thread and, on success, records it through SessionManagement before
 * showing a toast.
 */
package in.mivinor.gradschoolfinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.univreviews.view.activity.UniversityPage;
import in.mivinor.univreviews.view.activity.ViewYocketersApplied;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterFinderResults extends RecyclerView.Adapter<AdapterFinderResults.ViewHolderSuggestedUnivs> {

    /**
     * Replaced by the list passed to the constructor; the rows read it by position on every bind
     * and click.
     */
    ArrayList<ModelFinder> list = new ArrayList<>();
    Context context;
    /**
     * Position 1 is the second row, so a list with a single item shows no banner.
     */
    int bannerPosition = 1;//Position at which the promotional banner is shown
    String safeBanner = "https://static.gradportal.example/images/Premium+Counselling/premium+module/grad-school-finder-3.png";
    String ambitiousBannerUrl = "https://static.gradportal.example/images/Premium+Counselling/premium+module/grad-school-finder-1.png";
    String moderateBannerUrl = "https://static.gradportal.example/images/Premium+Counselling/premium+module/grad-school-finder-2.png";
    int type; // 1 = ambitious, 2 = moderate, otherwise safe

    public AdapterFinderResults(Context context , ArrayList<ModelFinder> list,int type){
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public AdapterFinderResults.ViewHolderSuggestedUnivs onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderSuggestedUnivs(LayoutInflater.from(context).inflate(R.layout.suggesteduniv_rowitem,
                parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull AdapterFinderResults.ViewHolderSuggestedUnivs holder, int position) {
        ModelFinder item = list.get(position);

        // Resets to 1 when the list has no row at that index. Because the field starts at 1 and
        // nothing in this class changes it, the banner goes on the second row whenever one exists.
        if(list.size() <= bannerPosition){
            bannerPosition=1;
        }

        // Visibility is set in both branches because holders are recycled: a holder that showed
        // the banner must hide it when it is rebound to another row.
        if(position==bannerPosition){
            holder.ivPromationalBanner.setVisibility(View.VISIBLE);
        }else{
            holder.ivPromationalBanner.setVisibility(View.GONE);
        }

        // The image is chosen by the type given to the constructor and is loaded on every bind,
        // including rows where the banner is hidden.
        if(type==1){
            Glide.with(context).load(ambitiousBannerUrl).into(holder.ivPromationalBanner);
        }else if(type==2){
            Glide.with(context).load(moderateBannerUrl).into(holder.ivPromationalBanner);
        }else{
            Glide.with(context).load(safeBanner).into(holder.ivPromationalBanner);
        }

        // parseColor throws on a string it cannot parse. The bottom sheet header below catches
        // that case instead.
        holder.icon.setBackgroundColor(Color.parseColor(item.getColor()));
        holder.title.setText(item.getUnivName());
        // Puts the course name on the first line and the location in small text below it. For
        // example, course "MS", state "CA" and country "USA" render "MS", then a smaller "CA,
        // USA".
        String subtitle = item.getCourse_name()+"<br><small> " + item.getState() + ", " + item.getCountry()+"</small>";
        holder.subTitle.setText(Html.fromHtml(subtitle));
        int avgWorkEx = item.getAvgWorkEx();
        // The label is made visible again and given the text read from the layout on every bind.
        // This undoes the hidden state or the singular "month" that a recycled holder may still
        // carry.
        holder.workExLabel.setVisibility(View.VISIBLE);
        holder.workExLabel.setText(holder.workExLabelText);
        // 0 shows a dash with no unit, and 1 uses the singular unit. Any other value, such as 14,
        // shows "14" with the layout's default label.
        if (avgWorkEx == 0){
            holder.workEx.setText("-");
            holder.workExLabel.setVisibility(View.GONE);
        }
        else if (avgWorkEx == 1){
            holder.workEx.setText(String.valueOf(avgWorkEx));
            holder.workExLabel.setText("month");
        }
        else {
            holder.workEx.setText(String.valueOf(avgWorkEx));
        }

        holder.gre.setText(item.getAvg_gre_score());
        // A CGPA of "-" hides its label, so only the dash is shown.
        if(item.getAvg_cgpa().equals("-"))
            holder.cgpaLabel.setVisibility(View.GONE);
        else
            holder.cgpaLabel.setVisibility(View.VISIBLE);

        holder.cgpa.setText(item.getAvg_cgpa());
        holder.toefl.setText(item.getAvg_toefl_score());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolderSuggestedUnivs extends RecyclerView.ViewHolder{
        TextView title, subTitle, icon;
        TextView gre, toefl, cgpa, workEx, cgpaLabel, workExLabel;
        /**
         * Captured once from the inflated layout so that onBindViewHolder can restore the default
         * unit text after it has been replaced.
         */
        CharSequence workExLabelText;
        LinearLayout itemLayout;
        ImageView ivPromationalBanner;
        public ViewHolderSuggestedUnivs(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.suggested_university_name);
            subTitle = (TextView) itemView.findViewById(R.id.suggested_univ_state);
            icon = (TextView) itemView.findViewById(R.id.suggestionColor);
            gre = (TextView) itemView.findViewById(R.id.gre_score);
            toefl = (TextView) itemView.findViewById(R.id.toefl_score);
            cgpa = (TextView) itemView.findViewById(R.id.ug_score);
            workEx = (TextView) itemView.findViewById(R.id.work_ex);
            workExLabel = (TextView) itemView.findViewById(R.id.work_exp_months);
            workExLabelText = workExLabel.getText();
            cgpaLabel = (TextView) itemView.findViewById(R.id.ug_score_type_discoverProfiles);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            ivPromationalBanner = itemView.findViewById(R.id.ivPromationalBanner);

            // The banner click opens the premium counselling flow, tagged with the
            // "GradSchoolFinder" source.
            ivPromationalBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFunctionsKt.premiumCounsellingBanner(context,"GradSchoolFinder","https://bookings.gradportal.example/#/customer/counselling1");
                }
            });

            itemView.findViewById(R.id.listItemSelectorComparer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so the model
                    // matches the row as it currently stands.
                    int pos = getAdapterPosition();
                    final ModelFinder model = list.get(pos);
                    final BottomSheetDialog dialog = new BottomSheetDialog(context);
                    dialog.setContentView(R.layout.bottomsheet_gsf_action);
                    ((TextView)dialog.findViewById(R.id.univ_name)).setText(model.getUnivName());
                    ((TextView)dialog.findViewById(R.id.course_name)).setText(model.getCourse_name());
                   // If the color string cannot be parsed, the error is printed and the header
                   // keeps its layout background while the sheet still opens.
                   try {
                       dialog.findViewById(R.id.header).setBackgroundColor(Color.parseColor(model.getColor()));
                   }
                   catch(Exception e){
                       e.printStackTrace();
                   }
                    dialog.findViewById(R.id.add_interested).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckNetworkConnection connection = new CheckNetworkConnection(context);
                            // Connectivity is checked before the request starts. When offline the
                            // sheet stays open, so the user can retry from it.
                            if (connection.haveNetworkConnection()) {
                                // Add the selected university for interested application
                                dialog.dismiss();
                                // A new task is created on every click, because an AsyncTask
                                // instance can be executed only once.
                                new AdapterFinderResults.addInterested().execute(String.valueOf(model.getUnivCourseId()));
                            } else {
                                Toast.makeText(context, "NO INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.findViewById(R.id.openUnivPage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, UniversityPage.class);
                            intent.putExtra("univ_id", model.getUniv_id());
                            intent.putExtra("univ_name", model.getUnivName());
                            context.startActivity(intent);
                        }
                    });
                    dialog.findViewById(R.id.viewAdmits).setOnClickListener(new View.OnClickListener() {
                        // Builds the admits URL from the course id. For example, id 57 gives
                        // BASE_URL followed by
                        // "application-statuses/find-admits-rejects/57/2.json", which is passed
                        // with the "Admit" label to ViewYocketersApplied.
                        @Override
                        public void onClick(View v) {   String URL = Urls.BASE_URL +"application-statuses/find-admits-rejects/"
                                + model.getUnivCourseId() + "/2.json";
                            dialog.dismiss();
                            Intent intent = new Intent(context, ViewYocketersApplied.class);
                            intent.putExtra("url", URL);
                            intent.putExtra("statusText", "Admit");
                            // The screen title joins course and university, as in "MS at Example
                            // University".
                            intent.putExtra("univ_name", model.getCourse_name() + " at " + model.getUnivName());
                            context.startActivity(intent);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Posts an interested status for one university course. onPreExecute runs on the main thread,
     * shows a progress dialog and builds the fixed form fields. doInBackground adds the course id
     * and sends the request, and onPostExecute reports the outcome.
     */
    private class addInterested extends AsyncTask<String, Void, Void> {
        /**
         * Both flags start false. saved becomes true only when the response parses and reports
         * success, so any exception leads to the failure toast.
         */
        Boolean serverDown = false, saved = false;
        /**
         * Created when the task is constructed in the click handler, before onPreExecute shows it.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);

        String error = "Something went wrong";
        String url;
        String univCourseId;
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Saving");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            SessionManagement session = new SessionManagement(context);
            nameValuePairs.add(new BasicNameValuePair("user_id", session.getUserId()));
            // The status is fixed at "4" for this action, and the comments field is sent empty.
            nameValuePairs.add(new BasicNameValuePair("status", "4"));
            nameValuePairs.add(new BasicNameValuePair("comments", ""));
            url = Urls.BASE_URL+"application-statuses/edit.json";
        }

        @Override
        protected Void doInBackground(String... params) {
            // The course id arrives as the single execute argument. It is added after the three
            // fields from onPreExecute, so the form holds four pairs.
            nameValuePairs.add(new BasicNameValuePair("university_course_id", params[0]));
            univCourseId = params[0];
            try {
                JSONObject jsonObject = new JsonParser(context).getJSONFromUrl(url,
                        nameValuePairs);
                // A null response counts as the server being down. A response lacking the
                // applicationStatus object throws and is caught, which leaves saved false.
                if (jsonObject != null) {
                    Log.v("Response", "" + jsonObject.toString());
                    saved = jsonObject.getJSONObject("applicationStatus").getBoolean("saved");
                    error = jsonObject.getJSONObject("applicationStatus").getString("error");
                } else {
                    serverDown = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // A down server and an unsaved result both end in the same retry toast. Only a success
            // records in the session that an application was added.
            if (!serverDown) {
                if (saved) {
                    SessionManagement sessionManagement = new SessionManagement(context);
                    sessionManagement.setUnivApplicationsAdded(true);
                    Toast.makeText(context, "Great! You will receive updates for this university", Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

}
