/*
 * Year has no wheel: selectYear, which only setSelectYear changes, drives the month lengths, the
 * limit checks and the committed year. The hour, minute and second wheels are filled and
 * positioned but never read, so only the date reaches the listener. The months and days lists hold
 * the labels shown on their wheels, and the listeners turn wheel positions back into numbers by
 * parsing those labels.
 */
package com.belnovio.smarthome.module.camera.show;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.belnovio.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Bottom sheet with wheels for month, day, hour, minute and second, plus a year label. The
 * constructor already calls createDialog, and the select setters also move the built wheels. The
 * min/max limits are read again on each wheel change.
 */
public class DatePickerDialog implements View.OnClickListener {
    private ArrayList<Integer> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    /**
     * Replaced with a new list on every month change; it must match lvDay's items, because
     * dayListener parses labels from it by wheel position.
     */
    private ArrayList<String> days = new ArrayList<>();
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> mins = new ArrayList<>();
    private ArrayList<String> seconds = new ArrayList<>();


    private Context mContext;
    private DialogPlus dialogPlus;
    private DateSelectListener listener;

    private ImageView ivLeft;
    private ImageView ivRight;
    private TextView tvCancel;
    private TextView tvCommit;
    private TextView tvYear;
    private LoopView lvMonth;
    private LoopView lvDay;
    private LoopView lvHour;
    private LoopView lvMin;
    private LoopView lvSecond;

    /**
     * A null limit means no bound. Month limits apply only when selectYear equals minYear or
     * maxYear; day limits apply only when that side's year, month and day limits are all set and
     * both the year and the month match.
     */
    private Integer minYear;
    private Integer maxYear;
    private Integer minMonth;
    private Integer maxMonth;
    private Integer minDay;
    private Integer maxDay;

    private Integer selectYear = Calendar.getInstance().get(Calendar.YEAR);
    private Integer selectMonth;
    private Integer selectDay;
    private Integer selectHour;
    private Integer selectMin;
    private Integer selectSecond;

    private static int MAX_YEAR = 2050;
    private static int MIN_YEAR = 2018;

    public DatePickerDialog(Context mContext) {
        this.mContext = mContext;
        initView();
        dialogPlus = createDialog();
    }


    @Override
    public void onClick(View v) {
        if (v == ivLeft) {

        } else if (v == tvCancel) {
            dialogPlus.dismiss();
        } else if (v == tvCommit) {
            dialogPlus.dismiss();
            // wheel positions are zero-based, months and days start at 1
            if (listener != null) {
                // The year comes from selectYear because there is no year wheel; the hour, minute
                // and second wheels are not reported.
                listener.onDateSelect(selectYear, lvMonth.getSelectedItem() + 1, lvDay.getSelectedItem() + 1);
            }
        }
    }

    public interface DateSelectListener {
        void onDateSelect(int year, int month, int day);
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    private void initView() {

    }

    /**
     * Returns rangeSize labels for start through start + rangeSize - 1 and zero-pads values below
     * 10, so (0, 24) gives 00 to 23 and (1, 31) gives 01 to 31. A rangeSize of zero yields an
     * empty list, and the result is a new, modifiable ArrayList.
     */
    private static ArrayList<String> buildPaddedRange(int start, int rangeSize) {
        String[] list = new String[rangeSize];
        for (int i = start; i < start + rangeSize; i++) {
            list[i - start] = (i < 10 ? "0" : "") + i;
        }
        return new ArrayList<>(Arrays.asList(list));
    }


    /**
     * The limit setters only store values; they take effect on the next month or day wheel change
     * and do not move the wheels now.
     */
    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    public void setMinMonth(int minMonth) {
        this.minMonth = minMonth;
    }

    public void setMaxMonth(int maxMonth) {
        this.maxMonth = maxMonth;
    }

    public void setMinDay(int minDay) {
        this.minDay = minDay;
    }

    public void setMaxDay(int maxDay) {
        this.maxDay = maxDay;
    }

    /**
     * Does not rebuild the day list; the new year's month lengths apply on the next month change.
     */
    public void setSelectYear(int selectYear) {
        this.selectYear = selectYear;
    }

    public void setSelectMonth(int selectMonth) {
        this.selectMonth = selectMonth;
        // Months are 1-based and wheel positions 0-based, so month 3 selects position 2, label 03.
        lvMonth.setCurrentPosition(selectMonth - 1);
    }

    public void setSelectDay(int selectDay) {
        this.selectDay = selectDay;
        lvDay.setCurrentPosition(selectDay - 1);
    }

    public void setSelectHour(int selectHour) {
        this.selectHour = selectHour;
        lvHour.setCurrentPosition(selectHour);
    }

    public void setSelectMin(int selectMin) {
        this.selectMin = selectMin;
        lvMin.setCurrentPosition(selectMin);
    }

    public void setSelectSecond(int selectSecond) {
        this.selectSecond = selectSecond;
        lvSecond.setCurrentPosition(selectSecond);
    }


    public DialogPlus createDialog() {
        DialogPlus dialogPlus = DialogPlus.newDialog(mContext).setContentHolder(new ViewHolder(R.layout.dialog_date_picker))
                .setGravity(Gravity.BOTTOM).setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setContentBackgroundResource(R.color.transparent).create();

        // Views are looked up from the built holder, and only cancel and commit get click handlers
        // here.
        View holderView = dialogPlus.getHolderView();
        tvCancel = holderView.findViewById(R.id.tv_cancel);
        tvCommit = holderView.findViewById(R.id.tv_commit);
        tvYear = holderView.findViewById(R.id.tv_year);
        ivLeft = holderView.findViewById(R.id.iv_left);
        ivRight = holderView.findViewById(R.id.iv_right);
        lvMonth = holderView.findViewById(R.id.lv_month);
        lvDay = holderView.findViewById(R.id.lv_day);
        lvHour = holderView.findViewById(R.id.lv_hour);
        lvMin = holderView.findViewById(R.id.lv_min);
        lvSecond = holderView.findViewById(R.id.lv_second);
        tvCancel.setOnClickListener(this);
        tvCommit.setOnClickListener(this);

        // The loop's upper bound is exclusive, giving 2018 through 2049, 32 entries; clearing
        // first keeps a repeated createDialog from adding duplicates.
        if (!years.isEmpty()) {
            years.clear();
        }

        for (int i = MIN_YEAR; i < MAX_YEAR; i++) {
            years.add(i);
        }


        Calendar calendar = Calendar.getInstance();
        // The initial day list is "01".."31". The month listener later replaces the wheel's items
        // with the chosen month's length.
        days = buildPaddedRange(1, 31);
        lvDay.setItems(days);
        // At construction selectDay is still null, so the current day is used; a set value takes
        // this branch only if createDialog runs again.
        if (selectDay != null) {
            lvDay.setCurrentPosition(selectDay - 1);
        } else {
            // list positions are zero-based, days start at 1
            lvDay.setCurrentPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        }


        months = buildPaddedRange(1, 12);
        lvMonth.setItems(months);
        if (selectMonth != null) {
            lvMonth.setCurrentPosition(selectMonth - 1);
        } else {
            // Calendar.MONTH is 0-based like the wheel, so March, value 2, selects label 03 with
            // no adjustment.
            lvMonth.setCurrentPosition(calendar.get(Calendar.MONTH));
        }
        lvMonth.setNotLoop();


        // keeps the month within the limits and refits the day list to the month's length
        OnItemSelectedListener monthListener = index -> {
            Calendar monthCalendar = Calendar.getInstance();
            // Example: with selectYear equal to minYear and minMonth 4, choosing 02 moves the
            // wheel to position 3, label 04; the check parses the label, not the index.
            if(minYear!=null&&selectYear.equals(minYear)){
                if(minMonth!=null){
                    if(Integer.parseInt(months.get(lvMonth.getSelectedItem()))<minMonth){
                        lvMonth.setCurrentPosition(minMonth-1);
                    }
                }
            }
            if(maxYear!=null&&selectYear.equals(maxYear)){
                if(maxMonth!=null){
                    if(Integer.parseInt(months.get(lvMonth.getSelectedItem()))>maxMonth){
                        lvMonth.setCurrentPosition(maxMonth-1);
                    }
                }
            }
            // Moves to the first day of the shown month; Calendar months are 0-based, hence the -
            // 1.
            monthCalendar.set(selectYear, Integer.parseInt(months.get(lvMonth.getSelectedItem())) - 1, 1);
            // Rolling the day down from 1 wraps to the month's last day without changing the month
            // or year, so February of a leap year yields 29 and April yields 30.
            monthCalendar.roll(Calendar.DAY_OF_MONTH, false);

            int dayOfMonth = monthCalendar.get(Calendar.DAY_OF_MONTH);

            // Read before setItems replaces the list, so the user's day survives the refit when it
            // still exists.
            int currentPosition = lvDay.getSelectedItem();

            days = buildPaddedRange(1, dayOfMonth);
            lvDay.setItems(days);
            // A position at or beyond the new day count is pulled to the last entry, dayOfMonth -
            // 1.
            if (currentPosition >= dayOfMonth) {
                currentPosition = dayOfMonth - 1;
            }
            lvDay.setCurrentPosition(currentPosition);
        };

        OnItemSelectedListener dayListener = index -> {
            // Example: with minMonth 5 and minDay 10, when selectYear equals minYear and the month
            // wheel shows 05, picking day 03 moves the wheel to position 9, label 10.
            if(minYear!=null&&minMonth!=null&&minDay!=null){
                if(selectYear.equals(minYear)){
                    if(Integer.parseInt(months.get(lvMonth.getSelectedItem()))==minMonth){
                        if(Integer.parseInt(days.get(lvDay.getSelectedItem()))<minDay){
                            lvDay.setCurrentPosition(minDay-1);
                        }
                    }
                }
            }
            if(maxYear!=null&&maxMonth!=null&&maxDay!=null){
                if(selectYear.equals(maxYear)){
                    if(Integer.parseInt(months.get(lvMonth.getSelectedItem()))==maxMonth){
                        if(Integer.parseInt(days.get(lvDay.getSelectedItem()))>maxDay){
                            lvDay.setCurrentPosition(maxDay-1);
                        }
                    }
                }
            }
        };

        lvMonth.setListener(monthListener);
        lvDay.setListener(dayListener);

        // Hour, minute and second labels start at 00, so each value equals its own wheel position.
        hours = buildPaddedRange(0, 24);
        lvHour.setItems(hours);
        if (selectHour != null) {
            lvHour.setCurrentPosition(selectHour);
        } else {
            // HOUR_OF_DAY runs from 0 to 23, matching the 24 hour positions.
            lvHour.setCurrentPosition(calendar.get(Calendar.HOUR_OF_DAY));
        }

        mins = buildPaddedRange(0, 60);
        lvMin.setItems(mins);
        if (selectMin != null) {
            lvMin.setCurrentPosition(selectMin);
        } else {
            lvMin.setCurrentPosition(calendar.get(Calendar.MINUTE));
        }

        seconds = buildPaddedRange(0, 60);
        lvSecond.setItems(seconds);
        if (selectSecond != null) {
            lvSecond.setCurrentPosition(selectSecond);
        } else {
            lvSecond.setCurrentPosition(calendar.get(Calendar.SECOND));
        }


        return dialogPlus;
    }


    public void showDialog() {

        // Shows only when not already visible.
        if (!dialogPlus.isShowing()) {
            dialogPlus.show();
        }

    }
}
