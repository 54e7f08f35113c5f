/*
 * Builds a dialog with one checkbox bound to the stored show-full-flights preference, which
 * FlightReservationFragment passes to its flight loading task. Each toggle is written to
 * SettingManager straight away, and there are no dialog buttons.
 */
package cz.seltevex.teetimebase.fragment.reservation;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.SettingManager;

public class ReservationPrefsFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_reservation_prefs, null);
        CheckBox checkBox = (CheckBox) inflatedView.findViewById(R.id.showFullCheck);

        final SettingManager settingManager = new SettingManager(getContext());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingManager.setShowFullFlights(isChecked);
            }
        });

        // The listener is attached first. The initial setChecked only fires it when the stored
        // value is true, and then just writes that same value back.
        checkBox.setChecked(settingManager.getShowFullFlights());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(inflatedView);

        return builder.create();
    }
}
