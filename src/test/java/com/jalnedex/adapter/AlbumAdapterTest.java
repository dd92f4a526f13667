package com.jalnedex.adapter;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.jalnedex.R;
import com.jalnedex.entity.SafeboxEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/**
 * The album list in selection mode. No screen in this build turns selection mode on (only screens
 * left out of the build do), so the adapter is bound directly, as a list view would.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anUncheckedRowStaysUncheckedWhenDrawnAgain() {
        File file = new File(app.getFilesDir(), "note.txt");
        SafeboxEntity entity = new SafeboxEntity();
        entity.setItemName(file.getName());
        entity.setItemPath(file.getPath());
        entity.setItemIsCheck(true);
        AlbumAdapter adapter = new AlbumAdapter(app);
        adapter.selectionMode = true;
        adapter.setItems(Collections.singletonList(entity));
        FrameLayout list = new FrameLayout(app);

        View row = adapter.getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.cbSelect)).performClick();
        // the row is drawn again (a scroll or a redraw of the list)
        row = adapter.getView(0, row, list);

        assertFalse("the row is drawn unchecked", ((CheckBox) row.findViewById(R.id.cbSelect)).isChecked());
        assertFalse("the file is not selected", adapter.selectedFiles.contains(file));
    }
}
