/*
 * Provides the year and country spinners shared by summary-stats fragments and tells the subclass
 * when to fetch through reloadData. On first creation onActivityCreated seeds the selection from
 * the activity intent, builds both spinners and requests a load. Afterwards each spinner listener
 * calls reloadData only when the new selection differs from the stored one. Subclasses read the
 * current choice with getSelectedYear and getSelectedCountryId, which query the spinners directly.
 */
package cz.seltevex.teetimebase.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.adapter.CountryArrayAdapter;
import cz.seltevex.teetimebase.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class CourseSummaryStatsSpinnersBaseFragment extends CheckInternetConnectionFragment {

    /**
     * Intent extra keys for the initial year and the initial country spinner position.
     */
    public static final String YEAR_KEY = "cs_year_key";
    public static final String COUNTRY_POSITION_KEY = "country_position_key";
	
	/**
	 * Each constant carries the country id that getSelectedCountryId returns for that spinner
	 * position.
	 */
	public enum State {
		CR(24410826), SK(28168259);
		
		private int value;
		
		private State(int value){
			this.value = value;
		}
	};
	
	private Spinner yearSpinner, countrySpinner;
	private CountryArrayAdapter countryAdapter;
    /**
     * -1 means not yet chosen; in a retained subclass instance these survive recreation, and the
     * intent is then not read again.
     */
    private int selectedYear = -1, selectedCountryPosition = -1;
    private List<Integer> yearsForSelectedCourse = new ArrayList<>();

    private ArrayAdapter<Integer> yearAdapter = null;

    public CourseSummaryStatsSpinnersBaseFragment() {
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        yearSpinner = (Spinner) view.findViewById(R.id.yearSpinner);
        countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean shouldReloadData = false;

        // Only an unset year takes the intent value and triggers a load; a restored year means
        // data is already shown or loading.
        if (selectedYear == -1) {
            selectedYear = getActivity().getIntent().getIntExtra(YEAR_KEY, -1);
            shouldReloadData = true;
        }

        if (selectedCountryPosition == -1) {
            selectedCountryPosition = getActivity().getIntent().getIntExtra(COUNTRY_POSITION_KEY, -1);
        }

        initYearSpinner();
        initCountrySpinner();

        if (shouldReloadData) {
            reloadData();
        }
    }

    private void initYearSpinner() {
        Integer yearFrom = DateHelper.getYear(new Date());
        // The loop stops above this bound, so the list runs from the current year down to 2002,
        // e.g. 15 entries when the current year is 2016.
        int yearTo = 2001;

        yearsForSelectedCourse.clear();
        while (yearFrom > yearTo) {
            yearsForSelectedCourse.add(yearFrom);
            yearFrom -= 1;
        }

        initYearSpinner(yearsForSelectedCourse);
    }

    private void initYearSpinner(List<Integer> yearList) {
        yearAdapter = new ArrayAdapter<>(getActivity(), R.layout.stats_year_spinner_item, yearList);
        yearAdapter.setDropDownViewResource(R.layout.dropdown_nav_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // The spinner also fires this after setSelection, so comparing with the stored
                // year keeps a restored selection from reloading; reloadData reads the spinner
                // itself, so storing selectedYear afterwards does not change the request.
                int yearSelected = yearsForSelectedCourse.get(position);
                if (yearSelected != selectedYear) {
                    reloadData();
                }
                selectedYear = yearSelected;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        int yearPosition = getYearPosition(yearList);
        yearSpinner.setSelection(yearPosition);
    }

    private int getYearPosition(List<Integer> yearList) {
        int position = 0;

        for (Integer year : yearList) {
            // Integer against int unboxes, so values are compared; an unknown year, including -1,
            // falls back to position 0, the current year.
            if (year == selectedYear) {
                return position;
            }
            position++;
        }

        return 0;
    }

    private void initCountrySpinner() {
    	// List order fixes the positions, 0 for the Czech Republic and 1 for Slovakia, which
    	// getSelectedCountryId relies on.
    	cz.seltevex.teetimebase.model.State czState = new cz.seltevex.teetimebase.model.State(),
                skState = new cz.seltevex.teetimebase.model.State();
    	
    	czState.setId(1);
    	czState.setName(getString(R.string.czech_republic));

        skState.setId(5);
    	skState.setName(getString(R.string.slovakia));
        
        ArrayList<cz.seltevex.teetimebase.model.State> countryList = new ArrayList<>();
        countryList.add(czState);
        countryList.add(skState);
        
        countryAdapter = new CountryArrayAdapter(getActivity(), R.layout.color_spinner_item, countryList);		
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener (){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int countrySelected = countrySpinner.getSelectedItemPosition();

                // As with the year spinner, only a changed position reloads, so restoring the
                // saved position does not start a second download.
                if (countrySelected != selectedCountryPosition) {
                    reloadData();
                }
                selectedCountryPosition = countrySelected;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}        	
        });
        countrySpinner.setSelection(selectedCountryPosition);
    }

    protected int getSelectedCountryId() {
        // Position 0 maps to CR and every other position to SK.
        return countrySpinner.getSelectedItemPosition() == 0 ? State.CR.value : State.SK.value;
    }

    protected int getSelectedCountryPosition() {
        return countrySpinner.getSelectedItemPosition();
    }

    protected int getSelectedYear() {
        // The selected item is an Integer from yearAdapter and is unboxed, so the spinner must
        // already hold a selection.
        return (int) yearSpinner.getSelectedItem();
    }

    /**
     * Called on first creation and on spinner changes; implementations start a fresh load for the
     * current selection.
     */
    protected abstract void reloadData();

}
