package apps.free.jokes.in.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for MoreAppAd records. Six attributes per MoreAppAd feed the id lists; child-element
 * text feeds the rest. Lists align by index only when each record has every child exactly once.
 */
public class MoreAppsParser extends DefaultHandler {

	/**
	 * Lists exist before parsing, so getters return non-null unless a setter stores null.
	 */
	public MoreAppsParser() {
		super();
		listIdApp = new ArrayList<String>();
		listIdLanguage = new ArrayList<String>();
		listIdCategory = new ArrayList<String>();
		listIdConfig = new ArrayList<String>();
		listIdMarket = new ArrayList<String>();
		listScreenShotUrl = new ArrayList<String>();

		listLanguage = new ArrayList<String>();
		listCategory = new ArrayList<String>();
		listConfiguration = new ArrayList<String>();
		listMarket = new ArrayList<String>();
		listAppName = new ArrayList<String>();
		listUrlAppStore = new ArrayList<String>();
		listThumbnail = new ArrayList<String>();
		listDescription = new ArrayList<String>();
		listKeywords = new ArrayList<String>();
		listPublished = new ArrayList<String>();
		listFree = new ArrayList<String>();
		listUrlScreenShot = new ArrayList<String>();
		currentElement = false;
	}

	private final String MoreAppAd = "MoreAppAd";
	private final String idApp = "idApp";
	private final String idLanguage = "idLanguage";
	private final String idCategory = "idCategory";
	private final String idConfig = "idConfig";
	private final String idMarket = "idMarket";
	private final String screenShotUrl = "screenShotUrl";
	private final String strLanguage = "strLanguage";
	private final String strCategory = "strCategory";
	private final String strConfiguration = "strConfiguration";
	private final String strMarket = "strMarket";
	private final String strAppName = "strAppName";
	private final String strUrlAppStore = "strUrlAppStore";
	private final String strThumbnail = "strThumbnail";
	private final String strDescription = "strDescription";
	private final String strKeywords = "strKeywords";
	private final String boolPublished = "boolPublished";
	private final String boolFree = "boolFree";
	private final String strUrlScreenShot = "strUrlScreenShot";
	private List<String> listIdApp;
	private List<String> listIdLanguage;
	private List<String> listIdCategory;
	private List<String> listIdConfig;
	private List<String> listIdMarket;
	private List<String> listScreenShotUrl;
	private List<String> listLanguage;
	private List<String> listCategory;
	private List<String> listConfiguration;
	private List<String> listMarket;
	private List<String> listAppName;
	private List<String> listUrlAppStore;
	private List<String> listThumbnail;
	private List<String> listDescription;
	private List<String> listKeywords;
	private List<String> listPublished;
	private List<String> listFree;
	private List<String> listUrlScreenShot;
	private Boolean currentElement;
	private StringBuilder builder;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// builder is recreated at every start tag, so only text of the innermost element is kept.
		currentElement = true;
		if (localName.equals(MoreAppAd)) {
			// Missing attributes add null, so each attribute list holds exactly one entry per
			// MoreAppAd.
			listIdApp.add(attributes.getValue(idApp));
			listIdLanguage.add(attributes.getValue(idLanguage));
			listIdCategory.add(attributes.getValue(idCategory));
			listIdConfig.add(attributes.getValue(idConfig));
			listIdMarket.add(attributes.getValue(idMarket));
			// screenShotUrl is an attribute and strUrlScreenShot a child element; they fill
			// separate lists.
			listScreenShotUrl.add(attributes.getValue(screenShotUrl));
		}
		builder = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(strLanguage)) {
			listLanguage.add(builder.toString());
		}
		if (localName.equals(strCategory)) {
			listCategory.add(builder.toString());
		}
		if (localName.equals(strConfiguration)) {
			listConfiguration.add(builder.toString());
		}
		if (localName.equals(strMarket)) {
			listMarket.add(builder.toString());
		}
		if (localName.equals(strAppName)) {
			listAppName.add(builder.toString());
		}
		// Stored as received; unlike AllCategoryParser, no spaces are escaped or names encoded.
		if (localName.equals(strUrlAppStore)) {
			listUrlAppStore.add(builder.toString());
		}
		if (localName.equals(strThumbnail)) {
			listThumbnail.add(builder.toString());
		}
		if (localName.equals(strDescription)) {
			listDescription.add(builder.toString());
		}
		if (localName.equals(strKeywords)) {
			listKeywords.add(builder.toString());
		}
		// boolPublished and boolFree are kept as raw text, not converted to booleans.
		if (localName.equals(boolPublished)) {
			listPublished.add(builder.toString());
		}
		if (localName.equals(boolFree)) {
			listFree.add(builder.toString());
		}
		if (localName.equals(strUrlScreenShot)) {
			listUrlScreenShot.add(builder.toString());
		}
		// Text between a child's end tag and the parent's end tag is dropped.
		currentElement = false;
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks of one element's text are appended together.
		if (currentElement) {
			builder.append(ch, start, length);
		}
	}

	/**
	 * Getters return the live lists, not copies. Caller changes show up here, and reusing this
	 * handler for another parse appends to the same lists.
	 */
	public List<String> getListIdApp() {
		return listIdApp;
	}

	/**
	 * Setters replace the list outright. Any list set before parsing must accept add, or parsing
	 * will fail.
	 */
	public void setListIdApp(List<String> listIdApp) {
		this.listIdApp = listIdApp;
	}

	public List<String> getListIdLanguage() {
		return listIdLanguage;
	}

	public void setListIdLanguage(List<String> listIdLanguage) {
		this.listIdLanguage = listIdLanguage;
	}

	public List<String> getListIdCategory() {
		return listIdCategory;
	}

	public void setListIdCategory(List<String> listIdCategory) {
		this.listIdCategory = listIdCategory;
	}

	public List<String> getListIdConfig() {
		return listIdConfig;
	}

	public void setListIdConfig(List<String> listIdConfig) {
		this.listIdConfig = listIdConfig;
	}

	public List<String> getListIdMarket() {
		return listIdMarket;
	}

	public void setListIdMarket(List<String> listIdMarket) {
		this.listIdMarket = listIdMarket;
	}

	public List<String> getListScreenShotUrl() {
		return listScreenShotUrl;
	}

	public void setListScreenShotUrl(List<String> listScreenShotUrl) {
		this.listScreenShotUrl = listScreenShotUrl;
	}

	public List<String> getListLanguage() {
		return listLanguage;
	}

	public void setListLanguage(List<String> listLanguage) {
		this.listLanguage = listLanguage;
	}

	public List<String> getListCategory() {
		return listCategory;
	}

	public void setListCategory(List<String> listCategory) {
		this.listCategory = listCategory;
	}

	public List<String> getListConfiguration() {
		return listConfiguration;
	}

	public void setListConfiguration(List<String> listConfiguration) {
		this.listConfiguration = listConfiguration;
	}

	public List<String> getListMarket() {
		return listMarket;
	}

	public void setListMarket(List<String> listMarket) {
		this.listMarket = listMarket;
	}

	public List<String> getListAppName() {
		return listAppName;
	}

	public void setListAppName(List<String> listAppName) {
		this.listAppName = listAppName;
	}

	public List<String> getListUrlAppStore() {
		return listUrlAppStore;
	}

	public void setListUrlAppStore(List<String> listUrlAppStore) {
		this.listUrlAppStore = listUrlAppStore;
	}

	public List<String> getListThumbnail() {
		return listThumbnail;
	}

	public void setListThumbnail(List<String> listThumbnail) {
		this.listThumbnail = listThumbnail;
	}

	public List<String> getListDescription() {
		return listDescription;
	}

	public void setListDescription(List<String> listDescription) {
		this.listDescription = listDescription;
	}

	public List<String> getListKeywords() {
		return listKeywords;
	}

	public void setListKeywords(List<String> listKeywords) {
		this.listKeywords = listKeywords;
	}

	public List<String> getListPublished() {
		return listPublished;
	}

	public void setListPublished(List<String> listPublished) {
		this.listPublished = listPublished;
	}

	public List<String> getListFree() {
		return listFree;
	}

	public void setListFree(List<String> listFree) {
		this.listFree = listFree;
	}

	public List<String> getListUrlScreenShot() {
		return listUrlScreenShot;
	}

	public void setListUrlScreenShot(List<String> listUrlScreenShot) {
		this.listUrlScreenShot = listUrlScreenShot;
	}
}
