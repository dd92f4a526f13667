package cn.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.share.IShareService;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.share.ShareInfo;

import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {

    @Rule
    public final Servers servers = Servers.forTest();

    private static int get(String url, StringBuilder body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        if (code == 200) {
            try (InputStream in = c.getInputStream()) {
                body.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        c.disconnect();
        return code;
    }

    @Test
    public void shareLink() throws Exception {
        servers.cloud.addUser("erin", "pw");
        Bound.login("erin", "pw");
        FileInfo photos = Bound.mkdir("erin", 0, "Photos");
        Bound.mkdir("erin", photos.fid, "Summer");
        IShareService shares = IShareService.Stub.asInterface(Bound.bind(MidConstants.ACTION_SERV_SHARE));

        ShareAuth auth = new ShareAuth();
        auth.type = 0;
        Bound.Answer created = new Bound.Answer();
        shares.createShare("erin", 0, new long[] {photos.fid}, "erin", auth, created);
        ShareInfo share = (ShareInfo) created.get().getResult();
        assertTrue(share.mShareUrl, share.mShareUrl.startsWith(servers.cloud.baseUrl()));

        // the link opens the shared folder for anyone
        StringBuilder page = new StringBuilder();
        assertEquals(200, get(share.mShareUrl, page));
        assertTrue(page.toString(), page.toString().contains("Summer"));

        Bound.Answer info = new Bound.Answer();
        shares.getShareInfo("erin", share.mShareId, null, info);
        assertEquals(photos.fid, ((ShareInfo) info.get().getBundle().getParcelable("file")).mFid);
        Bound.Answer listed = new Bound.Answer();
        shares.getShareList("erin", 0, 0, 0, 0, listed);
        ArrayList<ShareInfo> all = ((Bundle) listed.get().getResult()).getParcelableArrayList("files");
        assertEquals(1, all.size());
        assertEquals(share.mShareId, all.get(0).mShareId);

        Bound.Answer deleted = new Bound.Answer();
        shares.deleteShare("erin", share.mShareId, deleted);
        deleted.get();
        assertEquals(404, get(share.mShareUrl, new StringBuilder()));
    }
}
