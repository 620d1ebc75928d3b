package in.mivinor.grepracticeset.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One plain text row per entry of the Topics Covered dialog.
 */
public class CustomListAdapterDialog extends ArrayAdapter<String> {

    public CustomListAdapterDialog(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
