/* Stand-in for the unserved android-pdf-viewer (com.github.barteksc:android-pdf-viewer): only the members this project calls. */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 查看：load 在后台线程读完流、用 PdfRenderer 按视图宽度渲染每一页，
 * 然后把各页从上到下排列，可以上下滚动。打不开时显示一行提示。
 */
public class PDFView extends ScrollView {
    private final LinearLayout mPages;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.VERTICAL);
        addView(mPages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 从流读取文档（流在 load 之后被读完并关闭） */
    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;
        private boolean annotationRendering;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        /** 是否渲染批注（PdfRenderer 按屏幕显示方式渲染页面，没有单独的批注开关，这里只记下） */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public void load() {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            new Thread(() -> {
                List<Bitmap> pages = stream == null ? null : render(stream, width);
                post(() -> show(pages));
            }, "PDFView-load").start();
        }
    }

    private List<Bitmap> render(InputStream stream, int width) {
        File file = new File(getContext().getCacheDir(), "pdfview_" + System.currentTimeMillis() + ".pdf");
        try {
            try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            List<Bitmap> pages = new ArrayList<>();
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                // This stub renders every page up front into a full-width bitmap and shows them in
                // a plain scroll view with no zoom, unlike the library, which draws parts of pages
                // on demand and supports pinch zoom and double-tap.
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        int height = Math.max(1, width * page.getHeight() / page.getWidth());
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        pages.add(bitmap);
                    }
                }
            }
            return pages;
        } catch (IOException | SecurityException e) {
            // 不是 PDF、读取失败或者需要密码
            e.printStackTrace();
            return null;
        } finally {
            file.delete();
        }
    }

    private void show(List<Bitmap> pages) {
        mPages.removeAllViews();
        // When the document cannot be opened, this stub shows a line of text, unlike the library,
        // which draws nothing and reports the error to the onError listener set on the
        // configurator.
        if (pages == null) {
            TextView tips = new TextView(getContext());
            tips.setText("文档打开失败");
            tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tips.setGravity(Gravity.CENTER);
            mPages.addView(tips, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (Bitmap bitmap : pages) {
            ImageView page = new ImageView(getContext());
            page.setAdjustViewBounds(true);
            page.setImageBitmap(bitmap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = gap;
            mPages.addView(page, lp);
        }
    }
}
