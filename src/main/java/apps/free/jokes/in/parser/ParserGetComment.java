package apps.free.jokes.in.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the GetComments answer: each Comment has Content, Rating and CreateAt
 * (yyyy-MM-ddTHH:mm:ss), collected into parallel lists. Element names are read from localName,
 * which the device's parser reports (as the app's other parsers read it).
 */
public class ParserGetComment extends DefaultHandler {

	private final String Content = "Content";
	private final String Rating = "Rating";
	private final String CreateAt = "CreateAt";

	public List<String> ListContent;
	public List<String> ListRating;
	public List<String> ListCreatAt;

	private Boolean currentElement;
	private StringBuilder builder;

	public ParserGetComment() {
		super();
		ListContent = new ArrayList<String>();
		ListRating = new ArrayList<String>();
		ListCreatAt = new ArrayList<String>();

		currentElement = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		builder = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(Content)) {
			ListContent.add(builder.toString());
		}
		if (localName.equals(Rating)) {
			ListRating.add(builder.toString());
		}
		if (localName.equals(CreateAt)) {
			ListCreatAt.add(builder.toString());
		}
		currentElement = false;
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			builder.append(ch, start, length);
		}
	}
}
