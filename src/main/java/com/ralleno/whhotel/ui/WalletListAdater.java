/*
 * Binds per-day wallet groups to rows. Each row shows the group's date split into a year/month
 * line and a day line, with a nested list of that day's detail records beneath. Each getView call
 * builds a fresh WalletChildListAdater over the group's detail list and attaches it to the row's
 * AbListView.
 */
package com.ralleno.whhotel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.WalletListItemData;
import com.ralleno.whhotel.widget.AbListView;

import java.util.ArrayList;
import java.util.List;

public class WalletListAdater extends BaseAdapter {
	
	private final String TAG = WalletListAdater.class.getSimpleName();
	
	List<WalletListItemData> listData = new ArrayList<WalletListItemData>();
	Context context;
	
	public WalletListAdater(List<WalletListItemData> listData, Context context) {
		super();
		this.context = context;
		this.listData = listData;
	}
	
	public void initData(List<WalletListItemData> listData){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.wallet_listview_item, null);
			holder = new ViewHolder();
			holder.childListView = (AbListView)convertView.findViewById(R.id.wallet_child_listview);
			holder.dayTV = (TextView)convertView.findViewById(R.id.wallet_listview_day_tv);
			holder.yearTV = (TextView)convertView.findViewById(R.id.wallet_listview_year_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A new child adapter is set on every bind, including for recycled rows, so the nested
		// list always reflects the group now at this position.
		holder.childListView.setAdapter(new WalletChildListAdater(listData.get(position).getWalletList(),context));
		
		// Expects text beginning yyyy-MM-dd. substring(0, 7) gives yyyy-MM, which is shown as
		// yyyy/MM, and substring(8) gives the day plus anything after it. Text shorter than 8
		// characters throws StringIndexOutOfBoundsException.
		String date = listData.get(position).getCreatetime();
		
		holder.yearTV.setText(date.substring(0, 7).replace("-", "/"));
		holder.dayTV.setText(date.substring(8));
		
		return convertView;
	}
	
	class ViewHolder{
		TextView yearTV;
		TextView dayTV;
		AbListView childListView;
	}

}
