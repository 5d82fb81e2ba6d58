/*
 * Sends a rating and comment for the item whose id arrives in the "Id" extra to a web service
 * through RestClient, with a fixed user name and credentials, and parses the XML reply with a SAX
 * handler to choose the toast shown. The post button runs the request in its click handler and
 * then finishes the activity whatever the outcome. The rating starts at 5 and the bar's listener
 * keeps it as a whole-number string.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import apps.free.jokes.in.R;
import apps.free.jokes.in.network.RestClient;
import apps.free.jokes.in.parser.MyParserXML;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PostComment extends Activity implements RatingBar.OnRatingBarChangeListener{

	private String id = "";
	private RatingBar rtbar;
	private String user;
	private String rating;
	private String content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcoment);
		user = "jokeuser";
		// Matches the bar's initial 5 stars, so an untouched bar posts "5".
		rating = "5";
		content = "NoComent";
		Bundle bd = getIntent().getExtras();
		id = (String) bd.getSerializable("Id");
		rtbar = (RatingBar) findViewById(R.id.postcomment_ratingbar);
		rtbar.setRating(5);
		rtbar.setOnRatingBarChangeListener(this);
		final Button buttonPost = (Button) findViewById(R.id.postcomment_screen_title_post_button);
		buttonPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The request runs synchronously; failures are only printed, and finish still
					// runs.
					doPostComment();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			}
			
		});
		
	}
	
	public void doPostComment() throws
		ParserConfigurationException, SAXException, IOException{
		EditText comment = (EditText)findViewById(R.id.postcomment_edittext);
		// Takes the current text, which may be empty, in place of the default.
		content = comment.getText().toString();
		RestClient client = new RestClient("http://jokes.example/wsk.asmx/InsertComment");
		client.AddParam("idCategory", id);
		client.AddParam("rating", rating);
		client.AddParam("content", content);
		client.AddParam("user", "YOUR_WS_USER");
		client.AddParam("pass", "YOUR_WS_PASSWORD");
		
		try {
			// An execution failure is only printed, and the response is still read afterwards.
			client.Execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String response = client.getResponse();

		// The reply string is turned into UTF-8 bytes and read back through a UTF-8 reader for the
		// parser.
		InputStream myinput = InputStreamFromString(response);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities in the server response
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();
		MyParserXML myXMLHandler = new MyParserXML();
		Reader reader = new InputStreamReader(myinput, "UTF-8");
		InputSource myInputSource = new InputSource(reader);
		myInputSource.setEncoding("UTF-8");
		sp.parse(myInputSource, myXMLHandler);
			
		String output = myXMLHandler.getOutputData();
			
		Log.v("path", "data after parser" + output);
		// Only the exact output "Insert successfully" counts as success; any other text shows the
		// failure toast.
		if (output.equals("Insert successfully"))
		{
			Toast msg = Toast.makeText(PostComment.this,"Post comment successfull", Toast.LENGTH_SHORT);
			msg.show();
		}
		else
		{
			Toast msg = Toast.makeText(PostComment.this,"UnSuccessfull", Toast.LENGTH_SHORT);
			msg.show();
		}
	}
	
	/**
	 * Returns the text as an in-memory UTF-8 byte stream; UTF-8 is a standard Java charset, so the
	 * catch branch leaving null is not expected to run.
	 */
	public InputStream InputStreamFromString(String text) {
		InputStream stream = null;
		try {
			byte[] bytes = text.getBytes("UTF-8");
			stream = new ByteArrayInputStream(bytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return stream;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Fractional ratings are truncated, for example 3.5 stars becomes "3".
		this.rating = Integer.toString((int) rating);
	}
	

}
