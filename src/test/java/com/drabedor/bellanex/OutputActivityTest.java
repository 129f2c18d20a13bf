/*
 * Drives the export screen that the editor opens from its menu, using the editor helpers of
 * EditorTest to paint one cell first. The helpers keep the live screen in two fields, read its
 * buttons, and after leaving read back the share table row that holds the chosen size and count.
 * Saved and shared images are found through the newest MediaStore insert recorded by the shadow
 * content resolver and read back as PNG. Tests cover how the size buttons are labelled and
 * toggled, the saved file's size, folder and pixels, a save that fails, and the share chooser with
 * its temporary file being deleted.
 */
package com.drabedor.bellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;

import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OutputActivityTest extends EditorTest {

    /**
     * Set by show and read by the other helpers, so each helper acts on the most recently shown
     * export screen.
     */
    private ActivityController<OutputActivity> exportController;
    private OutputActivity output;

    /** Paints the top-left cell of a new 16 x 16 page black and shares it from the editor's menu. */
    private void export() throws InterruptedException {
        open();
        tap(0, 0);
        menu(3);
        // The editor runs through to destroy before Screens.left reads the intent it finished
        // with, which then opens the export screen.
        controller.pause().stop().destroy();
        show(Screens.left(edit));
    }

    private void show(Intent intent) {
        exportController = Robolectric.buildActivity(OutputActivity.class, intent).setup();
        output = exportController.get();
    }

    private Button button(int id) {
        return (Button) output.findViewById(id);
    }

    /** Leaves the export screen, which must open the editor, and returns the stored size and count. */
    private int[] leave() {
        // Leaving must go to the editor; the export screen is destroyed before the share row is
        // read.
        assertEquals(EditActivity.class.getName(), Screens.leftFor(output));
        exportController.pause().stop().destroy();
        Cursor share = new NoteDatabase(output).open().queryShare();
        // Fails unless the share table has a row; only its first row is returned.
        assertTrue(share.moveToFirst());
        return new int[] { share.getInt(share.getColumnIndex("size")), share.getInt(share.getColumnIndex("count")) };
    }

    /** The PNG behind the newest image row that the export gave to MediaStore. */
    private File lastExported() {
        ShadowContentResolver resolver = shadowOf(output.getContentResolver());
        // The last insert statement is the newest export, and its DATA column holds the written
        // file's path.
        String path = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1)
                .getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA);
        return new File(path);
    }

    /** Reads the file as a PNG image. */
    private static Bitmap png(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A PNG signature begins with one non-text byte followed by the letters PNG, so bytes 1 to
        // 3 must spell them.
        assertEquals("PNG", new String(bytes, 1, 3, StandardCharsets.US_ASCII));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void sizeButtonsReadThePageWidthAndTheChoiceAndCountComeBackOnReturnOrBack() throws Exception {
        export();
        // The labels follow the 16-cell page width: 16 times 16 is 256, 16 times 8 is 128, and 16
        // times 1 is 16.
        assertEquals("256px", button(R.id.output_btn_large).getText().toString());
        assertEquals("128px", button(R.id.output_btn_medium).getText().toString());
        assertEquals("16px", button(R.id.output_btn_small).getText().toString());
        // The button of the selected size is disabled; medium starts selected.
        assertFalse(button(R.id.output_btn_medium).isEnabled());
        button(R.id.output_btn_large).performClick();
        assertFalse(button(R.id.output_btn_large).isEnabled());
        assertTrue(button(R.id.output_btn_medium).isEnabled());
        output.findViewById(R.id.output_btn_save).performClick();
        button(R.id.output_btn_return).performClick();
        // Choosing large stores size 2 when leaving through the return button.
        assertEquals(2, leave()[0]);

        // The stored count of one comes back, so a second export resets it as the back key leaves.
        show(new Intent(output, OutputActivity.class));
        // The new screen restores the stored size, so large starts out already selected.
        assertFalse(button(R.id.output_btn_large).isEnabled());
        output.findViewById(R.id.output_btn_save).performClick();
        button(R.id.output_btn_small).performClick();
        output.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        int[] stored = leave();
        // Choosing small stores size 0.
        assertEquals(0, stored[0]);
        assertEquals(0, stored[1]);
        assertEquals(0, PageManager.getCurrentIndex());
    }

    @Test
    public void saveWritesASquarePngOfTheChosenSizeAndShowsItsPath() throws Exception {
        export();
        button(R.id.output_btn_large).performClick();
        output.findViewById(R.id.output_btn_save).performClick();
        // The dialog message gives the saved path after its first CRLF, and adding 2 skips those
        // two characters.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        File saved = new File(message.substring(message.indexOf("\r\n") + 2));
        assertEquals("8bitPainter", saved.getParentFile().getName());
        assertEquals(lastExported(), saved);

        Bitmap png = png(saved);
        // At 256 pixels each of the 16 cells is 16 pixels wide, so the black cell (0, 0) covers
        // pixels 0 to 15, and pixel 16 begins the white cell next to it.
        assertEquals(256, png.getWidth());
        assertEquals(256, png.getHeight());
        assertEquals(Color.BLACK, png.getPixel(15, 15));
        assertEquals(Color.WHITE, png.getPixel(16, 15));

        // With a file where the folder was, the save fails: a toast, and no dialog with a path.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        File folder = saved.getParentFile();
        // Moves the folder aside and puts a plain file at its path; the test fails if either step
        // fails.
        assertTrue(folder.renameTo(new File(folder.getPath() + ".old")) && folder.createNewFile());
        try {
            output.findViewById(R.id.output_btn_save).performClick();
        } finally {
            folder.delete();
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one dismissed above, so it not showing means the failed
        // save opened no new dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void shareSendsTheExportedPngThroughAChooserAndTheTempFolderIsClearedOnLeavingAndStart() throws Exception {
        export();
        output.findViewById(R.id.output_btn_share).performClick();
        Intent chooser = shadowOf(output).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(output.getString(R.string.output_share_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared image goes in a folder named tmp and is 128 pixels wide, the medium size
        // selected when the screen opens.
        File shared = lastExported();
        assertEquals("tmp", shared.getParentFile().getName());
        assertEquals(128, png(shared).getWidth());

        button(R.id.output_btn_return).performClick();
        leave();
        // Leaving the export screen deletes the shared file.
        assertFalse(shared.exists());

        show(new Intent(output, OutputActivity.class));
        output.findViewById(R.id.output_btn_share).performClick();
        assertTrue(lastExported().exists());
        // A new share writes a new temporary file, and a launch of the app deletes it too.
        Screens.launch();
        assertFalse(lastExported().exists());
    }
}
