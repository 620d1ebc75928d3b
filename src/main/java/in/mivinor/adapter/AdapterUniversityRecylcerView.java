/*
 * Renders UniversityRowItem entries as rows with the university name, a "state, country" subtitle
 * and the name's first letter as an icon. A tap acts only when a network connection exists at that
 * moment. Then the type value picks the action: 0 opens UniversityPage, 1 opens
 * SelectCourseAndStatus, and 2 returns the chosen university as the activity's result and closes
 * it. Without a connection a toast is shown, unless the type is -1.
 */
package in.mivinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.home.SelectCourseAndStatus;
import in.mivinor.model.UniversityRowItem;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.univreviews.view.activity.UniversityPage;

import java.util.List;

/**
 * Adapter to render UniversityRowItem in RecyclerView
 */
public class AdapterUniversityRecylcerView extends RecyclerView.Adapter<AdapterUniversityRecylcerView.UnivViewHolder>{

    private List<UniversityRowItem> mList;
    private Context ct;
    String univName;
    int univID;
    /**
     * Defaults to 0, so the two-argument constructor gives rows that open the university page.
     */
    int type = 0;

    public AdapterUniversityRecylcerView(Context ct, List<UniversityRowItem> mList){
        this.ct = ct;
        this.mList = mList;
    }

    /**
     * With type 2 the context must be an Activity, because the click handler casts it to return a
     * result.
     */
    public AdapterUniversityRecylcerView(Context ct, List<UniversityRowItem> mList, int type){
        this.ct = ct;
        this.mList = mList;
        this.type = type;
    }

    @Override
    public UnivViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ct).inflate(R.layout.university_list_item, parent, false);
        return new UnivViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UnivViewHolder holder, int position) {
        // Final so the click listener can capture this row's item.
        final UniversityRowItem rowItem = mList.get(position);
        // univName and univID are shared by all rows and overwritten on every bind, so the click
        // handler re-reads them from rowItem.
        univName = rowItem.getUniv_list1();
        univID = rowItem.getUnivID();

        holder.title.setText(univName);
        holder.subTitle.setText(rowItem.getUnivState() + ", " + rowItem.getUnivCountry());
        // Requires a non-empty university name, or substring throws while binding. Unlike the
        // filter adapter, the letter is not lower-cased.
        String s = rowItem.getUniv_list1().substring (0, 1);
        holder.icon.setText(s);

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked at tap time rather than bind time, so rows can still be
                // shown offline.
                if (new CheckNetworkConnection(ct).haveNetworkConnection()) {
                    // Type 1 passes id, name and the same "state, country" region string that the
                    // row shows to SelectCourseAndStatus.
                    if(type == 1){
                        univID = rowItem.getUnivID();
                        univName = rowItem.getUniv_list1();
                        Intent intent = new Intent(ct, SelectCourseAndStatus.class);
                        intent.putExtra("univ_id", univID);
                        intent.putExtra("univ_name", univName);
                        intent.putExtra("univ_region", rowItem.getUnivState() + ", " + rowItem.getUnivCountry());
                        ct.startActivity(intent);
                    }else if (type == 0){
                        univID = rowItem.getUnivID();
                        univName = rowItem.getUniv_list1();
                        String region = rowItem.getUnivState() + ", " + rowItem.getUnivCountry();
                        Intent intent = new Intent(ct, UniversityPage.class);
                        intent.putExtra("univ_id", univID);
                        intent.putExtra("univ_name", univName);
                        intent.putExtra("univ_region", region);
                        ct.startActivity(intent);
                    }else if (type == 2){
                        univID = rowItem.getUnivID();
                        univName = rowItem.getUniv_list1();
                        Activity activity = (Activity) ct;
                        Intent output = new Intent();
                        output.putExtra("dream_univ_id", univID);
                        output.putExtra("dream_univ_name", univName);
                        activity.setResult(Activity.RESULT_OK, output);
                        activity.finish();
                        // Called right after finish, this applies the slide animations to the
                        // closing transition.
                        activity.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                    }
                }else{
                    // Type -1 stays silent offline. Any type outside 0 to 2, for example 3, does
                    // nothing online and still shows the toast offline.
                    if(type != -1){
                        Toast.makeText(ct, "Oops! no internet connection found", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class UnivViewHolder extends RecyclerView.ViewHolder{

        View clickLayout;
        TextView title, subTitle, icon;
        public UnivViewHolder(View view){
            super(view);
            // The tap target is the listItemSelector view, while the other ids fill the text
            // fields of the shared university_list_item layout.
            clickLayout = view.findViewById(R.id.listItemSelector);
            title = (TextView)view.findViewById(R.id.university_name);
            subTitle = (TextView)view.findViewById(R.id.univ_state);
            icon = (TextView)view.findViewById(R.id.init_icon);
        }
    }

}
