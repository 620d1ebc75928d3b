/*
 * Shows a list of skills in a RecyclerView, grouped by the subtitle (the level text), and lets the
 * user delete a skill when editing is allowed. getItemViewType uses the header layout for the
 * first row of each run of equal subtitles and the plain item layout for the rest;
 * onBindViewHolder fills either kind the same way. In edit mode, a delete click checks the network
 * and starts a deleteSkill task with the skill id and row position. On success the task removes
 * the row from the list it shares with the caller, refreshes the adapter, asks the hosting
 * SkillsList activity to recount, and updates the session's skill count.
 */
package in.mivinor.editprofile.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.editprofile.model.SearchModel;
import in.mivinor.editprofile.view.SkillsList;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AdapterSkills extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. getItemViewType returns one of these, and onCreateViewHolder picks the
     * layout from it.
     */
    private static int VIEW_ITEM = 1, VIEW_HEADER = 0;
    private Context context;
    private ArrayList<SearchModel> list = new ArrayList<>();
    /**
     * When true, the delete icons get click handlers; when false, they are hidden and the level
     * icon moves to the right edge.
     */
    private Boolean allowEdit = false;

    public AdapterSkills(Context context, ArrayList<SearchModel> list, Boolean allowEdit) {
        this.context = context;
        // The caller's list is kept by reference, so a successful delete removes the entry from
        // the caller's own list too.
        this.list = list;
        this.allowEdit = allowEdit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any value other than VIEW_ITEM falls through to the header layout.
        if (viewType == VIEW_ITEM) {
            View v = inflater.inflate(R.layout.list_item_skill_card, parent, false);
            return new SkillItemViewHolder(v);

        } else {//viewType==VIEW_HEADER
            View v = inflater.inflate(R.layout.list_item_skill_card_header, parent, false);
            return new SkillHeaderViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header rows also carry a skill; they show the level name above that skill's own title
        // and level.
        final SearchModel model = list.get(position);

        if (holder instanceof SkillHeaderViewHolder) {
            SkillHeaderViewHolder holderNew = (SkillHeaderViewHolder) holder;
            // The header text is the level itself, so the first "Expert" row shows "Expert" as its
            // heading.
            holderNew.headerTv.setText(model.getSubtitle());
            holderNew.titleTv.setText(model.getTitle());
            holderNew.levelTv.setText(model.getSubtitle());

            // Maps the level text to icon levels 3, 2 and 1. Any other text leaves the icon's text
            // unchanged. The subtitle must be non-null, because a switch on a null String throws.
            switch (model.getSubtitle()) {
                case "Expert":
                    setSkillLevelIcon(3, holderNew.skillIcon);
                    break;
                case "Intermediate":
                    setSkillLevelIcon(2, holderNew.skillIcon);
                    break;
                case "Beginner":
                    setSkillLevelIcon(1, holderNew.skillIcon);
                    break;
            }

            // The position captured here is the one from bind time. deleteSkill uses it to remove
            // that index once the server confirms.
            if (allowEdit) {
                holderNew.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckNetworkConnection connection = new CheckNetworkConnection(context);
                        if (connection.haveNetworkConnection()) {
                            new deleteSkill().execute(model.getId(), position);
                        } else {
                            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // addRule changes the existing params object in place; setLayoutParams then
                // applies it so the icon takes the space left by the hidden delete icon.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holderNew.skillIcon.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holderNew.skillIcon.setLayoutParams(params);
                holderNew.deleteIcon.setVisibility(View.GONE);
            }

        }
        // Item rows are bound the same way as header rows, except that they have no heading text.
        if (holder instanceof SkillItemViewHolder) {
            SkillItemViewHolder holderNew = (SkillItemViewHolder) holder;


            holderNew.titleTv.setText(model.getTitle());
            holderNew.levelTv.setText(model.getSubtitle());

            switch (model.getSubtitle()) {
                case "Expert":
                    setSkillLevelIcon(3, holderNew.skillIcon);
                    break;
                case "Intermediate":
                    setSkillLevelIcon(2, holderNew.skillIcon);
                    break;
                case "Beginner":
                    setSkillLevelIcon(1, holderNew.skillIcon);
                    break;
            }


            if (allowEdit) {
                holderNew.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckNetworkConnection connection = new CheckNetworkConnection(context);
                        if (connection.haveNetworkConnection()) {
                            new deleteSkill().execute(model.getId(), position);
                        } else {
                            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holderNew.skillIcon.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holderNew.skillIcon.setLayoutParams(params);
                holderNew.deleteIcon.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Runs as execute(skillId, position). Per-run state lives in instance fields, and each click
     * creates a new instance because an AsyncTask can be executed only once.
     */
    public class deleteSkill extends AsyncTask<Integer, Void, Boolean> {

        String url = "";
        Boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        /**
         * Created when the task is constructed, on the thread that builds it, using the adapter's
         * context.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);
        /**
         * Stays -1 until doInBackground stores params[1]; onPostExecute reads it to remove the
         * row.
         */
        int position = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The URL is built in two steps: the path here, then the id and ".json" in
            // doInBackground. For example, id 42 gives BASE_URL + "usersSkills/delete/42.json".
            url = Urls.BASE_URL + "usersSkills/delete/";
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
                // Sends an empty parameter list. A null response sets serverDown, which leads to
                // the generic error message.
                JSONObject json = new JsonParser(context).getJSONFromUrl(url, nameValuePairs);
                if (json == null) {
                    serverDown = true;
                    return false;
                }
                Log.d("Deleting ", "Response - " + json.toString());
                // Expects a response shaped like {"usersSkill":{"deleted":true}}. A missing key
                // throws, the exception is caught, and the task returns false with serverDown
                // still false, so the user sees "Could not be deleted".
                JSONObject jsonUserSkill = json.getJSONObject("usersSkill");
                return jsonUserSkill.getBoolean("deleted");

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

            // There are three outcomes: no response, confirmed deletion, or refusal or parse
            // failure.
            if (serverDown) {
                msg = "Something went wrong! Please try again";
            } else if (b) {
                // remove(int) drops the entry at that index. notifyDataSetChanged then rebinds
                // every row, so the header grouping and the positions captured by the click
                // handlers are computed again.
                list.remove(position);
                notifyDataSetChanged();
                // The context must be a SkillsList activity, or this cast throws
                // ClassCastException.
                SkillsList skillsList = (SkillsList) context;
                skillsList.setCountsOfAllSkills(list);

                // The stored skill count follows the list size, and the skill-added flag is
                // cleared once the last skill is gone.
                SessionManagement sm = new SessionManagement(context);
                sm.setSkillsCount(list.size());
                if (list.size() == 0) {
                    sm.setIsSkillAdded(false);
                }
                msg = "Deleted successfully";
            } else {
                msg = "Could not be deleted";
            }

            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();


        }
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? VIEW_HEADER : AdapterSkills.VIEW_ITEM;
    }

    // A header is shown whenever the skill level differs from the previous one
    private boolean isPositionHeader(int position) {
        // This assumes entries with the same subtitle sit next to each other. For example,
        // subtitles [Expert, Expert, Beginner] give headers at positions 0 and 2 only, while
        // [Expert, Beginner, Expert] gives a header on every row.
        return position == 0 || !list.get(position - 1).getSubtitle().equals(list.get(position).getSubtitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holder for non-header rows. It looks up its views once, when the row is created.
     */
    public static class SkillItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView levelTv;
        View deleteIcon;
        TextView skillIcon;

        public SkillItemViewHolder(View v) {
            super(v);

            titleTv = (TextView) v.findViewById(R.id.skill_name_text);
            levelTv = (TextView) v.findViewById(R.id.skill_level);
            deleteIcon = v.findViewById(R.id.delete);
            skillIcon = (TextView) v.findViewById(R.id.row_skill_icon);
        }
    }

    /**
     * Same views as the item holder plus headerTv, matching the header layout.
     */
    public static class SkillHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTv;
        TextView titleTv;
        TextView levelTv;
        View deleteIcon;
        TextView skillIcon;

        SkillHeaderViewHolder(View v) {
            super(v);
            titleTv = (TextView) v.findViewById(R.id.skill_name_text);
            levelTv = (TextView) v.findViewById(R.id.skill_level);
            deleteIcon = v.findViewById(R.id.delete);
            skillIcon = (TextView) v.findViewById(R.id.row_skill_icon);
            headerTv = (TextView) v.findViewById(R.id.headerTv);
        }
    }

    /**
     * Takes the level number 3, 2 or 1 and shows the matching icon string resource. Other numbers
     * leave the text as it was.
     */
    private void setSkillLevelIcon(int type, TextView skillIcon) {
        switch (type) {
            case 3:
                skillIcon.setText(context.getString(R.string.skill_level_expert_icon));
                break;

            case 2:
                skillIcon.setText(context.getString(R.string.skill_level_intermediate_icon));
                break;

            case 1:
                skillIcon.setText(context.getString(R.string.skill_level_beginner_icon));
                break;
        }
    }
}
