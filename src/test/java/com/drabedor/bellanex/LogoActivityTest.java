package com.drabedor.bellanex;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.bellanex.pixel.DefaultPalette;
import com.bellanex.pixel.LayerHistory;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.PaletteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void firstStartOpensTheTutorialLaterStartsTheAlbumAndEachIsRecorded() throws Exception {
        NoteDatabase db = new NoteDatabase(RuntimeEnvironment.getApplication()).open();
        db.insertCanvas(16, 16, new byte[16 * 16 * 4], "stored", "1000");
        db.insertColorPicker(new byte[] { 1, 2, 3, (byte) 0xff });
        db.close();

        assertEquals(TutorialActivity.class.getName(), Screens.launch().getComponent().getClassName());
        assertEquals(AlbumActivity.class.getName(), Screens.launch().getComponent().getClassName());

        Cursor header = db.open().queryHeader();
        header.moveToFirst();
        assertEquals(2, header.getInt(header.getColumnIndex("startup_count")));
        assertEquals(1, header.getInt(header.getColumnIndex("startup_version_code")));
        db.close();
        assertEquals(1, PageManager.getPageCount());
        assertEquals("stored", PageManager.getGrid(0).getTitle());
        assertEquals(1, PaletteStore.count());
        assertEquals(3, PaletteStore.getColor(0).blue);
        assertEquals(0xa8, DefaultPalette.getColor(95).red);
        assertEquals(0, LayerHistory.getLength());
    }
}
