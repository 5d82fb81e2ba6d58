/*
 * Lists apps from five parallel lists, one row per app name, with rows reused through a holder in
 * the view's tag. Each row shows the name and a description cut to a length that depends on the
 * row's language. The thumbnail comes from the ImageLoader, keyed by the screenshot string joined
 * to the thumbnail string.
 */
package apps.free.jokes.in.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.commons.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends BaseAdapter {

	private Activity myActivity;
	public ImageLoader imageLoader;
	private List<String> listAppName = new ArrayList<String>();
	private List<String> listDescription = new ArrayList<String>();
	private List<String> listThumbnail = new ArrayList<String>();
	private List<String> listLanguage = new ArrayList<String>();
	private List<String> listScreenShotUrl = new ArrayList<String>();
	
	private LayoutInflater mInflater = null;
	
	public MoreAppsAdapter(Activity activity, List<String> _listAppName, List<String> _listDescription, List<String> _listThumbnail, List<String> _listLanguage, List<String> _listScreenShotUrl){
		myActivity = activity;		
		listAppName = _listAppName;
		listDescription = _listDescription;
		listThumbnail = _listThumbnail;
		listLanguage = _listLanguage;
		listScreenShotUrl = _listScreenShotUrl;
		
		mInflater = (LayoutInflater)myActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(myActivity.getApplicationContext());
		
	}
	
	@Override
	public int getCount() {
		return listAppName.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		
		if (convertView == null){
			vi = mInflater.inflate(R.layout.moreapps_adapter, null);
			holder = new ViewHolder();
			
			holder.thumbnail = (ImageView)vi.findViewById(R.id.moreapp_adapter_thumbnail);
			holder.appName = (TextView)vi.findViewById(R.id.moreapp_adapter_appname);
			holder.description = (TextView)vi.findViewById(R.id.moreapp_adapter_desc);
			
			vi.setTag(holder);
		}else
			holder = (ViewHolder)vi.getTag();
	
		holder.appName.setText(listAppName.get(position));
		// Descriptions are cut to 150 characters, or to 60 when the language equals "chinese" in
		// any letter case. The language entry must not be null, or toLowerCase throws.
		int max = 150;
		if ("chinese".equals(listLanguage.get(position).toLowerCase()))
			max = 60; 
		String desc;
		
		// substring throws IndexOutOfBoundsException when the description is shorter than max, and
		// the catch then keeps the whole text. For example, a 40-character description with max
		// 150 stays at 40 characters.
		try{
			desc = listDescription.get(position).substring(0, max);}
			catch(IndexOutOfBoundsException e){
				desc = listDescription.get(position);
			}
		
		// The ellipsis is added in both cases, including when nothing was cut.
		desc += "...";
		holder.description.setText(desc);       
        // The key is the screenshot string followed by the thumbnail string, so "a/" and "b.png"
        // give "a/b.png". The tag and the load use the same key.
        holder.thumbnail.setTag(listScreenShotUrl.get(position) + listThumbnail.get(position));
        imageLoader.DisplayImage(listScreenShotUrl.get(position) + listThumbnail.get(position), myActivity, holder.thumbnail);
        return vi;
	}

	static class ViewHolder{
		ImageView thumbnail;
		TextView appName, description;
	}
}
