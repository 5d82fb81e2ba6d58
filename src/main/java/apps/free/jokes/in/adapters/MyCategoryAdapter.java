/*
 * Lists the user's categories from five parallel lists, one row per title, with rows reused
 * through a holder. Each bind sets the title and joke count and decodes the thumbnail from a
 * per-category file on external storage, falling back to a default drawable. It then attaches two
 * click handlers. The row's button opens MyJokes with the id and title when Utils reports the
 * device online, and otherwise asks the SampleActivity to show an alert. Tapping elsewhere on the
 * row opens Description with all of the row's data.
 */
package apps.free.jokes.in.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.commons.ImageLoader;
import apps.free.jokes.in.commons.Utils;
import apps.free.jokes.in.screen.Description;
import apps.free.jokes.in.screen.MyJokes;
import apps.free.jokes.in.screen.SampleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCategoryAdapter extends BaseAdapter {

	private Activity myActivity;
	/**
	 * The screen that shows the offline alert; only the button handler uses it.
	 */
	private SampleActivity sample;
	
	private List<String> listID = new ArrayList<String>();
	private List<String> listTitle = new ArrayList<String>();
	private List<String> listThumbnail = new ArrayList<String>();
	private List<String> listNumberOfJokes = new ArrayList<String>();
	private List<String> listDescription = new ArrayList<String>();
	private LayoutInflater layoutInflater = null;
	
	public  ImageLoader imageLoader;
	
	public MyCategoryAdapter(Activity activity, SampleActivity _sample, List<String> _listId, List<String> _listTitle, List<String> _listNumberOfJokes, List<String> _listThumbnail, List<String> _listDescription){
		
		myActivity = activity;
		sample = _sample;
		listID = _listId;
		listTitle = _listTitle;
		listThumbnail = _listThumbnail;
		listNumberOfJokes = _listNumberOfJokes;
		listDescription = _listDescription;		
		layoutInflater = (LayoutInflater)myActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		imageLoader=new ImageLoader(myActivity.getApplicationContext()); //use IMAGE LOADER
	}
	
	@Override
	public int getCount() {
		return listTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * position is final so the click listeners created further down can capture it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null){
			vi = layoutInflater.inflate(R.layout.mycategoryadapter, null);
			
			holder = new ViewHolder();
			holder.thumbnailImageView = (ImageView)vi.findViewById(R.id.mycategoryadapter_thumbnail);
			holder.titleTextView = (TextView)vi.findViewById(R.id.mycategoryadapter_title);
			holder.jokesNumberTextView = (TextView)vi.findViewById(R.id.mycategoryadapter_jokes_number);
			vi.setTag(holder);
		}else
			holder = (ViewHolder)vi.getTag();
			 		
		 /**SET TITLE**/
		holder.titleTextView.setText(listTitle.get(position));			
		
		/**GET IMAGE FROM EXTERNAL STORAGE **/	
	
		String imagePath  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Joke/India" + "/Data" + "/" + listID.get(position)  + "/" + ConstStrings.THUMBNAIL_PIC;
		
		File f = new File(imagePath);
		if (f.exists()) {
			Log.v("agcv", "avc");
		}
		// The path is the external storage root, then "/Joke/India/Data/", the category id, "/"
		// and the thumbnail file name from ConstStrings, so id "7" reads from
		// <root>/Joke/India/Data/7/<name>. decodeFile returns null when the file is missing or
		// cannot be decoded.
		Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);	
		
		// On a null bitmap, the default drawable is set as the background and the image drawable
		// is cleared, so a bitmap left by the previous row in a reused view does not cover it.
		if (myBitmap == null) {
			holder.thumbnailImageView.setBackgroundDrawable(myActivity.getResources().getDrawable(R.drawable.mycategory_default_thumbail));
			holder.thumbnailImageView.setImageDrawable(null);
		} else	
			holder.thumbnailImageView.setImageBitmap(myBitmap);
		
		// The count is shown as text, so "5" becomes "5 jokes".
		holder.jokesNumberTextView.setText(listNumberOfJokes.get(position) + " jokes");
		
		/** SET CLICK LISTENER **/
		// Both listeners are set again on every bind, so a recycled row always acts on its current
		// position and not the one it was first made for.
		Button buttonView = (Button)vi.findViewById(R.id.button_mycategory_screen_view);
		buttonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The online check runs on each tap, not at bind time. When offline, no activity
				// starts and only the alert is shown. MyJokes receives the row's id and title
				// under the keys "Id" and "Title".
				if (new Utils(myActivity).isOnline()){	
					Bundle bd = new Bundle();
					bd.putSerializable("Id", listID.get(position));	
					bd.putSerializable("Title", listTitle.get(position));
					
					Intent intent = new Intent(myActivity, MyJokes.class); 
					intent.putExtras(bd);
					myActivity.startActivity(intent);
				}else
					sample.showAlert2("Please connect to the internet to view jokes");
			}
		});

		// A tap on the row opens Description with id, title, thumbnail, joke count (under
		// "NumberMonAn") and description, plus FROM_ACTIVITY set to "MyCategory" to mark where the
		// screen was opened from.
		vi.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent nextActivity = new Intent(myActivity, Description.class);
				
				Bundle bd = new Bundle();
				bd.putSerializable("Id", listID.get(position));		
				bd.putSerializable("Title", listTitle.get(position));				
				bd.putSerializable("Thumbnail", listThumbnail.get(position));				
				bd.putSerializable("NumberMonAn", listNumberOfJokes.get(position));					
				bd.putSerializable("Description", listDescription.get(position));				
				bd.putSerializable("FROM_ACTIVITY", "MyCategory");					

				nextActivity.putExtras(bd);	
				myActivity.startActivity(nextActivity);
			}
		});	
		return vi;
	}
	
	/**
	 * Caches the thumbnail, title and count views of a category row.
	 */
	static class ViewHolder {
		ImageView thumbnailImageView;
		TextView titleTextView;
		TextView jokesNumberTextView;
	}
	
}
