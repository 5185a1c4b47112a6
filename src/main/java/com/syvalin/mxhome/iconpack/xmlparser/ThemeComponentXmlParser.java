/*
 * Reads a theme XML resource for folder icon images, page indicator images and an outline color,
 * and stores the results on a supplied IconpackInfo and on MxHoloGraphic. parse makes one pass
 * over pull-parser events and collects values in locals. It reads attributes of Foldericon and
 * Indicator elements, the text of item elements nested directly under Indicator, and a hex
 * outline_color on Holocolor. tagByDepth records each start tag at its depth so that an item can
 * look up its parent. The locals are copied out in the finally block, so whatever was read before
 * a failure is still applied.
 */
package com.syvalin.mxhome.iconpack.xmlparser;

import android.content.res.Resources;
import android.util.Xml;

import com.syvalin.mxhome.iconpack.IconpackInfo;
import com.syvalin.mxhome.util.MxHoloGraphic;
import com.syvalin.mxhome.xmlparser.BaseResourceParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ThemeComponentXmlParser extends BaseResourceParser{
	final static String LOG_TAG = "MXHome";
	
	String mFilePath = null;
	
	final static String INDICATOR = "Indicator";
	final static String INDICATOR_CURRENT = "indicator_h_current";
	final static String INDICATOR_DEFAULT = "indicator_h";
	final static String ITEM = "item";
	final static String FOLDERICON = "Foldericon";
	final static String FOLDERICON_BACK = "bottom";
	final static String FOLDERICON_OPEN = "top_open";
	final static String FOLDERICON_CLOSE = "top_closed";
	final static String HOLOCOLOR = "Holocolor";
	final static String OUTLINE_COLOR = "outline_color";

	public ThemeComponentXmlParser(String path, Resources res) {
		super(path, res);
		mFilePath = path;
	}
	
	public void setResource(String resPath, Resources resources){
		super.setResource(resPath, resources);
	}

	public void parse(IconpackInfo iconpackInfo){
		
        // tag names indexed by parser depth
		CharSequence tagByDepth[] = new CharSequence[10];
		XmlPullParser parser = Xml.newPullParser();
        InputStream stream = getInputStream();

        CharSequence folderBack = null;
        CharSequence folderOpen = null;
        CharSequence folderClose = null;
        List<CharSequence> indicatorList = null;
        CharSequence indicatorDefault = null;
        long outlinecolor = 0;
        
        try {
        	String tag = null;
        	parser.setInput(stream, null);
            int eventType = parser.getEventType();
            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done){
            	switch (eventType){
	                case XmlPullParser.START_DOCUMENT:
	                	break;
	                case XmlPullParser.START_TAG:
	                    tag = parser.getName();
	                    
	                    // Element names are matched case-insensitively, but attribute names must
	                    // match exactly; a missing attribute leaves its local null.
	                    if(tag.equalsIgnoreCase(FOLDERICON)) {
	                    	int num = parser.getAttributeCount();
	                    	
	                    	for(int i=0;i<num;i++) {
	                    		String attribute = parser.getAttributeName(i);
	                    		String value = parser.getAttributeValue(i);
	                    		
	                    		if(attribute.equals(FOLDERICON_BACK)) {
	                    			folderBack = value;
	                    		}
	                    		else if(attribute.equals(FOLDERICON_OPEN)) {
	                    			folderOpen = value;
	                    		}
	                    		else if(attribute.equals(FOLDERICON_CLOSE)) {
	                    			folderClose = value;
	                    		}
	                    	}
	                    }
	                    else if(tag.equalsIgnoreCase(INDICATOR)) {
	                    	// Each Indicator element starts a fresh list, so only the last such
	                    	// element's images survive. Its indicator_h_current attribute becomes
	                    	// the first entry, ahead of any nested item text.
	                    	indicatorList = new ArrayList<CharSequence>();
	                    	
	                    	int num = parser.getAttributeCount();
	                    	
	                    	for(int i=0;i<num;i++) {
	                    		String attribute = parser.getAttributeName(i);
	                    		String value = parser.getAttributeValue(i);
	                    		
	                    		if(attribute.equals(INDICATOR_CURRENT)) {
	                    			indicatorList.add(value);
	                    		}
	                    		else if(attribute.equals(INDICATOR_DEFAULT)) {
	                    			indicatorDefault = value;
	                    		}
	                    	}
	                    }
	                    else if(tag.equalsIgnoreCase(ITEM)) {
	                    	// The slot at depth minus one holds the parent's name, stored when the
	                    	// parent's start tag was handled. This comparison is case-sensitive,
	                    	// so the parent must be spelled exactly Indicator.
	                    	if(tagByDepth[parser.getDepth()-1].equals(INDICATOR)) {
	                    		// The item's body text, read up to its end tag.
	                    		CharSequence value = parser.nextText();
	                    		indicatorList.add(value);
	                    	}
	                    }
	                    else if(tag.equalsIgnoreCase(HOLOCOLOR)) {
	                    	int num = parser.getAttributeCount();
	                    	
	                    	for(int i=0;i<num;i++) {
	                    		String attribute = parser.getAttributeName(i);
	                    		String value = parser.getAttributeValue(i);
	                    		
	                    		if(attribute.equals(OUTLINE_COLOR)) {
	                    			// Parsing as a long lets a full eight-digit ARGB value fit:
	                    			// FF33B5E5 gives 4281578981, which the later int cast turns
	                    			// into -13388315 with the same bits.
	                    			outlinecolor = Long.parseLong(value, 16);
	                    		}
	                    	}
	                    }
	                    
	                    
	                    // The tag is stored after the handling above, so an item's lookup finds
	                    // its parent rather than itself. After nextText the parser sits on the
	                    // item's end tag, which reports the same depth as its start tag.
	                    tagByDepth[parser.getDepth()] = tag;
	                    break;
	            }
	            eventType = parser.next();
        	}
        }
        catch (Exception e) {
        	// Errors are only printed; the values gathered so far are still applied below.
        	e.printStackTrace();
        }
        finally {
            if (stream != null){
                try{
                	stream.close();
                }
                catch (IOException e){
                	e.printStackTrace();
                }
            }
        
            // These assignments run even after a failure, so fields for elements never reached
            // become null. An outline color of zero, whether absent, unparsable or written as 0,
            // resets MxHoloGraphic to its default color.
            iconpackInfo.mFolderBack = folderBack;
            iconpackInfo.mFolderOpen = folderOpen;
            iconpackInfo.mFolderClose = folderClose;
            iconpackInfo.mIndicatorDefault = indicatorDefault;
            iconpackInfo.mIndicators = indicatorList;
       
            // holoactiongroup stroke color
            if(outlinecolor != 0 )
            	MxHoloGraphic.setDefaultColor((int)outlinecolor);
            else
            	MxHoloGraphic.setDefaultColor(MxHoloGraphic.DEFAULT_COLOR);
        }
	}
}
