package com.orange.labs.cast.network.dial;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DIAL device description: the UPnP device XML found at the SSDP LOCATION, and the
 * Application-URL header that came with it.
 */
public class DeviceDescription {

    private final String mLocation;
    private final String mDialApplURL;
    private final String mUuid;
    private final String mFriendlyName;
    private final String mManufacturer;
    private final String mModelName;

    /**
     * @param location    URL the description was read from
     * @param dialApplURL value of the Application-URL response header
     * @param xml         the description document; UDN and friendlyName are required
     */
    public DeviceDescription(String location, String dialApplURL, String xml)
            throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // never resolve external entities from the received document
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = builder.parse(new InputSource(new StringReader(xml)));

        String udn = getText(doc, "UDN");
        mFriendlyName = getText(doc, "friendlyName");
        if (udn == null || mFriendlyName == null) {
            throw new SAXException("UDN or friendlyName missing from device description");
        }
        mUuid = udn.startsWith("uuid:") ? udn.substring("uuid:".length()) : udn;
        mManufacturer = getText(doc, "manufacturer");
        mModelName = getText(doc, "modelName");
        mLocation = location;
        mDialApplURL = dialApplURL;
    }

    private static String getText(Document doc, String tagName) {
        NodeList nodes = doc.getElementsByTagName(tagName);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getDialApplURL() {
        return mDialApplURL;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getModelName() {
        return mModelName;
    }
}
