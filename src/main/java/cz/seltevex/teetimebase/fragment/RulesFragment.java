/*
 * Downloads the golf rules PDF and offers a button to open it once the download finishes. onCreate
 * first checks the write-external-storage permission. If it is granted, the download starts at
 * once; otherwise it is requested, and onRequestPermissionsResult either starts the download or
 * leaves the screen via back. The task's completion callback swaps the loading view for the open
 * button, relying on the views found in onCreateView.
 */
package cz.seltevex.teetimebase.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.asynch.DownloadFileAndOpenPdf;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.CourseData;

public class RulesFragment extends Fragment {

    CourseData couseData;
    SettingManager settingManager;
    private android.widget.Button openButton;
    ProgressBar supportDescriptionTextView;
    private View loadingView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rules, container, false);

        openButton = (Button) view.findViewById(R.id.openButton);
        loadingView = view.findViewById(R.id.loadingView);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingManager = new SettingManager(getActivity());
        new UserManager(getActivity());
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 51 is the request code that onRequestPermissionsResult matches to recognise this
            // request.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 51);
        } else {
            startDownloadTask();
        }



    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.golf_rules);
    }

    private void startDownloadTask(){
        // Runs on the shared thread pool rather than AsyncTask's serial executor, passing the
        // rules URL and the local file name cgf2019.pdf.
        new DownloadFileAndOpenPdf(getActivity()) {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The result can arrive after the user has left, so nothing is touched when the
                // activity is finishing or the fragment is no longer added.
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                if (!isAdded()){
                    return;
                }
                // The open button appears only after the download completes, so the PDF cannot be
                // opened before the file exists.
                openButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPDF();
                    }
                });

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppController.GOLF_RULES_URL, "cgf2019.pdf");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 51){
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and closes the screen through onBackPressed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startDownloadTask();
            }else{
                getActivity().onBackPressed();
            }
        }
    }
}
