/*
 * Shows the photo gallery as a grid of thumbnails and opens a swipeable photo viewer at the tapped
 * picture. The loading base class drives the flow: it calls downloadDataFromWS with a proxy,
 * stores the result in data and binds the adapter from getDataListAdapter. Every adapter method
 * reads that shared data field. onCreateView hands the base class its grid, spinner, empty text
 * and no-connection views.
 */
package cz.seltevex.teetimebase.fragment.courseApps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.fragment.BaseLoadingListFragment;
import cz.seltevex.teetimebase.model.GalleryData;
import cz.seltevex.teetimebase.model.Image;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.List;

public class GalleryFragment extends BaseLoadingListFragment<Image> {

	private static final int RefreshPreriod = 20000;
	
	private GalleryAdapter listAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gridview_base, container, false);
		gridView = (GridView) view.findViewById(R.id.gridView);	
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingSpinner);
		emptyTextView = (TextView) view.findViewById(android.R.id.empty);
		noConnectionView = view.findViewById(R.id.noConnectionView);
		tryConnectAgainButton = (Button) view.findViewById(R.id.tryAgainButton);		
		emptyTextView.setText(getTextEmptyView());

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.drawer_photo_gallery);
	}

	@Override	
	protected BaseAdapter getDataListAdapter() {
		// Created lazily on the first call and reused after that, so repeated calls from the base
		// class get the same adapter.
		if(listAdapter == null) {
			listAdapter = new GalleryAdapter();
		}
		return listAdapter;
	}

	@Override
	protected List<Image> downloadDataFromWS(TeeTimeRestClientProxy proxy) throws Exception {
		// Fetches the gallery list in the language that App reports.
		return proxy.getGalleryList(getActivity().getApplicationContext(), App.getInstance(getContext()).getLanguage());
	}
	
	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The whole data list goes along with the tapped index, so the viewer can page through
		// every photo starting at that one.
		openPhotoView(data, PhotoViewPagerActivity.Type.GALERY, position);
	}

	private void openPhotoView(List<Image> photos, PhotoViewPagerActivity.Type type, int position) {
		Intent intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
		// The photos, the viewer type and the start index are wrapped in one serializable
		// GalleryData, stored under a fixed extra key.
		GalleryData array = new GalleryData(photos);
		array.setType(type);
		array.setImagePosition(position);
		Bundle gBundle = new Bundle();
		gBundle.putSerializable("cz.seltevex.teetimebase.model.Photos", array);
		intent.putExtras(gBundle);
		startActivity(intent);
	}

    @Override
    protected String getTextEmptyView() {
        return "";
    }


    class GalleryAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

		public GalleryAdapter() {}

		@Override
		public int getCount() {
			// Stays 0 until the first download fills data.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, since the rows have no stable identity of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// Recycled rows carry their ViewHolder in the tag, so the view lookups run only when a
			// row is first inflated.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_webcam, parent, false);			
				
				viewholder = new ViewHolder();
				viewholder.contentFrame = (View) convertView.findViewById(R.id.contentFrame);
				viewholder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
				viewholder.imageView = (ImageView) convertView.findViewById(R.id.imageView);			
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			Image image = data.get(position);		
			// Each cell is half the grid's width and three quarters of that tall, so a 1080 px
			// grid gives 540 x 405 px.
			viewholder.imageView.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth()/2, (int) ((double)(parent.getWidth()/2)*0.75)));
			// The webcam row layout is reused here; hiding contentFrame leaves only the picture.
			viewholder.contentFrame.setVisibility(View.GONE);
			
			// Picasso throws IllegalArgumentException for a URL it cannot accept, in which case
			// the placeholder is shown instead.
			try {
				Picasso.with(getActivity())
		 		 .load(image.getPreviewURL())
		 		 .into(viewholder.imageView);
			}
			catch (IllegalArgumentException e) {
				viewholder.imageView.setImageResource(R.drawable.news_placeholder);
			}
			
			return convertView;
		}
	}

	class ViewHolder {
		TextView descriptionTextView;
		ImageView imageView;
		View contentFrame;
	}
}
