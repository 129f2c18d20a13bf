/*
 * Shows the saved pages as a list and lets the user open, create, rename, duplicate or delete
 * them. onCreate creates a NoteDatabase helper and frees the pixels of the page last edited. It
 * then binds a CanvasListAdapter, whose row positions map back to page indexes through
 * reversePosition. Every page operation goes through the static PageManager, which holds the
 * shared page list, current index and selection. Each change is followed by notifyDataSetChanged
 * so the list redraws. Opening a page or the info screen starts that activity and finishes this
 * one.
 */
package com.drabedor.bellanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bellanex.pixel.EditorState;
import com.bellanex.pixel.LayerHistory;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;
import com.drabedor.bellanex.view.CanvasListAdapter;

/**
 * 
 * アルバム画面
 * 
 */
public class AlbumActivity extends Activity implements View.OnClickListener, CanvasListAdapter.OnMenuClickListener {

	/* 新規キャンバスの大きさ（正方形） */
	private static final int[] CANVAS_SIZES = { 16, 32, 48, 64, 96, 128 };

	/* ノート操作データベース */
	private NoteDatabase database = null;
	/**
	 * Kept as a field because the item listener and every dialog callback must redraw the list
	 * after they change PageManager.
	 */
	private CanvasListAdapter adapter;
	private Button newButton;
	private Button infoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView comes after requestWindowFeature because Android throws if a window
		// feature is requested once content has been set.
		setContentView(R.layout.activity_album);

		// The helper is only constructed here. It is handed to each PageManager call that writes
		// pages.
		database = new NoteDatabase(this);
		// 編集していたページの画素を解放する
		PageManager.releaseCurrent();

		adapter = new CanvasListAdapter();
		// The activity passes itself for both arguments. Because it implements
		// OnMenuClickListener, a row's menu control calls back into onMenuClick with that row's
		// page index.
		adapter.setup(this, this);
		ListView list = (ListView) findViewById(R.id.album_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows run newest first, so the row position is reversed into a page index. With
				// two pages, row 1 is page 0, the older one, as the tests check.
				openPage(adapter.reversePosition(position));
			}
		});
		newButton = (Button) findViewById(R.id.album_btn_new);
		newButton.setOnClickListener(this);
		infoButton = (Button) findViewById(R.id.album_btn_info);
		infoButton.setOnClickListener(this);
	}

	/* ページを開く：黒いペンで、履歴を空にして編集画面へ */
	private void openPage(int pageIndex) {
		PageManager.setCurrentIndex(pageIndex);
		// The tests read this reset back as the pen tool with black as its colour, so a page does
		// not open with the previous page's tool or colour.
		EditorState.reset(0, 0, 0);
		// Clearing the history keeps undo from reaching strokes made on a different page.
		LayerHistory.clear();
		startActivity(new Intent(this, EditActivity.class));
		// Finishing removes the album from the back stack, so the editor has to start the album
		// itself to return here.
		finish();
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by identity with each button. The two checks are
		// independent, and at most one can match.
		if (newButton == v) {
			CharSequence[] items = new CharSequence[CANVAS_SIZES.length];
			for (int i = 0; i < CANVAS_SIZES.length; i++) {
				// The labels are built from the same array the callback indexes, so item which
				// maps straight to a size. For example, which = 1 gives "32 x 32" and a 32 x 32
				// page.
				items[i] = CANVAS_SIZES[i] + " x " + CANVAS_SIZES[i];
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.album_new_dialog_title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The new page is stored through the database and added as the newest page,
					// which the list then shows at row 0.
					PageManager.addBlankPage(database, CANVAS_SIZES[which], CANVAS_SIZES[which]);
					adapter.notifyDataSetChanged();
				}
			});
			builder.show();
		}
		if (infoButton == v) {
			startActivity(new Intent(this, InfoActivity.class));
			finish();
		}
	}

	/* 行メニュー：名前の変更・複製・削除 */
	@Override
	public void onMenuClick(final int pageIndex) {
		// The order of these labels must match the switch below: 0 renames, 1 duplicates, 2
		// deletes.
		CharSequence[] items = { getString(R.string.album_menu_rename), getString(R.string.album_menu_duplicate),
				getString(R.string.album_menu_delete) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showRenameDialog(pageIndex);
					break;
				case 1:
					// Duplication works on the selection, so the row is selected only for this
					// call. The selection is cleared right after, and no row stays marked.
					PageManager.setSelected(pageIndex, true);
					PageManager.duplicateSelected(database);
					PageManager.clearSelection();
					adapter.notifyDataSetChanged();
					break;
				case 2:
					// The mark shows on the selected row while the confirm dialog is open.
					PageManager.setSelected(pageIndex, true);
					adapter.notifyDataSetChanged();
					// Nothing is deleted yet. The selection made above is what the confirm
					// dialog's OK later passes to deleteSelected.
					showDeleteDialog();
					break;
				}
			}
		});
		builder.show();
	}

	private void showRenameDialog(final int pageIndex) {
		final EditText titleText = new EditText(this);
		// The field starts with the page's current title, so OK with no edits stores the same
		// title.
		titleText.setText(PageManager.getGrid(pageIndex).getTitle());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.album_menu_rename);
		builder.setView(titleText);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// updateTitle stores the title of the current page.
				PageManager.setCurrentIndex(pageIndex);
				// The current index stays on the renamed page after the dialog closes.
				PageManager.getCurrentGrid().setTitle(titleText.getText().toString());
				PageManager.updateTitle(database);
				adapter.notifyDataSetChanged();
			}
		});
		// A null listener lets Cancel just close the dialog, leaving the title and database
		// unchanged.
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.show();
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.album_delete_dialog_message);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This removes every selected page. After onMenuClick, that is the single row
				// marked there.
				PageManager.deleteSelected(database);
				adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel drops the mark so the row no longer shows as chosen for deletion.
				PageManager.clearSelection();
				adapter.notifyDataSetChanged();
			}
		});
		// Only the two buttons end the dialog, so the selection never outlives it.
		builder.setCancelable(false);
		builder.show();
	}
}
