/*
 * Runs FBPhotoGalleryInterface inside PROActivity under Robolectric with its native onSelectImage
 * shadowed, so the callback pointer and the image bytes the game would receive are captured. setUp
 * writes a real 1000×800 PNG to a temporary folder and wraps its file URI in a result intent,
 * which the tests feed back as the gallery's answer.
 */
package com.obdevo.footballheroespro2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoGalleryTest.ShadowGalleryNatives.class)
public class PhotoGalleryTest {

   /** What the game's native code is handed by the photo gallery interface. */
   @Implements(FBPhotoGalleryInterface.class)
   public static class ShadowGalleryNatives {
      /**
       * Static so that every shadow instance records into one place; setUp clears the callback
       * list, while s_Image is only overwritten by the next call.
       */
      static final List<Long> s_Callbacks = new ArrayList<>();
      static byte[] s_Image;

      @Implementation
      protected void onSelectImage(long a_pSelectCallback, byte[] a_imageStream) {
         s_Callbacks.add(a_pSelectCallback);
         s_Image = a_imageStream;
      }
   }

   @Rule
   public TemporaryFolder m_Folder = new TemporaryFolder();
   private PROActivity m_Activity;
   private Intent m_Picked;

   @Before
   public void setUp() throws Exception {
      ShadowGalleryNatives.s_Callbacks.clear();
      m_Activity = Robolectric.buildActivity(PROActivity.class).setup().get();
      File file = m_Folder.newFile("picked.png");
      // A blank RGB image suffices because only the decoded size of what reaches the game is
      // checked.
      ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", file);
      m_Picked = new Intent().setData(Uri.fromFile(file));
   }

   @Test
   public void pickedImageGoesToGameDownsampled() throws Exception {
      // 33 is the select callback pointer the native side would pass; it must come back unchanged
      // in onSelectImage.
      m_Activity.m_PhotoGalleryInterface.DisplayPhotoGallery(33);
      ShadowActivity.IntentForResult started = shadowOf(m_Activity).getNextStartedActivityForResult();
      assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
      // The gallery opens as a chooser wrapping a GET_CONTENT request for any image type, started
      // with the photo gallery request code.
      Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
      assertEquals("image/*", target.getType());
      assertEquals(PROActivity.eActivity.eActivity_PhotoGallery.GetID(), started.requestCode);

      // receiveResult goes through PROActivity.onActivityResult, which forwards the result to the
      // gallery interface.
      shadowOf(m_Activity).receiveResult(started.intent, Activity.RESULT_OK, m_Picked);
      assertEquals(List.of(33L), ShadowGalleryNatives.s_Callbacks);
      BufferedImage image = ImageIO.read(new ByteArrayInputStream(ShadowGalleryNatives.s_Image));
      // The 1000×800 source arrives as 500×400, halved in each dimension before the bytes are
      // handed to the game.
      assertEquals(500, image.getWidth());
      assertEquals(400, image.getHeight());
   }

   @Test
   public void cancelledMissingOrOtherResultsCallNoNativeCode() {
      int iPhotoGallery = PROActivity.eActivity.eActivity_PhotoGallery.GetID();
      m_Activity.m_PhotoGalleryInterface.DisplayPhotoGallery(33);
      // Three results that must be ignored: a cancel, an OK with no data intent, and an OK under
      // request code 0, which belongs to the achievements screen.
      m_Activity.onActivityResult(iPhotoGallery, Activity.RESULT_CANCELED, m_Picked);
      m_Activity.onActivityResult(iPhotoGallery, Activity.RESULT_OK, null);
      m_Activity.onActivityResult(0, Activity.RESULT_OK, m_Picked);
      assertTrue(ShadowGalleryNatives.s_Callbacks.isEmpty());
   }
}
