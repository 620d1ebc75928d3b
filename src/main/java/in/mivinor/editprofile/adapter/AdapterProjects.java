/*
 * Binds ProjectModel entries to project_card views for three kinds chosen by type. Type 1 shows
 * duration, team size and an optional link; type 2 shows the paper level; type 3 hides both detail
 * layouts. When allowEdit is true, the edit icon opens a popup. Its edit item starts AddProjects,
 * AddPaper or AddExtraCurricular for result from the hosting activity. Its delete item runs
 * deleteProject, which calls the server, removes the row from the caller's list, updates the
 * counts in SessionManagement, and for papers sends the new highest level through
 * SendHighestPaperLevel.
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

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.editprofile.SendHighestPaperLevel;
import in.mivinor.editprofile.model.ProjectModel;
import in.mivinor.editprofile.view.AddExtraCurricular;
import in.mivinor.editprofile.view.AddPaper;
import in.mivinor.editprofile.view.AddProjects;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AdapterProjects extends RecyclerView.Adapter<AdapterProjects.myViewHolder> {

    private Context context;
    /**
     * Set to the caller's ArrayList reference in the constructor, so a delete here also removes
     * the item from the caller's list.
     */
    ArrayList<ProjectModel> list = new ArrayList<>();
    /**
     * Chooses the detail layout, the edit screen and which session count a delete updates: 1, 2 or
     * 3.
     */
    private int type = 1;
    private Boolean allowEdit = false;

    public AdapterProjects(Context ctx, ArrayList<ProjectModel> dataList, int type, Boolean allowEdit) {
        context = ctx;
        list = dataList;
        this.type = type;
        this.allowEdit = allowEdit;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv, descTv, durationTv, teamSizeTv, publicationLevelTv, projectLinkTv;
        View editIcon, paper_layout, project_layout;

        public myViewHolder(View itemView) {
            super(itemView);

            editIcon = itemView.findViewById(R.id.edit_icon);
            titleTv = itemView.findViewById(R.id.title);
            descTv = itemView.findViewById(R.id.description);
            durationTv = itemView.findViewById(R.id.duration);
            teamSizeTv = itemView.findViewById(R.id.team_size);
            projectLinkTv = itemView.findViewById(R.id.project_link);
            publicationLevelTv = itemView.findViewById(R.id.level);
            paper_layout = itemView.findViewById(R.id.paper_layout);
            project_layout = itemView.findViewById(R.id.project_layout);
        }
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myViewHolder(LayoutInflater.from(context).inflate(R.layout.project_card, parent, false));
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {
        final ProjectModel model = list.get(position);

        holder.titleTv.setText(model.getTitle());
        // The description must not be null; an empty one hides the view.
        if (model.getDesc().isEmpty())
            holder.descTv.setVisibility(View.GONE);
        else {
            // Visibility is set in both branches because recycled holders may arrive hidden from
            // an earlier item.
            holder.descTv.setVisibility(View.VISIBLE);
            holder.descTv.setText(model.getDesc());
        }

        // Any type other than 1 hides the project details; only type 2 then shows the paper
        // layout, so type 3 shows neither.
        if (type != 1) {
            holder.project_layout.setVisibility(View.GONE);
            if (type == 2) {
                holder.paper_layout.setVisibility(View.VISIBLE);
                int level = model.getPaper_level();
                // Levels 1, 2 and 3 map to the local, national and international strings; any
                // other value sets no text.
                switch (level) {
                    case 1:
                        holder.publicationLevelTv.setText(context.getString(R.string.paper_local));
                        break;
                    case 2:
                        holder.publicationLevelTv.setText(context.getString(R.string.paper_national));
                        break;
                    case 3:
                        holder.publicationLevelTv.setText(context.getString(R.string.paper_international));
                        break;
                }
            }
        } else {
            // For example, 0 gives "NA", 1 gives "1 month" and 6 gives "6 months"; team size below
            // follows the same pattern.
            int duration = model.getDuration();
            if (duration == 0)
                holder.durationTv.setText("NA");
            else if (duration == 1)
                holder.durationTv.setText("1 month");
            else
                holder.durationTv.setText(duration + " months");
            int teamSize = model.getTeam_size();
            if (teamSize == 0)
                holder.teamSizeTv.setText("NA");
            else if (teamSize == 1)
                holder.teamSizeTv.setText("1 team member");
            else
                holder.teamSizeTv.setText(teamSize + " team members");

            // A link row appears only for a non-null, non-empty URL, shown as "URL: " followed by
            // the value.
            if (model.getUrl() != null && !model.getUrl().isEmpty()) {
                holder.projectLinkTv.setVisibility(View.VISIBLE);
                holder.projectLinkTv.setText("URL: " + model.getUrl());
            } else {
                holder.projectLinkTv.setVisibility(View.GONE);
            }
        }
        if (allowEdit) {
            // A new listener is set on each bind, capturing this row's model and position for the
            // popup actions.
            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.menu_edit_workex);

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            if (item.getItemId() == R.id.delete) {
                                //do delete operation

                                CheckNetworkConnection check = new CheckNetworkConnection(context);
                                if (check.haveNetworkConnection()) {
                                    // The server id becomes params[0] and the bound position
                                    // becomes params[1] of the task.
                                    new deleteProject().execute(Integer.valueOf(model.getId()), position);
                                } else {
                                    Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
                                }
                            }
                            else if (item.getItemId() == R.id.edit) {

                                // Defaults to the project editor; types 2 and 3 replace it with
                                // the paper or extra-curricular editor.
                                Intent intent = new Intent(context, AddProjects.class);
                                if (type == 2)
                                    intent = new Intent(context, AddPaper.class);
                                else if (type == 3)
                                    intent = new Intent(context, AddExtraCurricular.class);

                                intent.putExtra("fromEdit", true);
                                intent.putExtra("details", model);
                                ((Activity) context).startActivityForResult(intent, 1);
                            }
                            return false;
                        }
                    });

                    popup.show();
                }
            });
        } else holder.editIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Deletes one item on the server, then updates the list, the session counts and the user with
     * a toast.
     */
    private class deleteProject extends AsyncTask<Integer, Void, Boolean> {

        String url = "";
        Boolean serverDown = false;
        int position = -1;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        /**
         * Built with the adapter context when the task object is created, and shown in
         * onPreExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Completed in doInBackground; for id 42 it becomes BASE_URL +
            // "projects/delete/42.json".
            url = Urls.BASE_URL + "projects/delete/";
            progressDialog.setMessage("Deleting");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Boolean deleted = false;
            try {

                url += params[0] + ".json";
                position = params[1];
                Log.d("Delete project", " link - " + url);
                // Sent with an empty parameter list; the reply's project.deleted decides success.
                JSONObject obj = new JsonParser(context).getJSONFromUrl(url, nameValuePairs);
                if (obj != null) {
                    Log.d("Deleting ", "Response - " + obj.toString());
                    JSONObject project = obj.getJSONObject("project");
                    // If parsing throws, deleted stays false and serverDown stays false, so the
                    // user sees "Could not be deleted".
                    deleted = project.getBoolean("deleted");
                } else
                    serverDown = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            super.onPostExecute(deleted);

            progressDialog.dismiss();
            String message = "";

            if (serverDown) {
                message = "Something went wrong! Please try again";
            } else {
                if (deleted) {
                    // Removes the position captured when the row was bound, then redraws the whole
                    // list.
                    list.remove(position);
                    notifyDataSetChanged();
                    SessionManagement sessionManagement = new SessionManagement(context);
                    // Each kind stores its remaining count, and its "added" flag is cleared once
                    // the list is empty.
                    if (type == 1) {
                        sessionManagement.setProjectsCount(list.size());
                        if (list.size() == 0)
                            sessionManagement.setIsProjectAdded(false);
                    } else if (type == 2) {
                        sessionManagement.setPapersCount(list.size());
                        if (list.size() == 0)
                            sessionManagement.setIsPaperAdded(false);

                        //updating the server here for TPP Key
                        SendHighestPaperLevel sendHighestPaperLevel = new SendHighestPaperLevel(context);
                        // After a paper is removed, the highest paper level is computed again from
                        // the server and saved.
                        sendHighestPaperLevel.NotifyServer();

                    } else if (type == 3) {
                        sessionManagement.setExtraCurricularCount(list.size());
                        if (list.size() == 0)
                            sessionManagement.setIsExtraCurricularAdded(false);
                    }
                    message = "Deleted successfully";
                } else {
                    message = "Could not be deleted";
                }
            }

            // One toast reports the outcome: failure to reach the server, success, or refusal.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
