/*
 * Pattern dialog hosted by LockActivity; the context is cast to it. onCreateView sets up a 3x3
 * PatternLockView and attaches PatternListener, and most of the logic is in its onComplete. When
 * LockActivity.fingerlock is set, the drawn pattern is checked against getPasscode and a match
 * finishes the lock screen. Otherwise the user draws a pattern twice, and a matching second draw
 * is passed to showSecurity(3, pattern). The field first holds the first draw between the two
 * calls.
 */
package talneto.locker.whatsapplock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;

import java.util.List;

public class FragmentPattern extends DialogFragment {

    public PatternLockView mPatternLockView;
    /**
     * Empty while waiting for the first draw of a new pattern; it holds that draw's string until
     * the confirming draw.
     */
    String first = "";
    TextView txtpattern, txtforgot;
    Context context;
    private PatternLockViewListener mPatternLockViewListener = new PatternListener();
    private Vibrator myVib;
    SharedPreference sharedPreferences = new SharedPreference();
    Animation shake;

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern, container, false);
        context = view.getContext();
        mPatternLockView = view.findViewById(R.id.patter_lock_view);
        txtpattern = view.findViewById(R.id.txtpattern);

        // A 3x3 grid; the pattern string is built from the ids of these dots.
        mPatternLockView.setDotCount(3);
        mPatternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(context, R.dimen.pattern_lock_dot_size));
        mPatternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(context, R.dimen.pattern_lock_dot_selected_size));
        mPatternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(context, R.dimen.pattern_lock_path_width));
        mPatternLockView.setAspectRatioEnabled(true);
        mPatternLockView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);
        mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(context, R.color.white));
        mPatternLockView.setInStealthMode(false);
        mPatternLockView.setTactileFeedbackEnabled(true);
        mPatternLockView.setInputEnabled(true);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
        myVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        txtforgot = view.findViewById(R.id.txtforgot);
        // "Forgot" hands over to LockActivity.resetDialog. The link is made visible only in unlock
        // mode.
        txtforgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LockActivity) context).resetDialog();
            }
        });

        if (LockActivity.fingerlock != null) {
            txtpattern.setText("Enter Pattern to Unlock");
            txtforgot.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class PatternListener implements PatternLockViewListener {

        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            Log.d(getClass().getName(), "Pattern progress");
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            Log.d(getClass().getName(), "Pattern complete");
            // A pattern whose string is empty is ignored, and neither check runs.
            if (!PatternLockUtils.patternToString(mPatternLockView, pattern).equals("")) {
                if (LockActivity.fingerlock != null) {
                    String pass = sharedPreferences.getPasscode(context);
                    // Compares the string stored under getPasscode with the drawn pattern as a
                    // string.
                    if (pass.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                        ((LockActivity) context).overridePendingTransition(0, 0);
                        ((LockActivity) context).finish();
                    } else {
                        // On a wrong pattern, the view is cleared and the device vibrates for 100
                        // ms, but the lock screen stays.
                        mPatternLockView.clearPattern();
                        txtpattern.setText("Wrong Lock Pattern");
                        myVib.vibrate(100);
                        Toast.makeText(context, "Wrong Pattern", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The first draw is stored and the view cleared. The next onComplete is
                    // compared with it.
                    if (first.equals("")) {
                        first = PatternLockUtils.patternToString(mPatternLockView, pattern);
                        mPatternLockView.clearPattern();
                        txtpattern.setText("Confirm Lock Pattern");
                        Toast.makeText(context, "Confirm pattern", Toast.LENGTH_LONG).show();
                    } else {
                        if (first.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                            ((LockActivity) context).showSecurity(3, PatternLockUtils.patternToString(mPatternLockView, pattern));
                            mPatternLockView.clearPattern();
                            first = "";
                        } else {
                            mPatternLockView.clearPattern();
                            txtpattern.setText("Pattern not matched. Please set again");
                            // The shake animation plays only when one has been assigned.
                            if (shake != null) {
                                txtpattern.startAnimation(shake);
                            }
                            myVib.vibrate(100);
                            Toast.makeText(context, "pattern not matched. Please set again", Toast.LENGTH_LONG).show();
                            // On a mismatch, both draws are discarded and the next draw counts as
                            // a new first draw.
                            first = "";
                        }
                    }
                }

            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    }
}
