/*
 * Shows either the content or a no-connection view with a retry button, depending on
 * Network.isNetworkAvailable, and asks the subclass to load data only when a network is present.
 * The layout must contain noConnectionView, contentLayout and tryAgainButton; onViewCreated finds
 * them before onActivityCreated toggles them.
 */
package cz.seltevex.teetimebase.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.util.Network;

public abstract class CheckInternetConnectionFragment extends FixedFragment implements View.OnClickListener {

    private View noConnectionView;
    private View contentLayout;
    private Button tryAgainButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noConnectionView = view.findViewById(R.id.noConnectionView);
        contentLayout = view.findViewById(R.id.contentLayout);
        tryAgainButton = (Button) view.findViewById(R.id.tryAgainButton);

        tryAgainButton.setOnClickListener(this);
    }

    private void initViews() {
        // Checked again on each call, so a retry after connecting swaps the views back.
        if (Network.isNetworkAvailable(getActivity().getApplicationContext())) {
            noConnectionView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        if (Network.isNetworkAvailable(getActivity().getApplicationContext())) {
            // false marks the first load; the retry button passes true.
            initData(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tryAgainButton) {
            initViews();
            if (Network.isNetworkAvailable(getActivity().getApplicationContext())) {
                initData(true);
            }
        }
    }

    /**
     * Called on the main thread and only while a network is available; tryAgain tells a retry
     * apart from the first load.
     */
    public abstract void initData(boolean tryAgain);
}
