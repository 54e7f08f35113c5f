/*
 * Builds a dialog showing the user's cash-back balance and two HTML help texts, the second of
 * which embeds a course string from SettingManager. The view is filled at once from values
 * UserManager and SettingManager already hold, then TeeTimeRestClientProxyAsynch fetches the
 * course list in the background. On success the list is handed to SettingManager and the second
 * text is rebuilt from the string it then returns. On failure the text built at creation stays on
 * screen.
 */
package cz.seltevex.teetimebase.fragment.teeTimeStore;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.cashback.CashBackCourse;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.List;
import java.util.Locale;

public class CashBackOverviewFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_cash_back_overview, null);

        TextView cashBackValueTextView = (TextView) v.findViewById(R.id.cashbackValueTextView);
        TextView whatIsCashbackTextView = (TextView) v.findViewById(R.id.whatIsCashbackDescritionTextView);
        // Declared final so the anonymous listener below can update this view once the request
        // returns.
        final TextView howUseCashbackTextView = (TextView) v.findViewById(R.id.howUseCashbackDescriptionTextView);

        final SettingManager settingManager = new SettingManager(getContext());

        // %d needs getCashBackValue to return an integral type; a value of 250 renders as "250
        // Kč", with digits in the device locale.
        cashBackValueTextView.setText(String.format(Locale.getDefault(), "%d Kč", new UserManager(getContext()).getCashBackValue()));
        whatIsCashbackTextView.setText(Html.fromHtml(getString(R.string.what_is_cashback_description)));
        // The course string fills a placeholder in the string resource before the result is parsed
        // as HTML; the callback repeats this exact expression so both renderings match.
        howUseCashbackTextView.setText(Html.fromHtml(getString(R.string.how_use_cashback_description, settingManager.getCashBackCoursesString())));


        final TeeTimeRestClientProxyAsynch proxyAsynch = new TeeTimeRestClientProxyAsynch();
        proxyAsynch.getCashBackCourses(new ServiceEventsListener() {
            @Override
            public void Starting() {

            }

            @Override
            public void Completed(OperationResult operationResult) {

                // The callback can arrive after the dialog is detached, when getString would throw
                // IllegalStateException, so the update is dropped if there is no activity.
                if (CashBackOverviewFragment.this.getActivity() == null) return;


                if (operationResult.Exception == null) {
                    // Unchecked cast: Result is taken to hold a List of CashBackCourse whenever
                    // Exception is null.
                    List<CashBackCourse> res = (List<CashBackCourse>) operationResult.Result;
                    if (settingManager != null && howUseCashbackTextView != null) {
                        // The list is stored first and the string read back afterwards, so the
                        // text takes the same form SettingManager produced at dialog creation.
                        settingManager.setCashBackCoursesString(res);
                        howUseCashbackTextView.setText(Html.fromHtml(getString(R.string.how_use_cashback_description, settingManager.getCashBackCoursesString())));
                    }
                } else {
                    // Only prints the error; the previously built text is left as it is.
                    operationResult.Exception.printStackTrace();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();

    }
}
