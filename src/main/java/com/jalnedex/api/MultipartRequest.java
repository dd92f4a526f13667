/*
 * Supplies the bitmap and text parts that MultipartHurlStack writes into a multipart body.
 */
package com.jalnedex.api;

import android.graphics.Bitmap;

import java.util.Map;

public interface MultipartRequest {
	Map<String, Bitmap> getBitmaps();
	Map<String, String> getTextParams();
}
