/*
 * Checks that the info screen shows the version name the logo screen stores in Settings and runs
 * the cat animation. Both its return button and the back key start the album.
 */
package com.drabedor.bellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bellanex.pixel.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void showsTheVersionNameRunsTheCatAndReturnOrBackOpenTheAlbum() {
        // The logo screen stores the manifest's version name on every start.
        Settings.versionName = LogoActivity.getVersionName(RuntimeEnvironment.getApplication());
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        assertEquals("Ver 1.0", ((TextView) info.findViewById(R.id.info_text_version_name)).getText().toString());
        // The cat's animation is already running once the activity is set up.
        assertTrue(((AnimationDrawable) info.findViewById(R.id.info_img_cat).getBackground()).isRunning());

        info.findViewById(R.id.info_btn_return).performClick();
        assertEquals(AlbumActivity.class.getName(), Screens.leftFor(info));

        // A new instance tests the back key apart from the return button.
        InfoActivity again = Robolectric.setupActivity(InfoActivity.class);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(AlbumActivity.class.getName(), Screens.leftFor(again));
    }
}
