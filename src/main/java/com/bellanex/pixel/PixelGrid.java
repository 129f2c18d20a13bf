/*
 * Holds one canvas: its size, title, dates, a modified flag and a row-major array of Pixel objects
 * indexed as width * y + x. setSize and then allocatePixels must run before any pixel is read or
 * written, and releasePixels drops the array again. setPixel and the whole-grid edits set the
 * modified flag; shift and flipHorizontal copy into a buffer before writing back, and
 * findMostCommonPixel picks a dominant colour from per-row counts.
 */
package com.bellanex.pixel;

import android.graphics.Color;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class PixelGrid {
    private int width;
    private int height;
    private String title = null;
    private Date createDate = null;
    private Date updateDate = null;
    private boolean modified = false;
    private Pixel[] pixels = null;

    public void setSize(int pw, int ph) {
        this.width = pw;
        this.height = ph;
    }

    public void setPixel(int x, int y, int r, int g, int b) {
        if (isInBounds(x, y)) {
            // Out-of-range coordinates are ignored here; getPixel has no such check.
            int index = width * y + x;
            Pixel p = pixels[index];
            p.setRgb(r, g, b);
            modified = true;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreateDate(Date date) {
        createDate = date;
    }

    public void setModified(boolean b) {
        modified = b;
    }

    public boolean isModified() {
        return modified;
    }

    public int getWidth() {
        return width;
    }

    public int getPixelColor(int x, int y) {
        Pixel p = getPixel(x, y);
        return Color.rgb(p.red, p.green, p.blue);
    }

    public void setUpdateDate(Date date) {
        updateDate = date;
    }

    public boolean pixelMatches(int x, int y, int r, int g, int b) {
        Pixel p = getPixel(x, y);
        return p.matches(r, g, b);
    }

    public int getHeight() {
        return height;
    }

    public Pixel getPixel(int x, int y) {
        // Callers must keep x and y in range; with width 4, (4, 0) reads index 4, which is (0, 1).
        int index = width * y + x;
        return pixels[index];
    }

    public void allocatePixels() {
        int len = width * height;
        pixels = new Pixel[len];
        for (int i = 0; i < len; i++) {
            pixels[i] = new Pixel();
        }
    }

    public boolean isInBounds(int x, int y) {
        return (x >= 0 && y >= 0 && width > x && height > y);
    }

    public void releasePixels() {
        pixels = null;
    }

    /**
     * Moves the image so each (x, y) takes the pixel from (x + dx, y + dy), white where that is
     * outside; with dx = 1 on width 4, column 0 takes column 1 and column 3 turns white.
     */
    public void shift(int dx, int dy) {
        int len = height * width;
        int px = 0;
        Pixel[] buff = new Pixel[len];

        for (int i = 0; i < len; i++) {
            buff[i] = new Pixel();
        }

        // コピー
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isInBounds(x + dx, y + dy)) {
                    Pixel px1 = getPixel(x + dx, y + dy);
                    buff[px++].setRgb(px1.red, px1.green, px1.blue);
                } else {
                    buff[px++].setWhite();
                }
            }
        }

        px = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Pixel p = buff[px++];
                setPixel(x, y, p.red, p.green, p.blue);
            }
        }
        modified = true;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void flipHorizontal() {
        int len = height * width;
        int px = 0;
        Pixel[] buff = new Pixel[len];

        for (int i = 0; i < len; i++) {
            buff[i] = new Pixel();
        }

        // コピー
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Column x takes column width - 1 - x, so on width 4 columns 0 and 3 swap, and 1
                // and 2 swap.
                Pixel px1 = getPixel(width - (x + 1), y);
                buff[px++].setRgb(px1.red, px1.green, px1.blue);
            }
        }

        px = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Pixel p = buff[px++];
                setPixel(x, y, p.red, p.green, p.blue);
            }
        }
        modified = true;
    }

    public void clearToWhite() {
        for (Pixel p : pixels) {
            p.setWhite();
        }
        modified = true;
    }

    /**
     * Counts each colour's occurrences per row, adjacent or not. In each row every colour tied for
     * that row's highest count adds its count to a running total in max_list; the largest total
     * wins if it reaches half the pixels, otherwise null. On 4 x 2 with row 0 red, red, red, blue
     * and row 1 red, red, blue, blue, red totals 5 and blue 2, half is 4, so red is returned. An
     * empty grid gives null.
     */
    public Pixel findMostCommonPixel() {
        List<ColorRun> lines = new ArrayList<ColorRun>();
        List<ColorRun> max_list = new ArrayList<ColorRun>();
        int px = 0;

        for (int y = 0; y < height; y++) {
            // Per-row tallies restart each row, while max_list keeps its totals across rows.
            lines.clear();
            for (int x = 0; x < width; x++) {
                boolean match_x = false;
                Pixel p = pixels[px++];

                for (ColorRun f : lines) {
                    if (p.matches(f.color.red, f.color.green, f.color.blue)) {
                        f.count++;
                        match_x = true;
                        break;
                    }
                }
                if (!match_x) {
                    lines.add(new ColorRun(1, p.red, p.green, p.blue));
                }
            }
            // 横の中で一番長いやつのリストを求める
            int max_x = 0;
            for (ColorRun f : lines) {
                max_x = (max_x < f.count) ? f.count : max_x;
            }
            // 一行で一番長い連結
            for (ColorRun f : lines) {
                if (f.count == max_x) {
                    boolean match_x = false;
                    for (ColorRun c : max_list) {
                        if (c.color.matches(f.color.red, f.color.green, f.color.blue)) {
                            c.count += f.count;
                            match_x = true;
                            break;
                        }
                    }
                    if (!match_x) {
                        max_list.add(new ColorRun(f.count, f.color.red, f.color.green, f.color.blue));
                    }
                }
            }
        }

        // 一番長いやつを探す
        int max_c = 0;
        for (ColorRun f : max_list) {
            max_c = (max_c < f.count) ? f.count : max_c;
        }

        // 半分以上なら一番長いやつを返す
        int half = height * width / 2;
        if (half <= max_c) {
            Pixel ret = new Pixel();
            // With ties, the colour that entered max_list first is returned.
            for (ColorRun f : max_list) {
                if (max_c == f.count) {
                    ret.setRgb(f.color.red, f.color.green, f.color.blue);
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * A colour with a count, used both for per-row tallies and for the running totals.
     */
    private class ColorRun { // 同じ色の連結
        public int count = 0; // 同じ色の点数
        public Pixel color = new Pixel(); // 色情報

        public ColorRun() {
        }

        public ColorRun(int p_count, int p_red, int p_green, int p_blue) {
            count = p_count;
            color = new Pixel(p_red, p_green, p_blue);
        }
    }
}
