/*
 * Shows the course app's start screen: a logo, an optional reservation button and a paged news
 * list, plus a notification bell for logged-in users. On creation it syncs states and regions once
 * per process. A 404 from that sync replaces the whole screen with a web page and locks the
 * drawer. Once the activity exists it loads the first news page of ten items and, when online and
 * not blocked, fetches settings and the unread notification count. The news adapter reads the
 * fragment's shared news list and asks for the next page when the last row of a full page is
 * bound; the new items are appended to that same list.
 */
package cz.seltevex.teetimebase.fragment.courseApps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.miniApps.NewsDetailActivity;
import cz.seltevex.teetimebase.asynch.GetSettingsTask;
import cz.seltevex.teetimebase.asynch.InitStatesRegionsTask;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.fragment.LastNotificationsDialog;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.News;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;
import cz.msebera.android.httpclient.client.HttpResponseException;

import java.util.ArrayList;
import java.util.List;

public class CourseWelcomeFragment extends Fragment {
    public static String TAG = "CourseWelcomeFragment";
    ImageView imageView;
    Button bookTeeTimeButton;
    NewsAdapter newsAdapter;

    /**
     * Shared by the adapter, the item click handler and the paging code. The first page replaces
     * it outright and later pages are appended to it; because the instance is retained, it
     * survives activity recreation.
     */
    List<News> news = new ArrayList<>();
    /**
     * The news count when the next page was last asked for, so each full page asks only once.
     */
    private int newsSizeRequested;
    /**
     * Unread count drawn on the bell badge, where 0 hides the badge; written when the count
     * request returns and read whenever the options menu is rebuilt.
     */
    private int notificationBadgeCount = 0;

    /**
     * The courseRoot frame, whose children are swapped for a web view when the sync answers with a
     * 404.
     */
    private FrameLayout rootView;
    /**
     * Set once the sync reports a 404; onActivityCreated calls made after that point no longer
     * start the settings or count requests.
     */
    private boolean applicationBlocked;

    /**
     * Static, so it holds for every instance in the process. It is set only after a successful
     * sync, so a failed sync, or one skipped while offline, is tried again the next time a
     * fragment is created.
     */
    private static boolean regionsSyncedThisSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the news list across configuration changes, so
        // onActivityCreated can bind it again instead of fetching page one anew.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // On Lollipop and above the app draws the status bar itself and paints it in the primary
        // dark color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        if (!regionsSyncedThisSession && Network.isNetworkAvailable(getActivity().getApplicationContext())) {
            new InitStatesRegionsTask(getActivity()) {
                @Override
                protected void onPostExecute(Exception e) {
                    super.onPostExecute(e);
                    // A 404 from the server means the application is blocked; show the web page instead
                    if (e != null && e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 404
                            && CourseWelcomeFragment.this.getActivity() != null && !CourseWelcomeFragment.this.getActivity().isFinishing()) {
                            // Reached only for a 404 while the activity is alive. The action bar
                            // is hidden and the drawer locked, so the page cannot be left through
                            // either of them.
                            applicationBlocked= true;
                            WebView wv = new WebView(getContext());
                            wv.loadUrl("http://www.teetime.cz");
                            rootView.removeAllViews();
                            rootView.addView(wv);
                            ((BaseFlurryActivity)getActivity()).getSupportActionBar().hide();
                            ((DrawerActivity)getActivity()).lock();
                    } else if (e == null) {
                        // Any other error leaves the flag false, so the sync runs again when a
                        // fragment is next created.
                        regionsSyncedThisSession = true;
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The layout depends on the configured course id: one specific id gets its own welcome
        // layout, and every other id gets the standard one.
        SettingManager sm = new SettingManager(container.getContext());
        View view;
        if (sm.getCourseAppCourseId() == 21850114) {
            view = inflater.inflate(R.layout.fragment_albatross_welcome, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_course_welcome, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int color = ContextCompat.getColor(getContext(), R.color.course_welcome_logo);

        // A logo color resource equal to Color.RED leaves the layout's logo as it is. Any other
        // value tints a wrapped copy of the big logo with SRC_IN, so only the logo's opaque pixels
        // take the color.
        if (color != Color.RED) {
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.logo_big));
            DrawableCompat.setTint(wrappedDrawable, color);
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);
            ((ImageView) view.findViewById(R.id.logoImageView)).setImageDrawable(wrappedDrawable);
        }

        // For one specific course id the logo is forced to white through a color filter. This runs
        // after the tint step, so the white wins.
        if (new SettingManager(getContext()).getCourseAppCourseId() == 28196331) {
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.logo_big));
            ImageView logoImageView = (ImageView) view.findViewById(R.id.logoImageView);
            logoImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            logoImageView.setImageDrawable(wrappedDrawable);
        }
        rootView = (FrameLayout) view.findViewById(R.id.courseRoot);
        bookTeeTimeButton = (Button) view.findViewById(R.id.bookTeeTimeButton);

        // The button may be missing from the inflated layout, hence the null checks. It is hidden
        // when the app turns reservations off; otherwise it gets HTML-formatted text and opens the
        // reservation screen.
        if (bookTeeTimeButton != null && !App.getInstance(getContext()).showReservationButton()) {
            bookTeeTimeButton.setVisibility(View.GONE);
        }
        else if (bookTeeTimeButton != null) {
            bookTeeTimeButton.setText(Html.fromHtml(getString(R.string.book_tee_time)));
            bookTeeTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookTeeTime();
                }
            });
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Context c = getActivity().getApplicationContext();
        // Clears the title so that this screen shows none in the action bar.
        getActivity().setTitle("");

        // Only a null or empty list triggers the first-page request (page 1, size 10). A retained
        // list is bound again without a network call.
        if (news == null || news.size() == 0) {
            new TeeTimeRestClientProxyAsynch().getNewsListAsynch(new ServiceEventsListener() {
                @Override
                public void Starting() {

                }

                @Override
                public void Completed(OperationResult records) {
                    // The first page replaces the list outright. A null result still reaches
                    // initListNews, which then hides the list view.
                    news = (List<News>) records.Result;
                    initListNews();
                }
            }, 1, 10, App.getInstance(c).getLanguage(), getActivity().getApplicationContext());
        } else {
            initListNews();
        }
        // Settings and the unread count are fetched only while online and while the app is not
        // marked blocked.
        if (Network.isNetworkAvailable(getActivity().getApplicationContext()) && !applicationBlocked) {
            new GetSettingsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            updateNotificationAlertCount();
        }
    }

    private void updateNotificationAlertCount() {
        // Anonymous users get no bell, so no count request is made.
        if (!UserManager.isUserLogged(getContext())) {
            return;
        }

        TTCloudPrefs cloudPrefs = new TTCloudPrefs(getContext());
        new TeeTimeRestClientProxyAsynch().getPushNotificationUnreadCountAsynch(new ServiceEventsListener() {
                                                                                    @Override
                                                                                    public void Starting() {

                                                                                    }

                                                                                    @Override
                                                                                    public void Completed(OperationResult result) {
                                                                                        // A null result keeps the previous count.
                                                                                        // Invalidating the menu runs onCreateOptionsMenu
                                                                                        // again, which draws the new badge; the activity
                                                                                        // check covers a fragment that was detached in the
                                                                                        // meantime.
                                                                                        if (result.Result != null) {
                                                                                            notificationBadgeCount = (int) result.Result;
                                                                                            if (getActivity() != null) {
                                                                                                getActivity().invalidateOptionsMenu();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                },
                cloudPrefs.getPushId());
    }

    /**
     * Binds a fresh adapter to newsListView on each call, or hides the view when the list is null.
     * Any exception, for example when the fragment has no view yet, is logged and swallowed.
     */
    private void initListNews() {

        try {
            final ListView listView = (ListView) this.getView().findViewById(R.id.newsListView);

            if (news != null) {
                // The adapter is given no backing list. It counts and renders the fragment's news
                // field directly, so appended pages show up after notifyDataSetChanged.
                newsAdapter = new NewsAdapter(this.getActivity(), null);
                listView.setAdapter(newsAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent newsIntent = new Intent(getActivity(), NewsDetailActivity.class);
                        // The clicked position indexes straight into the shared list, in the same
                        // order the adapter uses for its rows.
                        newsIntent.putExtra(NewsDetailActivity.NEWS_ID_TAG, news.get(position).getId());
                        newsIntent.putExtra(NewsDetailActivity.NEWS_URL_TAG, news.get(position).getDetailUrl());
                        startActivity(newsIntent);
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during loading news on main page");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.weclome, menu);

        final MenuItem storeOffers = menu.findItem(R.id.menu_store_offers);
        // The store offers and cashback items are always hidden on this screen.
        storeOffers.setVisible(false);
        menu.findItem(R.id.menu_cashback).setVisible(false);

        // For a logged-in user the bell is a custom action view. It is tinted to the title color,
        // shows the badge only for a non-zero count (3 shows "3", 0 hides it) and opens the last
        // notifications dialog when tapped.
        if (UserManager.isUserLogged(getContext())) {
            menu.findItem(R.id.menu_notifications).setVisible(true);
            final View actionNotifications = MenuItemCompat.getActionView(menu.findItem(R.id.menu_notifications));
            ImageView bellImage = (ImageView) actionNotifications.findViewById(R.id.bellImage);
            bellImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.actionbar_title));
            final TextView countTextView = (TextView) actionNotifications.findViewById(R.id.badgeTextView);
            countTextView.setVisibility(notificationBadgeCount == 0 ? View.GONE : View.VISIBLE);
            countTextView.setText(String.valueOf(notificationBadgeCount));
            actionNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationDialog();
                }
            });
        } else {
            menu.findItem(R.id.menu_notifications).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a DrawerActivity host receives the menu refresh call.
        if (getActivity() != null && getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).invalidateMenu(false);
        }
    }

    private void openNotificationDialog() {
        LastNotificationsDialog dialog = new LastNotificationsDialog();
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        dialog.show(getChildFragmentManager(), "Messages");
    }

    /**
     * Its own item storage is never filled; getCount and getView both go to the outer news list.
     */
    public class NewsAdapter extends ArrayAdapter<String> {

        public NewsAdapter(Context context, ArrayList<String> days) {
            super(context, R.layout.news_welcome_row, days);
        }

        @Override
        public int getCount() {
            return news.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            News news1 = news.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_welcome_row, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.newsTitleTextView);
            TextView subTitle = (TextView) convertView.findViewById(R.id.newsDescriptionTextView);

            title.setText(news1.getTitle());
            subTitle.setText(news1.getSubtitle());

            // A short page is the last one, so more are asked for only after a full page.
            if (position == news.size() - 1 && news.size() % 10 == 0 && news.size() > newsSizeRequested) {
                // Worked example: with 10 items, binding row 9 passes all three checks, records 10
                // and asks for page 2. Binding row 9 again while scrolling does nothing, because
                // 10 is not above 10. If page 2 brings 10 more items, row 19 asks for page 3; if
                // it brings 5, 15 is not a multiple of 10 and paging stops.
                newsSizeRequested = news.size();
                downloadMoreNews();
            }
            return convertView;
        }
    }

    /**
     * Requests the page after the ones already loaded, counting pages from 1 with ten items each,
     * so 20 loaded items give page (20 / 10) + 1 = 3. A null result leaves the list unchanged;
     * otherwise the items are appended and the adapter is told to redraw.
     */
    public void downloadMoreNews() {
        Context c = getActivity().getApplicationContext();
        new TeeTimeRestClientProxyAsynch().getNewsListAsynch(new ServiceEventsListener() {
            @Override
            public void Starting() {

            }

            @Override
            public void Completed(OperationResult records) {
                if (records.Result != null) {
                    news.addAll((List<News>) records.Result);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }, (news.size() / 10) + 1, 10, App.getInstance(c).getLanguage(), c);
    }

    /**
     * Switches the drawer to the reservation entry, and does nothing when the host is not a
     * DrawerActivity.
     */
    public void bookTeeTime() {
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).selectItem(DrawerMenu.TYPE.RESERVATION);
        }
    }


}
