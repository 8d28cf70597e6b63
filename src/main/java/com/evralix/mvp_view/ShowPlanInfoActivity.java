/*
 * Bare activity that runs only the platform onCreate and sets no layout.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.os.Bundle;

public class ShowPlanInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
