/*
 * Contact-support form. It fills in the email and phone from the session and locks those fields,
 * and it lets the user attach one optional screenshot through a switch. Before sending, it checks
 * the fields one at a time. The switch asks for storage permission and then opens the picker, and
 * onActivityResult stores the chosen file in photo and its size in file_size. The send button
 * copies the fields into EmailID, PhoneNo and Message, which sendFeedback reads along with photo
 * to build a multipart request. The screen closes only when the server reply confirms the message
 * was saved.
 */
package in.mivinor.login.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;

import in.mivinor.R;
import in.mivinor.login.interfaces.LoginApiInterface;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.Urls;
import in.mivinor.utils.FileUtils;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpActivity extends AppCompatActivity {

    /**
     * Request code for the image chooser; onActivityResult accepts a picked image only under this
     * code.
     */
    private static final int PICK_IMAGE = 1;
    private static final String TAG = HelpActivity.class.getSimpleName();
    /**
     * Used both for the runtime storage permission request and for opening the app settings screen
     * after a denial, so a return from settings also arrives in onActivityResult under this code.
     */
    private static final int FILE_READ_PERMISSION_REQUEST = 104;
    EditText emailET, feedBack, phoneET;
    TextInputLayout emailTIP, phoneTIP;
    Toolbar mToolbar;
    TextView sendBtn;
    SessionManagement sessionManagement;
    private String EmailID;
    private String Message;
    private String url;
    private String PhoneNo;
    /**
     * The screenshot's form part, or null when nothing is attached; it is passed unchanged to the
     * API call.
     */
    private MultipartBody.Part photo = null;
    ConstraintLayout rootView;
    TextView tvImageName;
    Switch mSwitch;
    /**
     * Size of the picked image in whole kilobytes; it is 0 when no image is attached, so the
     * send-time size check passes.
     */
    private int file_size;

    private void initializeView() {
        emailTIP = findViewById(R.id.input_email);
        mToolbar = findViewById(R.id.countryToolbar);
        emailET = findViewById(R.id.email);
        phoneTIP = findViewById(R.id.input_phone);
        phoneET = findViewById(R.id.phone);
        feedBack = findViewById(R.id.feedbackText);
        sendBtn = findViewById(R.id.sendBtn);
        rootView = findViewById(R.id.main_layout);
        tvImageName = findViewById(R.id.imageName);
        mSwitch = findViewById(R.id.simpleSwitch);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initializeView();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        url = Urls.BASE_URL + "contact-messages/add.json";
        final String from = getIntent().getStringExtra("from");
        sessionManagement = new SessionManagement(this);

        feedBack.setHint("Tell us your problem and we'll help you out.");

        feedBack.requestFocus();

        // The email field is locked only when the stored email is non-blank after trimming, so a
        // whitespace-only value leaves it editable.
        if (!sessionManagement.getUserEmail().trim().isEmpty()) {
            emailET.setText(sessionManagement.getUserEmail());
            emailET.setEnabled(false);
        }
        // Unlike the email check, this one does not trim, so a whitespace-only stored phone still
        // fills and locks the field.
        if (!sessionManagement.getPhone().isEmpty()) {
            phoneET.setText(sessionManagement.getPhone());
            phoneET.setEnabled(false);
        }

        // Turning the switch on asks for storage read access first. The picker then opens either
        // here or from onRequestPermissionsResult. Turning it off resets the label and drops the
        // picked image, clearing photo and file_size.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    if (ContextCompat.checkSelfPermission(HelpActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Show the permission request
                         ActivityCompat.requestPermissions(HelpActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            FILE_READ_PERMISSION_REQUEST);
                    } else {
                        selectImage();
                    }

                } else {
                    tvImageName.setText("Have a screenshot to share?");
                    photo = null;
                    file_size = 0;
                }
            }
        });

        tvImageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label flips the switch, and that runs the checked-change listener,
                // so it behaves the same as tapping the switch itself.
                mSwitch.toggle();
            }
        });

        emailTIP.setErrorEnabled(true);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailID = emailET.getText().toString().trim();
                PhoneNo = phoneET.getText().toString().trim();
                Message = feedBack.getText().toString().trim();

                // The checks run in this order: email present, email format, message present,
                // phone present, network, image size. Only the first failing check reports, and
                // every later check is skipped.
                if (!EmailID.isEmpty()) {
                    if (Patterns.EMAIL_ADDRESS.matcher(EmailID).matches()) {
                        if (emailTIP.isErrorEnabled()) {
                            emailTIP.setErrorEnabled(false);
                        }
                        if (!Message.isEmpty()) {
                            if (!PhoneNo.isEmpty()) {
                                if (phoneTIP.isErrorEnabled()) {
                                    phoneTIP.setErrorEnabled(false);
                                }
                                if (new CheckNetworkConnection(HelpActivity.this).haveNetworkConnection()) {
                                    // The size is in kilobytes, so 2048 means 2 MB. For example, a
                                    // 3,000,000-byte file gives 2929 KB and blocks sending, while
                                    // no attachment gives 0 and passes.
                                    if (file_size <= 2048) {
                                        sendFeedback(from, photo);
                                    } else
                                        Toast.makeText(HelpActivity.this, "Image should be less than 2 MB", Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(HelpActivity.this, "No internet connection found!", Toast.LENGTH_LONG).show();
                            } else {
                                phoneTIP.setError("Please Enter your Phone Number");
                            }
                        } else {
                            feedBack.setError("Please enter your message!");
                        }

                    } else
                        emailTIP.setError("Invalid Email");

                } else {
                    emailTIP.setError("Please fill your email");
                }

            }
        });

    }

    /**
     * Builds a chooser whose main option is a generic image content request, with a gallery pick
     * from MediaStore added as an extra choice. Both are limited to image types, and the result
     * returns under PICK_IMAGE.
     */
    private void selectImage() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");

        Intent takePhotoIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        takePhotoIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(pickIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        startActivityForResult(chooserIntent, PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Any other outcome unchecks the switch, including a cancelled picker or the return from
        // the settings screen. If the switch was on, the listener then clears photo and file_size.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (result != null) {
                Uri selectedImageUri = result.getData();
                // The content URI is resolved to a file path so the file can be measured and
                // streamed into the request body.
                String selectedImagePath = FileUtils.getPath(this, selectedImageUri);

                File ofile = new File(selectedImagePath);

                // size in kilobytes
                Long length = ofile.length();
                // Integer division truncates. For example, 1,500,000 bytes gives 1464 KB.
                length = length / 1024;
                file_size = length.intValue();
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), ofile);

                // The image goes under the form field "screenshot". It is kept in photo until the
                // next successful pick replaces it or the switch is turned off.
                photo = MultipartBody.Part.createFormData("screenshot", ofile.getName(), requestFile);

                Util.debugLog(TAG, file_size + " <-file size bytes");
                Util.debugLog(TAG, ofile.getName());
                tvImageName.setText(ofile.getName());
                // This only warns: photo is still stored, and the send button blocks an oversized
                // image later by using file_size.
                if (file_size>=2048)
                    Toast.makeText(this, "Image should be less than 2 MB", Toast.LENGTH_SHORT).show();

            }

        } else {
            mSwitch.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow closes the screen with the same slide-down animation used for back.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(0, R.anim.exit_to_bottom);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit animation with the slide-down one.
        overridePendingTransition(0, R.anim.exit_to_bottom);
    }

    /**
     * Shows a progress dialog the user cannot cancel, builds the description text and the
     * multipart parts, and queues the upload. The callback dismisses the dialog on both success
     * and failure.
     */
    private void sendFeedback(String from, MultipartBody.Part photo) {
        final ProgressDialog progressDialog = new ProgressDialog(HelpActivity.this);

        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sending your message...");
        progressDialog.show();

        // Message is overwritten here with the origin screen and user ID added. The send button
        // reloads it from the field before each call, so repeated sends do not stack this suffix.
        // Each added line is separated by both a newline and a <br> tag.
        Message = Message + "\n<br> At- " + from + "\n\n <br><br> MIVINOR USER ID: "
                + sessionManagement.getUserId();

        String fullMessage = Message + "\n\n<br><br>Phone no. :"
                + PhoneNo + "\n\n<br><br>App Version: 8.2.14\n\n<br><br>Key. :"
                + sessionManagement.getUniqueDeviceId();
        Util.debugLog(TAG, fullMessage);

        // Each text value becomes its own form part, and the type part is always "1".
        RequestBody userID = RequestBody.create(MultipartBody.FORM, sessionManagement.getUserId());
        RequestBody email = RequestBody.create(MultipartBody.FORM, EmailID);
        RequestBody deviceName = RequestBody.create(MultipartBody.FORM, "" + Build.MANUFACTURER + " - " + Build.MODEL);
        RequestBody type = RequestBody.create(MultipartBody.FORM, "" + 1);
        RequestBody description = RequestBody.create(MultipartBody.FORM, fullMessage);
        // The map holds the string form of each part and is handed to ApiClient.makeAPICall
        // together with this activity.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + userID);
        map.put("user_email", "" + email);
        map.put("device", "" + deviceName);
        map.put("type", "" + type);
        map.put("descriptionPart", "" + description);
        map.put("photo", "" + photo);

        // photo may be null here when no screenshot is attached.
        ApiClient.makeAPICall(HelpActivity.this, map).
                create(LoginApiInterface.class).
                callMivinorSupport(userID, email, deviceName, type, description, photo).enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();

                // A non-2xx reply only dismisses the dialog and shows nothing to the user.
                if (response.isSuccessful()) {
                    try {
                        Util.debugLog(TAG, "onResponse: " + String.valueOf(response.body()));
                        String responseString = response.body().toString();
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A missing contactMessage or saved key throws JSONException, which is
                        // caught below and leaves the screen open.
                        boolean wasSaved = jsonObject.getJSONObject("contactMessage").getBoolean("saved");

                        // The screen closes only on a confirmed save. Before closing it clears the
                        // email error and resets the label.
                        if (wasSaved) {
                            if (emailTIP.isErrorEnabled()) {
                                emailTIP.setErrorEnabled(false);
                            }
                            tvImageName.setText("Have a screenshot to share?");
                            Toast.makeText(HelpActivity.this, "Your message was sent, we'll get back to you soon.", Toast.LENGTH_LONG).show();
                            finish();
                            overridePendingTransition(0, R.anim.exit_to_bottom);
                        } else {
                            // If the save is not confirmed, the screen stays open so the user can
                            // retry, with a snackbar and an error under the email field.
                            Snackbar.make(rootView, "Sorry your message couldn't be sent, please try again", Snackbar.LENGTH_SHORT).show();
                            emailTIP.setError("Message couldn't be set, please try again.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network and conversion failures end here. The form stays filled so the user can
                // send again.
                progressDialog.dismiss();
                Toast.makeText(HelpActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's storage request is handled; other request codes go only to super.
        if ((requestCode == FILE_READ_PERMISSION_REQUEST)) {
            // An empty result array, as happens when the request is interrupted, counts as a
            // denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // permission was granted
                Util.debugLog(TAG, "PermissionsResult: READ STORAGE Permission granted");
                selectImage();

            } else {
                // Flipping the switch back off runs the listener, which resets the label and
                // clears any attachment.
                mSwitch.toggle();
                Snackbar.make(rootView, "App needs access to storage", Snackbar.LENGTH_LONG).setAction("Allow", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // open the app's settings page so the user can grant the permission
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI aimed at this app makes the settings action open this
                        // app's own details page.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, FILE_READ_PERMISSION_REQUEST);
                    }
                }).show();
            }
        }
    }

}
