/*
 * Builds and immediately shows a dialog holding one cyclic WheelView filled from a string array,
 * with OK and cancel buttons. The constructor inflates the layout into the shown dialog's window,
 * then configures the wheel, then wires the buttons. OK reads the text of the wheel's current
 * item, passes it to the PriorityListener and dismisses. Cancel only dismisses.
 */
package com.ralleno.whhotel.widget.numberwheel;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralleno.whhotel.R;

public class WheelDialog {

	Context mContext;
	AlertDialog mAlertDialog;
	private WheelView wheelView = null;
	private Button mOkBtn = null;
	private Button mCancelBtn = null;
	private PriorityListener listener;
	private String[] arrays;
	private int visibleItems = 5;// 默认5行

	public WheelDialog(Context context, String[] arrays, int visibleItems,
			PriorityListener listener) {
		this.mContext = context;
		this.listener = listener;
		this.arrays = arrays;
		this.visibleItems = visibleItems;
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.wheelview_dialog, null);
		Window window = mAlertDialog.getWindow();
		window.setContentView(view);
		wheelView = (WheelView) window.findViewById(R.id.wheelView);
		initWheelView();
		mOkBtn = (Button) window.findViewById(R.id.dialog_yes_btn);
		mCancelBtn = (Button) window.findViewById(R.id.dialog_no_btn);
		initBtn();

	}

	/**
	 * Replaces the OK handler installed by initBtn, so the PriorityListener is no longer called
	 * unless the new handler does so.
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
		wheelView.setVisibleItems(visibleItems);// 定义每次显示的条数
		wheelView.setCyclic(true);// 循环滚动，最后一条也顺滑过渡到第一条
		wheelView.setAdapter(new ArrayWheelAdapter<String>(arrays));// 设置适配器
		// Starts at the middle entry: with five items, 5 / 2 selects index 2, and an empty array
		// selects index 0.
		wheelView.setCurrentItem(arrays.length / 2);
	}

	private void initBtn() {
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int indexSelected = wheelView.getCurrentItem();
				String strSelected = wheelView.getAdapter().getItem(
						indexSelected);
				// Runs before dismiss and passes the text the adapter returns for the wheel's
				// current index.
				listener.refreshDataUI(strSelected);
				WheelDialog.this.dismiss();
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WheelDialog.this.dismiss();
			}
		});
	}
}
