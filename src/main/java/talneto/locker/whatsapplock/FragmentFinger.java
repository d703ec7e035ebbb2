/*
 * Fingerprint dialog hosted by LockActivity; the context is cast to it. onCreateView builds a
 * FingerprintAuthHelper with a 90 s try timeout and LockActivity's simple name as the key name.
 * The helper listens from onResume to onStop and reports through onFingerprintStatus and
 * onFingerprintListening, which tint the icon and set the status text. After a successful scan and
 * a 500 ms delay, goToSecondActivity runs: with LockActivity.fingerlock set it finishes the lock
 * screen, otherwise it calls showSecurity(1, "0000").
 */
package talneto.locker.whatsapplock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import java.util.concurrent.TimeUnit;

public class FragmentFinger extends DialogFragment implements FahListener {
    /**
     * Delay in milliseconds, used both before leaving after a success and before restoring the
     * icon tint after an error.
     */
    private final int TIME_OUT = 500;
    private ImageView mFingerprintIcon;
    private FingerprintAuthHelper mFAH;
    private String mFingerprintRetryStr;
    private int mFpColorError;
    private int mFpColorNormal;
    private int mFpColorSuccess;
    private TextView txtStatus, txtbanner;
    Context context;
    SharedPreference sharedPreferences = new SharedPreference();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finger, container, false);
        context = view.getContext();
        mFingerprintIcon = view.findViewById(R.id.iv_fingerprint);
        txtStatus = view.findViewById(R.id.txtStatus);
        txtbanner = view.findViewById(R.id.tv_fingerprintText);
        //Init and config builder
        mFAH = new FingerprintAuthHelper.Builder(context, this).setTryTimeOut(90000).setKeyName(LockActivity.class.getSimpleName()).setLoggingEnable(true).build();
        // The three colours and the retry text are loaded only when the hardware is enabled and
        // the user can listen; otherwise the ints stay 0.
        if (mFAH.isHardwareEnable() && mFAH.canListenByUser()) {
            mFpColorError = ContextCompat.getColor(context, R.color.colorAccent);
            mFpColorNormal = ContextCompat.getColor(context, R.color.white);
            mFpColorSuccess = ContextCompat.getColor(context, R.color.colorPrimary);
            mFingerprintRetryStr = getString(R.string.fpTryIn);
        } else {
            txtStatus.setText(getString(R.string.notSupport));
        }
        return view;
    }

    @Override
    public void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess) {
        if (authSuccessful) {
            DrawableCompat.setTint(mFingerprintIcon.getDrawable(), mFpColorSuccess);
            // The delay lets the success tint show before the dialog leaves.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToSecondActivity();
                }
            }, TIME_OUT);
        } else {
            // Every failure shows the helper's message as a toast. Only -104, -102 and 208 also
            // change the status text or the icon.
            if (mFAH != null) {
                Toast.makeText(context, errorMess, Toast.LENGTH_SHORT).show();
                switch (errorType) {
                    case -104:
                        txtStatus.setText("Cannot recognize your finger print. Please try again.");
                        break;
                    case -102:
                        txtStatus.setText("Cannot initialize finger print authentication.");
                        break;
                    case 208:
                        // flash the icon in the error colour, then restore it
                        DrawableCompat.setTint(mFingerprintIcon.getDrawable(), mFpColorError);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DrawableCompat.setTint(mFingerprintIcon.getDrawable(), mFpColorNormal);
                            }
                        }, TIME_OUT);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onFingerprintListening(boolean isAlreadyListening, long millisLeft) {
        if (isAlreadyListening) {
            setFingerprintListening();
        } else {
            setFingerprintNotListening();
        }
        // A positive millisLeft means further tries are blocked, and the status shows the
        // remaining time in the error colour.
        if (millisLeft > 0) {
            txtStatus.setTextColor(mFpColorError);
            txtStatus.setText(getPrettyTime(mFingerprintRetryStr, millisLeft));
        }
    }

    /**
     * LockActivity.fingerlock being non-null marks unlock mode. The null case is setup mode, which
     * hands method 1 and the fixed string "0000" to showSecurity.
     */
    private void goToSecondActivity() {
        if (LockActivity.fingerlock != null) {
            ((LockActivity) context).overridePendingTransition(0, 0);
            ((LockActivity) context).finish();
        } else {
            ((LockActivity) context).showSecurity(1, "0000");
        }
    }

    private void setFingerprintListening() {
        DrawableCompat.setTint(mFingerprintIcon.getDrawable(), mFpColorNormal);
        txtStatus.setTextColor(mFpColorNormal);
        if (LockActivity.fingerlock != null) {
            txtbanner.setText("Scan FingerPrint to Unlock");
        } else {
            txtbanner.setText(getString(R.string.touch_sensor));
        }
    }

    private void setFingerprintNotListening() {
        txtStatus.setTextColor(mFpColorError);
        DrawableCompat.setTint(mFingerprintIcon.getDrawable(), mFpColorError);
    }

    /**
     * Splits millis into whole minutes and leftover seconds for a format string that takes two
     * long arguments. For example, 90000 ms gives 1 minute, and 90 - 60 = 30 seconds.
     */
    private String getPrettyTime(String timeMess, long millis) {
        return String.format(
                timeMess,
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Clears the helper's timeout before taking the same path as a successful scan.
     */
    public void onEnterOtherMethodClick(View view) {
        mFAH.cleanTimeOut();
        goToSecondActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listening stops in onStop and starts again in onResume, so the sensor is held only while
        // the dialog is visible.
        mFAH.stopListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the helper free its resources when the fragment is destroyed.
        mFAH.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mFAH.startListening();
    }
}
