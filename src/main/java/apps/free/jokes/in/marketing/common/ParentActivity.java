/*
 * Base activity whose empty refreshListView and loadAd hooks subclasses override.
 */
package apps.free.jokes.in.marketing.common;

public class ParentActivity extends CommonActivity {

	
	public void refreshListView(){
	}
	public void loadAd(){
		
	}
}
