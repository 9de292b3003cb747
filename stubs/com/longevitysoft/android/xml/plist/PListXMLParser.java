/*
 * Stand-in for the android-plist-parser library, written for this project from its callers:
 * reads an XML property list (array, dict and scalar elements) into PListObjects.
 */
package com.longevitysoft.android.xml.plist;

import android.util.Xml;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListString;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class PListXMLParser {

    /** Returns the root value of the plist in the stream. */
    public PListObject parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "plist");
        parser.nextTag();
        return readValue(parser);
    }

    /** Reads the element the parser stands on, leaving it on that element's end tag. */
    private PListObject readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = parser.getName();
        if (name.equals("array")) {
            Array array = new Array();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                array.getValue().add(readValue(parser));
            }
            return array;
        } else if (name.equals("dict")) {
            Dict dict = new Dict();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "key");
                String key = parser.nextText();
                parser.nextTag();
                dict.putConfig(key, readValue(parser));
            }
            return dict;
        } else if (name.equals("true") || name.equals("false")) {
            parser.nextTag();
            return new PListString(name);
        }
        return new PListString(parser.nextText());
    }
}
