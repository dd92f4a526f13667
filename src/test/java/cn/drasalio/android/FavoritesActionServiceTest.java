package cn.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.drasalio.android.favorites.IFavoritesActionService;
import cn.drasalio.android.file.FileInfo;

import com.drasalio.client.exception.DrasalioException;

import com.jalnedex.host.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActionServiceTest {

    @Rule
    public final Servers servers = Servers.forTest();

    private static List<String> favorites(IFavoritesActionService fav) throws Exception {
        Bound.Answer a = new Bound.Answer();
        fav.listFromFavorites("frank", a);
        ArrayList<FileInfo> rows = a.get().getBundle().getParcelableArrayList("files");
        List<String> names = new ArrayList<>();
        for (FileInfo f : rows) {
            names.add(f.name);
        }
        return names;
    }

    @Test
    public void favorites() throws Exception {
        servers.cloud.addUser("frank", "pw");
        Bound.login("frank", "pw");
        FileInfo plans = Bound.mkdir("frank", 0, "Plans");
        Bound.mkdir("frank", 0, "Other");
        IFavoritesActionService fav = IFavoritesActionService.Stub.asInterface(
                Bound.bind(MidConstants.ACTION_SERV_FAVORITES));

        Bound.Answer added = new Bound.Answer();
        fav.addToFavorites("frank", plans.fid, added);
        added.get();
        assertEquals(List.of("Plans"), favorites(fav));

        Bound.Answer cancelled = new Bound.Answer();
        fav.cancelFromFavorites("frank", plans.fid, cancelled);
        cancelled.get();
        assertEquals(List.of(), favorites(fav));
    }

    @Test
    public void anExpiredSessionIsReportedAsAnError() throws Exception {
        // the server's tokens live 2 s: the session made at login expires soon after
        servers.cloud.setTokenLifetime(2000);
        long issued = System.currentTimeMillis();
        servers.cloud.addUser("gina", "pw");
        Bound.login("gina", "pw");
        Thread.sleep(Math.max(0, issued + 2500 - System.currentTimeMillis()));
        IFavoritesActionService fav = IFavoritesActionService.Stub.asInterface(
                Bound.bind(MidConstants.ACTION_SERV_FAVORITES));

        Bound.Answer list = new Bound.Answer();
        fav.listFromFavorites("gina", list);
        Bound.waitFor(() -> list.done);
        assertFalse("the expired session is answered as a success", list.result.isSuccess());
        assertEquals(DrasalioException.AUTHORIZATION_EXPIRED_CODE,
                ((DrasalioException) list.result.getError()).getErrorCode());
    }
}
