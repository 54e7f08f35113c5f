/*
 * Fills course rows from a cursor of course records with name, location, hole count, online
 * status, a closed marker and a preview photo, and offers A to Z section indexing for fast
 * scrolling. newView inflates a row and stores a ViewHolder under a tag key. bindView reads the
 * cursor's current row into that holder and also tags the row with the course ID and the photo URL
 * it loaded. Until initAlphabetIndexer has been called with a cursor, section lookups give 0 or
 * null.
 */
package cz.seltevex.teetimebase.adapter;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.SettingManager;

public class CourseListAdapter extends CursorAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private Activity activity;

    private Drawable emptyPhotoDrawable;
    private int onlineTitleColor;
    private int offlineTitleColor;
    private String onlineText;
    private AlphabetIndexer alphabetIndexer;

    public CourseListAdapter(Activity context, Cursor c) {
        // autoRequery is on, so the cursor is requeried when its content changes.
        super(context, c, true);
        activity = context;
        inflater = LayoutInflater.from(activity);

        // Drawable, colors and text are resolved once here instead of on every bind.
        Resources resouces = activity.getResources();
        emptyPhotoDrawable = resouces.getDrawable(R.drawable.empty_list_photo);
        onlineTitleColor = resouces.getColor(R.color.title);
        offlineTitleColor = resouces.getColor(R.color.non_online_text);
        onlineText = resouces.getString(R.string.online_rezervation);
    }

    /**
     * Creates the indexer once on the suggestion-text column with a leading space section plus A
     * to Z, so section 1 is A; later calls only swap in the new cursor.
     */
    public void initAlphabetIndexer(Cursor c) {
        if (alphabetIndexer == null) {
            alphabetIndexer = new AlphabetIndexer(c,
                    c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        alphabetIndexer.setCursor(c);
    }

    @Override
    public int getPositionForSection(int section) {
        // Without an indexer every section maps to position 0.
        return alphabetIndexer != null ? alphabetIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return alphabetIndexer != null ? alphabetIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        return alphabetIndexer != null ? alphabetIndexer.getSections() : null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = null;
        // newView stored the holder under this key, so every view bound here must come from
        // newView.
        holder = (ViewHolder) view.getTag(R.id.tag_courses_view_holder);

        // Stored as an integer: 1 means closed, any other value means open.
        int isClosed = cursor.getInt(cursor.getColumnIndex("co_is_closed"));
        boolean closed = isClosed == 1;

        int holesCount = cursor.getInt(cursor.getColumnIndex("co_holes_count"));
        String city = cursor.getString(cursor.getColumnIndex("co_city"));
        String region = cursor.getString(cursor.getColumnIndex("co_region"));
        // Null parts become empty, and the comma appears only when both are present: city "A" with
        // region "B" gives "A, B", city "A" alone gives "A", region "B" alone gives "B".
        if (city == null) city = "";
        if (region == null) region = "";

        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(region)) {
            city += ", ";
        }
        city += region;

        holder.nameTextView.setText(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        holder.regionTextView.setText(city);
        holder.holeTextView.setText(activity.getString(R.string.number_of_holes, holesCount));

        int isOnline = cursor.getInt(cursor.getColumnIndex("co_is_online"));


        // Every property is set in both branches because rows are recycled: online value 1 gives
        // the label, the title color and a transparent background; any other value gives an empty
        // label, the offline color and a gray background.
        if (isOnline == 1) {
            holder.onlineReservationTextView.setText(onlineText);
            holder.nameTextView.setTextColor(onlineTitleColor);
            view.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.onlineReservationTextView.setText("");
            holder.nameTextView.setTextColor(offlineTitleColor);
            view.setBackgroundResource(R.drawable.list_item_gray_background);
        }

        // The placeholder goes in first, so a recycled row never shows the previous course's photo
        // while the new one loads.
        holder.photoImageView.setImageDrawable(emptyPhotoDrawable);
        holder.closedTextView.setVisibility(closed == false ? View.GONE : View.VISIBLE);

        String photoPrew = cursor.getString(cursor.getColumnIndex("co_photo_prew_url"));
        // "a b.jpg" becomes the storage URL followed by "a%20b.jpg", and only spaces are encoded.
        // If the result is not a valid URL, the photo tag is cleared and no photo is loaded.
        Picasso.with(mContext).cancelRequest(holder.photoImageView);
        view.setTag(R.id.tag_course_detail_photo, null);
        if (!TextUtils.isEmpty(photoPrew)) {
            photoPrew = getPrewUrl(photoPrew);
            photoPrew = photoPrew.replaceAll(" ", "%20");
            if (URLUtil.isValidUrl(photoPrew)) {
                Picasso.with(mContext).load(photoPrew).into(holder.photoImageView);
                view.setTag(R.id.tag_course_detail_photo, photoPrew);
            }
        } else {
            view.setTag(R.id.tag_course_detail_photo, null);
        }

        // The row carries its course ID as a tag, so it can be read back from the view without the
        // cursor.
        Integer idCurrentCourse = (Integer) cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

        view.setTag(R.id.tag_course_detail_id, idCurrentCourse);
    }

    /**
     * Prepends the picture storage base URL from settings, reading it through a new SettingManager
     * on each call.
     */
    private String getPrewUrl(String file) {
        return new SettingManager(activity).getPictureStorageURL() + file;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.course_row, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder = new ViewHolder();
        viewHolder.nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);
        viewHolder.regionTextView = (TextView) rowView.findViewById(R.id.regionTextView);
        viewHolder.holeTextView = (TextView) rowView.findViewById(R.id.holeTextView);
        viewHolder.onlineReservationTextView = (TextView) rowView.findViewById(R.id.reservationTextView);
        viewHolder.photoImageView = (ImageView) rowView.findViewById(R.id.photoImageView);
        viewHolder.closedTextView = (TextView) rowView.findViewById(R.id.closedCourseTextView);

        rowView.setTag(R.id.tag_courses_view_holder, viewHolder);
        return rowView;
    }

    public class ViewHolder {
        public TextView nameTextView;
        public TextView regionTextView;
        public TextView holeTextView;
        public TextView onlineReservationTextView;
        public ImageView photoImageView;
        public TextView closedTextView;
    }
}
