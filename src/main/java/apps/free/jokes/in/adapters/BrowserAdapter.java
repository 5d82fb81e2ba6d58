/*
 * Binds four parallel string lists (titles, thumbnail strings, joke counts and ratings) to the
 * rows of a list, with one row per title. Row views are reused through a holder stored in the
 * view's tag. Each bind fills in the title, a "N jokes" label and a rating drawable chosen from
 * the rating number. It also passes the thumbnail string and image view to a shared ImageLoader.
 * getCount uses only the title list's size, so the other three lists need at least as many entries
 * as it.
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

public class BrowserAdapter extends BaseAdapter {
	
	private Activity myActivity;
	private List<String> ListTitle;
	private List<String> ListThumbnail;
	private List<String> ListNumberOfJokes;
	private List<String> ListRating;
	private LayoutInflater mInflater = null;
	public ImageLoader imageLoader;
	
	public BrowserAdapter(Activity activity, List<String> _ListTitle, List<String> _ListThumbnail, List<String> _ListNumberOfJokes, List<String> _ListRating){
		
		// These empty lists are replaced right below by the caller's lists, so the adapter reads
		// the caller's list objects directly.
		ListTitle = new ArrayList<String>();
		ListThumbnail = new ArrayList<String>();
		ListNumberOfJokes = new ArrayList<String>();
		ListRating = new ArrayList<String>();
		
		myActivity = activity;
		ListTitle = _ListTitle;
		ListThumbnail = _ListThumbnail;
		ListNumberOfJokes = _ListNumberOfJokes;
		ListRating = _ListRating;
		
		mInflater = (LayoutInflater)myActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// One ImageLoader is built per adapter on the application context and is public so other
		// code can reach it.
		imageLoader=new ImageLoader(myActivity.getApplicationContext());
	}

	/**
	 * Get count size of listtitle
	 */
	@Override
	public int getCount() {		
		return ListTitle.size();
	}

	/**
	 * Get Item null
	 */
	@Override
	public Object getItem(int position) {		
		return null;
	}

	/**
	 * return item ID = position
	 */
	@Override
	public long getItemId(int position) {
		// A row's id is its position, so row 4 has id 4.
		return position;
	}

	/**
	 * return item View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		
		if (convertView == null){
			vi = mInflater.inflate(R.layout.categoryadapter, null);
			holder = new ViewHolder();
			
			holder.thumbnail = (ImageView)vi.findViewById(R.id.categoryadapter_thumbnail);
			holder.title = (TextView) vi.findViewById(R.id.categoryadapter_title);
			holder.jokes_number = (TextView)vi.findViewById(R.id.categoryadapter_recipes_number);
			holder.rating = (ImageView) vi.findViewById(R.id.categoryadapter_rating);		
			vi.setTag(holder);
		}else
			holder = (ViewHolder) vi.getTag();


		// The image view's tag is set to this row's thumbnail string before the load starts, so a
		// reused image view always carries the string of the row it now shows.
		holder.thumbnail.setTag(ListThumbnail.get(position));
		imageLoader.DisplayImage(ListThumbnail.get(position), myActivity, holder.thumbnail);
		holder.title.setText(ListTitle.get(position));
		// ListNumberOfJokes holds the count as text, so "12" is shown as "12 jokes".
		holder.jokes_number.setText(ListNumberOfJokes.get(position) + " jokes");
		
		/**CALCULATE RATING**/
		int rate = Integer.parseInt(ListRating.get(position));
		// Ratings 1 to 5 pick sao1 to sao5, and any other number, such as 0 or 7, falls to sao0. A
		// rating that is not an integer makes parseInt throw before this switch.
		switch (rate) {
			case 1:
				holder.rating.setBackgroundResource(R.drawable.sao1);
				break;

			case 2:
				holder.rating.setBackgroundResource(R.drawable.sao2);
				break;

			case 3:
				holder.rating.setBackgroundResource(R.drawable.sao3);
				break;

			case 4:
				holder.rating.setBackgroundResource(R.drawable.sao4);
				break;
				
			case 5:
				holder.rating.setBackgroundResource(R.drawable.sao5);
				break;

			default:
				holder.rating.setBackgroundResource(R.drawable.sao0);
				break;
		}
		
		return vi;
	}

	/**
	 * Caches the four child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView thumbnail;
		ImageView rating;
		TextView jokes_number;
		TextView title;
	}

}
