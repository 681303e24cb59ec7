/*
 * Hosts each screen as a fragment in R.id.container and keeps the last created instance in a
 * static field, so other code can swap screens through switchFragment.
 */
package ralnorex.freezoneplus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private static MainActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        current = this;
        // On recreation the fragment manager restores the shown fragment by itself.
        if (savedInstanceState == null) {
            switchFragment(new MainFragment());
        }
    }

    // Replaces the screen shown with the given one
    public static void switchFragment(Fragment fragment) {
        current.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
