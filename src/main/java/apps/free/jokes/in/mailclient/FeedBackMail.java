/*
 * Opens a chooser for sending a feedback email addressed to ConstStrings.GOAL_MAIL_FEEDBACK, with
 * the app name in the subject and the body taken from a string resource.
 */
package apps.free.jokes.in.mailclient;

import android.content.Context;
import android.content.Intent;

import apps.free.jokes.in.R;
import apps.free.jokes.in.commons.ConstStrings;

public class FeedBackMail {
	/*
	 * Create a Mail to send to the developer with template of feed back
	 */

	Context mycontext;

	public FeedBackMail(Context _context) {
		mycontext = _context;
	}

	public void feedbackfunction() {
		String appName = mycontext.getString(R.string.app_name);

		Intent fbemail = new Intent(Intent.ACTION_SEND);
		fbemail.setType("text/html");
		fbemail.putExtra(Intent.EXTRA_EMAIL,
				ConstStrings.GOAL_MAIL_FEEDBACK);

		String subject_text = appName + " (Android) - Feedback";
		String content_text = mycontext.getString(R.string.feedback_email_content);

		fbemail.putExtra(Intent.EXTRA_SUBJECT, subject_text);
		fbemail.putExtra(Intent.EXTRA_TEXT, content_text);

		// The chooser asks the user to pick a mail app each time, even when a default app is set.
		mycontext.startActivity(Intent.createChooser(fbemail, "Send mail..."));
	}

}
