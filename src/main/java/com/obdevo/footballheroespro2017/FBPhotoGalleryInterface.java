package com.obdevo.footballheroespro2017;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Interface Wrapper class for the Photo Gallery native interface implementation
 * 
 */
public class FBPhotoGalleryInterface {

   //Load the .so
   static {
      System.loadLibrary("FootballHeroesPro2017");
   }

   private static final String TAG = "FBPhotoGalleryInterface";
   /**
    * The request code comes from PROActivity's activity enum, so the result can be matched here.
    */
   private static final int PHOTO_ACTIVITY_ID = PROActivity.eActivity.eActivity_PhotoGallery.GetID();
   private Activity m_ActivityContext = null;
   private long m_pSelectCallback = 0;
   /**
    * Downsampling bounds. A larger image is reduced by powers of two while both sides stay at
    * least this size.
    */
   private static final int MAX_WIDTH = 256;
   private static final int MAX_HEIGHT = 256;

   public void Initialize(Activity a_Context) {
      m_ActivityContext = a_Context;
   }

   /**
    * Only one pending selection is tracked. A later call overwrites the callback.
    */
   public void DisplayPhotoGallery(long a_pCallback) {
      Log.d(TAG, "Opening Photo Gallery");
      m_pSelectCallback = a_pCallback;
      
      // Generate the Intent
      Intent photoGalleryIntent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Choose an image");
      // The result arrives in the activity, which has to forward it to onActivityResult here.
      m_ActivityContext.startActivityForResult(photoGalleryIntent, PHOTO_ACTIVITY_ID);
   }

   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // Check we have received an result from the correct activity (i.e. Photo gallery)
      if (requestCode == PHOTO_ACTIVITY_ID) {
         // Status OK
         if (resultCode == Activity.RESULT_OK) {

            // A cancelled or failed pick only logs, and the native callback is not called.
            if (intent == null) {
               Log.e(TAG, "URI returned null");
            } else {
               //Fetch the image URI
               Uri imageUri = intent.getData();
               try {
                  //Generate the source stream from the selected URI
                  FileInputStream inputStream = GetSourceStream(imageUri);
                  
                  //Generate a scaled bitmap
                  Bitmap image = GetBitmap(inputStream, imageUri);
                  
                  //Pass the image
                  if (image != null) {
                     PassImageToNative(image);
                  } else {
                     Log.e(TAG, "Failed to decode image");
                  }
               } catch (FileNotFoundException e) {
                  e.printStackTrace();
               }
            }
         } else {
            Log.e(TAG, "Failed to fetch URI");
         }
      }
   }

   private FileInputStream GetSourceStream(Uri a_ImageUri) throws FileNotFoundException {
      //Return the underlying source stream 
      return (FileInputStream) m_ActivityContext.getContentResolver().openInputStream(a_ImageUri);
   }

   
   /**
    * Decodes in two passes. The first reads only the dimensions; the second decodes with a sample
    * size, so the full-size bitmap is never loaded.
    */
   private Bitmap GetBitmap(FileInputStream a_InputStream, Uri a_ImageUri) {
      Bitmap returnBitmap;
      
      // Setup required values to only get the bitmap dimensions
      BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
      sizeOptions.inJustDecodeBounds = true;
      MarkableFileInputStream mfis = new MarkableFileInputStream(a_InputStream);
      
      // Decode only the bounds, then rewind the stream for the real decode
      BitmapFactory.decodeStream(mfis, null, sizeOptions);
      try {
         // Seeks back to the start. If that fails, the stream is reopened from the URI instead.
         mfis.reset();
      } catch (IOException e) {
         e.printStackTrace();
         try {
            mfis.close();
         } catch (IOException ee) {
            ee.printStackTrace();
         }
         
         try {
            mfis = new MarkableFileInputStream(GetSourceStream(a_ImageUri));
         } catch (FileNotFoundException eee) {
            eee.printStackTrace();
         }
      }
      // outWidth and outHeight come from the bounds-only pass above.
      int inSampleSize = calculateInSampleSize(sizeOptions, MAX_WIDTH, MAX_HEIGHT);
      sizeOptions.inJustDecodeBounds = false;
      sizeOptions.inSampleSize = inSampleSize;
      // Now generate the final sampled bitmap
      returnBitmap = BitmapFactory.decodeStream(mfis, null, sizeOptions);
      try {
         mfis.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return returnBitmap;
   }
   
   /**
    * Example: 1000x800 with bounds 256 gives halves 500x400. Sample size 1 passes and doubles to
    * 2; 250 < 256 stops the loop, so the result is 2 (500x400).
    */
   private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      // Calculate the initial size
      final int height = options.outHeight;
      final int width = options.outWidth;
      int inSampleSize = 1;
      
      // Set Sample Size as Powers of 2
      if (height > reqHeight || width > reqWidth) {
         final int halfHeight = height / 2;
         final int halfWidth = width / 2;
         
         //Ensure image contains in the range
         while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
         }
      }
      return inSampleSize;
   }

   
   private void PassImageToNative(Bitmap a_image) {
      //Pass the image to the native interface
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG ignores the quality value. Native code receives PNG-encoded bytes.
      a_image.compress(Bitmap.CompressFormat.PNG, 100, stream);
      byte[] byteArray = stream.toByteArray();
      onSelectImage(m_pSelectCallback, byteArray);
      // The bitmap is unusable after this call.
      a_image.recycle();
      try {
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
   
   // Entry point Native Interface
   private native void onSelectImage(long a_pSelectCallback, byte[] a_imageStream);

   /**
    * FileInputStream has no mark/reset. This wrapper restores a position by seeking the underlying
    * FileChannel.
    */
   public class MarkableFileInputStream extends FilterInputStream {
      public MarkableFileInputStream(FileInputStream fis) {
         super(fis);
         this.myFileChannel = fis.getChannel();
         // By default, mark is beginning of file
         this.mark = 0;
      }

      @Override
      public boolean markSupported() {
         return true;
      }

      @Override
      public synchronized void mark(int readlimit) {
         try {
            // readlimit is ignored because seeking needs no read buffer.
            this.mark = this.myFileChannel.position();
         } catch (IOException e) {
            this.mark = -1;
         }
      }

      @Override
      public synchronized void reset() throws IOException {
         // -1 appears only when mark() could not read the position. Since the constructor sets 0,
         // reset works without a prior mark.
         if (this.mark == -1) {
            throw new IOException("not marked");
         }
         this.myFileChannel.position(this.mark);
      }

      private FileChannel myFileChannel;

      // -1 means no valid mark
      private long mark = -1;
   }
}
