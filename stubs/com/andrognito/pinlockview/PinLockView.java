// Stand-in for the PIN lock library, which no registry here serves: a keypad of the digits 0-9
// and a delete key, with only the members that this app calls.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PinLockView extends LinearLayout implements View.OnClickListener {

    private static final String DELETE = "Del";
    private final List<Button> keys = new ArrayList<>();
    private String pin = "";
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            Button key = new Button(context);
            key.setText(labels[i]);
            key.setTag(labels[i]);
            key.setOnClickListener(this);
            key.setVisibility(labels[i].isEmpty() ? INVISIBLE : VISIBLE);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(key, params);
            keys.add(key);
        }
    }

    @Override
    public void onClick(View key) {
        String label = (String) key.getTag();
        if (label.equals(DELETE)) {
            if (pin.isEmpty()) {
                return;
            }
            pin = pin.substring(0, pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin += label;
        } else {
            return;
        }
        if (indicatorDots != null) {
            indicatorDots.update(pinLength, pin.length());
        }
        // Here each accepted key press reports onPinChange first and then also onEmpty or
        // onComplete; the library's view calls onComplete instead of onPinChange for the last
        // digit, and onEmpty instead of it when the PIN empties.
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
            if (pin.isEmpty()) {
                listener.onEmpty();
            } else if (pin.length() == pinLength) {
                listener.onComplete(pin);
            }
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.update(pinLength, pin.length());
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void setPinLength(int length) {
        pinLength = length;
        resetPinLockView();
    }

    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) {
            indicatorDots.update(pinLength, 0);
        }
    }

    public void setTextColor(int color) {
        for (Button key : keys) {
            key.setTextColor(color);
        }
    }

    public void setButtonBackgroundDrawable(Drawable background) {
        for (Button key : keys) {
            key.setBackground(background.getConstantState().newDrawable(getResources()));
        }
    }
}
