/*
 * Robolectric tests that launch LockActivity from the launcher (no extra), with "reset" (setup) or
 * with "lock", and drive it as a user would. They press the PIN keypad keys, draw on the pattern
 * grid, fire fingerprint shadow callbacks and answer the security dialog. After each run they
 * check the stored preferences, the static fingerlock, the views shown and whether the activity is
 * finishing. Lock-mode tests first store a complete lock with lockWith; setup tests start empty
 * and expect showSecurity to store everything only after a non-blank answer.
 */
package talneto.locker.whatsapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreference prefs = new SharedPreference();

    /**
     * The extra's key and value are the same string because LockActivity only calls hasExtra. A
     * null extra takes the launcher path, which starts the monitor and reads the stored locked
     * flag. setup() runs the activity through create, start, resume and visible.
     */
    private LockActivity launch(String extra) {
        Intent intent = new Intent(app, LockActivity.class);
        if (extra != null) {
            intent.putExtra(extra, extra);
        }
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    /**
     * Writes all four values that showSecurity stores. The answer "blue" is the one
     * forgotAsksSecurityAnswer later gives to lift the lock.
     */
    private void lockWith(int type, String pass) {
        prefs.setLocktype(app, type);
        prefs.setPasscode(app, pass);
        prefs.setSecurity(app, "blue");
        prefs.setLocked(app, true);
    }

    /**
     * Idles the main looper after the click because showLock commits its fragment transaction
     * asynchronously; without this, the new fragment's views would not exist yet.
     */
    private void click(LockActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds each key by its tag, which the PinLockView stub sets to the key's label; the PIN is
     * handled once enough digits have been pressed.
     */
    private void pin(LockActivity activity, String digits) {
        View pad = activity.findViewById(R.id.pin_lock_view);
        for (char digit : digits.toCharArray()) {
            pad.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    /** Draws through the given dots of the 3 x 3 grid, numbered row by row from 0. */
    private void draw(LockActivity activity, int... dots) {
        // Each dot's centre is worked out from its index; for example, dot 5 is row 1, column 2,
        // so x = 2.5/3 of the width and y = 1.5/3 of the height. The first event is DOWN and the
        // rest are MOVE, all with one timestamp, and the final UP completes the pattern wherever
        // it lands.
        View grid = activity.findViewById(R.id.patter_lock_view);
        long now = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (int dot : dots) {
            float x = (dot % 3 + 0.5f) * grid.getWidth() / 3, y = (dot / 3 + 0.5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * activity.answer is the EditText of the newest dialog, so a repeated prompt gets a fresh
     * field, and this helper still reaches it. Idling lets the OK handler's toast, finish or
     * fragment change take effect before assertions.
     */
    private void answer(LockActivity activity, String text) {
        activity.answer.setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(LockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Hardware is always reported as present; only enrolment changes, choosing between a working
     * sensor and the notSupport message.
     */
    private ShadowFingerprintManager sensor(boolean enrolled) {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(enrolled);
        return sensor;
    }

    @Test
    public void launcherStartsMonitorAndShowsSetupOrLock() {
        // The launcher path must start AppMonitorServices. With nothing stored, fingerlock is null
        // and the choice buttons are visible.
        LockActivity setup = launch(null);
        assertEquals(AppMonitorServices.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(LockActivity.fingerlock);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.choices).getVisibility());

        // Each onCreate overwrites the static fingerlock, so this second launch, now with a stored
        // PIN lock, switches it to lock mode.
        lockWith(2, "1234");
        LockActivity lock = launch(null);
        assertNotNull(LockActivity.fingerlock);
        assertEquals(View.GONE, lock.findViewById(R.id.choices).getVisibility());
        assertEquals("Enter Passcode to Unlock", text(lock, R.id.txtpincode));
    }

    @Test
    public void setPinTwiceThenAnswer() {
        // "reset" forces setup mode even if a lock were stored, since the mode then depends only
        // on the "lock" extra.
        LockActivity activity = launch("reset");
        click(activity, R.id.btnPin);
        pin(activity, "1234");
        // A second PIN that differs from the first is rejected, and the user has to set the PIN
        // again from the start.
        pin(activity, "1243");
        assertEquals("Passcode not matched. Please set again", text(activity, R.id.txtpincode));
        pin(activity, "1234");
        pin(activity, "1234");
        // A blank answer trims to empty, so nothing is stored and showSecurity asks again; the
        // passcode is still unset.
        answer(activity, " ");
        assertFalse(prefs.getLocked(app));
        assertNull(prefs.getPasscode(app));
        // The four values are stored and the activity finishes once the answer is accepted.
        answer(activity, "blue");
        assertEquals(2, prefs.getLockType(app));
        assertEquals("1234", prefs.getPasscode(app));
        assertEquals("blue", prefs.getSecurity(app));
        assertTrue(prefs.getLocked(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setPatternTwiceThenAnswer() {
        LockActivity activity = launch("reset");
        click(activity, R.id.btnPattern);
        // Dots 0, 1, 2 and 4 are the top row and the centre, stored as "0124" because
        // patternToString writes row x 3 + column for each dot.
        draw(activity, 0, 1, 2, 4);
        draw(activity, 0, 1, 2, 5);
        assertEquals("Pattern not matched. Please set again", text(activity, R.id.txtpattern));
        draw(activity, 0, 1, 2, 4);
        draw(activity, 0, 1, 2, 4);
        answer(activity, "blue");
        assertEquals(3, prefs.getLockType(app));
        assertEquals("0124", prefs.getPasscode(app));
    }

    @Test
    public void setFingerprint() {
        ShadowFingerprintManager sensor = sensor(true);
        LockActivity activity = launch("reset");
        click(activity, R.id.btnFinger);
        // Success alone is not enough: the main looper is advanced 500 ms so work posted after the
        // match runs and the answer dialog is showing.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        answer(activity, "blue");
        assertEquals(1, prefs.getLockType(app));
        // A fingerprint lock has no secret of its own, and "0000" is stored in the passcode slot.
        assertEquals("0000", prefs.getPasscode(app));
    }

    @Test
    public void fingerprintWithoutEnrolledFingerIsNotSupported() {
        // With the sensor present but no finger enrolled, choosing fingerprint shows the
        // notSupport text instead of starting a scan.
        sensor(false);
        LockActivity activity = launch("reset");
        click(activity, R.id.btnFinger);
        assertEquals(app.getString(R.string.notSupport), text(activity, R.id.txtStatus));
    }

    @Test
    public void unlockWithPin() {
        lockWith(2, "1234");
        LockActivity activity = launch("lock");
        // A wrong PIN shows an error and leaves the activity open; the stored PIN finishes it.
        pin(activity, "1111");
        assertEquals("Wrong Passcode", text(activity, R.id.txtpincode));
        assertFalse(activity.isFinishing());
        pin(activity, "1234");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockWithPattern() {
        lockWith(3, "0124");
        LockActivity activity = launch("lock");
        // A pattern that differs only in its last dot is rejected; the stored "0124" finishes the
        // activity.
        draw(activity, 0, 1, 2, 5);
        assertEquals("Wrong Lock Pattern", text(activity, R.id.txtpattern));
        assertFalse(activity.isFinishing());
        draw(activity, 0, 1, 2, 4);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockWithFingerprint() {
        ShadowFingerprintManager sensor = sensor(true);
        lockWith(1, "0000");
        LockActivity activity = launch("lock");
        // A failed scan only shows a retry message. Success finishes the activity after the
        // delayed work runs.
        sensor.authenticationFails();
        assertEquals("Cannot recognize your finger print. Please try again.", text(activity, R.id.txtStatus));
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fiveFingerprintFailuresShowTimeOutThenOtherMethod() {
        ShadowFingerprintManager sensor = sensor(true);
        lockWith(1, "0000");
        LockActivity activity = launch("lock");
        // Five failures in a row give the fpTryIn message with 1 and 30, and the other-method
        // button then finishes the activity.
        for (int i = 0; i < 5; i++) {
            sensor.authenticationFails();
        }
        assertEquals(app.getString(R.string.fpTryIn, 1, 30), text(activity, R.id.txtStatus));
        click(activity, R.id.btnOtherMethod);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotAsksSecurityAnswer() {
        lockWith(2, "1234");
        LockActivity activity = launch("lock");
        // The wrong answer "red" keeps both the stored flag and fingerlock. The stored answer
        // "blue" clears both and brings back the choice buttons.
        click(activity, R.id.txtforgot);
        answer(activity, "red");
        assertTrue(prefs.getLocked(app));
        assertNotNull(LockActivity.fingerlock);
        click(activity, R.id.txtforgot);
        answer(activity, "blue");
        assertFalse(prefs.getLocked(app));
        assertNull(LockActivity.fingerlock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choices).getVisibility());
    }

    @Test
    public void backInLockModeGoesHome() {
        lockWith(2, "1234");
        LockActivity activity = launch("lock");
        // In lock mode, back starts the home screen and finishes the activity instead of returning
        // to the app behind it.
        activity.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
