package apps.free.jokes.in.marketing.facebook;

import android.webkit.WebView;

/**
 * Custom WebViewClient which can automatically click on the "like" link once the page has loaded.
 */
public class WebViewClient extends android.webkit.WebViewClient {

	/**
	 * One-shot flag: set by setClickAfterLoad, cleared on the next finished page.
	 */
	private boolean click = false;
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every navigation except about:blank is loaded in this same view rather than handed
		// elsewhere.
		if (!url.equals("about:blank")) {
			view.loadUrl(url);
			return true;
		}
		return false;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		if (click) {
			// Cleared before injecting the script so only one click is dispatched.
			click = false;
			// Dispatch a click event on the first link (or image) of the page via javascript
			view.loadUrl("javascript:var evt = document.createEvent('MouseEvents'); evt.initMouseEvent('click');document.getElementsByTagName(document.getElementsByTagName('A').length > 0 ? 'A' : 'IMG').item(0).dispatchEvent(evt);");
		}
	}
	
	public void setClickAfterLoad(boolean click) {
		this.click = click;
	}

}
