/*
 * Reads an icon filter XML resource and stores in an IconpackInfo a map of per-app icon
 * replacements, the icon background images, a front overlay image and the scale and offset
 * settings. parse walks the pull parser events once: each item element builds one IconFilterInfo
 * from its attributes, and the closing item tag puts it into the map. On any exception every
 * result falls back to null or its default before the finally block stores it, so a partly read
 * file yields no icon map.
 */
package com.syvalin.mxhome.iconpack.xmlparser;

import android.content.res.Resources;
import android.util.Xml;

import com.syvalin.mxhome.iconpack.IconFilterInfo;
import com.syvalin.mxhome.iconpack.IconpackInfo;
import com.syvalin.mxhome.util.MxModel;
import com.syvalin.mxhome.xmlparser.BaseResourceParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class IconFilterXmlParser extends BaseResourceParser {
	
	static final String LOG_TAG = "MXHome";
	
	// Model
	static final String MODEL = "model";
	
	// Icon
	static final String ITEM = "item";
	static final String COMPONENT = "component";
	static final String URI = "uri";
	static final String DRAWABLE = "drawable";
	static final String SMALL_DRAWABLE = "small_drawable";
	static final String PACKAGE = "packageName";
	static final String TYPE = "type";
	
	// IconBack 
	static final String ICONBACK = "iconback";
	static final String ICONBACK_IMAGE = "img";
	
	// IconUpon
	static final String ICONUPON = "iconupon";
	static final String SCALE = "scale";
	static final String FACTOR = "factor";
	static final String X_POS = "x_pos";
	static final String Y_POS = "y_pos";
	
	String mFilePath;

	public IconFilterXmlParser(String respath, Resources resources) {
		super(respath, resources);
		mFilePath = respath;
	}
	
	@Override
	public void setResource( String respath, Resources resources) {
		super.setResource(respath, resources);
	}

	public void parse(IconpackInfo iconpackinfo) {
		HashMap<String, IconFilterInfo > iconlist = null;
		List<CharSequence> iconbacks = null;
		CharSequence iconupon = null;
		
		float scalefactor = 1.0f;
		float x_pos = 0;
		float y_pos = 0;
		
		XmlPullParser parser = Xml.newPullParser();
		InputStream  inputStream = getInputStream();
		
		try {
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			IconFilterInfo currentinfo = null;
			
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Created on START_DOCUMENT, so a file with no items still stores empty,
					// non-null collections.
					iconlist = new HashMap <String, IconFilterInfo> ();
					iconbacks = new ArrayList<CharSequence>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase(ITEM)) {
						int count = parser.getAttributeCount();
						for ( int i=0; i<count; i++ ) {
							String attr = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							// When checkModelName accepts the model value, the item is dropped:
							// currentinfo is cleared, even if a component came earlier, and its
							// remaining attributes are skipped.
							if( attr.equals(MODEL) ) {
								if( MxModel.checkModelName(val) ){
									currentinfo = null;
									break;
								}
							}
							
							// component, uri and packageName each start a new IconFilterInfo,
							// replacing any earlier one; drawable, type and small_drawable are
							// ignored unless one of these came first.
							if (attr.equals(COMPONENT)) {
								currentinfo = new IconFilterInfo(val, null);
							} else if( attr.equals(URI)) {
								currentinfo = new IconFilterInfo(val, null);
							} else if ( attr.equals(PACKAGE) ) {
								currentinfo = new IconFilterInfo(val, null);
							} else if (attr.equals(DRAWABLE)) {
								if (currentinfo != null) {
									currentinfo.setDrawableName(val);
								}
							} else if( attr.equals(TYPE) ) {
								if (currentinfo != null) {
									currentinfo.setType( Integer.parseInt(val) );
								}
							} else if (attr.equals(SMALL_DRAWABLE)) {
								if (currentinfo != null) {
									if( currentinfo !=null ) currentinfo.setSmallDrawableName(val);
								}
							}
						}
						
					} else if( name.equalsIgnoreCase(ICONBACK) ){
						int count = parser.getAttributeCount();
						for ( int i=0; i<count; i++ ) {
							String attr = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							// The attribute at index i must be named img(i+1): <iconback img1="a"
							// img2="b"/> adds a then b, while img2 listed first is skipped.
							if( attr.equals( ICONBACK_IMAGE+(i+1) ) && val != null ) {
								iconbacks.add(val);
							}
						}
						
					} else if( name.equalsIgnoreCase(ICONUPON) ){
						// The overlay is the first attribute's value, whatever its name.
						String attr = parser.getAttributeName(0);
						String val = parser.getAttributeValue(0);
						
						iconupon = val;
						
					} else if( name.equalsIgnoreCase(SCALE) ){
						int count = parser.getAttributeCount();
						
						for ( int i=0; i<count; i++ ) {
							String attr = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							if( FACTOR.equals(attr) ) {
								scalefactor = Float.valueOf(val);
							} else if( X_POS.equals(attr) ) {
								x_pos = Float.valueOf(val);
							} else if( Y_POS.equals(attr) ) {
								y_pos = Float.valueOf(val);
							}
						}
						
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase(ITEM) && 
							currentinfo != null) {
						// A later item with the same getActivityName() replaces the earlier entry.
						iconlist.put(currentinfo.getActivityName().toString(), currentinfo);
						currentinfo = null;
					}
					break;
				}
				
				eventType = parser.next();
			}
		}
		catch (Exception e) {
		    // Everything read so far is discarded, leaving null collections, scale 1 and offset 0.
		    iconlist = null;
			iconbacks = null;
			iconupon = null;
			
			scalefactor = 1.0f;
			x_pos = 0;
			y_pos = 0;
		}
		finally {
			if( inputStream!=null ) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			iconpackinfo.mIconMap = iconlist;
			iconpackinfo.mIconBacks = iconbacks;
			iconpackinfo.mIconFront = iconupon;
			
			iconpackinfo.mScaleFactor = scalefactor;
			iconpackinfo.mXpos = x_pos;
			iconpackinfo.mYpos = y_pos;
		}

	}
	
	
}
