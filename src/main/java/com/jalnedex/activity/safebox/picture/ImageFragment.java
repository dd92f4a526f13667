package com.jalnedex.activity.safebox.picture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.jalnedex.R;
import com.jalnedex.util.FileCryptoManager;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Page of ImagePagerActivity: decrypts and shows one image off the UI thread, with zoom; it loads
 * only once its view exists, it is the visible page, and it is still active. A tap on the image is
 * passed to the OnImageTapListener.
 */
public class ImageFragment extends Fragment {
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;
    public PhotoViewAttacher attacher;
    protected boolean isVisible;
    private boolean viewCreated;
    private Bitmap bitmap;
    private boolean active;
    public OnImageTapListener tapListener;

    /**
     * what 1 carries the decoded Bitmap to show (null when the file could not be decrypted).
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && active) {
                Bitmap bitmap = (Bitmap) msg.obj;
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(bitmap);
                attacher = new PhotoViewAttacher(imageView);
                attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        if (null != tapListener) {
                            tapListener.onTap(view);
                        }
                    }
                });
            }
        }
    };

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            bitmap = FileCryptoManager.loadThumbnail(getContext(), imageUrl, imageUrl, imageView);
            handler.obtainMessage(1, bitmap).sendToTarget();
        }
    };

    private void loadImage() {
        if (viewCreated && isVisible && active) {
            // 异步加载图片
            new Thread(loadTask).start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        if (isVisible) {
            loadImage();
        }
    }

    /**
     * 图片点击监听
     */
    public static interface OnImageTapListener {
        void onTap(View v);
    }

    public static ImageFragment newInstance(String imageUrl) {
        final ImageFragment f = new ImageFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        viewCreated = true;
        active = true;
        loadImage();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        active = false;
        viewCreated = false;
        // 清理图片，防止内存不足
        imageView.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setOnTapListener(OnImageTapListener listener) {
        this.tapListener = listener;
    }
}
