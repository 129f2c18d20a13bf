/*
 * Keeps an in-memory list of saved colours that mirrors the colorpicker table, with each entry
 * holding its row id next to its colour. init() must run before anything else, since the list is
 * null until then. load, add and remove each open and close the database themselves. A position is
 * an index into the list, following load order and then append order.
 */
package com.bellanex.pixel;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PaletteStore {

    private static class PaletteEntry {
        public int id;
        public Pixel color;
    }
    private static List<PaletteEntry> entries = null;

    public static void init() {
        entries = new ArrayList<PaletteEntry>();
    }

    /**
     * Replaces the list with every stored row. Masking with 0xff turns each signed byte into
     * 0–255, so a stored byte of -1 becomes 255. The fourth byte is not read.
     */
    public static void load(NoteDatabase db) {
        entries.clear();

        db.open();

        Cursor cur = db.queryColorPicker();

        if (cur.moveToFirst()) {
            do {
                PaletteEntry item = new PaletteEntry();
                item.color = new Pixel();

                item.id = cur.getInt(cur.getColumnIndex("_id"));
                byte[] bytes = cur.getBlob(cur.getColumnIndex("data"));

                int r = bytes[0] & 0xff;
                int g = bytes[1] & 0xff;
                int b = bytes[2] & 0xff;

                item.color.setRgb(r, g, b);
                entries.add(item);

            } while (cur.moveToNext());
        }
        cur.close();

        db.close();
    }

    /**
     * The row is deleted by its stored id before the list entry goes, so position must be a valid
     * index, or get throws before the database is touched.
     */
    public static void remove(NoteDatabase db, int position) {
        db.open();
        db.deleteColorPicker(entries.get(position).id);
        db.close();

        entries.remove(position);
    }

    public static void add(NoteDatabase db, int r, int g, int b) {
        PaletteEntry entry = new PaletteEntry();
        entry.color = new Pixel();
        entry.color.setRgb(r, g, b);
        byte[] color = new byte[] {
                (byte) (r & 0xff),
                (byte) (g & 0xff),
                (byte) (b & 0xff),
                (byte) 0xff
        };

        db.open();
        entry.id = db.insertColorPicker(color);
        db.close();
        // A failed insert returns -1, and the colour is then kept out of the list so that list and
        // table stay matched.
        if (entry.id != -1) {
            entries.add(entry);
        }
    }

    public static Pixel getColor(int position) {
        return entries.get(position).color;
    }

    public static int count() { return entries.size(); }
}
