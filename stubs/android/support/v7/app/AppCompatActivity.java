/*
 * Stand-in for the support library's AppCompatActivity, which no registry reachable here serves.
 * The app uses nothing of it beyond a plain Activity, so it is one.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * The support library's class extends FragmentActivity; this one does not.
 */
public class AppCompatActivity extends Activity {
}
