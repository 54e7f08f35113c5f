/*
 * Lists the webcams as full-width 16:9 thumbnails with captions and reloads every thumbnail on a
 * fixed cycle while the screen is visible. The loading base class downloads the list through
 * downloadDataFromWS into data and binds the adapter from getDataListAdapter. A runnable that
 * posts itself is started in onResume and removed in onPause, and it advances topProgressBar. When
 * the bar completes a cycle the adapter is redrawn, and Picasso, with caching off, fetches fresh
 * frames. Tapping a row opens the photo viewer in webcam mode at that camera.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.fragment.BaseLoadingListFragment;
import cz.seltevex.teetimebase.model.GalleryData;
import cz.seltevex.teetimebase.model.Webcam;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.List;

public class WebcamsFragment extends BaseLoadingListFragment<Webcam> {

    /**
     * Progress units, and milliseconds, in one refresh cycle. updateRefreshProgress adds 100 per
     * call, every 100 ms while the list is shown, so thumbnails reload every 200 calls.
     */
    private static final int RefreshPreriod = 20000;

    private WebcamsAdapter listAdapter;

    /**
     * Posts itself on the progress bar's handler again after each step, so it keeps ticking until
     * onPause removes it.
     */
    private final Runnable refreshStep = new Runnable() {
        @Override
        public void run() {
            updateRefreshProgress();
            topProgressBar.postDelayed(this, 100);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_base_wide_dividers, container, false);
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
        getActivity().setTitle(R.string.drawer_webcams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending step stops the loop, so no thumbnails are reloaded while the screen
        // is paused.
        topProgressBar.removeCallbacks(refreshStep);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cycle resumes from whatever progress the bar already holds.
        topProgressBar.postDelayed(refreshStep, 100);
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        if (listAdapter == null) {
            listAdapter = new WebcamsAdapter();
        }
        return listAdapter;
    }

    @Override
    protected List<Webcam> downloadDataFromWS(TeeTimeRestClientProxy proxy) throws Exception {
        return proxy.getWebcamsList(getActivity().getApplicationContext(), App.getInstance(getContext()).getLanguage());
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
        // Unlike the gallery, the cameras are handed over through setWebCams, along with an empty
        // title.
        GalleryData array = new GalleryData();
        array.setWebCams(data);
        array.setType(PhotoViewPagerActivity.Type.WEBCAM);
        array.setImagePosition(position);
        array.setGaleryTitle("");
        Bundle gBundle = new Bundle();
        gBundle.putSerializable("cz.seltevex.teetimebase.model.Photos", array);
        intent.putExtras(gBundle);
        startActivity(intent);
    }

    void updateRefreshProgress() {
        // Trace from 0: calls 1 to 200 raise the bar to 20000, and call 201 sees the full value,
        // resets it to 0 and redraws. A reload therefore comes about every 20.1 s.
        if (topProgressBar.getProgress() == RefreshPreriod) {
            topProgressBar.setProgress(0);
            // Redrawing rebinds every visible row, and getView then loads each thumbnail again.
            getDataListAdapter().notifyDataSetChanged();
        } else {
            topProgressBar.setProgress(topProgressBar.getProgress() + 100);
        }
    }

    @Override
    protected String getTextEmptyView() {
        return "";
    }


    class WebcamsAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

        public WebcamsAdapter() {}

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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_webcam, parent, false);

                viewholder = new ViewHolder();
                viewholder.contentFrame = (View) convertView.findViewById(R.id.contentFrame);
                viewholder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
                viewholder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            Webcam webcam = data.get(position);
            viewholder.descriptionTextView.setText(webcam.getText());
            // Full parent width and 9/16 of it tall, with the fraction cut off, so a 1080 px list
            // gives 1080 x 607 px.
            viewholder.imageView.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth(), (int) ((double) (parent.getWidth()) * 9 / 16d)));

            try {
                // Both the memory and the network cache are bypassed, so each bind shows a fresh
                // frame rather than the one fetched in the last cycle.
                Picasso.with(getActivity())
                        .load(webcam.getThumbImageUrl())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(viewholder.imageView);
            } catch (IllegalArgumentException e) {
                // Picasso rejected the thumbnail URL, so the placeholder image is shown instead.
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
