/*
 * Feeds a list view one row per string of the list given at construction, inflating a row only
 * when no recycled view is offered and keeping its title view in a ViewHolder set as the row's
 * tag. The list is kept by reference, not copied, so the caller's later changes to it are what
 * getCount and getView read.
 */
package apps.free.jokes.in.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.free.jokes.in.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title list of the favourite jokes. The row count is the size of listTitle.
 */
public class FavoritesAdapter extends BaseAdapter {

	private Activity myActivity;
	/**
	 * Replaced by the constructor's list, so this empty list is never read.
	 */
	private List<String> listTitle = new ArrayList<String>();
	private LayoutInflater mInflater = null;

	public FavoritesAdapter(Activity _myActivity, List<String> _listTitle) {
		myActivity = _myActivity;
		listTitle = _listTitle;
		mInflater = (LayoutInflater)myActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return listTitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so a row's id changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.favorites_adapter, null);
			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.favorites_adapter_title);
			// Storing the holder as the tag lets a recycled row skip findViewById in the else
			// branch below.
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		holder.title.setText(listTitle.get(position));
		return vi;
	}

	static class ViewHolder {
		public TextView title;
	}
}
