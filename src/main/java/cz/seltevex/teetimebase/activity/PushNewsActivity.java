package cz.seltevex.teetimebase.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.webkit.WebView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.util.PushNotificationHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

/**
 * Shows a news push message: the title from the intent and the text downloaded by the message id.
 */
public class PushNewsActivity extends BaseFlurryActivity {
    public static final String MESSAGE_ID_TAG = "MESSAGE_ID_TAG";
    public static final String TITLE_TEXT_STRING_TAG = "TITLE_TEXT_STRING_TAG";

    private WebView messageWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        messageWebView = new WebView(this);
        setContentView(messageWebView);
        setTitle(getIntent().getStringExtra(TITLE_TEXT_STRING_TAG));

        PushNotificationHelper.checkAndMarkAsRead(getIntent());

        // Most senders put the id as a String, the tournament push as an int.
        String messageId = String.valueOf(getIntent().getExtras().get(MESSAGE_ID_TAG));
        new TeeTimeRestClientProxyAsynch().pushGetMessageTextAsynch(new ServiceEventsListener() {
            @Override
            public void Starting() {

            }

            @Override
            public void Completed(OperationResult operationResult) {
                if (operationResult.Exception == null && operationResult.Result != null) {
                    messageWebView.loadDataWithBaseURL(null, (String) operationResult.Result, "text/html", "utf-8", null);
                } else if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PushNewsActivity.this);
                    builder.setMessage(getString(R.string.error_news_download));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                }
            }
        }, messageId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "PushNewsActivity";
    }
}
