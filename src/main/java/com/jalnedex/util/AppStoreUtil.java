package com.jalnedex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AppStoreUtil {

	
	private static List<String> storePackages = new ArrayList<String>();

	static {
        storePackages.add("com.lenovo.leos.appstore");
        storePackages.add("com.android.vending"); // google play商店
        storePackages.add("com.xiaomi.market");
        storePackages.add("com.qihoo.appstore");
        storePackages.add("com.wandoujia.phoenix2");
        storePackages.add("com.baidu.appsearch");
        storePackages.add("com.tencent.android.qqdownloader");		
    }

	public static void openAppMarket(Context mContext, String AppName){
		
		try{
			
			Uri markeruri = Uri.parse("market://details?id=" + AppName);  
		    Intent intent = new Intent(Intent.ACTION_VIEW, markeruri);  
		    mContext.startActivity(intent); 
		    
		}catch(ActivityNotFoundException e){
			
			// Only the no-handler case is caught and logged; nothing is shown to the user.
			e.printStackTrace();
		}	
	}
}
