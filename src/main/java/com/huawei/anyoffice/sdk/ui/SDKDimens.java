/*
 * Holds one set of fixed integer sizes for dialog text and for the login, settings and diagnose
 * screens, shared through a lazily created singleton. getInstance builds the object on first use
 * and runs initDimen, which reads the display density and calls one per-density method. Those
 * methods only log, so every getter returns the default written in its field declaration, whatever
 * the screen. No scaling happens anywhere in the class; the getters only return fields.
 */
package com.huawei.anyoffice.sdk.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.huawei.anyoffice.sdk.log.Log;

/**
 * SDK界面尺寸类
 */
public class SDKDimens {
	/**
	 * Log tag for the density messages.
	 */
	private String Tag = "SDKDimens";
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static SDKDimens myDimens;

	/**
	 * Defaults used on every density, since no init method changes them; no unit is attached to
	 * them here.
	 */
	private int anyoffice_dialog_messsage_text_size = 16;
	private int anyoffice_dialog_title_text_size = 20;
	/**
	 * The logo is a 70 by 70 square in these defaults.
	 */
	private int anyoffice_loginlogo_width_size = 70;
	private int anyoffice_loginlogo_height_size = 70;
	private int anyoffice_loginlogo_margin_bottom_size = 15;
	private int anyoffice_login_body_margin_leftorright = 35;
	private int anyoffice_login_usernamepassword_height_size = 40;
	private int anyoffice_login_body_textsize = 15;
	private int anyoffice_login_clear_input_width_size = 20;
	private int anyoffice_login_clear_input_height_size = 20;
	private int anyoffice_login_clear_input_margin_right_size = 8;
	private int anyoffice_login_autologinflag_height_size = 15;
	private int anyoffice_login_autologinflag_width_size = 15;
	private int anyoffice_login_body_sapcebetweenbar_size = 10;
	/**
	 * The login button's height and width share the value 40.
	 */
	private int anyoffice_login_button_height_size = 40;
	private int anyoffice_login_button_wedth_size = 40;
	private int anyoffice_login_button_textsize = 18;
	private int anyoffice_login_setting_toptoolbar_height_size = 44;
	private int anyoffice_login_setting_toptoolbar_back_width_size = 26;
	private int anyoffice_login_setting_toptoolbar_back_height_size = 26;
	private int anyoffice_login_setting_body_padding_size = 16;
	private int anyoffice_login_version_textsize = 14;
	private int anyoffice_login_setting_body_sapcebetweenbar_size = 10;
	private int anyoffice_login_setting_inputbox_height_size = 42;
	private int anyoffice_login_setting_diagnosebar_height_size = 50;
	private int anyoffice_login_setting_diagnosebar_navright_height_size = 20;
	private int anyoffice_login_setting_diagnosebar_navright_width_size = 20;
	private int anyoffice_login_loginsetting_width_size = 28;
	private int anyoffice_login_loginsetting_height_size = 28;
	private int anyoffice_login_diagnose_autorepairwifi_height_size = 51;
	private int anyoffice_login_diagnose_loglevel_height_size = 51;
	private int anyoffice_login_diagnose_submitlog_height_size = 40;
	private int anyoffice_head_icon_area_width = 50;

	/**
	 * The context is read only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static SDKDimens getInstance(Context context) {
		if (myDimens == null) {
			myDimens = new SDKDimens();
			myDimens.initDimen(context);
		}
		return myDimens;
	}

	private void initDimen(Context context) {
		// Only the density is read from the metrics.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		Log.i(Tag, "density is " + density);

		// Float.equals compares exact values, so only densities of exactly 0.75, 1.0, 1.5 or 2.0
		// pick a method, and a density such as 3.0 matches none. At 0.75 this separate first test
		// runs initLdpi, and the chain below then matches nothing.
		if (Float.valueOf(density).equals(0.75f)) {
			initLdpi();
		}
		if (Float.valueOf(density).equals(1.0f)) {
			initMdpi();
		} else if (Float.valueOf(density).equals(1.5f)) {
			initHdpi();
		} else if (Float.valueOf(density).equals(2.0f)) {
			initXhdpi();
		}
	}

	/**
	 * Logs only and changes no field; the other three init methods do the same.
	 */
	private void initHdpi() {
		Log.i(Tag, "initHdpi");
	}

	private void initLdpi() {
		Log.i(Tag, "initLdpi");
	}

	private void initMdpi() {
		Log.i(Tag, "initMdpi");
	}

	private void initXhdpi() {
		Log.i(Tag, "initXhdpi");
	}

	/**
	 * Getters return the stored value with no conversion by density.
	 */
	public int get_anyoffice_dialog_messsage_text_size() {
		return anyoffice_dialog_messsage_text_size;
	}

	public int get_anyoffice_dialog_title_text_size() {
		return anyoffice_dialog_title_text_size;
	}

	public int get_anyoffice_head_icon_area_width() {
		return anyoffice_head_icon_area_width;
	}

	public int get_anyoffice_login_autologinflag_height_size() {
		return anyoffice_login_autologinflag_height_size;
	}

	public int get_anyoffice_login_autologinflag_width_size() {
		return anyoffice_login_autologinflag_width_size;
	}

	public int get_anyoffice_login_body_margin_leftorright() {
		return anyoffice_login_body_margin_leftorright;
	}

	public int get_anyoffice_login_body_sapcebetweenbar_size() {
		return anyoffice_login_body_sapcebetweenbar_size;
	}

	public int get_anyoffice_login_body_textsize() {
		return anyoffice_login_body_textsize;
	}

	public int get_anyoffice_login_button_height_size() {
		return anyoffice_login_button_height_size;
	}

	public int get_anyoffice_login_button_textsize() {
		return anyoffice_login_button_textsize;
	}

	public int get_anyoffice_login_button_wedth_size() {
		return anyoffice_login_button_wedth_size;
	}

	public int get_anyoffice_login_clear_input_height_size() {
		return anyoffice_login_clear_input_height_size;
	}

	public int get_anyoffice_login_clear_input_margin_right_size() {
		return anyoffice_login_clear_input_margin_right_size;
	}

	public int get_anyoffice_login_clear_input_width_size() {
		return anyoffice_login_clear_input_width_size;
	}

	/**
	 * The auto-repair and log-level diagnose rows share 51; the submit row uses 40.
	 */
	public int get_anyoffice_login_diagnose_autorepairwifi_height_size() {
		return anyoffice_login_diagnose_autorepairwifi_height_size;
	}

	public int get_anyoffice_login_diagnose_loglevel_height_size() {
		return anyoffice_login_diagnose_loglevel_height_size;
	}

	public int get_anyoffice_login_diagnose_submitlog_height_size() {
		return anyoffice_login_diagnose_submitlog_height_size;
	}

	public int get_anyoffice_login_loginsetting_height_size() {
		return anyoffice_login_loginsetting_height_size;
	}

	public int get_anyoffice_login_loginsetting_width_size() {
		return anyoffice_login_loginsetting_width_size;
	}

	public int get_anyoffice_login_setting_body_padding_size() {
		return anyoffice_login_setting_body_padding_size;
	}

	public int get_anyoffice_login_setting_body_sapcebetweenbar_size() {
		return anyoffice_login_setting_body_sapcebetweenbar_size;
	}

	public int get_anyoffice_login_setting_diagnosebar_height_size() {
		return anyoffice_login_setting_diagnosebar_height_size;
	}

	public int get_anyoffice_login_setting_diagnosebar_navright_height_size() {
		return anyoffice_login_setting_diagnosebar_navright_height_size;
	}

	public int get_anyoffice_login_setting_diagnosebar_navright_width_size() {
		return anyoffice_login_setting_diagnosebar_navright_width_size;
	}

	public int get_anyoffice_login_setting_inputbox_height_size() {
		return anyoffice_login_setting_inputbox_height_size;
	}

	public int get_anyoffice_login_setting_toptoolbar_back_height_size() {
		return anyoffice_login_setting_toptoolbar_back_height_size;
	}

	public int get_anyoffice_login_setting_toptoolbar_back_width_size() {
		return anyoffice_login_setting_toptoolbar_back_width_size;
	}

	/**
	 * The top toolbar is 44 high, with a 26 by 26 back button from the two getters above.
	 */
	public int get_anyoffice_login_setting_toptoolbar_height_size() {
		return anyoffice_login_setting_toptoolbar_height_size;
	}

	public int get_anyoffice_login_usernamepassword_height_size() {
		return anyoffice_login_usernamepassword_height_size;
	}

	public int get_anyoffice_login_version_textsize() {
		return anyoffice_login_version_textsize;
	}

	public int get_anyoffice_loginlogo_height_size() {
		return anyoffice_loginlogo_height_size;
	}

	public int get_anyoffice_loginlogo_margin_bottom_size() {
		return anyoffice_loginlogo_margin_bottom_size;
	}

	/**
	 * Pairs with get_anyoffice_loginlogo_height_size; both default to 70.
	 */
	public int get_anyoffice_loginlogo_width_size() {
		return anyoffice_loginlogo_width_size;
	}
}
