/*
 * Binds wallet detail records to rows of a list view. Each row shows an amount and a creation time
 * on either its left or its right side, chosen by the record's status code. The list given to the
 * constructor or to initData is held by reference and read by getCount, getItem and getView.
 * getView reuses recycled row views through a ViewHolder stored as the view tag, so each row's
 * four text views are looked up only once.
 */
package com.ralleno.whhotel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.WalletDetailItemData;

import java.util.ArrayList;
import java.util.List;

public class WalletChildListAdater extends BaseAdapter {
	
	
	private final String TAG = WalletChildListAdater.class.getSimpleName();
	
	/**
	 * The constructor replaces this with its argument, so the empty list here matters only until
	 * construction finishes.
	 */
	List<WalletDetailItemData> listData = new ArrayList<WalletDetailItemData>();
	Context context;
	
	public WalletChildListAdater(List<WalletDetailItemData> listData, Context context) {
		super();
		this.context = context;
		this.listData = listData;
	}
	
	/**
	 * Only swaps the list reference. The attached list view shows the new rows after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void initData(List<WalletDetailItemData> listData){
		this.listData = listData;
	}
	

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the position rather than the record
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. The code inflates a row, looks up
		// its four text views once and keeps them in the tag, so later binds of that row skip
		// findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.wallet_child_listview_item, null);
			holder.leftTimeTV = (TextView)convertView.findViewById(R.id.wallet_child_left_time);
			holder.rightPriceTV = (TextView)convertView.findViewById(R.id.wallet_child_right_price);
			holder.rightTimeTV = (TextView)convertView.findViewById(R.id.wallet_child_right_time);
			holder.leftPriceTV = (TextView)convertView.findViewById(R.id.wallet_child_left_price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		int status = listData.get(position).getStatus();
		// The sign is dropped, so a price of -50 shows the same digits as 50. The label and the
		// side come from the status alone.
		String price = String.valueOf(Math.abs(listData.get(position).getPrice()));
		// Statuses 2 and 7 fill the left pair of views and hide the right pair. Statuses 4, 5 and
		// 6 fill the right pair and hide the left. Visibility is set on both pairs each time
		// because a recycled row may still show the other side.
		if(status == 2){
			holder.leftPriceTV.setVisibility(View.VISIBLE);
			holder.leftTimeTV.setVisibility(View.VISIBLE);
			holder.leftPriceTV.setText("充值"+ price +"元");
			holder.leftTimeTV.setText(listData.get(position).getCreatetime());
			holder.rightPriceTV.setVisibility(View.GONE);
			holder.rightTimeTV.setVisibility(View.GONE);
		}else if(status == 4){
			holder.rightPriceTV.setVisibility(View.VISIBLE);
			holder.rightTimeTV.setVisibility(View.VISIBLE);
			holder.rightPriceTV.setText("提额"+ price +"元");
			holder.rightTimeTV.setText(listData.get(position).getCreatetime());
			holder.leftPriceTV.setVisibility(View.GONE);
			holder.leftTimeTV.setVisibility(View.GONE);
		}else if(status == 5){
			holder.rightPriceTV.setVisibility(View.VISIBLE);
			holder.rightTimeTV.setVisibility(View.VISIBLE);
			holder.rightPriceTV.setText("订餐"+ price +"元");
			holder.rightTimeTV.setText(listData.get(position).getCreatetime());
			holder.leftPriceTV.setVisibility(View.GONE);
			holder.leftTimeTV.setVisibility(View.GONE);
		}else if(status == 6){
			holder.rightPriceTV.setVisibility(View.VISIBLE);
			holder.rightTimeTV.setVisibility(View.VISIBLE);
			holder.rightPriceTV.setText("订房"+price+"元");
			holder.rightTimeTV.setText(listData.get(position).getCreatetime());
			holder.leftPriceTV.setVisibility(View.GONE);
			holder.leftTimeTV.setVisibility(View.GONE);
		}else if(status == 7){
			holder.leftPriceTV.setVisibility(View.VISIBLE);
			holder.leftTimeTV.setVisibility(View.VISIBLE);
			holder.leftPriceTV.setText("收益"+price+"元");
			holder.leftTimeTV.setText(listData.get(position).getCreatetime());
			holder.rightPriceTV.setVisibility(View.GONE);
			holder.rightTimeTV.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's text views. One instance is created per inflated row and travels with it as
	 * the view tag.
	 */
	class ViewHolder {
		TextView leftTimeTV;
		TextView rightTimeTV;
		TextView leftPriceTV;
		TextView rightPriceTV;
	}

}
