/*
 * Shows ten tutorial pages in a ViewPager above a row of ten page marks, with only the visible
 * page's mark switched on. onCreate finds the marks, inflates the page layouts into a PageAdapter
 * and keeps the marks in step through a page-change listener that calls highlightPage. The pager
 * opens at Settings.tutorialPage. The Back key and the return button both open AlbumActivity and
 * finish this activity.
 */
package com.drabedor.bellanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.appaif.getai;
import com.bellanex.pixel.Settings;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends Activity implements View.OnClickListener {
	
	private InterstitialAd interAd;		//インタースティシャル広告
	
	/**
	 * Indexed like the pager: mark i belongs to page i.
	 */
	private FrameLayout[] pageMarks;
	private Button returnButton;

	
	/**
	 * Creates a getai instance and passes this activity to setinterBn.
	 */
	private void setbif(){
		getai getainfo = new getai();
		getainfo.setinterBn(this);
	}
	
	/** マークを指定の番号のページだけオン・残りをすべてオフにする */
	private void highlightPage (int index) {
		// The counter follows each mark's position as the loop walks the array. An index outside 0
		// to 9 leaves every mark off.
		int active = 0;
		
		for (FrameLayout mark : pageMarks) {
			if (active == index) {
				mark.setBackgroundResource(R.drawable.tutorial_page_mark_on);
			}
			else {
				mark.setBackgroundResource(R.drawable.tutorial_page_mark_off);
			}
			active++;
		}
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only the key-down of Back is consumed; its key-up and all other keys get the default
    	// handling.
    	if (event.getAction() == KeyEvent.ACTION_DOWN)
    	{
    		switch (event.getKeyCode()) {
    		case KeyEvent.KEYCODE_BACK:
    			startActivity(new Intent(this, AlbumActivity.class));
    			finish();
    	    	return true;
    		}
    	}
    	return super.dispatchKeyEvent(event);
    }
	
	@Override
	public void onClick(View view) {
		// Leaves the same way as Back does: opens the album screen and finishes, so this screen is
		// not kept on the back stack.
		if (returnButton == view) {
			startActivity(new Intent(this, AlbumActivity.class));
			finish();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);	//タイトルバーを非表示にする

        setContentView(R.layout.activity_tutorial);
        
        returnButton = (Button) findViewById(R.id.tutorial_btn_return);
        returnButton.setOnClickListener(this);
        
    	findViewById(R.id.tutorial_view_base);
    	setbif();
        
        pageMarks = new FrameLayout[10];
        pageMarks[0] = (FrameLayout) findViewById(R.id.tutorial_page_mark1);
        pageMarks[1] = (FrameLayout) findViewById(R.id.tutorial_page_mark2);
        pageMarks[2] = (FrameLayout) findViewById(R.id.tutorial_page_mark3);
        pageMarks[3] = (FrameLayout) findViewById(R.id.tutorial_page_mark4);
        pageMarks[4] = (FrameLayout) findViewById(R.id.tutorial_page_mark5);
        pageMarks[5] = (FrameLayout) findViewById(R.id.tutorial_page_mark6);
        pageMarks[6] = (FrameLayout) findViewById(R.id.tutorial_page_mark7);
        pageMarks[7] = (FrameLayout) findViewById(R.id.tutorial_page_mark8);
        pageMarks[8] = (FrameLayout) findViewById(R.id.tutorial_page_mark9);
        pageMarks[9] = (FrameLayout) findViewById(R.id.tutorial_page_mark10);
        


        // Pages are inflated without a parent. PageAdapter attaches each one to the pager only
        // when its position is instantiated.
        FrameLayout page[] = new FrameLayout[10];
        
        page[0] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page1, null);
        page[1] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page2, null);
        page[2] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page3, null);
        page[3] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page4, null);
        page[4] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page5, null);
        page[5] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page6, null);
        page[6] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page7, null);
        page[7] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page8, null);
        page[8] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page9, null);
        page[9] = (FrameLayout) getLayoutInflater().inflate(R.layout.tutorial_page10, null);

        // The order of the list sets the page positions, so page[i] appears at position i and
        // pairs with pageMarks[i].
        List<View> list = new ArrayList<View>();
        
        for (FrameLayout layout : page) {
        	list.add(layout);
        }
        
        PageAdapter pagerAdapter = new PageAdapter(list);
        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				highlightPage(i);
			}
		});
        // The starting page index is taken from Settings.tutorialPage. The marks are also set
        // directly, so they match the starting page without depending on the change listener.
        pager.setCurrentItem(Settings.tutorialPage);
        highlightPage(Settings.tutorialPage);
        
    }
    
    /**
     * Serves a fixed list of prebuilt views, and each view is also the key object for its
     * position.
     */
    private class PageAdapter extends PagerAdapter {

    	private List<View> pages;
    	
    	public PageAdapter (List<View> pages) {
    		this.pages = pages;
    	}
    	
		@Override
		public int getCount() {
			return pages.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object key) {
			// Because instantiateItem returns the view itself as the key, a view matches a key
			// only when both are the same object.
			return view.equals(key);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is reattached each time its position comes back, so pages are
			// never rebuilt.
			container.addView(pages.get(position));
			return pages.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object key) {
			((ViewPager)container).removeView((View)key);
		}
    }
}
