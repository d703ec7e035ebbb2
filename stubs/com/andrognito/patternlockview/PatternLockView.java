// Stand-in for the pattern lock library, which no registry here serves: a grid of dots that a
// finger joins into a pattern, with only the members that this app calls.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    public static class Dot {
        public final int row, column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum AspectRatio { ASPECT_RATIO_HEIGHT_BIAS }

    public enum PatternViewMode { CORRECT }

    private int dotCount;
    private Dot[] dots = new Dot[0];
    private int dotNormalSize, dotSelectedSize, pathWidth, dotAnimationDuration, pathEndAnimationDuration;
    private int correctStateColor = Color.WHITE;
    private boolean aspectRatioEnabled, inStealthMode, tactileFeedbackEnabled, inputEnabled = true;
    private AspectRatio aspectRatio;
    private PatternViewMode viewMode = PatternViewMode.CORRECT;
    private final List<Dot> pattern = new ArrayList<>();
    private final List<Long> selectedAt = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private float fingerX, fingerY;
    private long liftedAt;
    private boolean drawing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * XML attributes go only to View here and are never read, so the grid stays empty (dotCount 0,
     * nothing drawn, touches ignored) until setDotCount is called; the library's view reads its
     * own attributes and defaults to three dots a side.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        dots = new Dot[dotCount * dotCount];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new Dot(i / dotCount, i % dotCount);
        }
        clearPattern();
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setDotNormalSize(int size) {
        dotNormalSize = size;
    }

    public void setDotSelectedSize(int size) {
        dotSelectedSize = size;
    }

    public void setPathWidth(int width) {
        pathWidth = width;
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
    }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
    }

    public void setViewMode(PatternViewMode mode) {
        viewMode = mode;
        invalidate();
    }

    public void setDotAnimationDuration(int millis) {
        dotAnimationDuration = millis;
    }

    public void setPathEndAnimationDuration(int millis) {
        pathEndAnimationDuration = millis;
    }

    public void setCorrectStateColor(int color) {
        correctStateColor = color;
    }

    public void setInStealthMode(boolean stealth) {
        inStealthMode = stealth;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        selectedAt.clear();
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled && aspectRatio == AspectRatio.ASPECT_RATIO_HEIGHT_BIAS) {
            // A square grid sized by the height, as far as the width allows.
            int side = Math.min(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(side, side);
        }
    }

    private float centerX(Dot dot) {
        return (dot.column + 0.5f) * getWidth() / dotCount;
    }

    private float centerY(Dot dot) {
        return (dot.row + 0.5f) * getHeight() / dotCount;
    }

    private Dot dotAt(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / (3f * dotCount);
        for (Dot dot : dots) {
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= radius) {
                return dot;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || dotCount == 0) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                selectedAt.clear();
                drawing = true;
                for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                    listener.onStarted();
                }
                // the dot under the finger counts, as on a move
            case MotionEvent.ACTION_MOVE:
                Dot dot = dotAt(fingerX, fingerY);
                // Only the dot under the finger is added, so a dot passed over between two
                // selected dots in a straight line is not filled in; the library's view, like the
                // platform lock pattern, adds that skipped dot too.
                if (drawing && dot != null && !pattern.contains(dot)) {
                    pattern.add(dot);
                    selectedAt.add(SystemClock.uptimeMillis());
                    if (tactileFeedbackEnabled) {
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                        listener.onProgress(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    liftedAt = SystemClock.uptimeMillis();
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                        listener.onComplete(new ArrayList<>(pattern));
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        boolean animating = false;
        // One colour paints every dot and the path, even unselected dots and a pattern still being
        // drawn; the library's view uses its normal state colour for those and keeps the correct
        // state colour for a finished pattern.
        paint.setColor(viewMode == PatternViewMode.CORRECT ? correctStateColor : Color.WHITE);
        if (!inStealthMode && !pattern.isEmpty()) {
            paint.setStrokeWidth(pathWidth);
            Dot last = pattern.get(0);
            for (Dot dot : pattern) {
                canvas.drawLine(centerX(last), centerY(last), centerX(dot), centerY(dot), paint);
                last = dot;
            }
            // The loose end follows the finger, and stays a moment after it lifts.
            boolean endShown = drawing || now - liftedAt < pathEndAnimationDuration;
            if (endShown) {
                canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
                animating = !drawing;
            }
        }
        for (Dot dot : dots) {
            int index = inStealthMode ? -1 : pattern.indexOf(dot);
            float size = dotNormalSize;
            if (index >= 0) {
                // A newly selected dot grows to its selected size over the dot animation.
                long age = now - selectedAt.get(index);
                float grown = dotAnimationDuration > 0 ? Math.min(1f, age / (float) dotAnimationDuration) : 1f;
                size += (dotSelectedSize - dotNormalSize) * grown;
                animating |= grown < 1f;
            }
            canvas.drawCircle(centerX(dot), centerY(dot), size / 2, paint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
