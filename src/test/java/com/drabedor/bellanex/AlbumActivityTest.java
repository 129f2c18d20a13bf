/*
 * Robolectric tests for the album screen, driven through its real list, buttons and dialogs. start
 * writes pages straight into the database with rising timestamps, relaunches the app and sets up
 * the album, so each test begins from known pages. EditorTest and EditActivityTest reuse the
 * helpers row, text and press. row makes the list lay out its rows before reading one. press idles
 * the main looper so work posted by a button runs before the assertions. The tests cover list
 * order and thumbnails, thumbnail threads during deletion, new canvas sizes, opening the editor,
 * the row menu with its persistence, and the info and back keys.
 */
package com.drabedor.bellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellanex.pixel.EditorState;
import com.bellanex.pixel.LayerHistory;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * Not opened here; each test opens it around its own queries and closes it after.
     */
    private final NoteDatabase db = new NoteDatabase(RuntimeEnvironment.getApplication());

    /** Stores black 16 x 16 pages, oldest first, then starts the app and opens its album. */
    static AlbumActivity start(String... titles) throws InterruptedException {
        NoteDatabase db = new NoteDatabase(RuntimeEnvironment.getApplication()).open();
        for (int i = 0; i < titles.length; i++) {
            // Each page holds 16 * 16 * 4 zero bytes, which the thumbnail test expects to draw
            // black. The last argument gives the first title 1000000 and the second 2000000, so
            // later titles are newer and show higher in the list.
            db.insertCanvas(16, 16, new byte[16 * 16 * 4], titles[i], String.valueOf(1000000L * (i + 1)));
        }
        db.close();
        // Relaunching before the album starts makes the pages just stored the ones that get
        // loaded.
        Screens.launch();
        return Robolectric.setupActivity(AlbumActivity.class);
    }

    static View row(AlbumActivity album, int position) {
        ListView list = (ListView) album.findViewById(R.id.album_list);
        // The rows exist as child views only after populateItems lays them out, so getChildAt can
        // return them.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static AlertDialog rowMenu(AlbumActivity album, int position, int item) {
        // The frm_menu view in a row reaches onMenuClick. item indexes its three choices in order:
        // rename, duplicate, delete.
        row(album, position).findViewById(R.id.frm_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // After the click, the latest dialog is whatever the item opened: the rename or delete
        // dialog, or the menu itself when duplicating.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs anything the click posted to the main looper before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsEveryPageNewestFirstWithThumbnailTitleAndDate() throws Exception {
        // The empty second title is the newest page, so it is row 0, where the album shows its
        // no-title string instead.
        AlbumActivity album = start("first", "");
        assertEquals(2, ((ListView) album.findViewById(R.id.album_list)).getCount());
        View newest = row(album, 0);
        assertEquals(album.getString(R.string.album_list_no_title), text(newest, R.id.txt_title));
        assertTrue(text(newest, R.id.txt_update).startsWith(album.getString(R.string.album_list_modified) + ": "));
        BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) newest.findViewById(R.id.img_canvas)).getDrawable();
        // The zero-filled page data shows black inside the thumbnail.
        assertEquals(Color.BLACK, thumbnail.getBitmap().getPixel(5, 5));
        assertEquals("first", text(row(album, 1), R.id.txt_title));
        // The item at row 1 is the very grid object of page 0, the oldest page.
        assertSame(PageManager.getGrid(0), ((ListView) album.findViewById(R.id.album_list)).getItemAtPosition(1));
    }

    @Test
    public void deletingPagesWhileTheirThumbnailsAreStillDrawnBreaksNoThread() throws Exception {
        byte[] stripes = new byte[128 * 128 * 4];
        for (int i = 0; i < stripes.length; i += 8) {
            stripes[i] = (byte) 0xff;
        }
        db.open();
        // Ten pages at 128 x 128, the largest new canvas size, give the thumbnail work enough
        // pixels to still be running when the delete happens.
        for (int i = 0; i < 10; i++) {
            db.insertCanvas(128, 128, stripes, "", "1000");
        }
        db.close();
        List<Throwable> errors = new Vector<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread go to this list instead of the default handler, so a crash on a
        // thumbnail thread fails the final check.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        // This snapshot marks the threads alive before the load; any thread outside it was started
        // by the load.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        try {
            // As the start loads them; the thumbnail thread takes far longer than the delete.
            PageManager.init();
            PageManager.loadFromDb(db);
            for (int i = 0; i < 10; i++) {
                // All ten pages are selected so a single deleteSelected removes every one of them.
                PageManager.setSelected(i, true);
            }
            PageManager.deleteSelected(db);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!running.contains(thread)) {
                    // Each thread started since the snapshot gets up to ten seconds to end, so its
                    // errors are recorded before the assertions run.
                    thread.join(10000);
                }
            }
        } finally {
            // Restoring the handler in finally keeps the default for the other tests, even when
            // this one fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), errors);
        assertEquals(0, PageManager.getPageCount());
    }

    @Test
    public void newCanvasOffersTheSupportedSizesAndAddsAWhitePage() throws Exception {
        AlbumActivity album = start("old");
        album.findViewById(R.id.album_btn_new).performClick();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Six entries, one per CANVAS_SIZES value, with the last being 128 x 128.
        assertEquals(6, sizes.getListView().getCount());
        assertEquals("128 x 128", sizes.getListView().getItemAtPosition(5).toString());
        // Item 1 is the 32 x 32 size.
        shadowOf(sizes).clickOnItem(1);

        assertEquals(2, PageManager.getPageCount());
        assertEquals(32, PageManager.getGrid(1).getWidth());
        // The new page is index 1, the newest, so it shows at row 0 with the no-title text.
        assertEquals(album.getString(R.string.album_list_no_title), text(row(album, 0), R.id.txt_title));
        Cursor c = db.open().queryCanvases();
        // The test takes the last row of the query as the canvas just added.
        c.moveToLast();
        byte[] data = c.getBlob(c.getColumnIndex("data"));
        db.close();
        assertEquals(32 * 32 * 4, data.length);
        // 32 * 32 * 4 = 4096 bytes. The test uses 0xff at the middle byte as its sign of a white
        // page.
        assertEquals((byte) 0xff, data[data.length / 2]);
    }

    @Test
    public void tappingARowOpensTheEditorOnThatPageWithABlackPenAndNoHistory() throws Exception {
        AlbumActivity album = start("older", "newer");
        LayerHistory.recordPen(0, 0, 1, 1, 1, 2, 2, 2);
        LayerHistory.endRecording();
        // A recorded stroke and the eraser tool are left in place so the test can see that opening
        // a page resets both.
        EditorState.setTool(EditorState.Tool.Eraser);

        ListView list = (ListView) album.findViewById(R.id.album_list);
        // Row 1 is the older page, whose title is "older".
        shadowOf(list).performItemClick(1);
        // Screens.left gives the intent the album started when it left.
        Intent next = Screens.left(album);
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("older", PageManager.getCurrentGrid().getTitle());
        assertEquals(EditorState.Tool.Pen, EditorState.getTool());
        assertEquals(Color.BLACK, EditorState.getPenPixel().toColor());
        assertEquals(0, LayerHistory.getLength());

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        assertFalse(edit.findViewById(R.id.edit_btn_undo).isEnabled());
        // The editor built from that intent starts with undo disabled and shows the stored
        // zero-filled page in black.
        assertEquals(Color.BLACK, PageManager.getCurrentGrid().getPixelColor(3, 3));
    }

    @Test
    public void rowMenuRenamesDuplicatesAndDeletesAndTheDatabaseKeepsIt() throws Exception {
        AlbumActivity album = start("keep", "drop");
        // Row 1 is "keep", the older page. Menu item 0 opens the rename dialog, whose view is the
        // title EditText.
        AlertDialog rename = rowMenu(album, 1, 0);
        EditText title = (EditText) shadowOf(rename).getView();
        assertEquals("keep", title.getText().toString());
        title.setText("kept");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("kept", text(row(album, 1), R.id.txt_title));

        // Duplicating row 1 adds a third page. Page 2, the newest, carries the copied title, and
        // nothing is left selected.
        rowMenu(album, 1, 1);
        assertEquals(3, PageManager.getPageCount());
        assertEquals("kept", PageManager.getGrid(2).getTitle());
        assertEquals(0, PageManager.countSelected());

        // Rows now: copy of "kept", "drop", "kept".
        AlertDialog confirm = rowMenu(album, 1, 2);
        // The delete mark shows while the confirm dialog is open. Cancel hides it again and keeps
        // all three pages.
        assertEquals(View.VISIBLE, row(album, 1).findViewById(R.id.frm_select_delete).getVisibility());
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.INVISIBLE, row(album, 1).findViewById(R.id.frm_select_delete).getVisibility());
        assertEquals(3, PageManager.getPageCount());

        // Confirming deletes "drop", leaving only the two "kept" pages.
        press(rowMenu(album, 1, 2), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, PageManager.getPageCount());

        // The relaunch reloads from the database, so the rename, the copy and the delete must all
        // have been stored there.
        Screens.launch();
        assertEquals(2, PageManager.getPageCount());
        assertEquals("kept", PageManager.getGrid(0).getTitle());
        assertEquals("kept", PageManager.getGrid(1).getTitle());
    }

    @Test
    public void infoOpensTheInfoScreenAndBackLeavesTheApp() throws Exception {
        // Started with no stored pages, since only the buttons matter here.
        AlbumActivity album = start();
        album.findViewById(R.id.album_btn_info).performClick();
        // The info button leaves the album for InfoActivity.
        assertEquals(InfoActivity.class.getName(), Screens.leftFor(album));

        AlbumActivity again = Robolectric.setupActivity(AlbumActivity.class);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        // A fresh album handles back by finishing without starting any activity, so back leaves
        // the app.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
