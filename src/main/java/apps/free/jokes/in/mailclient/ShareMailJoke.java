/*
 * Opens a chooser for an email that shares one joke, with the joke's name as the subject and its
 * HTML content as the body.
 */
package apps.free.jokes.in.mailclient;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

public class ShareMailJoke {
	/*
	 * Create a Mail to send to friend contain joke
	 */
	Context myContext;
	private String jokeName;
	private String contentOfMail = "";

	/**
	 * With this constructor jokeName stays null and contentOfMail stays empty, so the mail goes
	 * out with a null subject and an empty body.
	 */
	public ShareMailJoke(Context _context) {
		myContext = _context;
	}

	public ShareMailJoke(Context _context, String _jokeName, String _content) {
		myContext = _context;
		jokeName = _jokeName;
		contentOfMail = _content;
	}

	public void shareMailFunction() {
		Intent fbemail = new android.content.Intent(
				android.content.Intent.ACTION_SEND);
		fbemail.setType("text/html");
		// An empty recipient list leaves the To field blank for the user to fill in.
		String[] reciver = new String[0];
		fbemail.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);

		String fbsubject = jokeName;
		fbemail.putExtra(android.content.Intent.EXTRA_SUBJECT, fbsubject);
		fbemail.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(contentOfMail));
		myContext.startActivity(Intent.createChooser(fbemail, "Send mail..."));
	}
}
