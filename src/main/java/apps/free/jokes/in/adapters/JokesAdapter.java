/*
 * Shows a list of joke titles, one row per entry in the title list. Row views are reused through a
 * holder kept in the view's tag. Each bind sets the title and shows or hides two lock images
 * depending on the row's position.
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

import java.util.ArrayList;
import java.util.List;

public class JokesAdapter extends BaseAdapter {

	private Activity myActivity;
	private List<String> listTitle = new ArrayList<String>();
	private LayoutInflater mInflater = null;
	private String id ;
	
	public JokesAdapter(Activity _myActivity, String _id, List<String> _listTitle) {
		myActivity = _myActivity ;
		listTitle = _listTitle;
		id = _id;
		mInflater = (LayoutInflater)myActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return null ;
	}

	@Override
	public long getItemId(int position) {
		// getItem returns null and getItemId returns 0 for every row, so callers can only work
		// from the position.
		return  0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.jokes_adapter, null);
			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.jokes_adapter_title);
			holder.thumbnail_default = (ImageView) vi.findViewById(R.id.thumbnail_jokes_item_default);
			holder.background = (ImageView) vi.findViewById(R.id.background_jokes_item);
			holder.thumbnail_lock = (ImageView) vi.findViewById(R.id.joke_item_lock);
			holder.background_lock = (ImageView) vi.findViewById(R.id.background_jokes_item_lock);

			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();
		
		// Rows at position 10000 or above show both lock images, and every lower position, such as
		// 3, hides them with GONE. Both branches set visibility because a reused row keeps
		// whatever the previous row set.
		if (position >= 10000 ){
			holder.thumbnail_lock.setVisibility(View.VISIBLE);
    		holder.background_lock.setVisibility(View.VISIBLE);
    	}else{
    		holder.thumbnail_lock.setVisibility(View.GONE);
    		holder.background_lock.setVisibility(View.GONE);
    	}

		/** SET TITLE **/
		holder.title.setText(listTitle.get(position));
		return vi;
	}

	/**
	 * Caches the five child views of a joke row so lookups happen only on inflation.
	 */
	static class ViewHolder {
		public ImageView thumbnail_lock;
		public ImageView background_lock;
		public ImageView thumbnail_default;
		public ImageView background;
		public TextView title;
	}
}
