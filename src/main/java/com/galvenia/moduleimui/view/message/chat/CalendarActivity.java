/*
 * Lets the user pick one day from a calendar of a chat's history and returns it to the caller. The
 * friend id and domain from the extras drive a decorator that asks ChatMessageDao, day by day,
 * whether any message lies in that day, and it disables days that have none. The optional start
 * date sets the earliest selectable month, and today is the latest. Selecting a day converts it to
 * a Date, puts its millisecond time in the result with RESULT_OK and finishes.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleimui.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

@Route(path = "/im/chat/historyCalendar")
public class CalendarActivity extends BaseActivity {

    private static final String TAG = CalendarActivity.class.getSimpleName();
    private static final String PATTERN = "yyyy-MM-dd";
    /**
     * One pattern drives both this formatter and the SimpleDateFormat in getDate, so a calendar
     * day round-trips through the same text.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern(PATTERN);

    private View llTopbarReturn;
    private TextView topbarTitle;

    private MaterialCalendarView calendarView;
    /**
     * Optional start of the history; null or epoch zero makes the range begin at the current
     * month.
     */
    private Date date;
    private String friendid;
    private String domain;

    @Override
    public int getContentViewId() {
        return R.layout.activity_calendar;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        date = (Date) bundle.getSerializable("REQUEST_DATA_SEARCH_CALENDAR_DATE");
        friendid = bundle.getString("REQUEST_DATA_SEARCH_CALENDAR_FRIEND_ID");
        domain = bundle.getString("REQUEST_DATA_SEARCH_CALENDAR_FRIEND_DOMAIN");
    }

    @Override
    public void init() {
        // Views must be found before initView uses them.
        initStart();
        findView();
        initView();
    }

    @Override
    public void destroy() {

    }

    private void initStart() {
        StatusBarUtil.setStatusBar(this);
    }

    private void findView() {
        llTopbarReturn = findViewById(R.id.ll_topbar_return);
        topbarTitle = (TextView) findViewById(R.id.topbar_title_tv);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);

    }

    private void initView() {
        topbarTitle.setText(getString(R.string.im_ui_search_calendar));
        calendarView.addDecorator(new PrimeDayDisableDecorator());
        LocalDate now = LocalDate.now();
        calendarView.setSelectedDate(now);
        calendarView.setSelectionColor(getResources().getColor(R.color.mjt_main_colors));
        // Days before the first of the start month and after today cannot be chosen; a start in an
        // earlier year makes the calendar span every month in between.
        calendarView.state()
                .edit()
                .setMinimumDate(getMinimumDate(date, now))
                .setMaximumDate(now)
                .commit();
        calendarView.setOnDateChangedListener(onDateChangedListener);
        llTopbarReturn.setOnClickListener(v -> CalendarActivity.this.finish());
    }

    // First day of the month of the given date, or of the current month if none is set
    private CalendarDay getMinimumDate(Date date, LocalDate now) {
        if (date == null || date.getTime() == 0) {
            return CalendarDay.from(now.getYear(),
                    now.getMonthValue(), 1);
        } else {
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            // Calendar.MONTH counts from 0 while CalendarDay counts from 1, so a date in June
            // reads 5 and becomes month 6.
            return CalendarDay.from(instance.get(Calendar.YEAR),
                    instance.get(Calendar.MONTH) + 1, 1);
        }
    }



    private OnDateSelectedListener onDateChangedListener = (widget, date, selected) -> {
        Applog.systemOut(TAG + " onDateChangedListener date:" + date + " selected:" + selected);
        Applog.info(TAG + " onDateChangedListener date:" + date + " selected:" + selected);
        Date dateChange = getDate(date);
        // If parsing failed, no result is set and the screen stays open.
        if (dateChange == null) {
            return;
        }
        Intent intent = new Intent();
        // The chosen day is returned as its local midnight in epoch milliseconds.
        intent.putExtra("RESULT_DATA_SEARCH_CALENDAR", dateChange.getTime());
        CalendarActivity.this.setResult(Activity.RESULT_OK, intent);
        CalendarActivity.this.finish();
    };

    private Date getDate(CalendarDay date) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            // The day's LocalDate is printed as text and parsed back in the default time zone,
            // which yields the start of that day in local time; a ParseException is only logged
            // and null is returned.
            date1 = format1.parse(FORMATTER.format(date.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    // Disables days on which no message was sent
    private class PrimeDayDisableDecorator implements DayViewDecorator {

        public PrimeDayDisableDecorator() {
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Applog.systemOut(TAG + " shouldDecorate: getDay:" + day.toString());
            // The day is searched from its local midnight up to the next midnight, both converted
            // from milliseconds to seconds and narrowed to int to match the DAO's parameters.
            Date chooseMin = getDate(day);
            Calendar instance = Calendar.getInstance();
            instance.setTime(chooseMin);
            instance.add(Calendar.DAY_OF_MONTH, 1);
            Date chooseMax = instance.getTime();
            ChatMessage chatMessage = ChatMessageDao.getInstance()
                    .getFirstChatMessageForBetweenTimeSend(friendid, domain, (int) (chooseMin.getTime()/1000), (int) (chooseMax.getTime()/1000), true);
            Applog.systemOut(TAG + " shouldDecorate: chatMessage:" + chatMessage);
            // True, meaning disable, when no message falls in that window; days with at least one
            // message stay selectable.
            if (chatMessage == null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }

    }

}
