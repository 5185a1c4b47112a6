/*
 * Connects the native SmaxEngine library to the launcher: it loads the library, declares its
 * native entry points and offers public callback_ methods for fonts, files, touch events, theme
 * packages, pictures and downloads. Font work shares state across calls: callback_GetFont
 * configures fontpaint and metrics, callback_FontMeasureText fills MeasureInfo, and
 * callback_FontDraw renders into fontbitmap. On newer SDKs that bitmap is locked through
 * nativeLockBitmap; on older ones its pixels are copied into fontbuffer. Files opened by
 * callback_fileopen get integer handles kept in filemap, and the seek, position, read and close
 * callbacks look them up there.
 */
package com.syvalin.mxhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.util.FileAccessor;
import com.syvalin.mxhome.util.MxPictureManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SmaxInterface {
	
	/**
	 * Bit flags tested together in callback_GetFont, so style 3 (1|2) selects bold italic.
	 */
	private static final int FONTSTYLE_ITALIC = 1;   //Flash Font Style
	private static final int FONTSTYLE_BOLD = 2;	//Flash Font Style
	private static final int FONTSTYLE_UNDERLINE = 4;	//Flash Font Style
	
	static final String LOG_TAG = "MXHome"; 
	
	/**
	 * Font bitmap size; callback_FontDraw grows a dimension to the requested size plus 10 when a
	 * draw exceeds it, and never shrinks it.
	 */
	public int fbwidth = 480;
	public int fbheight = 120;
	public int buflen;
	public byte [] bytes;
	public int [] gridicon;
	public int [] linearicon;
	public int adapter_interval;
	public boolean adapter_swapflag;
	/**
	 * Built at field initialization with the starting 480x120 size before the constructor runs,
	 * and replaced whenever callback_FontDraw grows the dimensions.
	 */
	Bitmap fontbitmap = Bitmap.createBitmap(fbwidth, fbheight, Bitmap.Config.ARGB_8888);
	/**
	 * Set from nativeLockBitmap only when the SDK is above ECLAIR_MR1.
	 */
	int fontbitmap_address;
	/**
	 * Used on older SDKs, where callback_FontDraw copies the drawn pixels here with the draw width
	 * as the row stride.
	 */
	int[] fontbuffer;
	Canvas fontcanvas;	
	private Paint fontpaint = new Paint();
	IntBuffer iconbuf;
	public int mFontBitmap_address;
	public int version_sdk;
	public int skbitmap_rgba_or_not;
	public int premultiplied_enable;
	
	
	private List<MotionEvent> list = new ArrayList<MotionEvent>();
	/**
	 * Down time of the current gesture; each down event (type 1) resets it, so the following move
	 * and up events share it.
	 */
	private long downTime = SystemClock.uptimeMillis();
	
	Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
	Typeface TypefaceBold = Typeface.create((String)null, Typeface.BOLD);  //Flash Font Style
	Typeface TypefaceItalic = Typeface.create((String)null, Typeface.ITALIC); //Flash Font Style
	Typeface TypefaceBoldItalic = Typeface.create((String)null, Typeface.BOLD_ITALIC);	//Flash Font Style
	
	/**
	 * Filled by callback_FontMeasureText: [0] the number of characters that fit, [1] their
	 * measured width, [2] the line height from metrics.
	 */
	int[] MeasureInfo = new int[3]; //SmaxText Measure
	float[] widths_measure = new float[1];
	
	private Launcher mLauncher;
	public SmaxView mSmaxView;
	
	public int mIconbitmap_32bit;
	FscommandListener mListener;
	
	
	public int[] viewrect = new int[2];
	public int[] labelbuffer;
	/**
	 * Next file handle to hand out; it starts at 1 so that 0 can mean failure in
	 * callback_fileopen, and it is static, so all instances share it.
	 */
	static int fileidentifier;
	public int[] iconrect = new int[4];
	public int[] labelrect = new int[6];
	public static Object[] reflectObj;
	
	HashMap<Integer, FileAccessor> filemap;
	
	static private boolean mLibraryLoaded = false;
	
	static {
	    try
	    {
	        // A failed load is caught and recorded, so isLibraryLoaded can report it instead of
	        // class initialization failing; UnsatisfiedLinkError is an Error, hence its explicit
	        // catch.
	        System.loadLibrary("SmaxEngine");
	        mLibraryLoaded = true;
	    }
	    catch( Exception | UnsatisfiedLinkError e )
	    {
	        e.printStackTrace();
	        mLibraryLoaded = false;
	    }
	    fileidentifier = 1;
	}
	
	public static boolean isLibraryLoaded()
    {
        return mLibraryLoaded;
    }
	
    /**
     * Locks the font bitmap natively or allocates fontbuffer, depending on the SDK. On newer SDKs
     * it then builds an 8x8 test bitmap and asks native code for a byte; a result of 3 sets
     * skbitmap_rgba_or_not to 0, and anything else leaves it at 1.
     */
    public SmaxInterface(SmaxView view) {
    	
    	mIconbitmap_32bit = 0;
    	mFontBitmap_address = 0;
    	skbitmap_rgba_or_not = 1;
    	
    	version_sdk = android.os.Build.VERSION.SDK_INT;
    	premultiplied_enable = 0;
    	
    	// ECLAIR_MR1 is API 7, so this branch covers FROYO and later, matching the SDK checks in
    	// callback_FontDraw.
    	if(version_sdk > Build.VERSION_CODES.ECLAIR_MR1) 
    		fontbitmap_address = nativeLockBitmap(fontbitmap);
    	else
    		fontbuffer = new int[fbwidth*fbheight];
    	
    	fontcanvas = new Canvas(fontbitmap);
    	filemap = new HashMap<Integer, FileAccessor>();
        mSmaxView = view;
        
        if(version_sdk > Build.VERSION_CODES.ECLAIR_MR1)
        {
        	//JNI check of the native pixel byte order
        	byte check_byte = 1;
        	int[] test_pixels = new int[8*8];
            test_pixels[0] = 0xFF010203;
            Bitmap test_bitmap = Bitmap.createBitmap(test_pixels, 8, 8, Bitmap.Config.ARGB_8888);
            
            try
            {
            	// An exception here leaves check_byte at 1, which keeps skbitmap_rgba_or_not at 1.
            	check_byte = SmaxInterface.nativeCheckPixelFromBitmap(test_bitmap);
            	
            	
            }catch(Exception e){}
            
            if(check_byte == 3)
            {
            	skbitmap_rgba_or_not = 0;
            }
            
        }
        
        
        
    }
    
    public interface FscommandListener
	{
		public void callback_fscommand2(String command,int inputStringNum,String [] inputStringArray);
	}
    
    public void setmLauncher(Launcher mLaunchertemp)
    {
    	mLauncher = mLaunchertemp;
    }
    
    
    public void setListener(FscommandListener listener)
    {
    	mListener = listener;
    }
    
    public void callback_fscommand2(String command,int inputStringNum,String [] inputStringArray)
	{
    	// setListener must have been called first, because mListener is used without a null check.
    	mListener.callback_fscommand2(command, inputStringNum, inputStringArray);
	}
    
    /**
     * Allocates one int per grid cell and one per pixel of width x height; iconbuf wraps
     * linearicon, so writes through either are shared. For example, 4x5 cells and 72x72 give 20
     * and 5184 entries.
     */
    public void setCellinfo(int column, int row, int width, int height)
    {
    	
    	gridicon = new int[column*row];
    	linearicon = new int[width*height];
    	
        iconbuf = IntBuffer.wrap(linearicon);

    }
    
    /**
     * Turns an engine pointer event into a MotionEvent and dispatches it to the drag layer on the
     * UI thread. Nothing is sent when OPACITY_ZERO_FLAG is 0 or the all-programs content is in the
     * foreground. Flag 1 also locks the workspace, flag 2 dispatches without locking, and any
     * other value drops the event.
     */
    public void callback_getMouseEventReturn(int type, int x, int y, int timestamp)
    {
    	MotionEvent event;
    	
    	if(mLauncher.mSmaxView.OPACITY_ZERO_FLAG==0) 
    		return;
    	
    	if(mLauncher.mSmaxView.getContentAllPrograms().getState() == SmaxContent.STATE_FOREGROUND) 
    		return;
    	
        switch(type)
        {
        case 1:
        	// A down starts a new gesture, and later up and move events reuse this down time; the
        	// int timestamp widens to long.
        	downTime = timestamp;
        	event = MotionEvent.obtain(downTime, timestamp, MotionEvent.ACTION_DOWN, x, y, 0);
        	break;
        case 2:
        	event = MotionEvent.obtain(downTime, timestamp, MotionEvent.ACTION_UP, x, y, 0);
        	break;
        case 3:
        	event = MotionEvent.obtain(downTime, timestamp, MotionEvent.ACTION_MOVE, x, y, 0);
        	
        	
        	break;
        default:
        	return;
        }
        
        switch(mLauncher.mSmaxView.OPACITY_ZERO_FLAG)
    	{
    	case 1:
            mLauncher.mWorkspace.lock();
    		
    		break;
    	case 2:
    		break;
    	default:
    		return;
    	}
        // Copied to a final local so the anonymous Runnable can capture it.
        final MotionEvent event2 = event;
        mLauncher.runOnUiThread(new Runnable() {
        	public void run(){
        		mLauncher.mDragLayer.dispatchTouchEvent(event2); 
        	}
        	
        });
        
        
    }
    
    /**
     * Reads the current theme preference, takes the package name before its last '@' and resolves
     * that package's APK path, or this app's own APK if the package is not installed. It then
     * copies the classes.dex entry into bytes and its length into buflen; if no entry matches,
     * both keep their previous values.
     */
    public void callback_getClassesdev() {
    	
        String Apkname = null;     
        String curtheme = MxSettingHelper.getPreferenceStringValue(
				mSmaxView.mContext.getString(R.string.key_mx_list_themes),
				mSmaxView.mContext.getApplicationContext(),
				MxSettingValue.MXHOME_PREFERENCE,
				mSmaxView.mContext.getString(R.string.val_mx_list_themes)
				);
		
		// Theme values have the form package@versionCode, as saved by callback_checksumError; for
		// "a.b.theme@7" this yields "a.b.theme".
		String curthemepackage = curtheme.substring(0, curtheme.lastIndexOf('@'));
      
    	try {
			Context themeEngine = null;
			themeEngine = mSmaxView.mContext.createPackageContext(curthemepackage, 0);
			
			Apkname = themeEngine.getPackageManager().getApplicationInfo(curthemepackage, 0).sourceDir;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An uninstalled theme falls back to the built-in one.
			Apkname = mSmaxView.mContext.getApplicationInfo().sourceDir;
		}   
		
    	
		InputStream is = null;
		try {
			is = new FileInputStream(Apkname);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
			
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		
		ZipEntry ze = null;    
		
		try {
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.getName().equals("classes.dex")) {
					    
					    ByteArrayOutputStream    baos   = new ByteArrayOutputStream();
					    byte[] buffer = new byte[1024];
					    int count;
					 
					    // Reads to the end of the current entry, 1024 bytes at a time.
					    while ((count = zis.read(buffer)) != -1 )
					    {
					        baos.write(buffer, 0, count);
					    }
					 
					    bytes = baos.toByteArray();
					    buflen = bytes.length;					
					    // Returning inside try still runs the finally block, so the zip stream is
					    // closed.
					    return;
					}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
    
    /**
     * Resolves the same theme APK path as callback_getClassesdev but returns it without reading
     * the file.
     */
    public String callback_getPackageName() {
    	
        String Apkname = null;     
        String curtheme = MxSettingHelper.getPreferenceStringValue(
				mSmaxView.mContext.getString(R.string.key_mx_list_themes),
				mSmaxView.mContext.getApplicationContext(),
				MxSettingValue.MXHOME_PREFERENCE,
				mSmaxView.mContext.getString(R.string.val_mx_list_themes)
				);
		
		String curthemepackage = curtheme.substring(0, curtheme.lastIndexOf('@'));
      
    	try {
			Context themeEngine = null;
			themeEngine = mSmaxView.mContext.createPackageContext(curthemepackage, 0);
			
			Apkname = themeEngine.getPackageManager().getApplicationInfo(curthemepackage, 0).sourceDir;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An uninstalled theme falls back to the built-in one.
			Apkname = mSmaxView.mContext.getApplicationInfo().sourceDir;
		}
		
		return Apkname;
    	
    }
    
    /**
     * Returns the theme package's versionName, or null when the package is not installed.
     */
    public String callback_getVersion() {
    	
        String versionName = null;     
        String curtheme = MxSettingHelper.getPreferenceStringValue(
				mSmaxView.mContext.getString(R.string.key_mx_list_themes),
				mSmaxView.mContext.getApplicationContext(),
				MxSettingValue.MXHOME_PREFERENCE,
				mSmaxView.mContext.getString(R.string.val_mx_list_themes)
				);
		
		String curthemepackage = curtheme.substring(0, curtheme.lastIndexOf('@'));
      
    	try {
			versionName = mSmaxView.mContext.getPackageManager().getPackageInfo(curthemepackage, 0).versionName;			
		} catch (NameNotFoundException e) {
			e.printStackTrace();	
		}   
		
    	return versionName;

	}
    
    private void setKeyValue(String key, boolean val) {

		// commit writes synchronously, so the flag is stored before the dialog in
		// callback_checksumError can end the process.
		SharedPreferences pref =  mSmaxView.mContext.getSharedPreferences("com.syvalin.mxhome.SmaxView",0);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(key, val);
		ed.commit();
    
    }
    
    /**
     * Records the checksum error and saves this launcher's own package with its current
     * versionCode as the theme. It then shows a dialog that cannot be cancelled, and its OK button
     * kills the process.
     */
    public void callback_checksumError() {
    	
        PackageManager pm = mSmaxView.mLauncher.getPackageManager();
        setKeyValue("checksumError", true);
        
		String getthemepackage = null;      
		int getthemeversion = 0;

   	 	try {
   			getthemepackage = pm.getPackageInfo(mSmaxView.mLauncher.getPackageName(), 0).packageName;
   			getthemeversion = pm.getPackageInfo(mSmaxView.mLauncher.getPackageName(), 0).versionCode;
   		} catch (NameNotFoundException e1) {
   			e1.printStackTrace();
   		}
   	 	
   	 	String defaultTheme = getthemepackage + "@" + getthemeversion;
   	 	mSmaxView.mLauncher.prefThemes.saveValue(defaultTheme);
   	 	
   	 	sLog.e(LOG_TAG, "java callback_checksumError set defaultTheme :" + defaultTheme);
   	 	
   	 	// The dialog has to be built on the UI thread, so the work is posted there.
   	 	mSmaxView.mLauncher.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				new AlertDialog.Builder(mSmaxView.mContext)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.mx_certification_error)
						.setMessage(R.string.mx_checksum)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										android.os.Process.killProcess(android.os.Process.myPid());

									}
								})
						.setCancelable(false)
						.create().show();
					

			}
		});		
		
        
	}
    
    /**
     * Only stores the value in adapter_interval; nothing in this class acts on it.
     */
    public void callback_knlSetTimer(int time)
    {
    	adapter_interval = time;
    	
    }
    public void callback_swapbuffer()
    {
    	adapter_swapflag = true;
    	
    }
    
    
    /**
     * Date.getTimezoneOffset gives the minutes to add to local time to reach UTC, so a zone at
     * UTC+9 returns -540.
     */
    public int callback_GetTimezone()
    {
    	int dateoffset;
    	Date date = new Date();
    	dateoffset = date.getTimezoneOffset();
    	return dateoffset;
    }
    
	public void callback_makeIconRawdraw(int pos, int type)
	{
		((SmaxAllPrograms)mSmaxView.getContent(SmaxView.CONTENT_ALLPROGRAMS)).makeIconRawdraw(pos, type);
	}
	
	/**
	 * Prepares fontpaint for the later measure and draw calls: white color, the given size, a
	 * typeface chosen from the style bits, underline from bit 4, and metrics cached. For example,
	 * style 6 gives bold (2) with underline (4).
	 */
	public void callback_GetFont(int size,int style)
	{
		
		fontpaint.setColor(0xffffffff);
        fontpaint.setTextSize(size);
        
        // Both bits must be set for bold italic; testing this case before the single-bit ones
        // keeps style 3 from matching bold alone.
        if((style & (FONTSTYLE_ITALIC | FONTSTYLE_BOLD)) == (FONTSTYLE_ITALIC | FONTSTYLE_BOLD))
        {
        	fontpaint.setTypeface(TypefaceBoldItalic);
        }
        else if((style & FONTSTYLE_BOLD) == FONTSTYLE_BOLD)
        {
        	fontpaint.setTypeface(TypefaceBold);
        }
        else if((style & FONTSTYLE_ITALIC) == FONTSTYLE_ITALIC)
        {
        	fontpaint.setTypeface(TypefaceItalic);
        }
        else
        {
        	fontpaint.setTypeface(Typeface.DEFAULT);
        	
        }
        	
        
        	
        fontpaint.setUnderlineText((style & FONTSTYLE_UNDERLINE) == FONTSTYLE_UNDERLINE);
		fontpaint.getFontMetricsInt(metrics);
		fontpaint.setAntiAlias(true);
		
	}
	
    /**
     * Uses the paint and metrics from the last callback_GetFont; breakText counts how many leading
     * characters fit in maxWidth. An exception leaves MeasureInfo unchanged.
     */
    public void callback_FontMeasureText(String text ,int maxWidth) {
    	try {
        	
        	MeasureInfo[0] = fontpaint.breakText(text, true, maxWidth, widths_measure);
        	MeasureInfo[1] = (int)widths_measure[0];
        	// Line height is bottom minus top; for example, top -30 and bottom 8 give 38.
        	MeasureInfo[2] = metrics.bottom - metrics.top;
        	
        	
        }catch(Exception e)
        {
        	
        }
    }
    
	/**
	 * Draws str clipped to width x height, with the baseline at -ascent+1 so the glyphs start one
	 * row down. When the bitmap grows, the old one is unlocked on FROYO and later and the new one
	 * is locked.
	 */
	public void callback_FontDraw(String str ,int width, int height)
	{
		try {
			// For example, a 500x40 request on the 480x120 bitmap makes it 510x120.
			if(width > fbwidth || height > fbheight)
	    	{	if((width > fbwidth))
	    			fbwidth = width + 10;	
	    		if((height > fbheight))
	    			fbheight = height + 10;
	    		
	    		if(version_sdk < Build.VERSION_CODES.FROYO)
	    			fontbuffer = new int[fbwidth*fbheight];
	    		else
	    		{
	    			nativeUnLockBitmap(fontbitmap);
	    		}
	    		fontbitmap = Bitmap.createBitmap(fbwidth, fbheight, Bitmap.Config.ARGB_8888);
	    		
	    		if(version_sdk > Build.VERSION_CODES.ECLAIR_MR1)
	    			fontbitmap_address = nativeLockBitmap(fontbitmap);
	    		
	    		
	    		fontcanvas = new Canvas(fontbitmap);
	    		
	    	}
			
			if(version_sdk > Build.VERSION_CODES.ECLAIR_MR1)
        	{
				fontcanvas.clipRect(0, 0, width, height, Region.Op.REPLACE);
	    		fontcanvas.drawText(str, 0, -metrics.ascent+1, fontpaint);
	    		
	    		
	    		
        	}
			else
			{
				fontcanvas.clipRect(0, 0, width, height, Region.Op.REPLACE);
				fontcanvas.drawText(str, 0, -metrics.ascent+1, fontpaint);
				// Older SDKs copy the clipped area into fontbuffer and then clear the bitmap for
				// the next call; newer SDKs leave the pixels in the locked bitmap.
				fontbitmap.getPixels(fontbuffer, 0, width, 0, 0, width, height);
				fontcanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}
				
    	}
        catch (Exception e)
        {
        	// Any exception returns silently, leaving whatever was drawn so far.
        	return;
        }
		
	}
	/**
	 * Returns a new positive handle, or 0 when FileAccessor.open fails; the handle maps to its
	 * accessor in filemap until callback_fileclose.
	 */
	public int callback_fileopen(String szStrFileName)
	{
		FileAccessor fa = new FileAccessor();
		int ret = 0;
		if(fa.open(mSmaxView.getResources(), szStrFileName
			))
		{
			filemap.put(fileidentifier, fa);
			ret = fileidentifier++;
		}
		return ret;
	}
	public void callback_fileclose(int fd){
		FileAccessor fa = filemap.get(fd);
		if(fa != null) fa.close(mSmaxView.getResources());
		// Removing an unknown handle has no effect.
		filemap.remove(fd);
	}
	/**
	 * Seek, position and read expect a handle that is still open in filemap.
	 */
	public int callback_fileseek(int fd, int offset, int where){
		FileAccessor fa = filemap.get(fd);
		return fa.seek(offset, where);
	}
	
	public int callback_filegetcurpos(int fd){
		FileAccessor fa = filemap.get(fd);
		return fa.curpos();
	}
	
	public int callback_fileread(int fd, byte[] buf, int len){
		FileAccessor fa = filemap.get(fd);
		return fa.read(buf, len);
	}
	
	/**
	 * Positive width and height are stored in the picture manager before loading, and the result
	 * is scaled to exactly that size; otherwise the bitmap is returned as loaded. The ID and URI
	 * types parse idx as an integer, the direct types pass it as text, and unknown types return
	 * null.
	 */
	public Bitmap callback_PictureBitmap(int type,int height,int width,String idx){
		
		
		Bitmap callbitmap = null;
		if(height > 0 && width > 0)
		{
			mLauncher.mPictureManager.mWidth = width;
			mLauncher.mPictureManager.mHeight = height;
		}
		if(type == MxPictureManager.TYPE_ID){
    		callbitmap = mLauncher.mPictureManager.getPictureIdBitmap(Integer.parseInt(idx));
		}
		else if(type == MxPictureManager.TYPE_URI){
    		callbitmap = mLauncher.mPictureManager.getPictureUriBitmap(Integer.parseInt(idx));
		}
		else if(type == MxPictureManager.TYPE_CONTACT_URI_DIRECT){
			callbitmap = mLauncher.mPictureManager.getContactPictureUriBitmap(idx);
		}
		else if(type == MxPictureManager.TYPE_IMG_URI_DIRECT){
    		callbitmap = mLauncher.mPictureManager.getPictureDirectUriBitmap(idx);
		}
		
		if(callbitmap != null && height > 0 && width > 0)
		{
			callbitmap = Bitmap.createScaledBitmap(callbitmap, width, height, true);
			
		}
		
		return callbitmap;
	}
	
	/**
	 * Returns 0 for an empty URL, when neither Wi-Fi nor mobile is connected or connecting, or
	 * when the output file fails to open. Otherwise it streams the response in 512-byte chunks
	 * through the native file handle and returns 1. Network errors propagate as IOException.
	 */
	public int callback_downloadHttpContents(int httpID, String urlString, String fileName) throws IOException
	{
		if(urlString.length() == 0)
		{
			System.out.println("java ReadDataFromURL URL");
			return 0;
		}
		
		ConnectivityManager manager = (ConnectivityManager) mSmaxView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobile = mobile != null && mobile.isConnectedOrConnecting();
		if(!isWifi && !isMobile)
			return 0;
		
		byte[] buff = new byte[512];
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		if(connection == null)
			return 0;
		
		InputStream is = connection.getInputStream();
		if(is == null)
			return 0;
		
		// file handle of the native engine, opened for writing
		int fd = fileOpen(fileName, 2);
		if(fd == 0)
			return 0;
		
		connection.setConnectTimeout(1000);
		connection.setReadTimeout(3000);
		
		int length;
		try {
			while((length = is.read(buff)) != -1)
			{
				fileWrite(fd, buff, length);
			}
		} finally {
			// The finally closes both the native file and the stream even if a read fails.
			fileClose(fd);
			is.close();
		}
		return 1;
	}
	
	public int callback_cancelHttpDownload(int id)
	{
		return 0;
	}
    
	
	public static native byte nativeCheckPixelFromBitmap(Bitmap Bmp);
	public static native int nativeLockBitmap(Bitmap Bmp);
	public static native byte nativeUnLockBitmap(Bitmap Bmp);
	
	/**
	 * Native file functions used by callback_downloadHttpContents, where a handle of 0 from
	 * fileOpen means failure.
	 */
	public native int fileOpen(String szStrFileName, int len);
	public native int fileClose(int fd);
	public native int fileRead(int fd, byte[] buf, int len);
	public native int fileWrite(int fd, byte[] buf, int len);
	
	public native int launch(String url, int x, int y);
	public native int handlePlayerEvent(int id, int event, int x, int y);
	public native int handlePlayerEventTime(int id, int event, int x, int y, long lparam);
	public native int setFlashVar(String variable, String value);
	public native int setFlashVarEx(String variable, String value, char sep);
	public native int setBackgroundColor(int a, int b, int c, int d);	
	public native int setBackgroundColorAlpha(int alpha);
	public native int resizeFrame(int width,int height);
	public native int eventQueueDeleteAll();
	public native int destroy();
	public native int setFullupdateMode(int mode);
	public native int externalInterface(int mode);

	public native int getDebugUsedMem();
	public native int getDebugUsedAdapterMem();
	public native int getDebugUsedTexMem();
	public native int getDebugUsedN3TexMem();
	public native int launchwithtype(String str,int bundle,int premultiplied_enable,int version_sdk); 
	
	public native int sendExtendedEvent(String[] events, int count); //events : string array, count : array length  
}
