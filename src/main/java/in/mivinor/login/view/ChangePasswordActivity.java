/*
 * Lets a signed-in user set a new password, either straight after login or from elsewhere in the
 * app. onCreate wires the views, reads the user id from the "mivinor" preferences and reads the
 * afterLogin extra into fromLogin. The save button runs checkFields and then savePasswordCall,
 * which posts the password and reads the saved and phone_verified flags from the reply. fromLogin
 * decides where a successful save leads and whether Back offers to exit. The second field has a
 * show/hide toggle, and its state lives in isPasswordShow and textLength.
 */
package in.mivinor.login.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;

import in.mivinor.R;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.login.interfaces.LoginApiInterface;
import in.mivinor.main.Main2Activity;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {

    EditText password1_Et, password2_Et;
    TextView helpText, btnSavePassword, tvShowHidePassword;
    CoordinatorLayout rootLayout;
    String user_id, email,authKey;
    TextInputLayout passwordLayout1;
    TextInputLayout passwordLayout2;
    private static final String TAG = ChangePasswordActivity.class.getSimpleName();

    /**
     * Set from the afterLogin extra. It changes the title, the screen reached after a save, and
     * the Back behavior.
     */
    Boolean fromLogin =false;

    /**
     * Whether the second field currently shows its text; each tap on the toggle flips it.
     */
    Boolean isPasswordShow=false;

    /**
     * Length of the second field's text, recorded on each non-empty change so the toggle can put
     * the cursor back at the end.
     */
    int textLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rootLayout = (CoordinatorLayout) findViewById(R.id.clayout_changePassword);
        password1_Et = (EditText) findViewById(R.id.input_changepassword_1);
        password2_Et = (EditText) findViewById(R.id.input_changepassword_2);
        passwordLayout1 = findViewById(R.id.input_layout_password1);
        passwordLayout2 = findViewById(R.id.input_layout_password2);

        helpText = findViewById(R.id.password_helpText);
        btnSavePassword = findViewById(R.id.btnSavePassword);

        tvShowHidePassword=findViewById(R.id.tvShowHidePassword);
        // Hidden until the second field has text to show or hide.
        tvShowHidePassword.setVisibility(View.GONE);

        SharedPreferences pref = getSharedPreferences("mivinor", MODE_PRIVATE);
        // Missing keys give an empty string. The user id is used both as the path segment and as a
        // map value in savePasswordCall.
        user_id = pref.getString("userId", "");
        email = pref.getString("email", "");
        authKey = pref.getString("authKey", "");


        fromLogin = getIntent().getBooleanExtra("afterLogin",false);
        if (fromLogin){
            setTitle("Set your password");
            helpText.setVisibility(View.GONE);
        }

        btnSavePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkFields runs first and shows its own errors. If it fails, the connectivity
                // check still runs, so an offline device also gets the snackbar. If both pass, the
                // stale mismatch error on the second field is cleared before sending.
                if (checkFields() && Util.isConnected(getBaseContext())) {
                    if (passwordLayout2.isErrorEnabled())
                        passwordLayout2.setErrorEnabled(false);

                    // Sends the second field's untrimmed text, while checkFields compares trimmed
                    // copies.
                    savePasswordCall(password2_Et.getText().toString());
                } else if (!Util.isConnected(getBaseContext())) {
                    Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                }
            }
        });


        password2_Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the toggle as soon as an edit begins; onTextChanged hides it again if the
                // field ends up empty.
                tvShowHidePassword.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    tvShowHidePassword.setVisibility(View.GONE);
                } else {
                    textLength = password2_Et.getText().length();
                    // Keeps the cursor at the end and stores the length for the toggle below.
                    password2_Et.setSelection(textLength, textLength);
                    tvShowHidePassword.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvShowHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle between hidden and visible password
                if (isPasswordShow){
                    // Only the second field is switched between masked and visible input. The
                    // cursor is set to the stored end position first, and the icon text is swapped
                    // to match the new state.
                    password2_Et.setSelection(textLength, textLength);
                    password2_Et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tvShowHidePassword.setText(getString(R.string.fa_show_password));
                    isPasswordShow = false;
                }
                else {

                    password2_Et.setSelection(textLength, textLength);
                    password2_Et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    tvShowHidePassword.setText(getString(R.string.fa_hide_password));
                    isPasswordShow = true;
                }
            }
        });

    }


    /**
     * Builds the Retrofit client through ApiClient with a map of the user id and password, then
     * posts the password to the users/edit endpoint for that id. A non-cancelable progress dialog
     * blocks the screen until one of the callbacks dismisses it.
     */
    private void savePasswordCall(String password) {
        HashMap<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put("user_id", ""+user_id);
        fieldMap.put("passwordStr", ""+password);

        LoginApiInterface loginApiInterface = ApiClient.makeAPICall(this,fieldMap).create(LoginApiInterface.class);

        final ProgressDialog progressBar = new ProgressDialog(ChangePasswordActivity.this);
        progressBar.setMessage("Saving");
        progressBar.setIndeterminate(true);
        progressBar.setCancelable(false);
        progressBar.show();

        Call<JsonElement> call = loginApiInterface.savePassword(user_id,password);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Util.debugLog(TAG, "onResponse: " + response.body());
                progressBar.dismiss();

                // A null body covers non-2xx replies as well as empty ones, since Retrofit only
                // fills body() on success.
                if (response.body() == null) {
                    Snackbar.make(rootLayout, "Something went wrong", Snackbar.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The Gson tree is turned back into text and reparsed with org.json. A reply
                    // without a "user" object or a "saved" boolean throws JSONException and ends
                    // in the generic snackbar.
                    String responseStr = response.body().toString();
                    JSONObject response_obj = new JSONObject(responseStr);
                    response_obj = response_obj.getJSONObject("user");
                    // Defaults to true and is only read from the reply when saved is true.
                    Boolean phone_verified = true ;

                    if (response_obj.getBoolean("saved")){
                        phone_verified = response_obj.getBoolean("phone_verified");
                        Toast.makeText(ChangePasswordActivity.this, "Password changed !", Toast.LENGTH_SHORT).show();
                        if (fromLogin){

                            // For example, {"user":{"saved":true,"phone_verified":false}} with
                            // fromLogin true marks the session unverified and opens
                            // LoginMainActivity. NEW_TASK together with CLEAR_TASK drops this
                            // screen and everything under it, so Back cannot return here.
                            if (phone_verified){
                                Intent intent = new Intent(ChangePasswordActivity.this, Main2Activity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // An unverified phone goes back to the sign-in pages, which ask
                                // for its code as they do after a login.
                                new SessionManagement(ChangePasswordActivity.this).setIsPhoneVerified(false);
                                Intent intent = new Intent(ChangePasswordActivity.this, LoginMainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }

                        }else
                            finish();
                    } else {
                        Snackbar.make(rootLayout, "Password could not be saved", Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(rootLayout, "Something went wrong", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Util.debugLog(TAG, "failure: " + t.getMessage());
                progressBar.dismiss();
                Snackbar.make(rootLayout, "Something went wrong", Snackbar.LENGTH_LONG).show();


            }
        });
    }


    /**
     * Returns true only when both fields are non-empty, the trimmed first password has at least 6
     * characters and the two trimmed values match. Emptiness is checked on raw text, so spaces
     * alone pass it. For example, " abc12 " trims to "abc12", whose length is 5, so the first
     * field shows the length error.
     */
    private boolean checkFields() {

        if (password1_Et.getText().toString().isEmpty() || password2_Et.getText().toString().isEmpty()) {
            Snackbar.make(rootLayout, "Enter Password", Snackbar.LENGTH_LONG).show();

            return false;
        } else {
            String password1 = password1_Et.getText().toString().trim();
            String password2 = password2_Et.getText().toString().trim();

            if (password1.length() < 6) {
                passwordLayout1.setError("Passwords should be at least 6 characters");
                return false;

            } else if (!password1.equals(password2)) {
                passwordLayout2.setError("Passwords did not match");
                return false;

            } else {
                return true;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // In the login flow, Back asks whether to leave. "Yes" calls System.exit(0), which ends
        // the whole process, and "No" only dismisses the dialog. Elsewhere, Back behaves normally.
        if (fromLogin){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Exit Mivinor ?");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.exit(0);
                }
            });
            builder.create().show();
        }else{
            super.onBackPressed();
        }

    }

}
