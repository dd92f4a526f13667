/*
 * Delivers a list of advert beans to the listener on success.
 */
package com.jalnedex.callback;

import com.jalnedex.bean.AdvertsBean;

import java.util.ArrayList;

public interface AdvertCallback {
    //请求成功回调方法。
    void showAdverts(ArrayList<AdvertsBean> datas);
}
