/*
 * Shows a dialog listing the push notifications that the server returns for this device's push id,
 * and opens a matching screen when one is tapped. onCreateDialog builds the list view and adapter.
 * onActivityCreated starts the asynchronous load, whose callbacks swap the spinner and the list
 * and refill the shared messages list. The adapter draws rows from that same list; when an unread
 * message is drawn, it flags it read locally and reports this to the server.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.PushNewsActivity;
import cz.seltevex.teetimebase.activity.reservation.OneFlightReservationActivity;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.PushMessage;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.push.GcmIntentService;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LastNotificationsDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private NotificationListAdapter listAdapter;
    private View progressView;

    /**
     * The one backing list for the adapter; it is refilled in place, so the adapter's view of it
     * stays current.
     */
    private List<PushMessage> messages = new ArrayList<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        listAdapter = new NotificationListAdapter();

        // Inflated with a null parent because the AlertDialog hosts the view through setView.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_list_base, null);
        listView = (ListView) v.findViewById(android.R.id.list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        progressView = v.findViewById(R.id.loadingSpinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notifications).setView(v);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts after the dialog views exist, because its callbacks touch progressView
        // and listView.
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes messages directly, since the list has no header rows.
        PushMessage pushMessage = messages.get(position);

        // The category string decides which screen opens; types not handled below do nothing on
        // tap.
        GcmIntentService.NotificationType type = GcmIntentService.getNotificationType(pushMessage.category);

        if (type == GcmIntentService.NotificationType.TTC_COURSE_NEWS ||
                type == GcmIntentService.NotificationType.TTC_TEETIME_NEWS){
            Intent i = new Intent(getActivity(), PushNewsActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity in the task
            // instead of stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra(PushNewsActivity.MESSAGE_ID_TAG, Integer.toString(pushMessage.id) );
            i.putExtra(PushNewsActivity.TITLE_TEXT_STRING_TAG, pushMessage.title);
            startActivity(i);
        }
        else if (type == GcmIntentService.NotificationType.TTC_RESERVATION_WITH_ME || type == GcmIntentService.NotificationType.TTC_MY_RESERVATION) {
            Intent i = new Intent(getActivity(), DrawerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Opens the drawer on the my-reservations section.
            i.putExtra(DrawerActivity.INIT_FRAGMENT_TYPE_EXTRA, DrawerMenu.TYPE.MY_RESERVATION.getValue());
            startActivity(i);
        }
        else if (type == GcmIntentService.NotificationType.TTC_FRIEND_RES ){
            try {
                // These defaults stay if the extras lack a key; for example, a missing resdate
                // gives the epoch date.
                long resDate = 0;
                String gameType = null;
                int deviceId = 0;
                // The extras are a JSON array of Name/Value objects; other names are ignored, and
                // a repeated name overwrites the earlier value.
                for (int i=0; i<pushMessage.extra.length();i++){
                    JSONObject object = (JSONObject) pushMessage.extra.getJSONObject(i);
                    if (object.getString("Name").equals("resdate")){
                        resDate = object.getLong("Value");
                    }
                    else if (object.getString("Name").equals("gametype")){
                        gameType = object.getString("Value");
                    }
                    else if (object.getString("Name").equals("deviceid")){
                        deviceId = object.getInt("Value");
                    }
                }

                //otevreni detialu rezervace
                ReservationManager resManger = new ReservationManager();
                // resdate is in seconds, so it is multiplied by 1000 to get milliseconds; for
                // example, 1700000000 becomes 1700000000000 ms.
                resManger.setDate(new Date(resDate*1000));
                resManger.setWasFromDetail(false);
                resManger.setGameType(gameType);

                Resource res = new Resource();
                // The deviceid value becomes the id of the single first resource for the
                // reservation.
                res.setId(deviceId);

                resManger.setFirstResource(res);
                resManger.setNumberOfFirstResources(1);

                Bundle bundle = new Bundle();
                // The manager is passed under its fully qualified class name as the extra key.
                bundle.putSerializable("cz.seltevex.teetimebase.model.ReservationManager", resManger);

                Intent intent = new Intent(getActivity(), OneFlightReservationActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }catch (Exception e){
                // Any JSON or cast error stops the navigation and is only printed.
                e.printStackTrace();
            }
        }
        else if (type == GcmIntentService.NotificationType.TTC_FRIEND_TOURNAMENT){
            Intent i = new Intent(getActivity(), DrawerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Opens the drawer on the tournament registrations section.
            i.putExtra(DrawerActivity.INIT_FRAGMENT_TYPE_EXTRA, DrawerMenu.TYPE.TOURNAMENT_REGISTRATIONS.getValue());
            startActivity(i);
        }

    }

    private void loadData(){

        TTCloudPrefs ttCloudPrefs = new TTCloudPrefs(getContext());
        TeeTimeRestClientProxyAsynch proxyAsynch = new TeeTimeRestClientProxyAsynch();
        proxyAsynch.getPushNotificationListAsynch(new ServiceEventsListener() {
            @Override
            public void Starting() {
                // The spinner is shown and the list hidden while the request runs.
                progressView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void Completed(OperationResult operationResult) {
                // A null result keeps the previous messages; the spinner is hidden in either case.
                if (operationResult.Result != null){
                    messages.clear();
                    // Unchecked cast: the result is assumed to be a list of PushMessage.
                    messages.addAll((List<PushMessage>)operationResult.Result);

                    listAdapter.notifyDataSetChanged();
                }

                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }, ttCloudPrefs.getPushId());
    }

    private void markAsRead(final PushMessage message){

        TTCloudPrefs ttCloudPrefs = new TTCloudPrefs(getContext());
        TeeTimeRestClientProxyAsynch proxyAsynch = new TeeTimeRestClientProxyAsynch();
        // Tells the server that this single message has been read, identified by the message id
        // and the device's push id.
        proxyAsynch.pushMarAsReadAsynch(new ServiceEventsListener() {
            @Override
            public void Starting() {
            }

            @Override
            public void Completed(OperationResult operationResult) {
                Boolean isRead = (Boolean)operationResult.Result;
                // A non-null server answer overrides the local flag that getView set earlier.
                if (isRead != null) message.isRead = isRead;
            }
        }, message.id, ttCloudPrefs.getPushId());
    }


    class NotificationListAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        public NotificationListAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; its text views are cached
            // in a ViewHolder tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.push_message_row, parent, false);
                holder = new ViewHolder();

                holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
                holder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PushMessage message = messages.get(position);
            // The date is formatted with the long date pattern from resources.
            holder.dateTextView.setText(DateHelper.dateFormat(message.date, getActivity().getString(R.string.date_format_long)));
            holder.descriptionTextView.setText(message.shortText);

            if (!message.isRead){
                // The flag is set before the request, so rebinding the same row while scrolling
                // does not send it again.
                message.isRead = true;
                markAsRead(message);
            }


            return convertView;
        }

        class ViewHolder {
            TextView dateTextView;
            TextView descriptionTextView;
        }
    }


}
