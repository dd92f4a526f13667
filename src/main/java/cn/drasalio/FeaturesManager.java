/*
 * Builds the storage API object for a session from the feature list the server reports.
 * getSupportApi calls init, which fetches that list on a new thread and stores it in the shared
 * static featuresInfo. getSupportApi then spins until the thread clears initaling or 10 seconds
 * pass. It picks an implementation from the reported storage kinds, falling back to i when no
 * feature info or no storage list came back.
 */
package cn.drasalio;

import android.content.Context;
import android.util.Log;

import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.http.SscHttpTransmitter;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.ufa.api.DrasalioLilacUfaAPI;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.a.c_2;
import com.drasalio.client.i;
import com.drasalio.client.j;
import com.drasalio.client.l;

import java.util.Map;

/**
 * 功能检测器，用于检测服务器启用的存储方式、文档转换方式等等。
 */
public class FeaturesManager {
	/**
	 * Holds the arrays parsed from the features response; only supportStor is read in this file.
	 */
	static class FeaturesInfo {
		public String serverVersion;
		public JSONArray supportFeatures;
		public JSONArray supportStor;
		public JSONArray supportDocConvert;
		public JSONArray supportSchema;
	}
	
	private static final String TAG = "FeaturesManager";
	private static String FEATURES_URL;
	public static final String STOR_UFA = "ufa";
	public static final String STOR_REIFS = "reifs";
	
	public static final int BASIC_PRIORITY = 0;
	public static final int REIFS_PRIORITY = 1;
	public static final int UFA_PRIORITY = 2;
	
	public static final int DEFAULT_TIMEOUT_MS = 10000;
	
	private static FeaturesInfo featuresInfo = null;
	/**
	 * Set to true by init and cleared by the fetch thread when it ends or fails; getSupportApi
	 * waits on it.
	 */
	private static boolean initaling = false;
	
	/**
	 * 获取支持的功能API
	 */
	public static synchronized DrasalioAPI getSupportApi(DrasalioService service , String password, SscHttpTransmitter transmitter) {
		DrasalioAPI lilac = null;
		Preferences pref = Preferences.getCommon(service);
		String servIp = pref.getString("server_ip", "");
		String servPort = pref.getString("server_port", "");
		// The scheme comes from server_https and defaults to http; each call starts a fresh fetch.
		init(service, StringUtil.getServerUri(pref.getString("server_https", "http"), servIp, servPort));
		long nowTs = System.currentTimeMillis();
		// Busy-waits without sleeping; after DEFAULT_TIMEOUT_MS (10000 ms) it clears the flag
		// itself and uses whatever featuresInfo holds at that moment.
		while(initaling){
			long ts = System.currentTimeMillis();
			if((ts-nowTs) > DEFAULT_TIMEOUT_MS) {
				initaling = false;
				break;
			}
		}
		if(featuresInfo!=null){
			JSONArray stors = featuresInfo.supportStor;
			if(stors!=null){
				// Later entries replace earlier matches, so for ["ufa","reifs"] the result is i;
				// other names are ignored.
				for(int i=0;i<stors.size();i++){
					String stor = stors.getString(i);
					if(stor.equalsIgnoreCase(STOR_UFA)){
						lilac = new DrasalioLilacUfaAPI(password, transmitter);
					}
					else if(stor.equalsIgnoreCase(STOR_REIFS)){
						lilac = new i(password, transmitter);
					}
				}
				// A storage list with no recognized entry, including an empty one, is an error
				// rather than a fallback.
				if(lilac==null){
					throw new IllegalStateException("no available features");
				}
			}
			else {
				Log.e(TAG, "no stores info, may be server key changed");
				lilac = new i(password, transmitter);
			}
		}
		else {
			Log.e(TAG, "no features info, may be is old version server");
			lilac = new i(password, transmitter);
		}
		Log.i(TAG, "Actived API = " + lilac.getClass().getSimpleName());
		return lilac;
	}
	
	private static void init(final Context context, String serverUri){
		// A server URI U becomes U/conf/api/features.
		FEATURES_URL = serverUri + "/conf/api" + "/features";
		
		initaling = true;
		new Thread(){
			public void run() {
				SscHttpTransmitter transmitter = new SscHttpTransmitter(context);
				try {
					setFeaturesInfo(transmitter);
				} catch (Exception e) {
					// Any failure, such as a response without a features object, clears the info
					// so getSupportApi falls back to i.
					featuresInfo = null;
					Log.e(TAG, "meet exception when get features, may be is old version server", e);
					e.printStackTrace();
				}
				initaling = false;
			};
		}.start();
	}
	
	private static void setFeaturesInfo(SscHttpTransmitter transmitter) throws c_2{
		j client = new j(transmitter);
		Log.i(TAG, FEATURES_URL);
		l response = client.b(FEATURES_URL, (byte[]) null, (Map) null);
		JSONObject jsResp = response.b;
		Log.i(TAG, jsResp.toJSONString());
		// Only an OK status fills featuresInfo; fields missing from the features object stay null.
		if(response.a.equalsIgnoreCase("OK")){
			featuresInfo = new FeaturesInfo();
			JSONObject features = jsResp.getJSONObject("features");
			featuresInfo.serverVersion = features.getString("serverVersion");
			featuresInfo.supportFeatures = features.getJSONArray("supportedFeatures");
			featuresInfo.supportStor = features.getJSONArray("supportedStor");
			featuresInfo.supportDocConvert = features.getJSONArray("supportedDocConvert");
			featuresInfo.supportSchema = features.getJSONArray("supportedSchema");
		}
		else {
			featuresInfo = null;
		}
	}
}
