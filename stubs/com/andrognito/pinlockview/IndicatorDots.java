// Stand-in for the PIN lock library's indicator (no registry here serves the library): one dot
// per digit of the PIN length, filled up to the digits entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {

    public enum IndicatorType { FIXED }

    private IndicatorType indicatorType = IndicatorType.FIXED;
    private int pinLength, filled;
    private final float dot = 16 * getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dot / 8);
    }

    public void setIndicatorType(IndicatorType type) {
        indicatorType = type;
        requestLayout();
    }

    void update(int pinLength, int filled) {
        this.pinLength = pinLength;
        this.filled = filled;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FIXED: room for every digit of the PIN length, whatever has been entered.
        setMeasuredDimension((int) (pinLength * dot * 2), (int) (dot * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(dot * (2 * i + 1), dot, dot / 2, paint);
        }
    }
}
