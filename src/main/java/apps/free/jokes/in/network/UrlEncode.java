package apps.free.jokes.in.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncode {

	/**
	 * Percent-encodes a file name (the last part of a URL, no "/") for a URL path, a space as
	 * %20. For example "My Jokes.db" gives "My%20Jokes.db".
	 */
	public static String encodeUrl(String fileName) {
		try {
			return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
