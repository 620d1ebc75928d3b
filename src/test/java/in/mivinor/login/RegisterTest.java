/*
 * Drives sign-up through the screens of LoginMainActivity with SignInTest's type and click
 * helpers, and checks each step in the user row the server stored. The steps run in a fixed order:
 * name and password, user type, nickname with photo and birth date, city and phone, then the
 * four-box OTP. picture and pickPhoto answer the gallery and crop activities the photo button
 * starts. Native graphics mode gives Bitmap real pixels and PNG encoding.
 */
package in.mivinor.login;

import static in.mivinor.login.SignInTest.click;
import static in.mivinor.login.SignInTest.emailPage;
import static in.mivinor.login.SignInTest.type;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.Screens;
import in.mivinor.editprofile.view.UndergradDetails;
import in.mivinor.main.Main2Activity;
import in.mivinor.model.CountryCode;
import in.mivinor.utils.SessionManagement;
import com.theartofdev.edmodo.cropper.CropImageActivity;

/** Sign-up from the email page, through user type, nickname and photo, city and phone, to the OTP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** A picture file of one colour, as a gallery or a chat holds one. */
    public static File picture(int color, int width, int height) throws Exception {
        File picture = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The device answers the picker the activity started with a blue square, as the gallery and the crop screen do. */
    public static void pickPhoto(Activity login) throws Exception {
        File photo = picture(Color.BLUE, 8, 8);
        ShadowActivity shadow = shadowOf(login);
        // The first activity started for result is the gallery picker; it is answered with a file
        // URI to the new picture.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving that result makes the screen start the cropper, whose intent is taken next.
        Intent cropping = shadow.getNextStartedActivityForResult().intent;
        // The crop activity really runs, so the result it hands back is the one the screen would
        // get on a device.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        shadow.receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The loop above drains every started activity, so later lookups only see ones launched
        // after the photo; settle then lets the screen take in the cropped picture.
        settle();
    }

    /**
     * getString throws a JSONException if the row lacks the field, which fails the test at that
     * point.
     */
    private static String stored(String email, String field) throws Exception {
        return new JSONObject(Backend.record("users", "email", email)).getString(field);
    }

    @Test
    public void newUserSignsUpAndVerifiesThePhone() throws Exception {
        LoginMainActivity login = emailPage("meera.k@example.com");
        assertEquals("meera.k@example.com", ((EditText) login.findViewById(R.id.etEmailAddress)).getText().toString());
        type(login, R.id.etfirstName, "Meera");
        type(login, R.id.etLastName, "Kapoor");
        type(login, R.id.etPassword, "meera");
        click(login, R.id.btnVerifyEmail1);
        // The first password has five characters, one short of the minimum, so the field shows the
        // length error.
        assertEquals("Password should be at least 6 characters", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
        type(login, R.id.etPassword, "meera-pass-7");
        click(login, R.id.btnVerifyEmail1);
        assertEquals("Meera Kapoor", stored("meera.k@example.com", "name"));

        click(login, R.id.btnContinuePart1);
        assertEquals("M", stored("meera.k@example.com", "interested_for"));

        type(login, R.id.etNickName, "rohan_m");
        settle();
        assertEquals("Sorry, this nickname is already taken", ((TextView) login.findViewById(R.id.tvNickNameError)).getText().toString());
        click(login, R.id.rbNickName1);
        settle();
        // Storage and camera are granted first, so tapping the photo opens the picker rather than
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(login, R.id.ivPV);
        pickPhoto(login);
        Screens.date(login, R.id.etDateOfBirth, 2005, 3, 17);
        click(login, R.id.btnNext);
        String nickname = stored("meera.k@example.com", "nickname");
        // The chosen suggestion builds on the taken name: it starts with it but is not equal to
        // it.
        assertTrue(nickname.startsWith("rohan_m") && !nickname.equals("rohan_m"));
        assertTrue(stored("meera.k@example.com", "birthdate").matches("\\d{4}-\\d\\d-\\d\\dT00:00:00\\+0000"));
        assertTrue(stored("meera.k@example.com", "profile_picture_url").contains("profile_pictures"));

        AutoCompleteTextView city = login.findViewById(R.id.etCityName);
        city.setText("Mun");
        // Real time for the city lookup the typed text started; settle then lets its reply fill
        // the adapter.
        Thread.sleep(700);
        settle();
        // Scans the suggestions by position until one starts with Munich.
        int munich = 0;
        while (!city.getAdapter().getItem(munich).toString().startsWith("Munich")) munich++;
        // The listener is called directly with only the row position, as a tap on that suggestion
        // would report it.
        city.getOnItemClickListener().onItemClick(null, null, munich, 0);
        Spinner codes = login.findViewById(R.id.spnPhoneExtention);
        // Finds the spinner row by CountryCode equality with the country name and calling code.
        int germany = 0;
        while (!new CountryCode("Germany", "49").equals(codes.getAdapter().getItem(germany))) germany++;
        codes.setSelection(germany);
        settle();
        type(login, R.id.etPhoneNumber, "9876543210");
        settle();
        // This number belongs to another account, so the status line reports it instead of
        // accepting it.
        assertEquals("This phone number is already registered with another account.", ((TextView) login.findViewById(R.id.phoneVerifyStatus)).getText().toString());
        type(login, R.id.etPhoneNumber, "15112345678");
        click(login, R.id.btnContinuePart1);
        assertEquals("15112345678", stored("meera.k@example.com", "phone"));
        assertEquals("49", stored("meera.k@example.com", "phone_calling_code"));
        assertNotEquals("0", stored("meera.k@example.com", "city_id"));

        int id = new JSONObject(Backend.record("users", "email", "meera.k@example.com")).getInt("id");
        String first = Backend.smsCode(id);
        // A wrong code: the first box gets a digit unlike the code's first one, e.g. 1 when the
        // code starts with 0, so the four boxes cannot match.
        type(login, R.id.otp1, "0".equals(first.substring(0, 1)) ? "1" : "0");
        type(login, R.id.otp2, "0");
        type(login, R.id.otp3, "0");
        type(login, R.id.otp4, "0");
        settle();
        assertEquals("false", stored("meera.k@example.com", "phone_verified"));
        // The SMS below reads the code only after the resend click, so it carries whatever code is
        // current at that point.
        click(login, R.id.tvResendOTP);
        // A Retriever broadcast with success status and the code inside the message text, the way
        // the device delivers a verification SMS.
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your mivinor verification code is " + Backend.smsCode(id) + "\n"));
        settle();
        assertEquals("true", stored("meera.k@example.com", "phone_verified"));
        assertEquals(0, new SessionManagement(login).getOtpSkipCount());
        assertEquals(UndergradDetails.class, follow(login).getClass());
    }

    @Test
    public void skippingTheOtpGoesOnToTheProfile() throws Exception {
        // A known account: the password step leads to the OTP page for the phone already on
        // record.
        LoginMainActivity login = emailPage("dev@example.com");
        type(login, R.id.etPassword, "dev-pass-1");
        click(login, R.id.btnSubmit);
        assertEquals("+91 9811100004", ((TextView) login.findViewById(R.id.tvPhoneNumber)).getText().toString());
        click(login, R.id.tvSkipOtp);
        assertEquals(Main2Activity.class, follow(login).getClass());
        // Skipping counts once in the session, and the phone stays unverified.
        assertEquals(1, new SessionManagement(login).getOtpSkipCount());
        assertEquals("false", stored("dev@example.com", "phone_verified"));
    }
}
