/*
 * Shows one birdie page, either the whole-course description and photo or a single hole's, chosen
 * by the arguments a pager adapter sets before the fragment is attached. onCreateView binds the
 * views and onActivityCreated reads the hole index and the GolfCourseBirdie from the arguments.
 * initLayout then fills the text, loads the image with Picasso and makes the photo open a
 * full-screen gallery.
 */
package cz.seltevex.teetimebase.fragment.courseApps.Birdie;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.model.GalleryData;
import cz.seltevex.teetimebase.model.miniapps.birdie.GolfCourseBirdie;
import cz.seltevex.teetimebase.model.miniapps.birdie.HoleBirdie;

public class BirdieFragment extends Fragment {

    ImageView photoImageView;
    TextView descriptionTextView;

    public static String DATA_KEY = "data_key";
    public static String HOLE_INDEX_KEY = "hole_index_key";
    /**
     * -1 selects the whole-course page. Any other value is a 1-based hole position, so 3 reads
     * getHoles().get(2). It stays -1 when the arguments lack HOLE_INDEX_KEY, as on the pager's
     * first page.
     */
    private int holeIndex = -1;

    GolfCourseBirdie golfCourseBirdie;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_birdie, container,
                false);
        photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            holeIndex = getArguments().getInt(HOLE_INDEX_KEY, -1);
            golfCourseBirdie = (GolfCourseBirdie) getArguments().getSerializable(DATA_KEY);
        }
        initLayout();
    }

    /**
     * Runs only after the arguments are read, so golfCourseBirdie must already be set. url and
     * title are assigned exactly once in each branch because the click listener captures them and
     * needs them effectively final.
     */
    private void initLayout() {
        String url;
        String title;
        if (holeIndex != -1) {
            HoleBirdie holeBirdie = golfCourseBirdie.getHoles().get(holeIndex - 1);
            if (holeBirdie == null) {
                // A null hole entry leaves the page blank and attaches no click listener to the
                // photo.
                return;
            }
            if (holeBirdie != null && getActivity() != null) {
                descriptionTextView.setText(removeHtml(holeBirdie.getBody()));
                Picasso.with(getActivity().getApplicationContext()).load(holeBirdie.getImageUrl()).into(photoImageView);
            }

            title = getString(R.string.hole_number_title, golfCourseBirdie.getHoles().get(holeIndex - 1).getNumber());
            url = holeBirdie.getImageUrl();
        } else {
            descriptionTextView.setText(removeHtml(golfCourseBirdie.getBody()));
            if (golfCourseBirdie.getImageUrl() != null) {
                Picasso.with(getActivity().getApplicationContext()).load(golfCourseBirdie.getImageUrl()).into(photoImageView);
            }

            title = getString(R.string.whole_course);
            url = golfCourseBirdie.getImageUrl();
        }
        // Tapping the photo opens PhotoViewPagerActivity with a one-photo GalleryData tagged
        // BIRDIE, passed as a serializable extra under a fixed key.
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
                GalleryData photos = new GalleryData(url, title);
                photos.setType(PhotoViewPagerActivity.Type.BIRDIE);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cz.seltevex.teetimebase.model.Photos", photos);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void showLoader(int visibility) {
    }


    /**
     * Turns the few HTML tags the body may hold into plain text. Paragraph ends and both break
     * forms become newlines, and opening paragraph and emphasis tags are dropped. replaceAll reads
     * each pattern as a regex, but none of them has metacharacters. For example, "<p>Par
     * 4<br>Dogleg <em>left</em></p>" becomes "Par 4\nDogleg left\n". Any other tag passes through
     * unchanged.
     */
    private String removeHtml(String bodyText){
        String res = bodyText;
        res = res.replaceAll("<br>", "\n");
        res = res.replaceAll("<p>", "");
        res = res.replaceAll("</p>", "\n");
        res = res.replaceAll("<br/>", "\n");
        res = res.replaceAll("<em>", "");
        res = res.replaceAll("</em>", "");

        return res;
    }
}
