/*
 * Shows one image file in a view with a title bar. onCreateView reads the "path" and "name" extras
 * from the launching intent, decodes the file into the ImageView only when it exists, puts the
 * name in the title, hides the right title button and makes the left one close the screen.
 */
package com.jalnedex.cloud.View;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;

public class ViewActivity extends BaseActivity {

    ImageView imageView;
    String fileName;
    int mode = 0;//初始状态

    PointF startPoint = new PointF();
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    private ImageButton leftButton;
    private TextView titleText;
    private ImageButton rightButton;
    private String filePath;

    PointF lastPoint = new PointF();
    float minScale = 5f;
    float maxScale = 5f;

    @Override
    protected int getContentView() {
        return R.layout.activity_view;
    }

    @Override
    protected void onCreateView(View viewRoot) {
        leftButton = (ImageButton) viewRoot.findViewById(R.id.title_left);
        titleText = (TextView) viewRoot.findViewById(R.id.title_center);
        rightButton = (ImageButton) viewRoot.findViewById(R.id.title_right);

        filePath = getIntent().getStringExtra("path");
        fileName = getIntent().getStringExtra("name");
        imageView = (ImageView) viewRoot.findViewById(R.id.view_image);

        // The "path" extra must be present, since new File rejects null. A missing file leaves the
        // image empty, but the title is still set.
        if (new File(filePath).exists())
            imageView.setImageBitmap(UserSafeboxUtil.decodeBitmapFile(filePath));
        titleText.setText(fileName);
        rightButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(backClickListener);
    }

    /**
     * Only the left title button is given this listener, so any other id falls through without
     * effect.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
            }
        }
    };
}
