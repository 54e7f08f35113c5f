package cz.seltevex.teetimebase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cz.seltevex.teetimebase.AppRun;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.SelectHcpDialog;

/** Finger actions on the player area's screens. */
class Taps {

    /** Builds the activity that the given one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Taps the list row showing this text. */
    static void row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) list.performItemClick(list.getChildAt(i), i, i);
        }
        AppRun.settle();
    }

    /** Taps the course button of the form and the course of this name in its dialog. */
    static void course(Activity activity, Fragment form, String name) throws Exception {
        // The button is enabled once the courses are in.
        assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.courseButton).isEnabled()));
        activity.findViewById(R.id.courseButton).performClick();
        AppRun.settle();
        ListView list = ((DialogFragment) form.getChildFragmentManager().findFragmentByTag("showCourses")).getDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().contains(name)) list.performItemClick(null, i, i);
        }
        AppRun.settle();
    }

    /** The playing handicap calculator's result line, once shown. */
    static String myPar(Activity activity) throws Exception {
        TextView myPar = activity.findViewById(R.id.myParTextView);
        AppRun.waitFor(() -> myPar.isShown() && myPar.getText().length() > 0);
        return myPar.getText().toString();
    }

    /** Opens the playing handicap calculator's handicap dialog. */
    static SelectHcpDialog hcpDialog(FragmentActivity activity) {
        activity.findViewById(R.id.setHcpButton).performClick();
        AppRun.settle();
        return (SelectHcpDialog) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("showSelectHcp");
    }

    /** A finger scrolls the dialog's picker to this value. */
    static void scroll(SelectHcpDialog dialog, int picker, int value) {
        NumberPicker p = dialog.getDialog().findViewById(picker);
        int old = p.getValue();
        p.setValue(value);
        dialog.onValueChange(p, old, value);
        AppRun.settle();
    }

    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppRun.settle();
    }
}
