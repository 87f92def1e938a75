/*
 * Wraps the adapter given to setAdapter so that each row is a MenuRow, whose menu buttons sit past
 * its right edge until the row's offset slides them into view. Both touch hooks run startTouch on
 * a down and checkSwipe on a move. Once checkSwipe picks a swipe, onTouchEvent drags touchRow and
 * snaps it open or shut on release. openRow is the single open row; it is cleared when another row
 * is touched, when it is recycled, or on a menu click.
 */
package com.galvenia.librarycommonui.widget.swipeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide left under the finger to show the menu built by the
 * SwipeMenuCreator. A row left open more than half way stays open; a touch on another row closes
 * it. A tap on a menu button closes the row and reports (row position, menu, button index).
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the one stored at the row's last getView, and menu is that row's own SwipeMenu.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Read only when a new row is built; with none set, rows get an empty menu and never open.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;
    /**
     * checkSwipe moves downX to the point where the swipe starts, so the row does not jump by the
     * slop.
     */
    private float downX;
    private float downY;
    private int startOffset;
    private boolean swiping;
    private boolean scrolling;
    /**
     * Null when the down hits no MenuRow, and then no swipe can start.
     */
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded here too, because a child that takes it keeps it from onTouchEvent.
        // Returning true on the move that starts a swipe takes the rest of the gesture from that
        // child.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // When no child takes the down, startTouch runs a second time here; it finds the same row
        // and changes nothing.
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !swiping) {
            checkSwipe(ev);
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // startOffset 0, downX 500 and x 380 give an offset of 120; setOffset clamps the
            // result to the menu width.
            touchRow.setOffset(startOffset + (int) (downX - ev.getX()));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // For a 300 px menu, an offset above 150 opens the row fully and marks it open, and
            // 150 or less closes it.
            if (touchRow.offset > touchRow.getMenuWidth() / 2) {
                touchRow.setOffset(touchRow.getMenuWidth());
                openRow = touchRow;
            } else {
                touchRow.setOffset(0);
            }
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        scrolling = false;
        // getChildAt counts only attached rows, and a point on no row gives an out-of-range index
        // and so null.
        int position = pointToPosition((int) downX, (int) downY);
        View child = getChildAt(position - getFirstVisiblePosition());
        touchRow = child instanceof MenuRow ? (MenuRow) child : null;
        // Touching the open row keeps it open so it can be dragged shut; any other touch closes it
        // at once.
        if (openRow != null && openRow != touchRow) {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    /**
     * A move that is first wider than the touch slop, and wider than high, starts a swipe of the
     * touched row; one that is first higher leaves the whole gesture to the list.
     */
    private boolean checkSwipe(MotionEvent ev) {
        if (swiping || scrolling || touchRow == null) {
            return swiping;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // With a slop of 16, dx 20 and dy 5 start a swipe, dx 10 and dy 20 start a scroll, and dx
        // 10 and dy 5 wait for a later move. A tie goes to scrolling.
        if (dy > touchSlop && dy >= dx) {
            scrolling = true;
        } else if (dx > touchSlop && dx > dy) {
            swiping = true;
            startOffset = touchRow.offset;
            downX = ev.getX();
            // A cancel copy goes to the list's own handling so that it drops the scroll or press
            // begun on the down.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping;
    }

    private void onMenuClick(MenuRow row, int index) {
        // Closes the row before the listener runs.
        row.setOffset(0);
        if (openRow == row) {
            openRow = null;
        }
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
    }

    /**
     * One list row: the adapter's view, and the menu laid out right of it; offset is how far the
     * row is slid left.
     */
    private class MenuRow extends ViewGroup {
        private View content;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        private int offset;
        private int position;

        MenuRow(Context context, View content, SwipeMenu menu) {
            super(context);
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                final int index = i;
                // Inside the lambda, this is the MenuRow, so a click closes this row.
                button.setOnClickListener(v -> onMenuClick(this, index));
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
        }

        void setContent(View newContent) {
            if (newContent != content) {
                removeView(content);
                content = newContent;
                addView(content, 0);
            }
        }

        int getMenuWidth() {
            int width = 0;
            // An empty menu sums to 0, so setOffset holds such a row closed.
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void setOffset(int newOffset) {
            // With a 300 px menu, -40 becomes 0 and 420 becomes 300. onLayout reads offset, which
            // is why a new layout is requested.
            offset = Math.max(0, Math.min(newOffset, getMenuWidth()));
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // A fixed positive height in the content's layout params is used exactly; otherwise
            // the list's height spec applies.
            int contentHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            // With width 1080, offset 120 and a 300 px menu, content spans -120 to 960 and the
            // menu 960 to 1260, so the menu's first 120 px show.
            content.layout(-offset, 0, width - offset, height);
            menuView.layout(width - offset, 0, width - offset + getMenuWidth(), height);
        }
    }

    /**
     * Wraps the caller's adapter: each of its views goes into a MenuRow with a menu from the
     * creator; everything else is passed through, so getItemAtPosition still gives its items.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a row this adapter made, so it is a MenuRow. It keeps its menu, and
            // the creator is not called again.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), adapter.getView(position, null, parent), menu);
            } else {
                // The old content goes in as convertView so the caller's adapter can reuse it.
                row.setContent(adapter.getView(position, row.content, parent));
                // The row now shows another item, so it is closed and no longer counted as open.
                if (openRow == row) {
                    openRow = null;
                }
                row.setOffset(0);
            }
            row.position = position;
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its change notices reach the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
