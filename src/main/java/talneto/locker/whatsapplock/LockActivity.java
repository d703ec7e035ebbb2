package talneto.locker.whatsapplock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Holds the lock fragments. In lock mode (fingerlock set) the fragment of the stored lock type
 * checks the secret and finishes this activity; in setup mode the user picks PIN, pattern or
 * fingerprint, and the fragment hands the new lock to showSecurity.
 */
public class LockActivity extends FragmentActivity {

    /**
     * Non-null in lock mode, null in setup mode.
     */
    public static String fingerlock;
    SharedPreference sharedPreference = new SharedPreference();
    EditText answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        Intent intent = getIntent();
        boolean fromMonitor = intent.hasExtra("lock") || intent.hasExtra("reset");
        // Opened from the launcher (neither extra from AppMonitorServices): start the monitor.
        if (!fromMonitor) {
            startService(new Intent(this, AppMonitorServices.class));
        }
        boolean locked = fromMonitor ? intent.hasExtra("lock") : sharedPreference.getLocked(this);
        fingerlock = locked ? "lock" : null;
        showMode();
    }

    void showMode() {
        findViewById(R.id.choices).setVisibility(fingerlock == null ? View.VISIBLE : View.GONE);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fingerlock != null) {
            showLock(sharedPreference.getLockType(this));
        } else if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commit();
        }
    }

    /**
     * 1 fingerprint, 2 PIN, 3 pattern.
     */
    void showLock(int type) {
        Fragment fragment = type == 1 ? new FragmentFinger()
                : type == 2 ? FragmentPincode.newInstance(type) : new FragmentPattern();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void onChoiceClick(View view) {
        showLock(Integer.parseInt((String) view.getTag()));
    }

    /**
     * The fingerprint layout's button calls the activity, which hands it to the fragment.
     */
    public void onEnterOtherMethodClick(View view) {
        ((FragmentFinger) getSupportFragmentManager().findFragmentById(R.id.container))
                .onEnterOtherMethodClick(view);
    }

    private void askAnswer(String title, DialogInterface.OnClickListener onOk) {
        answer = new EditText(this);
        new AlertDialog.Builder(this).setTitle(title).setView(answer)
                .setPositiveButton("OK", onOk).setNegativeButton("Cancel", null).show();
    }

    /**
     * Stores a new lock once a security answer is given; the answer later lifts a forgotten lock.
     */
    public void showSecurity(final int type, final String pass) {
        askAnswer("Security answer, to reset a forgotten lock", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String security = answer.getText().toString().trim();
                if (security.isEmpty()) {
                    Toast.makeText(LockActivity.this, "Please enter a security answer", Toast.LENGTH_LONG).show();
                    showSecurity(type, pass);
                    return;
                }
                sharedPreference.setLocktype(LockActivity.this, type);
                sharedPreference.setPasscode(LockActivity.this, pass);
                sharedPreference.setSecurity(LockActivity.this, security);
                sharedPreference.setLocked(LockActivity.this, true);
                Toast.makeText(LockActivity.this, "Lock set", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * The stored security answer clears the lock and returns to setup mode.
     */
    public void resetDialog() {
        askAnswer("Enter your security answer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (answer.getText().toString().trim().equals(sharedPreference.getSecurity(LockActivity.this))) {
                    sharedPreference.setLocked(LockActivity.this, false);
                    fingerlock = null;
                    showMode();
                } else {
                    Toast.makeText(LockActivity.this, "Wrong answer. The lock stays", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * In lock mode back leads to the home screen, never into the locked app.
     */
    @Override
    public void onBackPressed() {
        if (fingerlock != null) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
