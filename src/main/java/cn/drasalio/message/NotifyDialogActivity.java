/*
 * Shows a notice as a dialog-style screen with a title, a message, an optional attachment link and
 * a confirm button that closes it. The three values arrive as intent extras under the keys
 * NoticeReceiver fills. Tapping the attachment text opens the link with a VIEW intent.
 */
package cn.drasalio.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnedex.R;

public class NotifyDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys shared with NoticeReceiver, which sets all three.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_FILE_LINK = "link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yun_dialog_activity_notify);

        String title, message, fileLink;
        Intent intent = getIntent();
        title = intent.getStringExtra(KEY_TITLE);
        message = intent.getStringExtra(KEY_MESSAGE);
        fileLink = intent.getStringExtra(KEY_FILE_LINK);

        TextView titleView = (TextView) findViewById(R.id.title);
        TextView messageView = (TextView) findViewById(R.id.message);
        TextView fileLinkView = (TextView) findViewById(R.id.file_link);
        Button confirm = (Button) findViewById(R.id.btn_confirm);

        titleView.setText(title);
        confirm.setText(R.string.check_it);
        confirm.setOnClickListener(this);
        messageView.setText(message);
        // A null or empty link hides the attachment row completely.
        if (TextUtils.isEmpty(fileLink)) {
            fileLinkView.setVisibility(View.GONE);
        } else {
            fileLinkView.setVisibility(View.VISIBLE);
            String text = fileLink;
            String link = fileLink;
            // Splits at the last "|", so "u|name" shows "name" and opens "u", and "a|b|c" shows
            // "c" and opens "a|b"; without "|" the whole string is used for both.
            if (fileLink.contains("|")) {
                text = fileLink.substring(fileLink.lastIndexOf("|") + 1);
                link = fileLink.substring(0, fileLink.lastIndexOf("|"));
            }
            fileLinkView.setText(String.format("点击查看附件:%s", text));
            final String targetLink = link;
            fileLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The standard VIEW action, so the system picks the app that opens the URI.
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(targetLink);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
