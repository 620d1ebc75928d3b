// Stand-in for Google Play services' OssLicensesMenuActivity (play-services-oss-licenses is not
// served by Maven Central): a plain screen with a heading; no licence list is generated here.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Open source licenses");
        setContentView(text);
    }
}
