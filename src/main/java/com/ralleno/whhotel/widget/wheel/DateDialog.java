/*
 * Shows a year-month-day picker dialog built from three cyclic wheels and reports the chosen date
 * as text. The constructor shows the dialog and fills its window with the inflated layout at the
 * given size. It gives each wheel a numeric adapter, a label and a starting index, then calls
 * initWheelView. initWheelView styles the wheels and uses change listeners to keep the day wheel's
 * range matched to the month and to leap years. The OK button formats the three current items as a
 * padded, hyphen-separated string, passes it to RefreshTimeInterface and dismisses; cancel only
 * dismisses.
 */
package com.ralleno.whhotel.widget.wheel;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ralleno.whhotel.R;

import java.util.Arrays;
import java.util.List;

/**
 * @ClassName DateDialog
 * @Description 时间选择弹窗
 */
public class DateDialog {

    private Context mContext;
    private AlertDialog mAlertDialog;

    private boolean timeScrolled = false;
    private boolean timeChanged = false;

    private MyWheelView mYearView = null;
    private MyWheelView mMonthView = null;
    private MyWheelView mDayView = null;
    private Button mOkBtn = null;
    private Button mCancelBtn = null;
    /**
     * Receives the formatted date string when OK is pressed.
     */
    private RefreshTimeInterface listener;

    /**
     * year, month and day are wheel indices, not calendar values. The code reads index i on the
     * year wheel as year 1900 + i, and month index 0 as January. So showing 5 March 2024 takes
     * 124, 2 and 4, the day index assuming the day adapter starts at 1 as its arguments say.
     */
    public DateDialog(Context context, RefreshTimeInterface listener, int width, int hight, int year, int month, int day) {
        this.mContext = context;
        this.listener = listener;
        mAlertDialog = new AlertDialog.Builder(context).create();
        // show comes first; the layout and all wheel setup are then applied to the window of the
        // dialog already on screen.
        mAlertDialog.show();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.insert_set_date, null);
        Window window = mAlertDialog.getWindow();
        // width and hight size the inflated layout as given, either in pixels or as
        // ViewGroup.LayoutParams constants such as MATCH_PARENT.
        window.setContentView(view, new ViewGroup.LayoutParams(width, hight));
        mYearView = (MyWheelView) window.findViewById(R.id.year);
        mMonthView = (MyWheelView) window.findViewById(R.id.month);
        mDayView = (MyWheelView) window.findViewById(R.id.day);
        /**
         * 配置时间选择的属性
         */
        mYearView.setAdapter(new AbNumericWheelAdapter(1900, 2100));//设置数字适配器，参数1：为起始时间   参数2：为最终时间
        mYearView.setLabel("年");//设置自己的单位
        mYearView.setCyclic(true);//设置滚轮循滚动

        mMonthView.setAdapter(new AbNumericWheelAdapter(1, 12));//设置数字适配器，参数1：为起始时间   参数2：为最终时间
        mMonthView.setLabel("月");//设置自己的单位
        mMonthView.setCyclic(true);//设置滚轮循滚动

        mDayView.setAdapter(new AbNumericWheelAdapter(1, 31));//设置数字适配器，参数1：为起始时间   参数2：为最终时间
        mDayView.setLabel("日");//设置自己的单位
        mDayView.setCyclic(true);//设置滚轮循滚动

        mYearView.setCurrentItem(year);
        mMonthView.setCurrentItem(month);
        mDayView.setCurrentItem(day);

        // Runs after the current items are set and replaces the day adapter with one sized for the
        // month and year those items show.
        initWheelView();
        mOkBtn = (Button) window.findViewById(R.id.now_date);
        mCancelBtn = (Button) window.findViewById(R.id.cancel);
        initBtn();

    }

    /**
     * Replaces the OK handler installed by initBtn, so refreshTime is no longer called and the
     * dialog no longer dismisses itself unless the new handler does both.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        mOkBtn.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }


    private void initWheelView() {
        // Every size comes from a dimension resource and is truncated to whole pixels by the int
        // cast; all three wheels get the same spacing and text sizes.
        mYearView.setAdditionalItemHeight((int) mContext.getResources().getDimension(R.dimen.width_9_160));//设置每项item之间的间距,更改维度
        mYearView.setLabelTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));//更改字体大小化
        mYearView.setValueTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));

        mMonthView.setAdditionalItemHeight((int) mContext.getResources().getDimension(R.dimen.width_9_160));//设置每项item之间的间距,更改维度
        mMonthView.setLabelTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));//更改字体大小化
        mMonthView.setValueTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));

        mDayView.setAdditionalItemHeight((int) mContext.getResources().getDimension(R.dimen.width_9_160));//设置每项item之间的间距,更改维度
        mDayView.setLabelTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));//更改字体大小化
        mDayView.setValueTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));

        // Turns the year index back into a calendar year, for example index 124 gives 2024,
        // matching the 1900 start of the year adapter.
        final int year_num = mYearView.getCurrentItem() + 1900;
        // Month index 0 is January, which is why the lookups below add 1.
        final int month_num = mMonthView.getCurrentItem();

        // 判断大小月及是否闰年,用来确定"日"的数据
        //调用两个字符串数组，判断存入哪个月份数组
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        // Months are matched as decimal strings, so month_num + 1 is turned into text before each
        // contains check. February is the only month in neither list, so it falls through to the
        // leap-year branch.
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);


        // 设置滚轮的数值，控制滚轮滚动的数字范围！！！
        if (list_big.contains(String.valueOf(month_num + 1))) {
            mDayView.setAdapter(new AbNumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month_num + 1))) {
            mDayView.setAdapter(new AbNumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if (check(year_num))
                mDayView.setAdapter(new AbNumericWheelAdapter(1, 29));
            else
                mDayView.setAdapter(new AbNumericWheelAdapter(1, 28));
        }

        // Whenever the year changes, recomputes the day range from the new year and the month
        // wheel's current index. Only February's range can differ: moving from index 123 to 124
        // with February shown switches 28 days to 29.
        AbOnWheelChangedListener wheelListener_year = new AbOnWheelChangedListener() {

            @Override
            public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + 1900;
                if (list_big.contains(String.valueOf(mMonthView.getCurrentItem() + 1))) {
                    mDayView.setAdapter(new AbNumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(mMonthView
                        .getCurrentItem() + 1))) {
                    mDayView.setAdapter(new AbNumericWheelAdapter(1, 30));
                } else {
                    if (check(year_num)) {
                        mDayView.setAdapter(new AbNumericWheelAdapter(1, 29));
                    } else {
                        mDayView.setAdapter(new AbNumericWheelAdapter(1, 28));
                    }
                }
            }
        };

        // Applies the same rule, keyed on the new month. newValue 1 gives month 2, which checks
        // the year wheel's current year to choose 28 or 29 days; newValue 3 gives month 4 and 30
        // days.
        AbOnWheelChangedListener wheelListener_month = new AbOnWheelChangedListener() {
            @Override
            public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    mDayView.setAdapter(new AbNumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    mDayView.setAdapter(new AbNumericWheelAdapter(1, 30));
                } else {
                    int year_num = mYearView.getCurrentItem() + 1900;
                    if (check(year_num)) {
                        mDayView.setAdapter(new AbNumericWheelAdapter(1, 29));
                    } else {
                        mDayView.setAdapter(new AbNumericWheelAdapter(1, 28));
                    }
                }
            }
        };


        //年份的滚动监听
        mYearView.addChangingListener(wheelListener_year);
        //月份的滚动监听
        mMonthView.addChangingListener(wheelListener_month);

        // 设置滚轮
        final AbOnWheelChangedListener wheelListener = new AbOnWheelChangedListener() {
            public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
                if (!timeScrolled) {
                    timeChanged = true;
                    timeChanged = false;
                }
            }
        };

        mYearView.addChangingListener(wheelListener);
        mMonthView.addChangingListener(wheelListener);
        mDayView.addChangingListener(wheelListener);
        AbOnWheelScrollListener onWheelScrollingListener = new AbOnWheelScrollListener() {
            public void onScrollingStarted(MyWheelView wheel) {
                timeScrolled = true;
            }

            public void onScrollingFinished(MyWheelView wheel) {
                timeScrolled = false;
                timeChanged = true;
                timeChanged = false;

            }
        };

        mYearView.addScrollingListener(onWheelScrollingListener);
        mMonthView.addScrollingListener(onWheelScrollingListener);
        mDayView.addScrollingListener(onWheelScrollingListener);
    }


    private void initBtn() {
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Builds the result from the adapters' item text at each current index, not from
                // the indices themselves.
                int indexYear = mYearView.getCurrentItem();
                String year = mYearView.getAdapter().getItem(indexYear);
                int indexMonth = mMonthView.getCurrentItem();
                String month;
                // Indices 0 to 8 are months 1 to 9, which get a leading zero: index 2 yields "0" +
                // "3" = "03", while index 9 yields "10" unchanged.
                if (indexMonth < 9) {
                    month = 0 + mMonthView.getAdapter().getItem(indexMonth);
                } else {
                    month = mMonthView.getAdapter().getItem(indexMonth);
                }
                int indexDay = mDayView.getCurrentItem();
                String day;
                // Days use the same padding: index 4 gives "0" + "5" = "05", and index 9 gives
                // "10".
                if (indexDay < 9) {
                    day = 0 + mDayView.getAdapter().getItem(indexDay);
                } else {
                    day = mDayView.getAdapter().getItem(indexDay);
                }
                // With items "2024", "3" and "5" this produces "2024-03-05-", which ends in a
                // hyphen after the day.
                String date = year + "-" + month + "-" + day + "-";
                listener.refreshTime(date);
                DateDialog.this.dismiss();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DateDialog.this.dismiss();
            }
        });
    }

    /**
     * 判断是否为闰年,为29天
     */
    public boolean check(int year) {
        // Because | binds tighter than &&, this reads as year % 4 == 0 && (year % 100 != 0 | year
        // % 400 == 0), the Gregorian rule. 2024 and 2000 give true; 1900 gives false, since it
        // divides by 100 but not by 400.
        return (year % 4 == 0 && year % 100 != 0 | year % 400 == 0);
    }
}
