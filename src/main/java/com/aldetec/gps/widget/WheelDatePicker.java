/*
 * Builds a horizontal year–month–day picker out of a century label, three scrolling wheels and two
 * title labels. It limits the choice to dates from 1 January of a configurable start year up to
 * today. The constructor reads styled attributes once into the cur* fields, and the child views
 * and adapters then copy those values. A change on the year wheel re-derives the month range, then
 * the day range, and refreshes the century label; a change on the month wheel re-derives only the
 * day range. Month and day ranges come from a map of adapters keyed by their top value, created on
 * demand and kept for reuse. The selection can be read back as year, 1-based month and day, or as
 * local midnight in milliseconds.
 */
package com.aldetec.gps.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldetec.gps.R;
import com.aldetec.gps.widget.wheel.OnWheelChangedListener;
import com.aldetec.gps.widget.wheel.WheelView;
import com.aldetec.gps.widget.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WheelDatePicker extends LinearLayout {

    private static final String TAG = "WheelDatePicke";

    /**
     * These colors are resolved once, at construction, against the view's drawable state at that
     * moment, so later state changes do not update them.
     */
    protected int curShadowColorStart = Color.WHITE;
    protected int curShadowColorMiddle = Color.WHITE;
    protected int curShadowColorEnd = Color.WHITE;

    protected int curForeground = -1;
    protected int curBackground = 0;

    /**
     * Pixel sizes: the value size drives the wheel digits, the century label and the title row
     * height, while the title size affects only the title text.
     */
    protected int curValueTextSize = 30;
    protected int curTitleTextSize = 15;
    protected int curValueTextColor = Color.WHITE;

    protected int curCurrentItemBorderColor = Color.WHITE;
    protected float curCurrentItemBorderWidth = 2f;

    /**
     * Requested first selectable year; deployYearAdapter lowers it to the current year if it lies
     * in the future, producing startYear.
     */
    protected int curStartYear = 0;

    protected Context context;

    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView dayWheelView;

    private TextView yearTextView;

    /**
     * Year shown at year-wheel index 0; getYear, setTime and the year adapter's labels all add the
     * wheel index to it. It stays 0 until deployYearAdapter runs.
     */
    private int startYear;

    private DatePickerNumericWheelAdapter yearWheelViewAdapter;
    /**
     * Cache of adapters counting from 1, keyed by their maximum value and shared by the month and
     * day wheels; keys 12 and 28 to 31 are filled up front, and smaller keys such as today's month
     * or day number are added when first needed.
     */
    private Map<Integer, DatePickerNumericWheelAdapter> wheelAdapters = new HashMap<>();

    /**
     * Rebuilds the day range; it is attached to both the year and month wheels because either can
     * change the month's length or whether the selection is the current month.
     */
    private OnWheelChangedListener onWheelChangedListener4Day = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            deployDayAdapter();
        }
    };

    /**
     * Rebuilds the month range; it is attached only to the year wheel, since the year alone
     * decides whether months are capped at the current one.
     */
    private OnWheelChangedListener onWheelChangedListener4Month = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            deployMonthAdapter();
        }
    };

    /**
     * Keeps the century label in step with the year wheel, whose items show only the last two
     * digits; for 2024 the label becomes "20" beside the wheel's "24".
     */
    private OnWheelChangedListener onYearWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int year = getYear();
            String centuryText = String.format("%s", year / 100);
            if (!centuryText.equals(yearTextView.getText())) {
                yearTextView.setText(centuryText);
            }
        }
    };

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WheelDatePicker);
        int indexCount = ta.getIndexCount();
        // Only attributes that have a value are visited, so every field keeps its default for any
        // attribute that is absent.
        for (int i = 0; i < indexCount; i++) {
            int index = ta.getIndex(i);
            if (index == R.styleable.WheelDatePicker_shadowColorStart) {
                ColorStateList colorStateList = ta.getColorStateList(index);
                curShadowColorStart = colorStateList.getColorForState(getDrawableState(), 0);
            } else if (index == R.styleable.WheelDatePicker_shadowColorMiddle) {
                ColorStateList colorStateList = ta.getColorStateList(index);
                curShadowColorMiddle = colorStateList.getColorForState(getDrawableState(), 0);
            } else if (index == R.styleable.WheelDatePicker_shadowColorEnd) {
                ColorStateList colorStateList = ta.getColorStateList(index);
                curShadowColorEnd = colorStateList.getColorForState(getDrawableState(), 0);
            } else if (index == R.styleable.WheelDatePicker_wheelForeground) {
                curForeground = ta.getResourceId(index, -1);
            } else if (index == R.styleable.WheelDatePicker_wheelBackground) {
                curBackground = ta.getResourceId(index, -1);
            } else if (index == R.styleable.WheelDatePicker_valueTextSize) {
                curValueTextSize = ta.getDimensionPixelSize(index, 30);
            } else if (index == R.styleable.WheelDatePicker_titleTextSize) {
                curTitleTextSize = ta.getDimensionPixelSize(index, 15);
            } else if (index == R.styleable.WheelDatePicker_valueTextColor) {
                ColorStateList colorStateList = ta.getColorStateList(index);
                curValueTextColor = colorStateList.getColorForState(getDrawableState(), 0);
            } else if (index == R.styleable.WheelDatePicker_currentItemBorderColor) {
                ColorStateList colorStateList = ta.getColorStateList(index);
                curCurrentItemBorderColor = colorStateList.getColorForState(getDrawableState(), 0);
            } else if (index == R.styleable.WheelDatePicker_currentItemBorderWidth) {
                curCurrentItemBorderWidth = ta.getDimensionPixelSize(index, 20);
            } else if (index == R.styleable.WheelDatePicker_startYear) {
                curStartYear = ta.getInt(index, 0);
            }
        }
        ta.recycle();

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);

        setBackgroundResource(curBackground);
        // The adapters must exist before addViews, because the month and day wheels take the 12
        // and 31 entries from the map, and after the attribute loop, so they pick up the text size
        // and color.
        initAllAdapter();

        addViews();

        // Runs last, once all wheels exist: it sets the real year range, then the month range,
        // then the day range, each step reading the selection the previous one left.
        initShowContent();
    }

    private void initAllAdapter() {
        wheelAdapters.put(12, initAdapter(1, 12));
        wheelAdapters.put(28, initAdapter(1, 28));
        wheelAdapters.put(29, initAdapter(1, 29));
        wheelAdapters.put(30, initAdapter(1, 30));
        wheelAdapters.put(31, initAdapter(1, 31));
    }

    /**
     * Text size and color are copied in now, so later changes to the cur* fields do not reach
     * adapters already cached.
     */
    private DatePickerNumericWheelAdapter initAdapter(int minValue, int maxValue) {
        DatePickerNumericWheelAdapter adapter = new DatePickerNumericWheelAdapter(context, minValue, maxValue);
        adapter.setTextSize(curValueTextSize);
        adapter.setTextColor(curValueTextColor);
        return adapter;
    }

    private void addViews() {
        addYearTextView();
        addYearWheelView();

        // Children are added in display order: century label, year wheel, title, month wheel,
        // title, day wheel; drawBorder takes its horizontal extent from the first and last of
        // these.
        final String titleYear = "年";
        addTitleTextView(titleYear);
        addMonthWheelView();

        final String titleMonth = "月";
        addTitleTextView(titleMonth);
        addDayWheelView();

        FontHelper.applyFont(this);
    }

    private void initShowContent() {
        deployYearTextViewInfo();
        deployYearAdapter();
        deployMonthAdapter();
        deployDayAdapter();
    }

    /**
     * Caps months at the current month when the selected year is this year, otherwise offers all
     * 12. Example: with today in April and the year wheel on this year, key 4 yields a 1 to 4
     * adapter that is built once and then cached.
     */
    private void deployMonthAdapter() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int selYear = getYear();

        int maxMonth;
        DatePickerNumericWheelAdapter adapter;
        if (curYear == selYear) {
            maxMonth = calendar.get(Calendar.MONTH) + 1;

            adapter = wheelAdapters.get(maxMonth);
            if (null == adapter) {
                adapter = initAdapter(1, maxMonth);
                wheelAdapters.put(maxMonth, adapter);
            }

        } else {
            maxMonth = 12;
            adapter = wheelAdapters.get(maxMonth);
        }
        // The adapter is swapped only when the one needed differs from the one already set.
        if (!monthWheelView.getViewAdapter().equals(adapter)) {
            monthWheelView.setViewAdapter(adapter);
        }

        // Keeps the chosen month where it fits, otherwise clamps it to the last allowed: November
        // (item 10) with a cap of 4 gives min(4, 11) - 1 = 3, which is April.
        int selMonthIndex = Math.min(maxMonth, monthWheelView.getCurrentItem() + 1) - 1;
        monthWheelView.setCurrentItem(selMonthIndex, true);
    }

    /**
     * Caps days at today's date when the selection is the current year and month; otherwise it
     * uses the real length of the selected month.
     */
    private void deployDayAdapter() {

        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        int selYear = getYear();
        int selMonth = getMonth();

        int maxDayOfCurMonth;
        DatePickerNumericWheelAdapter adapter;
        if (selYear == curYear && selMonth == curMonth) {

            // The map key doubles as the count, so on the 4th of a month this can reuse a 1 to 4
            // adapter already made for months.
            adapter = wheelAdapters.get(curDay);
            if (null == adapter) {
                adapter = initAdapter(1, curDay);
                wheelAdapters.put(curDay, adapter);
            }

            maxDayOfCurMonth = curDay;
        } else {

            // avoid rolling into the next month when today's day exceeds the selected month's length
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, getYear());
            // The wheel index is already 0-based like Calendar.MONTH; February 2020, for example,
            // gives an actual maximum of 29, which finds the prebuilt key 29.
            calendar.set(Calendar.MONTH, monthWheelView.getCurrentItem());
            maxDayOfCurMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            adapter = wheelAdapters.get(maxDayOfCurMonth);
            if (null == adapter) {
                adapter = initAdapter(1, maxDayOfCurMonth);
                wheelAdapters.put(maxDayOfCurMonth, adapter);
            }
        }
        if (!dayWheelView.getViewAdapter().equals(adapter)) {
            dayWheelView.setViewAdapter(adapter);
        }

        // Clamps a day that no longer fits: the 31st (item 30) in February 2020 becomes min(29,
        // 31) - 1 = 28, the 29th.
        int selDayIndex = Math.min(maxDayOfCurMonth, dayWheelView.getCurrentItem() + 1) - 1;
        dayWheelView.setCurrentItem(selDayIndex, true);
    }

    /**
     * Sets the year range from startYear up to the current year, replacing the adapter set in
     * addYearWheelView. Example: a start year of 2010 in 2024 gives 15 items, with index 14 being
     * 2024; a start year after this year is lowered to this year, leaving a single item.
     */
    private void deployYearAdapter() {

        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        if (curStartYear > curYear) {
            startYear = curYear;
        } else {
            startYear = curStartYear;
        }
        yearWheelViewAdapter = new YearNumericWheelAdapter(context, startYear, curYear);
        yearWheelViewAdapter.setTextSize(curValueTextSize);
        yearWheelViewAdapter.setTextColor(curValueTextColor);

        yearWheelView.setViewAdapter(yearWheelViewAdapter);
    }

    /**
     * Seeds the century label from today's year; after that, updates come from the year wheel
     * listener.
     */
    private void deployYearTextViewInfo() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        yearTextView.setText(String.format("%s", year / 100));
    }

    private void addYearTextView() {
        // init year
        yearTextView = new TextView(context);
        yearTextView.setTextColor(curValueTextColor);
        // Uses the same pixel size as the wheel digits, so the century prefix and the two-digit
        // year read as one number.
        yearTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, curValueTextSize);
        yearTextView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(yearTextView, yearParams);
    }

    private void addTitleTextView(String title) {
        // init title
        TextView textView = new TextView(context);
        textView.setTextColor(curValueTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, curTitleTextSize);
        textView.setText(title);
        textView.setGravity(Gravity.BOTTOM);

        // The row height is the height of the title's first glyph measured at the value text size
        // rather than the title size, and bottom gravity places the smaller title text at the foot
        // of that box. The title must have at least one character to measure.
        Paint paint = new Paint();
        paint.setTextSize(curValueTextSize);
        Rect rect = new Rect();
        paint.getTextBounds(title, 0, 1, rect);

        LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rect.height());
        addView(textView, yearParams);
    }

    private void addYearWheelView() {
        yearWheelView = new WheelView(context);
        yearWheelView.setShadowColor(curShadowColorStart, curShadowColorMiddle, curShadowColorEnd);
        yearWheelView.setWheelBackground(curBackground);
        yearWheelView.setWheelForeground(curForeground);
        LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(yearWheelView, yearParams);

        // startYear is still 0 here, so the range is 0 to 0; deployYearAdapter installs the full
        // range during initShowContent.
        yearWheelViewAdapter = new YearNumericWheelAdapter(context, startYear % 100, startYear % 100);
        yearWheelViewAdapter.setTextSize(curValueTextSize);
        yearWheelViewAdapter.setTextColor(curValueTextColor);
        yearWheelView.setViewAdapter(yearWheelViewAdapter);

        // The month listener is added before the day listener, and the day step reads getMonth,
        // which the month step may just have clamped.
        yearWheelView.addChangingListener(onWheelChangedListener4Month);
        yearWheelView.addChangingListener(onWheelChangedListener4Day);
        yearWheelView.addChangingListener(onYearWheelChangedListener);
    }

    private void addMonthWheelView() {
        monthWheelView = new WheelView(context);
        monthWheelView.setShadowColor(curShadowColorStart, curShadowColorMiddle, curShadowColorEnd);
        monthWheelView.setWheelBackground(curBackground);
        monthWheelView.setWheelForeground(curForeground);
        LinearLayout.LayoutParams monthParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(monthWheelView, monthParams);

        // Starts with the full 1 to 12 adapter from the map; initShowContent then narrows it if
        // needed.
        monthWheelView.setViewAdapter(wheelAdapters.get(12));

        monthWheelView.addChangingListener(onWheelChangedListener4Day);
    }

    private void addDayWheelView() {
        dayWheelView = new WheelView(context);
        dayWheelView.setShadowColor(curShadowColorStart, curShadowColorMiddle, curShadowColorEnd);
        dayWheelView.setWheelBackground(curBackground);
        dayWheelView.setWheelForeground(curForeground);
        LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(dayWheelView, dayParams);

        // Starts with the full 1 to 31 adapter; deployDayAdapter swaps in the selected month's
        // real length.
        dayWheelView.setViewAdapter(wheelAdapters.get(31));
    }

    /**
     * Splits the instant into local year, 1-based month and day, and delegates to the date
     * overload.
     */
    public void setTime(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        setTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setTime(int year, int month, int day) {

        // Each calendar is cleared before its date fields are set, so all three hold midnight and
        // compare by date alone; a date equal to today is therefore neither before nor after
        // calendarToday.
        Calendar calendarToSet = Calendar.getInstance();
        calendarToSet.clear();
        calendarToSet.set(Calendar.YEAR, year);
        calendarToSet.set(Calendar.MONTH, month - 1);
        calendarToSet.set(Calendar.DAY_OF_MONTH, day);

        Calendar calendarMin = Calendar.getInstance();
        calendarMin.clear();
        calendarMin.set(Calendar.YEAR, startYear);
        calendarMin.set(Calendar.MONTH, 0);
        calendarMin.set(Calendar.DAY_OF_MONTH, 1);

        Calendar calendarToday = Calendar.getInstance();
        int curYear = calendarToday.get(Calendar.YEAR);
        int curMonth = calendarToday.get(Calendar.MONTH);
        int curDay = calendarToday.get(Calendar.DAY_OF_MONTH);
        calendarToday.clear();
        calendarToday.set(Calendar.YEAR, curYear);
        calendarToday.set(Calendar.MONTH, curMonth);
        calendarToday.set(Calendar.DAY_OF_MONTH, curDay);

        // A date before 1 January of startYear selects the first item of every wheel.
        if (calendarToSet.before(calendarMin)) {

            yearWheelView.setCurrentItem(0, false);
            monthWheelView.setCurrentItem(0, false);
            dayWheelView.setCurrentItem(0, false);
        } else if (calendarToSet.after(calendarToday)) {

            // A future date selects the last year, found as the adapter's top value minus
            // startYear, plus the last item of whatever ranges the month and day wheels currently
            // hold.
            yearWheelView.setCurrentItem(yearWheelViewAdapter.getMaxValue() - startYear, false);

            NumericWheelAdapter monthAdapter = (NumericWheelAdapter) monthWheelView.getViewAdapter();
            monthWheelView.setCurrentItem(monthAdapter.getMaxValue() - 1, false);

            NumericWheelAdapter dayAdapter = (NumericWheelAdapter) dayWheelView.getViewAdapter();
            dayWheelView.setCurrentItem(dayAdapter.getMaxValue() - 1, false);
        } else {

            // Within range, each wheel index is the value minus its base: year - startYear, month
            // - 1 and day - 1. For example, 15 March 2012 with startYear 2010 gives items 2, 2 and
            // 14.
            yearWheelView.setCurrentItem(year - startYear, false);
            monthWheelView.setCurrentItem(month - 1, false);
            dayWheelView.setCurrentItem(day - 1, false);
        }
    }

    public int getYear() {
        return startYear + yearWheelView.getCurrentItem();
    }

    public int getMonth() {
        return monthWheelView.getCurrentItem() + 1;
    }

    public int getDay() {
        return dayWheelView.getCurrentItem() + 1;
    }

    /**
     * Builds local midnight of the selected date, with year, month and day all set before the time
     * is computed.
     */
    public long getTimeInMilliseconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, startYear + yearWheelView.getCurrentItem());
        calendar.set(Calendar.MONTH, monthWheelView.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, dayWheelView.getCurrentItem() + 1);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Draws a border around the row of the currently selected items.
     */
    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // The border is drawn after the children, so it lies on top of the wheels.
        super.dispatchDraw(canvas);
        drawBorder(canvas);
    }

    protected void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(curCurrentItemBorderWidth);
        paint.setColor(curCurrentItemBorderColor);
        paint.setStyle(Paint.Style.STROKE);

        // The band is one wheel item tall, centered vertically, and reaches one item height beyond
        // the century label on the left and the day wheel on the right; in a 300 px layout with 60
        // px items it spans y 120 to 180.
        float wheelItemHeight = yearWheelView.getItemHeight();
        RectF rectBorder = new RectF();
        rectBorder.left = yearTextView.getLeft() - wheelItemHeight;
        rectBorder.top = (getHeight() - wheelItemHeight) / 2f;
        rectBorder.right = dayWheelView.getRight() + wheelItemHeight;
        rectBorder.bottom = (getHeight() + wheelItemHeight) / 2f;
        canvas.drawRect(rectBorder, paint);
    }

    /**
     * numeric wheel adapter.
     */
    private class DatePickerNumericWheelAdapter extends NumericWheelAdapter {

        public DatePickerNumericWheelAdapter(Context context, int minValue, int maxValue) {
            super(context, minValue, maxValue);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Shows a two-digit zero-padded value, so index 0 of a range starting at 1 reads "01".
            return String.format("%02d", (getMinValue() + index));
        }

        @Override
        protected void configureTextView(TextView view) {
            // The font and pixel size are applied after the base configuration, so they take
            // precedence over it.
            super.configureTextView(view);
            FontHelper.applyFont(view);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, curValueTextSize);
            view.setIncludeFontPadding(false);
        }
    }

    private class YearNumericWheelAdapter extends DatePickerNumericWheelAdapter {

        public YearNumericWheelAdapter(Context context, int minValue, int maxValue) {
            super(context, minValue, maxValue);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Derives the label from startYear rather than from the adapter's own minimum and
            // shows only the last two digits: index 3 with startYear 2009 reads "12", and the
            // century label supplies the rest.
            return String.format("%02d", (startYear + index) % 100);
        }
    }

}
