/*
 * Shared constants for the app: an upgrade broadcast action with its extras, message codes for
 * data refresh, codes for file, quick and dialog actions, activity request codes, intent and
 * bundle keys, thumbnail sizes, file suffix lists by category and task result codes. Numeric codes
 * are grouped by what they identify and are compared only with codes of the same group.
 */
package cn.drasalio.android.config;

public class ComContents {

	/**
	 * Broadcast action whose intents carry UPGRADE_PROGRESS and UPGRADE_RESULT extras.
	 */
	public static final String UPGRADE_PROGRESS_ACTION = "cn.drasalio.android.version_upgrade";
    public static final String UPGRADE_PROGRESS = "upgrade_progress";
    public static final String UPGRADE_RESULT = "upgrade_result";



	
	/**
	 * Codes 100 to 103 mark the steps of a refresh: data changed, start, success and failure.
	 */
	public static final int REFRESH_NOTIFY_DATA_CHANGED = 100;
	public static final int REFRESH_DATA_START = 101;
	public static final int REFRESH_DATA_SUCCESS = 102;
	public static final int REFRESH_DATA_FAILED =103;
	
	/**
	 * File action codes run from 0 to 31 with gaps, apart from the cloud transfer codes 123 and
	 * 124.
	 */
	public static final int FILE_ACTION_DOWNLOAD = 0;
    public static final int FILE_ACTION_DELETE = 1;
    public static final int FILE_ACTION_SHARE = 2;

    public static final int FILE_ACTION_SHARE_OPEN = 3;
    public static final int FILE_ACTION_SHARE_SECRET = 4;
    
    public static final int FILE_ACTION_SHARE_COPY = 5;
    public static final int FILE_ACTION_SHARE_TO_OTHERS = 6;

    public static final int FILE_ACTION_MORE = 8;
    public static final int FILE_ACTION_MOVE = 9;
    public static final int FILE_ACTION_RENAME = 10;
    public static final int FILE_ACTION_HISTORY = 11;//历史
    public static final int FILE_ACTION_COPY_PATH = 12;//复制路径
    public static final int FILE_ACTION_EDIT=13;//在本应用编辑
    public static final int FILE_ACTION_EDIT_BYWPS=14;//在Wps office编辑
    public static final int FILE_ACTION_DOWNCLOUD=124;//下载上云
     public static final int FILE_ACTION_UPCLOUD=123;//上传下云
    
    public static final int FILE_ACTION_MOVE_SECTION_PERSONAL=14;//移动至个人兑换区
    public static final int FILE_ACTION_MOVE_SECTION_GROUP=15;//移动至团队兑换区

    public static final int FILE_ACTION_SUBSCRIBE = 16;
    
    public static final int FILE_ACTION_SORT = 17;
    public static final int FILE_ACTION_FAVORITE = 17;
    public static final int FILE_ACTION_FIND = 18;
    public static final int FILE_ACTION_TRANS = 19;
    public static final int FILE_ACTION_MKDIR = 20;

    public static final int FILE_ACTION_SORT_BY_NAME = 29;
    public static final int FILE_ACTION_SORT_BY_SIZE = 30;
    public static final int FILE_ACTION_SORT_BY_TIME = 31;

    /**
     * Quick action codes share numbers with file action codes (20 is also FILE_ACTION_MKDIR), so
     * they are only meaningful where a quick action is expected.
     */
    public static final int QUICK_ACTION_UPLOAD = 20;
    public static final int QUICK_ACTION_MKDIR = 21;
    public static final int QUICK_ACTION_NOTE_TXT= 22;
    public static final int QUICK_ACTION_NOTE_RECORDER= 23;//语音录制
    public static final int QUICK_ACTION_NOTE_CAMERA= 24;//拍照
    public static final int QUICK_ACTION_OPEN_PATH = 25; //打开文件路径
    public static final int QUICK_ACTION_TOGGLE_MODEL = 26; //展示模式

    /**
     * Dialog id in the same numbering as the DLG_ constants below.
     */
    public static final int DLG_DOWNLOAD_USER_CONFIRM = 4;


    /**
     * Keys for intent extras and bundle arguments describing the current folder, group, user,
     * share and file.
     */
    public static final String KEY_CURRENT_FID = "current_fid";

    public static final String KEY_CURRENT_NAME = "current_name";

    public static final String ACTION_OPEN_PATH = "OPEN_PATH";//打开文件，目录

    public static final String KEY_CURRENT_PARENT = "current_parent";

    public static final String KEY_CURRENT_GID = "current_gid";
    
    public static final String KEY_CURRENT_GROUP_TYPE = "group_type";

    public static final String EXTRA_USER_INFO = "extra_user_info";

    public static final String EXTRA_SHARE_INFO = "extra_share_info";
    
    public static final String EXTRA_CALL_BACK_TASK_ID = "extra_call_back_task_id";

    public static final String EXTRA_CALL_BACK_NAME = "extra_call_back_name";


    public static final String EXTRA_FILE_INFO = "extra_file_info";
    
    public static final String EXTRA_DEFAULT_SET  = "extra_defalut_set";
    
    public static final String KEY_SHOW_GROUP_ROOT = "show_group_root";

    public static final String FILE_CURRENT_NAME = "file_current_name";

    public static final String ACCOUNT_LIST_KEY = "account_list";

    /**
     * Width and height pairs are equal, giving square gallery and image sizes.
     */
    public static final int GALLERY_WIDTH = 150;

    public static final int GALLERY_HEIGHT = 150;

    public static final int IMG_WIDTH = 96;

    public static final int IMG_HEIGHT = 96;

    public static final String OPENTYPE = "openType";
    
    public static final String USERNAMEKEY = "username";
    
    public static final String PASSWORDKEY = "password";

    /**
     * Keys for passing a content query's URI, selection, selection arguments and order.
     */
    public static final String LOAD_DATA_URI = "load_data_uri";

    public static final String LOAD_DATA_SELECTION = "load_data_selection";

    public static final String LOAD_DATA_SELECTION_ARGS = "load_data_selection_args";

    public static final String LOAD_DATA_ORDER = "load_data_order";

    public static final String FILE_SEARCH_PERSON_KEY = "file_search_person";
    public static final String FILE_SEARCH_GROUP_KEY = "file_search_group";

	/**
	 * Request codes for activity results; 1001 to 1003 below belong to the same kind.
	 */
	public final static int ACTION_EDIT_TXT_IN_APP = 1111;
	public final static int ACTION_ITEM_FUNCTION = 2001;
    public final static int ACTION_ZXING = 2003;
    public static final String OPTIONAL_FILE_PATH_ACTION = "optional.file.path.action";//选择文件路径用于上传
    public static final String KEY_ALLOWOUTOPEN = "allow_out_open";
    public static final String KEY_ALLOWCOPY = "allow_copy";
    public static final String KEY_SELECT_PART = "select_part";
    public static final String KEY_SELECT_ATTR = "select_attr";
    /**
     * Picture source types numbered 1 to 3.
     */
    public static final int PIC_TYPE_NOTE = 3;
    public static final int PIC_TYPE_UPLOAD = 2;
    public static final int PIC_TYPE_OFFLINE = 1;


    public static final String KEY_RESTORE_GET_MODLE = "key_restore_get_modle";
    public static final String KEY_RESTORE_GET_SELECTED_FILE_PATHS = "key_restore_get_selected_file_paths";
    public static final String KEY_RESTORE_PREVIEW_CONFIG = "key_restore_preview_config";

    //提示对话框类型
    public static final int DLG_CREATE_NEW_FOLDER = 1;
    public static final int DLG_DELETE = 2;

    public static final int DELAY_DURATION = 300;//延时时间，300毫秒
	public static final int MOVE_FILE_REQUEST_CODE = 1001;//移动文件请求码
	public static final int SEARCH_FILE_REQUEST_CODE = 1002;//搜索页面移动文件请求码
	public static final int SHARE_FILE_REQUEST_CODE = 1003;//分享请求码
    public static final int DLG_RENAME = 8;

    public static final int DLG_SHARE = 9;
    public static final int DLG_MORE = 10;

    public static final int DLG_FILE_SORT = 12;
    public static final int DLG_FILE_MOVE_SECTION=14;
    public static final int DLG_OPEN_PATH = 15;

    /**
     * Share and download types both start at 1 and are told apart only by context.
     */
    public final static int TYPE_SHARE_NONE = 1;
    public final static int TYPE_SHARE_SET = 2;
    public final static int TYPE_SHARE_TO_OTHERS = 3;
    public final static int TYPE_DOWNLOAD_NONE = 1;
    public final static int TYPE_DOWNLOAD_OPEN = 2;
    public final static int MAX_ACCOUNT_LIST = 5;



    /**
     * Search match modes, whole record or content only.
     */
    public final static String MATCH_ALL = "all";
    public final static String MATCH_CONTENT = "content";
    /**
     * Suffixes are comma separated.
     */
    public final static String SUFFIX_MUSIC = "mp3,wma,mid";
    /**
     * Joins the word, spreadsheet and presentation lists into one string, so some suffixes such as
     * xml and htm appear more than once when split on commas.
     */
    public final static String SUFFIX_DOCUMENT = "dot,rtf,dotx,docm,dotm,xml,mht"
	    + ",mhtml,html,htm,xml,doc,wps,docx,wpt,txt,ett,xls,xlt,xlsx,xlsm,dbf"
	    + ",xml,htm,html,mhtml,txt,csv,prn,dif,xltx,xltm,dps,dpt,ppt,pot,pps"
	    + ",pptx,pptm,potx,potm,ppsx,ppsm";
    public final static String SUFFIX_WORD = "dot,rtf,dotx,docm,dotm,xml,mht"
	    + ",mhtml,html,htm,xml,doc,wps,docx,wpt,txt";
    public final static String SUFFIX_PPT = "dps,dpt,ppt,pot,pps"
	    + ",pptx,pptm,potx,potm,ppsx,ppsm";
    public final static String SUFFIX_EXCLS = "ett,xls,xlt,xlsx,xlsm,dbf"
	    + ",xml,htm,html,mhtml,txt,csv,prn,dif,xltx,xltm";
    public final static String SUFFIX_APP = "exe,msi,apk,ipa,deb,pxl,dmg";
    /**
     * Split on commas, the entry dat(VCD) keeps its bracketed text as part of the token.
     */
    public final static String SUFFIX_VIDEO = "mpg,mpeg,avi,rm,rmvb"
	    + ",mov,wmv,asf,dat(VCD),mp4";
    public final static String SUFFIX_IMAGE = "jpg,jpeg,jpe,jfif,bmp,dib,gif,tif"
	    + ",tiff,png";
    /**
     * A marker word rather than a comma list of suffixes.
     */
    public final static String SUFFIX_OTHER = "other";

    /**
     * FILE_CATEGORIES has seven entries and FILE_SUFFIX six, starting at image, so FILE_SUFFIX[i]
     * lines up with FILE_CATEGORIES[i + 1]; for example doc at index 2 pairs with SUFFIX_DOCUMENT
     * at index 1, and recent has no suffix list.
     */
    public final static String[] FILE_CATEGORIES = { "recent", "image", "doc",
	    "video", "music", "app", "other" };
    public final static String[] FILE_SUFFIX = { SUFFIX_IMAGE, SUFFIX_DOCUMENT,
	    SUFFIX_VIDEO, SUFFIX_MUSIC, SUFFIX_APP, SUFFIX_OTHER };

    /**
     * Task outcome codes, 0 for failure and 1 for success.
     */
    public final static int TASK_FAILED = 0;
    public final static int TASK_SUCCESS = 1;


    /**
     * Broadcast actions for saving and closing files in the external office editor.
     */
    public static final String WPS_EDIT_SAVE_ACTION = "cn.wps.moffice.file.save";
    public static final String WPS_EDIT_CLOSE_ACTION = "cn.wps.moffice.file.close";
    /**
     * Operation codes run from 1 to 11, with gaps.
     */
    public static final int OPERATION_ADD_DIRECT_DOWNLOAD_TASK = 1;
    public static final int OPERATION_ADD_DOWNLOAD_TASK = 2;
    public static final int OPERATION_CANCEL_DIRECT_DOWNLOAD_TASK = 3;
    public static final int OPERATION_CREATE_FOLDER = 4;
    public static final int OPERATION_DELETE = 5;
    public static final int OPERATION_MOVE = 7;
    public static final int OPERATION_RENAME = 9;
    public static final int OPERATION_SHARE_LINK = 11;


}
