/*
 * Lists the attachments of the tournament passed in the fragment arguments and opens a tapped one
 * in WebViewActivity. Loading, list data and empty-state handling come from
 * BaseLoadingListFragment, which this class feeds through its hooks. downloadDataFromWS fetches
 * the attachments by tournament id, getDataListAdapter wraps the shared data list, and setListData
 * attaches that adapter to the list view.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.WebViewActivity;
import cz.seltevex.teetimebase.model.tournament.Attachment;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.net.URLEncoder;
import java.util.List;

public class TournamentAttachmentsFragment extends BaseLoadingListFragment<Attachment> implements AdapterView.OnItemClickListener {
    private Tournament tournament;
    private ListView attachmentListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Requires a Tournament stored under tournamentExtra in the arguments; its id is used for
        // every download.
        tournament = (Tournament)getArguments().getSerializable("tournamentExtra");


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base class's listView is cast to ListView so this fragment can receive item clicks.
        attachmentListView = (ListView)listView;
        attachmentListView.setOnItemClickListener(this);
    }

    @Override
    protected void setListData() {
        super.setListData();
        attachmentListView.setAdapter(dataListAdapter);
    }

    @Override
    protected String getTextEmptyView() {
        return null;
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        // ArrayAdapter renders each Attachment through its toString() in the row layout's
        // TextView.
        return new ArrayAdapter<>(getActivity(), R.layout.single_line_row_item, data);
    }

    @Override
    protected List<Attachment> downloadDataFromWS(TeeTimeRestClientProxy teeTimeRestClientProxy) throws Exception {
        return new TeeTimeRestClientProxyAsynch().getTournamentAttachments(tournament.getId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = data.get(position).getUrl();
        try {
            Intent i = new Intent(getContext(), WebViewActivity.class);
            i.putExtra("TITLE_TAG_STRING", data.get(position).getName());
            // Images are shown directly, other documents through the Google Docs viewer
            if (url.endsWith(".jpg") || url.endsWith(".png")) {
                i.putExtra("URL_TAG", url);
            } else {
                // The file URL is percent-encoded so it travels as a single query parameter. The
                // extension check above is case-sensitive, so .JPG files go through the viewer.
                i.putExtra("URL_TAG", "https://docs.google.com/viewer?url=" + URLEncoder.encode(url));
            }
            startActivity(i);
        } catch (Exception e) {
            // Any failure, including a null URL failing in endsWith, is logged and the tap is
            // ignored.
            Log.e("TournamentAttachments", "Cannot open attachment " + url, e);
        }
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // Replaces the base class's empty text with the attachments-specific message once the
        // empty view is shown.
        emptyTextView.setText(R.string.no_attachments);
    }
}
