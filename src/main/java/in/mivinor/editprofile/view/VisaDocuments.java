/*
 * Shows a list of document names passed in by the launching intent. onCreate takes the names and
 * their ids from the intent extras, then hands only the names to AdapterVisaDocuments on a
 * vertical RecyclerView. The inner list adapter and view holder read the same docsList field, so
 * they see whatever list onCreate assigned.
 */
package in.mivinor.editprofile.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.editprofile.adapter.AdapterVisaDocuments;

import java.util.ArrayList;

public class VisaDocuments extends AppCompatActivity {

    /**
     * Both lists start empty but are replaced in onCreate by what the intent carries.
     * getStringArrayListExtra returns null when the extra is absent, and that null would then
     * reach the adapter.
     */
    ArrayList<String> docsList = new ArrayList<String>();
    ArrayList<Integer> docsIdList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_documents);

        Intent intent = getIntent();

        docsList = intent.getStringArrayListExtra("docslist");
        docsIdList = intent.getIntegerArrayListExtra("docsidlist");

        RecyclerView rvDocs = findViewById(R.id.lvDocs);
        rvDocs.setLayoutManager(new LinearLayoutManager(this));
        rvDocs.setAdapter(new AdapterVisaDocuments(docsList, this));

    }

    /**
     * Feeds a list widget straight from docsList. The row id is just the position, so ids shift
     * whenever the list changes.
     */
    public class DocsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return docsList.size();
        }

        @Override
        public Object getItem(int position) {
            return docsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater.from(VisaDocuments.this));
            DocsViewHolder visaViewHolder;

            // A row is inflated only when there is no view to recycle, and its holder is kept in
            // the view's tag, so recycled rows skip the findViewById lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.visa_docs_list_item, null);
                visaViewHolder = new DocsViewHolder(view);
                view.setTag(visaViewHolder);
            } else {
                visaViewHolder = (DocsViewHolder) view.getTag();
                // A recycled row's checkbox may still carry the listener of the row it showed
                // before. Clearing it means later state changes on the box do not reach that old
                // listener.
                visaViewHolder.cbDocsList.setOnCheckedChangeListener(null);

            }

            visaViewHolder.tvTitle.setText(docsList.get(position));


            return view;
        }

    }

    /**
     * Caches one row's title text and checkbox so getView can reach them through the view tag.
     */
    private class DocsViewHolder {
        TextView tvTitle;
        CheckBox cbDocsList;

        public DocsViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.txtDocName);
            cbDocsList = view.findViewById(R.id.cbVisaDocs);

        }
    }

}
