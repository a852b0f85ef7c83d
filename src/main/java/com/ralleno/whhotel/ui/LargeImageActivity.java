/*
 * Full-screen image pager. The "images" extra, a "|"-separated list of names, becomes one page per
 * name, and the "position" extra picks the page shown first.
 */
package com.ralleno.whhotel.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.utils.ImageUtils;

/**
 * 活动大图：images为"|"分隔的图片名，从position开始显示
 */
public class LargeImageActivity extends BaseActivity {

	private ViewPager mViewPager;
	private String[] mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_image);
		// split takes a regex, hence the escaped pipe, so "a.jpg|b.jpg" gives two pages. The extra
		// must be present.
		mImages = getIntent().getStringExtra("images").split("\\|");
		mViewPager = (ViewPager) findViewById(R.id.large_image_viewPager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is identified by its own view, because instantiateItem returns that
				// view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated without attaching and then added by hand, because the pager expects
				// instantiateItem to add the page itself. The layout's root must be an ImageView
				// for the cast below.
				View v = LayoutInflater.from(LargeImageActivity.this).inflate(R.layout.about_viewpager_item, container, false);
				ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(mImages[position]), (ImageView) v);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the position refers to pages that exist; it defaults to the
		// first page.
		mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
