/*
 * Loads user avatars into a CircleImageView with Glide and writes downloaded avatars to a local
 * JPEG. loadAvatar reads a local file and falls back to a bundled drawable when the file is
 * missing. loadAvatarAndCache loads from a path or URL string and passes the decoded bitmap to
 * saveBitmap, so a later load from the cache path can show it. The two text helpers set a view's
 * text according to whether a guard string is null.
 */
package com.jalnedex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalnedex.R;
import com.jalnedex.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil2 {

    /**
     * 加载头像
     */
    public static void loadAvatar(Context mContext, String avatarPsw, String avatarPath, final CircleImageView avatarView) {
        // A null path leaves the view untouched; any non-null path, even an empty one, goes on to
        // the existence check.
        if(avatarPath!=null || "".equals(avatarPath)) {
        	File file = new File(avatarPath);
        	if(file.exists())
        	{
        		 try {
                     // Both caches are skipped so a file rewritten at the same path is decoded
                     // afresh each time rather than served from Glide's memory or disk cache.
                     Glide.with(mContext).load(file).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(avatarView);
                 }catch (Exception e){
                     e.printStackTrace();
                 }
        	}
        	else
        	{
        		Glide.with(mContext).load(R.drawable.ic_persional_center_avatar).into(avatarView);
        	}
        }
    }

    /**
     * 加载头像,并缓存
     */
    public static void loadAvatarAndCache(Context mContext, String avatarPsw, String avatarPath, final String cacheAvatarPath, final CircleImageView avatarView) {
        // A null or empty path shows the default avatar and writes no cache file.
        if(avatarPath==null || avatarPath.equals("")) {
            Glide.with(mContext).load(R.drawable.ic_persional_center_avatar).into(avatarView);
        } else {
            try {
                Glide.with(mContext)
                        .asBitmap()
                        .load(avatarPath)
                        .apply(new RequestOptions().dontAnimate())
                        .into(new SimpleTarget<Bitmap>() {

							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								// The bitmap is set directly on the view and then written to
								// cacheAvatarPath, so the cache file only appears after a
								// successful load.
								if(resource != null) {
		                            avatarView.setImageBitmap(resource);
		                            saveBitmap(resource, cacheAvatarPath);
		                        }
							}
					});
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * 保存头像到本地
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if(file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 90, so any transparency is lost; a missing parent folder
            // ends in a logged FileNotFoundException and no file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置EditText的值
     */
    public static void setEditTextValue(String nullSrc, String text, EditText targetET) {
        // A null view is ignored. When nullSrc is non-null the view gets text; otherwise it
        // is set to nullSrc, which is null.
        if(targetET != null) {
            if(nullSrc != null) {
                targetET.setText(text);
            } else {
                targetET.setText(nullSrc);
            }
        }
    }

    /**
     * 设置TextView和值
     */
    public static void setTextViewValue(String nullSrc, String text, TextView targetTV) {
        if(targetTV != null) {
            // As in setEditTextValue, nullSrc only selects the branch: a non-null value shows
            // text, a null one sets null.
            if(nullSrc != null) {
                targetTV.setText(text);
            } else {
                targetTV.setText(nullSrc);
            }
        }
    }

}
