/*
 * Builds and holds the full endpoint URLs of a remote service. Each service has a fixed path
 * prefix constant, and the URI_ fields (plus URL_FILE_FILTER) are plain static strings that stay
 * null until changeUri(host) fills them. Each one is built as host + prefix + action, so changeUri
 * must run before any of them is read. Calling changeUri again with another host rewrites every
 * one of these fields in place, while a string a caller copied earlier keeps the old host. The
 * fields are public and non-final, so any code can also reassign one directly.
 */
package com.drasalio.client;

/**
 * Everything here is static; instances carry no state of their own.
 */
public class ApiUris {

	/**
	 * Service prefixes are placed between the host and the action name. Each starts with a slash
	 * and has no trailing one, so a host ending in a slash would give a double slash in every URL.
	 */
	public static final String PATH_AUTH = "/auth/api";
	public static final String PATH_USER = "/user/api";
	public static final String PATH_FSS = "/fs/api";
	public static final String PATH_SEARCH = "/search/api";
	public static final String PATH_FTSEARCH = "/ftsearch/api";
	public static final String PATH_QUOTA = "/quota/api";
	public static final String PATH_GROUP = "/group/api";
	public static final String PATH_WEBDOC = "/webdoc/api";
	public static final String PATH_WEBWOPI = "/webdoc/wopi";
	public static final String PATH_THUMBNAIL = "/thumbnail/api";
	public static final String PATH_S = "/s/api";
	public static final String PATH_NOTICE = "/notice/api";
	public static final String PATH_MSGCTR = "/msgctr/api";
	public static final String PATH_FILE_SUBSCRIBE = "/filesubscribe/api";
	public static final String PATH_HISTORY = "/history/api";
	public static final String PATH_CONF = "/conf/api";
	public static final String PATH_VIDEO = "/video/api";
	public static final String PATH_AVVOD = "/avvod/api";
	public static final String PATH_FAVORITES = "/favorites/api";
	public static final String PATH_FILE_TAG = "/filetag/api";
	public static final String PATH_SMS_AUTH = "/smsAuth/api";
	public static final String PATH_SMS = "/sms/api";
	public static final String PATH_ACL = "/acl/api";
	public static final String PATH_DEPT = "/dept/api";

	/**
	 * Filled by changeUri with the fs prefix and /filterByFileType; it is null until that call.
	 */
	public static String URL_FILE_FILTER;

	/**
	 * Holds the host exactly as last passed to changeUri, with no prefix added.
	 */
	public static String URI_HOST;
	public static String URI_AUTH_LOGIN_NAME;
	public static String URI_AUTH_LOGIN_EMAIL;
	public static String URI_AUTH_LOGIN_CHECK;
	public static String URI_AUTH_FORK_TOKEN;
	public static String URI_AUTH_LOGOUT;
	public static String URI_FILE_INFO_BYFID;
	public static String URI_FILE_INFO_BYPATH;
	public static String URI_FILE_SEARCH;
	public static String URI_SEARCH_SEARCH;
	public static String URI_SEARCH_SEARCH_NO_PATH;
	public static String URI_SEARCH_SEARCH_PICS;
	public static String URI_FILE_CREATE_FILE;
	public static String URI_FILE_LIST;
	public static String URI_FILE_GET_PATH;
	public static String URI_GET_USER_TAG;
	public static String URI_LIST_FILES_BY_TID;
	public static String URI_SET_FILE_EXATTR;
	public static String URI_TAG_REMOVEFILETAGBYTID;
	public static String URI_TAG_DELETEUSERTAG;
	public static String URI_TAG_RENAMEUSERTAG;
	public static String URI_TAG_SETFILETAGBYTID;
	public static String URI_TAG_ADDFILETAG;
	public static String URI_TAG_ADD_TO_FAVORITES;
	public static String URI_TAG_GETFILETAG;
	public static String URI_FILE_FULLTEXTSEARCH;
	public static String URI_FILE_FORM_UPLOAD;
	public static String URI_FILE_CREATE_DIR;
	public static String URI_FILE_DELETE;
	public static String URI_FILE_RENAME;
	public static String URI_FILE_MOVE;
	public static String URI_FILE_COPY;
	public static String URI_FILE_READ;
	public static String URI_FILE_DOWNLOAD;
	public static String URI_FILE_WRITE;
	public static String URI_FILE_CLOSE;
	public static String URI_FILE_LIST_ANCESTOR;
	public static String URI_SASS_FORGET_PASSWORD;
	public static String URI_USER_INFO;
	public static String URI_FEATURES;
	public static String URI_USER_ATTR;
	public static String URI_QUOTA_USER;
	public static String URI_GROUP_LIST;
	public static String URI_QUOTA_GROUP;
	public static String URI_GROUP_GET_BYNAME;
	public static String URI_WEB_DOC_VIEW;
	public static String URI_WEB_DOC_VIEW_WATERMASK;
	public static String URI_THUMB_RESIZE;
	public static String URI_S_CREATE_SHARE;
	public static String URI_S_DELETE_SHARE;
	public static String URI_S_UPDATE_SHARE;
	public static String URI_S_LIST_SHARE;
	public static String URI_S_INFO_SHARE;
	public static String URI_MSGCTR_UNREAD_CNT;
	public static String URI_MSGCTR_LIST_MESSAGE;
	/**
	 * Spelled with a lowercase leading u, unlike its neighbours; every reference must use that
	 * exact name.
	 */
	public static String uRI_MSGCTR_GET_MESSAGE;
	public static String URI_MSGCTR_SET_READ;
	public static String URI_MSGCTR_REMOVE_MESSAGE;
	public static String URI_GDT_LIST_GROUP;
	public static String URI_CURRENT_USER_NOTICE;

	public static String URI_FILE_SUBSCRIBE_SUBCSRIBE_FILE;
	public static String URI_FILE_SUBSCRIBE_LIST_SUBSCRIBE;
	public static String URI_FILE_SUBSCRIBE_CANCEL_SUBSCRIBE;
	public static String URI_FILE_SUBSCRIBE_UPDATE_SUBSCRIBE;
	public static String URI_FILE_SUBSCRIBE_GET_FILE_SUBSCRIBE;
	public static String URI_HISTORY_LIST;
	public static String URI_HISTORY_DOWNLOAD;
	public static String URI_HISTORY_RESTORE;

	public static String URI_FILE_REQUEST_DOWNLOAD;
	public static String URI_FILE_REQUEST_DOWNLOAD_BY_PATH;
	public static String URI_FILE_REQUEST_UPLOAD;
	public static String URI_FILE_COMMIT_UPLOAD;
	public static String URI_FILE_REQUEST_UPLOAD_BY_PATH;
	public static String URI_FILE_COMMIT_UPLOAD_BY_PATH;

	public static String URI_GETCONF;
	public static String URI_VIDEO_GET_URL;
	public static String URI_VIDEO_SUPPORTED;
	public static String URI_AVVOD;
	public static String URI_ADD_TO_FAVORITES;
	public static String URI_CANCEL_FROM_FAVORITES;
	public static String URI_LIST_FROM_FAVORITES;
	public static String URI_HAS_COLLECT;

	public static String URI_SMS_LOGIN;
	public static String URI_CHECK_PHONE_CODE;
	public static String URI_BIND_PHONE;
	public static String URI_SEND_CODE;

	/**
	 * changeUri never touches this field and it is not built from the host; it is a plain mutable
	 * string.
	 */
	public static String OK = "OK";

	/**
	 * Rebuilds every endpoint from host by string concatenation, with no checks on the value. A
	 * null host gives URLs that begin with the text null. For example, host H gives
	 * URI_AUTH_LOGIN_NAME = H/auth/api/nameLogin and URI_FILE_LIST = H/fs/api/list. Each
	 * assignment is independent of the others, so a new endpoint needs only a field and one line
	 * here.
	 */
	public static void changeUri(String host) {

		// Assigning URI_HOST directly elsewhere would not update the other fields; only this
		// method keeps them all on the same host.
		ApiUris.URI_HOST = host;

		// login
		ApiUris.URI_AUTH_LOGIN_NAME = host + PATH_AUTH + "/nameLogin";
		ApiUris.URI_AUTH_LOGIN_EMAIL = host + PATH_AUTH + "/emailLogin";
		ApiUris.URI_AUTH_LOGIN_CHECK = host + PATH_AUTH + "/checkLogin";
		ApiUris.URI_AUTH_LOGOUT = host + PATH_AUTH + "/logout";
		ApiUris.URI_AUTH_FORK_TOKEN = host + PATH_AUTH + "/forkToken";

		// file operation
		ApiUris.URI_FILE_LIST = host + PATH_FSS + "/list";
		// Files can be looked up either by fid or by path, and both endpoints sit under the fs
		// prefix.
		ApiUris.URI_FILE_INFO_BYFID = host + PATH_FSS + "/infoByFid";
		ApiUris.URI_FILE_INFO_BYPATH = host + PATH_FSS + "/infoByPath";
		ApiUris.URI_FILE_LIST_ANCESTOR = host + PATH_FSS + "/getAncestor";
		ApiUris.URI_FILE_CREATE_DIR = host + PATH_FSS + "/createDir";
		ApiUris.URI_FILE_CREATE_FILE = host + PATH_FSS + "/createFile";
		ApiUris.URI_FILE_DELETE = host + PATH_FSS + "/delete";
		ApiUris.URI_FILE_MOVE = host + PATH_FSS + "/move";
		ApiUris.URI_FILE_RENAME = host + PATH_FSS + "/rename";
		ApiUris.URI_FILE_COPY = host + PATH_FSS + "/copy";
		// Full-text search uses its own ftsearch prefix, unlike URI_FILE_SEARCH below and the
		// search-prefix endpoints near the end.
		ApiUris.URI_FILE_FULLTEXTSEARCH = host + PATH_FTSEARCH
				+ "/fullTextSearch";
		ApiUris.URI_FILE_SEARCH = host + PATH_FSS + "/search";
		// The only field with a URL_ prefix; it is still set here alongside the URI_ fields.
		ApiUris.URL_FILE_FILTER = host + PATH_FSS + "/filterByFileType";
		ApiUris.URI_FILE_GET_PATH = host + PATH_FSS + "/getPath";
		ApiUris.URI_SET_FILE_EXATTR = host + PATH_FSS + "/setExattr";
		ApiUris.URI_FILE_FORM_UPLOAD = host + PATH_FSS + "/formUpload";

		// user info
		ApiUris.URI_USER_INFO = host + PATH_USER + "/getUserInfo";
		ApiUris.URI_USER_ATTR = host + PATH_USER + "/getUserAttr";
		ApiUris.URI_QUOTA_USER = host + PATH_QUOTA + "/getUserQuota";
		ApiUris.URI_QUOTA_GROUP = host + PATH_QUOTA + "/getGroupQuota";
		// Group listing is built on the acl prefix, while the group-by-name lookup on the next
		// line uses the group prefix.
		ApiUris.URI_GROUP_LIST = host + PATH_ACL + "/listGroup";
		ApiUris.URI_GROUP_GET_BYNAME = host + PATH_GROUP + "/getGroupByName";
		ApiUris.URI_WEB_DOC_VIEW = host + PATH_WEBDOC + "/getWebDocUrl";
		// A web page path joined straight to the host with no API prefix, like the forget-password
		// page further down.
		ApiUris.URI_WEB_DOC_VIEW_WATERMASK = host + "/web/markview.html";

		ApiUris.URI_THUMB_RESIZE = host + PATH_THUMBNAIL + "/resize";

		// All five share endpoints use the s prefix and differ only by action name.
		ApiUris.URI_S_CREATE_SHARE = host + PATH_S + "/createShare";
		ApiUris.URI_S_DELETE_SHARE = host + PATH_S + "/deleteShare";
		ApiUris.URI_S_UPDATE_SHARE = host + PATH_S + "/updateShare";
		ApiUris.URI_S_LIST_SHARE = host + PATH_S + "/listShare";
		ApiUris.URI_S_INFO_SHARE = host + PATH_S + "/shareGetInfo";

		// message center
		ApiUris.URI_MSGCTR_UNREAD_CNT = host + PATH_MSGCTR + "/getUnreadCnt";
		ApiUris.URI_MSGCTR_LIST_MESSAGE = host + PATH_MSGCTR + "/listMessage";
		ApiUris.uRI_MSGCTR_GET_MESSAGE = host + PATH_MSGCTR + "/getMessage";
		ApiUris.URI_MSGCTR_SET_READ = host + PATH_MSGCTR + "/setRead";
		ApiUris.URI_MSGCTR_REMOVE_MESSAGE = host + PATH_MSGCTR
				+ "/removeMessage";

		// All five subscription endpoints share the filesubscribe prefix.
		ApiUris.URI_FILE_SUBSCRIBE_SUBCSRIBE_FILE = host + PATH_FILE_SUBSCRIBE
				+ "/subscribeFile";
		ApiUris.URI_FILE_SUBSCRIBE_LIST_SUBSCRIBE = host + PATH_FILE_SUBSCRIBE
				+ "/listSubscribe";
		ApiUris.URI_FILE_SUBSCRIBE_CANCEL_SUBSCRIBE = host
				+ PATH_FILE_SUBSCRIBE + "/cancelSubscribe";
		ApiUris.URI_FILE_SUBSCRIBE_UPDATE_SUBSCRIBE = host
				+ PATH_FILE_SUBSCRIBE + "/updateSubscribe";
		ApiUris.URI_FILE_SUBSCRIBE_GET_FILE_SUBSCRIBE = host
				+ PATH_FILE_SUBSCRIBE + "/getFileSubscribe";

		// History reuses the action names list and download that also exist under the fs prefix;
		// only the prefix tells them apart.
		ApiUris.URI_HISTORY_LIST = host + PATH_HISTORY + "/list";
		ApiUris.URI_HISTORY_DOWNLOAD = host + PATH_HISTORY + "/download";
		ApiUris.URI_HISTORY_RESTORE = host + PATH_HISTORY + "/restore";

		// Download and upload are each offered by id and by path. Upload has separate request and
		// commit endpoints for both forms.
		ApiUris.URI_FILE_REQUEST_DOWNLOAD = host + PATH_FSS
				+ "/requestDownload";
		ApiUris.URI_FILE_REQUEST_DOWNLOAD_BY_PATH = host + PATH_FSS
				+ "/requestDownloadByPath";
		ApiUris.URI_FILE_REQUEST_UPLOAD = host + PATH_FSS + "/requestUpload";
		ApiUris.URI_FILE_COMMIT_UPLOAD = host + PATH_FSS + "/commitUpload";
		ApiUris.URI_FILE_REQUEST_UPLOAD_BY_PATH = host + PATH_FSS
				+ "/requestUploadByPath";
		ApiUris.URI_FILE_COMMIT_UPLOAD_BY_PATH = host + PATH_FSS
				+ "/commitUploadByPath";

		// URI_FEATURES is declared among the user fields but lives under the conf prefix.
		ApiUris.URI_FEATURES = host + PATH_CONF + "/features";
		ApiUris.URI_GETCONF = host + PATH_CONF + "/getConf";
		ApiUris.URI_VIDEO_GET_URL = host + PATH_VIDEO + "/getUrl";
		ApiUris.URI_VIDEO_SUPPORTED = host + PATH_VIDEO + "/supported";
		// The path repeats the service name, giving H/avvod/api/avvod.
		ApiUris.URI_AVVOD = host + PATH_AVVOD + "/avvod";

		// The same action name /addToFavorites is also built under the filetag prefix for
		// URI_TAG_ADD_TO_FAVORITES, so these two fields point at different services.
		ApiUris.URI_ADD_TO_FAVORITES = host + PATH_FAVORITES
				+ "/addToFavorites";
		ApiUris.URI_CANCEL_FROM_FAVORITES = host + PATH_FAVORITES
				+ "/cancelFromFavorites";
		ApiUris.URI_LIST_FROM_FAVORITES = host + PATH_FAVORITES
				+ "/listFromFavorites";
		ApiUris.URI_HAS_COLLECT = host + PATH_FAVORITES + "/hasCollect";
		// Another page under /web rather than under an API prefix.
		ApiUris.URI_SASS_FORGET_PASSWORD = host
				+ "/web/sass_forget_password.html";
		// Its prefix is a literal rather than one of the PATH_ constants, so editing those
		// constants does not change it.
		ApiUris.URI_GDT_LIST_GROUP = host + "/insulateSync/api/listGroup";

		ApiUris.URI_CURRENT_USER_NOTICE = host + PATH_NOTICE
				+ "/currentUserNotice";

		// for file-tag
		ApiUris.URI_TAG_ADD_TO_FAVORITES = host + PATH_FILE_TAG
				+ "/addToFavorites";
		// All remaining tag endpoints share the filetag prefix.
		ApiUris.URI_GET_USER_TAG = host + PATH_FILE_TAG + "/getUserTag";
		ApiUris.URI_LIST_FILES_BY_TID = host + PATH_FILE_TAG + "/getFilesByTid";
		ApiUris.URI_TAG_REMOVEFILETAGBYTID = host + PATH_FILE_TAG
				+ "/removeFileTagByTid";
		ApiUris.URI_TAG_DELETEUSERTAG = host + PATH_FILE_TAG + "/deleteUserTag";
		ApiUris.URI_TAG_RENAMEUSERTAG = host + PATH_FILE_TAG + "/renameUserTag";
		ApiUris.URI_TAG_SETFILETAGBYTID = host + PATH_FILE_TAG
				+ "/setFileTagByTid";
		ApiUris.URI_TAG_ADDFILETAG = host + PATH_FILE_TAG + "/addFileTag";
		ApiUris.URI_TAG_GETFILETAG = host + PATH_FILE_TAG + "/getFileTag";

		// sms login
		ApiUris.URI_SMS_LOGIN = host + PATH_SMS_AUTH + "/login";
		// Login, code check and phone binding use the smsAuth prefix. Sending the code uses the
		// separate sms prefix, in URI_SEND_CODE.
		ApiUris.URI_CHECK_PHONE_CODE = host + PATH_SMS_AUTH + "/checkPhoneCode";
		ApiUris.URI_BIND_PHONE = host + PATH_SMS_AUTH + "/bindPhone";
		ApiUris.URI_SEND_CODE = host + PATH_SMS + "/sendCode";

		// read and write file
		ApiUris.URI_FILE_READ = host + PATH_FSS + "/read";
		// Read, download, write and close all live on the fs prefix. URI_FILE_DOWNLOAD differs
		// from URI_FILE_REQUEST_DOWNLOAD only by action name.
		ApiUris.URI_FILE_DOWNLOAD = host + PATH_FSS + "/download";
		ApiUris.URI_FILE_WRITE = host + PATH_FSS + "/write";
		ApiUris.URI_FILE_CLOSE = host + PATH_FSS + "/close";

		// search api
		ApiUris.URI_SEARCH_SEARCH = host + PATH_SEARCH + "/search";
		// The no-path variant sits beside search on the search prefix. The picture search set next
		// goes back to the fs prefix with /searchByTypes.
		ApiUris.URI_SEARCH_SEARCH_NO_PATH = host + PATH_SEARCH
				+ "/searchNoPath";
		// search pic
		ApiUris.URI_SEARCH_SEARCH_PICS = host + PATH_FSS + "/searchByTypes";
	}

}
