/*
 * A Spinner that loads the states of one country from StateDataSource, sorts them and shows them
 * through a CountryArrayAdapter, while getStatePosition maps a state id back to an index for
 * selection. The state list starts empty, so initSpinnersData must run before getData or
 * getStatePosition can return any states.
 */
package cz.seltevex.teetimebase.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.adapter.CountryArrayAdapter;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateSpinner extends Spinner {
    CountryArrayAdapter countryArrayAdapter;
    private List<State> stateSpinnerData = new ArrayList<State>();

    public StateSpinner(Context context) {
        super(context);
    }

    public StateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initSpinnersData(Activity activity, String countryCode) {
            StateDataSource stateDataSource = new StateDataSource(getContext());
            stateDataSource.open();

            stateSpinnerData = stateDataSource.getStates(countryCode);
            // The list is sorted by State's natural ordering before it reaches the adapter, so the
            // indexes that getStatePosition returns match the rows on screen.
            Collections.sort(stateSpinnerData);
            stateDataSource.close();
            countryArrayAdapter = new CountryArrayAdapter(
                    activity,
                    android.R.layout.simple_spinner_item,
                    stateSpinnerData);
            countryArrayAdapter.setDropDownViewResource(
                    R.layout.single_choice_row);
            setAdapter(countryArrayAdapter);
    }

    public Integer getStatePosition(Integer stateId) {
        int position = 0;
        // The search is linear. If no id matches, or the list is empty, position stays 0 and the
        // first row is returned. stateId must be non-null because it is unboxed.
        for (int i = 0; i < stateSpinnerData.size(); i++) {
            if (stateSpinnerData.get(i).getId().intValue() == stateId.intValue()){
                position = i;
                break;
            }
        }
        return position;
    }

    public List<State> getData() {
        return stateSpinnerData;
    }

}
