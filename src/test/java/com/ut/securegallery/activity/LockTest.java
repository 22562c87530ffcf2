/*
 * Drives the lock flow by pressing the calculator digit buttons. A first start creates and
 * confirms a passcode, then asks the security question. Later starts check the code and offer the
 * forgot-passcode path, optional fingerprint unlock and a change-passcode mode. Each test begins
 * with empty preferences and seeds them through PasscodeUtils or the fingerprint_enabled key
 * before building PasscodeActivity. Robolectric records started intents but does not follow them,
 * so the next screen is checked by the recorded class name and built by hand when needed.
 */
package com.ut.securegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.preference.PreferenceManager;

import com.ut.securegallery.R;
import com.ut.securegallery.utility.PasscodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Indexed by digit value, so DIGITS[7] is the id of the 7 button.
     */
    private static final int[] DIGITS = {R.id.btn_calc_0, R.id.btn_calc_1, R.id.btn_calc_2, R.id.btn_calc_3, R.id.btn_calc_4,
            R.id.btn_calc_5, R.id.btn_calc_6, R.id.btn_calc_7, R.id.btn_calc_8, R.id.btn_calc_9};

    /**
     * Each character maps to its button by digit - '0', so "1234" clicks 1, 2, 3 and 4 in order.
     * Any non-digit character gives an index outside 0..9 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void type(Activity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            lock.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later call sees the following
     * start or null. Null means nothing was started since the last check.
     */
    private static String next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /**
     * Storing both a passcode and an answer makes PasscodeActivity act as an unlock screen instead
     * of running the create flow.
     */
    private void storeLock() {
        PasscodeUtils.savePasscode(context, "1234");
        PasscodeUtils.saveSecurityAnswer(context, "What is your pet's name?", "Rex");
    }

    @Test
    public void firstStartCreatesPasscodeThenAsksSecurityQuestion() {
        PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // With no passcode stored, a dialog is shown as soon as the screen starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        type(lock, "1234");
        assertEquals("Confirm passcode", text(lock, R.id.txt_passcode_text));
        type(lock, "5678");
        assertEquals("Passcode dose not match.", ShadowToast.getTextOfLatestToast());
        assertNull(PasscodeUtils.getPasscode(context));
        // The first entry is kept, so the next entry is compared with it again.
        type(lock, "1234");
        // Only a matching confirmation saves the code; the mismatch before it stored nothing.
        assertEquals("1234", PasscodeUtils.getPasscode(context));
        // No answer is stored yet, so the match leads to the question screen instead of the vault.
        assertEquals(SecurityQuestionActivity.class.getName(), next(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void securityQuestionRefusesAnEmptyAnswerThenOpensVault() {
        SecurityQuestionActivity question = Robolectric.buildActivity(SecurityQuestionActivity.class).setup().get();
        // Pressed with the answer field empty, save shows a toast and starts nothing.
        question.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter an answer", ShadowToast.getTextOfLatestToast());
        assertNull(next(question));

        ((EditText) question.findViewById(R.id.edt_answer)).setText("Rex");
        question.findViewById(R.id.btn_save).performClick();
        assertEquals("Rex", PasscodeUtils.getSecurityAnswer(context));
        // The saved question is the spinner's first item, since the spinner was never touched.
        assertEquals("What is your pet's name?", PasscodeUtils.getSecurityQuestion(context));
        assertEquals(MainActivity.class.getName(), next(question));
        assertTrue(question.isFinishing());
    }

    @Test
    public void unlockChecksThePasscode() {
        storeLock();
        PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // With a passcode stored, no first-start dialog is made, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());

        // A code cannot start with "00"; the clear key empties the entry.
        type(lock, "00");
        assertEquals("0", text(lock, R.id.txt_answer));
        lock.findViewById(R.id.btn_calc_clear).performClick();
        assertEquals("", text(lock, R.id.txt_answer));

        type(lock, "9999");
        // A wrong code is judged on its fourth digit: a toast shows, the entry clears and nothing
        // starts.
        assertEquals("Please enter right password", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(lock, R.id.txt_answer));
        assertNull(next(lock));

        type(lock, "1234");
        assertEquals(MainActivity.class.getName(), next(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void unlockWithoutStoredAnswerAsksTheQuestionAndBackGoesHome() {
        PasscodeUtils.savePasscode(context, "1234");
        PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // Back sends a HOME intent instead of finishing, so the lock screen stays alive under the
        // launcher.
        lock.onBackPressed();
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(lock.isFinishing());

        type(lock, "1234");
        // A correct code with no stored answer still routes to the question screen, so an answer
        // is set before the vault opens.
        assertEquals(SecurityQuestionActivity.class.getName(), next(lock));
    }

    @Test
    public void forgotPasscodeWithTheRightAnswerSetsANewOne() {
        storeLock();
        PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        lock.findViewById(R.id.txtForgetPassword).performClick();
        assertEquals(ForgetPasscodeActivity.class.getName(), next(lock));

        // The forgot screen is built directly, because the click above only recorded its intent.
        ForgetPasscodeActivity forgot = Robolectric.buildActivity(ForgetPasscodeActivity.class).setup().get();
        assertEquals("What is your pet's name?", text(forgot, R.id.txt_question));
        EditText answer = forgot.findViewById(R.id.edt_answer);
        answer.setText("Tom");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", PasscodeUtils.getPasscode(context));

        // The answer check ignores surrounding spaces and case.
        answer.setText(" rex ");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertNull(PasscodeUtils.getPasscode(context));
        assertEquals(PasscodeActivity.class.getName(), next(forgot));

        // A fresh PasscodeActivity after the reset sees no passcode and runs the create flow
        // again. The stored answer survives removePasscode, so the confirmed code goes straight to
        // MainActivity.
        PasscodeActivity create = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        type(create, "4321");
        type(create, "4321");
        assertEquals("4321", PasscodeUtils.getPasscode(context));
        assertEquals(MainActivity.class.getName(), next(create));
    }

    @Test
    public void fingerprintOpensTheVaultWhenSwitchedOn() {
        storeLock();
        // Writes the same key that the settings switch writes and
        // PasscodeUtils.isFingerprintEnabled reads.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fingerprint_enabled", true).commit();
        ShadowFingerprintManager fingerprint = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        // Detected hardware plus one enrolled finger make fingerprint unlock available.
        fingerprint.setDefaultFingerprints(1);

        PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        ViewSwitcher switcher = lock.findViewById(R.id.main_switcher);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        // Child 0 of the switcher is the view shown while a fingerprint can be used.
        assertEquals(0, switcher.getDisplayedChild());
        // A simulated successful scan unlocks just as a right code does.
        fingerprint.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), next(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void fingerprintViewFollowsTheSwitchAndTheDevice() {
        storeLock();
        PasscodeActivity off = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // The switch is off by default, which hides the switcher entirely.
        assertEquals(View.GONE, off.findViewById(R.id.main_switcher).getVisibility());

        // Switched on, but the device has no enrolled finger: the switcher shows its other view.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fingerprint_enabled", true).commit();
        ((ShadowFingerprintManager) Shadow.extract(context.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        PasscodeActivity on = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        ViewSwitcher switcher = on.findViewById(R.id.main_switcher);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        assertEquals(1, switcher.getDisplayedChild());
    }

    @Test
    public void changePasscodeChecksTheOldOneThenTakesTheNewOneTwice() {
        storeLock();
        // ChangePasscode is the same extra the settings screen sets on its change item.
        Intent change = new Intent(context, PasscodeActivity.class).putExtra("ChangePasscode", true);
        PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class, change).setup().get();
        assertEquals("Enter old passcode", text(lock, R.id.txt_passcode_text));

        type(lock, "1111");
        assertEquals("Not match old passcode", ShadowToast.getTextOfLatestToast());
        type(lock, "1234");
        assertEquals("Enter new 4-digit passcode", text(lock, R.id.txt_passcode_text));
        type(lock, "5555");
        type(lock, "5555");
        assertEquals("5555", PasscodeUtils.getPasscode(context));
        // Change mode starts nothing on success; it only finishes, returning to whatever opened
        // it.
        assertNull(next(lock));
        assertTrue(lock.isFinishing());
    }
}
