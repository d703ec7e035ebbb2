/*
 * PIN dialog hosted by LockActivity; the context is cast to it. It works like the pattern screen
 * but with a four-digit PinLockView and IndicatorDots. PinListener.onComplete runs when the PIN is
 * full. With LockActivity.fingerlock set, it checks the PIN against getPasscode and finishes the
 * lock screen on a match. Otherwise it asks for the PIN twice, keeping the first in first, and
 * passes a matching pair to showSecurity(2, pin). Each digit change and each completed PIN
 * vibrates briefly.
 */
package talneto.locker.whatsapplock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

public class FragmentPincode extends DialogFragment {

    public static final String TAG = "PinLockView";

    public PinLockView mPinLockView;
    public IndicatorDots mIndicatorDots;
    /**
     * first is empty while waiting for the first entry of a new PIN, then holds that entry until
     * the confirmation.
     */
    String confirm = "", first = "";
    Context context;
    private Vibrator myVib;
    TextView txtpinlock, txtforgot;
    Animation shake;
    private PinLockListener mPinLockListener = new PinListener();
    SharedPreference sharedPreferences = new SharedPreference();

    /**
     * Puts the given title into the arguments bundle under "title", so it stays with the fragment
     * when it is recreated.
     */
    public static FragmentPincode newInstance(int title) {

        FragmentPincode frag = new FragmentPincode();
        // Store parameters in a Bundle
        Bundle args = new Bundle();
        args.putInt("title", title); // Put any parameters into the bundle
        frag.setArguments(args);
        return frag;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pincode, container, false);
        context = view.getContext();
        mPinLockView = view.findViewById(R.id.pin_lock_view);
        txtpinlock = view.findViewById(R.id.txtpincode);
        mIndicatorDots = view.findViewById(R.id.indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        txtforgot = view.findViewById(R.id.txtforgot);
        // onComplete fires once four digits are entered.
        mPinLockView.setPinLength(4);
        mPinLockView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
        mPinLockView.setButtonBackgroundDrawable(getResources().getDrawable(R.drawable.round_background));
        mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
        myVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Unlock mode shows the unlock prompt and the "forgot" link, which calls
        // LockActivity.resetDialog.
        if (LockActivity.fingerlock != null) {
            txtpinlock.setText("Enter Passcode to Unlock");
            txtforgot.setVisibility(View.VISIBLE);
        }
        txtforgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LockActivity) context).resetDialog();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    class PinListener implements PinLockListener {
        @Override
        public void onComplete(String pin) {
            Log.d(TAG, "Pin complete");
            // A 50 ms pulse on completion, then another 100 ms pulse if the PIN is wrong or the
            // two entries differ.
            myVib.vibrate(50);
            if (LockActivity.fingerlock != null) {
                String pass = sharedPreferences.getPasscode(context);
                // A matching PIN finishes LockActivity with no transition. A wrong one resets the
                // dots so the user can try again.
                if (pass.equals(pin)) {
                    ((LockActivity) context).overridePendingTransition(0, 0);
                    ((LockActivity) context).finish();
                } else {
                    mPinLockView.resetPinLockView();
                    txtpinlock.setText("Wrong Passcode");
                    myVib.vibrate(100);
                    Toast.makeText(context, "Wrong Passcode", Toast.LENGTH_LONG).show();
                }
            } else {
                // The first entry is stored and the view reset. The next completed PIN is checked
                // against it.
                if (first.equals("")) {
                    first = pin;
                    mPinLockView.resetPinLockView();
                    txtpinlock.setText("Confirm Passcode");
                    Toast.makeText(context, "Confirm Passcode", Toast.LENGTH_LONG).show();

                } else {
                    if (first.equals(pin)) {
                        ((LockActivity) context).showSecurity(2, pin);
                        first = "";
                        mPinLockView.resetPinLockView();
                    } else {
                        mPinLockView.resetPinLockView();
                        txtpinlock.setText("Passcode not matched. Please set again");
                        myVib.vibrate(100);
                        Toast.makeText(context, "Passcode not matched. Please set again", Toast.LENGTH_LONG).show();
                        // On a mismatch, the stored first entry is dropped and the user starts
                        // again from the first entry.
                        first = "";
                    }
                }
            }
        }

        @Override
        public void onEmpty() {
            Log.d(TAG, "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            // Vibrates on every digit added or removed; pinLength is the new length.
            myVib.vibrate(50);
            Log.d(TAG, "Pin changed, new length " + pinLength);
        }
    }

}
