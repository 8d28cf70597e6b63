/*
 * Parses a dimens XML stream with SAX and collects each dimen element's name and trimmed text into
 * a list. The anonymous handler keeps the entry being read in current and its text in text:
 * startElement opens an entry, characters adds to its text, and endElement stores it and clears
 * current.
 */
package com.evralix.test;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the dimen entries of a values/dimens.xml: each &lt;dimen name="..."&gt;value&lt;/dimen&gt;
 * becomes one DimenValues, in file order.
 */
public class DimensParser {

    public List<DimenValues> parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        final List<DimenValues> result = new ArrayList<>();
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        // parse blocks until the whole stream is read, so result is complete when it is returned.
        parser.parse(in, new DefaultHandler() {
            private DimenValues current;
            private StringBuilder text;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Only the qualified name is compared. Any other element is ignored, and a
                // prefixed name would not match.
                if ("dimen".equals(qName)) {
                    current = new DimenValues();
                    // A dimen with no name attribute gets a null name.
                    current.name = attributes.getValue("name");
                    text = new StringBuilder();
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                // Text outside a dimen is dropped. SAX may deliver one element's text in several
                // calls, which is why the text is appended.
                if (current != null) {
                    text.append(ch, start, length);
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if ("dimen".equals(qName) && current != null) {
                    // The trim removes the whitespace and line breaks around the value.
                    current.value = text.toString().trim();
                    result.add(current);
                    current = null;
                }
            }
        });
        return result;
    }
}
