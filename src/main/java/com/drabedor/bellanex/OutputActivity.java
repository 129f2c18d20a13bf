/*
 * Shows a preview of the current pixel grid and exports it as a PNG at one of three sizes, either
 * through a share chooser or into a gallery folder. onCreate reads the stored size level and
 * export counter from NoteDatabase, wires the buttons to onClick and labels the size buttons with
 * their pixel widths. onClick either changes sizeLevel or runs an export through ImageExporter
 * while the EditorState busy flag is set. Leaving by the Back key or the return button goes
 * through saveAndEdit, which empties the temporary share folder, writes the settings back and
 * opens EditActivity.
 */
package com.drabedor.bellanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appaif.getai;
import com.landero.bellanex.image.ImageExporter;
import com.bellanex.pixel.EditorState;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;
import com.drabedor.bellanex.view.PreviewSurfaceView;
import com.google.android.gms.ads.InterstitialAd;

public class OutputActivity extends Activity implements View.OnClickListener {
	
	private InterstitialAd interAd;		//インタースティシャル広告
	
	private PreviewSurfaceView canvasView;
	
    private Button btnReturn;
    private Button btnLarge;
    private Button btnMedium;
    private Button btnSmall;
    private TextView btnShare;
    private TextView btnSave;
    
    private AlertDialog saveDialog;
    
    /**
     * Three output scales: pixelSize turns each one into a multiple of the grid width, and
     * saveSettings stores them as 0, 1 and 2.
     */
    private enum SizeLevel {Large, Medium, Small};
    private SizeLevel sizeLevel = SizeLevel.Medium;

    private NoteDatabase notedb = null;
    
    /**
     * Counts export attempts since the last reset and is stored in the database together with the
     * size level.
     */
    private int saveCount;
    
    /**
     * Creates a getai instance and passes this activity to setinterBn; onCreate calls this as its
     * last step.
     */
    private void setbif(){
    	getai getai = new getai();
    	getai.setinterBn(this);
    }

    /**
     * Output edge length is the grid width times 16, 8 or 1, so a grid 32 wide gives 512, 256 and
     * 32. The same value is used as both the width and the height of the export.
     */
    private int pixelSize (SizeLevel level) {
    	int scale = PageManager.getCurrentGrid().getWidth();	//横幅のみ使う
    	
    	switch(level) {
    	case Large:
    		scale *= 16;
    		break;
    	case Medium:
    		scale *= 8;
    		break;
    	case Small:
    		scale *= 1;
    		break;
    	}
    	
    	return scale;
    }

	/**
	 * Only the button for the current level is disabled, so the other two stay selectable.
	 */
	private void updateSizeButtons () {
		btnLarge.setEnabled(sizeLevel != SizeLevel.Large);
		btnMedium.setEnabled(sizeLevel != SizeLevel.Medium);
		btnSmall.setEnabled(sizeLevel != SizeLevel.Small);
	}
	
	/**
	 * Each row returned overwrites the fields, so the last row wins; with no rows the fields keep
	 * Medium and 0. A stored 0 maps to Small, 1 to Medium and any other value to Large.
	 */
	private void loadSettings (NoteDatabase n) {

		n.open();
		Cursor cursor = n.queryShare();
		if (cursor.moveToFirst()) {
			do {
		    	switch (cursor.getInt(cursor.getColumnIndex("size"))) {
		    	case 0:
		    		sizeLevel = SizeLevel.Small;
		    		break;
		    	case 1:
		    		sizeLevel = SizeLevel.Medium;
		    		break;
		    	default:
		    		sizeLevel = SizeLevel.Large;
		    		break;
		    	}
		    	saveCount = cursor.getInt(cursor.getColumnIndex("count"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		n.close();	
	}
	
	private void saveAndEdit () {

		ImageExporter.clearTempDir(this.getApplicationContext());
		// With at most one export counted, the settings are stored and the editor is opened.
		// Otherwise the counter is reset to 0 and stored before the editor is opened.
		if(saveCount <= 1){
			saveSettings(notedb);
			Intent intent = new Intent(this,EditActivity.class);
			startActivity(intent);
			finish();
		} else {
			saveCount = 0;
			saveSettings(notedb);
			
			// 編集画面に戻る
			Intent intent = new Intent(this,EditActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Encodes sizeLevel as 0, 1 or 2, the reverse of the mapping in loadSettings, so a save
	 * followed by a load restores the same level.
	 */
	private void saveSettings (NoteDatabase n) {
    	int size = 0;
    
    	switch (sizeLevel) {
    	case Small:
			size = 0;
			break;
    	case Medium:
			size = 1;
			break;
    	default:
			size = 2;
			break;
    	}
    	
    	// データベースに設定値を書き込み
		n.open();
    	n.saveShare(size,saveCount);
		n.close();
    	
    	
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only the key-down of Back is consumed and routed to saveAndEdit; its key-up and all
    	// other keys get the default handling.
    	if (event.getAction() == KeyEvent.ACTION_DOWN)
    	{
    		switch (event.getKeyCode()) {
    		case KeyEvent.KEYCODE_BACK:
    	    	saveAndEdit();
    	    	return true;
    		}
    	}
    	return super.dispatchKeyEvent(event);
    }
    
    public void onClick(View view) {

    	if (btnReturn == view) {
    		saveAndEdit();
    	}
    	
    	if (btnLarge == view) {
    		sizeLevel = SizeLevel.Large;
    		updateSizeButtons();
    	}
    	
    	if (btnMedium == view) {
    		sizeLevel = SizeLevel.Medium;
    		updateSizeButtons();
    	}
    	
    	if (btnSmall == view) {
    		sizeLevel = SizeLevel.Small;
    		updateSizeButtons();
    	}
    	
    	if (btnShare == view || btnSave == view) {
    		// The busy flag stops a second tap from starting another export while one is still
    		// running. The finally block clears it even when the export throws.
    		if (EditorState.isBusy() == false) {
    	    	try {
    				EditorState.setBusy(true);
    				// The counter goes up before the export runs, so a failed share or save is
    				// counted as well.
    				saveCount++;
    				int size = pixelSize(sizeLevel);

    				if (btnShare == view) {	//「共有」を選んだ場合
    					ImageExporter.shareImage(this, size, size
    							, getResources().getString(R.string.output_share_chooser_title));
    				}
    				else {	//「保存」を選んだ場合
    					String path = ImageExporter.saveToGallery(this, size, size);
    					// saveToGallery returns null after it has shown an error toast, so the
    					// dialog appears only when the file was written.
    					if (path != null) {
    						//保存完了のメッセージをダイアログで表示する
    						CharSequence message = getResources()
    								.getString(R.string.output_save_dialog_message);
    						saveDialog.setMessage(message + "\r\n" + path);
    						saveDialog.show();
    					}
    				}
    			}
    	    	finally {
    				EditorState.setBusy(false);
    			}
    		}
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features have to be requested before setContentView; requesting them after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	//タイトルバーを非表示にする

        setContentView(R.layout.activity_output);

        // The settings are loaded before the buttons are set up, so updateSizeButtons below
        // reflects the stored level.
        notedb = new NoteDatabase(this);
        
        // データベースから設定値を取得
        loadSettings(notedb);
        
        FrameLayout canvasLayout = (FrameLayout) findViewById(R.id.output_view_image);
        canvasView = new PreviewSurfaceView(getApplicationContext());
        canvasLayout.addView(canvasView);
        
        btnReturn = (Button) findViewById(R.id.output_btn_return);
    	btnReturn.setOnClickListener(this);
    	
    	btnLarge = (Button) findViewById(R.id.output_btn_large);
    	btnLarge.setOnClickListener(this);

    	btnMedium = (Button) findViewById(R.id.output_btn_medium);
    	btnMedium.setOnClickListener(this);
    	
    	btnSmall = (Button) findViewById(R.id.output_btn_small);
    	btnSmall.setOnClickListener(this);
    	
    	btnShare = (TextView) findViewById(R.id.output_btn_share);
    	btnShare.setOnClickListener(this);
    	
    	btnSave = (TextView) findViewById(R.id.output_btn_save);
    	btnSave.setOnClickListener(this);

    	// Each label shows the size its level would produce, for example 256px, 128px and 16px for
    	// a grid 16 wide.
    	btnLarge.setText(this.pixelSize(SizeLevel.Large) + "px");
    	btnMedium.setText(this.pixelSize(SizeLevel.Medium) + "px");
    	btnSmall.setText(this.pixelSize(SizeLevel.Small) + "px");

    	updateSizeButtons();
    	
    	//保存完了ダイアログを生成する
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.output_save_dialog_title);
    	builder.setPositiveButton(R.string.dialog_ok
    			, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//ダイアログを閉じる以外の処理は無い
			}
		});
    	// The dialog is built once and reused; each save replaces its message with the new file
    	// path before showing it.
    	saveDialog = builder.create();
    	saveDialog.setCancelable(true);
    	
    	//作業場を取得
    	findViewById(R.id.output_view_base);
    	setbif();
    }
}
