/*
 * Base activity whose hook methods do nothing and return at once, so subclasses override only the
 * ones they need.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;

public class SampleActivity extends Activity{

	public void updateOnDatabase(){
		
	}
	
	public void unsuccessdownload(){
		return;
	}
	
	public void updateScreen(){
		return;
	}
	
	public void showAlert2(String message) {
		return;
	}
	
	public void BuyNow(String categoryId, String categoryTitle, String productIdentifier) {
		return;
	}
}
