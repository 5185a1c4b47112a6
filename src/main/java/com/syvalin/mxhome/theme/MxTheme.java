/*
 * Keeps the current theme's resources and mirrors asset files from the app or the theme package
 * onto local storage, under directories chosen by screen density. A theme string of the form
 * package@version is parsed by setTheme, which loads that package's Resources and falls back to
 * the app's own resources when the package is missing. loadSmaxDefaultResource copies the app's
 * bundled assets and prunes the other densities' directories. loadThemeSmaxResource copies the
 * theme's assets on a background task, and checkThemeSmaxResource decides whether that copy is
 * stale. Wallpaper setting also runs on a background task.
 */
package com.syvalin.mxhome.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.syvalin.mxhome.log.sLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MxTheme {
	static final String	LOG_TAG		= "MXHome";
	
	WallpaperLoader	mLoader;
	public ResourceLoader mResourceLoader;

	Context					mThemeContext;
	Resources mDefaultResources;
	Resources mResources;
	String					mThemeString;
	String					mPackageName;
	int						mVersion;
	/**
	 * Selects which set of directories every path lookup uses; the initial -1 equals DENSITY_AUTO,
	 * and the constructor overwrites it.
	 */
	int                     mDensity=-1;
	
	public ResourceLoaderListener mResourceLoaderListener;
	
	private Context mContext;
	
	public static final int DENSITY_AUTO = -1;
	public static final int DENSITY_MEDIUM = 160;
	public static final int DENSITY_HIGH = 240;
	
	/**
	 * Maps a density to directory paths; any value other than the three constants falls back to
	 * the auto paths, so 320 resolves like DENSITY_AUTO.
	 */
	public static class ResourcePathManager{
		static String getDefaultPath(int density){
			String storage;
			switch(density){
			case DENSITY_AUTO:
				storage = STORAGE_DEFAULTPATH_AUTO;
				break;
			case DENSITY_MEDIUM:
				storage = STORAGE_DEFAULTPATH_HVGA;
				break;
			case DENSITY_HIGH:
				storage = STORAGE_DEFAULTPATH_WVGA;
				break;
			default:
				storage = STORAGE_DEFAULTPATH_AUTO;
				break;
			}
			return storage;
		}
		
		public static String getAssetPath(int density){
			String path;
			switch(density){
			case DENSITY_AUTO:
				path = STORAGE_AUTODENSITY;
				break;
			case DENSITY_MEDIUM:
				path = STORAGE_MEDIUMDENSITY;
				break;
			case DENSITY_HIGH:
				path = STORAGE_HIGHDENSITY;
				break;
			default:
				path = STORAGE_AUTODENSITY;
				break;
			}
			return path;
		}
		
		static String getThemePath(int density){
			String path;
			switch(density){
			case DENSITY_AUTO:
				path = STORAGE_THEMEPATH_AUTO;
				break;
			case DENSITY_MEDIUM:
				path = STORAGE_THEMEPATH_HVGA;
				break;
			case DENSITY_HIGH:
				path = STORAGE_THEMEPATH_WVGA;
				break;
			default:
				path = STORAGE_THEMEPATH_AUTO;
				break;
			}
			return path;
		}
		
		static String getAllpThemePath(int density){
			String path;
			switch(density){
			case DENSITY_AUTO:
				path = STORAGE_THEMEALLPPATH_AUTO;
				break;
			case DENSITY_MEDIUM:
				path = STORAGE_THEMEALLPPATH_HVGA;
				break;
			case DENSITY_HIGH:
				path = STORAGE_THEMEALLPPATH_WVGA;
				break;
			default:
				path = STORAGE_THEMEALLPPATH_AUTO;
				break;
			}
			return path;
		}
		
		public static final String STORAGE_LOCALPATH = "/data/data/com.syvalin.mxhome";
		public static final String STORAGE_AUTODENSITY = "MXHome";
		public static final String STORAGE_MEDIUMDENSITY = "MXHome/HVGA";
		public static final String STORAGE_HIGHDENSITY = "MXHome/WVGA";
		
		/**
		 * The directories nest: the auto default directory holds the HVGA and WVGA directories and
		 * a theme directory. Each theme directory holds allprogramsRes, so
		 * getThemePath(DENSITY_HIGH) is STORAGE_LOCALPATH + "/MXHome/WVGA/theme".
		 */
		public static final String STORAGE_DEFAULTPATH_AUTO = STORAGE_LOCALPATH+"/"+STORAGE_AUTODENSITY;
		public static final String STORAGE_DEFAULTPATH_HVGA = STORAGE_LOCALPATH+"/"+STORAGE_MEDIUMDENSITY;
		public static final String STORAGE_DEFAULTPATH_WVGA = STORAGE_LOCALPATH+"/"+STORAGE_HIGHDENSITY;
		
		public static final String STORAGE_THEMEPATH_AUTO = STORAGE_DEFAULTPATH_AUTO+"/theme";
		public static final String STORAGE_THEMEPATH_HVGA = STORAGE_DEFAULTPATH_HVGA+"/theme";
		public static final String STORAGE_THEMEPATH_WVGA = STORAGE_DEFAULTPATH_WVGA+"/theme";
		
		public static final String STORAGE_THEMEALLPPATH_AUTO = STORAGE_THEMEPATH_AUTO+"/allprogramsRes";
		public static final String STORAGE_THEMEALLPPATH_HVGA = STORAGE_THEMEPATH_HVGA+"/allprogramsRes";
		public static final String STORAGE_THEMEALLPPATH_WVGA = STORAGE_THEMEPATH_WVGA+"/allprogramsRes";
	}
	
	String getThemeString() {
		return mThemeString;
	}
	
	public String getPackageName() {
		return mPackageName;
	}

	public MxTheme(Context context, String themestring, int density) {
		this.mContext = context;
		mDensity =density;
		setTheme(context, themestring);
	}
	
	public void setTheme(Context context, String themestring){
		// The first call always parses because mThemeString starts null; passing the same string
		// again leaves every field unchanged.
		if (mThemeString == null || !mThemeString.equals(themestring)) {
			mThemeString = themestring;
			PackageManager pm = context.getPackageManager();
			
			mPackageName = mThemeString.substring(0, mThemeString.lastIndexOf('@'));
			mVersion = Integer.parseInt(mThemeString.substring(mThemeString.lastIndexOf('@')+1, mThemeString.length()));
			
			try {
				mResources = pm.getResourcesForApplication(mPackageName);
				// Runs only if the theme lookup succeeded, because the exception skips it. The
				// catch branch then sets both Resources objects to the app's own.
				mDefaultResources = pm.getResourcesForApplication("com.syvalin.mxhome");
				
				mThemeContext = context.createPackageContext(mPackageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// An uninstalled theme falls back to the built-in one.
				mPackageName = context.getPackageName();
				mResources = mDefaultResources = context.getResources();
				mThemeContext = context;
			}
		}
	}
	
	public boolean CheckAllpResource(){
		// Reports only whether the directory exists, not whether its contents are complete.
		String AllpThemePath = ResourcePathManager.getAllpThemePath(mDensity);
		File resourceDir = new File(AllpThemePath);
		return resourceDir.exists();
	}
	
	/**
	 * Don't ever call this func. in main thread or ui thread!!!
	 * use AsyncTask.
	 */
	public boolean loadSmaxDefaultResource(Resources resources){
		AssetManager assets = resources.getAssets();
		
		String defaultpath = ResourcePathManager.getDefaultPath(mDensity);
		String assetpath = ResourcePathManager.getAssetPath(mDensity);
		
		// Created first so that the copy below has a destination.
		File resourceDir = new File(defaultpath);
		if(!resourceDir.exists()){
			resourceDir.mkdirs();
		}
		
		// Clears every density but the current one. With DENSITY_MEDIUM, the auto directory is
		// emptied except its HVGA and WVGA subdirectories, which are the nested density
		// directories, and the WVGA directory is deleted outright.
		if(mDensity != DENSITY_AUTO){
			String nodeletedir[] = {"HVGA", "WVGA"};
			RemoveSmaxDefaultResource(DENSITY_AUTO, nodeletedir);
		}
		
		if(mDensity != DENSITY_MEDIUM){
			RemoveSmaxDefaultResource(DENSITY_MEDIUM, null);
		}
		
		if(mDensity != DENSITY_HIGH){
			RemoveSmaxDefaultResource(DENSITY_HIGH, null);			
		}
		
		// The skip list applies at every depth of the copy and only to directories, so a file
		// named theme would still be copied.
		String nocopydir[] = {"HVGA", "WVGA", "theme"};
		boolean ret = copyFromAssets(assets, assetpath, defaultpath, nocopydir);
		
		return ret;
	}	
	
	private void RemoveSmaxDefaultResource( int density, String nodeletedir[] ){
		File resourceDir = new File(ResourcePathManager.getDefaultPath(density));
		if(resourceDir.exists()){
			removeFile(resourceDir, nodeletedir);
		}		
	}
	
	public boolean checkThemeSmaxResource(String dstTheme){
		// Uses the same package@version parsing as setTheme, with the same exceptions on malformed
		// input.
		String dstThemePackage = dstTheme.substring(0, dstTheme.lastIndexOf('@'));
		int dstThemeVersion = Integer.parseInt(dstTheme.substring(dstTheme.lastIndexOf('@')+1, dstTheme.length()));
		
		// Returns true, meaning the local copy needs replacing, whenever the target theme differs
		// from the loaded one. Only for the same package and version do the files get compared.
		if(mPackageName.equals(dstThemePackage) && mVersion == dstThemeVersion ){
			return checkThemeSmaxResourceFileSize();			
		}
		
		return true;
	}
	
	public boolean checkThemeSmaxResourceFileSize(){
		AssetManager assets = mResources.getAssets();
		try {
			// Only top-level entries are compared; a local entry that is a directory is skipped,
			// so files inside subdirectories are never checked.
			String pathlist[] = assets.list(ResourcePathManager.getAssetPath(mDensity)+"/theme");
			for(int i=0;i<pathlist.length;i++){
				File srcfile = new File(ResourcePathManager.getThemePath(mDensity)+"/"+pathlist[i]);
				if(!srcfile.exists()){
					return true;
				}
				if(srcfile.isDirectory()){
					continue;
				}
				InputStream in = assets.open(ResourcePathManager.getAssetPath(mDensity)+"/theme/"+pathlist[i]);
				// The stream's available() stands in for the asset's length, the same measure
				// copyFromAssets uses when it writes.
				int len = in.available();
				in.close();
				if(srcfile.length() != len){
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when every file matches, or when listing or opening fails, so an IOException
		// reports the copy as current.
		return false;
	}
	
	public boolean isAliveResourceLoader(){
		if(mResourceLoader != null){
			return true;
		}
		
		return false;
	}
	
	/**
	 * if setOnEndListener and call func loadThemeSmaxResource, we can catch end of load by ResourceLoaderListener.
	 */
	public void setOnEndListener(ResourceLoaderListener l) {
		mResourceLoaderListener = l;
	}
	
	/**
	 * this func use AsyncTask.
	 */
	public void loadThemeSmaxResource(){
		// The task is kept in mResourceLoader until onPostExecute clears it, which is what
		// isAliveResourceLoader reports.
		mResourceLoader = (ResourceLoader) new ResourceLoader().execute(mResources);
	}
	
	boolean replaceThemeSmaxResources(Resources resources){
		AssetManager assets = resources.getAssets();
		
		// Unlike the default copy, this wipes the whole theme directory first, so files no longer
		// in the theme's assets do not survive.
		File themeDir = new File(ResourcePathManager.getThemePath(mDensity));
		if(themeDir.exists()){
			removeFile(themeDir);
		}
		themeDir.mkdirs();
		boolean ret = copyFromAssets(assets, ResourcePathManager.getAssetPath(mDensity)+"/theme", ResourcePathManager.getThemePath(mDensity), null);
		
		return ret;
	}	
	
	/**
	 * Deletes depth-first, because a directory can only be deleted once it is empty. Returns true
	 * if the path existed, whether or not the deletes succeeded.
	 */
	boolean removeFile(File file){
		if(file.exists()){
			if(file.isDirectory()){
				File filelist[] = file.listFiles();
				for(int i=0;i<filelist.length;i++){
					removeFile(filelist[i]);
				}
				file.delete();
			}
			else{
				file.delete();
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Entries whose names match the list are kept, along with their contents. When a list is
	 * given, the directory itself is also kept, since it may still hold the skipped entries.
	 */
	boolean removeFile(File file, String nodeletedir[]){
		if(file.exists()){
			if(file.isDirectory()){
				File filelist[] = file.listFiles();
				if(filelist != null){
					for(int i=0;i<filelist.length;i++){
						if(nodeletedir != null) { 
							boolean nodeldir = false;
							for(int j=0;j<nodeletedir.length;j++){
								if(nodeletedir[j] != null && filelist[i].getName().equals(nodeletedir[j]) ){
									nodeldir = true;
									break;
								}
							}
							if(nodeldir == true){
								continue;
							}
						}
						removeFile(filelist[i]);
					}
				}
				
				if(nodeletedir == null){
					file.delete();
				}
			}
			else{
				file.delete();
			}
			return true;
		}
		
		return false;
	}
	
	boolean copyFromAssets(AssetManager assets, String from, String to, String nocopydir[]){
		try {
			// Recursively mirrors an asset directory into a filesystem path, creating
			// subdirectories as needed.
			String pathlist[] = assets.list(from);
			for(int i=0;i<pathlist.length;i++){
				String[] directory = assets.list(from+"/"+pathlist[i]);
				// AssetManager.list returns an empty array for a file, so a non-empty list marks a
				// directory. An empty asset directory is therefore opened as a file.
				if(directory.length > 0){
					if(nocopydir != null) { 
						boolean nocopy = false;
						for(int j=0;j<nocopydir.length;j++){
							if(nocopydir[j] != null && pathlist[i].equals(nocopydir[j]) ){
								nocopy = true;
								break;
							}
						}
						if(nocopy == true){
							continue;
						}
					}
					File dir = new File(to+"/"+pathlist[i]);
					if(!dir.exists()){
						dir.mkdirs();
					}
					copyFromAssets(assets, from+"/"+pathlist[i], to+"/"+pathlist[i], nocopydir);
				}
				else{
					File copyfile = new File(to+"/"+pathlist[i]);
					
					InputStream is = assets.open(from+"/"+pathlist[i]);
					int len = is.available();
					// Rewrites a file only when the sizes differ. A missing file has length 0, so
					// a 1200-byte asset is copied, while an existing 1200-byte file is left alone
					// even if its bytes differ.
					if(copyfile.length() != len){
						byte[] buf = new byte[len];
						try {
							is.read(buf);
						} catch (IOException e) {
							e.printStackTrace();
						}
						is.close();
						FileOutputStream fw = new FileOutputStream(copyfile);
						fw.write(buf);
						fw.close();
					}
					else{
						is.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any listing, open or write failure aborts the copy at that level and reports false;
			// files already written stay in place.
			return false;
		}
		
		return true;
	}
	
    public interface ResourceLoaderListener {
    	void onEndResourceLoader();    	
    }
    
    /**
     * Runs replaceThemeSmaxResources off the UI thread, which the file operations require. It
     * always reports true, whatever the copy returned.
     */
    class ResourceLoader extends AsyncTask<Resources, Void, Boolean>{
    	@Override
    	protected Boolean	doInBackground(Resources... params) {
    		replaceThemeSmaxResources(params[0]);
    		return true;
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		// onPostExecute runs on the UI thread, so the listener is called there. A listener set
    		// after this point is not told about this load.
    		if(mResourceLoaderListener != null){    			
    			mResourceLoaderListener.onEndResourceLoader();
    		}
    		
    		// Clearing the field marks the load as finished for isAliveResourceLoader.
    		mResourceLoader = null;
    	};
    	
    	void cancel(){
    		super.cancel(true);
    	}
    }
	
	/**
	 * Sets the theme package's wallpaper_theme drawable as the system wallpaper, using the theme
	 * context's WallpaperManager.
	 */
	class WallpaperLoader extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... packageNames) {
			
			if ( this.isCancelled() ) {
				return Boolean.valueOf(false);
			}
			
			WallpaperManager wpm = (WallpaperManager) mThemeContext.getSystemService(Context.WALLPAPER_SERVICE);
			
			// getIdentifier returns 0 when the package has no such drawable, which here means no
			// wallpaper change.
			int resource_id = mResources.getIdentifier("wallpaper_theme", "drawable", packageNames[0]);
			if (resource_id != 0)
			{
				try {
					wpm.setResource(resource_id);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reports true once the drawable exists, even if setResource threw.
				return Boolean.valueOf(true);
			}
			return Boolean.valueOf(false);

		}
		
		@Override
		protected void onPostExecute(Boolean result) {

		}
		
		void cancel() {
			super.cancel(true);
		}
	};
	
	public Resources getThemeResources(){
		return mResources;
	}
	
	public Resources getDefaultThemeResources(){
		if(mDefaultResources == null) {
			sLog.e(LOG_TAG, "MxTheme getDefaultThemeResources : mDefaultResources is null");
		}
		return mDefaultResources;
	}
	
	public int getThemeResourceId(String themeType, String item_name){
		if(mResources != null){
			// Returns 0 if the name is not found, and -1 only when no theme Resources are loaded,
			// so callers can tell the two cases apart.
			return mResources.getIdentifier(item_name,themeType, mPackageName);
		}
		return -1;
	}
	
	public int getDefaultThemeResourceId(String themeType, String item_name){
		int result = -1;
		if(mDefaultResources != null){
			result = mDefaultResources.getIdentifier(item_name,themeType, "com.syvalin.mxhome");
		}
		else {
			sLog.e(LOG_TAG, "MxTheme getDefaultThemeResourceId : mDefaultResources is null");
		}
		return result;
	}
	
	public void setThemeWallpaper() {
		// The package name is passed as the task argument so the lookup uses the package resolved
		// by setTheme, including the fallback.
		mLoader = (WallpaperLoader) new WallpaperLoader().execute(mPackageName);
	}
}
