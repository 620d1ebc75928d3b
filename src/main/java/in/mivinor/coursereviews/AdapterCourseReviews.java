/*
 * Feeds a RecyclerView one flat list built from a course description and two university lists. The
 * description sits at position 0 and a header at 1. The best universities start at 2, followed by
 * a second header and then the average universities. getItemViewType, onCreateViewHolder and
 * onBindViewHolder each pick their branch from the same arithmetic on the best-list size, so they
 * must stay in step. Tapping a university row opens UniversityPage with that university's id and
 * name.
 */
package in.mivinor.coursereviews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.univreviews.view.activity.UniversityPage;

import java.util.List;

public class AdapterCourseReviews extends RecyclerView.Adapter<AdapterCourseReviews.myViewHolder> {
    /**
     * Used both as the inflation context and to launch UniversityPage with a slide transition.
     */
    Activity activity;
    private List<UnivModel> bestUnivslist, avgUnivslist;
    private String desc;

    public AdapterCourseReviews(Activity activity, List<UnivModel> bestUnivs, List<UnivModel> avgUnivs, String description) {
        this.activity = activity;
        this.bestUnivslist = bestUnivs;
        this.avgUnivslist = avgUnivs;
        this.desc = description;

    }

    @Override
    public AdapterCourseReviews.myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        android.view.View view;
        // View type 0 is a university row, 1 is the description and anything else (2) is a header,
        // matching the numbers returned by getItemViewType.
        if (viewType == 0) {
            view = LayoutInflater.from(activity).inflate(R.layout.course_review_univ, parent, false);
            return new myViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.course_review_desc, parent, false);
            return new myViewHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.course_header, parent, false);
            return new myViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(AdapterCourseReviews.myViewHolder holder, int position) {
        if (position == 0) {
            // org.json turns a JSON null into the text "null", so that value and an empty string
            // both hide the WebView instead of rendering it.
            if(desc.equals("null") || desc.isEmpty()){
                holder.webView.setVisibility(android.view.View.GONE);
            }else {
                // getColor returns an ARGB int, and toHexString gives eight hex digits for an
                // opaque colour; substring(2) drops the alpha pair, so 0xFF112233 becomes
                // "ff112233" and then "112233".
                String head = "<html><head><style type=\"text/css\">\n@font-face {\n    font-family: MyFont;\n    src: url( fonts/muli_regular.ttf)\n}\nbody {\n    font-family: MyFont;\n    font-size: medium;\n}\n</style></head><body><font color=" + "\"#" + Integer.toHexString(ContextCompat.getColor(activity,R.color.grey_700)).substring(2) + "\"" + ">";
                String tail = "</font></body></html>";
                String text = head + desc + tail;
                // The asset base URL lets the relative font path fonts/muli_regular.ttf resolve
                // inside the app's assets folder.
                holder.webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", "");
            }
        } else if (position == 1) {
            holder.headerTv.setText("Best when done from");
        } else if (position > 1 && position < bestUnivslist.size() + 2) {
            final UnivModel row_item = bestUnivslist.get(position - 2);
            holder.univNameTv.setText(row_item.getName());
            holder.clickLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Intent intent = new Intent(activity, UniversityPage.class);
                    // The model keeps the id as a string, so it is parsed to an Integer before
                    // going into the intent.
                    intent.putExtra("univ_id", Integer.valueOf(row_item.getId()));
                    intent.putExtra("univ_name", row_item.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                }
            });

        } else if (position == bestUnivslist.size() + 2) {
            holder.headerTv.setText("Average profiles can aim for");
        } else {

            // Average rows start after the second header; with 3 best rows, position 6 maps to
            // index 6-(3+3) = 0 and position 7 to index 1.
            final UnivModel row_item = avgUnivslist.get(position - (bestUnivslist.size() + 3));
            holder.univNameTv.setText(row_item.getName());
            holder.clickLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Intent intent = new Intent(activity, UniversityPage.class);
                    intent.putExtra("univ_id", Integer.valueOf(row_item.getId()));
                    intent.putExtra("univ_name", row_item.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed slots (the description and two headers) plus every university: 3 best and 2
        // average give 8. Both headers still show when a list is empty.
        return bestUnivslist.size() + avgUnivslist.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (position == 1 || position == bestUnivslist.size() + 2) {
            return 2;
        }else
        return 0;
    }

    /**
     * One holder class serves all three layouts. findViewById returns null for ids absent from the
     * inflated layout, so onBindViewHolder may only touch the fields of the position's own view
     * type.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        WebView webView;
        View clickLayout;
        TextView univNameTv;
        TextView headerTv;

        public myViewHolder(View view) {
            super(view);
            webView = (WebView) view.findViewById(R.id.description_webview);
            clickLayout = view.findViewById(R.id.clickLayout);
            univNameTv = (TextView) view.findViewById(R.id.univ_name);
            headerTv = (TextView) view.findViewById(R.id.text);
        }
    }
}
