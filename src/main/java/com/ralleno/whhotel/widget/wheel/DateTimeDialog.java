/*
 * Shows an alert dialog with five cyclic wheels for year, month, day, hour and minute, and passes
 * the chosen moment to a RefreshTimeInterface as a "yyyy-MM-dd HH:mm" string. The constructor
 * shows the dialog, sets its layout, finds and fills the wheels and sets their starting items. It
 * then calls initWheelView, which styles the wheels and keeps the day wheel's range in step with
 * the year and month wheels. Last it calls initBtn, which binds OK to build the string, call
 * refreshTime and dismiss, and binds Cancel to dismiss only.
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

public class DateTimeDialog {
	/**
	 * True from the start to the end of a drag on any wheel; the shared change listener reads it.
	 */
	private boolean timeScrolled = false;
	private boolean timeChanged = false;
	private MyWheelView mYearView = null;
	private MyWheelView mMonthView = null;
	private MyWheelView mDayView = null;
	private MyWheelView mHourView = null;
	private MyWheelView mMinuteView = null;
	
	private Button mOkBtn = null;
	private Button mCancelBtn = null;
	private Context mContext;
	
	private AlertDialog mAlertDialog;
	
	/**
	 * Gets the formatted date string when OK is clicked.
	 */
	private RefreshTimeInterface listener;
	
	@SuppressWarnings("deprecation")
	public DateTimeDialog(Context context, RefreshTimeInterface listener, int width, int height, int year, int month, int day, int hour, int minute) {
		this.mContext = context;
		this.listener = listener;
		
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.insert_set_date_time, null);
		Window window = mAlertDialog.getWindow();
		window.setContentView(view, new ViewGroup.LayoutParams(width, height));
		mYearView = (MyWheelView) window.findViewById(R.id.year);
		mMonthView = (MyWheelView) window.findViewById(R.id.month);
		mDayView = (MyWheelView) window.findViewById(R.id.day);
		mHourView = (MyWheelView) window.findViewById(R.id.hour);
		mMinuteView = (MyWheelView) window.findViewById(R.id.minute);

		// Index 0 is 1900, which the "+ 1900" conversions in initWheelView rely on.
		mYearView.setAdapter(new AbNumericWheelAdapter(1900, 2100));
		mYearView.setLabel("年");
		mYearView.setCyclic(true);

		mMonthView.setAdapter(new AbNumericWheelAdapter(1, 12));
		mMonthView.setLabel("月");
		mMonthView.setCyclic(true);

		// This 1..31 range is only provisional, because initWheelView replaces the day adapter to
		// match the starting month and year.
		mDayView.setAdapter(new AbNumericWheelAdapter(1, 31));
		mDayView.setLabel("日");
		mDayView.setCyclic(true);
		
		mHourView.setAdapter(new AbNumericWheelAdapter(0, 23));
		mHourView.setLabel("时");
		mHourView.setCyclic(true);
		
		mMinuteView.setAdapter(new AbNumericWheelAdapter(0, 59));
		mMinuteView.setLabel("分");
		mMinuteView.setCyclic(true);

		mYearView.setCurrentItem(year);
		mMonthView.setCurrentItem(month);
		mDayView.setCurrentItem(day);
		mHourView.setCurrentItem(hour);
		mMinuteView.setCurrentItem(minute);
		
		// Must run after the setCurrentItem calls, because it reads the current year and month to
		// pick the first day range.
		initWheelView();
		
		mOkBtn = (Button) window.findViewById(R.id.now_date);
		mCancelBtn = (Button) window.findViewById(R.id.cancel);
		
		// The default OK handler set here is replaced if setPositiveListener is called later, and
		// refreshTime is then no longer invoked.
		initBtn();
	}
	
    /** 
     * 注册确定按钮事件 
     * @param listener 
     */ 
    public void setPositiveListener (View.OnClickListener listener) { 
        mOkBtn.setOnClickListener(listener); 
    } 
     
    /** 
     * 注册取消按钮事件 
     * @param listener 
     */ 
    public void setNegativeListener (View.OnClickListener listener) { 
        mCancelBtn.setOnClickListener(listener); 
    } 
     
    /** 
     * 关闭对话框 
     */ 
    public void dismiss () { 
        mAlertDialog.dismiss(); 
    }
	
	/**
	 * Gives every wheel the same item height and text sizes from dimension resources, picks the
	 * day range and registers the listeners.
	 */
	private void initWheelView() {
		mYearView.setAdditionalItemHeight((int) mContext.getResources().getDimension(R.dimen.width_9_160));
		mYearView.setLabelTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		mYearView.setValueTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		
		mMonthView.setAdditionalItemHeight((int) mContext.getResources().getDimension(R.dimen.width_9_160));
		mMonthView.setLabelTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		mMonthView.setValueTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		
		mDayView.setAdditionalItemHeight((int) mContext.getResources().getDimension(R.dimen.width_9_160));
		mDayView.setLabelTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		mDayView.setValueTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		
		mHourView.setAdditionalItemHeight((int) mContext.getResources().getDimension(R.dimen.width_9_160));
		mHourView.setLabelTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		mHourView.setValueTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		
		mMinuteView.setAdditionalItemHeight((int) mContext.getResources().getDimension(R.dimen.width_9_160));
		mMinuteView.setLabelTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		mMinuteView.setValueTextSize((int) mContext.getResources().getDimension(R.dimen.width_6_160));
		
		// Converts the index back to a year, e.g. index 124 gives 2024.
		int year = mYearView.getCurrentItem() + 1900;
		int month = mMonthView.getCurrentItem();
		
		// Month numbers are kept as strings and matched through String.valueOf, so 31-day months
		// are found by text.
		final String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		
		final String months_little[] = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		
		// This first day range follows the month and year passed to the constructor. Month index 0
		// is January, hence the +1 before comparing with the month lists.
		if(list_big.contains(String.valueOf(month + 1))){
			mDayView.setAdapter(new AbNumericWheelAdapter(1, 31));
		}else if(list_little.contains(String.valueOf(month + 1))){
			mDayView.setAdapter(new AbNumericWheelAdapter(1, 30));
		}else{
			if(check(year)){
				mDayView.setAdapter(new AbNumericWheelAdapter(1, 29));
			}else{
				mDayView.setAdapter(new AbNumericWheelAdapter(1, 28));
			}
		}
		
        // Only February depends on the year, so a year change re-checks it against the current
        // month, e.g. newValue 100 gives 2000, which is a leap year, so February gets 1..29.
        AbOnWheelChangedListener wheelListener_year = new AbOnWheelChangedListener() {

            @Override
            public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + 1900;
                if(list_big.contains(String.valueOf(mMonthView.getCurrentItem()+1))){
                	mDayView.setAdapter(new AbNumericWheelAdapter(1, 31));
                }else if(list_little.contains(String.valueOf(mMonthView.getCurrentItem()+1))){
                	mDayView.setAdapter(new AbNumericWheelAdapter(1, 30));
                }else{
                	if(check(year_num)){
                		mDayView.setAdapter(new AbNumericWheelAdapter(1, 29));
                	}else{
                		mDayView.setAdapter(new AbNumericWheelAdapter(1, 28));
                	}
                }
            }
        };
        
        // Month index 1 becomes month 2, matches neither list and falls through to the leap-year
        // check for the current year.
        AbOnWheelChangedListener wheelListener_month = new AbOnWheelChangedListener() {

            @Override
            public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
                int month_num = newValue +1;
                if(list_big.contains(String.valueOf(month_num))){
                    mDayView.setAdapter(new AbNumericWheelAdapter(1, 31));
                }else if(list_little.contains(String.valueOf(month_num))){
                    mDayView.setAdapter(new AbNumericWheelAdapter(1, 30));
                }else{
                	int year_num = mYearView.getCurrentItem() + 1900;
                    if(check(year_num)){
                        mDayView.setAdapter(new AbNumericWheelAdapter(1, 29));
                    }else{
                        mDayView.setAdapter(new AbNumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        
        // The range-rebuilding listeners are added before the shared change listener on the year
        // and month wheels.
        mYearView.addChangingListener(wheelListener_year);
        mMonthView.addChangingListener(wheelListener_month);
        
        // 添加滚动时间改变的事件
        final AbOnWheelChangedListener onWheelChangedListener = new AbOnWheelChangedListener() {
            @Override
            public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
                // 如果不是滚轮滚动引起的滚动时间
                if (!timeScrolled) {
                    timeChanged = true;
                    timeChanged = false;
                }
            }
        };
        mYearView.addChangingListener(onWheelChangedListener);
        mMonthView.addChangingListener(onWheelChangedListener);
        mDayView.addChangingListener(onWheelChangedListener);
		mHourView.addChangingListener(onWheelChangedListener);
		mMinuteView.addChangingListener(onWheelChangedListener);

        // 添加滚动时间监听事件
        final AbOnWheelScrollListener onWheelScrollingListener = new AbOnWheelScrollListener() {
            @Override
            public void onScrollingStarted(MyWheelView wheel) {
                timeScrolled = true;
            }

            @Override
            public void onScrollingFinished(MyWheelView wheel) {
                timeScrolled = false;
                timeChanged = true;
                timeChanged = false;
            }
        };
        
        mYearView.addScrollingListener(onWheelScrollingListener);
        mMonthView.addScrollingListener(onWheelScrollingListener);
        mDayView.addScrollingListener(onWheelScrollingListener);
		mHourView.addScrollingListener(onWheelScrollingListener);
		mMinuteView.addScrollingListener(onWheelScrollingListener);
	}
	
	/**
	 * Wires the default button handlers, which read each wheel's current item through its adapter.
	 */
	private void initBtn(){
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int indexYear = mYearView.getCurrentItem();
				String year = mYearView.getAdapter().getItem(indexYear);
				
				int indexMonth = mMonthView.getCurrentItem();
				String month = "";
				// Indices 0 to 8 hold months 1 to 9 and get a leading zero; "0 +" concatenates
				// with the item string, e.g. index 8 becomes "09", while index 9 stays "10".
				if(indexMonth < 9){
					month = 0 + mMonthView.getAdapter().getItem(indexMonth);
				}else{
					month = mMonthView.getAdapter().getItem(indexMonth);
				}
				
				int indexDay = mDayView.getCurrentItem();
				String day = "";
				// Days also start at 1, so the same cutoff of 9 pads days 1 to 9.
				if(indexDay < 9){
					day = 0 + mDayView.getAdapter().getItem(indexDay);
				}else{
					day = mDayView.getAdapter().getItem(indexDay);
				}
				
				int indexHour = mHourView.getCurrentItem();
				String hour = "";
				// Hours start at 0, so the cutoff is 10: index 9 gives "09".
				if(indexHour < 10){
					hour = 0 + mHourView.getAdapter().getItem(indexHour);
				}else{
					hour = mHourView.getAdapter().getItem(indexHour);
				}
				
				int indexMinute = mMinuteView.getCurrentItem();
				String minute = "";
				if(indexMinute < 10){
					// Minutes also start at 0 and use the same cutoff, e.g. index 5 gives "05".
					minute = 0 + mMinuteView.getAdapter().getItem(indexMinute);
				}else{
					minute = mMinuteView.getAdapter().getItem(indexMinute);
				}
				
				// E.g. 2024, "02", "09", "07" and "05" give "2024-02-09 07:05".
				String date = year + "-" + month + "-" + day + " " + hour + ":" + minute;
				
				listener.refreshTime(date);
				
				// The dialog closes only after the callback returns.
				dismiss();
			}
		});
		
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Because "&&" binds looser than "|", this reads as divisible by 4 and (not by 100 or by 400):
	 * 2024 and 2000 are leap years, 1900 is not.
	 */
	public boolean check(int year) {
	    if (year % 4 == 0 && year % 100 != 0 | year % 400 == 0)
	        return true;
	    else
	        return false;
	}
}
