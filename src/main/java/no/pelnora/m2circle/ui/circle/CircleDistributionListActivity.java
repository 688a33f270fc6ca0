/*
 * Shows a list of circles through a CircleListAdapter. The list is loaded on a background thread
 * running CircleDistributionLoader while a progress dialog is shown. onDestroy interrupts that
 * thread and cancels the dialog.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.CircleListAdapter;
import no.pelnora.m2circle.ui.BaseActivity;

/**
 * Lists the circles available for installation.
 */
public class CircleDistributionListActivity extends BaseActivity {

    ListView listView;
    ProgressDialog progressDialog;
    CircleListAdapter adapter;
    Thread loadThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Circle Installment");
        setContentView(R.layout.circle_list);
        listView = (ListView) this.findViewById(R.id.list);
        adapter = new CircleListAdapter(this);
        listView.setAdapter(adapter);
        // Indeterminate and cancelable, so the user can dismiss the dialog with back while loading
        // continues.
        progressDialog = ProgressDialog.show(this, "Fetching circle list", "Fetching the circle list from server. This process may take several minutes, please wait a moment...", true, true);

        loadThread = new Thread(new CircleDistributionLoader(this));
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupt only signals the thread; the thread stops early only if the loader checks for
        // interrupts or is blocked in an interruptible call.
        loadThread.interrupt();
        loadThread = null;
        if (progressDialog != null) progressDialog.cancel();
    }
}
