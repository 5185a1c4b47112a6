/*
 * Reads a desk style XML resource with a pull parser and copies the theme settings it finds into
 * an IconpackInfo: wallpaper image and scrolling, page indicator size and images, label font
 * colours, dock bar background, and icons for the all-apps and no-action actions. parse makes one
 * pass, reading attributes into local variables. preParseName marks being inside an IndicatorItem,
 * and TagStack lets a Wallpaper child find its parent tag. The finally block stores whatever was
 * collected, even after an exception.
 */
package com.syvalin.mxhome.iconpack.xmlparser;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Xml;

import com.syvalin.mxhome.desktop.ActionController;
import com.syvalin.mxhome.iconpack.IconFilterInfo;
import com.syvalin.mxhome.iconpack.IconpackInfo;
import com.syvalin.mxhome.xmlparser.BaseResourceParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DeskStyleXmlParser extends BaseResourceParser {
	
	static final String LOG_TAG = "MXHome";
	
	// Desk
	static final String WALLPAPER = "Desk";
	static final String WALLPAPER_IMAGE = "Wallpaper";
	static final String WALLPAPER_SCROLL = "ScollWallpaper";
	
	// Indicator
	static final String INDICATOR = "IndicatorItem";
	static final String INDICATOR_UNSELECTED = "UnSelected";
	static final String INDICATOR_SELECTED = "Selected";
	static final String INDICATOR_MODE = "Identity";
	static final String INDICATOR_HEIGHT = "Height";
	static final String INDICATOR_WIDTH = "Width";
	static final String INDICATOR_WALLPAPER = "Wallpaper";
	static final String INDICATOR_IMAGE = "Image";
	
	// Font Color
	static final String FONT = "Font";
	static final String FONT_COLOR = "Color";
	static final String FONT_BACKCOLOR = "BackColor";
	
	// Dock Icon
	static final String DOCKITEM = "SymtemDockItem";
	static final String DOCKITEM_INDEX = "Index";
	/**
	 * Wallpaper is the child element name for both indicator images and dock or no-action icon
	 * images; parse tells them apart by preParseName and by the parent tag.
	 */
	static final String DOCKITEM_ITEM = "Wallpaper";
	static final String DOCKITEM_IMAGE = "Image";
	
	//etc
	static final String DOCKBAR = "DockSetting";
	static final String DOCKBAR_ISBACKGROUND = "IsBackground";
	static final String DOCKBAR_BACKGROUND = "Background";
	static final String DOCKBAR_BACKGROUND_FILL = "BackgroundFill";
	
	static final String ADDICON = "NoApplicationIcon";
	
	String mFilePath;

	public DeskStyleXmlParser(String respath, Resources resources) {
		super(respath, resources);
		mFilePath = respath;
	}
	
	@Override
	public void setResource( String respath, Resources resources) {
		super.setResource(respath, resources);
	}

	/**
	 * Settings the XML never gives keep these defaults: scrolling on, page-type indicator, dock
	 * bar fill 1, colours 0, everything else null or 0.
	 */
	public void parse(IconpackInfo iconpackinfo) {
		int indicatorwidth = 0;
		int indicatorheight = 0;
		List<CharSequence> indicators = null;
		CharSequence indicator_default = null;
		boolean indicator_isPageType = true;
		boolean wallpaperscroll = true;
		CharSequence wallpaperimage = null;
		int fontbackcolor=0;
		int fontcolor=0;
		IconFilterInfo allappicon = null;
		IconFilterInfo noactionicon = null;
		boolean addflag = false;
		
		boolean isdockbar = false;
		CharSequence dockbarbackground = null;
		int dockbarbackgroundfill = 1;
		
		String preParseName = null;
		
		// Name of the open start tag at each parser depth, where the root is depth 1, so entry
		// depth-1 is the parent of the current tag; the array holds depths 0 to 9.
		CharSequence[] TagStack = new CharSequence[10];
		
		XmlPullParser parser = Xml.newPullParser();
		InputStream  inputStream = getInputStream();
		
		try {
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					if( name.equalsIgnoreCase(DOCKBAR)){
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attr = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							if( attr.equals(DOCKBAR_BACKGROUND) ){
								dockbarbackground = val;
							} else if( attr.equals(DOCKBAR_ISBACKGROUND) ){
								// The value is lowercased first, so "TRUE" also counts; any other
								// value turns the dock bar off.
								if( val.toLowerCase().equals("true") ){
									isdockbar = true;
								} else {
									isdockbar = false;
								}
							}
							
							if( attr.equals(DOCKBAR_BACKGROUND_FILL) ){
								// A non-numeric fill throws to the outer catch, which ends the
								// parse; values read before it are still stored.
								dockbarbackgroundfill = Integer.parseInt(val);
							}
						}
						
					} else if( name.equalsIgnoreCase(ADDICON) ){
						// no-action icon
						Intent intent = ActionController.getActionIntent( 0 );
						// The icon is built from the URI form of action 0's intent; its drawable
						// name comes later from an Image attribute on a Wallpaper child.
						noactionicon = new IconFilterInfo(intent.toUri(0), null);
						addflag = true;
						
					} else if( name.equalsIgnoreCase(DOCKITEM) ){
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attr = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							if( attr.equals(DOCKITEM_INDEX) ){
								int index = Integer.valueOf( val );
								// Only Index 2 creates the all-apps icon, from action 4; other
								// indices leave allappicon and addflag unchanged.
								if( index==2 ){ // all app icon
									Intent intent = ActionController.getActionIntent( 4 );
									
									allappicon = new IconFilterInfo(intent.toUri(0), null);
									addflag = true;
								}
							}
						}
					
					} else if( name.equalsIgnoreCase(WALLPAPER)){
						
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attr = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							if( attr.equals(WALLPAPER_IMAGE) ){
								wallpaperimage = val;
							} else if( attr.equals(WALLPAPER_SCROLL) ){
								wallpaperscroll = Boolean.valueOf(val);
							} 
						}
						
					} else if( name.equalsIgnoreCase(INDICATOR)){
						int count = parser.getAttributeCount();
						String mode = null;
						preParseName = INDICATOR;
						for (int i = 0; i < count; i++) {
							String attr = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							if( attr.equals(INDICATOR_WIDTH) ){
								// Width and Height count only if Identity came earlier in the same
								// tag and was "Dots": Identity="Dots" Width="12" sets 12, but
								// Width="12" Identity="Dots" leaves 0 because mode is still null.
								// A bad number keeps the previous value.
								if( mode!=null && indicator_isPageType ){
									try {
										indicatorwidth = Integer.valueOf( val );
									} catch( NumberFormatException e ){
										
									}
								}
							} else if( attr.equals(INDICATOR_HEIGHT) ){
								if( mode!=null && indicator_isPageType ){
									try {
										indicatorheight = Integer.valueOf( val );
									} catch( NumberFormatException e ){
										
									}
								}
							} else if( attr.equals(INDICATOR_MODE) ){
								mode = val;
								// Any Identity other than exactly "Dots" makes this false, and the
								// flag carries over to later IndicatorItem elements.
								indicator_isPageType = mode.equals("Dots");
							}
						}
						
					} else if( name.equals(FONT) ){
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attr = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							if( attr.equals(FONT_COLOR) ){
								val = val.replace("#", "");
								try {
									// Parsing as long lets 8-digit ARGB fit, and the int cast
									// keeps the bits: "#FF000000" gives 0xFF000000L, stored as
									// -16777216. Unparsable text gives 0.
									fontcolor = (int)Long.parseLong(val, 16);
								} catch(NumberFormatException e) { 
									e.printStackTrace();
									fontcolor = 0;
								}
							} else if( attr.equals(FONT_BACKCOLOR) ){
								val = val.replace("#", "");
								try {
									fontbackcolor = (int)Long.parseLong(val, 16);
								} catch(NumberFormatException e) { 
									e.printStackTrace();
									fontbackcolor = 0;
								}
							} 
						}
						
					} else if( name.equalsIgnoreCase(DOCKITEM_ITEM) ){
						int count = parser.getAttributeCount();
						if( preParseName!=null && preParseName.equalsIgnoreCase(INDICATOR) ){
							String mode = null;
							String image = null;
							for (int i = 0; i < count; i++) {
								String attr = parser.getAttributeName(i);
								String val = parser.getAttributeValue(i);
								
								if( attr.equalsIgnoreCase(INDICATOR_MODE) ){
									mode = val;
								} else if( attr.equalsIgnoreCase(INDICATOR_IMAGE) ){
									image = val;
								}
							}
							
							// Identity "Selected" (any case) appends to indicators in document
							// order; any other Identity replaces indicator_default, so the last
							// wins. The list exists once any child has both attributes.
							if( mode!=null && image!=null ){
								if( indicators==null ) indicators = new ArrayList<CharSequence>();
								
								if( mode.equalsIgnoreCase(INDICATOR_SELECTED) ){
									indicators.add( image );
								} else {
									indicator_default = image;
								}
							}
							
						} else {
							for (int i = 0; i < count; i++) {
								String attr = parser.getAttributeName(i);
								String val = parser.getAttributeValue(i);
								
								// The parent is read from TagStack one level up and compared
								// case-sensitively: in <SymtemDockItem Index="2"><Wallpaper
								// Image="x"/></SymtemDockItem> the dock item sits at depth 1, so
								// the all-apps icon gets drawable x.
								if( attr.equals(DOCKITEM_IMAGE) ){
									// image of the enclosing dock item or no-action icon
									if( TagStack[parser.getDepth()-1].equals(DOCKITEM) ){
										// addflag is false inside a dock item whose Index was not
										// 2, so that item's image is dropped.
										if( addflag ) {
											allappicon.setDrawableName(val);
										}
									} else if( TagStack[parser.getDepth()-1].equals(ADDICON) ){
										noactionicon.setDrawableName(val);
									}
									
								}
							}
						}
					} 
					
					// Stored after handling so this tag's children can read it.
					TagStack[parser.getDepth()] = name;
					break;
				
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// Clearing addflag stops later images reaching those icons; clearing
					// preParseName sends Wallpaper elements back to the dock branch.
					if( name.equalsIgnoreCase(DOCKITEM) || name.equalsIgnoreCase(ADDICON) ){
						addflag = false;
					} else if( name.equalsIgnoreCase(INDICATOR) ){
						preParseName = null;
					}
					break;
				}
				
				eventType = parser.next();
			}
		}
		catch (Exception e) {
		    // Nothing is reset here, so values read before the error are kept.
		    e.printStackTrace();
		}
		finally {
			if( inputStream!=null ) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			iconpackinfo.mWallpaperImage = wallpaperimage;
			iconpackinfo.mWallpaperScroll = wallpaperscroll;
			iconpackinfo.mIndicatorWidth = indicatorwidth;
			iconpackinfo.mIndicatorHeight = indicatorheight;
			iconpackinfo.mIndicators = indicators;
			iconpackinfo.mIndicatorDefault = indicator_default;
			iconpackinfo.mIndicator_isPageType = indicator_isPageType;
			iconpackinfo.mFontColor = fontcolor;
			iconpackinfo.mFontBackColor = fontbackcolor;
			iconpackinfo.mActionAllapp = allappicon;
			iconpackinfo.mActionNoaction = noactionicon;
			
			iconpackinfo.isdockbar = isdockbar;
			iconpackinfo.dockbarbackground = dockbarbackground;
			iconpackinfo.dockbarbackgroundfill = dockbarbackgroundfill;
		}

	}
	
	
}
