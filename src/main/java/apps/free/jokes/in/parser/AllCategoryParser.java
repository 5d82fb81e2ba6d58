package apps.free.jokes.in.parser;

import apps.free.jokes.in.network.UrlEncode;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler collecting category fields into parallel lists. Entries line up by index only if
 * each Category has each child element exactly once; a missing child shifts all later entries.
 */
public class AllCategoryParser extends DefaultHandler {

	private final String Category = "Category";
	private final String Id = "Id";
	private final String Title = "Title";
	private final String Thumbnail = "Thumbnail";
	private final String Description = "Description";
	private final String NumberMonAn = "NumberMonAn";
	private final String Rating = "Rating";
	private final String ImagesPath = "ImagesPath";
	private final String DataPath = "DataPath";

	public List<String> ListId;
	public List<String> ListTitle;
	public List<String> ListThumbnail;
	public List<String> ListDescription;
	public List<String> ListNumberMonAn;
	public List<String> ListRating;
	public List<String> ListImagePath;
	public List<String> ListDataPath;

	private Boolean currentElement;
	private StringBuilder builder;

	public AllCategoryParser() {
		super();
		ListId = new ArrayList<String>();
		ListTitle = new ArrayList<String>();
		ListThumbnail = new ArrayList<String>();
		ListDescription = new ArrayList<String>();
		ListNumberMonAn = new ArrayList<String>();
		ListRating = new ArrayList<String>();
		ListImagePath = new ArrayList<String>();
		ListDataPath = new ArrayList<String>();

		currentElement = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// builder is recreated at every start tag, so a parent's text before a child element is
		// lost.
		currentElement = true;
		if (localName.equals(Category)) {
			// Id comes from an attribute. A missing attribute still adds null, keeping ListId one
			// entry per Category.
			ListId.add(attributes.getValue(Id));
		}
		builder = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(Title)) {
			ListTitle.add(builder.toString());
		}
		if (localName.equals(Thumbnail)) {
			String temp = builder.toString();

			int slashIndex = temp.lastIndexOf('/');
			String url = temp.substring(slashIndex + 1);
			url = UrlEncode.encodeUrl(url);
			String link = temp.substring(0, slashIndex + 1);

			// Only spaces in the directory part are escaped here; the file name was already
			// encoded above.
			link = link.replaceAll(" ", "%20"); // If the link have space in
												// url
			temp = link + url;
			ListThumbnail.add(temp);
		}
		if (localName.equals(Description)) {
			ListDescription.add(builder.toString());
		}
		if (localName.equals(Rating)) {
			ListRating.add(builder.toString());
		}
		if (localName.equals(ImagesPath)) {
			// Check if data have space in URL
			String temp = builder.toString();

			// Same split and encoding as Thumbnail.
			int slashIndex = temp.lastIndexOf('/');
			String url = temp.substring(slashIndex + 1);
			url = UrlEncode.encodeUrl(url);
			String link = temp.substring(0, slashIndex + 1);

			link = link.replaceAll(" ", "%20"); // If the link have space in
												// url
			temp = link + url;
			ListImagePath.add(temp);
		}
		if (localName.equals(DataPath)) {
			// Check if data have space in URL
			String temp = builder.toString();

			int slashIndex = temp.lastIndexOf('/');
			String url = temp.substring(slashIndex + 1);
			url = UrlEncode.encodeUrl(url);
			String link = temp.substring(0, slashIndex + 1);

			link = link.replaceAll(" ", "%20"); // If the link have space in
												// url
			temp = link + url;
			ListDataPath.add(temp);
		}

		if (localName.equals(NumberMonAn)) {
			ListNumberMonAn.add(builder.toString());
		}
		// Text after a child's end tag but still inside the parent is not collected.
		currentElement = false;
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// characters may arrive in several chunks per element; they are appended together.
		if (currentElement) {
			builder.append(ch, start, length);
		}
	}
}
