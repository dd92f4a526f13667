/*
 * Extends the standard login screen with register and forgot-password buttons. Each button opens a
 * page under the current host in a web view fragment that replaces the login screen on the back
 * stack.
 */
package cn.drasalio.plugin.sdgov.login;

import android.os.Bundle;
import android.view.View;

import cn.drasalio.android.common.ScWebViewFragment;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.std.login.LoginFragment;

import com.jalnedex.R;

public class SDGovLoginFragment extends LoginFragment implements View.OnClickListener {

    public static SDGovLoginFragment newInstance() {
        return new SDGovLoginFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel and both buttons inside it must each be made visible for the buttons to show;
        // the lookups assume the inherited layout has these ids, otherwise a NullPointerException
        // follows.
        View addLayout = view.findViewById(R.id.login_addition_panel);
        addLayout.setVisibility(View.VISIBLE);
        View registerBtn = addLayout.findViewById(R.id.btn_register);
        View forgetPwdBtn = addLayout.findViewById(R.id.btn_forget_password);
        forgetPwdBtn.setVisibility(View.VISIBLE);
        registerBtn.setVisibility(View.VISIBLE);
        forgetPwdBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String host = ScWebUtil.getCurrentHost(mContext);
        // The forgot-password page is the default, so a click from any other view id still opens a
        // page; each case rebuilds the URL from a fresh host lookup, e.g. host "h" on register
        // gives "h/web/plugins/shunde/register.html".
        String url = String.format(
                "%s/web/plugins/shunde/forget_password.html", host);
        switch (view.getId()) {
            case R.id.btn_forget_password:
                url = String.format("%s/web/plugins/shunde/forget_password.html",
                        ScWebUtil.getCurrentHost(mContext));
                break;
            case R.id.btn_register:
                url = String.format("%s/web/plugins/shunde/register.html",
                        ScWebUtil.getCurrentHost(mContext));
                break;
        }
        // ScWebViewFragment is given the page address under "req_url" and the flag under
        // "show_back", so these key names must match what it reads.
        Bundle b = new Bundle();
        b.putString("req_url", url);
        b.putBoolean("show_back", true);
        ScWebViewFragment webview = new ScWebViewFragment();
        webview.setArguments(b);
        // The web view is registered with the activity's back handling before the transaction;
        // replace plus addToBackStack means popping the stack brings the login fragment back.
        mContext.registerFragmentBackListener(webview);
        // 4097: fragment open transition
        mContext.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, webview)
                .addToBackStack(null)
                .setTransition(4097).commit();
    }
}
