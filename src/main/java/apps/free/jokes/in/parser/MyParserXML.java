package apps.free.jokes.in.parser;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a one-element answer such as InsertComment's
 * &lt;string&gt;Insert successfully&lt;/string&gt;: getOutputData() is its text.
 */
public class MyParserXML extends DefaultHandler {

	private StringBuilder builder;

	public MyParserXML() {
		super();
		builder = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}

	public String getOutputData() {
		return builder.toString();
	}
}
