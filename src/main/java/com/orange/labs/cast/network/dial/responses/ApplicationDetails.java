/*
 * Parses the XML application description returned by the receiver into four immutable values:
 * service namespace, name, stop permission and running state. The constructor does all parsing up
 * front, and the getters only return the stored fields.
 */
package com.orange.labs.cast.network.dial.responses;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Contains details about the application running on the receiver.
 */
public class ApplicationDetails {

    private final String urn;
    private final String name;
    private final boolean allowStop;
    private final boolean isRunning;

    /**
     * Default Constructor
     *
     * @param details The details received from the receiver.
     */
    public ApplicationDetails(String details)
            throws SAXException, ParserConfigurationException, IOException {

        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // never resolve external entities from the received document
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Any external entity reference resolves to empty input, so nothing is fetched
                // while parsing.
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = builder.parse(new InputSource(new StringReader(details)));
        // Merges adjacent text nodes so getFirstChild returns the whole text of name and state.
        doc.getDocumentElement().normalize();

        // Each value comes from the first matching element; a missing element or attribute makes
        // item(0) or getNamedItem return null and the constructor throws NullPointerException.
        this.urn = doc.getElementsByTagName("service").item(0).getAttributes().getNamedItem("xmlns").getNodeValue();
        this.name = doc.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
        // True only when the attribute reads "true", ignoring case; any other value gives false.
        this.allowStop = Boolean.parseBoolean(doc.getElementsByTagName("options").item(0).getAttributes()
                .getNamedItem("allowStop").getNodeValue());
        // Case-sensitive match, so only the exact text "running" counts as running.
        this.isRunning = doc.getElementsByTagName("state").item(0).getFirstChild().getNodeValue().equals("running");
    }

    public String getUrn() {
        return urn;
    }

    public String getName() {
        return name;
    }

    public boolean isAllowStop() {
        return allowStop;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
