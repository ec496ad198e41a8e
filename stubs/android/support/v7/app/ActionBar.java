// Stand-in for the support library's ActionBar: hands the calls that the app makes on to the
// framework action bar of the activity.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar frameworkActionBar;

    ActionBar(android.app.ActionBar frameworkActionBar) {
        this.frameworkActionBar = frameworkActionBar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        frameworkActionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setIcon(int resId) {
        frameworkActionBar.setIcon(resId);
    }
}
