/*
 * Checks what the launcher's logo screen does at start, driven through Screens.launch, which
 * builds the screen and polls for the activity it opens next. The first test seeds a page and a
 * palette color through NoteDatabase, launches twice, and then checks the header counters and what
 * the start loaded into PageManager, PaletteStore, DefaultPalette and LayerHistory. The second
 * test writes an older schema by raw SQL under the same file name, tagged version 4, so that the
 * launch must upgrade it before its page can be listed and edited.
 */
package com.drabedor.bellanex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.bellanex.pixel.DefaultPalette;
import com.bellanex.pixel.LayerHistory;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.PaletteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void firstStartOpensTheTutorialLaterStartsTheAlbumAndEachIsRecorded() throws Exception {
        // The page and color rows must exist before the first launch, because the launch is what
        // loads them into the static stores checked below.
        NoteDatabase db = new NoteDatabase(RuntimeEnvironment.getApplication()).open();
        db.insertCanvas(16, 16, new byte[16 * 16 * 4], "stored", "1000");
        // The red byte is written as the signed byte -56; reading back 200 below shows the loader
        // treats it as unsigned.
        db.insertColorPicker(new byte[] { (byte) 200, 2, 3, (byte) 0xff });
        db.close();

        // Both launches must be counted: the first goes to the tutorial, the second to the album,
        // and startup_count ends at 2.
        assertEquals(TutorialActivity.class.getName(), Screens.launch().getComponent().getClassName());
        assertEquals(AlbumActivity.class.getName(), Screens.launch().getComponent().getClassName());

        // The same NoteDatabase object is reopened after its close; open returns it, so the query
        // can be chained.
        Cursor header = db.open().queryHeader();
        header.moveToFirst();
        assertEquals(2, header.getInt(header.getColumnIndex("startup_count")));
        assertEquals(1, header.getInt(header.getColumnIndex("startup_version_code")));
        db.close();
        // Only the one seeded page and the one seeded color are loaded, with no extra entries.
        assertEquals(1, PageManager.getPageCount());
        assertEquals("stored", PageManager.getGrid(0).getTitle());
        assertEquals(1, PaletteStore.count());
        assertEquals(200, PaletteStore.getColor(0).red);
        assertEquals(0xa8, DefaultPalette.getColor(95).red);
        // The start leaves the layer history empty.
        assertEquals(0, LayerHistory.getLength());
    }

    @Test
    public void startOnAVersionFourDatabaseUpgradesItAndOpensItsPages() throws Exception {
        // The old schema has no title or update columns on canvas, no startup_version_code column
        // and no color picker table, and the version is set to 4 so the next open must upgrade.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("mynote.db", 0, null);
        old.execSQL("CREATE TABLE header (startup_count INTEGER NOT NULL);");
        old.execSQL("CREATE TABLE canvas (_id INTEGER PRIMARY KEY AUTOINCREMENT, size_w INTEGER NOT NULL,"
                + " size_h INTEGER NOT NULL, data BLOB);");
        old.execSQL("CREATE TABLE share (size INTEGER NOT NULL, count INTEGER NOT NULL);");
        // A count of 3 here must read back as 4 below, so the upgrade keeps the row and the launch
        // adds one start.
        old.execSQL("INSERT INTO header (startup_count) VALUES (?);", new Object[] { 3 });
        // The page row gets a size but no data, so its pixels are null.
        old.execSQL("INSERT INTO canvas (size_w, size_h) VALUES (?, ?);", new Object[] { 16, 16 });
        old.setVersion(4);
        old.close();

        assertEquals(AlbumActivity.class.getName(), Screens.launch().getComponent().getClassName());
        AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
        View row = AlbumActivityTest.row(album, 0);
        // With no stored title or update time, the row shows the no-title string and four dashes.
        assertEquals(album.getString(R.string.album_list_no_title), AlbumActivityTest.text(row, R.id.txt_title));
        assertEquals("----", AlbumActivityTest.text(row, R.id.txt_update));

        // A page stored without pixels opens white.
        shadowOf((ListView) album.findViewById(R.id.album_list)).performItemClick(0);
        // The item click finishes the album, and the intent it left with is what opens the editor;
        // (15, 15) is the last cell of the 16 x 16 page.
        Robolectric.buildActivity(EditActivity.class, Screens.left(album)).setup();
        assertEquals(Color.WHITE, PageManager.getCurrentGrid().getPixelColor(15, 15));

        NoteDatabase db = new NoteDatabase(album).open();
        // This insert needs the color picker table, which the version-4 schema lacks, so it passes
        // only if the upgrade created it.
        db.insertColorPicker(new byte[] { 1, 2, 3, 4 });
        Cursor header = db.queryHeader();
        header.moveToFirst();
        assertEquals(4, header.getInt(header.getColumnIndex("startup_count")));
        // After the upgrade the new version-code column reads 1, as it does on a fresh database.
        assertEquals(1, header.getInt(header.getColumnIndex("startup_version_code")));
        db.close();
    }
}
