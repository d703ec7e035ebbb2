// Stand-in for the pattern lock library's helper (no registry here serves the library).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /**
     * Each dot's index, row x dotCount + column, in drawing order.
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder indexes = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            indexes.append(dot.row * view.getDotCount() + dot.column);
        }
        return indexes.toString();
    }
}
