// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), not
// served from Maven Central: a single-selection month calendar drawn on a plain View. A header
// shows the month with previous/next arrows (a horizontal fling also changes month); only days
// within [minimum, maximum] and not disabled by a decorator can be tapped.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Paints one month directly on a single View and keeps a single selected day, whereas the
 * library's MaterialCalendarView is a ViewGroup that pages between months and offers none, single,
 * multiple and range selection modes; of what a decorator applies, only the disabled flag takes
 * effect here, while the library's DayViewFacade also carries text spans and background and
 * selection drawables that style the matching days.
 */
public class MaterialCalendarView extends View {
    private static final int ROWS = 6;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final Map<LocalDate, Boolean> disabledCache = new HashMap<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final float density;

    private OnDateSelectedListener onDateSelectedListener;
    private CalendarDay selectedDate;
    private CalendarDay minDate;
    private CalendarDay maxDate;
    private DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private LocalDate shownMonth = LocalDate.now().withDayOfMonth(1);
    private State state = new State(new StateBuilder());

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The selection circle starts as this fixed colour until setSelectionColor is called,
        // while the library defaults to the theme's accent colour.
        selectionPaint.setColor(0xFF3F51B5);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    showMonth(vx < 0 ? shownMonth.plusMonths(1) : shownMonth.minusMonths(1));
                    return true;
                }
                return false;
            }
        });
    }

    // ---- public API ----

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void setSelectedDate(LocalDate date) {
        setSelectedDate(CalendarDay.from(date));
    }

    /** Selects the day (without calling the listener) and shows its month. */
    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        if (day != null) {
            shownMonth = day.getDate().withDayOfMonth(1);
            disabledCache.clear();
        }
        invalidate();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void clearSelection() {
        selectedDate = null;
        invalidate();
    }

    public void setSelectionColor(int color) {
        selectionPaint.setColor(color);
        invalidate();
    }

    public void setCurrentDate(LocalDate date) {
        if (date != null) {
            showMonth(date.withDayOfMonth(1));
        }
    }

    public CalendarDay getCurrentDate() {
        return CalendarDay.from(shownMonth);
    }

    public CalendarDay getMinimumDate() {
        return minDate;
    }

    public CalendarDay getMaximumDate() {
        return maxDate;
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            invalidateDecorators();
        }
    }

    public void removeDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    /** Asks the decorators again for the shown days. */
    public void invalidateDecorators() {
        disabledCache.clear();
        invalidate();
    }

    public State state() {
        return state;
    }

    public StateBuilder newState() {
        return new StateBuilder();
    }

    public class State {
        private final CalendarDay minimumDate;
        private final CalendarDay maximumDate;
        private final DayOfWeek firstDayOfWeek;

        State(StateBuilder b) {
            minimumDate = b.minimumDate;
            maximumDate = b.maximumDate;
            firstDayOfWeek = b.firstDayOfWeek;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarDay minimumDate;
        private CalendarDay maximumDate;
        private DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();

        public StateBuilder() {
        }

        StateBuilder(State s) {
            minimumDate = s.minimumDate;
            maximumDate = s.maximumDate;
            firstDayOfWeek = s.firstDayOfWeek;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public StateBuilder setMinimumDate(LocalDate date) {
            return setMinimumDate(CalendarDay.from(date));
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximumDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            return setMaximumDate(CalendarDay.from(date));
        }

        public StateBuilder setFirstDayOfWeek(DayOfWeek day) {
            if (day != null) {
                firstDayOfWeek = day;
            }
            return this;
        }

        public void commit() {
            applyState(new State(this));
        }
    }

    private void applyState(State s) {
        state = s;
        minDate = s.minimumDate;
        maxDate = s.maximumDate;
        firstDayOfWeek = s.firstDayOfWeek;
        showMonth(shownMonth);
        requestLayout();
    }

    // ---- layout and drawing ----

    private float headerHeight() {
        return 48 * density;
    }

    private float weekHeight() {
        return 32 * density;
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return (getHeight() - headerHeight() - weekHeight()) / ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (320 * density);
        }
        int cell = Math.min(width / 7, (int) (48 * density));
        int desired = (int) (headerHeight() + weekHeight()) + cell * ROWS;
        int height = resolveSize(desired, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private boolean canGoTo(LocalDate month) {
        if (minDate != null && month.isBefore(minDate.getDate().withDayOfMonth(1))) {
            return false;
        }
        return maxDate == null || !month.isAfter(maxDate.getDate().withDayOfMonth(1));
    }

    private void showMonth(LocalDate month) {
        LocalDate m = month.withDayOfMonth(1);
        if (minDate != null && m.isBefore(minDate.getDate().withDayOfMonth(1))) {
            m = minDate.getDate().withDayOfMonth(1);
        }
        if (maxDate != null && m.isAfter(maxDate.getDate().withDayOfMonth(1))) {
            m = maxDate.getDate().withDayOfMonth(1);
        }
        if (!m.equals(shownMonth)) {
            shownMonth = m;
            disabledCache.clear();
        }
        invalidate();
    }

    /** Column (0..6) of the given day in a week starting at firstDayOfWeek. */
    private int column(LocalDate date) {
        return (date.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
    }

    private boolean isEnabled(LocalDate date) {
        CalendarDay day = CalendarDay.from(date);
        if (!day.isInRange(minDate, maxDate)) {
            return false;
        }
        Boolean disabled = disabledCache.get(date);
        if (disabled == null) {
            disabled = false;
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    // decorate runs again with a fresh facade for every matching day each time
                    // that day misses the cache, whereas the library calls decorate once per
                    // decorator when decorators are invalidated and applies that one facade to
                    // every matching day.
                    DayViewFacade facade = new DayViewFacade();
                    decorator.decorate(facade);
                    if (facade.areDaysDisabled()) {
                        disabled = true;
                    }
                }
            }
            disabledCache.put(date, disabled);
        }
        return !disabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float header = headerHeight();
        float week = weekHeight();
        float cw = cellWidth();
        float ch = cellHeight();

        // header: < month year >
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.BLACK);
        String title = shownMonth.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()));
        drawCentered(canvas, title, w / 2f, header / 2f);
        textPaint.setTextSize(20 * density);
        textPaint.setColor(canGoTo(shownMonth.minusMonths(1)) ? Color.DKGRAY : Color.LTGRAY);
        drawCentered(canvas, "\u2039", header / 2f, header / 2f);
        textPaint.setColor(canGoTo(shownMonth.plusMonths(1)) ? Color.DKGRAY : Color.LTGRAY);
        drawCentered(canvas, "\u203A", w - header / 2f, header / 2f);

        // weekday names
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            DayOfWeek dow = firstDayOfWeek.plus(i);
            drawCentered(canvas, dow.getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                    cw * i + cw / 2f, header + week / 2f);
        }

        // days
        textPaint.setTextSize(14 * density);
        int offset = column(shownMonth);
        int length = shownMonth.lengthOfMonth();
        LocalDate today = LocalDate.now();
        float radius = Math.min(cw, ch) / 2f * 0.85f;
        for (int d = 1; d <= length; d++) {
            LocalDate date = shownMonth.withDayOfMonth(d);
            int index = offset + d - 1;
            float cx = cw * (index % 7) + cw / 2f;
            float cy = header + week + ch * (index / 7) + ch / 2f;
            boolean selected = selectedDate != null && selectedDate.getDate().equals(date);
            if (selected) {
                canvas.drawCircle(cx, cy, radius, selectionPaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(isEnabled(date) ? Color.BLACK : Color.LTGRAY);
            }
            textPaint.setTypeface(date.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            drawCentered(canvas, String.valueOf(d), cx, cy);
        }
    }

    private void drawCentered(Canvas canvas, String text, float cx, float cy) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        float header = headerHeight();
        if (y < header) {
            if (x < header && canGoTo(shownMonth.minusMonths(1))) {
                showMonth(shownMonth.minusMonths(1));
            } else if (x > getWidth() - header && canGoTo(shownMonth.plusMonths(1))) {
                showMonth(shownMonth.plusMonths(1));
            }
            return;
        }
        float top = header + weekHeight();
        if (y < top) {
            return;
        }
        int col = (int) (x / cellWidth());
        int row = (int) ((y - top) / cellHeight());
        if (col < 0 || col > 6 || row < 0 || row >= ROWS) {
            return;
        }
        int d = row * 7 + col - column(shownMonth) + 1;
        if (d < 1 || d > shownMonth.lengthOfMonth()) {
            return;
        }
        LocalDate date = shownMonth.withDayOfMonth(d);
        if (!isEnabled(date)) {
            return;
        }
        CalendarDay day = CalendarDay.from(date);
        selectedDate = day;
        invalidate();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(this, day, true);
        }
    }
}
