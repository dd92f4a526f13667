/*
 * Success delivers a list of advert beans; failure carries no details at all.
 */
package com.jalnedex.callback;

import com.jalnedex.bean.AdvertsBean;

import java.util.List;

public interface PushCallback {

    //请求成功回调方法。
    void PushInfoSuccess(List<AdvertsBean> result);

    //请求失败回调方法。
    void PushInfoFail();

}
