/*
 * Supplies the user-facing text for the SDK's login, settings, document and web-view screens
 * through a singleton lookup keyed by the integer constants in Id. A static initializer fills the
 * English table and points the active table sdkStrings at it. The first getInstance call creates
 * the instance and, through intiStrings, fills the Chinese table and repoints sdkStrings to it
 * when the default locale's language contains "zh". Every getter reads one key from whichever
 * table sdkStrings points to at call time. The setters cover only the web-view ids 200 to 222 and
 * write into that same table, so an override lands in that language's map and lasts for the rest
 * of the process.
 */
package com.huawei.anyoffice.sdk.ui;

import java.util.HashMap;
import java.util.Locale;

public class SDKStrings {
	/**
	 * The one instance handed out by getInstance. It is null until the first call and is not reset
	 * anywhere in this class.
	 */
	private static SDKStrings myStrings = null;
	/**
	 * English texts, filled by the static initializer before any instance exists; setters write
	 * into this map while sdkStrings still refers to it.
	 */
	private static HashMap<Integer,String> sdkStrings_en =new HashMap<Integer, String>();
	/**
	 * Chinese texts; this map stays empty unless intiStrings finds a Chinese default locale.
	 */
	private static HashMap<Integer,String> sdkStrings_cn =new HashMap<Integer, String>();
	/**
	 * Active table read by every getter and written by every setter. It holds a reference to
	 * sdkStrings_en or sdkStrings_cn rather than a copy, so a write through it changes that
	 * language map. The initial empty map is replaced by the static initializer, which runs after
	 * the field initializers and before any method can run.
	 */
	private static HashMap<Integer,String> sdkStrings =new HashMap<Integer, String>();
	
	/**
	 * Integer keys shared by both language maps. Values need not be contiguous or declared in
	 * order (21 sits between 14 and 15, and 306 and 307 among the 100s), but each must be
	 * distinct: two names with one value would make the second put overwrite the first, and both
	 * getters would then return the same text.
	 */
	public static class Id {
		public static final int SETTING_FORMAT_ERROR = 1;
		public static final int NOTICE_TITLE_PROMPT = 2;
		public static final int LOGIN_USERNAME = 3;
		public static final int LOGIN_PASSWORD = 4;
		public static final int LOGIN_AUTO = 5;
		public static final int LOGIN_LOGIN = 6;
		public static final int LOGIN_SETTINGS = 7;
		public static final int LOGIN_SETTINGS_SAVE = 8;
		public static final int LOGIN_SETTINGS_ADDRESS = 9;
		public static final int LOGIN_SETTINGS_INTERNET = 10;
		public static final int LOGIN_SETTINGS_INTERNET_HOLDER = 11;
		public static final int LOGIN_SETTINGS_INTRANET = 12;
		public static final int LOGIN_SETTINGS_INTRANET_HOLDER = 13;
		public static final int LOGIN_SETTINGS_DIAGNOSE = 14;
		public static final int WEBVIEW_HEAD_FILE_NAME = 21;
		public static final int LOGIN_SETTINGS_DIAGNOSE_LOGLEVEL = 15;
		public static final int LOGIN_SETTINGS_DIAGNOSE_SUBMITLOG = 16;
		/**
		 * Message ids start at 100, web-view ids at 200 and document ids at 300; the ranges only
		 * group the keys, and nothing here uses the numeric value except as a map key.
		 */
		public static final int MSG_LOGIN_SETTINGS_ADDRESS = 100;
		public static final int MSG_LOGIN_SETTINGS_QUIT = 101;
		public static final int MSG_LOGIN_USERNAMEPASSWORD = 102;
		public static final int MSG_LOGIN_USERNAME_MAXLEN = 103;
		public static final int MSG_LOGIN_PASSWORD_MAXLEN = 104;
		public static final int MSG_LOGIN_LOGGING = 105;
		public static final int DIALOG_YES = 17;
		public static final int DIALOG_NO = 18;
		public static final int DIALOG_CONFIRM = 19;
		public static final int DIALOG_CANCEL = 20;
		public static final int MSG_DOC_OFFICE_TYPE = 106;
		public static final int MSG_INSTALL_LATER = 107;
		public static final int MSG_INSTALL_NOW = 108;
		public static final int MSG_APP_STORE_NOT_INSTALLED = 109;
		public static final int MSG_OPENFILE_FAILED = 110;
		public static final int MSG_GIGATRUST_NOT_INSTALLED = 111;
		public static final int MSG_RMS_DOCSIZE_TOO_LARGE = 112;
		public static final int MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY = 113;
		public static final int MSG_OVERSTEP_LOGINWRONGTIMES = 114;
		public static final int APP_WECHAT_NOT_INSTALL = 306;
		public static final int APP_WECHAT_APPID_NOTSET = 307;

		public static final int MSG_NEED_UPDATE_RECOMMEND_APP = 115;
		public static final int MSG_UPDATE_NOW = 116;
		public static final int MSG_UPDATE_LATER =117;
		
		public static final int WEBAPP_LOADING_INFO = 200;
		public static final int WEBAPP_VIEW_CERTIFICATE = 201;
		public static final int WEBAPP_SSL_CONTINUE = 202;
		public static final int WEBAPP_SSL_WARNINGS_HEADER = 203;
		public static final int WEBAPP_SECURITY_WARNING = 204;
		public static final int WEBAPP_SSL_UNKNOWN = 205;
		public static final int WEBAPP_SSL_INVALID = 206;
		public static final int WEBAPP_SSL_DATE_INVALID = 207;
		public static final int WEBAPP_SSL_CERTIFICATE = 208;
		public static final int WEBAPP_SSL_NOT_YET_VALID = 209;
		public static final int WEBAPP_SSL_EXPIRED = 210;
		public static final int WEBAPP_SSL_MISMATCH = 211;
		public static final int WEBAPP_SSL_UNTRUSTED = 212;
		public static final int WEBAPP_EXPIRES_ON = 213;
		public static final int WEBAPP_ISSUED_ON = 214;
		public static final int WEBAPP_VALIDITY_PERIOD = 215;
		public static final int WEBAPP_ISSUED_BY = 216;
		public static final int WEBAPP_ORG_UNIT = 217;
		public static final int WEBAPP_ORG_NAME = 218;
		public static final int WEBAPP_COMMON_NAME = 219;
		public static final int WEBAPP_ISSUED_TO = 220;
		public static final int WEBAPP_SSL_GO_BACK = 221;
		
		public static final int WEBAPP_FILECHOOSER = 222;
		
		public static final int DOC_SIZE_INFO = 300;
		public static final int DOC_NULL_INFO = 301;
		public static final int DOC_SUPPLY_INFO = 302;
		public static final int DOC_OPEN_FAILED = 303;
		public static final int DOC_LOADING_TEXT = 304;
		public static final int DOC_LOADING_HINT = 305;
	}
	
	static {
		//English
		sdkStrings_en.put(Id.SETTING_FORMAT_ERROR, "Wrong internet address and intranet address");
		// Runs when the class is first loaded, so the English table is complete before getInstance
		// or any getter can read it, whatever the locale.
		sdkStrings_en.put(Id.NOTICE_TITLE_PROMPT, "Prompt");
		sdkStrings_en.put(Id.LOGIN_USERNAME, "User name");
		sdkStrings_en.put(Id.LOGIN_PASSWORD, "Password");
		sdkStrings_en.put(Id.LOGIN_AUTO, "Auto login");
		sdkStrings_en.put(Id.LOGIN_LOGIN, "Login");
		sdkStrings_en.put(Id.LOGIN_SETTINGS, "Settings");
		sdkStrings_en.put(Id.LOGIN_SETTINGS_SAVE, "Save");
		sdkStrings_en.put(Id.LOGIN_SETTINGS_ADDRESS, "Address");
		sdkStrings_en.put(Id.LOGIN_SETTINGS_INTERNET, "Internet");
		// The internet and intranet hint texts are both a host:port sample and are the same in
		// both languages.
		sdkStrings_en.put(Id.LOGIN_SETTINGS_INTERNET_HOLDER, "mdm.company.com:443");
		sdkStrings_en.put(Id.LOGIN_SETTINGS_INTRANET, "Intranet");
		sdkStrings_en.put(Id.LOGIN_SETTINGS_INTRANET_HOLDER, "mdm.company.com:443");
		sdkStrings_en.put(Id.LOGIN_SETTINGS_DIAGNOSE, "Diagnose");
		sdkStrings_en.put(Id.WEBVIEW_HEAD_FILE_NAME, "huawei.docx");
		
		sdkStrings_en.put(Id.LOGIN_SETTINGS_DIAGNOSE_LOGLEVEL, "Open diagnosis log");
		sdkStrings_en.put(Id.LOGIN_SETTINGS_DIAGNOSE_SUBMITLOG, "Submit diagnostic log");
		
		sdkStrings_en.put(Id.MSG_LOGIN_SETTINGS_ADDRESS,"Configure the login information in the System Settings");
		sdkStrings_en.put(Id.DIALOG_YES, "Yes");
		sdkStrings_en.put(Id.DIALOG_NO, "No");
		sdkStrings_en.put(Id.DIALOG_CONFIRM, "OK");
		sdkStrings_en.put(Id.DIALOG_CANCEL, "Cancel");
		
		sdkStrings_en.put(Id.MSG_LOGIN_SETTINGS_QUIT,"Are you sure you want to save the modifications");
		sdkStrings_en.put(Id.MSG_LOGIN_USERNAMEPASSWORD,"User name and password cannot be empty");
		// The 63 and 31 limits exist only inside the message text; nothing in this class checks a
		// length, so a change to the real limit has to be copied here and into the Chinese entries
		// by hand.
		sdkStrings_en.put(Id.MSG_LOGIN_USERNAME_MAXLEN,"The user name length exceeds the upper limit (63 characters)");
		sdkStrings_en.put(Id.MSG_LOGIN_PASSWORD_MAXLEN,"The password length exceeds the upper limit (31 characters)");
		sdkStrings_en.put(Id.MSG_LOGIN_LOGGING,"Logging in ...");
		
		// Positional placeholder for String.format; %1$s appears twice so one argument fills both
		// spots, e.g. formatting with "X" gives "Please install X application,X is a third-party
		// application ...".
		sdkStrings_en.put(Id.MSG_DOC_OFFICE_TYPE, "Please install %1$s application,%1$s is a third-party application that can open documents !");
		sdkStrings_en.put(Id.MSG_INSTALL_LATER, "Install later");
		sdkStrings_en.put(Id.MSG_INSTALL_NOW, "Install now");
		sdkStrings_en.put(Id.MSG_APP_STORE_NOT_INSTALLED, "no app store installed");
		sdkStrings_en.put(Id.MSG_OPENFILE_FAILED, "The corresponding software is not installed, you can not open it");
		sdkStrings_en.put(Id.MSG_GIGATRUST_NOT_INSTALLED, "you need to install GigaTrust form the app store, if you want to check this file");
		// The 5MB figure is text only; the size test that leads to this message is not made in
		// this class.
		sdkStrings_en.put(Id.MSG_RMS_DOCSIZE_TOO_LARGE, "The file size exceeds 5MB, open may need to spend a period of time, whether to continue?");
		sdkStrings_en.put(Id.MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY, "Internet address and intranet address must be specified");
		sdkStrings_en.put(Id.MSG_OVERSTEP_LOGINWRONGTIMES, "Log in password error count to limit,you can manually clear the configuration");
		
		
		sdkStrings_en.put(Id.WEBAPP_VIEW_CERTIFICATE, "View certificate");
		sdkStrings_en.put(Id.WEBAPP_SSL_CONTINUE, "Continue");
		sdkStrings_en.put(Id.WEBAPP_SSL_WARNINGS_HEADER, "There are problems with the security certificate for this site.");
		sdkStrings_en.put(Id.WEBAPP_SECURITY_WARNING, "Security warning");
		sdkStrings_en.put(Id.WEBAPP_LOADING_INFO, "loading...");
		sdkStrings_en.put(Id.WEBAPP_SSL_UNKNOWN, "Unknown certificate error.");
		sdkStrings_en.put(Id.WEBAPP_SSL_INVALID, "This certificate is invalid.");
		sdkStrings_en.put(Id.WEBAPP_SSL_DATE_INVALID, "This certificate has an invalid date.");
		sdkStrings_en.put(Id.WEBAPP_SSL_CERTIFICATE, "Security certificate");
		sdkStrings_en.put(Id.WEBAPP_SSL_NOT_YET_VALID, "This certificate isn't valid yet.");
		sdkStrings_en.put(Id.WEBAPP_SSL_EXPIRED, "This certificate has expired.");
		sdkStrings_en.put(Id.WEBAPP_SSL_MISMATCH, "The name of the site doesn't match the name on the certificate.");
		sdkStrings_en.put(Id.WEBAPP_SSL_UNTRUSTED, "This certificate isn't from a trusted authority.");
		sdkStrings_en.put(Id.WEBAPP_EXPIRES_ON, "Expires on:");
		sdkStrings_en.put(Id.WEBAPP_ISSUED_ON, "Issued on:");
		sdkStrings_en.put(Id.WEBAPP_VALIDITY_PERIOD, "Validity:");
		sdkStrings_en.put(Id.WEBAPP_ISSUED_BY, "Issued by:");
		sdkStrings_en.put(Id.WEBAPP_ORG_UNIT, "Organizational unit:");
		sdkStrings_en.put(Id.WEBAPP_ORG_NAME, "Organization:");
		sdkStrings_en.put(Id.WEBAPP_COMMON_NAME, "Common name:");
		sdkStrings_en.put(Id.WEBAPP_ISSUED_TO, "Issued to:");
		sdkStrings_en.put(Id.WEBAPP_SSL_GO_BACK, "Go back");
		
		sdkStrings_en.put(Id.WEBAPP_FILECHOOSER, "File Chooser");
		
		// Uses the same %1$s convention; shown without formatting, the placeholder would appear
		// literally on screen.
		sdkStrings_en.put(Id.MSG_NEED_UPDATE_RECOMMEND_APP, "you need to update %1$s from the app store, if you want to check this file");
		sdkStrings_en.put(Id.MSG_UPDATE_NOW, "Update now");
		sdkStrings_en.put(Id.MSG_UPDATE_LATER, "Update later");
		
		sdkStrings_en.put(Id.DOC_SIZE_INFO, "AnyOffice Not perfect large attachments online preview, whether to continue ?");
		sdkStrings_en.put(Id.DOC_NULL_INFO, "The file does not contain any contents !");
		sdkStrings_en.put(Id.DOC_SUPPLY_INFO, "This type of file is not supported temporarily by AnyOffice !");
		sdkStrings_en.put(Id.DOC_OPEN_FAILED, "Failed to open the file !");
		// DOC_LOADING_TEXT keeps this English wording in the Chinese table too.
		sdkStrings_en.put(Id.DOC_LOADING_TEXT, "Enjoy Reading");
		sdkStrings_en.put(Id.DOC_LOADING_HINT, "Now loading , please wait...");
		
		sdkStrings_en.put(Id.APP_WECHAT_NOT_INSTALL, "WeChat has not been installed in your device");
		sdkStrings_en.put(Id.APP_WECHAT_APPID_NOTSET, "WeChat app id not set yet!");
		
		// Makes English the default active table. Without this line every getter would read the
		// initial empty map and return null, unless a Chinese locale later switched the table.
		sdkStrings = sdkStrings_en;
	}
	
	/**
	 * Builds the shared instance on the first call and applies the locale switch then. Later calls
	 * return the same object without looking at the locale again, so a locale change after the
	 * first call does not change the language. An instance made with new SDKStrings() skips
	 * intiStrings and reads whichever table is active at that moment.
	 */
	public static SDKStrings getInstance(){
		if(myStrings == null){
			myStrings = new SDKStrings();
			// Runs right after creation, so the locale decision is tied to the first request for
			// the instance.
			myStrings.intiStrings();
		}
		return myStrings;
	}
	
	/**
	 * Fills the Chinese table and makes it active only when the default language code contains
	 * "zh". For any other language it does nothing, and English stays active.
	 */
	private void intiStrings(){
		// Locale.getDefault() is read here once. For example, a default of zh_CN reports language
		// "zh" and selects Chinese, while en_US reports "en" and leaves sdkStrings on the English
		// map.
		if(Locale.getDefault().getLanguage().contains("zh")){
			//Chinese
			sdkStrings_cn.put(Id.SETTING_FORMAT_ERROR, "外网或内网网关地址格式错误");
			// Each Chinese entry must reuse the Id of its English counterpart. A key missing from
			// this map would make its getter return null in a Chinese locale, because HashMap.get
			// gives null for an absent key and there is no fallback to English.
			sdkStrings_cn.put(Id.NOTICE_TITLE_PROMPT, "提示");
			sdkStrings_cn.put(Id.LOGIN_USERNAME, "用户名");
			sdkStrings_cn.put(Id.LOGIN_PASSWORD, "密码");
			sdkStrings_cn.put(Id.LOGIN_AUTO, "自动登录");
			sdkStrings_cn.put(Id.LOGIN_LOGIN, "登录");
			sdkStrings_cn.put(Id.LOGIN_SETTINGS, "设置");
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_SAVE, "保存");
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_ADDRESS, "接入地址");
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_INTERNET, "外网");
			// The address hints are not translated; they are the same host:port sample as in
			// English.
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_INTERNET_HOLDER, "mdm.company.com:443");
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_INTRANET, "内网");
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_INTRANET_HOLDER, "mdm.company.com:443");
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_DIAGNOSE, "诊断");
			sdkStrings_cn.put(Id.WEBVIEW_HEAD_FILE_NAME, "huawei.docx");
			
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_DIAGNOSE_LOGLEVEL, "开启诊断日志");
			sdkStrings_cn.put(Id.LOGIN_SETTINGS_DIAGNOSE_SUBMITLOG, "发送诊断日志");
			
			sdkStrings_cn.put(Id.MSG_LOGIN_SETTINGS_ADDRESS,"请在系统设置中配置登录信息");
			sdkStrings_cn.put(Id.DIALOG_YES, "是");
			sdkStrings_cn.put(Id.DIALOG_NO, "否");
			sdkStrings_cn.put(Id.DIALOG_CONFIRM, "确定");
			sdkStrings_cn.put(Id.DIALOG_CANCEL, "取消");

			sdkStrings_cn.put(Id.MSG_LOGIN_SETTINGS_QUIT,"是否保存配置修改？");
			sdkStrings_cn.put(Id.MSG_LOGIN_USERNAMEPASSWORD,"用户名密码不能为空");
			sdkStrings_cn.put(Id.MSG_LOGIN_USERNAME_MAXLEN,"用户名长度超过上限：63");
			sdkStrings_cn.put(Id.MSG_LOGIN_PASSWORD_MAXLEN,"密码长度超过上限：31");
			sdkStrings_cn.put(Id.MSG_LOGIN_LOGGING,"登录中...");
			
			// Same %1$s placeholder used twice as in the English text, so one String.format
			// argument fills both spots in either language.
			sdkStrings_cn.put(Id.MSG_DOC_OFFICE_TYPE, "请安装%1$s应用,%1$s为注册的第三方文档打开工具");
			sdkStrings_cn.put(Id.MSG_INSTALL_LATER, "稍后安装");
			sdkStrings_cn.put(Id.MSG_INSTALL_NOW, "现在安装");
			sdkStrings_cn.put(Id.MSG_APP_STORE_NOT_INSTALLED, "未安装应用商店");
			sdkStrings_cn.put(Id.MSG_OPENFILE_FAILED, "未安装相应软件，无法打开");
			sdkStrings_cn.put(Id.MSG_GIGATRUST_NOT_INSTALLED, "您需要从应用商店中安装GigaTrust,才能查看该文件.");
			sdkStrings_cn.put(Id.MSG_RMS_DOCSIZE_TOO_LARGE, "文件大小超过5MB，打开可能需要花费一段时间，是否继续？");
			sdkStrings_cn.put(Id.MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY, "外网接入地址、内网接入地址不能同时为空");
			sdkStrings_cn.put(Id.MSG_OVERSTEP_LOGINWRONGTIMES, "登录密码输错次数达到上限，您可以手动清空配置");
			
			
			
			sdkStrings_cn.put(Id.WEBAPP_VIEW_CERTIFICATE, "查看证书");
			sdkStrings_cn.put(Id.WEBAPP_SSL_CONTINUE, "继续");
			sdkStrings_cn.put(Id.WEBAPP_SSL_WARNINGS_HEADER, "该网站的安全证书有问题");
			sdkStrings_cn.put(Id.WEBAPP_SECURITY_WARNING, "安全警告");
			sdkStrings_cn.put(Id.WEBAPP_LOADING_INFO, "努力加载中...");
			sdkStrings_cn.put(Id.WEBAPP_SSL_UNKNOWN, "未知证书错误。");
			sdkStrings_cn.put(Id.WEBAPP_SSL_INVALID, "该证书无效。");
			sdkStrings_cn.put(Id.WEBAPP_SSL_DATE_INVALID, "该证书的日期无效。");
			sdkStrings_cn.put(Id.WEBAPP_SSL_CERTIFICATE, "安全证书");
			sdkStrings_cn.put(Id.WEBAPP_SSL_NOT_YET_VALID, "该证书尚未生效。");
			sdkStrings_cn.put(Id.WEBAPP_SSL_EXPIRED, "该证书已过期。");
			sdkStrings_cn.put(Id.WEBAPP_SSL_MISMATCH, "网站的名称与证书上的名称不一致。");
			sdkStrings_cn.put(Id.WEBAPP_SSL_UNTRUSTED, "该证书并非来自可信的授权中心。");
			sdkStrings_cn.put(Id.WEBAPP_EXPIRES_ON, "有效期至：");
			sdkStrings_cn.put(Id.WEBAPP_ISSUED_ON, "颁发时间：");
			sdkStrings_cn.put(Id.WEBAPP_VALIDITY_PERIOD, "有效期：");
			sdkStrings_cn.put(Id.WEBAPP_ISSUED_BY, "颁发者：");
			sdkStrings_cn.put(Id.WEBAPP_ORG_UNIT, "组织单位：");
			sdkStrings_cn.put(Id.WEBAPP_ORG_NAME, "组织：");
			sdkStrings_cn.put(Id.WEBAPP_COMMON_NAME, "常用名称：");
			sdkStrings_cn.put(Id.WEBAPP_ISSUED_TO, "颁发给：");
			sdkStrings_cn.put(Id.WEBAPP_SSL_GO_BACK, "返回");
			
			sdkStrings_cn.put(Id.WEBAPP_FILECHOOSER, "文件选择");
			
			sdkStrings_cn.put(Id.MSG_NEED_UPDATE_RECOMMEND_APP, "您需要从应用商店中更新%1$s才能查看该文件");
			sdkStrings_cn.put(Id.MSG_UPDATE_NOW, "现在更新");
			sdkStrings_cn.put(Id.MSG_UPDATE_LATER, "稍后更新");
			
			sdkStrings_cn.put(Id.DOC_SIZE_INFO, "暂未完善大附件在线预览，是否继续？");
			sdkStrings_cn.put(Id.DOC_NULL_INFO, "该文档为空！");
			sdkStrings_cn.put(Id.DOC_SUPPLY_INFO, "暂不提供该类型文件打开！");
			sdkStrings_cn.put(Id.DOC_OPEN_FAILED, "文档打开失败！");
			// The loading title is left in English in the Chinese table as well.
			sdkStrings_cn.put(Id.DOC_LOADING_TEXT, "Enjoy Reading");
			sdkStrings_cn.put(Id.DOC_LOADING_HINT, "正在加载，请稍后...");
			
			sdkStrings_cn.put(Id.APP_WECHAT_NOT_INSTALL, "您还未安装微信");
			sdkStrings_cn.put(Id.APP_WECHAT_APPID_NOTSET, "微信AppID尚未注册");
			
			// Switches the active table last, after every Chinese key is in place. From then on
			// getters read this map, and a setter that ran earlier through a directly constructed
			// instance wrote into the English map, so its text is no longer seen.
			sdkStrings = sdkStrings_cn;
		}
	}
	
	/**
	 * Each getter is a single lookup of one Id in the active table. It returns the text of
	 * whichever language sdkStrings points to at call time, or an override stored by a setter.
	 */
	public String get_amyoffice_msg_loging(){
		return sdkStrings.get(Id.MSG_LOGIN_LOGGING);
	}
	
	public String get_anyoffice_appid_noset(){
		return sdkStrings.get(Id.APP_WECHAT_APPID_NOTSET);
	}
	
	/**
	 * Reads the same DIALOG_CONFIRM key as get_anyoffie_dialog_nomal_ok, so the two always return
	 * the same text.
	 */
	public String get_anyoffice_common_confirm(){
		return sdkStrings.get(Id.DIALOG_CONFIRM);
	}
	
	public String get_anyoffice_common_no(){
		return sdkStrings.get(Id.DIALOG_NO);
	}
	
	public String get_anyoffice_common_yes(){
		return sdkStrings.get(Id.DIALOG_YES);
	}
	
	/**
	 * Returns the large-file prompt with its fixed 5MB wording; when to show it is left to the
	 * caller.
	 */
	public String get_anyoffice_dialog_rms_too_large(){
		return sdkStrings.get(Id.MSG_RMS_DOCSIZE_TOO_LARGE);
	}
	
	public String get_anyoffice_doc_loading_hint(){
		return sdkStrings.get(Id.DOC_LOADING_HINT);
	}
	public String get_anyoffice_doc_loading_text(){
		return sdkStrings.get(Id.DOC_LOADING_TEXT);
	}
	
	public String get_anyoffice_doc_null_info(){
		return sdkStrings.get(Id.DOC_NULL_INFO);
	}
	
	public String get_anyoffice_doc_open_failed(){
		return sdkStrings.get(Id.DOC_OPEN_FAILED);
	}
	
	public String get_anyoffice_doc_size_info(){
		return sdkStrings.get(Id.DOC_SIZE_INFO);
	}
	
	public String get_anyoffice_doc_supply_info(){
		return sdkStrings.get(Id.DOC_SUPPLY_INFO);
	}
	
	/**
	 * Returns the raw text with %1$s unfilled; the caller has to format it with one argument.
	 */
	public String get_anyoffice_msg_need_update_recommend_app(){
		return sdkStrings.get(Id.MSG_NEED_UPDATE_RECOMMEND_APP);
	}
	
	public String get_anyoffice_msg_update_now(){
		return sdkStrings.get(Id.MSG_UPDATE_NOW);
	}
	
	public String get_anyoffice_msg_update_later(){
		return sdkStrings.get(Id.MSG_UPDATE_LATER);
	}
	
	public String get_anyoffice_login_autologin(){
		return sdkStrings.get(Id.LOGIN_AUTO);
	}
	
	public String get_anyoffice_login_diagnose_loglevel(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_DIAGNOSE_LOGLEVEL);
	}
	
	public String get_anyoffice_login_diagnose_submitlog(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_DIAGNOSE_SUBMITLOG);
	}
	
	/**
	 * Returns the password-length message, which carries the limit 31 in both languages.
	 */
	public String get_anyoffice_login_faillog_anyoffice_password_maxlength(){
		return sdkStrings.get(Id.MSG_LOGIN_PASSWORD_MAXLEN);
	}
	
	public String get_anyoffice_login_faillog_anyoffice_username_maxlength(){
		return sdkStrings.get(Id.MSG_LOGIN_USERNAME_MAXLEN);
	}
	
	/**
	 * Returns the MSG_LOGIN_USERNAMEPASSWORD text for empty credentials under this method's name.
	 */
	public String get_anyoffice_login_faillog_errorproof(){
		return sdkStrings.get(Id.MSG_LOGIN_USERNAMEPASSWORD);
	}
	
	public String get_anyoffice_login_login(){
		return sdkStrings.get(Id.LOGIN_LOGIN);
	}
	
	public String get_anyoffice_login_passward(){
		return sdkStrings.get(Id.LOGIN_PASSWORD);
	}
	
	public String get_anyoffice_login_setting_addr(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_ADDRESS);
	}
	
	public String get_anyoffice_login_setting_diagnose(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_DIAGNOSE);
	}
	
	public String get_anyoffice_login_setting_empty_alert(){
		return sdkStrings.get(Id.MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY);
	}
	
	public String get_anyoffice_login_setting_internetaddr(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_INTERNET);
	}
	
	/**
	 * Returns the host:port hint, which is identical in both tables.
	 */
	public String get_anyoffice_login_setting_internetaddr_holder(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_INTERNET_HOLDER);
	}
	
	public String get_anyoffice_login_setting_intranetaddr(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_INTRANET);
	}
	
	public String get_anyoffice_login_setting_intranetaddr_holder(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_INTRANET_HOLDER);
	}
	
	public String get_anyoffice_login_setting_system_save(){
		return sdkStrings.get(Id.LOGIN_SETTINGS_SAVE);
	}
	
	public String get_anyoffice_login_setting_system_set(){
		return sdkStrings.get(Id.LOGIN_SETTINGS);
	}
	
	/**
	 * Reads the same LOGIN_LOGIN key as get_anyoffice_login_login, so the title and that text
	 * cannot be made to differ through this class.
	 */
	public String get_anyoffice_login_title(){
		return sdkStrings.get(Id.LOGIN_LOGIN);
	}
	
	public String get_anyoffice_login_username(){
		return sdkStrings.get(Id.LOGIN_USERNAME);
	}
	
	/**
	 * Raw format text with its %1$s placeholder still in it, in both languages.
	 */
	public String get_anyoffice_msg_doc_office_Type(){
		return sdkStrings.get(Id.MSG_DOC_OFFICE_TYPE);
	}
	
	public String get_anyoffice_msg_install_later(){
		return sdkStrings.get(Id.MSG_INSTALL_LATER);
	}
	
	public String get_anyoffice_msg_install_now(){
		return sdkStrings.get(Id.MSG_INSTALL_NOW);
	}
	
	/**
	 * Returns the MSG_APP_STORE_NOT_INSTALLED text under this method's name.
	 */
	public String get_anyoffice_msg_installer_bindfailed(){
		return sdkStrings.get(Id.MSG_APP_STORE_NOT_INSTALLED);
	}
	
	public String get_anyoffice_msg_need_install_gigatrust(){
		return sdkStrings.get(Id.MSG_GIGATRUST_NOT_INSTALLED);
	}
	
	
	public String get_anyoffice_msg_openfile_failed(){
		return sdkStrings.get(Id.MSG_OPENFILE_FAILED);
	}
	
	public String get_anyoffice_msg_overstep_loginwrongtimes(){
		return sdkStrings.get(Id.MSG_OVERSTEP_LOGINWRONGTIMES);
	}
	
	
	public String get_anyoffice_notice_title_prompt(){
		return sdkStrings.get(Id.NOTICE_TITLE_PROMPT);
	}
	
	/**
	 * Returns MSG_LOGIN_SETTINGS_ADDRESS, the prompt to configure login information.
	 */
	public String get_anyoffice_setting_fill_emailaddr(){
		return sdkStrings.get(Id.MSG_LOGIN_SETTINGS_ADDRESS);
	}
	
	public String get_anyoffice_setting_quit(){
		return sdkStrings.get(Id.MSG_LOGIN_SETTINGS_QUIT);
	}
	
	public String get_anyoffice_setting_sys_format_error(){
		return sdkStrings.get(Id.SETTING_FORMAT_ERROR);
	}
	
	/**
	 * Returns a fixed file name that is the same in both tables.
	 */
	public String get_anyoffice_webview_head_filename(){
		return sdkStrings.get(Id.WEBVIEW_HEAD_FILE_NAME);
	}
	
	public String get_anyoffice_wechat_noinstall(){
		return sdkStrings.get(Id.APP_WECHAT_NOT_INSTALL);
	}
	
	/**
	 * Returns DIALOG_CANCEL, the counterpart of the DIALOG_CONFIRM text that
	 * get_anyoffie_dialog_nomal_ok returns.
	 */
	public String get_anyoffie_dialog_nomal_cancel(){
		return sdkStrings.get(Id.DIALOG_CANCEL);
	}
	
	public String get_anyoffie_dialog_nomal_ok(){
		return sdkStrings.get(Id.DIALOG_CONFIRM);
	}
	
	/**
	 * The webapp getters from here on are the only texts that have setters, so they may return a
	 * caller-supplied value instead of the built-in wording.
	 */
	public String get_anyoffice_webapp_loading_info(){
		return sdkStrings.get(Id.WEBAPP_LOADING_INFO);
	}

	public String get_anyoffice_webapp_view_certificate(){
		return sdkStrings.get(Id.WEBAPP_VIEW_CERTIFICATE);
	}
	
	public String get_anyoffice_webapp_ssl_continue(){
		return sdkStrings.get(Id.WEBAPP_SSL_CONTINUE);
	}
	
	public String get_anyoffice_webapp_ssl_warnings_header(){
		return sdkStrings.get(Id.WEBAPP_SSL_WARNINGS_HEADER);
	}
	
	public String get_anyoffice_webapp_security_warning(){
		return sdkStrings.get(Id.WEBAPP_SECURITY_WARNING);
	}
	
	public String get_anyoffice_webapp_ssl_unknown(){
		return sdkStrings.get(Id.WEBAPP_SSL_UNKNOWN);
	}
	
	public String get_anyoffice_webapp_ssl_invalid(){
		return sdkStrings.get(Id.WEBAPP_SSL_INVALID);
	}
	
	public String get_anyoffice_webapp_ssl_date_invalid(){
		return sdkStrings.get(Id.WEBAPP_SSL_DATE_INVALID);
	}
	
	public String get_anyoffice_webapp_ssl_certificate(){
		return sdkStrings.get(Id.WEBAPP_SSL_CERTIFICATE);
	}
	
	public String get_anyoffice_webapp_ssl_not_yet_valid(){
		return sdkStrings.get(Id.WEBAPP_SSL_NOT_YET_VALID);
	}
	
	public String get_anyoffice_webapp_ssl_expired(){
		return sdkStrings.get(Id.WEBAPP_SSL_EXPIRED);
	}
	
	public String get_anyoffice_webapp_ssl_mismatch(){
		return sdkStrings.get(Id.WEBAPP_SSL_MISMATCH);
	}
	
	public String get_anyoffice_webapp_ssl_untrusted(){
		return sdkStrings.get(Id.WEBAPP_SSL_UNTRUSTED);
	}
	
	public String get_anyoffice_webapp_expires_on(){
		return sdkStrings.get(Id.WEBAPP_EXPIRES_ON);
	}
	
	public String get_anyoffice_webapp_issued_on(){
		return sdkStrings.get(Id.WEBAPP_ISSUED_ON);
	}
	
	public String get_anyoffice_webapp_validity_period(){
		return sdkStrings.get(Id.WEBAPP_VALIDITY_PERIOD);
	}
	
	public String get_anyoffice_webapp_issued_by(){
		return sdkStrings.get(Id.WEBAPP_ISSUED_BY);
	}
	
	public String get_anyoffice_webapp_org_unit(){
		return sdkStrings.get(Id.WEBAPP_ORG_UNIT);
	}
	
	public String get_anyoffice_webapp_org_name(){
		return sdkStrings.get(Id.WEBAPP_ORG_NAME);
	}
	
	public String get_anyoffice_webapp_common_name(){
		return sdkStrings.get(Id.WEBAPP_COMMON_NAME);
	}
	
	public String get_anyoffice_webapp_issued_to(){
		return sdkStrings.get(Id.WEBAPP_ISSUED_TO);
	}
	
	public String get_anyoffice_webapp_ssl_go_back(){
		return sdkStrings.get(Id.WEBAPP_SSL_GO_BACK);
	}
	
	public String get_anyoffice_webapp_file_chooser(){
		return sdkStrings.get(Id.WEBAPP_FILECHOOSER);
	}

	/**
	 * ---- set 方法 ----
	 */

	public void set_anyoffice_webapp_loading_info(String strLoadingInfo){
		// Each setter overwrites one entry of the active table, which is the English or Chinese
		// map itself. The new text stays for the rest of the process and is seen through every
		// instance. A null argument is stored as the value, because HashMap allows null values, so
		// the matching getter then returns null. Calling getInstance first makes sure the locale
		// switch has already happened.
		sdkStrings.put(Id.WEBAPP_LOADING_INFO, strLoadingInfo);
	}
	
	public void set_anyoffice_webapp_view_certificate(String strViewCertificate){
		sdkStrings.put(Id.WEBAPP_VIEW_CERTIFICATE, strViewCertificate);
	}
	
	public void set_anyoffice_webapp_ssl_continue(String strSslContinue){
		sdkStrings.put(Id.WEBAPP_SSL_CONTINUE, strSslContinue);
	}
	
	public void set_anyoffice_webapp_ssl_warnings_header(String strSslWarningsHeader){
		sdkStrings.put(Id.WEBAPP_SSL_WARNINGS_HEADER, strSslWarningsHeader);
	}
	
	public void set_anyoffice_webapp_security_warning(String strSecurityWarning){
		sdkStrings.put(Id.WEBAPP_SECURITY_WARNING, strSecurityWarning);
	}
	
	public void set_anyoffice_webapp_ssl_unknown(String strSslUnknown){
		sdkStrings.put(Id.WEBAPP_SSL_UNKNOWN, strSslUnknown);
	}
	
	public void set_anyoffice_webapp_ssl_invalid(String strSslInvalid){
		sdkStrings.put(Id.WEBAPP_SSL_INVALID, strSslInvalid);
	}
	
	public void set_anyoffice_webapp_ssl_date_invalid(String strSslDateInvalid){
		sdkStrings.put(Id.WEBAPP_SSL_DATE_INVALID, strSslDateInvalid);
	}
	
	/**
	 * Only the active language's entry changes; the other language map keeps its built-in text for
	 * this id.
	 */
	public void set_anyoffice_webapp_ssl_certificate(String strSslCertificate){
		sdkStrings.put(Id.WEBAPP_SSL_CERTIFICATE, strSslCertificate);
	}
	
	public void set_anyoffice_webapp_ssl_not_yet_valid(String strSslNotYetValid){
		sdkStrings.put(Id.WEBAPP_SSL_NOT_YET_VALID, strSslNotYetValid);
	}
	
	public void set_anyoffice_webapp_ssl_expired(String strSslExpired){
		sdkStrings.put(Id.WEBAPP_SSL_EXPIRED, strSslExpired);
	}
	
	public void set_anyoffice_webapp_ssl_mismatch(String strSslMismatch){
		sdkStrings.put(Id.WEBAPP_SSL_MISMATCH, strSslMismatch);
	}
	
	public void set_anyoffice_webapp_ssl_untrusted(String strSslUntrusted){
		sdkStrings.put(Id.WEBAPP_SSL_UNTRUSTED, strSslUntrusted);
	}
	
	public void set_anyoffice_webapp_expires_on(String strExpiresOn){
		sdkStrings.put(Id.WEBAPP_EXPIRES_ON, strExpiresOn);
	}
	
	public void set_anyoffice_webapp_issued_on(String strIssuedOn){
		sdkStrings.put(Id.WEBAPP_ISSUED_ON, strIssuedOn);
	}
	
	public void set_anyoffice_webapp_validity_period(String strValidityPeriod){
		sdkStrings.put(Id.WEBAPP_VALIDITY_PERIOD, strValidityPeriod);
	}
	
	/**
	 * Same pattern as the other setters: a later call for the same id replaces the earlier
	 * override.
	 */
	public void set_anyoffice_webapp_issued_by(String strIssuedBy){
		sdkStrings.put(Id.WEBAPP_ISSUED_BY, strIssuedBy);
	}
	
	public void set_anyoffice_webapp_org_unit(String strOrgUnit){
		sdkStrings.put(Id.WEBAPP_ORG_UNIT, strOrgUnit);
	}
	
	public void set_anyoffice_webapp_org_name(String strOrgName){
		sdkStrings.put(Id.WEBAPP_ORG_NAME, strOrgName);
	}
	
	public void set_anyoffice_webapp_common_name(String strCommonName){
		sdkStrings.put(Id.WEBAPP_COMMON_NAME, strCommonName);
	}
	
	public void set_anyoffice_webapp_issued_to(String strIssuedTo){
		sdkStrings.put(Id.WEBAPP_ISSUED_TO, strIssuedTo);
	}
	
	public void set_anyoffice_webapp_ssl_go_back(String strSslGoBack){
		sdkStrings.put(Id.WEBAPP_SSL_GO_BACK, strSslGoBack);
	}

	/**
	 * Last setter: only ids 200 to 222 can be changed at runtime. Any other text needs a new
	 * setter that writes through sdkStrings rather than into one language map; otherwise the
	 * override would be missed whenever the other language is active.
	 */
	public void set_anyoffice_webapp_file_chooser(String strChoosefile){
		sdkStrings.put(Id.WEBAPP_FILECHOOSER, strChoosefile);
	}
}
