// Stand-in for appcompat-v7's ActionBarActivity (not served): a FragmentActivity whose support
// action bar is the framework action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
