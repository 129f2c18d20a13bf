/*
 * Shows the app's version and an animated cat. The Back key and the return button both open
 * AlbumActivity and finish this screen. Tapping the info text calls setcif, and onCreate ends by
 * calling setbif.
 */
package com.drabedor.bellanex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appaif.getai;
import com.bellanex.pixel.Settings;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 
 * 情報画面
 * 
 */
public class InfoActivity extends Activity implements View.OnClickListener {

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the key-down of Back so super.dispatchKeyEvent never sees it.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK :
					// 戻るボタンを押された場合
					Intent intent = new Intent(this, AlbumActivity.class);
					startActivity(intent);
					this.finish();

					return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/* クリックイベント */
	@Override
	public void onClick(View v) {
		if (backButton == v) {
			Intent intent = new Intent(InfoActivity.this, AlbumActivity.class);
			startActivity(intent);
			InfoActivity.this.finish();
		}
		if (infoButton == v) {
			setcif();
		}
	}

	/* 戻るボタン */
	private Button backButton;
	private TextView infoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_info);

		// ボタン
		backButton = (Button) findViewById(R.id.info_btn_return);
		backButton.setOnClickListener(this);
		infoButton = (TextView) findViewById(R.id.info_btn_info);
		infoButton.setOnClickListener(this);
		// バージョン番号を表示する
		TextView versionText = (TextView) findViewById(R.id.info_text_version_name);
		// LogoActivity writes versionName from the manifest. If it was never set, Java
		// concatenation prints "null".
		versionText.setText("Ver " + Settings.versionName);

		ImageView cat = (ImageView) findViewById(R.id.info_img_cat);
		// ねこアニメーション
		cat.setBackgroundResource(R.drawable.anim_info_cat);
		// getBackground returns the drawable set from the animation resource just above, and that
		// resource must be an animation list for this cast to hold.
		AnimationDrawable catAnim = (AnimationDrawable) cat.getBackground();
		catAnim.start();
		findViewById(R.id.info_view_base);
		setbif();
	}

		private void setbif() {
    getai getainfo = new getai();
    getainfo.setinterBn(this);
  }
  
  	/**
  	 * Passes this activity to getai's setinterLb each time the info text is tapped.
  	 */
  	private void setcif() {
		getai getainfo = new getai();
		getainfo.setinterLb(this);
	}

	/* 広告。 */
	private InterstitialAd interAd;

	private void setaif() {
		getai getainfo = new getai();
		getainfo.setinterAd(interAd, this);
	}
}
