package com.RENRIREL.herzservice.Tools;

import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes attribute bundles ("attributeName", "attribute") as XML: one element named rootName with
 * one child element per bundle, named after its attributeName and holding its attribute as text.
 */
public class BundleSerializer {

    /**
     * The total duration of a session in ms, as the single attribute "total".
     */
    public String serializeTotal(int total) {
        Bundle entry = new Bundle();
        entry.putString("attributeName", "total");
        entry.putString("attribute", String.valueOf(total));

        List<Bundle> entries = new ArrayList<>();
        entries.add(entry);
        return serialize("sessionData", entries);
    }

    /**
     * Returns null when writing fails.
     */
    public static String serialize(String rootName, List<Bundle> entries) {
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", rootName);
            for (Bundle entry : entries) {
                String name = entry.getString("attributeName");
                serializer.startTag("", name);
                serializer.text(entry.getString("attribute"));
                serializer.endTag("", name);
            }
            serializer.endTag("", rootName);
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return writer.toString();
    }

    /**
     * Reads back what serialize wrote: one bundle for each child of rootName whose name is in
     * attributeNames, in document order. Other elements are skipped. Unreadable data gives the
     * bundles read up to the fault.
     */
    public static List<Bundle> deserialize(byte[] data, String rootName, List<String> attributeNames) {
        List<Bundle> entries = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), null);

            boolean inRoot = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (!inRoot) {
                        inRoot = name.equals(rootName);
                    } else if (attributeNames.contains(name)) {
                        Bundle entry = new Bundle();
                        entry.putString("attributeName", name);
                        entry.putString("attribute", parser.nextText());
                        entries.add(entry);
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals(rootName)) {
                    inRoot = false;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return entries;
    }
}
