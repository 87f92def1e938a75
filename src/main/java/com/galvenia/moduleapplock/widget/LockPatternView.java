/*
 * A 3x3 dot grid that records a pattern drawn by touch. onTouchEvent starts a new pattern on down
 * and adds cells through addHit as the finger and its batched history points pass over dots. On up
 * it hands a copy of the pattern to OnPatternListener; cancel discards the pattern. pattern keeps
 * the cells in order and selected mirrors it per cell, so each dot is used once. onDraw paints the
 * lines, then the dots, in the Correct or Wrong colour, plus a line to the finger while drawing.
 */
package com.galvenia.moduleapplock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.galvenia.moduleapplock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view. Dragging a finger over the dots selects them in order; on lift the
 * selected cells are handed to the OnPatternListener. The pattern stays drawn until clearPattern.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid, row and column 0..2. Instances are shared, so cells compare by identity.
     */
    public static final class Cell {
        /**
         * All nine instances are built once when the class loads. Cell.of only looks them up, so
         * an index outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    /**
     * Colour of the selected dots and the connecting lines.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        /**
         * A finger went down on the view; the previous pattern has been dropped.
         */
        void onPatternStart();

        /**
         * The finger was lifted with at least one cell selected.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Selected cells in drawing order. A capacity of 9 suffices because each dot can be used at
     * most once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * selected[row][column] is true for exactly the cells in pattern. addHit reads it to skip used
     * dots, and dropCells clears both together.
     */
    private final boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    private boolean tactileFeedbackEnabled = true;
    /**
     * True between a down and the matching up or cancel. Move and up events are ignored outside
     * this span, and onDraw draws the line to the finger only during it.
     */
    private boolean patternInProgress;
    /**
     * Last touch point: the free end of the line from the last cell to the finger.
     */
    private float inProgressX;
    private float inProgressY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int colorNormal;
    private final int colorCorrect;
    private final int colorWrong;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorNormal = context.getResources().getColor(R.color.lock_pattern_normal);
        colorCorrect = context.getResources().getColor(R.color.lock_pattern_correct);
        colorWrong = context.getResources().getColor(R.color.lock_pattern_wrong);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Drops the drawn pattern and shows the grid in its neutral (Correct) colours again.
     */
    public void clearPattern() {
        dropCells();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void dropCells() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                selected[i][j] = false;
            }
        }
    }

    /**
     * Square, as large as the space given allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. a width of 1080 and a height of 1400 from the parent give a 1080 square.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // With a width of 900 and no padding, cellWidth is 300, so columns 0, 1 and 2 centre at
        // 150, 450 and 750.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new down wipes the previous pattern before the listener hears onPatternStart.
                dropCells();
                patternInProgress = true;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                addHit(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (patternInProgress) {
                    // MOVE events batch their intermediate points. Feeding each history point in
                    // order keeps a fast swipe from skipping dots it passed over.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addHit(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addHit(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (patternInProgress) {
                    patternInProgress = false;
                    if (!pattern.isEmpty() && onPatternListener != null) {
                        // Passes a copy, so the listener's list stays intact when the view later
                        // clears or rebuilds its own.
                        onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    patternInProgress = false;
                    dropCells();
                }
                break;
            default:
                // Other actions, such as a second finger, are not consumed and leave the state and
                // drawing unchanged.
                return false;
        }
        inProgressX = x;
        inProgressY = y;
        invalidate();
        return true;
    }

    /**
     * Adds the cell under (x, y), if any and not yet used. A straight jump over an unused dot (e.g.
     * first column to third in one row) takes that dot too, as on the system lock screen.
     */
    private void addHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // A point off every dot, or on a dot already used, adds nothing.
        if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Both deltas are even only for a jump two steps along a row, column or diagonal, e.g.
            // (0,0) to (2,2) takes the middle (1,1). Java's % gives 0 for -2 as well, so (2,0) to
            // (0,2) also takes (1,1).
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!selected[middle.getRow()][middle.getColumn()]) {
                    addCell(middle);
                }
            }
        }
        // The skipped middle dot is added first, so the stored order follows the finger's path.
        addCell(cell);
    }

    private void addCell(Cell cell) {
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            // The flags request feedback regardless of the view's and the system's haptic
            // settings, leaving tactileFeedbackEnabled as the only switch here.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    /**
     * The dot whose touch circle (70% of the cell) contains the point, or null.
     */
    private Cell cellAt(float x, float y) {
        // With 300px cells, a point within 105px of a centre hits. This leaves a gap between
        // neighbouring dots where nothing is picked.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Compares squared distances, so no square root is needed.
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float unit = Math.min(cellWidth(), cellHeight());
        int activeColor = displayMode == DisplayMode.Wrong ? colorWrong : colorCorrect;

        // Lines first, so the dots are drawn over them.
        pathPaint.setColor(activeColor);
        // Sizes scale with the smaller cell side: a 300px cell gives an 18px line, a 90px ring and
        // a 30px centre dot.
        pathPaint.setStrokeWidth(unit * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), pathPaint);
        }
        // The line from the last cell follows the finger only while drawing; after lift it
        // disappears.
        if (patternInProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), inProgressX, inProgressY, pathPaint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = centerX(column);
                float cy = centerY(row);
                // A selected dot gets a ring and a filled centre in the active colour; an
                // unselected dot gets only a ring in the neutral colour.
                if (selected[row][column]) {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    dotPaint.setStrokeWidth(unit * 0.03f);
                    dotPaint.setColor(activeColor);
                    canvas.drawCircle(cx, cy, unit * 0.3f, dotPaint);
                    dotPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, unit * 0.1f, dotPaint);
                } else {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    dotPaint.setStrokeWidth(unit * 0.03f);
                    dotPaint.setColor(colorNormal);
                    canvas.drawCircle(cx, cy, unit * 0.3f, dotPaint);
                }
            }
        }
    }
}
