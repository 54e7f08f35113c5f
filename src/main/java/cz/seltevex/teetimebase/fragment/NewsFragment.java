/*
 * Lists news items, downloading the first ten through downloadDataFromWS and fetching later pages
 * as the user scrolls toward the end. Rows are drawn by a single lazily created adapter that loads
 * each image through Picasso. When the next-to-last row is drawn, the adapter requests the next
 * page asynchronously and appends it to the inherited data list. Tapping a row opens the detail
 * screen with that item's id and detail URL.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.util.StringHelper;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.activity.miniApps.NewsDetailActivity;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.News;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsFragment extends BaseLoadingListFragment<News> {

    TTCloudPrefs ttCloudPrefs;
    private BaseAdapter baseAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_base_wide_dividers, container, false);

        // Assigns the inherited progress, empty, no-connection and retry views from this layout;
        // the empty view's text comes from getTextEmptyView, which returns an empty string here.
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        emptyTextView = (TextView) view.findViewById(android.R.id.empty);
        noConnectionView = view.findViewById(R.id.noConnectionView);
        tryConnectAgainButton = (Button) view.findViewById(R.id.tryAgainButton);
        emptyTextView.setText(getTextEmptyView());

        return view;
    }

    @Override
    protected String getTextEmptyView() {
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ttCloudPrefs = new TTCloudPrefs(getActivity().getApplicationContext());
        getActivity().setTitle(R.string.drawer_news);
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        // Created once and reused, so the notifyDataSetChanged call in downloadMoreNews reaches
        // the same instance this method hands out.
        if (baseAdapter == null) {
            baseAdapter = new NewsListAdapter();
        }
        return baseAdapter;
    }

    @Override
    protected List<News> downloadDataFromWS(TeeTimeRestClientProxy client) throws Exception {
        // Fetches page 1 with 10 items in the language held by the App settings; later pages are
        // requested by downloadMoreNews with the same page size.
        return client.getNewsList(1, 10, getActivity().getApplicationContext(), App.getInstance(getContext()).getLanguage());
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        // The position indexes data directly, so list rows and data entries must stay one to one.
        intent.putExtra(NewsDetailActivity.NEWS_ID_TAG, data.get(position).getId());
        intent.putExtra(NewsDetailActivity.NEWS_URL_TAG, data.get(position).getDetailUrl());
        startActivity(intent);
    }

    /**
     * Keeps a row's views in the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView newsTitleTextView;
        TextView newsDescriptionTextView;
        ImageView imageView;
    }

    class NewsListAdapter extends BaseAdapter {


        private Date now = new Date();
        /**
         * Last page number requested: -1 until data first appears, then 1 for the page
         * downloadDataFromWS fetched, then each page downloadMoreNews asks for.
         */
        private int lastPageNumber = -1;

        private static final String REGISTRATION_DATE_FORMAT = "EE, d. MMMM. yyyy";
        private static final String NORMAL_DATE_FORMAT = "d. M.\nH:mm";
        private LayoutInflater inflater;
        private SimpleDateFormat dateFormat;

        public NewsListAdapter() {
            inflater = LayoutInflater.from(NewsFragment.this.getActivity().getApplicationContext());
            dateFormat = new SimpleDateFormat(NORMAL_DATE_FORMAT, Locale.getDefault());
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.news_row, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.newsTitleTextView = (TextView) convertView.findViewById(R.id.newsTitleTextView);
                viewHolder.newsDescriptionTextView = (TextView) convertView.findViewById(R.id.newsDescriptionTextView);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            //If app is set to show no image, we set imageView to GONE
            if(App.getInstance(TeeTimeApplication.getContext()).isNewsNoImage()){
                viewHolder.imageView.setVisibility(View.GONE);
            }

            News news = data.get(position);
            viewHolder.newsTitleTextView.setText(news.getTitle());
            viewHolder.newsDescriptionTextView.setText(news.getSubtitle());

            if (news.getImageUrl() != null) {
                try {
                    // If encoding fails, the placeholder is shown.
                    String url = StringHelper.encodeUrl(news.getImageUrl());
                    Picasso.with(NewsFragment.this.getActivity().getApplicationContext())
                            .load(url)
                            .into(viewHolder.imageView);
                } catch (Exception e) {
                    viewHolder.imageView.setImageResource(R.drawable.news_placeholder);
                }
            } else {
                // With no URL, any pending Picasso load on this recycled ImageView is cancelled so
                // an image meant for an earlier row cannot land on it later; then the placeholder
                // is shown.
                Picasso.with(NewsFragment.this.getActivity().getApplicationContext())
                        .cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setImageResource(R.drawable.news_placeholder);
            }

            //When the end of the list is near, the next page of news is loaded.
            if (data.size() > 0) {
                // Marks page 1 as loaded once data exists. With 5 items, drawing position 3 calls
                // downloadMoreNews, which computes 5/10+1 = 1 and skips it as already requested.
                if (lastPageNumber == -1)
                    lastPageNumber = 1;
            }
            // Fires on the next-to-last row, for example position 8 of 10; an empty list never
            // matches, since position is never -1.
            if (position == data.size() - 2)
                downloadMoreNews();


            return convertView;
        }

        public void downloadMoreNews() {
            Context context = getActivity().getApplicationContext();
            // Integer division gives the next page when the list holds whole pages: 10 items give
            // page 2 and 20 give page 3. A short page ends paging, since 15 items give page 2
            // again, equal to lastPageNumber.
            int pageNumber = data.size() / 10 + 1;
            if (pageNumber != lastPageNumber) {
                TeeTimeRestClientProxyAsynch restClient = new TeeTimeRestClientProxyAsynch();
                restClient.getNewsListAsynch(new ServiceEventsListener() {
                    @Override
                    public void Starting() {

                    }

                    @Override
                    public void Completed(OperationResult result) {
                        if (result.Result != null) {
                            // A null Result leaves the list as it is; otherwise the new items are
                            // appended and the adapter is told to redraw.
                            data.addAll((List<News>) result.Result);
                            getDataListAdapter().notifyDataSetChanged();
                        }
                    }
                }, pageNumber, 10, App.getInstance(context).getLanguage(), context);
                // Recorded when the request starts, not when it completes, so redrawing the
                // trigger row in the meantime does not request the page again. If the result is
                // null, that page is not retried while the list size stays the same.
                lastPageNumber = pageNumber;
            }
        }
    }


}
