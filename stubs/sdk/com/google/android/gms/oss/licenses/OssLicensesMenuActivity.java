// Stand-in for Google Play services' OssLicensesMenuActivity (play-services-oss-licenses is not
// served by Maven Central): lists the libraries named in the class-path file licenses.properties
// beside this class (the real screen reads the raw resources its build plugin writes); a tapped
// library shows its licence.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");
        Properties licences = new Properties();
        try (InputStream in = OssLicensesMenuActivity.class.getResourceAsStream("licenses.properties")) {
            licences.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ArrayList<String> names = new ArrayList<>(new TreeSet<>(licences.stringPropertyNames()));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> new AlertDialog.Builder(this)
                .setTitle(names.get(position)).setMessage(licences.getProperty(names.get(position))).show());
        setContentView(list);
    }
}
