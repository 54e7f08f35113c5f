/*
 * Registration screen for new users, with an optional member path. A checkbox switches between a
 * member-number section and the personal and login sections, moving the birthday field between
 * them. When the activity is created, the inner task loads organizations in the background and
 * refills the shared list behind the spinner. Validation sends the member number, birthday and
 * chosen organization to a member lookup. When a member comes back, it fills and locks the known
 * fields and stores the organization id and registration number for the later request.
 * Registration checks terms acceptance, matching passwords and required fields, then collects
 * every field into one data object for a background task.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.activity.reservation.ReservationTermsAcitivity;
import cz.seltevex.teetimebase.asynch.RegistrationTask;
import cz.seltevex.teetimebase.asynch.ValidateMemberTask;
import cz.seltevex.teetimebase.model.Member;
import cz.seltevex.teetimebase.model.Organization;
import cz.seltevex.teetimebase.model.RegistrationData;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every click listener set in onCreateView is this fragment, and onClick dispatches by comparing
 * view references.
 */
public class RegistrationFragment extends Fragment implements View.OnClickListener {


    private TextView birthdayEditText;
    private CheckBox memberCheckBox;
    private EditText memberNumberEditText;
    private Spinner sexSpinner;
    private ArrayAdapter<Organization> organizationAdapter;
    private Spinner organizationSpinner;
    private EditText emailEditText;
    private EditText firstNameEditText;
    private ProgressBar organizationProgressBar;
    private EditText lastNameEditText;
    private EditText phoneEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText retzpePasswordEditText;
    private Button registrationButton;
    private LinearLayout memberLayout;
    private LinearLayout personalInfoLayout;
    private LinearLayout loginInfoLayout;

    private Button validateButton;
    private TextView acceptHeader;
    private SwitchCompat acceptSwitch;
    private SwitchCompat newsletterSwitch;
    private EditText nameSurnameEditText;

    /**
     * Set only after validation returns a member, to the id of the organization selected when
     * validation started; getRegistrationData reads it only while member is non-null.
     */
    Integer organizationId;
    /**
     * Non-null once validation has found a member; registration then includes registrationNumber
     * and organizationId.
     */
    private Member member;
    /**
     * The organization adapter wraps this same list, so the load task replaces its contents in
     * place and then calls notifyDataSetChanged instead of building a new adapter.
     */
    private List<Organization> organizationSpinnerData = new ArrayList<Organization>();
    /**
     * The member number as typed and trimmed, taken before the field is rewritten with the
     * organization prefix for display.
     */
    String registrationNumber;

    /**
     * These two organization ids get a fixed short label in the member-number field after
     * validation; every other organization shows its own name.
     */
    private static int CGF_ID = 66705618;
    private static int SKGA_ID = 37038572;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it member, organizationId and registrationNumber, across
        // configuration changes; onCreateView still builds a fresh view tree each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_registration, container, false);

        organizationSpinner = (Spinner) view.findViewById(R.id.organizationSpinner);

        organizationAdapter = new ArrayAdapter<Organization>(getActivity(),
                android.R.layout.simple_spinner_item, organizationSpinnerData);
        organizationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        organizationSpinner.setAdapter(organizationAdapter);

        birthdayEditText = (TextView) view.findViewById(R.id.birthdayEditText);
        validateButton = (Button) view.findViewById(R.id.validateButton);
        memberNumberEditText = (EditText) view.findViewById(R.id.memberNumberEditText);

        sexSpinner = (Spinner) view.findViewById(R.id.sexSpinner);
        // Sex choices come from a resource array; getRegistrationData reads position 0 as male and
        // any other position as female, and validation selects 1 for a female member.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.sex_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sexSpinner.setAdapter(adapter);

        firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
        nameSurnameEditText = (EditText) view.findViewById(R.id.nameSurnameEditText);
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);

        memberCheckBox = (CheckBox) view.findViewById(R.id.memberCheckBox);
        memberLayout = (LinearLayout) view.findViewById(R.id.memberInfoFrame);
        personalInfoLayout = (LinearLayout) view.findViewById(R.id.personalInfoFrame);
        loginInfoLayout = (LinearLayout) view.findViewById(R.id.loginInfoFrame);
        usernameEditText = (EditText) view.findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        retzpePasswordEditText = (EditText) view.findViewById(R.id.retzpePasswordEditText);

        organizationProgressBar = (ProgressBar) view.findViewById(R.id.organizationProgressBar);
        registrationButton = (Button) view.findViewById(R.id.registrationButton);
        acceptHeader = (TextView) view.findViewById(R.id.acceptTextHeader);
        acceptSwitch = (SwitchCompat) view.findViewById(R.id.acceptTermsSwitch);
        newsletterSwitch = (SwitchCompat) view.findViewById(R.id.sendNewsletterSwitch);

        validateButton.setOnClickListener(this);
        birthdayEditText.setOnClickListener(this);
        registrationButton.setOnClickListener(this);
        memberCheckBox.setOnClickListener(this);
        acceptHeader.setOnClickListener(this);

        // Focusing the birthday field also opens the picker; passing null makes birthdayClick skip
        // hiding the keyboard, since that step needs a view for its window token.
        birthdayEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    birthdayClick(null);
                }
            }
        });

        // Copies every edit of the email into the username field, so the username defaults to the
        // email; any manual username edit is overwritten by the next email change.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                usernameEditText.setText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // brand course button color
        if (new SettingManager(getActivity()).isCourseApp()) {
            App.getInstance(getActivity().getApplicationContext());
            validateButton.setBackgroundDrawable(App.getTintedButtonBackground(getActivity()));
            App.getInstance(getActivity().getApplicationContext());
            registrationButton.setBackgroundDrawable(App.getTintedButtonBackground(getActivity()));
            validateButton.setTextColor(Color.WHITE);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The sections are laid out from the checkbox state only while the combined name field is
        // empty; validation fills that field and sets the section visibility itself.
        if(TextUtils.isEmpty(nameSurnameEditText.getText()))
        {
            checkBoxCreateForm();
        }

        // Runs each time the activity is created, so organizations are fetched again after every
        // recreation.
        updateOrganizations();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The up arrow finishes the hosting activity; the item is still passed to the superclass,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateOrganizations()
    {
        // The anonymous subclass first runs the base onPostExecute, which hides the progress bar
        // or shows the error dialog. Only on success does it replace the list contents and
        // preselect position 5; on error the list and selection stay as they were.
        new InitOrganizationsTask(getActivity()) {
            @Override
            protected void onPostExecute(Exception e)
            {
                super.onPostExecute(e);

                if(e == null)
                {
                    organizationSpinnerData.clear();
                    organizationSpinnerData.addAll(getOrganizations());
                    organizationAdapter.notifyDataSetChanged();

                    organizationSpinner.setSelection(5);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onMemberCheckboxClicked(View view)
    {
        checkBoxCreateForm();
    }

    /**
     * Shows the member section when checked, and the personal and login sections when not, moving
     * the birthday field into the visible section. The visibility checks make a repeated call with
     * the same state do nothing. The field is removed from both parents first because a view may
     * have only one parent, and addView throws otherwise. It goes in at index 2 of the member
     * section and at the end of the personal section.
     */
    private void checkBoxCreateForm()
    {
        boolean memberChecked = memberCheckBox.isChecked();
        memberLayout.setVisibility(memberChecked ? View.VISIBLE : View.GONE);

        if(memberChecked)
        {
            if(personalInfoLayout.getVisibility() != (View.GONE))
            {
                personalInfoLayout.setVisibility(View.GONE);
                loginInfoLayout.setVisibility(View.GONE);
                personalInfoLayout.removeView(birthdayEditText);
                memberLayout.removeView(birthdayEditText);
                memberLayout.addView(birthdayEditText, 2);
            }
        } else {
            if(personalInfoLayout.getVisibility() != (View.VISIBLE))
            {
                personalInfoLayout.setVisibility(View.VISIBLE);
                loginInfoLayout.setVisibility(View.VISIBLE);
                memberLayout.removeView(birthdayEditText);
                personalInfoLayout.removeView(birthdayEditText);
                personalInfoLayout.addView(birthdayEditText);
            }
        }
    }

    /**
     * Both fields are checked with the non-short-circuit & so each empty one gets its error mark;
     * the request starts only when both have text.
     */
    public void validateClick(View view) {

        if (validateIsEmpty(birthdayEditText) & validateIsEmpty(memberNumberEditText)) {
            Date born = DateHelper.getDateFromString(birthdayEditText.getText().toString());
            String memberNumber = memberNumberEditText.getText().toString();
            // The organization is captured now. Changing the spinner while the request runs
            // changes neither the id stored nor the label shown after a successful validation.
            final Organization validatedOrganization = (Organization) organizationSpinner.getSelectedItem();
            // With no organizations loaded there is no selection, and validation returns without
            // any message.
            if (validatedOrganization == null) {
                return;
            }
            final Integer organizationfinId = validatedOrganization.getId();

            new ValidateMemberTask(getActivity(), memberNumber, born, organizationfinId) {
                @Override
                protected void onPostExecute(Exception e) {

                    try {
                        // The whole handling sits in a try block, so any exception while filling
                        // the form shows the same failure dialog as an unknown member.
                        super.onPostExecute(e);

                        if (e == null) {
                            RegistrationFragment.this.member = getMember();
                            if (RegistrationFragment.this.member != null) {

                                // A found member switches the form to its member view:
                                // organization, birthday and checkbox are hidden, and the personal
                                // and login sections appear with the read-only combined name.
                                organizationSpinner.setVisibility(View.GONE);
                                birthdayEditText.setVisibility(View.GONE);
                                memberCheckBox.setVisibility(View.GONE);

                                personalInfoLayout.setVisibility(View.VISIBLE);
                                loginInfoLayout.setVisibility(View.VISIBLE);

                                nameSurnameEditText.setVisibility(View.VISIBLE);
                                nameSurnameEditText.setEnabled(false);

                                String fullName = "";

                                Organization selectedOrganization = validatedOrganization;
                                String organizationName;
                                if(selectedOrganization.getId() == CGF_ID)
                                {
                                    organizationName = "CGF";
                                } else if(selectedOrganization.getId() == SKGA_ID)
                                {
                                    organizationName = "SKGA";
                                } else {
                                    organizationName = selectedOrganization.getName();
                                }

                                // Example: member number 12345 with the CGF_ID organization leaves
                                // registrationNumber as 12345, while the field shows CGF 12345.
                                registrationNumber = memberNumberEditText.getText().toString().trim();
                                memberNumberEditText.setText(organizationName + " " + memberNumberEditText.getText());

                                if(!TextUtils.isEmpty(RegistrationFragment.this.member.getName()))
                                {
                                    firstNameEditText.setText(RegistrationFragment.this.member.getName());
                                    firstNameEditText.setVisibility(View.GONE);

                                    fullName = RegistrationFragment.this.member.getName();
                                }
                                // A name field is hidden when the member has a value for it; an
                                // empty one stays visible. The read-only combined field shows the
                                // known name.
                                firstNameEditText.setVisibility(TextUtils.isEmpty(RegistrationFragment.this.member.getName()) ? View.VISIBLE : View.GONE);

                                if(!TextUtils.isEmpty(RegistrationFragment.this.member.getSurname()))
                                {
                                    lastNameEditText.setText(RegistrationFragment.this.member.getSurname());
                                    lastNameEditText.setVisibility(View.GONE);

                                    // For name N and surname S this gives "N S"; with only a
                                    // surname, trim drops the leading space.
                                    fullName = (fullName + " " + RegistrationFragment.this.member.getSurname()).trim();
                                }

                                nameSurnameEditText.setText(fullName);

                                lastNameEditText.setVisibility(TextUtils.isEmpty(RegistrationFragment.this.member.getSurname()) ? View.VISIBLE : View.GONE);
                                // Setting the email also fires the watcher that copies it to the
                                // username, so both paths leave the username equal to the member's
                                // mail.
                                if(!TextUtils.isEmpty(RegistrationFragment.this.member.getMail()))
                                {
                                    emailEditText.setText(RegistrationFragment.this.member.getMail());
                                    usernameEditText.setText(RegistrationFragment.this.member.getMail());
                                }

                                // Only FEMALE selects position 1; any other value, including null,
                                // selects 0.
                                if(RegistrationFragment.this.member.getSex() == Sex.FEMALE)
                                {
                                    sexSpinner.setSelection(1);
                                } else
                                {
                                    sexSpinner.setSelection(0);
                                }

                                // This disables both name fields together with the other lookup
                                // inputs and hides the validate button, so the two lines after it
                                // must come later to override the name fields.
                                enabledDisabledFields(false);
                                // A name the member record lacks stays editable.
                                firstNameEditText.setEnabled(TextUtils.isEmpty(RegistrationFragment.this.member.getName()));
                                lastNameEditText.setEnabled(TextUtils.isEmpty(RegistrationFragment.this.member.getSurname()));
                                // Assigned only here, so organizationId stays null unless a member
                                // was found.
                                RegistrationFragment.this.organizationId = organizationfinId;
                            } else {
                                // A null member means the lookup matched no one; the fields stay
                                // editable so the user can correct and retry.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                                builder.setMessage(activity.get().getString(R.string.member_validation_failed));
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                            }
                        }
                    } catch (Exception e1) {
                        Log.e("Registration validation", String.valueOf(e1.getLocalizedMessage()));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                        builder.setMessage(activity.get().getString(R.string.member_validation_failed));
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Switches the member-lookup inputs between editable and locked, and hides the validate button
     * instead of disabling it; this class only calls it with false.
     */
    private void enabledDisabledFields(Boolean enabled) {
        validateButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        organizationSpinner.setEnabled(enabled);
        organizationSpinner.setEnabled(enabled);
        sexSpinner.setEnabled(enabled);
        memberNumberEditText.setEnabled(enabled);
        firstNameEditText.setEnabled(enabled);
        lastNameEditText.setEnabled(enabled);
        birthdayEditText.setEnabled(enabled);
        memberCheckBox.setEnabled(enabled);


    }

    /**
     * Returns true and clears the error mark when the text is non-blank; otherwise it marks the
     * field and returns false. Whitespace alone counts as empty.
     */
    public Boolean validateIsEmpty(TextView view) {
        String text = view.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            view.setError(getString(R.string.error_empty_field));
            return false;
        }
        view.setError(null);
        return true;
    }

    /**
     * Presets the date picker to the parsed field text, or to today when the field is blank, and
     * hands it birthdayEditText as its reference view.
     */
    public void birthdayClick(View view) {
        String sDate = birthdayEditText.getText().toString().trim();

        Date currentDate = new Date();

        if (!TextUtils.isEmpty(sDate)) {
            currentDate = DateHelper.getDateFromString(sDate);
        }

        // The keyboard is hidden only when some view has focus and a view was passed in; the
        // focus-listener path passes null and skips this.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null && view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setDate(currentDate);
        datePickerFragment.setReferenceTextView(birthdayEditText);
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void registrationClick(View view) {
        // Checks run in order: terms accepted, passwords equal after trimming, then required
        // fields; the first failing step stops registration.
        if(!acceptSwitch.isChecked())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.you_must_accept_registration_terms));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();

         return;
        }

        passwordEditText.setError(null);
        retzpePasswordEditText.setError(null);

        // The comparison is on trimmed text, so "abc " and "abc" match, and getRegistrationData
        // sends the trimmed password.
        if(!passwordEditText.getText().toString().trim().equals(retzpePasswordEditText.getText().toString().trim()))
        {
            passwordEditText.setError(getString(R.string.password_must_be_the_same));
            retzpePasswordEditText.setError(getString(R.string.password_must_be_the_same));
            return;
        }

        // For a validated member, an empty member number is only marked with an error; the result
        // does not block registration.
        if (member != null) {
            validateIsEmpty(memberNumberEditText);
        }

        // The & operator evaluates every check, so all empty fields get their error at once. The
        // retyped password is not listed here, but it can only be blank and pass the equality
        // check when the password is blank too, which this check catches.
        if (!(validateIsEmpty(firstNameEditText)
                & validateIsEmpty(lastNameEditText)
                & validateIsEmpty(usernameEditText)
                & validateIsEmpty(passwordEditText)
                & validateIsEmpty(phoneEditText)
                & validateIsEmpty(emailEditText))) {
            return;
        }

        // The registration data is collected on the UI thread and passed to the task as its single
        // parameter.
        new RegistrationTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRegistrationData());
    }

    /**
     * The registration number and organization id are included only for a validated member. All
     * text is trimmed, the birthday string is parsed by DateHelper, and sex maps spinner position
     * 0 to MALE and every other position to FEMALE.
     */
    private RegistrationData getRegistrationData() {
        RegistrationData data = new RegistrationData();
        if (member != null) {
            data.setRegNumber(registrationNumber);
            data.setIdGolfOrganization(organizationId);
        }

        data.setName(firstNameEditText.getText().toString().trim());
        data.setSurname(lastNameEditText.getText().toString().trim());
        data.setMail(emailEditText.getText().toString().trim());
        data.setCellPhone(phoneEditText.getText().toString().trim());
        data.setUserName(usernameEditText.getText().toString().trim());
        data.setPassword(passwordEditText.getText().toString().trim());
        data.setBorn(DateHelper.getDateFromString(birthdayEditText.getText().toString().trim()));
        data.setSex(sexSpinner.getSelectedItemPosition() == 0 ? Sex.MALE : Sex.FEMALE);
        data.setSendNewsltter(newsletterSwitch.isChecked());
        data.setLang(getString(R.string.lang));

        return data;
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs rather than else-if; since the five views are distinct objects,
        // at most one branch runs per click.
        if (v == memberCheckBox) {
            onMemberCheckboxClicked(v);
        }

        if (v == validateButton) {
            validateClick(v);
        }

        if (v == birthdayEditText) {
            birthdayClick(v);
        }

        if (v == registrationButton) {
            registrationClick(v);
        }

        if (v == acceptHeader) {
            openPrivacyPolicy();
        }
    }

    /**
     * Opens the registration terms page in the terms activity, passing the page address and title
     * as extras. CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, clearing
     * activities above it, instead of stacking a new one.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(getActivity(), ReservationTermsAcitivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", "https://www.golfbooking.example/GDPR.aspx");
        intent.putExtra("title", getString(R.string.registration_terms));

        startActivity(intent);
    }

    /**
     * Loads the organization list through the REST client on a background thread. doInBackground
     * returns the caught exception, or null on success, and getOrganizations is only meaningful
     * after success. The activity is held through a weak reference so a task that outlives its
     * screen skips its own UI work.
     */
    public class InitOrganizationsTask extends AsyncTask<Void, Void, Exception> {
        private List<Organization> organizations;

        private WeakReference<Activity> activity;

        public InitOrganizationsTask(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            // A cleared reference means the activity is gone, so the progress bar is left
            // untouched.
            if (activity.get() == null)
                return;

            organizationProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception result = null;
            try {
                organizations = new TeeTimeRestClientProxy().getOrganizations();
            } catch (Exception e) {
                e.printStackTrace();
                result = e;
            }

            return result;
        }

        protected List<Organization> getOrganizations() {
            return organizations;
        }

        @Override
        protected void onPostExecute(Exception e) {
            // Without a live activity, neither the progress bar nor the error dialog is touched
            // here; overriding code runs its own steps after this returns.
            if (activity.get() == null) {
                return;
            }

            organizationProgressBar.setVisibility(View.GONE);

            if (e != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                builder.setMessage(activity.get().getString(R.string.synchronization_failed));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }
}
