/*
 * Puts a SwipeMenuListView with three rows into a plain activity. A menu creator gives each row
 * one 240 px Delete item. A left swipe on the second row is then driven with synthetic touch
 * events. The test checks that the row content slides by the full menu width, that tapping the
 * menu button reports position 1 and index 0, and that the menu then closes.
 */
package com.galvenia.librarycommonui.widget.swipeview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A row swiped left shows its menu; a tap on a menu button reports the row and the button. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    /**
     * Each click appends "position:index". An expected value of exactly "1:0" also shows that only
     * one click was reported.
     */
    private String reported = "";

    @Test
    public void swipedRowOpensItsMenuAndReportsTheTappedButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"Ann", "Bob", "Cid"}));
        list.setMenuCreator(menu -> {
            SwipeMenuItem delete = new SwipeMenuItem(activity);
            delete.setTitle("Delete");
            delete.setWidth(240);
            menu.addMenuItem(delete);
        });
        list.setOnMenuItemClickListener((position, menu, index) -> reported += position + ":" + index);
        activity.setContentView(list);
        // Idling lets the pending layout run, so the rows and their geometry exist before the
        // touches.
        shadowOf(Looper.getMainLooper()).idle();

        // The list is at its top, so child 1 is the row at adapter position 1.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        // The touch starts 10 px inside the right edge, at the vertical middle of the row.
        float x = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // A 20 px step comes before the long move. The total drag of 300 px is more than the 240
        // px menu is wide.
        touch(list, MotionEvent.ACTION_MOVE, x - 20, y);
        // dragged past the 240 px menu: it opens fully
        touch(list, MotionEvent.ACTION_MOVE, x - 300, y);
        touch(list, MotionEvent.ACTION_UP, x - 300, y);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 of the row is its content and child 1 its menu. A content left of -240 means the
        // content has moved by the whole menu width.
        assertEquals(-240, row.getChildAt(0).getLeft());
        // The swipe leaves the adapter item at position 1 unchanged.
        assertEquals("Bob", list.getItemAtPosition(1));

        // The only button in the menu view is the Delete item.
        View deleteButton = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:0", reported);
        // After the click the menu closes and the content is back at 0.
        assertEquals(0, row.getChildAt(0).getLeft());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The event comes from MotionEvent's pool,
        // so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
