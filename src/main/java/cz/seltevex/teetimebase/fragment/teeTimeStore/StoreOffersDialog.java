/*
 * Shows a dialog that lists store offers fetched through TeeTimeRestClientProxyAsynch, each row
 * with a name, a photo, a sale price and a struck-through old price. onCreateDialog builds the
 * view and adapter, then onActivityCreated calls loadData. The loadData listener swaps a spinner
 * and the list while the request runs and refills the shared offers list when it completes. The
 * adapter and onItemClick both read offers by position. Tapping a row opens that offer's link and
 * tapping the logo frame opens a fixed web address, both through an ACTION_VIEW intent.
 */
package cz.seltevex.teetimebase.fragment.teeTimeStore;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.StoreOffer;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoreOffersDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private ProductsListAdapter listAdapter;
    /**
     * Backing list shared by the adapter, onItemClick and loadData; it is only cleared and
     * refilled, never reassigned, so the adapter keeps reading the live data.
     */
    private List<StoreOffer> offers = new ArrayList<StoreOffer>();
    /**
     * Spinner shown while loadData's request runs; always toggled opposite to listView.
     */
    private View progressView;
    private ListView listView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must exist before setAdapter below and before loadData's callback calls
        // notifyDataSetChanged on it.
        listAdapter = new ProductsListAdapter();

        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_store_offers, null);
        listView = (ListView) v.findViewById(android.R.id.list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        v.findViewById(R.id.storeLogoFrame).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-shop.example"));
                startActivity(i);
            }
        });

        progressView = v.findViewById(R.id.loadingSpinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Runs after onCreateDialog has assigned progressView, listView and listAdapter, which the
        // request listener uses.
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position matches an index in offers because getCount returns offers.size() and each row
        // is built from offers.get(position).
        StoreOffer offer = offers.get(position);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.link));
        startActivity(i);
    }

    /**
     * Inner (non-static) class so it can read the enclosing dialog's offers and getContext().
     */
    class ProductsListAdapter extends BaseAdapter {

        /**
         * One span object is reused for every row; each setSpan attaches it to that row's freshly
         * set text.
         */
        private final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
        /**
         * Initialised when the adapter is constructed, so getContext() must already be non-null,
         * as it is inside onCreateDialog.
         */
        private LayoutInflater inflater= LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            return offers == null ? 0 : offers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns a placeholder; rows are looked up in offers by position instead, as
            // onItemClick does.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
            // row reuses that tag, so findViewById runs once per row view.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_store_product, parent, false);
                holder = new ViewHolder();
                holder.nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
                holder.oldPriceTextView = (TextView)convertView.findViewById(R.id.oldPriceTextView);
                holder.salePriceTextView = (TextView)convertView.findViewById(R.id.salePriceTextView);
                holder.photoImageView = (ImageView)convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            }else
                holder = (ViewHolder)convertView.getTag();


            StoreOffer item = offers.get(position);

            // %.0f rounds half up to whole units, e.g. 1299.5 shows as "1300 Kč".
            holder.salePriceTextView.setText(String.format(Locale.getDefault(), "%.0f Kč", item .salePrice));
            holder.nameTextView.setText(item.name);
            Picasso.with(getContext()).load(item.imageUrl).into(holder.photoImageView);

            String oldPriceStr = String.format(Locale.getDefault(), "%.0f Kč", item.wfPrice);
            // %% gives a literal percent sign; with wfPrice 1500 and sale 20 the label is "Původní
            // cena: 1500 Kč -20 %".
            String oldPriceLabel = String.format(Locale.getDefault(), "Původní cena: %s -%s %%", oldPriceStr, item.sale);
            // The text before the price is fixed, so the first match is the price itself; in the
            // example above start is 14.
            int start = oldPriceLabel.indexOf(oldPriceStr);

            // BufferType.SPANNABLE makes getText() return a Spannable, which the cast on the next
            // line relies on.
            holder.oldPriceTextView.setText(oldPriceLabel, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable)holder.oldPriceTextView.getText();
            // Strikes through only the old-price characters; EXCLUSIVE_EXCLUSIVE keeps the span
            // from widening if text is inserted at its edges.
            spannable.setSpan(STRIKE_THROUGH_SPAN, start, start + oldPriceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            return convertView;
        }



        class ViewHolder{
            TextView nameTextView;
            TextView oldPriceTextView;
            TextView salePriceTextView;
            ImageView photoImageView;
        }
    }

    /**
     * Starting hides the list behind the spinner, and Completed restores the list whether or not a
     * result arrived.
     */
    private void loadData(){
        TeeTimeRestClientProxyAsynch proxy = new TeeTimeRestClientProxyAsynch();
        proxy.getTeeTimeStoreOffers(new ServiceEventsListener() {
            @Override
            public void Starting() {
                progressView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void Completed(OperationResult operationResult) {
                // A null Result keeps the previous offers; otherwise the list is refilled in place
                // and the adapter is told to redraw.
                if (operationResult.Result != null) {
                    offers.clear();
                    offers.addAll((List<StoreOffer>) operationResult.Result);
                    listAdapter.notifyDataSetChanged();
                }
                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }


}
