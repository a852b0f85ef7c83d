/*
 * Adapter for a food list row showing the item's thumbnail, name, price and description, plus one
 * button whose role depends on isDeleteShow. In the normal list, the button toggles the item in
 * the application-wide mapFoodList, keyed by item id. In the favourites list, it asks for
 * confirmation and then cancels the favourite on the server through CancelCollectDataTask. The
 * result reaches the caller's handler as 4100 or 4101. Tapping a row opens
 * DetailRoomOrFoodActivity with the item's fields as extras.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.BaseApplication;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.model.QueryCollectEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.ImageUtils;
import com.ralleno.whhotel.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细餐饮页面listview的badapter 
 * 具体参数参考方法程序注释
 */
public class FoodDetailListAdater extends BaseAdapter {
	private final String TAG = FoodDetailListAdater.class.getSimpleName();
	/**
	 * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
	 */
	List<FoodItemData> listData;
	Context context;
	boolean isDeleteShow;	//是否显示删除标识
	BaseApplication mApplication;
	Handler handler;

	// 构造函数
	//listData：将外面加载的数据传递，便于数据更新
	//context:上下文
	//isDeleteShow：是否显示删除按钮
	//mApplication：全局application 用来存取mapFoodList
	//handler:接收取消收藏的结果
	public FoodDetailListAdater(List<FoodItemData> listData, Context context, boolean isDeleteShow, BaseApplication mApplication, Handler handler) {
		this.listData = listData;
		this.context = context;
		this.isDeleteShow = isDeleteShow;
		this.mApplication = mApplication;
		this.handler = handler;
	}

	/**
	 * Swaps the list without notifying, so the caller must call notifyDataSetChanged for the rows
	 * to refresh.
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
		// The position doubles as the id, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int pos = position;
		// 10dp converted to pixels for the current density; at density 3.0 this gives 30.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		// The holder and image size are set up only when a new row is inflated; recycled rows keep
		// both through the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.food_detail_listview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.food_listview_image);
			holder.name = (TextView) convertView.findViewById(R.id.food_listview_name);
			holder.price = (TextView) convertView.findViewById(R.id.food_listview_price);
			holder.book = (Button) convertView.findViewById(R.id.food_listview_look);
			holder.description = (TextView) convertView.findViewById(R.id.food_listview_content);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The image is a square, one third of the screen width minus the padding. With
			// SCREEN_WIDTH 1080 and padding 30, each side is (1080 - 30) / 3 = 350px.
			params.width = (Constants.SCREEN_WIDTH - padding) / 3;
			params.height = params.width;
			params.leftMargin = padding;
			holder.image.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder finalHolder = holder;
		//如果是收藏页面
		if (isDeleteShow) {
			holder.book.setText("取消");
		} else if(mApplication.mapFoodList.containsKey(listData.get(pos).getId())){
			holder.book.setText("已预定");
		}else{
			holder.book.setText("预定");
		}
		CommonUtils.L(TAG, pos+"-number-"+listData.get(position).getNumber());
		//-----加载图片
		if (!StringUtils.isBlank(listData.get(position).getThumbnail())) {
			ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(listData.get(position).getThumbnail()), holder.image);
		} else {
			// ImageLoader is still called with null, so the image view is reassigned for an item
			// without a thumbnail too.
			ImageLoader.getInstance().displayImage(null, holder.image);
		}
		if (!StringUtils.isBlank(listData.get(position).getName())) {
			holder.name.setText(listData.get(position).getName());
		} else {
			// The empty name is written explicitly so a recycled row does not keep the previous
			// item's name.
			holder.name.setText("");
		}
		holder.price.setText(listData.get(position).getPrice());
		holder.description.setText(listData.get(position).getDescription());
		//-----监听预定按钮
		holder.book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//若是收藏页面
				if (isDeleteShow) {
					new AlertDialog.Builder(context).setTitle("应用提示").setMessage("确定要取消收藏吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new CancelCollectDataTask().execute(listData.get(pos).getId());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
				} else {
					//切换预定状态
					if (mApplication.mapFoodList.containsKey(listData.get(pos).getId())) {
						// finalHolder exists because the anonymous listener can only capture a
						// final local, and holder is reassigned.
						finalHolder.book.setText("预定");
						mApplication.mapFoodList.remove(listData.get(pos).getId());
					}else{
						finalHolder.book.setText("已预定");
						mApplication.mapFoodList.put(listData.get(pos).getId(), listData.get(pos).getName()+"|"+listData.get(pos).getPrice()+"|"+listData.get(pos).getNumber());
					}
				}
			}

		});
		//-----点击查看
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the item's fields as extras with type 1, the same value FoodGridAdater
				// sends.
				context.startActivity(new Intent(context, DetailRoomOrFoodActivity.class)
						.putExtra("type", 1)
						.putExtra("id", listData.get(pos).getId())
						.putExtra("iscollect", listData.get(pos).getIscollect())
						.putExtra("price", listData.get(pos).getPrice())
						.putExtra("images", listData.get(pos).getImages())
						.putExtra("content", listData.get(pos).getContent())
						.putExtra("name", listData.get(pos).getName()));
			}
		});
		return convertView;
	}

	/**
	 * Kept in the row's tag, so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
		Button book;
		TextView description;
	}

	/**
	 * 取消收藏
	 */
	private void CancelCollect(int id) {
		int types = 1;
		QueryCollectEntity entity = new QueryCollectEntity(1, id, types, mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String userJson = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.10/hotelclient/website/collect/cancel", userJson);
		CommonUtils.L(TAG, "cancel--" + result);
		JSONObject object;
		try {
			object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				handler.sendEmptyMessage(4100);
			} else {
				String reason = object.getString("reason");
				Message message = new Message();
				message.what = 4101;
				message.obj = reason;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// obtainMessage ties the message to handler, so sendToTarget delivers it just as
			// sendMessage does above.
			handler.obtainMessage(4101, "无法连接到服务器").sendToTarget();
		}

	}

	/**
	 * Keeps the network call off the main thread. onPreExecute and onPostExecute add nothing, so
	 * results reach the UI only through handler.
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
		protected void onPostExecute(Void aVoid) {
		}
	}

}
