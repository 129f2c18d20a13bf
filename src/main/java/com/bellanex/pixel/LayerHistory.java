/*
 * Keeps a static undo history of EditRecord entries for the current page, grouped into numbered
 * steps, and reset must run first since it creates the list. recordSnapshot, recordClear and
 * recordPaintAll act only when no step is open, while recordPen opens one if needed and also adds
 * to an open one; opening a step first drops every record whose step is at or past the position.
 * endRecording closes the step and advances the position, stepBack and stepForward move it within
 * the recorded steps, and undo and redo refresh the latest record's arrays from the grid while a
 * step is open.
 */
package com.bellanex.pixel;

import java.util.ArrayList;
import java.util.List;

public class LayerHistory {
    /**
     * Step number given to new records, and the boundary at or above which records are dropped
     * when a step opens.
     */
    private static int position;
    public static List<EditRecord> layers;
    /**
     * True from the first record call of a step until endRecording; while true, pen records join
     * the same step.
     */
    private static boolean recording;

    public static void reset() {
        layers = new ArrayList<EditRecord>();
        clear();
    }

    public static void recordSnapshot(int srcOffsetX, int srcOffsetY) {
        if (!recording) {
            recording = true;
            // 今の位置以降（やり直し履歴）が存在すれば、全部捨てる
            int len = layers.size();
            // Walks from the end so removing an element never shifts one not yet visited; with 5
            // records, index 4 is checked first.
            for (int i = 0; i < len; i++) {
                int ri = len - (i + 1);
                EditRecord r = layers.get(ri);
                if (r.index >= position) {
                    layers.remove(ri);
                }
            }

            PixelGrid g = PageManager.getCurrentGrid();
            int w = g.getWidth();
            int h = g.getHeight();
            EditRecord rec = new EditRecord(w * h, position);
            len = w * h;
            int p = 0;
            Pixel[] buff = new Pixel[len];
            for (int i = 0; i < len; i++) {
                buff[i] = new Pixel();
            }

            // The before value of (x, y) is the pixel at (x + srcOffsetX, y + srcOffsetY), white
            // when outside; with offset (1, 0) and width 4, x = 0 takes pixel 1 and x = 3 is
            // white.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (g.isInBounds(x + srcOffsetX, y + srcOffsetY)) {
                        Pixel px = g.getPixel(x + srcOffsetX, y + srcOffsetY);
                        buff[p++].setRgb(px.red, px.green, px.blue);
                    } else {
                        buff[p++].setWhite();
                    }
                }
            }

            p = 0;
            // The after value is the grid's pixel at the same position, so both arrays are
            // row-major with w * h entries.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    Pixel px = g.getPixel(x, y);
                    rec.setBeforeAndAfter(p,
                            buff[p].red, buff[p].green, buff[p].blue,
                            px.red, px.green, px.blue);
                    p++;
                }
            }
            layers.add(rec);
        }
    }

    // x, y, before_rgb, after_rgb
    public static void recordPen(int pointX, int pointY,
                                 int beforeRed, int beforeGreen, int beforeBlue,
                                 int afterRed, int afterGreen, int afterBlue) {
        // 記録
        EditRecord t = new EditRecord(position, pointX, pointY,
                afterRed, afterGreen, afterBlue, beforeRed, beforeGreen, beforeBlue);
        if (!recording) {
            recording = true;
            // 今の位置以降（やり直し履歴）が存在すれば、全部捨てる
            int len = layers.size();
            for (int i = 0; i < len; i++) {
                int ri = len - (i + 1);
                EditRecord r = layers.get(ri);
                if (r.index >= position) {
                    layers.remove(ri);
                }
            }
        }
        // 同じ位置・同じ座標の記録があれば追加しない
        int len = layers.size();
        for (int i = 0; i < len; i++) {
            EditRecord r = layers.get(len - (i + 1));
            if (r.index == position &&
                    r.pointX == pointX && r.pointY == pointY) {
                return;
            }
        }
        layers.add(t);
    }

    private static void applyToLatest(boolean isRedo) {
        // Only while a step is open; the latest record must have before and after arrays, as made
        // by recordSnapshot or recordPaintAll.
        if (recording) {
            EditRecord r = layers.get(layers.size() - 1);
            int p = 0;
            PixelGrid g = PageManager.getCurrentGrid();
            int w = g.getWidth();
            int h = g.getHeight();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    Pixel px = g.getPixel(x, y);
                    if (isRedo) {
                        r.setAfter(p++, px.red, px.green, px.blue);
                    } else {
                        r.setBefore(p++, px.red, px.green, px.blue);
                    }
                }
            }
        }
    }

    public static void clear() {
        layers.clear();
        position = 0;   // リセット
        recording = false;
    }

    public static void recordClear() {
        // 今の位置以降（やり直し履歴）が存在すれば、全部捨てる
        if (!recording) {
            recording = true;
            int len = layers.size();
            for (int i = 0; i < len; i++) {
                int ri = len - (i + 1);
                EditRecord r = layers.get(ri);
                if (r.index >= position) {
                    layers.remove(ri);
                }
            }

            PixelGrid g = PageManager.getCurrentGrid();
            int w = g.getWidth();
            int h = g.getHeight();
            // Base colour is white; every current pixel is copied row-major into the saved arrays.
            EditRecord rec = new EditRecord(w * h, position, 0xff, 0xff, 0xff);
            int p = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    Pixel px = g.getPixel(x, y);
                    rec.setSaved(p++, px.red, px.green, px.blue);
                }
            }
            layers.add(rec);
        }
    }

    public static void recordPaintAll() {
        // 今の位置以降（やり直し履歴）が存在すれば、全部捨てる
        if (!recording) {
            recording = true;
            int len = layers.size();
            for (int i = 0; i < len; i++) {
                int ri = len - (i + 1);
                EditRecord r = layers.get(ri);
                if (r.index >= position) {
                    layers.remove(ri);
                }
            }
            PixelGrid g = PageManager.getCurrentGrid();
            int w = g.getWidth();
            int h = g.getHeight();
            // Before and after arrays are allocated but left at zero here.
            EditRecord rec = new EditRecord(w * h, position);
            layers.add(rec);
        }
    }

    public static void redo() {
        applyToLatest(true);
    }

    public static void undo() {
        applyToLatest(false);
    }

    public static int getPosition() {
        return position;
    }

    public static int getLength() {
        // Records are appended with the current position after higher steps are dropped, so the
        // last holds the highest step; steps 0, 0, 1 give 2.
        return (layers.size() > 0) ? 1 + layers.get(layers.size() - 1).index : 0;
    }

    public static void stepBack() {
        if (position > 0) {
            position--;
        }
    }

    public static void stepForward() {
        // Position may reach the length, which is the slot for the next new step.
        if (position < getLength()) {
            position++;
        }
    }

    public static void endRecording() {
        if (recording) {
            recording = false;
            // A step that ended at position 2 leaves position 3 for the next step.
            position++;
        }
    }
}
