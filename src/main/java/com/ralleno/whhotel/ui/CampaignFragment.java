/*
 * Loads the activity list on a worker thread and shows it as swipeable image pages, along with a
 * button that dials the site's phone number. onCreateView shows a progress dialog and starts
 * loadData, which fills listData and caches the phone, discount and push settings in shared
 * preferences. loadData then posts message 4097 on success, or 4098 after setting reason on
 * failure. The main-thread handler either builds the pages in initViewpager or reports the
 * failure, sending the user back to login on an authentication failure. Tapping a page opens
 * LargeImageActivity with that page's position and the pipe-joined list of all image paths.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseFragment;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.CampaignItemData;
import com.ralleno.whhotel.model.QuerySiteIdEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.ImageUtils;
import com.ralleno.whhotel.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignFragment extends BaseFragment {

	private ViewPager mPager ;
	private Button mCallBtn;
	
	private final String TAG  = CampaignFragment.class.getSimpleName();
	/**
	 * Holds one inflated page per entry of listData; it is rebuilt on each initViewpager call and
	 * handed to AdvAdapter by reference.
	 */
	private List<View> listviews = new ArrayList<View>();
	/**
	 * Filled by loadData on the worker thread and read by initViewpager only after message 4097
	 * arrives, which orders the write before the read.
	 */
	private List<CampaignItemData> listData = new ArrayList<CampaignItemData>();

	/**
	 * Phone number from the last successful load; the call dialog shows it and dials it.
	 */
	private String mCallStr ;
	/**
	 * Mirrors the server's isaccept value, which loadData also stores in preferences under
	 * isPushOn.
	 */
	private int isPushOn = 1 ;
	/**
	 * Failure text, set on the worker thread before 4098 is sent and read by the handler
	 * afterwards.
	 */
	private String reason = null;

	/**
	 * Pipe-separated image paths for all pages, for example "a.jpg|b.jpg", passed whole to
	 * LargeImageActivity.
	 */
	private String images = null  ;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		CommonUtils.L(TAG,  "onCreateView");

		// Created on the main thread inside onCreateView, so messages posted by the worker thread
		// are handled on the UI thread, where views may be touched.
		mHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
		        case 4097:
		        	CommonUtils.hideProgressDialog();
		        	initViewpager();
		            break;
		        case 4098:
		        	CommonUtils.hideProgressDialog();
		            // reason is never null here, because loadData sets it before every 4098. An
		            // authentication failure opens login and clears every stored preference,
		            // including userId and secrettoken.
		            if(reason.equals("认证失败")){
		            	CommonUtils.showToast(mContext, reason);
		            	startActivity(new Intent(mContext, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
		            }else if(reason.equals("无法连接到服务器")){
		            	Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
		            }else {
		            	Toast.makeText(mContext, " 失败原因  " + reason, Toast.LENGTH_SHORT).show();
		            }
		        	break;
		        }
		    };
		};
		
		View rootView = inflater.inflate(R.layout.fragment_campaign, null);
		
		mPager = (ViewPager) rootView.findViewById(R.id.campaign_viewPager);
		
		mCallBtn = (Button) rootView.findViewById(R.id.campaign_call_btn);
		// Asks for confirmation first; ACTION_DIAL only fills in the number in the dialer and does
		// not place the call.
		mCallBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
				   .setTitle("应用提示")
				   .setMessage("确定要拨打" + mCallStr + "电话吗？")
				   .setPositiveButton("确定", new DialogInterface.OnClickListener()
				   {
				     @Override
				     public void onClick(DialogInterface dialog, int which)
				     {  
							Intent intent = new Intent(Intent.ACTION_DIAL);
							Uri data = Uri.parse("tel:" + mCallStr);
							intent.setData(data);
							startActivity(intent);
				     }
				   })
				   .setNegativeButton("取消", new DialogInterface.OnClickListener()
				   {
				     @Override
				     public void onClick(DialogInterface dialog, int whichButton)
				     { 
				    	 
				     }
				   })
				   .show();	
			}
		});
		
		// The dialog stays up until the handler receives 4097 or 4098; both branches hide it.
		CommonUtils.showProgreeDialog(mContext);
		// The HTTP request blocks, so it runs off the UI thread, and results come back only
		// through mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadData(listData);
			}
		}).start();
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		return rootView;
	}

	
	/**
	 * Rebuilds every page from listData and installs a fresh adapter. With an empty list, images
	 * stays null and the pager gets no pages.
	 */
	private void initViewpager() {
		mPager.setCurrentItem(0);
		listviews.clear();
		images =  null  ;
		for(int i=0 ; i<listData.size();i++){
			// The first entry starts the string and later ones append to it, so two entries give
			// "a.jpg|b.jpg|" before the trailing pipe is cut below.
			if(StringUtils.isBlank(images)){
				images = listData.get(i).getImage() + "|"  ;
			}else {
				images  = images + listData.get(i).getImage() + "|"  ;
			}
			
			// Copied into a final local so each page's click handler reports its own index.
			final int position = i ;
			View v = LayoutInflater.from(mContext).inflate(R.layout.campaign_pager_item, null);
			final ImageView image = (ImageView) v.findViewById(R.id.campaign_viewpager_image);
			TextView content = (TextView) v.findViewById(R.id.campaign_viewpager_content);
			
			
			content.setText(listData.get(i).getTitle());
			// The image loads asynchronously; the view gets a reflected copy of the bitmap only on
			// completion, and a failed or cancelled load leaves it empty.
			ImageLoader.getInstance().loadImage(ImageUtils.getWholeUrl(listData.get(i).getImage()), 
					new ImageLoadingListener() {	
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bmp) {
							image.setImageBitmap(ImageUtils.createReflectedImage(bmp));
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// images is read when the click happens, not when the page is built, so the
					// handler sees the trimmed string finished after the loop.
					CommonUtils.L(TAG, "aa==" + images);
					Intent intent = new Intent(mContext, LargeImageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("images", images);
					startActivity(intent);
				}
			});
			listviews.add(v);
		}
		if(!StringUtils.isBlank(images)){
			// Drops the last separator, so "a.jpg|b.jpg|" becomes "a.jpg|b.jpg".
			if(images.endsWith("|")){
				images = images.substring(0, images.length()-1);
			}	
		}
		mPager.setAdapter(new AdvAdapter(listviews));
	}

	/**
	 * Runs on the worker thread and must not touch views. It sends the site, the stored user id (0
	 * if absent) and the secrettoken as JSON, then parses the reply.
	 */
	private void loadData(List<CampaignItemData> mListData) {
		// The list is cleared before the request, so a failed load leaves it empty rather than
		// holding the previous entries.
		mListData.clear();
		QuerySiteIdEntity entity = new QuerySiteIdEntity(1, mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/activity/list", params);
		CommonUtils.L(TAG, result);
		try {
			// A reply that is not JSON, or that lacks any key read below with a get call, throws
			// JSONException and is reported as a connection failure.
			JSONObject obj = new JSONObject(result);
			boolean success = obj.getBoolean("success");
			if(success){
				mCallStr = obj.getString("phone");
				String roomDiscount = obj.getString("housediscount");
				String foodDiscount = obj.getString("menudiscount");
				isPushOn = obj.getInt("isaccept");
				// Each value is committed separately under its own preference key, so the phone,
				// push flag and discounts are cached for later reads.
				mApplication.mSharedPreferences.edit().putString("phone", mCallStr).commit();
				mApplication.mSharedPreferences.edit().putInt("isPushOn", isPushOn).commit();
				mApplication.mSharedPreferences.edit().putString("roomDiscount", roomDiscount).commit();
				mApplication.mSharedPreferences.edit().putString("foodDiscount", foodDiscount).commit();
				

				String records = obj.getString("records");
				
				// records is a JSON array string; the TypeToken keeps the generic element type, so
				// Gson builds CampaignItemData objects rather than maps.
				Type type = new TypeToken<List<CampaignItemData>>(){}.getType();  
				List<CampaignItemData> listVo = gson.fromJson(records,type);
				// A null or empty list adds nothing, but 4097 is still sent and the pager ends up
				// with no pages.
				if(listVo  !=  null && listVo.size() != 0){
					mListData.addAll(listVo);
				}
				mHandler.sendEmptyMessage(4097);
			}else {
				reason = obj.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
			reason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4098);
		}	
	}
	
	
	/**
	 * 填充ViewPager页面的适配器
	 * 
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views =  views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public int getCount() {
			// This is zero when listData is empty, so instantiateItem and its modulo by size are
			// never reached.
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			int i = position % views.size();
			try {
				((ViewPager) container).addView(views.get(position % views.size()), 0);				
			} catch (Exception e) {
			}
			return views.get(position % views.size());
		}  

		@Override  
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a reference comparison is enough to
			// match them.
			return view == object;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause are paired, so the analytics library times this
		// fragment as one page.
		MobclickAgent.onPageStart(TAG);
		CommonUtils.L(TAG, "onResume");
    }
	
	@Override
	public void onPause() {
		super.onPause();
		CommonUtils.L(TAG, "onPause");
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		CommonUtils.L(TAG, "onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtils.L(TAG, "onDestroy");
	}

	
	
}
