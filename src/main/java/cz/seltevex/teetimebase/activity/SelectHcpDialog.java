package cz.seltevex.teetimebase.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import cz.seltevex.teetimebase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a handicap. On API 11 and newer two pickers (whole part and tenths) report
 * every change at once. Older platforms show a free-text field that is read only when the dialog
 * is dismissed.
 */
@TargetApi(11)
public class SelectHcpDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {

    public interface SelectHcpListener {
        void onHcpChange(double hcp);
    }

    private SelectHcpListener hcpListener;

    private boolean hcpChanged = false;

    /**
     * nastaveni listeneru pro pres predavani hcp mezi akticitami
     *
     * @param listener implentace rozhrani SelectHcpListener
     */
    public void setHcpListener(SelectHcpListener listener) {
        hcpListener = listener;
    }

    double userHcp;

    /**
     * setine hcp uzivatele
     *
     * @param userHcp set
     */
    public void setUserHcp(double userHcp) {
        this.userHcp = userHcp;

    }

    private TextView HCPEditText;
    private NumberPicker hcpFragmentNumberPicker, hcpNumberPicker;

    public SelectHcpDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dilalog_select_hcp, null);
        HCPEditText = (EditText) view.findViewById(R.id.HCPEditText);
        hcpFragmentNumberPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);
        hcpNumberPicker = (NumberPicker) view.findViewById(R.id.numberPicker1);

        // zabrani zmenu hodnot v number pickerech pres EditText
        enableNumberPickerManualEditing(hcpFragmentNumberPicker, false);
        enableNumberPickerManualEditing(hcpNumberPicker, false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hcpNumberPicker.setVisibility(View.VISIBLE);
            hcpFragmentNumberPicker.setVisibility(View.VISIBLE);

            // Only the pickers report live changes; the text field is handled in onDismiss.
            hcpNumberPicker.setOnValueChangedListener(this);
            hcpFragmentNumberPicker.setOnValueChangedListener(this);

            HCPEditText.setVisibility(View.GONE);
        } else {
            hcpNumberPicker.setVisibility(View.GONE);
            hcpFragmentNumberPicker.setVisibility(View.GONE);

            HCPEditText.setVisibility(View.VISIBLE);
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.done, null)
                .setTitle(getString(R.string.select_hcp_title))
                .create();

        // Runs after the views are looked up, since it fills both the text field and the pickers.
        initHcp();

        return dialog;
    }

    /**
     * nastaveni zda se muze uzivatel dotykem dostat na panel zadavani HCP
     *
     * @param numberPicker divider ktery chcem pro tuto akci zadat
     * @param enable       nastaveni povaleni uzivatelovi
     */
    public void enableNumberPickerManualEditing(final NumberPicker numberPicker, final boolean enable) {
        // Only the first EditText child is changed; the loop stops as soon as it finds one.
        int childCount = numberPicker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                EditText childEditText = ((EditText) child);
                childEditText.setFocusable(enable);
                childEditText.setEnabled(enable);
                return;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pro platformu <11
        if (HCPEditText.getVisibility() == View.VISIBLE) {
            // Text that does not parse as a double is treated as invalid. Only
            // values strictly between -9 and 55 reach the listener. Anything else shows a toast,
            // and the dialog still closes.
            double hcp;
            try {
                hcp = Double.parseDouble(HCPEditText.getText().toString());
            } catch (NumberFormatException e) {
                hcp = Double.NaN;
            }

            if (hcp > -9 && hcp < 55)
                hcpListener.onHcpChange(Double.parseDouble(HCPEditText.getText().toString()));
            else
                Toast.makeText(getActivity(), "Zadejte platný HCP!", Toast.LENGTH_LONG).show();
        }
        // Must stay last so the fragment finishes its own dismiss handling.
        super.onDismiss(dialog);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker.equals(hcpNumberPicker)) {
            // Picker value 44 and above means a handicap of 36 or more, so the tenths are reset to
            // .0 and locked.
            if (newVal - 8 >= 36) {
                // pro hodnoty vetsi nez 36 nemuze existovat desetina
                hcpFragmentNumberPicker.setValue(0);
                hcpFragmentNumberPicker.setEnabled(false);
            } else
                hcpFragmentNumberPicker.setEnabled(true);
        }

        hcpChanged = true;

        // Picker values are shifted by 8. Value 20 with tenths 4 gives 12 + 0.4 = 12.4. Value 3
        // with tenths 4 gives -5 - 0.4 = -5.4, so the tenths always move away from zero.
        int hcpBeforePicker = hcpNumberPicker.getValue() - 8;
        double fragment = (double) hcpFragmentNumberPicker.getValue() / 10;
        double hcp;

        if (hcpBeforePicker < 0)
            hcp = ((double) hcpBeforePicker) - fragment;
        else
            hcp = ((double) hcpBeforePicker) + fragment;


        // Number picker pro novy android
        hcpListener.onHcpChange(hcp);
    }

    /**
     * Nastaveni hc hodnot a jejich nasledmeho listeneru
     */
    private void initHcp() {
        // pro starsi zarizeni
        HCPEditText.setText(String.valueOf(userHcp));

        // The int cast truncates toward zero. For 12.4, beforePoint is 12 and afterPoint is
        // round(0.4 * 10) = 4; for -2.5 (a plus handicap) it is -2 and 5.
        int beforePoint = (int) userHcp;
        int afterPoint = (int) Math.round(Math.abs(userHcp - (double) beforePoint) * 10);


        // pro novejsi zarizeni
        hcpNumberPicker.setMinValue(0);
        // 0..62 maps to handicaps -8..54. That is 63 values, matching the 63 labels built in
        // setDispleyedValues.
        hcpNumberPicker.setMaxValue(62);
        // Once the user has moved a picker, rebuilding the dialog keeps their choice instead of
        // restoring userHcp.
        if (!hcpChanged)
            hcpNumberPicker.setValue((int) userHcp + 8);
        setDispleyedValues(hcpNumberPicker);

        hcpFragmentNumberPicker.setMinValue(0);
        hcpFragmentNumberPicker.setMaxValue(9);
        if (!hcpChanged)
            hcpFragmentNumberPicker.setValue(afterPoint);
        // Ten labels, one for each value in the 0..9 range set above.
        String[] s = {".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
        hcpFragmentNumberPicker.setDisplayedValues(s);

    }

    /**
     * Nastaveni hodnot v dialogu
     *
     * @param picker
     */
    private void setDispleyedValues(NumberPicker picker) {
        List<String> list = new ArrayList<>();

        // For range 0..62 this runs i from -8 to 54. Negative values are labelled with a plus
        // sign, so -8 shows as "+8".
        for (int i = picker.getMinValue() - 8; i < picker.getMaxValue() - 7; i++) {
            if (i < 0)
                list.add('+' + String.valueOf(-i));
            else
                list.add(String.valueOf(i));
        }
        picker.setDisplayedValues(list.toArray(new String[list.size()]));
    }
}
