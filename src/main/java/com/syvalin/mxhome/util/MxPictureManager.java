/*
 * Loads pictures for the launcher from content URIs. A picked image's URI is stored in a
 * preferences file named after the current theme package, under "Picture_0_" plus the slot set by
 * setId. getMemoviePicture then registers a stored slot or a URI in one of two in-memory lists and
 * returns a memmovie token ending in the list index. getPictureIdBitmap and getPictureUriBitmap
 * take that index to decode the image. Decoding goes through getUriToBitmap, and most failures
 * yield a blank RGB_565 bitmap.
 */
package com.syvalin.mxhome.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.syvalin.mxhome.Launcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MxPictureManager {
	
	
    /**
     * Config for the blank placeholder bitmaps returned when a picture can't be loaded.
     */
    static Bitmap.Config conf = Bitmap.Config.RGB_565;

    public int mWidth =96;
    public int mHeight = 96;
    
    /**
     * These lists back the memmovie tokens: the index in a token is a position here, and entries
     * are only ever appended.
     */
    ArrayList<Integer> memmovieIdList;
    ArrayList<Uri> memmovieUriList;
    
    public int mId = 0;
    
    
    private Context mContext = null;

    SharedPreferences picSharedPref;
    
    public static final int  TYPE_ID = 0;
    public static final int  TYPE_URI = 1;
    public static final int  TYPE_CONTACT_URI_DIRECT= 2;
    public static final int  TYPE_IMG_URI_DIRECT = 3;
    public static final int  TYPE_IMG_ALLPBACK = 4;
   
    public MxPictureManager(Context con) {
       mContext = con;
       init();
    }

    public void init() {
        // The context must be a Launcher; picture URIs are kept per theme, in a preferences file
        // named after its theme package.
        String curThemePackage = ((Launcher)mContext).getCurrentThemePackageName();
        picSharedPref = mContext.getSharedPreferences(curThemePackage, 0);

        memmovieIdList = new ArrayList<>();
        memmovieUriList = new ArrayList<>();
    }
    
    /**
     * The context must be an Activity. The crop extras ask the picker for an mWidth by mHeight
     * result in that aspect ratio, so call setSize first to change it.
     */
    public void startPickActivity(Context con,int request_code) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK); 
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra("crop", "true");
        photoPickerIntent.putExtra("outputX", mWidth);
        photoPickerIntent.putExtra("outputY", mHeight);
        photoPickerIntent.putExtra("aspectX", mWidth);
        photoPickerIntent.putExtra("aspectY", mHeight);
        photoPickerIntent.putExtra("scale", true);
        ((Activity)con).startActivityForResult(photoPickerIntent, request_code);
    }
    
    public void setSize(int w,int h) {
        mWidth = w;
        mHeight = h;
    }
    
    /**
     * An OutOfMemoryError retries with twice the sample size; a null decode, or a retry on the
     * stream that the failed attempt consumed, gives null.
     */
    public Bitmap getResizeBitmap(InputStream imageStream,int sample){
        try{
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = sample;
            opt.outHeight = mHeight;
            opt.outWidth = mWidth;
            return BitmapFactory.decodeStream(imageStream, null, opt);

        }catch(java.lang.OutOfMemoryError e){
            return getResizeBitmap(imageStream,sample * 2);
        }
    }

    /**
     * Takes the picked URI from the result data, or else parses the action string as one; with
     * neither, nothing is stored.
     */
    public void uriAddFromIntent(Intent data) {
        Uri imageUri = data.getData();

        if (imageUri== null) {
            if (data.getAction() != null) {
                imageUri = Uri.parse(data.getAction());
            }
        }
        if (imageUri== null) {
            return;
        }

        SharedPreferences.Editor edit =  picSharedPref.edit();
        // Overwrites the slot chosen by setId; commit writes synchronously.
        edit.putString("Picture_0_"+mId, imageUri.toString());        
        edit.commit();
    }

    
    /**
     * Opening the stream only checks that the URI resolves. Decoding reopens the URI through
     * getUriToBitmap at mWidth by mHeight, and any failure gives a blank 225 by 207 bitmap.
     */
    public Bitmap uriToBitmap(Uri imageUri){
       Bitmap resultBitmap =null;
       InputStream imageStream = null;
       
       try {
           imageStream = mContext.getContentResolver().openInputStream(imageUri);
       } catch (FileNotFoundException e) {
           e.printStackTrace();
       }
       if(imageStream != null){
           resultBitmap =getUriToBitmap(mContext,imageUri,mWidth,mHeight);
       }
       if(resultBitmap == null){
           resultBitmap = Bitmap.createBitmap(225,207, conf);
       } 
       return resultBitmap;
    }


    public Bitmap getPictureUriBitmap(int id) {
        Uri picUri = null;

        // An index outside memmovieUriList throws and is swallowed, leaving picUri null so that
        // the blank bitmap is returned.
        try{
            picUri = memmovieUriList.get(id); 
        } catch (Exception e) {
        }

        if (picUri!=null) {
            // Decoded at 225 by 207, which getUriToBitmap narrows to 224 by 207.
            Bitmap result = getUriToBitmap(mContext,picUri,225,207);
            if (result != null) {
                return result;
            }
        }

        Bitmap result = Bitmap.createBitmap(225,207, conf);
        return  result;
    }

    /**
     * idx is a position in memmovieIdList, not a slot id; the slot stored there picks the
     * preference key. Unlike getPictureUriBitmap, an out-of-range idx throws.
     */
    public Bitmap getPictureIdBitmap(int idx) {
        Bitmap result;

       
        int id  = memmovieIdList.get(idx);
        
        String uriString =  picSharedPref.getString("Picture_0_"+id,null);
        if (uriString != null) {
           Uri picUri = Uri.parse(uriString);
           result = uriToBitmap(picUri);
        } else {
            result = Bitmap.createBitmap(mWidth,mHeight, conf);
        }

        return  result;
    }
    

    /**
     * Reads the photo stream of a contact URI; any exception, including a failed open, returns
     * null.
     */
    public Bitmap getContactPictureUriBitmap(String uri){
        InputStream clsInputStream;
        Bitmap result = null;

        Uri picUri = Uri.parse(uri); 

        if (picUri != null) {
            try {
                clsInputStream = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), picUri);
                result = BitmapFactory.decodeStream(clsInputStream);

                clsInputStream.close();
            } catch(Exception e)	{
                result = null;
            }
        }

        return  result;    	
    }
    
 
    /**
     * Decodes the full-size image through MediaStore with no scaling; on failure it prints the
     * trace and returns null.
     */
    public  Bitmap getPictureDirectUriBitmap(String uri){
        Bitmap result = null;
        
        Uri picUri = Uri.parse(uri); 
        if (picUri != null) {
            try {
                result = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), picUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

	    return  result;
    }
    
    /**
     * Registers the URI only if it can be opened for reading. The token's index is the URI's new
     * list position, so adding the same URI twice gives two tokens. A null or unreadable URI gives
     * an empty string.
     */
    public String getMemoviePicture(Uri uri_) {
        if (uri_ != null) {
            if (isAccessibleUri(uri_)) {
                memmovieUriList.add(uri_);
                return "memmovie://Picture_1_" + (memmovieUriList.size() - 1);
            }
        }
        return "";
    }

    public String getMemoviePicture(int id) {
        String uriString =  picSharedPref.getString("Picture_0_"+id,null);
        
        if (uriString != null) {
            Uri uri_ = Uri.parse(uriString);
            if (isAccessibleUri(uri_)) {
                memmovieIdList.add(id);
                return "memmovie://Picture_0_" + (memmovieIdList.size() - 1);
            }
        }
        return "";
    }
    
    /**
     * True when a read descriptor can be opened; a null URI or any exception gives false.
     */
    public  boolean isAccessibleUri(Uri uri) {
        ContentResolver res = mContext.getContentResolver();
        try {
            if (uri != null) {
                ParcelFileDescriptor fd = res.openFileDescriptor(uri, "r");
                if (fd  != null)
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * One options object shared by every getUriToBitmap call, which changes its bounds and sample
     * fields on each use.
     */
    private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();

    static {
        // Use RGB_565 instead of ARGB_8888 to save memory
        sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptionsCache.inDither = false;
    }

    /**
     * Decodes a URI to exactly iconWidth-1 by iconHeight. A bounds-only pass reads the image size,
     * and the sample size doubles while the next halving stays above both targets. The sampled
     * bitmap is then scaled to size. Returns null for a null URI, a missing file or an undecodable
     * image.
     */
    public static Bitmap getUriToBitmap(Context context, Uri uri, int iconWidth, int iconHeight) {
        int height = iconHeight;
        // The width target is one pixel less than asked.
        iconWidth = iconWidth - 1;
        ContentResolver res = context.getContentResolver();
        ParcelFileDescriptor fd = null;
        Bitmap src = null;

        if (uri != null) {
            try {
                fd = res.openFileDescriptor(uri, "r"); 

                int sampleSize = 1;
                sBitmapOptionsCache.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
                int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                // For example, a 1000 by 800 image for 96 by 96 (width target 95): the halvings
                // 500x400, 250x200 and 125x100 pass, so sampleSize becomes 8 and the loop stops at
                // 62x50.
                while (nextWidth>iconWidth && nextHeight>height) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }
                sBitmapOptionsCache.inSampleSize = sampleSize;
                sBitmapOptionsCache.inJustDecodeBounds = false;
                
                src = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);

                if (src != null) {
                    // After the full decode, outWidth and outHeight hold the sampled size (125 by
                    // 100 above), which differs from 95 by 96, so the bitmap is scaled.
                    if ((sBitmapOptionsCache.outWidth != iconWidth) || (sBitmapOptionsCache.outHeight != height)) {
                        Bitmap tmpBit = Bitmap.createScaledBitmap(src, iconWidth, height, true);
                        // createScaledBitmap can return the same bitmap, which must not be
                        // recycled.
                        if (tmpBit != src) {
                            src.recycle();
                        }
                        src = tmpBit;
                    }
                }

            } catch (FileNotFoundException e) {
                src = null;

            }finally{
                // The descriptor is closed whether or not decoding succeeded.
                if (fd != null) {

                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    fd = null;
                }
            }

        }

        return src;
    }

    /**
     * Selects the slot that the next uriAddFromIntent writes.
     */
    public void setId(int id) {
        mId = id;
    }

}
