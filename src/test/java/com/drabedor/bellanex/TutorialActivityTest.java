/*
 * Checks the tutorial pager: its adapter has ten pages, and one mark view per page shows through
 * its background drawable which page is current. Either the return button or the back key finishes
 * the tutorial and opens the album.
 */
package com.drabedor.bellanex;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void tenPagesWhoseMarkFollowsThePageAndReturnOrBackOpenTheAlbum() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_view_pager);
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(R.drawable.tutorial_page_mark_on, Screens.backgroundOf(tutorial.findViewById(R.id.tutorial_page_mark1)));

        // Index 9 is the last page, and it maps to mark10, so the marks are numbered from one
        // while the pages are numbered from zero.
        pager.setCurrentItem(9);
        assertEquals(R.drawable.tutorial_page_mark_off, Screens.backgroundOf(tutorial.findViewById(R.id.tutorial_page_mark1)));
        assertEquals(R.drawable.tutorial_page_mark_on, Screens.backgroundOf(tutorial.findViewById(R.id.tutorial_page_mark10)));

        tutorial.findViewById(R.id.tutorial_btn_return).performClick();
        assertEquals(AlbumActivity.class.getName(), Screens.leftFor(tutorial));

        // The back key is tried on a new instance because the first one has already finished.
        TutorialActivity again = Robolectric.setupActivity(TutorialActivity.class);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(AlbumActivity.class.getName(), Screens.leftFor(again));
    }
}
