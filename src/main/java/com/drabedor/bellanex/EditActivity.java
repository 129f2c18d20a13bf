/*
 * Runs the pixel-art editing screen. On creation it loads the current page from a NoteDatabase,
 * places a CanvasSurfaceView and a ColorPalettePanel, and registers this activity as the click
 * listener for the toolbar buttons. The active tool, fill mode, palette visibility, grid, move
 * mode and move offsets live in the static EditorState. The click handlers, the menu and clear
 * dialogs and the canvas and palette callbacks change that state, then call updateToolButtons,
 * which reads it to restyle the toolbar and redraw the canvas. Drawing, undo, redo, flip and
 * clearing go through PixelCanvas, LayerHistory decides whether undo and redo are enabled, and the
 * page is saved on every pause.
 */
package com.drabedor.bellanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.appaif.getai;
import com.bellanex.pixel.EditorState;
import com.bellanex.pixel.EditorState.FillMode;
import com.bellanex.pixel.EditorState.Tool;
import com.bellanex.pixel.LayerHistory;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.Pixel;
import com.drabedor.bellanex.view.PixelCanvas;
import com.drabedor.bellanex.view.ColorPalettePanel;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.drabedor.bellanex.view.CanvasSurfaceView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 
 * ドット絵キャンバス画面
 * 
 */
public class EditActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of Back is handled, and returning true keeps it from reaching
		// super.dispatchKeyEvent. With the palette open, Back just closes it and stays on this
		// screen; otherwise it opens the album and finishes this screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (EditorState.isPaletteVisible()) {
					paletteView.hide();
					updateToolButtons();
				} else {
					startActivity(new Intent(this, AlbumActivity.class));
					this.finish();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/* ツールボタンの更新 */
	private void updateToolButtons() {
		// Rebuilds every toolbar indicator from EditorState, so each handler can change state
		// freely and then call this once. It may only run after onCreate has assigned every view
		// it touches, and it ends by redrawing the canvas.
		EditorState.Tool activeTool = EditorState.getTool();
		Resources res = getResources();
		// アンドゥ・リドゥの有効無効
		final int historyPosition = LayerHistory.getPosition();
		final int historyLength = LayerHistory.getLength();
		// Undo needs a position above 0 and redo needs a position below the length. With length 3,
		// position 0 enables only redo, position 2 enables both, and position 3 enables only undo.
		undoButton.setEnabled(historyPosition > 0);
		redoButton.setEnabled(historyLength > 0 && historyPosition <= historyLength - 1);
		// 線、塗りボタンの表示
		if (activeTool == Tool.Pen) {
			// 線/塗りボタンの外側枠の色変え
			if (EditorState.getFillMode() == EditorState.FillMode.Pen) {// 線
				// The pen's drawable also shows the fill mode: icon_01 for line and icon_06 for
				// fill, in both the on and off states.
				penIconFrame.setBackgroundResource(R.drawable.icon_01_on);
			} else {// 塗り
				penIconFrame.setBackgroundResource(R.drawable.icon_06_on);
			}
			// 線/塗りボタン本体の色変え
			penFrame.setBackgroundColor(res.getColor(R.color.tool_bar_select_color));
		} else {
			// The off state keeps the line or fill drawable, so the last fill mode stays visible
			// while another tool is active.
			if (EditorState.getFillMode() == EditorState.FillMode.Pen) {// 線
				penIconFrame.setBackgroundResource(R.drawable.icon_01_off);
			} else {// 塗り
				penIconFrame.setBackgroundResource(R.drawable.icon_06_off);
			}
			// 線/塗りボタン本体の色変え
			penFrame.setBackgroundColor(res.getColor(R.color.bar_color));
		}
		// 消しゴムボタンの表示
		if (activeTool == Tool.Eraser) {
			// 外側枠の色変え
			eraserIconFrame.setBackgroundResource(R.drawable.icon_02_on);
			// ボタン本体の色変え
			eraserFrame.setBackgroundColor(res.getColor(R.color.tool_bar_select_color));
		} else {
			// 外側枠の色変え
			eraserIconFrame.setBackgroundResource(R.drawable.icon_02_off);
			// ボタン本体の色変え
			eraserFrame.setBackgroundColor(res.getColor(R.color.bar_color));
		}
		// スポイトボタンの表示
		if (activeTool == Tool.Dropper) {
			// 外側枠の色変え
			dropperIconFrame.setBackgroundResource(R.drawable.icon_03_on);
			// ボタン本体の色変え
			dropperFrame.setBackgroundColor(res.getColor(R.color.tool_bar_select_color));
		} else {
			// 外側枠の色変え
			dropperIconFrame.setBackgroundResource(R.drawable.icon_03_off);
			// ボタン本体の色変え
			dropperFrame.setBackgroundColor(res.getColor(R.color.bar_color));
		}
		// 閲覧ボタン
		if (activeTool == Tool.View) {
			// 外側枠の色変え
			viewIconFrame.setBackgroundResource(R.drawable.icon_05_on);
			// ボタン本体の色変え
			viewFrame.setBackgroundColor(res.getColor(R.color.tool_bar_select_color));
		} else {
			viewIconFrame.setBackgroundResource(R.drawable.icon_05_off);
			// ボタン本体の色変え
			viewFrame.setBackgroundColor(res.getColor(R.color.bar_color));
		}
		// パレット表示中はツールバーのボタンを隠す
		if (EditorState.isPaletteVisible()) {
			// INVISIBLE rather than GONE keeps each button's space in the layout, so the toolbar
			// does not reflow when the palette opens. Only the palette cancel button is usable
			// then.
			returnButton.setVisibility(View.INVISIBLE);
			zoomFrame.setVisibility(View.INVISIBLE);
			undoButton.setVisibility(View.INVISIBLE);
			redoButton.setVisibility(View.INVISIBLE);
			menuButton.setVisibility(View.INVISIBLE);
			paletteCancelButton.setVisibility(View.VISIBLE);
		} else {
			returnButton.setVisibility(View.VISIBLE);
			zoomFrame.setVisibility(View.VISIBLE);
			undoButton.setVisibility(View.VISIBLE);
			redoButton.setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.VISIBLE);
			paletteCancelButton.setVisibility(View.INVISIBLE);
		}
		// 移動モード中だけ移動ボタンを表示する
		if (EditorState.isMoveMode()) {
			// The arrows and the confirm button show only in move mode. Every toolbar button
			// except return and the move buttons switches move mode off.
			moveSelectButton.setVisibility(View.VISIBLE);
			moveUpButton.setVisibility(View.VISIBLE);
			moveLeftButton.setVisibility(View.VISIBLE);
			moveRightButton.setVisibility(View.VISIBLE);
			moveDownButton.setVisibility(View.VISIBLE);
		} else {
			moveSelectButton.setVisibility(View.INVISIBLE);
			moveUpButton.setVisibility(View.INVISIBLE);
			moveLeftButton.setVisibility(View.INVISIBLE);
			moveRightButton.setVisibility(View.INVISIBLE);
			moveDownButton.setVisibility(View.INVISIBLE);
		}
		// Callers rely on this redraw to show their change. The menu, clear dialog and tool
		// handlers never redraw on their own.
		canvasView.redraw();
	}

	/* ノート操作データベース */
	private NoteDatabase database = null;
	/**
	 * Each tool button is a pair. The ...IconFrame carries the on or off drawable, and the
	 * ...Frame is the click target whose background color marks the active tool.
	 */
	private FrameLayout viewIconFrame;
	private FrameLayout viewFrame;
	private FrameLayout currentColorFrame;
	private FrameLayout paletteFrame;
	private FrameLayout zoomIconFrame;
	private FrameLayout zoomFrame;
	private FrameLayout penIconFrame;
	private FrameLayout penFrame;
	private FrameLayout eraserIconFrame;
	private FrameLayout eraserFrame;
	private FrameLayout dropperIconFrame;
	private FrameLayout dropperFrame;
	/**
	 * These are hidden while the palette is open. Undo and redo are also enabled or disabled from
	 * LayerHistory.
	 */
	private Button returnButton;
	private Button redoButton;
	private Button undoButton;
	private Button menuButton;
	/* カラーパレット */
	private ColorPalettePanel paletteView;
	/**
	 * Shown only while the palette is open, in place of the hidden toolbar buttons.
	 */
	private Button paletteCancelButton;
	/* キャンバス */
	private CanvasSurfaceView canvasView;
	/* 移動ボタン */
	private Button moveSelectButton;
	/**
	 * The four arrows nudge the move offsets by one cell within bounds set by the grid size;
	 * moveSelectButton commits the offsets.
	 */
	private Button moveUpButton;
	private Button moveLeftButton;
	private Button moveRightButton;
	private Button moveDownButton;
	/* メニューダイアログ */
	private AlertDialog menuDialog;
	/* 消去ダイアログ */
	private AlertDialog clearDialog;
	/* 広告 */
	private InterstitialAd interAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature requested above has to come before setContentView, so these two
		// calls cannot swap places.
		this.setContentView(R.layout.activity_edit);

		// ノート操作データベース
		database = new NoteDatabase(this);
		// Pageの読み込み
		PageManager.loadCurrentPixels(database);

		FrameLayout canvasFrame = (FrameLayout) this.findViewById(R.id.edit_view_canvas);
		// The canvas reports back through this listener. The end of each stroke refreshes the
		// toolbar, so undo and redo are re-read from LayerHistory.
		canvasView = new CanvasSurfaceView(this.getApplicationContext(), new CanvasSurfaceView.CanvasListener() {
			// スポイト
			@Override
			public void onColorPicked() {
				// After a dropper pick, the swatch takes its color from the pen pixel now held in
				// EditorState, and the tool switches back to the pen.
				currentColorFrame.setBackgroundColor(EditorState.getPenPixel().toColor());
				// ペンに戻す
				EditorState.setTool(Tool.Pen);
				updateToolButtons();
			}

			// 1描画完了
			@Override
			public void onStrokeEnd() {
				updateToolButtons();
			}
		});
		canvasFrame.addView(canvasView);
		// カラーパレット
		final TabHost tabHost = (TabHost) this.findViewById(R.id.tabHost);
		final ColorPicker picker = (ColorPicker) this.findViewById(R.id.picker);
		final SaturationBar saturationBar = (SaturationBar) this.findViewById(R.id.saturationbar);
		final ValueBar valueBar = (ValueBar) this.findViewById(R.id.valuebar);
		FrameLayout bgLayout = (FrameLayout) this.findViewById(R.id.edit_view_palette_bg);
		FrameLayout paletteLayout = (FrameLayout) this.findViewById(R.id.edit_view_palette);
		LinearLayout colorPanel = (LinearLayout) this.findViewById(R.id.edit_view_palette_edit_color);
		HorizontalScrollView colorScrollPanel = (HorizontalScrollView) this.findViewById(R.id.edit_view_palette_edit_color_scroll);
		final Button paletteWhiteButton = (Button) this.findViewById(R.id.edit_btn_palette_edit_color_white);
		final Button paletteAddButton = (Button) this.findViewById(R.id.edit_btn_palette_edit_color_add);
		currentColorFrame = (FrameLayout) this.findViewById(R.id.edit_view_palette_color);
		// Picking a color sets the pen pixel, repaints the swatch, closes the palette and switches
		// back to the pen. The callback reads the paletteView field, which is assigned by the time
		// a selection can arrive.
		paletteView = new ColorPalettePanel(this, database, bgLayout, paletteLayout, colorPanel, colorScrollPanel, tabHost, paletteWhiteButton, paletteAddButton, picker, saturationBar, valueBar, new ColorPalettePanel.OnColorPickedListener() {
			@Override
			public void onColorSelected(Pixel pixel) {
				// 色設定
				EditorState.setPenPixel(pixel);
				currentColorFrame.setBackgroundColor(pixel.toColor());
				// パレット非表示
				paletteView.hide();
				// ペンに戻す
				EditorState.setTool(Tool.Pen);
				updateToolButtons();
			}
		});
		paletteLayout.addView(paletteView);
		// The swatch starts with whatever pen pixel EditorState already holds from earlier use in
		// this process.
		currentColorFrame.setBackgroundColor(EditorState.getPenPixel().toColor());
		// 戻るボタン
		returnButton = (Button) this.findViewById(R.id.edit_btn_return);
		returnButton.setOnClickListener(this);
		// メニューボタン
		menuButton = (Button) this.findViewById(R.id.edit_btn_menu);
		menuButton.setOnClickListener(this);
		// 戻すボタン
		undoButton = (Button) this.findViewById(R.id.edit_btn_undo);
		undoButton.setOnClickListener(this);
		// やり直すボタン
		redoButton = (Button) this.findViewById(R.id.edit_btn_redo);
		redoButton.setOnClickListener(this);
		// 移動ボタン
		moveSelectButton = (Button) this.findViewById(R.id.canvas_btn_move_dot_select);
		moveSelectButton.setOnClickListener(this);
		moveUpButton = (Button) this.findViewById(R.id.canvas_btn_move_dot_up);
		moveUpButton.setOnClickListener(this);
		moveLeftButton = (Button) this.findViewById(R.id.canvas_btn_move_dot_left);
		moveLeftButton.setOnClickListener(this);
		moveRightButton = (Button) this.findViewById(R.id.canvas_btn_move_dot_right);
		moveRightButton.setOnClickListener(this);
		moveDownButton = (Button) this.findViewById(R.id.canvas_btn_move_dot_down);
		moveDownButton.setOnClickListener(this);
		// 拡大縮小ボタン
		zoomIconFrame = (FrameLayout) this.findViewById(R.id.edit_frm_zoom_icon);
		zoomFrame = (FrameLayout) this.findViewById(R.id.edit_frm_zoom);
		zoomFrame.setOnClickListener(this);
		// 塗り/線ボタン
		penIconFrame = (FrameLayout) this.findViewById(R.id.edit_frm_pen_icon);
		penFrame = (FrameLayout) this.findViewById(R.id.edit_frm_pen);
		penFrame.setOnClickListener(this);
		// 消しゴムボタン
		eraserIconFrame = (FrameLayout) this.findViewById(R.id.edit_frm_eraser_icon);
		eraserFrame = (FrameLayout) this.findViewById(R.id.edit_frm_eraser);
		eraserFrame.setOnClickListener(this);
		eraserFrame.setOnLongClickListener(this);
		// スポイトボタン
		dropperIconFrame = (FrameLayout) this.findViewById(R.id.edit_frm_dropper_icon);
		dropperFrame = (FrameLayout) this.findViewById(R.id.edit_frm_dropper);
		dropperFrame.setOnClickListener(this);
		// カラーボタン
		paletteFrame = (FrameLayout) this.findViewById(R.id.edit_frm_palette);
		paletteFrame.setOnClickListener(this);
		// カラーパレットキャンセルボタン
		paletteCancelButton = (Button) this.findViewById(R.id.edit_btn_palette_cancel);
		paletteCancelButton.setOnClickListener(this);
		// 閲覧ボタン
		viewIconFrame = (FrameLayout) this.findViewById(R.id.edit_frm_view_icon);
		viewFrame = (FrameLayout) this.findViewById(R.id.edit_frm_view);
		viewFrame.setOnClickListener(this);
		// All views read by updateToolButtons are assigned by this point; calling it any earlier
		// would touch fields that are still null.
		updateToolButtons();
		// メニューダイアログ作成
		final CharSequence[] text = { getResources().getString(R.string.edit_menu_grid), getResources().getString(R.string.edit_menu_move), getResources().getString(R.string.edit_menu_revers_h),
				getResources().getString(R.string.edit_menu_share) };
		Builder menuBuilder = new AlertDialog.Builder(this);
		menuBuilder.setTitle(R.string.edit_menu_dialog_title);
		// Item positions follow the text array: 0 toggles the grid, 1 toggles move mode, 2 flips
		// the canvas horizontally, and 3 opens OutputActivity and finishes this screen. The grid
		// and flip items do nothing while the palette is open or the View tool is active.
		menuBuilder.setItems(text, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (EditorState.isPaletteVisible() == false && EditorState.getTool() != Tool.View) {
						if (EditorState.isGridVisible()) {
							EditorState.setGridVisible(false);
						} else {
							EditorState.setGridVisible(true);
						}
						updateToolButtons();
					}
					break;
				case 1:
					// Move mode can always be turned off, but turning it on needs the same
					// conditions as the grid and flip items. The toolbar refresh runs either way.
					if (EditorState.isMoveMode()) {
						EditorState.setMoveMode(false);
					} else {
						if (EditorState.isPaletteVisible() == false && EditorState.getTool() != Tool.View) {
							EditorState.setMoveMode(true);
						}
					}
					updateToolButtons();
					break;
				case 2:
					if (EditorState.isPaletteVisible() == false && EditorState.getTool() != Tool.View) {
						PixelCanvas.flipHorizontal();
						updateToolButtons();
					}
					break;
				case 3:
						// The share item checks no state before leaving for OutputActivity;
						// finishing here triggers onPause, which saves the page.
						Intent intent = new Intent(EditActivity.this, OutputActivity.class);
						startActivity(intent);
						EditActivity.this.finish();
					break;
				}
			}
		});
		menuBuilder.setCancelable(true);
		menuDialog = menuBuilder.create();
		// 消去ダイアログ作成
		Builder clearBuilder = new AlertDialog.Builder(this);
		clearBuilder.setTitle(R.string.edit_all_clear_dialog_title);
		clearBuilder.setMessage(R.string.edit_all_clear_dialog_message);
		// Confirming switches to the pen before PixelCanvas.clearAll, then refreshes so undo and
		// redo follow the history. The negative button's listener is empty, so cancelling only
		// closes the dialog.
		clearBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditorState.setTool(Tool.Pen);
				PixelCanvas.clearAll();
				updateToolButtons();
			}
		});
		clearBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		clearBuilder.setCancelable(true);
		clearDialog = clearBuilder.create();
		// Resets the modified flag of the current page's grid once setup is complete, so the flag
		// starts false for this editing session.
		PageManager.getGrid(PageManager.getCurrentIndex()).setModified(false);
		findViewById(R.id.edit_view_base);
		setbif();
	}

	@Override
	public void onClick(View v) {
		// Each branch compares v with one view field. Menu, zoom, undo and redo first leave the
		// View tool by restoring the previous tool. Every branch except return and the move
		// buttons turns move mode off.
		if (menuButton == v) {
			if (EditorState.getTool() == Tool.View) {
				EditorState.setTool(EditorState.getPreviousTool());
			}
			EditorState.setMoveMode(false);
			// The dialog's item handlers run later, when an item is chosen, so they do their own
			// refresh after this one.
			menuDialog.show();
			updateToolButtons();
		}
		if (returnButton == v) {
			startActivity(new Intent(this, AlbumActivity.class));
			this.finish();
		}
		if (zoomFrame == v) {
			if (EditorState.getTool() == Tool.View) {
				EditorState.setTool(EditorState.getPreviousTool());
			}
			EditorState.setMoveMode(false);
			canvasView.zoomToNextLevel();
			updateToolButtons();
		}
		if (undoButton == v) {
			if (EditorState.getTool() == Tool.View) {
				EditorState.setTool(EditorState.getPreviousTool());
			}
			EditorState.setMoveMode(false);
			PixelCanvas.undo();
			updateToolButtons();
		}
		if (redoButton == v) {
			if (EditorState.getTool() == Tool.View) {
				EditorState.setTool(EditorState.getPreviousTool());
			}
			EditorState.setMoveMode(false);
			PixelCanvas.redo();
			updateToolButtons();
		}
		if (paletteFrame == v) {
			EditorState.setMoveMode(false);
			paletteView.show();
			updateToolButtons();
		}
		if (paletteCancelButton == v) {
			EditorState.setMoveMode(false);
			paletteView.hide();
			updateToolButtons();
		}
		// Tapping the pen while it is already active toggles between line and fill, and entering
		// fill also clears repeat fill. Tapping it from another tool only selects it, keeping the
		// last fill mode.
		if (penFrame == v) {
			EditorState.setMoveMode(false);
			if (EditorState.getTool() == Tool.Pen) {
				if (EditorState.getFillMode() != FillMode.Pen) {
					EditorState.setFillMode(FillMode.Pen);
				} else {
					EditorState.setFillMode(FillMode.Fill);
					EditorState.setRepeatFill(false);
				}
			}
			EditorState.setTool(Tool.Pen);
			updateToolButtons();
		}
		if (eraserFrame == v) {
			EditorState.setMoveMode(false);
			EditorState.setTool(Tool.Eraser);
			updateToolButtons();
		}
		if (dropperFrame == v) {
			EditorState.setMoveMode(false);
			EditorState.setTool(Tool.Dropper);
			updateToolButtons();
		}
		// The view button toggles: a second tap restores EditorState's previous tool.
		if (viewFrame == v) {
			EditorState.setMoveMode(false);
			if (EditorState.getTool() != Tool.View) {
				EditorState.setTool(Tool.View);
			} else {
				EditorState.setTool(EditorState.getPreviousTool());
			}
			updateToolButtons();
		}
		if (moveSelectButton == v) {
			// Passes the current X and Y offsets to PixelCanvas.commitMove, then leaves move mode
			// and hides the arrows.
			PixelCanvas.commitMove(EditorState.getOffsetX(), EditorState.getOffsetY());
			EditorState.setMoveMode(false);
			updateToolButtons();
		}
		if (moveUpButton == v) {
			// The arrows change only the offset and redraw. Up and left add 1, and down and right
			// subtract 1, keeping each axis between minus and plus the grid size. For a height of
			// 16, up stops once offsetY reaches 16 and down stops once it reaches -16.
			if (PageManager.getCurrentGrid().getHeight() > EditorState.getOffsetY()) {
				EditorState.shiftY(1);
				canvasView.redraw();
			}
		}
		if (moveDownButton == v) {
			if (-PageManager.getCurrentGrid().getHeight() < EditorState.getOffsetY()) {
				EditorState.shiftY(-1);
				canvasView.redraw();
			}
		}
		if (moveLeftButton == v) {
			if (PageManager.getCurrentGrid().getWidth() > EditorState.getOffsetX()) {
				EditorState.shiftX(1);
				canvasView.redraw();
			}
		}
		if (moveRightButton == v) {
			if (-PageManager.getCurrentGrid().getWidth() < EditorState.getOffsetX()) {
				EditorState.shiftX(-1);
				canvasView.redraw();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on the eraser asks to clear the whole canvas, but only when the eraser is
		// already selected and move mode is off. Returning false leaves the long click unconsumed.
		if (eraserFrame == v) {
			if (EditorState.getTool() == Tool.Eraser && EditorState.isMoveMode() == false) {
				clearDialog.show();
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		// Saves the current page on every pause, which covers leaving by Back, the return button,
		// the share item, and the app going to the background.
		super.onPause();
		PageManager.saveCurrentPage(database);
	}

		/**
		 * Passes this activity to getai's setinterBn; onCreate calls it after all views and
		 * dialogs are built.
		 */
		private void setbif() {
    getai getainfo = new getai();
    getainfo.setinterBn(this);
  }

}
