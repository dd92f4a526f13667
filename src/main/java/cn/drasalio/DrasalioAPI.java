/*
 * Declares the client contract for a remote document service. It covers session login and logout,
 * group lookup, web document links, thumbnails, SMS login, phone binding and upgrade checks. The
 * favorites, file action, file history, subscription, media, message, share and transfer
 * operations come from the extended interfaces. Most methods report failure by throwing
 * DrasalioException, and the SMS-related calls return a generic ApiResponse rather than a typed
 * model.
 */
package cn.drasalio;

import cn.drasalio.android.IProgressListener;
import cn.drasalio.android.favorites.ScFavoritesApi;
import cn.drasalio.android.file.ScFileActionApi;
import cn.drasalio.android.filehistory.ScFileHistoryApi;
import cn.drasalio.android.filesubscribe.ScFileSubscribeApi;
import cn.drasalio.android.media.ScMediaApi;
import cn.drasalio.android.message.ScMessageApi;
import cn.drasalio.android.share.ScShareApi;
import cn.drasalio.android.trans.ScTransApi;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.model.UpGradeInfo;
import com.drasalio.client.model.AccountSummary;
import com.drasalio.client.model.UserInfo2;

import java.util.ArrayList;

/**
 * An implementation must supply every method of the eight extended interfaces as well as those
 * declared here, so adding a method to any of them affects every implementer.
 */
public interface DrasalioAPI extends ScFavoritesApi, ScFileActionApi, ScFileHistoryApi, ScFileSubscribeApi, ScMediaApi, ScMessageApi, ScShareApi, ScTransApi {

	/**
	 * Returns the raw server JSON; callers inspect its fields themselves, and network or server
	 * failures surface as DrasalioException.
	 */
	public abstract JSONObject checkLogin() throws DrasalioException;

	// ------------------------认证管理相关api---------------------------------
	public abstract String login(String userId, String passwd, String org) throws DrasalioException;

	public abstract void logout() throws DrasalioException;

	public abstract UserInfo2 upgradeUserInfo() throws DrasalioException;

	// ------------------------群管理相关api------------------------------------
	public abstract ArrayList<AccountSummary> getGroupList(String userId) throws DrasalioException;

	/*
	 * 按组名查找组
	 */
	public abstract AccountSummary getGroupByName(String name) throws DrasalioException;

	/*
	 * 获取web文档链接工作
	 */
	public abstract String getWebDocUrl(long orgId, long userId) throws DrasalioException;

	// 其他
	public abstract String getToken();

	/**
	 * Declared void, so the caller learns of progress and completion only through the listener
	 * argument or the effects on the given paths, not through a return value.
	 */
	public abstract void getFixThumbnail(long orgid, long fSize, int width, int height, String path, String output, IProgressListener listener) throws DrasalioException;

	/**
	 * 手机登录
	 */
	public abstract ApiResponse smsLogin(String phone, String smsCode, String pwd) throws DrasalioException;
	
	/**
	 * 获取验证码
	 */
	public abstract ApiResponse sendCode(String phone, int type) throws DrasalioException;
	
	/**
	 * 校验验证码
	 */
	public abstract ApiResponse checkPhoneCode(String phone, String smsCode) throws DrasalioException;
	
	/**
	 * 绑定手机
	 */
	public abstract ApiResponse bindPhone(String phone, String pwd, String ticket) throws DrasalioException;
	
	/**
	 * Unlike the other calls this declares no DrasalioException, so failures must be reported through
	 * the returned value.
	 */
	public abstract UpGradeInfo getUpgradeInfo(String packageName);
}
