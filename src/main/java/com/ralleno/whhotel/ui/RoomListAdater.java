/*
 * Binds room records to list rows that show a thumbnail, the name, the price and a struck-through
 * store price. Each row also has a button that either opens the detail screen or, when
 * isDeleteShow is true, asks the user to confirm cancelling the room's favorite. The list passed
 * in is kept by reference, so rows reflect changes the owner makes to it once notifyDataSetChanged
 * is called. A cancel runs its network request in an AsyncTask and reports the result by sending
 * 4100 or 4101 to the Handler the owner supplied.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.BaseApplication;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.model.QueryCollectEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.ImageUtils;
import com.ralleno.whhotel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomListAdater extends BaseAdapter {
	private final String TAG = RoomListAdater.class.getSimpleName();
	/**
	 * Holds the owner's list itself rather than a copy, so appends made by the owner show up after
	 * a notify.
	 */
	List<FoodItemData> listData = new ArrayList<FoodItemData>();
	Context context;
	boolean isDeleteShow;
	BaseApplication mApplication;
	Handler handler;

	public RoomListAdater(List<FoodItemData> listData, Context context, boolean isDeleteShow,
			BaseApplication mApplication,Handler handler) {
		this.listData = listData;
		this.context = context;
		this.isDeleteShow = isDeleteShow;
		this.mApplication = mApplication;
		this.handler=handler;
	}

	/**
	 * Swaps the backing list; the caller still has to call notifyDataSetChanged for rows to
	 * update.
	 */
	public void initData(List<FoodItemData> listData) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when none is recycled; a recycled row's views come from the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.room_listview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.room_listview_image);
			holder.name = (TextView) convertView.findViewById(R.id.room_listview_name);
			holder.price = (TextView) convertView.findViewById(R.id.room_listview_price);
			holder.bookPrice = (TextView) convertView.findViewById(R.id.room_listview_delete_price);
			holder.look = (Button) convertView.findViewById(R.id.room_listview_look);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The button label follows isDeleteShow, and its click behaviour below branches on the
		// same flag.
		if (isDeleteShow) {
			holder.look.setText("取消");
		} else {
			holder.look.setText("查看");
		}
		// The strike-through flag is set on every bind, so a recycled row always keeps it.
		holder.bookPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线 
		// A recycled row may still hold the previous item's image and click handler, so the else
		// branch clears both when this item has no thumbnail.
		if (!StringUtils.isBlank(listData.get(position).getThumbnail()))
		{
			ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(listData.get(position).getThumbnail()), holder.image);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// type 2 is passed along with the room's id, images, prices, content, favorite
					// flag and name for the detail screen.
					context.startActivity(new Intent(context,DetailRoomOrFoodActivity.class).putExtra("type", 2)
							.putExtra("id",listData.get(position).getId())
							.putExtra("images",	listData.get(position).getImages())
							.putExtra("bookprice", listData.get(position).getStoreprice())
							.putExtra("price",listData.get(position).getPrice())
							.putExtra("content",	listData.get(position).getContent())
							.putExtra("iscollect",	listData.get(position).getIscollect())
							.putExtra("name",listData.get(position).getName()));
				}
			});
		} else {
			ImageLoader.getInstance().displayImage(null, holder.image);
			holder.image.setOnClickListener(null);
		}
		holder.look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDeleteShow) {
					new AlertDialog.Builder(context).setTitle("应用提示").setMessage("确定要取消收藏吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The task receives the room id; the dialog's position is
									// captured from this bind.
									new CancelCollectDataTask().execute(listData.get(position).getId());

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
				} else {
					context.startActivity(new Intent(context,DetailRoomOrFoodActivity.class)
							.putExtra("type", 2)
							.putExtra("id",listData.get(position).getId())
							.putExtra("images",	listData.get(position).getImages())
							.putExtra("price",listData.get(position).getPrice())
							.putExtra("bookprice", listData.get(position).getStoreprice())
							.putExtra("iscollect",	listData.get(position).getIscollect())
							.putExtra("content",	listData.get(position).getContent())
							.putExtra("name",listData.get(position).getName()));
				}
			}
		});

		holder.name.setText(listData.get(position).getName());
		holder.price.setText("¥"+listData.get(position).getPrice());
		holder.bookPrice.setText("¥"+listData.get(position).getStoreprice());
		return convertView;
	}


	class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
		TextView bookPrice;
		Button look;

	}

	/**
	 * Moves the blocking cancel request off the main thread; all of its reporting happens inside
	 * CancelCollect.
	 */
	private class CancelCollectDataTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			CancelCollect(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	private void CancelCollect(int id) {
		// The request carries the fixed values 1 and 2 around the room id, followed by the stored
		// userId and token.
		QueryCollectEntity entity = new QueryCollectEntity(1, id, 2, mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.10/hotelclient/website/collect/cancel", params);
		CommonUtils.L(TAG, "cancel--" + result);
		try {
			boolean success = (new JSONObject(result)).getBoolean("success");
			if (success) {
				// In RoomFragment, 4100 starts a fresh room list load.
				handler.sendEmptyMessage(4100);

			} else {
				// The server's reason travels as the message object rather than through a field.
				handler.obtainMessage(4101, new JSONObject(result).getString("reason")).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A response that cannot be parsed is reported as no connection, using the same 4101
			// code.
			handler.obtainMessage(4101, "无法连接到服务器").sendToTarget();
		}
	}
}
