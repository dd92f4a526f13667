// Stand-in for the Banner library's Banner view: not the vendor's code. A small working banner:
// a ViewPager of pictures that turns to the next page every delay time (looping) and reports taps.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

	private final ViewPager pager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Object> images = new ArrayList<Object>();
	private ImageLoader imageLoader;
	private OnBannerListener listener;
	private int delayTime = 2000;

	private final Runnable turnPage = new Runnable() {
		@Override
		public void run() {
			int count = images.size();
			if (count > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
				handler.postDelayed(this, delayTime);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public Banner setImages(List<?> imageUrls) {
		images.clear();
		if (imageUrls != null) {
			images.addAll(imageUrls);
		}
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	public Banner setOnBannerListener(OnBannerListener listener) {
		this.listener = listener;
		return this;
	}

	/** Shows the pictures and starts turning the pages. */
	public Banner start() {
		pager.setAdapter(new ImageAdapter());
		startAutoPlay();
		return this;
	}

	public void startAutoPlay() {
		handler.removeCallbacks(turnPage);
		handler.postDelayed(turnPage, delayTime);
	}

	public void stopAutoPlay() {
		handler.removeCallbacks(turnPage);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoPlay();
		super.onDetachedFromWindow();
	}

	private class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = imageLoader != null ? imageLoader.createImageView(getContext()) : new ImageView(getContext());
			if (imageLoader != null) {
				imageLoader.displayImage(getContext(), images.get(position), imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.OnBannerClick(position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
