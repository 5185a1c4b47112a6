package com.syvalin.mxhome.xmlparser;

import com.syvalin.mxhome.exception.UrlOpenStreamException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class exports two methods for its derived class to get 
 * the res:
 * 
 * InputStream getInputStreamUrl() => get the res stream.
 * void setResourceUrl(URL url) => set the url.
 * 
 *
 */
abstract public class BaseURLParser {
    private URL url = null; // the path of xml resource
        
    protected BaseURLParser(){
    	
    }
    
    protected BaseURLParser(URL url){
	    setResourceUrl(url);
	}//constructor
        
	public void setResourceUrl(URL url){
		this.url = url;
	}
	
	/**
	 * Opens a new connection on each call with no proxy set. An I/O failure is wrapped in
	 * UrlOpenStreamException. A null url causes a NullPointerException.
	 */
	protected InputStream getInputStreamUrl() throws UrlOpenStreamException{
    	try {
    		//非代理
    		URLConnection urlconn = url.openConnection();
    		//设置超时10秒
    		urlconn.setReadTimeout(timeout);
			return urlconn.getInputStream();
		
		} catch (IOException e) {
			throw new UrlOpenStreamException(e);		
		}//try-catch
    }
	
    /**
     * The read timeout in milliseconds, i.e. 10 seconds. No connect timeout is set, so the connect
     * step can wait longer than this.
     */
    private static final int timeout = 10000;
}
