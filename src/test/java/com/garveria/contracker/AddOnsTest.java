package com.garveria.contracker;

import android.app.Activity;
import android.view.View;

import com.garveria.contracker.manager.AppPreferences;
import com.garveria.contracker.ui.MainActivity;
import com.garveria.contracker.ui.details.ContractionDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddOnsTest {

    /** The history and details screens show their ad view and give it a request with the ad keywords. */
    @Test
    public void screensShowAdsWithKeywords() {
        for (Activity screen : screens()) {
            final View ad = screen.findViewById(R.id.adView);
            assertEquals(View.VISIBLE, ad.getVisibility());
            assertEquals(Arrays.asList("pregnancy", "baby", "birth"),
                    ReflectionHelpers.getField(ReflectionHelpers.getField(ad, "request"), "keywords"));
        }
    }

    /** With isIabPro set, both ad views are hidden and get no request. */
    @Test
    public void premiumHidesAds() {
        AppPreferences.getInstance().setIabPro(RuntimeEnvironment.getApplication(), true);
        for (Activity screen : screens()) {
            final View ad = screen.findViewById(R.id.adView);
            assertEquals(View.GONE, ad.getVisibility());
            assertNull(ReflectionHelpers.getField(ad, "request"));
        }
        AppPreferences.getInstance().setIabPro(RuntimeEnvironment.getApplication(), false);
    }

    /** The app's start initialises Stetho, whose listener logs that its socket cannot open here. */
    @Test
    public void startInitialisesStetho() throws InterruptedException {
        boolean logged = false;
        for (int i = 0; i < 500 && !logged; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("stetho")) {
                logged |= item.msg.startsWith("Could not start Stetho server");
            }
            Thread.sleep(10);
        }
        assertTrue(logged);
    }

    /** The main screen, whose second page is the history, and the details screen as the history menu's add opens it. */
    private static Activity[] screens() {
        AppLauncher.bindTimerService();
        return new Activity[]{Robolectric.buildActivity(MainActivity.class).setup().get(),
                Robolectric.buildActivity(ContractionDetailsActivity.class).setup().get()};
    }
}
