package apps.free.jokes.in;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX parser as a device has it: Android's default parser reports local names, the
 * JDK's does so only when namespace-aware. Set as javax.xml.parsers.SAXParserFactory in the pom.
 */
public class DeviceSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory inner = SAXParserFactory.newDefaultInstance();

	public DeviceSAXParserFactory() {
		inner.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return inner.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		inner.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		return inner.getFeature(name);
	}
}
