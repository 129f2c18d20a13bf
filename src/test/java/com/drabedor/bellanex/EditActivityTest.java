/*
 * Robolectric tests of the pixel editor, built on EditorTest, which opens a new white 16 x 16 page
 * and touches the canvas at cell centres. Each test drives tools, toolbar buttons, the menu and
 * the palette through the real views. It then checks the current grid's pixels, EditorState and
 * the undo and redo buttons, undoing wherever an action should be undoable. Local helpers draw the
 * canvas into a bitmap to look for grid lines, read the pen colour, send raw touches through the
 * window and reach palette swatches. The last test leaves and reopens the editor, then relaunches
 * the app, to show that pages are saved and read back.
 */
package com.drabedor.bellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellanex.pixel.DefaultPalette;
import com.bellanex.pixel.EditorState;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.PaletteStore;
import com.drabedor.bellanex.view.CanvasSurfaceView;
import com.drabedor.bellanex.view.PixelCanvas;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest extends EditorTest {

    /** The canvas as its surface shows it, on a grey background. */
    private Bitmap drawn() {
        // The bitmap matches the surface's size, and the static PixelCanvas.draw paints into it
        // with a grey background, so drawn pixels can be read without a screen.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCanvas.draw(new Canvas(bitmap), Color.GRAY);
        return bitmap;
    }

    /** Whether the drawn canvas shows the thick grid line between the eighth and ninth columns. */
    private boolean gridShown() {
        // x is halfway between the centres of columns 7 and 8, on their shared border, at the
        // height of row 5's centre. A black pixel there means the grid line is drawn.
        int x = (int) (point(7, 5)[0] + point(8, 5)[0]) / 2;
        return drawn().getPixel(x, (int) point(7, 5)[1]) == Color.BLACK;
    }

    private static int pen() {
        return EditorState.getPenPixel().toColor();
    }

    private void touchAt(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time share one instant. A meta state of 0 means no modifier keys are
        // held.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private View swatch(int index) {
        // Each swatch is the first child of one cell in the edit-colour container, and index
        // counts those cells.
        return ((ViewGroup) ((ViewGroup) view(R.id.edit_view_palette_edit_color)).getChildAt(index)).getChildAt(0);
    }

    private void assertClosedWithPen(int colour) {
        // The palette counts as properly closed only when the pen colour, the colour preview and
        // the hidden background all agree.
        assertEquals(colour, pen());
        assertEquals(colour, ((ColorDrawable) view(R.id.edit_view_palette_color).getBackground()).getColor());
        assertFalse(EditorState.isPaletteVisible());
        assertEquals(View.GONE, view(R.id.edit_view_palette_bg).getVisibility());
    }

    @Test
    public void penTapPaintsACellAndADragPaintsALineBothUndoable() throws Exception {
        open();
        // A tap paints just its own cell; the neighbour at (4, 4) stays white.
        tap(3, 4);
        assertEquals(Color.BLACK, pixel(3, 4));
        assertEquals(Color.WHITE, pixel(4, 4));
        // The drag paints every cell from column 2 to column 9 on row 10, and column 10 beyond the
        // end stays white.
        drag(2, 10, 9, 10);
        for (int col = 2; col <= 9; col++) {
            assertEquals(Color.BLACK, pixel(col, 10));
        }
        assertEquals(Color.WHITE, pixel(10, 10));

        // Each undo reverts one whole stroke: first the line, then the single tap.
        click(R.id.edit_btn_undo);
        assertEquals(Color.WHITE, pixel(5, 10));
        assertEquals(Color.BLACK, pixel(3, 4));
        click(R.id.edit_btn_undo);
        assertEquals(Color.WHITE, pixel(3, 4));
    }

    @Test
    public void aTouchOnATallPageFindsTheRowUnderIt() {
        PageManager.init();
        PageManager.addBlankPage(new NoteDatabase(RuntimeEnvironment.getApplication()), 16, 32);
        PageManager.setCurrentIndex(0);
        // A 16 x 32 page, twice as tall as it is wide, with its pixels allocated so pixelAt has
        // cells to return.
        PageManager.getCurrentGrid().allocatePixels();
        // A 340 x 1000 view gives 20 px cells, with the grid's top at y = 180.
        PixelCanvas.configure(16, 32, 340, 1000);
        // The grid's left edge is at (340 - 16 * 20) / 2 = 10, so x = 15 is in column 0. Then (590
        // - 180) / 20 = 20.5, so y = 590 is in row 20. pixelAt must return the grid's own pixel
        // object.
        assertSame(PageManager.getCurrentGrid().getPixel(0, 20), PixelCanvas.pixelAt(15, 590));
    }

    @Test
    public void penTappedAgainFillsTheSameColouredRegion() throws Exception {
        open();
        // A black line down column 8 splits the page into two white regions.
        drag(8, 0, 8, 15);
        // Tapping the pen while it is already the tool switches it into fill mode, and the pen
        // icon turns on.
        click(R.id.edit_frm_pen);
        assertEquals(EditorState.FillMode.Fill, EditorState.getFillMode());
        assertEquals(R.drawable.icon_06_on, Screens.backgroundOf(view(R.id.edit_frm_pen_icon)));
        // Filling from (2, 5) blackens the whole left region, columns 0 to 7, but does not cross
        // the line to column 9.
        tap(2, 5);
        assertEquals(Color.BLACK, pixel(0, 0));
        assertEquals(Color.BLACK, pixel(7, 15));
        assertEquals(Color.WHITE, pixel(9, 0));

        // Undo removes only the fill; the line drawn before it stays black.
        click(R.id.edit_btn_undo);
        assertEquals(Color.WHITE, pixel(0, 0));
        assertEquals(Color.BLACK, pixel(8, 3));
    }

    @Test
    public void eraserPaintsWhiteAndItsLongPressClearsThePageUndoably() throws Exception {
        open();
        drag(0, 1, 15, 1);
        // With the eraser, a tap paints one cell of the black row white.
        click(R.id.edit_frm_eraser);
        tap(4, 1);
        assertEquals(Color.WHITE, pixel(4, 1));
        assertEquals(Color.BLACK, pixel(5, 1));

        // The long press opens a confirm dialog. OK clears the page to white and switches back to
        // the pen.
        view(R.id.edit_frm_eraser).performLongClick();
        AlbumActivityTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, pixel(5, 1));
        assertEquals(EditorState.Tool.Pen, EditorState.getTool());

        // One undo brings back the page as it was before the clear, including the cell erased
        // earlier.
        click(R.id.edit_btn_undo);
        assertEquals(Color.BLACK, pixel(5, 1));
        assertEquals(Color.WHITE, pixel(4, 1));
    }

    @Test
    public void dropperTakesTheCellColourShowsItAndReturnsToThePen() throws Exception {
        open();
        click(R.id.edit_frm_dropper);
        assertEquals(R.drawable.icon_03_on, Screens.backgroundOf(view(R.id.edit_frm_dropper_icon)));
        // The dropper picks up the white of the untouched cell, shows it in the preview and hands
        // control back to the pen.
        tap(6, 6);
        assertEquals(Color.WHITE, EditorState.getPenPixel().toColor());
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.edit_view_palette_color).getBackground()).getColor());
        assertEquals(EditorState.Tool.Pen, EditorState.getTool());
        assertEquals(R.drawable.icon_03_off, Screens.backgroundOf(view(R.id.edit_frm_dropper_icon)));
    }

    @Test
    public void viewToolShowsAPlainPictureAndZoomStepsThroughThePresets() throws Exception {
        open();
        assertTrue(gridShown());
        // With the view tool a tap does not paint and the grid lines are hidden. A second click
        // returns to the pen.
        click(R.id.edit_frm_view);
        assertEquals(EditorState.Tool.View, EditorState.getTool());
        tap(3, 3);
        assertEquals(Color.WHITE, pixel(3, 3));
        assertFalse(gridShown());
        click(R.id.edit_frm_view);
        assertEquals(EditorState.Tool.Pen, EditorState.getTool());

        // The zoom centres on the view, so the corner cell's old place now shows cell (3, 3).
        click(R.id.edit_frm_zoom);
        tap(0, 0);
        assertEquals(Color.WHITE, pixel(0, 0));
        assertEquals(Color.BLACK, pixel(3, 3));
        // After four zoom clicks in all, the corner touch point paints cell (0, 0) again, so the
        // presets wrap back to the starting zoom.
        for (int i = 0; i < 3; i++) {
            click(R.id.edit_frm_zoom);
        }
        tap(0, 0);
        assertEquals(Color.BLACK, pixel(0, 0));
    }

    @Test
    public void undoAndRedoAreEnabledOnlyWhenThereIsSomethingToUndoOrRedo() throws Exception {
        open();
        assertFalse(view(R.id.edit_btn_undo).isEnabled());
        assertFalse(view(R.id.edit_btn_redo).isEnabled());
        tap(1, 1);
        assertTrue(view(R.id.edit_btn_undo).isEnabled());
        assertFalse(view(R.id.edit_btn_redo).isEnabled());
        click(R.id.edit_btn_undo);
        assertEquals(Color.WHITE, pixel(1, 1));
        assertFalse(view(R.id.edit_btn_undo).isEnabled());
        assertTrue(view(R.id.edit_btn_redo).isEnabled());
        click(R.id.edit_btn_redo);
        assertEquals(Color.BLACK, pixel(1, 1));
        assertFalse(view(R.id.edit_btn_redo).isEnabled());

        // A new stroke after an undo drops what could have been redone.
        click(R.id.edit_btn_undo);
        tap(2, 2);
        assertFalse(view(R.id.edit_btn_redo).isEnabled());
        // Undo now removes only the (2, 2) stroke. (1, 1) stays white and undo is disabled, so the
        // dropped stroke is gone for good.
        click(R.id.edit_btn_undo);
        assertEquals(Color.WHITE, pixel(1, 1));
        assertFalse(view(R.id.edit_btn_undo).isEnabled());
    }

    @Test
    public void menuTogglesTheGridMovesAndFlipsUndoablyAndSharesOnTheExportScreen() throws Exception {
        open();
        // Menu item 0 toggles the grid lines off and then on again.
        menu(0);
        assertFalse(gridShown());
        menu(0);
        assertTrue(gridShown());

        tap(0, 0);
        // With a black cell at (0, 0), item 1 shows the move arrows, and every label must fit on
        // one line.
        menu(1);
        assertEquals(View.VISIBLE, view(R.id.canvas_btn_move_dot_right).getVisibility());
        for (int id : new int[] { R.id.canvas_btn_move_dot_up, R.id.canvas_btn_move_dot_left,
                R.id.canvas_btn_move_dot_select, R.id.canvas_btn_move_dot_right, R.id.canvas_btn_move_dot_down }) {
            assertEquals(1, ((Button) view(id)).getLineCount());
        }
        click(R.id.canvas_btn_move_dot_right);
        click(R.id.canvas_btn_move_dot_down);
        // Right and down move the drawing one cell each, taking (0, 0) to (1, 1). Select applies
        // the move and hides the arrows.
        click(R.id.canvas_btn_move_dot_select);
        assertEquals(View.INVISIBLE, view(R.id.canvas_btn_move_dot_right).getVisibility());
        assertEquals(Color.WHITE, pixel(0, 0));
        assertEquals(Color.BLACK, pixel(1, 1));
        // The whole move is one undo step.
        click(R.id.edit_btn_undo);
        assertEquals(Color.BLACK, pixel(0, 0));
        assertEquals(Color.WHITE, pixel(1, 1));

        // Item 2 flips the page left to right, so (0, 0) goes to (15, 0), the last column of a
        // 16-wide page.
        menu(2);
        assertEquals(Color.WHITE, pixel(0, 0));
        assertEquals(Color.BLACK, pixel(15, 0));
        click(R.id.edit_btn_undo);
        assertEquals(Color.BLACK, pixel(0, 0));

        // Item 3 leaves the editor for the export screen.
        menu(3);
        assertEquals(OutputActivity.class.getName(), Screens.leftFor(edit));
    }

    @Test
    public void paletteSetsThePenFromThePickerPresetsOrSwatchesAndCloses() throws Exception {
        open();
        click(R.id.edit_frm_palette);
        assertTrue(EditorState.isPaletteVisible());
        assertEquals(View.VISIBLE, view(R.id.edit_btn_palette_cancel).getVisibility());
        // While the palette is open, a canvas tap paints nothing.
        tap(1, 1);
        assertEquals(Color.WHITE, pixel(1, 1));
        ColorPicker picker = (ColorPicker) view(R.id.picker);
        picker.setColor(Color.RED);
        // Lifting a finger on the picker applies its colour and closes the palette.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertClosedWithPen(Color.RED);

        // Preset 8 is the third cell of the second row. The laid-out grid is six cells across the
        // screen and sixteen down, and the tap reaches it through the window.
        click(R.id.edit_frm_palette);
        ((TabHost) view(R.id.tabHost)).setCurrentTab(1);
        // Idling lets the tab switch lay out the presets grid before its size is read.
        shadowOf(Looper.getMainLooper()).idle();
        View presets = view(R.id.edit_view_palette);
        // The cell size is the screen width divided by six, so the grid's first child must be
        // sixteen cells tall.
        int cell = edit.getResources().getDisplayMetrics().widthPixels / 6;
        assertEquals(16 * cell, ((ViewGroup) presets).getChildAt(0).getHeight());
        int[] grid = new int[2];
        presets.getLocationInWindow(grid);
        View window = edit.getWindow().getDecorView();
        // The point 2.5 cells across and 1.5 down is the centre of the third column in the second
        // row. Counting from 0 in rows of six, that is 1 * 6 + 2 = 8.
        touchAt(window, MotionEvent.ACTION_DOWN, grid[0] + 2.5f * cell, grid[1] + 1.5f * cell);
        touchAt(window, MotionEvent.ACTION_UP, grid[0] + 2.5f * cell, grid[1] + 1.5f * cell);
        // A second of idling lets any delayed handling of the tap finish before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertClosedWithPen(DefaultPalette.getColor(8).toColor());

        click(R.id.edit_frm_palette);
        picker.setColor(Color.BLUE);
        click(R.id.edit_btn_palette_edit_color_add);
        swatch(0).performClick();
        // The add button stores the picker's blue as swatch 0. Tapping that swatch sets the pen
        // and closes the palette.
        assertClosedWithPen(Color.BLUE);

        click(R.id.edit_frm_palette);
        for (int i = 0; i < 23; i++) {
            // The blue added earlier plus these 23 makes 24 stored colours.
            click(R.id.edit_btn_palette_edit_color_add);
        }
        click(R.id.edit_btn_palette_edit_color_add);
        assertEquals(24, PaletteStore.count());
        // One more add leaves the count at 24 and shows a dialog, so 24 is the limit.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        swatch(3).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Menu item 1 on swatch 3 removes that one swatch, leaving 23. Item 0 on any swatch clears
        // them all.
        assertEquals(23, ((ViewGroup) view(R.id.edit_view_palette_edit_color)).getChildCount());
        swatch(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, PaletteStore.count());
        assertEquals(0, ((ViewGroup) view(R.id.edit_view_palette_edit_color)).getChildCount());

        click(R.id.edit_btn_palette_cancel);
        // Cancel closes the palette without touching the pen, which is still blue from the swatch.
        assertClosedWithPen(Color.BLUE);
        click(R.id.edit_frm_palette);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosedWithPen(Color.BLUE);
        // Back closes the open palette first instead of finishing the editor.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void leavingSavesThePageSoTheAlbumShowsItAndReopeningShowsTheSamePixels() throws Exception {
        open();
        tap(0, 0);
        click(R.id.edit_btn_return);
        // Return saves the page and starts the album.
        assertEquals(AlbumActivity.class.getName(), Screens.leftFor(edit));
        // The editor is taken through pause, stop and destroy before the album is built.
        controller.pause().stop().destroy();
        AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
        ImageView thumbnail = (ImageView) AlbumActivityTest.row(album, 0).findViewById(R.id.img_canvas);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The album's thumbnail shows the black tap near its top-left and white farther along the
        // top row.
        assertEquals(Color.BLACK, shown.getPixel(2, 2));
        assertEquals(Color.WHITE, shown.getPixel(12, 2));

        reopen(album);
        assertEquals(Color.BLACK, pixel(0, 0));
        tap(1, 0);
        // Back, like return, saves the page and starts the album.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(AlbumActivity.class.getName(), Screens.leftFor(edit));
        controller.pause().stop().destroy();

        // A new start reads the pages back from the database.
        Screens.launch();
        reopen(Robolectric.setupActivity(AlbumActivity.class));
        // The cell tapped in the reopened session was stored, and its neighbour stays white.
        assertEquals(Color.BLACK, pixel(1, 0));
        assertEquals(Color.WHITE, pixel(2, 0));
    }
}
