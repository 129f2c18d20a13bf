/*
 * Keeps the static list of stored canvases and which one is open, and moves pixel data between the
 * database and each canvas's PixelGrid; init must run before any other call. loadFromDb lists
 * every stored canvas with its size, title, dates and raw blob, then renders thumbnails on a
 * background thread; loadCurrentPixels fills the open grid's pixels, saveCurrentPage writes them
 * back, and the selection flags drive bulk delete and duplicate. Stored pixel data is row-major
 * with four bytes per pixel, red, green, blue and an alpha written as 0xff and ignored on read.
 * Each method that uses the database opens it and closes it before returning.
 */
package com.bellanex.pixel;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class PageManager {
    /**
     * Index into pages of the open canvas, or -1 for none; getCurrentId, getCurrentGrid and the
     * save and load methods need a valid index.
     */
    private static int currentIndex;
    private static List<Page> pages;

    public static void init() {
        pages = new ArrayList<PageManager.Page>();
        currentIndex = -1;
    }


    public static void loadFromDb(NoteDatabase db) {
        pages.clear();

        db.open();
        Cursor cursor = db.queryCanvases();

        if (cursor.moveToFirst()) {
            do {
                Page p = new Page();
                p.selected = false;
                // The grid gets its size and metadata here but no pixel array; loadCurrentPixels
                // allocates it for the open page.
                PixelGrid pg = new PixelGrid();
                p.grid = pg;
                p.id = cursor.getInt(cursor.getColumnIndex("_id"));
                int pw = cursor.getInt(cursor.getColumnIndex("size_w"));
                int ph = cursor.getInt(cursor.getColumnIndex("size_h"));
                pg.setSize(pw, ph);
                // The blob is kept on the page only as the source for thumbnails.
                p.data = cursor.getBlob(cursor.getColumnIndex("data"));
                pg.setTitle(cursor.getString(cursor.getColumnIndex("title")));

                String v = cursor.getString(cursor.getColumnIndex("create_date"));
                // A null or empty column leaves the grid's date unset. Otherwise the text is parsed
                // as epoch milliseconds.
                if (v != null && !v.equals("")) {
                    pg.setCreateDate(new Date(Long.parseLong(v)));
                }

                v = cursor.getString(cursor.getColumnIndex("update_date"));
                if (v != null && !v.equals("")) {
                    pg.setUpdateDate(new Date(Long.parseLong(v)));
                }

                pages.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        // サムネイルを生成する
        // The thread walks its own copy of the list, so pages deleted or reloaded meanwhile
        // cannot shift or shorten what it indexes.
        final List<Page> loaded = new ArrayList<Page>(pages);
        final Thread t = new Thread(new Runnable() {
            public void run() {
                int pagesLen = loaded.size();
                // 末尾から作成
                for (int i = 0; i < pagesLen; i++) {
                    final Page p = loaded.get(pagesLen - (i + 1));
                    // Pages without a blob get no thumbnail here; getThumbnail renders lazily for
                    // any page still lacking one.
                    if (p.data != null) {
                        p.thumbnail = renderThumbnail(p.grid.getWidth(), p.grid.getHeight(), p.data);
                    }
                }
            }
        });
        t.start();
    }

    public static void addBlankPage(NoteDatabase db, int pw, int ph) {
        int px;

        Page p = new Page();
        PixelGrid pg = new PixelGrid();
        pg.setSize(pw, ph);
        p.grid = pg;

        // Every byte is 0xff, giving an opaque white canvas of pw * ph pixels at four bytes each.
        byte[] data = new byte[pw * ph * 4];

        px = 0;
        for (int y = 0; y < ph; y++) {
            for (int x = 0; x < pw; x++) {
                data[px++] = (byte)0xff;
                data[px++] = (byte)0xff;
                data[px++] = (byte)0xff;
                data[px++] = (byte)0xff; // α
            }
        }

        long l = System.currentTimeMillis();
        final String createDate = String.valueOf(l);
        pg.setCreateDate(new Date(l));
        pg.setUpdateDate(new Date(l));

        db.open();

        // The row id from the insert becomes the page id; -1 means it failed, and the page is then
        // neither listed nor given a thumbnail.
        int id = db.insertCanvas(pw, ph, data, "", createDate);

        db.close();
        if (id != -1) {
            p.id = id;
            // The thumbnail comes from the local blob, since the page's data field is left null.
            p.thumbnail = renderThumbnail(pw, ph, data);
            pages.add(p);
        }
    }

    private static Bitmap renderThumbnail(int pw, int ph, byte[] data) {
        // Each source pixel becomes a unit-by-unit square on a square bitmap of side thumb_w: 16 *
        // 8, 32 * 4, 64 * 2 and 128 * 1 fill 128, while 48 * 2 and 96 * 1 fill 96. Other widths
        // draw one pixel per square on a 128 bitmap.
        final int THUMB_W = 128;
        int unit;
        int thumb_w;
        switch (pw) {
            case 16:
                unit = 8;
                thumb_w = THUMB_W;
                break;
            case 32:
                unit = 4;
                thumb_w = THUMB_W;
                break;
            case 48:
                unit = 2;
                thumb_w = 96;
                break;
            case 64:
                unit = 2;
                thumb_w = THUMB_W;
                break;
            case 96:
                unit = 1;
                thumb_w = 96;
                break;
            case 128:
                unit = 1;
                thumb_w = THUMB_W;
                break;
            default:
                unit = 1;
                thumb_w = THUMB_W;
                break;
        }

        Bitmap bm = Bitmap.createBitmap(thumb_w, thumb_w, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        Paint pt = new Paint();
        pt.setStyle(Paint.Style.FILL);

        int px = 0;
        int dx = 0, dy = 0;
        for (int y = 0; y < ph; y++) {
            dx = 0;
            for (int x = 0; x < pw; x++) {
                // Masking turns the signed byte back into 0 to 255; after the alpha skip, px
                // points at the next pixel's red.
                int r = data[px++] & 0xff;
                int g = data[px++] & 0xff;
                int b = data[px++] & 0xff;
                px++; // α
                pt.setColor(Color.rgb(r, g, b));

                // ランレングス圧縮
                int len = 0;
                // Counts how many following pixels in the row share this colour so a run is drawn
                // as one rectangle; with unit 4 and a row A A A B, A gives len 2 and a 12-wide
                // rectangle, then B a 4-wide one.
                for (int x2 = x + (len + 1); x2 < pw; x2++) {
                    int r2 = data[px + (len * 4)] & 0xff;
                    int g2 = data[px + (len * 4) + 1] & 0xff;
                    int b2 = data[px + (len * 4) + 2] & 0xff;
                    if (r2 == r && g2 == g && b2 == b) {
                        len++;
                    } else {
                        break;
                    }
                }

                // 長方形の幅はランレングス＋1の長さ
                int w = unit + (unit * len);

                cv.drawRect(dx, dy, dx + w, dy + unit, pt);
                dx += w;
                // Skips the run's pixels in the blob and in x so the outer loop resumes at the
                // first differing pixel.
                px += (len * 4);
                x += len;
            }
            dy += unit;
        }
        return bm;
    }

    public static void setCurrentIndex(int pageIndex) {
        // Not range-checked; -1 means no page is open.
        currentIndex = pageIndex;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static int getCurrentId() {
        return pages.get(currentIndex).id;
    }

    public static int getPageCount() {
        return pages.size();
    }

    public static PixelGrid getCurrentGrid() {
        return pages.get(currentIndex).grid;
    }

    public static PixelGrid getGrid(int index) {
        return pages.get(index).grid;
    }

    public static void updateTitle(NoteDatabase db) {
        PixelGrid g = getCurrentGrid();
        db.open();
        db.updateCanvasTitle(getCurrentId(), g.getTitle());
        db.close();
    }

    public static Bitmap getThumbnail(int index) {
        Page p = pages.get(index);
        // Renders on first request when the background pass has not yet done so; a page with no
        // blob and no thumbnail returns null.
        if (p.thumbnail == null && p.data != null) {
            p.thumbnail = renderThumbnail(p.grid.getWidth(), p.grid.getHeight(), p.data);
        }
        return p.thumbnail;
    }

    public static void releaseCurrent() {
        if (currentIndex != -1) {
            PixelGrid g = getCurrentGrid();
            // Drops the grid's pixel array, so the page must be loaded again with
            // loadCurrentPixels before its pixels are read.
            g.releasePixels();
        }
    }

    public static void saveCurrentPage(NoteDatabase db) {
        PixelGrid g = getCurrentGrid();
        // Nothing is written or rendered when the grid is unchanged.
        if (g.isModified()) {
            int pw = g.getWidth();
            int ph = g.getHeight();
            byte[] data = new byte[pw * ph * 4];
            int p = 0;
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) {
                    Pixel pxl = g.getPixel(x, y);
                    data[p++] = (byte)(pxl.red & 0xff);
                    data[p++] = (byte)(pxl.green & 0xff);
                    data[p++] = (byte)(pxl.blue & 0xff);
                    data[p++] = (byte)0xff; // α
                }
            }

            long l = System.currentTimeMillis();
            final String updateDate = String.valueOf(l);
            // The update date is stored as epoch milliseconds in text, the form loadFromDb parses.
            g.setUpdateDate(new Date(l));

            db.open();
            db.updateCanvasData(getCurrentId(), data, updateDate);
            db.close();

            // サムネイル更新
            Page cur = pages.get(currentIndex);
            // The thumbnail is rebuilt from the new bytes; the page's data field is left as it
            // was.
            cur.thumbnail = renderThumbnail(pw, ph, data);
        }
    }

    public static void loadCurrentPixels(NoteDatabase db) {
        Page p = pages.get(currentIndex);
        PixelGrid g = p.grid;
        int w = g.getWidth();
        int h = g.getHeight();
        int pos = 0;
        db.open();
        Cursor c = db.queryCanvas(p.id);

        if (c.moveToFirst()) {
            do {
                // Each returned row resets the pixels to white before filling them, so a null blob
                // leaves a white canvas.
                g.releasePixels();
                g.allocatePixels();

                byte[] data = c.getBlob(c.getColumnIndex("data"));
                if (data != null) {
                    pos = 0;
                    // The blob must hold at least w * h * 4 bytes. setPixel marks the grid
                    // modified, so after a load isModified reports true until setModified(false)
                    // is called.
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            int r = data[pos++] & 0xff;
                            int gr = data[pos++] & 0xff;
                            int b = data[pos++] & 0xff;
                            pos++; // α
                            g.setPixel(x, y, r, gr, b);
                        }
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
    }

    public static void setSelected(int index, boolean isSelect) {
        pages.get(index).selected = isSelect;
    }

    public static boolean isSelected(int index) {
        return pages.get(index).selected;
    }

    public static void clearSelection() {
        for (Page p : pages) {
            p.selected = false;
        }
    }

    public static int countSelected() {
        int selected = 0;
        for (Page p : pages) {
            if (p.selected) selected++;
        }
        return selected;
    }

    public static void deleteSelected(NoteDatabase db) {
        db.open();
        for (Page p : pages) {
            if (p.selected) {
                db.deleteCanvas(p.id);
            }
        }
        db.close();

        // Removes from the end so each removal leaves the indices still to be checked unchanged;
        // currentIndex is reset afterwards because positions have shifted.
        int len = pages.size();
        for (int i = 0; i < len; i++) {
            int index = len - (i + 1);
            if (isSelected(index)) {
                Page p = pages.get(index);
                p.grid.releasePixels();
                pages.remove(index);
            }
        }
        currentIndex = -1;
    }

    public static void duplicateSelected(NoteDatabase db) {
        // 選択状態を取得してから複製
        List<Integer> targetIds = new ArrayList<Integer>();
        // One timestamp is shared by every copy made in this call, as both its create and update
        // date.
        long time = System.currentTimeMillis();
        for (Page p : pages) {
            if (p.selected) {
                targetIds.add(p.id);
            }
        }

        db.open();
        for (int tid : targetIds) {
            Cursor c = db.queryCanvas(tid);
            if (c.moveToFirst()) {
                Page p = new Page();
                p.selected = false;
                PixelGrid g = new PixelGrid();
                p.grid = g;

                int pw = c.getInt(c.getColumnIndex("size_w"));
                int ph = c.getInt(c.getColumnIndex("size_h"));
                byte[] data = c.getBlob(c.getColumnIndex("data"));
                String title = c.getString(c.getColumnIndex("title"));

                String createDate = String.valueOf(time);
                g.setCreateDate(new Date(time));
                g.setUpdateDate(new Date(time));

                // The copy gets a new row with the source's size, pixels and title; the id is -1
                // when the insert fails.
                p.id = db.insertCanvas(pw, ph, data, title, createDate);

                g.setSize(pw, ph);
                g.setTitle(title);
                // The thumbnail is built now because the copy's data field stays null. A source
                // without a blob gives none, and the copy is listed only when the insert succeeded.
                if (data != null) {
                    p.thumbnail = renderThumbnail(pw, ph, data);
                }
                if (p.id != -1) {
                    pages.add(p);
                }
            }
            c.close();
        }
        db.close();
        currentIndex = -1;
    }

    /**
     * One canvas entry; data holds the raw blob only for pages listed by loadFromDb.
     */
    private static class Page {
        public PixelGrid grid;
        public byte[] data = null;
        public Bitmap thumbnail = null;
        public int id;
        public boolean selected;
    }
}
