/*
 * Shows the logo while the app loads. onCreate clears temp files and records this launch in the
 * NoteDatabase header on the UI thread. It then starts a loader thread whose run initializes
 * pages, palettes and history and, after a minimum delay, opens the tutorial or the album.
 * onDestroy interrupts that thread, so if it is still sleeping it stops without opening another
 * screen.
 */
package com.drabedor.bellanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;

import com.appaif.getai;
import com.bellanex.pixel.DefaultPalette;
import com.bellanex.pixel.LayerHistory;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.PaletteStore;
import com.bellanex.pixel.Settings;
import com.landero.bellanex.image.ImageExporter;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 
 * 起動時のロゴ画面
 * 
 */
public class LogoActivity extends Activity implements Runnable {

	/* 読み込みスレッド */
	private Thread loaderThread = null;
	/* ノート操作データベース */
	private NoteDatabase database = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window being created.
		setTheme(R.style.AppThemeLogo);
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_logo);
		// ロードを始める
		startLoading();
		setaif();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 読み込みスレッドを止める
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
		}
	}

	// アプリをロード
	private void startLoading() {
		// 一時ファイルを削除する
		ImageExporter.clearTempDir(getApplicationContext());

		// ノート情報読み込み用のデータベースを開く.
		database = new NoteDatabase(this);
		// アプリを起動したことを記録しておく
		recordStartup(database);
		// 起動スレッドを開始する
		loaderThread = new Thread(this);
		// recordStartup has already run at this point, so Settings.firstLaunch is set before run
		// reads it on the new thread.
		loaderThread.start();
	}

	private void recordStartup(NoteDatabase database) {
		Cursor startupCursor;
		int startupCount = 0;


		Settings.versionCode = getVersionCode(this);
		Settings.versionName = getVersionName(this);
		Settings.screenWidth = getResources().getDisplayMetrics().widthPixels;
		database.open();
		startupCursor = database.queryHeader();
		// Each row overwrites startupCount, so the last row's count wins. An empty header leaves
		// it at 0, which counts as a first launch.
		if (startupCursor.moveToFirst()) {
			while (true) {
				startupCount = startupCursor.getInt(startupCursor.getColumnIndex(
					"startup_count"));
				startupCursor.getInt(startupCursor.getColumnIndex(
					"startup_version_code"));
				if (startupCursor.moveToNext() == false) {
					break;
				}
			}
		}
		startupCursor.close();
		database.close();

		// A first launch sets firstLaunch, which run uses to open the tutorial instead of the album.
		if (startupCount == 0) {
			// 初回起動
			Settings.tutorialPage = 0;
			Settings.firstLaunch = true;
		} else {
			Settings.tutorialPage = 0;
			Settings.firstLaunch = false;
		}

		// 更新・記録
		startupCount++;
		// Writes back the incremented count together with the current version code; for example, a
		// stored 4 becomes 5.
		database.open();
		database.saveHeader(startupCount, Settings.versionCode);
		database.close();
	}

	//バージョンコード
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		// Falls back to 0 if the package lookup fails. getVersionName falls back to an empty
		// string the same way.
		int versionCode = 0;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	//バージョン名
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	@Override
	public void run() {
		// Runs on loaderThread. An interrupt from onDestroy during either sleep lands in the empty
		// catch, and no next screen is opened.
		try {
			// 初期化にかかった時間を計る
			long start = System.currentTimeMillis();
			initializeApp();
			long commandTime = System.currentTimeMillis() - start;
			// 一定時間ロゴを表示する
			final long visibleTime = 3000;
			// Keeps the logo up for at least 3 seconds plus one more. If initialization took 1200
			// ms, it sleeps 1800 ms and then 1000 ms; if it took 3500 ms, it sleeps only the final
			// 1000 ms.
			if (commandTime < visibleTime) {
				Thread.sleep(visibleTime - commandTime);
			}
			// さらに1秒待つ
			Thread.sleep(1000);
			// 次の画面に移動する
			if (Settings.firstLaunch) {
				// Cleared first, so the tutorial opens only once per run of the process.
				Settings.firstLaunch = false;
				startActivity(new Intent(this, TutorialActivity.class));
			} else {
				startActivity(new Intent(this, AlbumActivity.class));
			}
			this.finish();
		} catch (InterruptedException e) {
		}
	}

	// アプリを初期化する
	private void initializeApp() {
		// PageManager is reset before pages are loaded from the database, and the default palette
		// is built before PaletteStore is initialized and loaded.
		PageManager.init();
		// ノート形式を読み込む
		PageManager.loadFromDb(database);
		// デフォルトパレットを作成する.
		DefaultPalette.init();
		// パレット切替用意
		PaletteStore.init();
		PaletteStore.load(database);
		// 履歴を初期化する
		LayerHistory.reset();
	}
		private InterstitialAd interAd;
	/**
	 * Passes the interAd field and this activity to getai's setinterAd; onCreate calls it after
	 * loading has started.
	 */
	private void setaif() {
		getai getainfo = new getai();
		getainfo.setinterAd(interAd, this);
	}
}
