/*
 * Clears the support Fragment's private mChildFragmentManager field through reflection on every
 * detach. The field is looked up once in a static block; if it is absent, the reference stays null
 * and onDetach only calls super.
 */
package cz.seltevex.teetimebase.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Fragment class for fixing the child fragment manager bug.
 */
public class FixedFragment extends Fragment {

    private static final Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("FixedSherlockFragment", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (sChildFragmentManagerField != null) {
            try {
                // Errors while setting the field are logged, and detach still completes.
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e("FixedSherlockFragment", "Error setting mChildFragmentManager field", e);
            }
        }
    }
}
