/*
 * Minimal activity whose creation only defers to the base Activity, setting no content view.
 */
package braleMex;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
