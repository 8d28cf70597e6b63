/*
 * Abstracts anything that can start activities, optionally for a result, and supply a Context.
 */
package com.evralix.permission.target;

import android.content.Context;
import android.content.Intent;

public interface Target {
    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    Context getContext();
}
