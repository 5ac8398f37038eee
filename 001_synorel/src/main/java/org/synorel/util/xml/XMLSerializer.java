package org.synorel.util.xml;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

/**
 * Object to XML and back, with XStream or with java.beans.XMLEncoder. fromXML tells the two forms
 * apart by the XMLEncoder's &lt;java&gt; root element.
 */
public final class XMLSerializer {

    private XMLSerializer() {
    }

    /** The XStream XML of the object. */
    public static String toXML(Object obj) {
        return toXML(obj, true);
    }

    /**
     * @param useXStream XStream if true, else XMLEncoder (which needs a bean)
     */
    public static String toXML(Object obj, boolean useXStream) {
        if (useXStream) {
            return newXStream().toXML(obj);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(obj);
        encoder.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The object written by either form of toXML. */
    public static Object fromXML(String xml) {
        if (xml.contains("<java ") && xml.trim().endsWith("</java>")) {
            XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            try {
                return decoder.readObject();
            } finally {
                decoder.close();
            }
        }
        return newXStream().fromXML(xml);
    }

    private static XStream newXStream() {
        XStream xstream = new XStream();
        xstream.addPermission(AnyTypePermission.ANY);
        return xstream;
    }
}
