/*
 * Covers log-in, register, password reset, Facebook and Google sign-in, all driven through the
 * screens. Each test checks both the app's state (juserProfile and the PROFILE preferences) and
 * the member records that BackendServer.findMember returns. Each test gets its own BackendServer
 * from AppTest, so most tests register a member first. Failure cases idle for a fixed time,
 * because no state change marks that the backend has answered. assertPasswordNotKept checks that
 * neither the preferences nor the log hold the password.
 */
package th.co.calvanor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * This returns as soon as the button is clicked, so callers must wait for the answer
     * themselves.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity login = launch();
        type(login, R.id.textUsername, email);
        type(login, R.id.textPassword, password);
        click(login.findViewById(R.id.btnLogin));
        return login;
    }

    @Test
    public void logInKeepsTheMemberAndAWrongPasswordStays() {
        register("Somchai", "somchai@example.com", "secret");
        // Waits for the member's points to arrive, then clears the session so the log-ins below
        // start with no member.
        waitUntil(() -> "50".equals(app.juserProfile.optString("pf_point")));
        app.juserProfile = null;

        LoginActivity wrong = logIn("somchai@example.com", "guess");
        // A refused log-in changes nothing to wait for, so the test idles for a fixed second
        // before checking.
        idleWhileTheBackendAnswers();
        assertFalse(wrong.isFinishing());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(app.juserProfile);
        // The failure toast is compared as literal text.
        assertEquals("เข้าสู่ระบบไม่สำเร็จ", ShadowToast.getTextOfLatestToast());

        final LoginActivity right = logIn("somchai@example.com", "secret");
        waitUntil(right::isFinishing);
        follow(right, MainActivity.class);
        assertEquals("Somchai", app.juserProfile.optString("pf_name"));
        // The saved pfid must equal the member's pf_id from the backend.
        assertEquals(app.juserProfile.optString("pf_id"), app.getSharedPreferences("PROFILE", 0).getString("pfid", ""));
        assertPasswordNotKept("secret");
    }

    private void idleWhileTheBackendAnswers() {
        // waitUntil(() -> true) returns after one 50 ms idle pass, so this loop repeats such
        // passes for about a second of wall-clock time.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            waitUntil(() -> true);
        }
    }

    @Test
    public void registerKeepsTheMemberAndOpensMain() {
        register("Somchai", "somchai@example.com", "secret");
        JSONObject member = backend.findMember("pf_email", "somchai@example.com");
        assertEquals("Somchai", member.optString("pf_name"));
        assertEquals("0812345678", member.optString("pf_phone"));
        assertEquals(member.optString("pf_id"), app.getSharedPreferences("PROFILE", 0).getString("pfid", ""));
        assertPasswordNotKept("secret");
    }

    @Test
    public void registerAlertsOnDifferentPasswordsAndOnRefusal() {
        // The first registration takes the e-mail, so the second attempt below is refused by the
        // backend.
        register("Somchai", "somchai@example.com", "secret");
        LoginActivity login = launch();
        click(login.findViewById(R.id.btnRegister));
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.textName, "Other");
        type(register, R.id.textEmail, "somchai@example.com");
        type(register, R.id.textPassword, "one");
        type(register, R.id.textRePassword, "two");
        click(register.findViewById(R.id.btnRegister));
        // The mismatch alert is expected straight after the click, with no wait for the backend.
        AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("รหัสผ่านและยืนยันรหัสผ่านไม่ตรงกัน", shadowOf(mismatch).getMessage().toString());

        type(register, R.id.textRePassword, "one");
        click(register.findViewById(R.id.btnRegister));
        // Waits until a newer dialog than the mismatch alert is the latest one; that newer dialog
        // is the backend's refusal.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != mismatch);
        assertEquals("This email is registered already",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(register.isFinishing());
        // The refused registration must leave the first member unchanged.
        assertEquals("Somchai", backend.findMember("pf_email", "somchai@example.com").optString("pf_name"));
    }

    @Test
    public void resetSendsOnlyMatchingPasswords() {
        register("Somchai", "somchai@example.com", "secret");
        LoginActivity login = launch();
        click(login.findViewById(R.id.btnForgot));
        final ForgotActivity forgot = follow(login, ForgotActivity.class);
        type(forgot, R.id.textEmail, "somchai@example.com");
        // The same button is pressed first with the e-mail alone and then with the passwords.
        click(forgot.findViewById(R.id.btnForgot));
        type(forgot, R.id.textPassword, "N3wPass");
        type(forgot, R.id.textRePassword, "other");
        click(forgot.findViewById(R.id.btnForgot));
        idleWhileTheBackendAnswers();
        assertFalse(forgot.isFinishing());
        // The backend still holds "secret", so the mismatched passwords changed nothing.
        assertEquals("secret", backend.findMember("pf_email", "somchai@example.com").optString("pf_password"));

        type(forgot, R.id.textRePassword, "N3wPass");
        click(forgot.findViewById(R.id.btnForgot));
        waitUntil(forgot::isFinishing);
        assertPasswordNotKept("N3wPass");
        // Clears the session so that logging in proves the new password works.
        app.juserProfile = null;
        final LoginActivity again = logIn("somchai@example.com", "N3wPass");
        waitUntil(again::isFinishing);
        assertEquals("Somchai", app.juserProfile.optString("pf_name"));
    }

    @Test
    public void facebookProfileIsSavedAndOpensMain() {
        final LoginActivity login = launch();
        // Setting the current Facebook profile after launch, without any click, is what takes the
        // log-in screen on to MainActivity.
        Profile.setCurrentProfile(new Profile("fb-7", "Fah", Uri.parse("https://pictures.example/fah.png")));
        waitUntil(login::isFinishing);
        follow(login, MainActivity.class);
        JSONObject member = backend.findMember("pf_fbid", "fb-7");
        assertEquals("Fah", member.optString("pf_name"));
        assertEquals("https://pictures.example/fah.png", member.optString("pf_picture"));
        assertEquals("fb-7", app.getSharedPreferences("PROFILE", 0).getString("fbid", ""));
        // A Facebook member stores no password key in the preferences.
        assertFalse(app.getSharedPreferences("PROFILE", 0).contains("password"));
    }

    @Test
    public void googleSignInIsSavedAndOpensMainAndAFailureStays() {
        LoginActivity failed = launch();
        click(failed.findViewById(R.id.sign_in_button));
        ShadowActivity.IntentForResult asked = shadowOf(failed).getNextStartedActivityForResult();
        // A cancelled sign-in result must leave the log-in screen open.
        shadowOf(failed).receiveResult(asked.intent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(failed.isFinishing());

        LoginActivity login = launch();
        click(login.findViewById(R.id.sign_in_button));
        asked = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(asked);
        // The account data is passed as these named extras in the result Intent.
        Intent account = new Intent().putExtra("id", "g-42").putExtra("displayName", "Nok")
                .putExtra("email", "nok@example.com").putExtra("photoUrl", "https://pictures.example/nok.png");
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, account);
        follow(login, MainActivity.class);
        // The member is saved only after MainActivity has been started, so the test waits for the
        // backend record.
        waitUntil(() -> backend.findMember("pf_googleid", "g-42") != null);
        JSONObject member = backend.findMember("pf_googleid", "g-42");
        assertEquals("Nok", member.optString("pf_name"));
        assertEquals("nok@example.com", member.optString("pf_email"));
        assertEquals("https://pictures.example/nok.png", member.optString("pf_picture"));
    }

    @Test
    public void guideAndProfileEditOpenTheirLayouts() {
        ViewGroup guide = start(new Intent(app, LoginGuideActivity.class)).findViewById(android.R.id.content);
        // Each activity's content view holds exactly one child, its inflated layout.
        assertEquals(1, guide.getChildCount());
        ViewGroup edit = start(new Intent(app, ProfileEditActivity.class)).findViewById(android.R.id.content);
        assertEquals(1, edit.getChildCount());
    }
}
