// Stand-in for the support library's AppCompatActivity, which no registry here serves: a plain
// framework Activity whose support action bar hands on to the framework action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // Never null, unlike the library, which gives null without an action bar.
        return new ActionBar(getActionBar());
    }
}
