package apps.free.jokes.in.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends parameters to a web service as a form POST and keeps the body of the answer.
 */
public class RestClient {
	private String url;
	private List<String[]> params = new ArrayList<String[]>();
	// Stays as this answer when the service cannot be reached or answers with an error, so the
	// caller parses it as a failed call.
	private String response = "<string>No response</string>";

	public RestClient(String _url) {
		url = _url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void Execute() throws Exception {
		StringBuilder form = new StringBuilder();
		for (String[] param : params) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			response = body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}
}
