/*
 * Shows the picture, video, audio, document and file sync rows, each labelled enabled or disabled,
 * and opens AutoSynItemActivity for the tapped one. Setup opens a per-user preferences file, whose
 * name is stored under chivalrous_num in the shared "preferences" file, and sets its autocloud
 * flag. Labels come from that file's SynAll and SynSection flags and are refreshed on create and
 * on each resume, so returning from the item screen shows changes made there.
 */
package com.jalnedex.AutoSynCloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;

/**
 * 自动云同步设置文件类型
 */

public class SynCloudManageActivity extends BaseActivity {

    private TextView titleView;// 标题
    private ImageButton leftButton;// 标题左边按钮
    private ImageButton rightButton;// 标题右边按钮

    private RelativeLayout pictureLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout audioLayout;
    private RelativeLayout docLayout;
    private RelativeLayout fileLayout;

    private TextView pictureText;
    private TextView videoText;
    private TextView audioText;
    private TextView docText;
    private TextView fileText;
    /**
     * Ordered so that typeTexts[i-1] is the label for the row sent with index i.
     */
    private TextView[] typeTexts;

    private SharedPreferences preferences;
    private SharedPreferences userPreferences;

    @Override
    protected int getContentView() {
        return R.layout.activity_syncloud_manage;
    }

    /**
     * Each row sends a fixed index from 1 to 5 in the "index" extra; refreshUIView uses the same
     * numbers as preference key suffixes.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SynCloudManageActivity.this, AutoSynItemActivity.class);
            switch (v.getId()){
                case R.id.title_left:
                    finish();
                    break;
                case R.id.btn_picture_syncloud:
                    intent.putExtra("index", 1);
                    startActivity(intent);
                    break;
                case R.id.btn_video_syncloud:
                    intent.putExtra("index", 2);
                    startActivity(intent);
                    break;
                case R.id.btn_audio_syncloud:
                    intent.putExtra("index", 3);
                    startActivity(intent);
                    break;
                case R.id.btn_doc_syncloud:
                    intent.putExtra("index", 4);
                    startActivity(intent);
                    break;
                case R.id.btn_file_syncloud:
                    intent.putExtra("index", 5);
                    startActivity(intent);
                    break;
            }
        }
    };

    public void initDefalut() {
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // userPreferences must be set here before refreshUIView reads it; the autocloud flag below
        // is written with commit, which stores it synchronously, each time the screen is created.
        userPreferences = getSharedPreferences(preferences.getString("chivalrous_num", ""), MODE_PRIVATE);
        // 开启自动云同步标记
        userPreferences.edit().putBoolean("autocloud", true).commit();
    }

    public void initTopUiView(View view) {
        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleView = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);
        leftButton.setOnClickListener(onClickListener);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.str_top_synauto_title);
    }

    public void initUiView(View view) {
        pictureLayout = (RelativeLayout) view.findViewById(R.id.btn_picture_syncloud);
        videoLayout = (RelativeLayout) view.findViewById(R.id.btn_video_syncloud);
        audioLayout = (RelativeLayout) view.findViewById(R.id.btn_audio_syncloud);
        docLayout = (RelativeLayout) view.findViewById(R.id.btn_doc_syncloud);
        fileLayout = (RelativeLayout) view.findViewById(R.id.btn_file_syncloud);

        pictureText = (TextView) view.findViewById(R.id.btn_picture_syncloud_text);
        videoText = (TextView) view.findViewById(R.id.btn_video_syncloud_text);
        audioText = (TextView) view.findViewById(R.id.btn_audio_syncloud_text);
        docText = (TextView) view.findViewById(R.id.btn_doc_syncloud_text);
        fileText = (TextView) view.findViewById(R.id.btn_file_syncloud_text);

        typeTexts = new TextView[]{pictureText, videoText, audioText, docText, fileText};
       // 初始化选择按钮
        pictureLayout.setOnClickListener(onClickListener);
        videoLayout.setOnClickListener(onClickListener);
        audioLayout.setOnClickListener(onClickListener);
        docLayout.setOnClickListener(onClickListener);
        fileLayout.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreateView(View view) {
        // Order matters: preferences are opened and typeTexts filled before refreshUIView reads
        // both.
        initDefalut();
        initUiView(view);
        initTopUiView(view);
        refreshUIView();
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
        // Relabels the rows before the base resume runs, picking up settings changed on the item
        // screen.
        refreshUIView();
        super.onResume();
    }

    /**
     * 更新UI状态
     */
    public void refreshUIView() {
        // For index i the label reads enabled if either SynAll<i> or SynSection<i> is true; e.g.
        // SynAll3 false and SynSection3 true enables the audio row. Missing keys count as false.
        for (int i=1; i<= 5; i++) {
            boolean isAll = userPreferences.getBoolean("SynAll"+i, false);
            boolean isPart = userPreferences.getBoolean("SynSection"+i, false);
            if (!isAll && !isPart) {
                typeTexts[i-1].setText(R.string.ysx_disabled);
            } else {
                typeTexts[i-1].setText(R.string.ysx_enabled);
            }
        }
    }
}
