/*
 * Binds each order in the activity's list to a reused row, showing room or food details, a
 * pay-state icon, the usage status and the price. Tapping a row opens OrderDetailActivity with the
 * order's fields as extras. The delete icon is shown only for some pay states; it asks for
 * confirmation and then runs DeleteOrderTask. DeleteOrder() reports only through the activity's
 * handler, sending 4100 on success or 4101 with a reason text, so the activity, not this adapter,
 * reloads the list.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.BaseApplication;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.OrderListItemData;
import com.ralleno.whhotel.model.QueryOrderidEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.ImageUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdater extends BaseAdapter {
	private final String TAG = OrderListAdater.class.getSimpleName();
	/**
	 * The same list instance the activity mutates; counts and binding read it live, so whoever
	 * changes it must call notifyDataSetChanged.
	 */
	List<OrderListItemData> listData;
	Context context;
	Handler handler;
	BaseApplication mApplication;

	public OrderListAdater(List<OrderListItemData> listData,
			Context context, Handler handler, 
			BaseApplication mApplication) {
		this.listData = listData;
		this.context = context;
		this.handler = handler;
		this.mApplication = mApplication;
		
	}
	
	/**
	 * Swaps the backing list without notifying; the caller has to notify the adapter itself.
	 */
	public void initData(List<OrderListItemData> listData) {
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
		// The position doubles as the id, so ids do not stay with an order across reloads.
		return position;
	}
	
	  /**
	   * Caches a row's child views in the row's tag so recycled rows skip the findViewById
	   * lookups.
	   */
	  class ViewHolder {
          TextView people,price, createtime, table,  phone, arrivetime, status, room;
          ImageView image, foodLabel, roomLabel, delete, ispayIV;
          LinearLayout mTableLayout,  mRoomLayout;
  }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder holder;      
      // Only a new row is inflated and looked up; a recycled row brings its holder back through
      // getTag.
      if (convertView == null) {   
          holder = new ViewHolder(); 
          convertView = LayoutInflater.from(context).inflate(                  R.layout.order_listview_item, null);       
          holder.image = (ImageView) convertView.findViewById(R.id.order_listview_image);
          holder.delete = (ImageView) convertView.findViewById(R.id.order_listview_delete);
          holder.ispayIV = (ImageView) convertView.findViewById(R.id.order_listview_category_ispay);
          holder.roomLabel = (ImageView) convertView.findViewById(R.id.order_listview_category_room);
          holder.foodLabel = (ImageView) convertView.findViewById(R.id.order_listview_category_food);
          holder.createtime = (TextView) convertView.findViewById(R.id.order_listview_createtime);
          holder.price = (TextView) convertView.findViewById(R.id.order_listview_price);
          holder.status = (TextView) convertView.findViewById(R.id.order_listview_status);
          holder.arrivetime = (TextView) convertView.findViewById(R.id.order_listview_arrivetime);
          holder.people = (TextView) convertView.findViewById(R.id.order_listview_person);
          holder.table = (TextView) convertView.findViewById(R.id.order_listview_table);
          holder.room = (TextView) convertView.findViewById(R.id.order_listview_room);
          holder.phone = (TextView) convertView.findViewById(R.id.order_listview_phone);
          holder.mTableLayout = (LinearLayout) convertView.findViewById(R.id.order_listview_table_layout);
          holder.mRoomLayout = (LinearLayout) convertView.findViewById(R.id.order_listview_room_layout);
          convertView.setTag(holder);
      } else {       
          holder = (ViewHolder) convertView.getTag();     
      }     
      holder.arrivetime.setText(listData.get(position).getArrivetime());
      holder.phone.setText(listData.get(position).getPhone());
      holder.people.setText(String.valueOf(listData.get(position).getPeoplenum()));
      holder.createtime.setText(listData.get(position).getCreatetime());
      ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(listData.get(position).getThumbnail()), holder.image);
      
     // room
      int type = listData.get(position).getType();
      int ispay = listData.get(position).getIspay();
      holder.delete.setVisibility(View.GONE);// a recycled row keeps nothing of the last order's pay state
      holder.ispayIV.setImageDrawable(null);
      if (type == 1) {
    	  holder.mTableLayout.setVisibility(View.GONE);
    	  holder.mRoomLayout.setVisibility(View.VISIBLE);
    	  holder.roomLabel.setVisibility(View.VISIBLE);
    	  holder.foodLabel.setVisibility(View.GONE);
    	  holder.room.setText(String.valueOf(listData.get(position).getHousenum()));
    	  // The pay state picks the icon. Delete is offered for 2, 3 and 5 but not for 1; any
    	  // other value keeps delete hidden and no icon, thanks to the reset above.
    	  if (ispay == 1) {
    		  holder.delete.setVisibility(View.GONE);
    		  holder.ispayIV.setImageResource(R.drawable.order_room_pay_icon);
    	  }
    	  else if (ispay == 2) {
    		  holder.delete.setVisibility(View.VISIBLE);
    		  holder.ispayIV.setImageResource(R.drawable.order_room_book_success);
    	  }
    	  else if (ispay == 3 || ispay == 5) {
    		  holder.delete.setVisibility(View.VISIBLE);
    		  holder.ispayIV.setImageResource(R.drawable.order_room_book_cancel);
    	  }
      }
          
      // food      
      else if (type == 2) {
    	  holder.mTableLayout.setVisibility(View.VISIBLE);
    	  holder.mRoomLayout.setVisibility(View.GONE);
    	  holder.foodLabel.setVisibility(View.VISIBLE);
    	  holder.roomLabel.setVisibility(View.GONE);
      	holder.table.setText(String.valueOf(listData.get(position).getTablenum()));
      	if (ispay == 1) {
      		holder.delete.setVisibility(View.GONE);
      		holder.ispayIV.setImageResource(R.drawable.order_food_pay_icon);
      	}
      	else if (ispay == 2) {
      		holder.delete.setVisibility(View.VISIBLE);
      		holder.ispayIV.setImageResource(R.drawable.order_food_book_success);
      	}
      	else if (ispay == 3  || ispay == 5) {
      		holder.delete.setVisibility(View.VISIBLE);
      		holder.ispayIV.setImageResource(R.drawable.order_food_book_cancel);
      	}
      }
      
     int isused = listData.get(position).getIsused();
     // Status is cleared first, so a recycled row shows no stale text when isused is neither 0 nor
     // 1; the text colour is not reset in that case.
     holder.status.setText("");
     if (isused == 1) {
   	  holder.status.setText("已使用");
   	  holder.status.setTextColor(context.getResources().getColor(R.color.gray));
     }
     else if (isused == 0) {
   	  holder.status.setText("未使用");
   	  holder.status.setTextColor(context.getResources().getColor(R.color.common_text_color));
     }
     holder.price.setText("¥" + 	listData.get(position).getTotalprice());
      
      
      
      // Listeners are reattached on every bind so they capture this row's pos, not the position
      // the view was first inflated for.
      convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each extra is read from listData at click time, so it reflects whatever order
				// sits at pos when the row is tapped.
				context.startActivity(
						new Intent(context, OrderDetailActivity.class)
									.putExtra("id", listData.get(pos).getId())// id
									.putExtra("ispay", listData.get(pos).getIspay()) // 支付状态
									.putExtra("type", listData.get(pos).getType()) // 订单类型 type ==  1  为 room   type == 2 food
									.putExtra("name",  listData.get(pos).getName()) // 酒店名称
									.putExtra("table", listData.get(pos).getTablenum())// 餐桌
									.putExtra("thumbnail", listData.get(pos).getThumbnail()) // 图片
									.putExtra("status",  listData.get(pos).getIsused()) // 使用状态
									.putExtra("arrivetime",  listData.get(pos).getArrivetime()) // 到达时间
									.putExtra("peoplenum",  listData.get(pos).getPeoplenum()) // 人数
									.putExtra("phone", listData.get(pos).getPhone())  // 手机号
									.putExtra("price",  listData.get(pos).getTotalprice()) // 总价
									.putExtra("leavetime", listData.get(pos).getLeavetime())  // 离店时间
									.putExtra("entertime", listData.get(pos).getEntertime())  // 入住日期
									);
			}
		});
      
      holder.delete.setOnClickListener(new View.OnClickListener() {
  			
    		@Override
    		public void onClick(View arg0) {
    			new AlertDialog.Builder(context)
			    .setTitle("应用提示")
			    .setMessage("确定要删除当前订单吗？")
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			    	 // The order id and type are passed as the task's two Integer parameters,
			    	 // which doInBackground reads as params[0] and params[1].
			    	 new DeleteOrderTask().execute(listData.get(pos).getId(),
			    			 											listData.get(pos).getType());
			     }

			    })
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			 
			     @Override
			     public void onClick(DialogInterface dialog, int whichButton) {
			 
			     }
			    }).show();
    		}
    	});
	      
		return convertView;
	}
	
	/**
	 * Runs DeleteOrder on a background thread; the outcome goes back only through the handler,
	 * which is why onPostExecute is empty.
	 */
	private class DeleteOrderTask extends AsyncTask<Integer, Integer, Void>{

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
        }

		@Override
		protected Void doInBackground(Integer... params) {
			DeleteOrder(params[0], params[1]);
			return null;
		}

        @Override
        protected void onPostExecute(Void result) {

	    }
    }
	
	/**
	 * Sends the order id and type with the stored userId and secrettoken. The handler then shows
	 * the outcome and, on success, reloads the list. A response that is not valid JSON is reported
	 * as a failure with the connection-failure reason.
	 */
	private void DeleteOrder(int orderId, int type) {
		QueryOrderidEntity entity = new QueryOrderidEntity(
				1,
				orderId,
				type,
				mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null));
		
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/book/delete", params);
		CommonUtils.L(TAG, "DELETE--" + result);
		
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			// The message is delivered to the activity's handler, which processes it on the UI
			// thread.
			Message msg = new Message();
			if (success) {
				msg.what = 4100;
				handler.sendMessage(msg);
			}
			else {
				String reason = object.getString("reason");
				msg.what = 4101;
				msg.obj = reason;
				handler.sendMessage(msg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(4101, "无法连接到服务器").sendToTarget();
		}
	}
	
}
