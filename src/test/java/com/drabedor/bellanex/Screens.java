package com.drabedor.bellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does and reads where a screen went. */
final class Screens {

    /** Starts the manifest's launcher activity and waits for its loading thread to move on. */
    static Intent launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LogoActivity.class.getName(), start.getComponent().getClassName());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, start).create().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(logo).getNextStartedActivity();
        }
        return next;
    }

    /** The screen that the activity opened as it finished. */
    static Intent left(Activity activity) {
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    static String leftFor(Activity activity) {
        return left(activity).getComponent().getClassName();
    }

    static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
