/*
 * Reads an XML resource, taken from the base parser's input stream, into a list of IconInfo
 * objects, one per item element. parse makes one pass over pull-parser events. An item start tag
 * builds an IconInfo from its drawable and type attributes, and the matching end tag appends that
 * object to the list. Any exception makes parse return null rather than a partial list, and the
 * stream is closed either way.
 */
package com.syvalin.mxhome.iconpack.xmlparser;

import android.content.res.Resources;
import android.util.Xml;

import com.syvalin.mxhome.iconpack.IconInfo;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.xmlparser.BaseResourceParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class IconXmlParser extends BaseResourceParser{
	final static String LOG_TAG = "MXHome";
	
	String mFilePath = null;
	final static String ITEM = "item";
	final static String DRAWABLE = "drawable";
	final static String TYPE = "type";
	
	public IconXmlParser(String path, Resources res) {
		super(path, res);
		mFilePath = path;
	}
	
	public void setResource(String resPath, Resources resources){
		super.setResource(resPath, resources);
	}

	public List<IconInfo> parse(){
		List<IconInfo> iconInfoList = null;
        
		XmlPullParser parser = Xml.newPullParser();
        InputStream stream = getInputStream();
        
        try {
        	String tag = null;
        	parser.setInput(stream, null);
        	IconInfo currentIconInfo = null;
            int eventType = parser.getEventType();
            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done){
            	switch (eventType){
	                case XmlPullParser.START_DOCUMENT:
	                	// The list is created on the first event, so a readable document with no
	                	// item elements yields an empty list, not null.
	                	iconInfoList = new ArrayList<IconInfo>();
	                    break;
	                case XmlPullParser.START_TAG:
	                    tag = parser.getName();
	                    
	                    // Element names match case-insensitively, but attribute names must match
	                    // exactly.
	                    if(tag.equalsIgnoreCase(ITEM)) {
	                    	int num = parser.getAttributeCount();
	                    	
	                    	for(int i=0;i<num;i++) {
	                    		String attribute = parser.getAttributeName(i);
	                    		String value = parser.getAttributeValue(i);
	                    		
	                    		sLog.i(LOG_TAG, " tag : " + tag + " attr : " + attribute + " val : " + value);
	                    		
	                    		// A type attribute applies to the IconInfo made by the latest
	                    		// drawable attribute, so drawable must come before type within an
	                    		// item; a type seen before any drawable is skipped.
	                    		if(attribute.equals(DRAWABLE)) {
	                    			currentIconInfo = new IconInfo(value);
	                    		}
	                    		else if(attribute.equals(TYPE)) {
	                    			if(currentIconInfo != null) {
		                    			// A non-numeric type throws NumberFormatException, which
		                    			// the catch below turns into a null result for the whole
		                    			// file.
		                    			int type = Integer.parseInt(value);
		                    			currentIconInfo.setType(type);	                    				
	                    			}
	                    		}
	                    	}
	                    }
	                    break;
	                case XmlPullParser.END_TAG:
	                    tag = parser.getName();
	                    
	                    if(tag.equalsIgnoreCase(ITEM)) {
	                    	if(currentIconInfo != null)
	                    		iconInfoList.add(currentIconInfo);
	                    }
	                    break;
	            }
	            eventType = parser.next();
        	}
        }
        catch (Exception e) {
        	e.printStackTrace();
        	// Drops the partly built list so callers get null on any failure rather than a
        	// truncated list.
        	iconInfoList = null;
        }
        finally {
            // The stream is closed on success and failure alike; a close error is only printed and
            // leaves the returned list unchanged.
            if (stream != null){
                try{
                	stream.close();
                }
                catch (IOException e){
                	e.printStackTrace();
                }
            }
        }

        return iconInfoList;
	}
}
