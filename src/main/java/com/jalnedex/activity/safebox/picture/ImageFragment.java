package com.jalnedex.activity.safebox.picture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
 * Pager page that decrypts and shows one image off the UI thread; it loads only once its view
 * exists, it is the visible page, and it is still active.
 */
public class ImageFragment extends Fragment {
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;
    public PhotoViewAttacher mAttacher;
    protected boolean isVisible;
    private boolean viewCreated;
    private Bitmap bitmap;
    private Thread loadThread;
    private boolean active;
    public OnImageTapListener mOnItemClickListener;
    /**
     * Handler bound to the main looper: what 1 carries is a decoded Bitmap to display, what 0
     * means is that decoding threw and the load is given up until the page is shown again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                    // A new attacher is built on every successful load, so the tap listener is set
                    // again each time.
                    mAttacher = new PhotoViewAttacher(imageView);
                    // Attach a PhotoViewAttacher, which takes care of all of the zooming functionality.
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            if (null != mOnItemClickListener) {
                                mOnItemClickListener.onTap(view);
                            }
                        }
                    });
                    progressBar.setVisibility(View.GONE);
                    break;
                case 0:
                    // A failed decode is not retried here, so an image that always throws does not
                    // keep restarting threads; the page loads again when it is next shown.
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs on a background thread; the decoded result is handed to the handler rather than
     * touching views here.
     */
    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Both the path argument and the key argument get imageUrl.
                bitmap = FileCryptoManager.loadThumbnail(getContext(), imageUrl, imageUrl, imageView);
            } catch (Exception e) {
                handler.obtainMessage(0, imageUrl).sendToTarget();
                return;
            }
            handler.obtainMessage(1, bitmap).sendToTarget();
        }
    };

    private void onBecameVisible() {
        loadImage();
    }

    private void loadImage() {
        // All three flags must hold: the view must be inflated, the page must be shown to the
        // user, and onDestroy must not have run.
        if (viewCreated && isVisible) {
            if (active) {
                // 异步加载图片
                if (loadThread == null) {
                    loadThread = new Thread(loadTask);
                } else {
                    loadThread = new Thread(loadTask);
                }
                loadThread.start();
            }
        }
    }


    /**
     * The pager calls this on page switches, possibly before onCreateView, which is why loadImage
     * also checks viewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onBecameVisible();
        } else {
            isVisible = false;
            onBecameHidden();
        }
    }

    private void onBecameHidden() {

    }

    /**
     * 图片点击监听
     */
    public static interface OnImageTapListener {
        void onTap(View view);
    }


    /**
     * The path travels in the arguments under "url" so it survives the fragment being recreated.
     */
    public static ImageFragment newInstance(String imageUrl) {
        final ImageFragment f = new ImageFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments imageUrl stays null and the load task passes null on.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);

        // Set before loadImage so that the first load can start if the page is already visible.
        viewCreated = true;
        active = true;
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        loadImage();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
        // 清理图片，防止内存不足
        imageView.setImageBitmap(null);
        // Recycle only once; recycling an already recycled bitmap is skipped, and the field is
        // cleared so the other teardown method does not touch it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 清理图片，防止内存不足
        imageView.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    public void setOnTapListener(OnImageTapListener listener) {
        this.mOnItemClickListener = listener;
    }

}
