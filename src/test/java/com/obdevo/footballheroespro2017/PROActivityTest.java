/*
 * Checks the activity's lifecycle wiring under Robolectric. After setup, the window is attached,
 * the push foreground flag is set, and both native interfaces hold this activity in
 * m_ActivityContext, read by reflection. The keyboard interface also has a handler. Pausing then
 * clears the flag.
 */
package com.obdevo.footballheroespro2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PROActivityTest {

   @Test
   public void launches() {
      // setup() runs create, start, resume and makes the activity visible, so onResume has already
      // set s_bForeground when it is checked.
      ActivityController<PROActivity> controller = Robolectric.buildActivity(PROActivity.class).setup();
      PROActivity activity = controller.get();

      assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
      assertTrue(FBGCMListenerService.s_bForeground);
      Activity keyboardActivity = ReflectionHelpers.getField(activity.m_KeyboardInterface, "m_ActivityContext");
      Activity galleryActivity = ReflectionHelpers.getField(activity.m_PhotoGalleryInterface, "m_ActivityContext");
      assertEquals(activity, keyboardActivity);
      assertEquals(activity, galleryActivity);
      assertNotNull(ReflectionHelpers.getField(activity.m_KeyboardInterface, "m_msgHandler"));

      controller.pause();
      assertFalse(FBGCMListenerService.s_bForeground);
   }
}
