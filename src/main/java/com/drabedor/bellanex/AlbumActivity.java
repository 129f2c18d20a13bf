package com.drabedor.bellanex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.drabedor.bellanex.view.CanvasListAdapter;

/**
 * 
 * アルバム画面
 * 
 */
public class AlbumActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		CanvasListAdapter adapter = new CanvasListAdapter();
		adapter.setup(this, null);
		((ListView) findViewById(R.id.album_list)).setAdapter(adapter);
	}
}
