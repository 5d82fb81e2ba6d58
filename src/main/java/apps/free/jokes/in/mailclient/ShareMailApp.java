/*
 * Opens a chooser for an email that recommends the app. The subject and body come from string
 * resources, and a store link is appended to the HTML body.
 */
package apps.free.jokes.in.mailclient;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import apps.free.jokes.in.R;

public class ShareMailApp {
	/*
	 * Create a Mail to send to friend about the application
	 */
	Context mycontext;

	public ShareMailApp(Context _context) {
		mycontext = _context;
	}

	public void sharemailfunction() {

		Intent fbemail = new android.content.Intent(
				android.content.Intent.ACTION_SEND);
		fbemail.setType("text/html");
		// An empty recipient list leaves the To field blank for the user to fill in.
		String[] reciver = new String[0];
		fbemail.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);

		String subject_text = mycontext.getString(R.string.share_email_subject);
		String content_text = mycontext.getString(R.string.share_email_content);

		fbemail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject_text);
		// Html.fromHtml turns the markup into styled text, so the body carries a link span and not
		// raw tags.
		fbemail.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml("<html>"
						+ content_text
						+ "<br><br><a href= \"https://market.android.com/details?id=apps.free.jokes.in\">https://market.android.com/details?id=apps.free.jokes.in</a></html>"));

		mycontext.startActivity(Intent.createChooser(fbemail, "Send mail..."));
	}
}
