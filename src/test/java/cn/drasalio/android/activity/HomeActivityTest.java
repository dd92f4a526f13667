package cn.drasalio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;

import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.PhotoFileBrowserActivity;

import com.jalnedex.R;
import com.jalnedex.base.BaseApplication;
import com.jalnedex.fragment.main.SafeBoxActivity;
import com.jalnedex.host.ScreenText;
import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final Servers servers = Servers.forTest();

    private Activity openTab(HomeActivity home, int button) {
        ((RadioButton) home.findViewById(button)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void homeOpensItsFourTabs() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        CloudLogin.login(app, servers, "alice", "secret");
        // the user allows the safebox's permissions when asked
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        HomeActivity home = CloudLogin.home(app);
        assertEquals(SafeBoxActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());

        assertEquals(FileBrowserActivity.class, openTab(home, R.id.rb_personal).getClass());
        assertEquals(PhotoFileBrowserActivity.class, openTab(home, R.id.rb_photo).getClass());
        Activity owner = openTab(home, R.id.rb_owner);
        assertEquals(SettingActivity.class, owner.getClass());
        // the settings tab shows the logged-in cloud user
        assertTrue(ScreenText.of(owner), ScreenText.of(owner).contains("alice"));
        assertEquals(SafeBoxActivity.class, openTab(home, R.id.rb_safebox).getClass());
    }
}
