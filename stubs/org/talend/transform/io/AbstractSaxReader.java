// Stand-in for the transform runtime's AbstractSaxReader: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Sends a reader's SAX events to its content handler.
 */
public abstract class AbstractSaxReader implements SaxReader {

    private ContentHandler contentHandler;

    private String xmlNamespace;

    private String xmlNamespacePrefix;

    @Override
    public void setContentHandler(ContentHandler contentHandler) {
        this.contentHandler = contentHandler;
    }

    public AbstractSaxReader setXmlNamespace(String xmlNamespace) {
        this.xmlNamespace = xmlNamespace;
        return this;
    }

    public AbstractSaxReader setXmlNamespacePrefix(String xmlNamespacePrefix) {
        this.xmlNamespacePrefix = xmlNamespacePrefix;
        return this;
    }

    public void startDocument() throws SAXException {
        if (this instanceof Locator) {
            contentHandler.setDocumentLocator((Locator) this);
        }
        contentHandler.startDocument();
    }

    public void endDocument() throws SAXException {
        contentHandler.endDocument();
    }

    public void startParentElements() throws SAXException {
        contentHandler.startPrefixMapping(xmlNamespacePrefix, xmlNamespace);
    }

    public void endParentElements() throws SAXException {
        contentHandler.endPrefixMapping(xmlNamespacePrefix);
    }

    public void startElement(String localName) throws SAXException {
        contentHandler.startElement("", localName, localName, new AttributesImpl());
    }

    public void endElement(String localName) throws SAXException {
        contentHandler.endElement("", localName, localName);
    }

    public void characters(String localName, String value) throws SAXException {
        contentHandler.characters(value.toCharArray(), 0, value.length());
    }
}
