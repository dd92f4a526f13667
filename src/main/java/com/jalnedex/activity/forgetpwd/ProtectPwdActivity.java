/*
 * Lets a user pick three different security questions from a fixed list of five, answer each, and
 * upload them. The three combo boxes share one click listener that opens their drop-downs, and
 * each box's item listener calls refreshSuggestions, which narrows every box's list so no question
 * can be picked twice. Preferences are loaded before the views, since submitAnswers later reads
 * the user name from the per-user preference file. The submit button runs validateAnswers and
 * calls submitAnswers only if it passes; success closes the screen.
 */
package com.jalnedex.activity.forgetpwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.api.SecurityQuestionApi;
import com.jalnedex.callback.CheckCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.view.ComboBox;
import com.jalnedex.view.ItemSelectListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 设置安全密码
 */
public class ProtectPwdActivity extends BaseActivity{
	// TOP BAR
	private ImageButton titleLeftButton, titleRightButton;
	private TextView titleView;

	private ComboBox question1Box, question2Box, question3Box;
	private EditText answer1Input, answer2Input, answer3Input;
	private Button submitButton;

	/**
	 * App-wide file named "preferences"; its "chivalrous_num" value names the per-user file held
	 * in userPrefs.
	 */
	private SharedPreferences appPrefs;
	private SharedPreferences userPrefs;
	
	public ItemSelectListener question1Listener = new ItemSelectListener() {
 
		@Override
		public void onItemSelected() {
			refreshSuggestions();
		}
	};
	public ItemSelectListener question2Listener = new ItemSelectListener() {
 
		@Override
		public void onItemSelected() {
			refreshSuggestions();
		}
	};
	public ItemSelectListener question3Listener = new ItemSelectListener() {
		 
		@Override
		public void onItemSelected() {
			refreshSuggestions();
		}
	};
	
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.protect_pwd_combobox1:
				// Clicking a box opens the suggestion list of its text input, whose entries
				// refreshSuggestions sets.
				question1Box.textInput.showDropDown();
				break;
			case R.id.protect_pwd_combobox2:
				question2Box.textInput.showDropDown();
				break;
			case R.id.protect_pwd_combobox3:
				question3Box.textInput.showDropDown();
				break;
			case R.id.protect_pwd_button:
				// Nothing is sent unless all three questions and all three answers are filled.
				if (validateAnswers()) {
					submitAnswers();
				}
				break;
			case R.id.title_left:
				finish();
				break;
			}
		}
	};

	/**
	 * 设置状态栏
	 */
	private void setupStatusBar() {
		// Below KitKat the status bar is left alone and ll_bar keeps its layout state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// With a translucent status bar, ll_bar is shown and given the status bar's height as
			// a spacer.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			LinearLayout ll_bar = (LinearLayout) findViewById(
					R.id.ll_bar);
			if (ll_bar != null) {
				ll_bar.setVisibility(View.VISIBLE);
				int statusBarHeight = getStatusBarHeight();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_bar
						.getLayoutParams();
				// When getStatusBarHeight fails it returns 0, leaving ll_bar visible but zero
				// pixels tall.
				params.height = statusBarHeight;
				ll_bar.setLayoutParams(params);
			}
		}
	}

	/**
	 * 状态栏高度
	 * 
	 * @return 状态栏高度，获取失败时为0
	 */
	private int getStatusBarHeight() {
		try {
			// Reads the status_bar_height resource id by reflection from the platform's internal
			// dimension class, then converts it to pixels; any exception along the way is printed
			// and yields 0.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimens = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimens).toString());
			return getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_protectpwd;
	}

	@Override
	protected void onCreateView(View savedInstanceState) {
		// Runs first because submitAnswers needs userPrefs; it also sets up the status bar.
		loadPreferences();
		this.bindViews();
		this.initTitleBar();
		// Fills all three drop-downs before anything is picked; with all boxes empty each gets all
		// five questions.
		this.refreshSuggestions();
	}

	public void loadPreferences() {
		appPrefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		userPrefs = getSharedPreferences(
				appPrefs.getString("chivalrous_num", ""),Context.MODE_PRIVATE);
		setupStatusBar();
	}

	public void bindViews() {
		question1Box = (ComboBox) findViewById(R.id.protect_pwd_combobox1);
		question2Box = (ComboBox) findViewById(R.id.protect_pwd_combobox2);
		question3Box = (ComboBox) findViewById(R.id.protect_pwd_combobox3);
		answer1Input = (EditText) findViewById(R.id.protect_pwd_answer1);
		answer2Input = (EditText) findViewById(R.id.protect_pwd_answer2);
		answer3Input = (EditText) findViewById(R.id.protect_pwd_answer3);
		submitButton = (Button) findViewById(R.id.protect_pwd_button);

		question1Box.setOnClickListener(clickListener);
		question2Box.setOnClickListener(clickListener);
		question3Box.setOnClickListener(clickListener);
		question1Box.setLinstener(question1Listener);
		question2Box.setLinstener(question2Listener);
		question3Box.setLinstener(question3Listener);
		submitButton.setOnClickListener(clickListener);
	}

	public void initTitleBar() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);

		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.ysx_set_password_question);

		titleLeftButton.setOnClickListener(clickListener);
	}

	/** 根据已选则的问题刷新列表 **/
	public void refreshSuggestions() {
		// questions is only iterated; each of the three lists is a separate fresh list that gets
		// shrunk, so removals never disturb the loop.
		ArrayList<String> questions = getQuestionOptions();

		ArrayList<String> q1List = getQuestionOptions();
		ArrayList<String> q2List = getQuestionOptions();
		ArrayList<String> q3List = getQuestionOptions();

		// Each box keeps the questions not chosen in the other two. Example: box 1 empty, box 2 on
		// the mother question, box 3 on the birth place question; box 1 is offered father, spouse
		// and primary school, box 2 all but birth place, box 3 all but mother.
		for (int i = 0; i < questions.size(); i++) {
			if (questions.get(i).equals(question2Box.getText())
					|| questions.get(i).equals(question3Box.getText()))
				q1List.remove(questions.get(i));
			if (questions.get(i).equals(question1Box.getText())
					|| questions.get(i).equals(question3Box.getText()))
				q2List.remove(questions.get(i));
			if (questions.get(i).equals(question1Box.getText())
					|| questions.get(i).equals(question2Box.getText()))
				q3List.remove(questions.get(i));
		}

		question1Box.setSuggestionSource(q1List);
		question2Box.setSuggestionSource(q2List);
		question3Box.setSuggestionSource(q3List);
	}

	/**
	 * 验证用户输入
	 * 
	 * @return 输入是否合法
	 */
	public boolean validateAnswers() {
		int message;
		// Checks run in screen order, question then answer for each row, and only the first empty
		// field produces a toast.
		if ("".equals(question1Box.getText()) || question1Box.getText() == null) {
			message = R.string.ysx_select_question1;
		} else if ("".equals(answer1Input.getText().toString())
				|| answer1Input.getText().toString().equals(null)) {
			message = R.string.ysx_select_question1_answer;
		} else if ("".equals(question2Box.getText())
				|| question2Box.getText() == null) {
			message = R.string.ysx_select_question2;
		} else if ("".equals(answer2Input.getText().toString())
				|| answer2Input.getText().toString().equals(null)) {
			message = R.string.ysx_select_question2_answer;
		} else if ("".equals(question3Box.getText())
				|| question3Box.getText() == null) {
			message = R.string.ysx_select_question3;
		} else if ("".equals(answer3Input.getText().toString())
				|| answer3Input.getText().toString().equals(null)) {
			message = R.string.ysx_select_question3_answer;
		} else
			return true;

		showToast(getString(message));
		return false;
	}

	/**
	 * 加载查询选项
	 * 
	 * @return 查询选项
	 */
	public ArrayList<String> getQuestionOptions() {
		// The order here sets the order of the drop-down entries; refreshSuggestions compares box
		// text against these same strings.
		ArrayList<String> options = new ArrayList<String>();
		options.add(getString(R.string.ysx_father_name));
		options.add(getString(R.string.ysx_mother_name));
		options.add(getString(R.string.ysx_spouse_name));
		options.add(getString(R.string.ysx_birth_place));
		options.add(getString(R.string.ysx_primary_school));
		return options;
	}

	/** 上传安全问题 **/
	public void submitAnswers() {
		// An empty user name is sent if the key is absent from the per-user file.
		String userName = userPrefs.getString("user_name", "");

		SecurityQuestionApi securityQuestion = new SecurityQuestionApi(this);

		// Each question is sent as the box text, the chosen string itself, followed by its answer
		// as typed.
		securityQuestion.submitSecurityAnswers(userName, question1Box.getText(),
				answer1Input.getText().toString(), question2Box.getText(),
				answer2Input.getText().toString(), question3Box.getText(),
				answer3Input.getText().toString(),
				getString(R.string.ysx_setting));
		securityQuestion.setListener(new CheckCallback() {

			@Override
			public void onSuccess() {
				// The screen is closed first and the success toast is shown after.
				finish();
				showToast(getString(R.string.ysx_set_password_question_success));
			}

			@Override
			public void onFailure(String error) {
				showToast(error);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the three lists each time the screen comes back to the foreground.
		this.refreshSuggestions();
	}
}
