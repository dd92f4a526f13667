/*
 * Stand-in for MuPDF's viewer activity (com.artifex.mupdfdemo, not served by Maven Central): not
 * MuPDF's code. A small working PDF viewer: the file given as the intent's data (a path or a
 * file: uri) is shown page under page, each page drawn by the platform's PdfRenderer when it
 * scrolls into view.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MuPDFActivity extends Activity {
    private ParcelFileDescriptor mFd;
    private PdfRenderer mRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String path = uri == null ? null : uri.getPath();
        try {
            mFd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFd);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "Cannot open " + path, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ListView list = new ListView(this);
        list.setBackgroundColor(Color.GRAY);
        list.setDividerHeight(8);
        list.setAdapter(new PageAdapter());
        setContentView(list);
    }

    @Override
    protected void onDestroy() {
        if (mRenderer != null) {
            mRenderer.close();
        }
        if (mFd != null) {
            try {
                mFd.close();
            } catch (IOException e) {
                // ignore
            }
        }
        super.onDestroy();
    }

    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRenderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MuPDFActivity.this);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setAdjustViewBounds(true);
            int width = Math.max(parent.getWidth(), 1);
            PdfRenderer.Page page = mRenderer.openPage(position);
            int height = Math.max(1, width * page.getHeight() / Math.max(page.getWidth(), 1));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            view.setImageBitmap(bitmap);
            return view;
        }
    }
}
