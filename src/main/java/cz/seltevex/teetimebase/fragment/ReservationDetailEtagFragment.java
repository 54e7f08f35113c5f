/*
 * Shows a reservation's check-in ticket: course, item code, game type, tee time, golfer name and a
 * QR code of the item id. The data comes from the hosting activity's intent, which is checked
 * first for a SELF_CHECKIN extra and then for a RESERVATION extra. When neither is present, the
 * views stay empty. encodeToQrCode turns the id string into a ZXing bit matrix and copies it pixel
 * by pixel into a bitmap.
 */
package cz.seltevex.teetimebase.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.ReservationListData;
import cz.seltevex.teetimebase.model.SelfCheckin;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.util.DateHelper;

import java.util.EnumMap;
import java.util.Map;

public class ReservationDetailEtagFragment extends Fragment {
    private ImageView qrImage;
    private TextView codeText;
    private TextView typeText;
    private TextView timeText;
    private TextView nameText;
    private TextView courseText;


    public ReservationDetailEtagFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_reservation_detail_etag, container, false);

        qrImage = (ImageView) view.findViewById(R.id.qrImage);

        courseText = (TextView) view.findViewById(R.id.courseTextView);
        codeText = (TextView) view.findViewById(R.id.codeTextView);
        typeText = (TextView) view.findViewById(R.id.gameTypeTextView);
        timeText = (TextView) view.findViewById(R.id.teetimeTextView);
        nameText = (TextView) view.findViewById(R.id.golferTextView);

        // For self check-in, the golfer name comes from the signed-in user rather than the record,
        // and the activity title is left unchanged.
        final SelfCheckin selfCheckin = (SelfCheckin) getActivity().getIntent().getSerializableExtra("SELF_CHECKIN");

        if(selfCheckin != null)
        {
            courseText.setText(selfCheckin.getCourseName());
            codeText.setText(String.valueOf(selfCheckin.getIdResItem()));
            typeText.setText(selfCheckin.getGameType());
            timeText.setText(DateHelper.dateFormat(selfCheckin.getTeeTime(), "H:mm"));
            nameText.setText(new UserManager(getContext()).getFullName());

            // The code text and the QR content are the same id string, so a scan yields the number
            // shown on screen.
            Bitmap bitmap = encodeToQrCode(String.valueOf(selfCheckin.getIdResItem()), 500, 500);
            qrImage.setImageBitmap(bitmap);
        } else {
            final ReservationListData reservationData = (ReservationListData) getActivity().getIntent().getSerializableExtra("RESERVATION");
            if (reservationData != null) {

                courseText.setText(reservationData.getCourseName());
                codeText.setText(String.valueOf(reservationData.getIdReservationItem()));
                typeText.setText(reservationData.getGameType());
                timeText.setText(DateHelper.dateFormat(reservationData.getDateTime(), "H:mm"));
                nameText.setText(reservationData.getGolferName());

                Bitmap bitmap = encodeToQrCode(String.valueOf(reservationData.getIdReservationItem()), 500, 500);
                qrImage.setImageBitmap(bitmap);

                getActivity().setTitle(R.string.title_activity_reservation_detail);
            }
        }

        // Keeps the image's aspect ratio when the view scales the square bitmap.
        qrImage.setAdjustViewBounds(true);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Returns null when ZXing cannot encode, and setImageBitmap(null) then shows no image. w and h
     * are the requested size, but the bitmap takes the width and height of the matrix ZXing
     * returns.
     */
    public Bitmap encodeToQrCode(String test, int w, int h){
        MultiFormatWriter mWriter = new MultiFormatWriter();
        BitMatrix mMatrix = null;
        try {
            String charset = "UTF-8";
            Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, charset);
            // Leaves a quiet zone two modules wide around the symbol.
            hintMap.put(EncodeHintType.MARGIN, 2);

            mMatrix = mWriter.encode(test, BarcodeFormat.QR_CODE, w, h,
                    hintMap);
        } catch (WriterException e) {
            return null;
        }
        int mWidth = mMatrix.getWidth();
        int mHeight = mMatrix.getHeight();
        int[] mPixels = new int[mWidth * mHeight];
        int WHITE = 0xFFFFFFFF;
        int BLACK = 0xFF000000;
        // Rows are filled in order, so matrix cell (j, i) lands at index i * width + j; in a
        // 500-wide matrix, cell (3, 2) goes to index 1003.
        for (int i = 0; i < mHeight; i++) {
            int offset = i * mWidth;
            for (int j = 0; j < mWidth; j++) {
                mPixels[offset + j] = mMatrix.get(j, i) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 holds the opaque 32-bit black and white values used above exactly.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);

        return bitmap;
    }
}
