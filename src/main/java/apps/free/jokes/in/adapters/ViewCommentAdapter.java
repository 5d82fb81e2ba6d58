/*
 * Shows comments as rows of text, star rating and date, taken from three parallel lists. The lists
 * are either passed in at construction or grown later through add, addComent and addRating. The
 * row count follows the rating list, so the content and date lists need at least as many entries
 * as it. Each bind picks a star drawable from the rating number and shows the part of the
 * timestamp before its last "T".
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

public class ViewCommentAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	private  List<String> rating = new ArrayList<String>();
	private  List<String> content = new ArrayList<String>();
	private  List<String> date = new ArrayList<String>();
	
	/**
	 * Starts with three empty lists owned by the adapter, which the add methods then append to.
	 */
	public ViewCommentAdapter(Activity myActivity) {
		activity = myActivity;
		rating = new ArrayList<String>();
		date = new ArrayList<String>();
		content = new ArrayList<String>();
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Uses the caller's lists as given. The add methods append to these same lists, so they must
	 * accept additions.
	 */
	public ViewCommentAdapter(Activity myactivity,List<String> _comment, List<String> _rating, List<String> _date){
		activity = myactivity;
		rating = _rating;
		content = _comment;
		date = _date;
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends element i of all three lists together, keeping them aligned. _rating and _date need
	 * at least as many entries as _content, or get throws.
	 */
	public void add(List<String> _content, List<String> _rating, List<String> _date){
		for (int i = 0 ; i < _content.size() ; i ++){
			content.add(_content.get(i));
			rating.add(_rating.get(i));
			date.add(_date.get(i));
		}
	}
	
	/**
	 * Appends only to content. A new row appears only when the rating list grows too, so this is
	 * paired with addRating.
	 */
	public void addComent(String _coment){
		content.add(_coment);
	}
	
	public void addRating(String _rating){
		rating.add(_rating);
	}
	
	@Override
	public int getCount() {
		// The count is the size of the rating list, not the content list.
		return rating.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		
		if (convertView == null){
			vi = inflater.inflate(R.layout.viewcomentlistrow, null);
			holder = new ViewHolder();
			
			holder.content = (TextView)vi.findViewById(R.id.viewcomment_content);
			holder.rating = (ImageView)vi.findViewById(R.id.viewcomment_rating);
			holder.date = (TextView)vi.findViewById(R.id.viewcoment_date);
			vi.setTag(holder);		
		}else
			holder = (ViewHolder)vi.getTag();
		
		holder.content.setText(content.get(position));
		
		int rate = Integer.parseInt(rating.get(position));
		
		// Ratings 1 to 5 pick star_one to star_five, and any other number, such as 0 or 9, picks
		// star_zero. A non-integer rating makes parseInt throw NumberFormatException first.
		switch (rate) {
			case 1:
				holder.rating.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.star_one));
				break;
			
			case 2:
				holder.rating.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.star_two));
				break;
			
			case 3:
				holder.rating.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.star_three));
				break;
			
			case 4:
				holder.rating.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.star_four));
				break;
			
			case 5:
				holder.rating.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.star_five));
				break;

			default:
				holder.rating.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.star_zero));
				break;
		}	
		
		holder.date.setText(getDateOnTime(date.get(position)));
		return vi;
	}
	
	/**
	 * Returns the text before the last "T", so "XTY" gives "X". A string with no "T" makes
	 * lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	public String getDateOnTime(String time) {
		return time.substring(0, time.lastIndexOf("T"));
    }

	/**
	 * Caches the content, date and rating views of a comment row.
	 */
	public static class ViewHolder{
		public TextView content, date;
		public ImageView rating;
	}
}
