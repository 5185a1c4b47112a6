package com.syvalin.mxhome.xmlparser;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class exports two protected methods for its derived class to get 
 * the res:
 * 
 * InputStream getInputStream() => get a new stream of the file.
 * void setResource(String filepath, Resources res) => set the file path.you can reset the xml path.
 * 
 *
 */
public abstract class BaseFileParser {
	/**
	 * Set by setResource; getInputStream and writeXml in subclasses both act on this file.
	 */
	File mfile = null; // the xml file
        
	protected BaseFileParser(String filepath){
	    setResource(filepath, null);
	}//constructor
        
        protected BaseFileParser(String filepath, Resources res){
            setResource(filepath, res);
        }
        
	/**
	 * Returns null instead of throwing when the file is missing, so callers must handle a null
	 * stream.
	 */
	protected InputStream getInputStream(){
            InputStream is = null;
        
            try {
                is = new FileInputStream(mfile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            
            return is;
        }
	
	
	/**
	 * Binds the parser to a file and makes sure it exists. An existing file is never touched; a
	 * missing one is seeded from assets "xml/<name>" when res is given, or created empty
	 * otherwise.
	 */
	protected void setResource(String fileName, Resources res){
		
		if(mfile != null){
			/** Resource has been set, release sources here?*/
		}//if
		
		mfile = new File(fileName);
		
		if(mfile.exists() == false){               //如果文件本来就存在，不要义务操作。这样可以任意使用这个文件
                    // The name must contain a '/'; without one, lastIndexOf gives -1 and substring
                    // throws.
                    int index0 = fileName.lastIndexOf('/');
                    String path = fileName.substring(0, index0);
                    File destDir = new File(path);
                        
                    if (destDir.exists() == false) {
                        destDir.mkdirs(); /* create the new folder */
                    }//if
                        
                    if(res != null){
                        // copy the file of the same name from the assets "xml" folder
                        AssetManager assetManager = res.getAssets();
                            
                        try {
                            // The empty file is created before the asset is opened, so a missing
                            // asset leaves an empty file behind.
                            mfile.createNewFile();
                            InputStream is = assetManager.open("xml/" + mfile.getName());
                            // available() is used as the asset size, and a single read fills the
                            // buffer. This assumes the asset stream delivers all bytes at once.
                            int size = is.available(); // 取得数据流的长度
                            byte[] buffer = new byte[size]; // 新建一个和数据流的长度相同的byte字节数组
                            is.read(buffer); // 把流中数据读到buffer字节里
                            is.close();
                            FileOutputStream fos = new FileOutputStream(mfile);
                            fos.write(buffer);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }//try-catch
                    }else{
                        try {
                            mfile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }//try-catch
                    }//if-else                
		}//if
	}//setResource


    final static String LOG_TAG = "MXHome";
}//class
