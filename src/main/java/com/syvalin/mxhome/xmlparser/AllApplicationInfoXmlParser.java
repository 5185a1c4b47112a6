/*
 * Stores a per-language list of application entries as an XML file under a base directory. The
 * file name is built from the directory, the set tag name and the language, and the base class
 * creates the file if it is missing. parse and parsetomap each open a new stream on that file and
 * walk its pull events, returning null if anything throws. writeXml builds the whole document in
 * memory and then overwrites the file. The char-array fields and the append0 helpers hold
 * fragments of the same layout for building the text by hand.
 */
package com.syvalin.mxhome.xmlparser;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Xml;

import com.syvalin.mxhome.ApplicationBackupInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * application info xml description:
 *  root: ApplicationInfoSet.
 *        it contains one or more ApplicationInfo child node.
 *        property:number -- the number of ApplicationInfo element.
 *        
 *  node:ApplicationInfo
 *       property:packagename , intent , label 
 */
public class AllApplicationInfoXmlParser extends BaseFileParser{
    /**
     * Base directory, kept so that setLanguage can rebuild the file path for another language.
     */
    String mfilepath = null;
    String mlanguage = null;
    
    /**
     * Tag and attribute names; the readers compare tag names ignoring case, and writeXml writes
     * them exactly as given here.
     */
    static final String APPLICATIONINFO = "applicationinfo";
    static final String APPLICATIONINFOSET = "applicationinfoset";
    static final String PACKAGENAME = "packagename";
    static final String LABEL = "label";
    static final String INTENT = "intent";
    static final String NUM = "number"; 
        
    public void setLanguage(String language){
        mlanguage = language;
        // Example: directory "/sdcard/home" and language "en" give
        // "/sdcard/home/applicationinfoset_en.xml"; String.valueOf turns a null argument into the
        // text "null".
        String filepath = String.valueOf(mfilepath).concat("/")
                                           .concat(AllApplicationInfoXmlParser.APPLICATIONINFOSET)
                                           .concat("_")
                                           .concat(String.valueOf(language))
                                           .concat(".xml");
        // With null resources, a missing file is created empty (with its directories) rather than
        // copied from assets.
        setResource(filepath, null);
    }
    
    public String getLanguage(){
        return mlanguage;
    }
    
    public AllApplicationInfoXmlParser(String filepath, String language){
        // The path is built inline because the base constructor opens or creates the file before
        // mfilepath and mlanguage are assigned.
        super(String.valueOf(filepath).concat("/")
                      .concat(APPLICATIONINFOSET)
                      .concat("_")
                      .concat(String.valueOf(language))
                      .concat(".xml"));
        
        mfilepath = filepath;
        mlanguage = language;
    }
    
    public List<ApplicationBackupInfo> parse(){
        
        List<ApplicationBackupInfo> infolist = null;
        ApplicationBackupInfo currentinfo = null;
        
        XmlPullParser pullParser = Xml.newPullParser();        
        InputStream is = getInputStream();
        try{
            pullParser.setInput(is, null);
            
            int event = pullParser.getEventType();
            
            boolean flag = false;
            
            while(event != XmlPullParser.END_DOCUMENT && !flag){
                switch(event){
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the first event, so a document with no applicationinfo
                        // tags yields an empty list rather than null.
                        infolist = new ArrayList<ApplicationBackupInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        if(pullParser.getName().equalsIgnoreCase(APPLICATIONINFO)){
                            // Attributes are read by position, not by name: 0 is package name, 1
                            // label, 2 intent URI, matching the order writeXml writes them.
                            String packagename = pullParser.getAttributeValue(0);
                            String label = pullParser.getAttributeValue(1);
                            // Intent.parseUri throws on a malformed URI; that lands in the catch
                            // below and the whole result becomes null.
                            Intent intent = Intent.parseUri(pullParser.getAttributeValue(2), 0);
                            currentinfo = new ApplicationBackupInfo(packagename, label ,intent);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The entry is added on its end tag; a self-closing tag also produces an
                        // END_TAG event, so both tag forms are collected.
                        if(pullParser.getName().equalsIgnoreCase(APPLICATIONINFO)){
                            if(currentinfo != null)
                                infolist.add(currentinfo);
                        }
                        break;                        
                }
                
                event = pullParser.next();
            }
        }catch(Exception e){
            e.printStackTrace();
            // Any failure discards entries already read; callers get null, not a partial list.
            infolist = null;
        }
        finally{
            try{
                // The stream is closed on every path, including after a parse failure.
                is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        
        return infolist;
    }
    
    /**
     * Reads the same file but expects a URL-encoded label, keyed by each intent's component; null
     * on failure.
     */
    public HashMap<ComponentName, ApplicationBackupInfo> parsetomap(){
        HashMap<ComponentName, ApplicationBackupInfo> infolist = null;

        
        XmlPullParser pullParser = Xml.newPullParser();        
        InputStream is = getInputStream();
        try{
            pullParser.setInput(is, null);
            
            int event = pullParser.getEventType();
            
            boolean flag = false;
            
            while(event != XmlPullParser.END_DOCUMENT && !flag){
                switch(event){
                    case XmlPullParser.START_DOCUMENT:
                        infolist = new HashMap<ComponentName, ApplicationBackupInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        if(pullParser.getName().equalsIgnoreCase(APPLICATIONINFO)){
                            String packagename = pullParser.getAttributeValue(0);
                            // The label is URL-decoded as UTF-8, so "My%20App" becomes "My App".
                            String label = URLDecoder.decode(pullParser.getAttributeValue(1), "UTF-8");
                            Intent intent = Intent.parseUri(pullParser.getAttributeValue(2), 0);
                            // Entries whose intents share a component overwrite each other, the
                            // later one winning; an intent with no component is stored under the
                            // null key, which HashMap permits.
                            infolist.put(intent.getComponent(), new ApplicationBackupInfo(packagename, label, intent));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                
                event = pullParser.next();
            }
        }catch(Exception e){
            e.printStackTrace();
            infolist = null;
        }
        finally{
            try{
                is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        
        return infolist;
    }
    /**
     * Append a character sequence to the specified
     * {@code StringBuilder}
     * 
     * @param <code>ab</code> - The characters to append
     */
    public void append0(StringBuilder sb , char ab[]){
        // Grows capacity in one large step: setLength to the needed size plus 10K forces the
        // buffer to expand, and setLength back restores the content length.
        int old_size = sb.length();
        int new_size = old_size + ab.length;
        // Example: length 100, capacity 110, appending 20 chars gives 120 > 110, so
        // setLength(10360) then setLength(100), leaving room for about 10K more before the next
        // growth.
        if(new_size > sb.capacity()){
            sb.setLength(new_size + 10 * 1024);
            sb.setLength(old_size);
        }
        sb.append(ab);
    }
    
    /**
     * Append a character sequence to the specified
     * {@code StringBuilder}
     * 
     * @param <code>s</code> - The String to append
     */
    public void append0(StringBuilder sb , String s){
        int old_size = sb.length();
        int addlen = s.length();
        // Same growth rule as the char-array version, measured in String length.
        int new_size = old_size + addlen;
        if(new_size > sb.capacity()){
            sb.setLength(new_size + 10 * 1024);//grow the capacity with 10k extra
            sb.setLength(old_size);//restore the original length
        }
        sb.append(s);
    }
    
    /**
     * Writes the whole list to the current file, replacing its contents: package name, label and
     * intent of each entry.
     */
    public void writeXml(List<ApplicationBackupInfo> applicationinfoset){
        int applicationinfoset_len = applicationinfoset.size();
        XmlSerializer xmlSerializer = Xml.newSerializer();
        // The document is first built in a 20K in-memory buffer and reaches the file only once
        // serialization has finished.
        StringWriter sw = new StringWriter(20 * 1024);
        FileWriter fw = null;
        
        try{
            // Opening the FileWriter truncates the file at once, before any XML has been produced.
            fw = new FileWriter(mfile);
        }catch(IOException e){
            e.printStackTrace();
            // The IOException is wrapped, so callers see an unchecked exception.
            throw new RuntimeException(e);
        }
                
        try{
            xmlSerializer.setOutput(sw);

            xmlSerializer.startDocument("UTF-8", true);
            
            xmlSerializer.startTag("", AllApplicationInfoXmlParser.APPLICATIONINFOSET);
                // The count attribute records the list size; neither reader in this class uses it.
                xmlSerializer.attribute("", AllApplicationInfoXmlParser.NUM, (String.valueOf(applicationinfoset_len)));
                for(ApplicationBackupInfo info : applicationinfoset){
                    xmlSerializer.startTag("", AllApplicationInfoXmlParser.APPLICATIONINFO);
                        xmlSerializer.attribute("", AllApplicationInfoXmlParser.PACKAGENAME, info.getPackageName());
                        // The label is written as given, while parsetomap URL-decodes it when
                        // reading.
                        xmlSerializer.attribute("", AllApplicationInfoXmlParser.LABEL, info.getTitle());
                        // toUri(0) is the inverse of the Intent.parseUri(..., 0) call used by both
                        // readers.
                        xmlSerializer.attribute("", AllApplicationInfoXmlParser.INTENT, info.getIntent().toUri(0));
                    xmlSerializer.endTag("", AllApplicationInfoXmlParser.APPLICATIONINFO);
                }                
            xmlSerializer.endTag("", AllApplicationInfoXmlParser.APPLICATIONINFOSET);
            
            xmlSerializer.endDocument();
            
            sw.write(new String());
            sw.flush();
            
            // The whole document is written in a single call from the in-memory buffer.
            fw.write(sw.toString());
            fw.flush();
            fw.close();
            sw.close();
        }catch(Exception e){
            // Serializer or write failures are rethrown unchecked rather than logged.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Joined in order with the values between them, these give, for example, <applicationinfo
     * packagename="com.a" label="A" intent="..." /> inside <applicationinfoset
     * number="1">...</applicationinfoset>, after the XML declaration.
     */
    char xmlDeclaration[] = (
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>").toCharArray();
    char infoSetStartTag[] = (
            "<" + APPLICATIONINFOSET + " " +
            NUM + "=\"").toCharArray();
    char infoSetTagEnd[] = ("\">").toCharArray();
    char infoStartTag[] = (
            "<" + APPLICATIONINFO + " " +
            PACKAGENAME + "=\"").toCharArray();
    char labelAttribute[] = ("\" " +
            LABEL + "=\"").toCharArray();
    char intentAttribute[] = ("\" " +
            INTENT + "=\"").toCharArray();
    /**
     * Ends the entry as a self-closing tag, which the readers also accept.
     */
    char infoEndTag[] = ("\" />").toCharArray();
    char infoSetEndTag[] = ("</" + APPLICATIONINFOSET + ">").toCharArray();

    
    /**
     * Log tag name, the same value the base parser classes declare.
     */
    final static String LOG_TAG = "MXHome";
}
