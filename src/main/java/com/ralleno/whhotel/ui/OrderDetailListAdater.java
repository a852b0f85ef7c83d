/*
 * Fills each row of an order's item list from a FoodItemData with a square thumbnail, name,
 * quantity, price and description, and opens the item's detail screen on tap. Rows are recycled
 * through a ViewHolder kept in the view's tag, so sizing happens once per inflated row and every
 * bound field is reset on each getView call.
 */
package com.ralleno.whhotel.ui;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.utils.ImageUtils;
import com.ralleno.whhotel.utils.StringUtils;

import java.util.List;

/**
 * 订单详情中的listview适配器
 */
public class OrderDetailListAdater extends BaseAdapter {
	private final String TAG = OrderDetailListAdater.class.getSimpleName();

	// 适配器中的数据源
	List<FoodItemData> listData;
	Context context;

	public OrderDetailListAdater(List<FoodItemData> listData, Context context) {
		super();
		this.listData = listData;
		this.context = context;
	}

	// 传递数据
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		// Converts 10 dp to pixels for the current screen, for example 30 px at a density of 3.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_detail_listview_item, null);
			
			holder.image = (ImageView) convertView.findViewById(R.id.food_listview_image);
			holder.numBtn=(Button) convertView.findViewById(R.id.food_listview_num);
			holder.name = (TextView) convertView.findViewById(R.id.food_listview_name);
			holder.price = (TextView) convertView.findViewById(R.id.food_listview_price);
			holder.description = (TextView) convertView.findViewById(R.id.food_listview_content);
			RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The image is a square one third of the screen width less one padding: a 1080 px
			// screen with 30 px padding gives (1080 - 30) / 3 = 350 px per side.
			param.width = (Constants.SCREEN_WIDTH - padding) / 3;
			param.height=param.width;
			param.leftMargin=padding;
			holder.image.setLayoutParams(param);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the image, so a recycled row is always rebound rather than keeping a
		// previous item's picture.
		if (!StringUtils.isBlank(listData.get(position).getThumbnail())) {
			ImageLoader.getInstance().displayImage(
					ImageUtils.getWholeUrl(listData.get(position).getThumbnail()),
					holder.image);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.image);
		}
		if (!StringUtils.isBlank(listData.get(position).getName())) {
			holder.name.setText(listData.get(position).getName());
		} else {
			holder.name.setText("");
		}
		holder.numBtn.setText(String.valueOf(listData.get(position).getNumber()));
		// The price is shown as stored, with the yuan sign in front and no number formatting.
		holder.price.setText("¥"+listData.get(position).getPrice());
		holder.description.setText(listData.get(position).getDescription());
		// The listener reads listData by the captured index at click time, so it uses whatever
		// list is current then. It passes type 1 plus the item's id, collect flag, price, images,
		// content and name to the detail screen.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,DetailRoomOrFoodActivity.class)
				.putExtra("type", 1).putExtra("id", listData.get(pos).getId()).putExtra("iscollect", listData.get(pos).getIscollect())
				.putExtra("price", listData.get(pos).getPrice()).putExtra("images", listData.get(pos).getImages())
				.putExtra("content", listData.get(pos).getContent()).putExtra("name", listData.get(pos).getName()));
			}
		});
		return convertView;
	}
	
	// 内部类
	class ViewHolder {
		ImageView image;
		Button numBtn;
		TextView name;
		TextView price;
		TextView description;
	}
}
