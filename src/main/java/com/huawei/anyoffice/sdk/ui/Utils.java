/*
 * Static Android UI helpers: they load PNG images from the app's assets under "drawable/" into
 * views and drawables, build and show a custom toast, convert dip to pixels, map SDK error codes
 * to messages, and cut the host out of a URL. The helpers share no state. The one link is the text
 * view id, which createToastView assigns and showToast uses to find the label it fills. Asset
 * loaders log an IOException instead of throwing it.
 */
package com.huawei.anyoffice.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.CommonErrorCode;
import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;

public class Utils
{
    /**
     * View id given to the toast's TextView so that showToast can find it again with findViewById
     * after createToastView returns only the layout.
     */
    private static final int id_anyoffice_toast = 20010;
    
    /**
     * Builds a LinearLayout with a rounded, tinted GradientDrawable background that holds one
     * white 16sp TextView. Only showToast calls it, and it sets the text afterwards.
     */
    private static View createToastView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#CC25313B"));
        // Corner radius and margins go through dip2px so they keep the same physical size across
        // screen densities.
        shape.setCornerRadius(dip2px(context, 6));
        layout.setBackgroundDrawable(shape);
        layout.setLayoutParams(params);
        
        {
            TextView text = new TextView(context);
            text.setId(id_anyoffice_toast);
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Only left, top and bottom margins are set, so the label has no right margin.
            textParam.leftMargin = dip2px(context, 10);
            textParam.topMargin = dip2px(context, 5);
            textParam.bottomMargin = dip2px(context, 5);
            textParam.gravity = Gravity.CENTER;
            text.setLayoutParams(textParam);
            text.setTextColor(Color.parseColor("#FFFFFF"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            layout.addView(text);
        }
        return layout;
    }

    /**
     * dip2px
     * 
     * @param context Context
     * @param dipValue float
     * @return int
     */
    public static int dip2px(Context context, float dipValue)
    {
        // Scales by display density and adds 0.5 before truncating, which rounds positive results
        // to the nearest pixel. For example, at density 1.5, 6 dip gives 9.0 + 0.5 = 9.5, which
        // becomes 9, and 10 dip gives 15.5, which becomes 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }

    
    /**
     * getDrawable
     *
     * @param context Context
     * @param path String
     * @return Drawable
     */
   public static Drawable getDrawable(Context context, String path){
       Bitmap bit = null;
       try{
           // The path is relative to the assets folder, so "icon.png" opens "drawable/icon.png".
           bit = BitmapFactory.decodeStream( context.getResources().getAssets().open("drawable/"+path));
       }
       catch (IOException e){
           Log.e("Utils", "getDrawable IOException"); 
       }
       // If the asset failed to open, bit is still null here and is wrapped as is.
       return new BitmapDrawable(bit);    
   }
   
   /**
    * getDrawable, falling back to the "_init.png" variant when the image cannot be loaded
    *
    * @param context Context
    * @param path String
    * @return Drawable
    */
  public static Drawable getDrawable(Context context, String path, int state){
      // Tries the requested asset first, then an "_init" variant. The state argument is not read.
      Bitmap bit = null;
      try{
          bit = BitmapFactory.decodeStream( context.getResources().getAssets().open("drawable/"+path));
      }
      catch (IOException e){
          Log.e("Utils", "getDrawable IOException");
      }
      // The fallback runs only when the first decode produced no bitmap, whether the open threw or
      // decodeStream returned null.
      if (null == bit){
          // String.replace changes every ".png" occurrence, so "btn.png" becomes "btn_init.png". A
          // path without ".png" stays unchanged and the same asset is tried again.
          path = path.replace(".png", "_init.png");
          try{
              bit = BitmapFactory.decodeStream( context.getResources().getAssets().open("drawable/"+path));
          }
          catch (IOException e){
              Log.e("Utils", "getDrawable IOException");
          }
      }
      return new BitmapDrawable(bit);    
  }

    /**
     * ErrorSwitch
     * 
     * @param errorCode int
     * @return String
     */
    public static String getErrorDiscription(int errorCode)
    {
        // Each listed code is looked up in CommonErrorCode. The hex literals are the same negative
        // ints as their case labels (0xfffffffe is -2 as an int), so every lookup passes the code
        // it matched.
        String messageText;
        switch (errorCode)
        {
            // Zero returns null directly, so callers get null both for zero and for any code
            // without a message here.
            case 0:
                return null;
            case -1:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-1);
                break;
            case -2:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffffe);
                break;
            case -3:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffffd);
                break;
            case -4:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffffc);
                break;
            case -5:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffffb);
                break;
            case -7:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffff9);
                break;
            case -8:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffff8);
                break;
            case -9:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffff7);
                break;
            case -10:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffff6);
                break;
            case -15:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffff1);
                break;
            case -16:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xfffffff0);
                break;
            case -17:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(0xffffffef);
                break;
            case -20:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-20);
                break;
            case -90:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-90);
                break;
            case -97:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-97);
                break;
            case -98:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-98);
                break;
            case -99:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-99);
                break;
            case -100:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-100);
                break;
            case -101:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-101);
                break;
            case -102: 
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-102);
                break;
            case -105:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-105);
                break;
            case -1002:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-1002);
                break;
            case -1007:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-1007);
                break;
            case -1008:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(-1008);
                break;
            case 20000:
                messageText = CommonErrorCode.getInstance().getErrMsgByErrCode(20000);
                break;
            // -3006, -3007 and every unlisted code fall through to null, as zero does.
            case -3006:
            case -3007:
            default:
                messageText = null;
                break;
        }
        return messageText;
    }
    
    /**
     * get host of url
     * 
     * @param url address
     * @return host
     */
    public static String getHostFromUrl(String url)
    {
        // A null URL is logged and returns null. An empty string has no "/" and comes back as the
        // empty string.
        if (null == url)
        {
            Log.e("Utils", "getHostFromUrl url null");
            return null;
        }
        int pos = 0;
        if (url.startsWith("http://"))
        {
            url = url.substring(7);
            
            pos = url.indexOf("/");
            if (-1 == pos)
            {
                return url;
            }
        }
        else if (url.startsWith("https://"))
        {
            url = url.substring(8);
            
            pos = url.indexOf("/");
            if (-1 == pos)
            {
                return url;
            }
        }
        else
        {
            // Without a recognised scheme, the string is cut at its first "/". "a.com/x" gives
            // "a.com", and "/x" gives the empty string because pos is 0.
            pos = url.indexOf("/");
            if (-1 == pos)
            {
                return url;
            }
        }
        // Reached only when a "/" was found. pos is its index in the string after any scheme was
        // removed.
        url = url.substring(0, pos);
        return url;
    }
    
    /**setImageViewPhoto
    *
    * @param context Context
    * @param imageView ImageView
    * @param path String
    */
  public static void setImageViewPhoto(Context context, ImageView imageView, String path){
      // setImageBitmap is inside the try, so on an IOException the ImageView keeps its current
      // image.
      Bitmap bit = null;
      try{
          bit = BitmapFactory.decodeStream( context.getResources().getAssets().open("drawable/"+path));
          imageView.setImageBitmap(bit);
      }
      catch (IOException e){
          Log.e("Utils", "setImageViewPhoto IOException");
      }
  }
  
  
  public static void setViewBackground(Context context, View view, String path){
      Bitmap bit = null;
      try{
          // Same asset lookup as getDrawable, but the background is replaced only when the open
          // succeeds. On failure the view keeps its current background.
          bit = BitmapFactory.decodeStream( context.getResources().getAssets().open("drawable/"+path));
          BitmapDrawable bd = new BitmapDrawable(bit);
          view.setBackgroundDrawable(bd);
      }
      catch (IOException e){
          Log.e("Utils", "setViewBackground IOException");
      }
  }
  
  public static void setViewBackgroundRepeat(Context context, View view, String path){
      Bitmap bit = null;
      try{
          bit = BitmapFactory.decodeStream( context.getResources().getAssets().open("drawable/"+path));
          BitmapDrawable bd = new BitmapDrawable(bit);
          // Tiles the bitmap in both directions to fill the view instead of stretching it.
          // Dithering smooths colour banding on lower-depth displays.
          bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
          bd.setDither(true);
          view.setBackgroundDrawable(bd);
      }
      catch (IOException e){
          Log.e("Utils", "setViewBackgroundRepeat IOException");
      }
  }
  
  public static void showToast(Context context, String text , int duration){
      // Null or empty text shows nothing and creates no view.
      if ( TextUtils.isEmpty(text) ){
          return;
      }
      // A new view and Toast are built on every call. The label gets the text with two trailing
      // spaces appended, and duration is passed to Toast unchanged.
      View toastRoot = createToastView(context);
      ((TextView)toastRoot.findViewById(id_anyoffice_toast)).setText(text+"  ");
      Toast toast = new Toast(context);
      toast.setView(toastRoot);
      toast.setDuration(duration);
      toast.show();
  }
}
