/*
 * Shows the activity_chat_view_visa layout and holds no further logic or state.
 */
package in.mivinor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ChatViewVisa extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view_visa);



    }



}
