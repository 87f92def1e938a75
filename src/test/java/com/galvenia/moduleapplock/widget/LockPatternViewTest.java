/*
 * Lays out a LockPatternView at a fixed 300x300 so its grid has concrete coordinates, and wraps it
 * in LockPatternViewPattern. The listener records each finished pattern as its digit string.
 * LockTestSupport.draw feeds cell sequences, and the assertions compare the cells the view
 * reported with the ones drawn.
 */
package com.galvenia.moduleapplock.widget;

import android.view.View;

import com.galvenia.moduleapplock.LockTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Drawing on the pattern view: the cells it reports. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    @Test
    public void straightJumpTakesTheDotBetweenAndDotsCountOnce() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        final List<String> reported = new ArrayList<String>();
        LockPatternViewPattern listener = new LockPatternViewPattern(view);
        listener.setPatternListener(new LockPatternViewPattern.onPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // patternToString turns the reported cells into row * 3 + column digits, so
                // entries read like "01246".
                reported.add(LockPatternUtils.patternToString(pattern));
            }
        });
        view.setOnPatternListener(listener);

        // 0 -> 2 passes over 1; 2 -> 6 passes over 4; back over 0 adds nothing.
        LockTestSupport.draw(view, 0, 2, 6, 0);
        assertEquals("01246", reported.get(0));
        // 0 -> 5 is not a straight jump over a dot.
        LockTestSupport.draw(view, 0, 5);
        assertEquals("05", reported.get(1));
    }
}
