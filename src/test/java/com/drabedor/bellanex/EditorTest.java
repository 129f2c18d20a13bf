/*
 * Base for the editor tests. It opens a fresh page through the album as a user would and turns
 * cell coordinates into touches on the canvas surface. open, or reopen, must run before point,
 * touch, tap, drag, view, click and menu, since they read the controller, edit and canvas fields
 * it fills. The touches go to the real views, and pixel reads come from PageManager's current
 * grid.
 */
package com.drabedor.bellanex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellanex.pixel.PageManager;
import com.drabedor.bellanex.view.CanvasSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opens a page in the editor as the album does and touches its canvas as a finger would. */
abstract class EditorTest {

    ActivityController<EditActivity> controller;
    EditActivity edit;
    CanvasSurfaceView canvas;

    /** Starts the app, adds a white 16 x 16 canvas in the album and opens it. */
    void open() throws InterruptedException {
        AlbumActivity album = AlbumActivityTest.start();
        album.findViewById(R.id.album_btn_new).performClick();
        // Item 0 is the smallest size, 16 x 16, which gives the white page the tests draw on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        reopen(album);
    }

    /** Taps the album's newest row and creates the editor's surface. */
    void reopen(AlbumActivity album) {
        // Row 0 is the newest page, the one just added or last saved.
        shadowOf((ListView) album.findViewById(R.id.album_list)).performItemClick(0);
        controller = Robolectric.buildActivity(EditActivity.class, Screens.left(album)).setup();
        edit = controller.get();
        // Idling runs the layout and anything the editor's setup posted before the canvas is read.
        shadowOf(Looper.getMainLooper()).idle();
        canvas = (CanvasSurfaceView) ((ViewGroup) edit.findViewById(R.id.edit_view_canvas)).getChildAt(0);
        // The surface callback is called directly so the canvas has gone through its creation step
        // before any touch.
        canvas.surfaceCreated(canvas.getHolder());
    }

    float[] point(int col, int row) {
        // Assumes a centred square of the smaller side minus 20 px, split into as many cells as
        // the page is wide. A 340 x 1000 view gives a 320 px square with 20 px cells, and cell (0,
        // 0)'s centre at (20, 350).
        float size = Math.min(canvas.getWidth(), canvas.getHeight()) - 20;
        float cell = size / PageManager.getCurrentGrid().getWidth();
        return new float[] { (canvas.getWidth() - size) / 2 + (col + 0.5f) * cell,
                (canvas.getHeight() - size) / 2 + (row + 0.5f) * cell };
    }

    void touch(int action, int col, int row) {
        float[] p = point(col, row);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    void tap(int col, int row) {
        touch(MotionEvent.ACTION_DOWN, col, row);
        touch(MotionEvent.ACTION_UP, col, row);
    }

    void drag(int fromCol, int fromRow, int toCol, int toRow) {
        touch(MotionEvent.ACTION_DOWN, fromCol, fromRow);
        // The drag makes three moves on the start cell before jumping to the end cell. The tests
        // expect the line between the two to be painted.
        for (int i = 0; i < 3; i++) {
            touch(MotionEvent.ACTION_MOVE, fromCol, fromRow);
        }
        touch(MotionEvent.ACTION_MOVE, toCol, toRow);
        touch(MotionEvent.ACTION_UP, toCol, toRow);
    }

    static int pixel(int col, int row) {
        // Static because it reads only the shared current grid, not this test's views.
        return PageManager.getCurrentGrid().getPixelColor(col, row);
    }

    View view(int id) {
        return edit.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
    }

    void menu(int item) {
        click(R.id.edit_btn_menu);
        // Picks a menu entry by its index in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }
}
