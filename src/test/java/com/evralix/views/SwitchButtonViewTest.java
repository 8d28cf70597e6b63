/*
 * Records every OnCheckedChange call from SwitchButtonView while driving it by click and by
 * setCheckded. First a listener accepts each change, then one reverses it.
 */
package com.evralix.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo/video switch reports each change once; a change back made by the listener itself
 * (refusing the switch) is applied without being reported again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchButtonViewTest {

    @Test
    public void reportsChangesAndAllowsRefusal() {
        final SwitchButtonView button = new SwitchButtonView(RuntimeEnvironment.getApplication());
        final List<Boolean> reported = new ArrayList<>();
        final boolean[] refuse = {false};
        button.setOnCheckedChangeListener(new SwitchButtonView.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChange(boolean checked) {
                reported.add(checked);
                if (refuse[0]) {
                    button.setCheckded(!checked);
                }
            }
        });

        button.performClick();
        button.setCheckded(true);
        // setCheckded(true) on an already checked button reports nothing, so only the click and
        // this change appear.
        button.setCheckded(false);
        assertEquals(java.util.Arrays.asList(true, false), reported);

        refuse[0] = true;
        reported.clear();
        // The click reports true, and the listener puts the button back to unchecked without a
        // second report; the next click reporting true again shows the refusal took effect.
        button.performClick();
        assertEquals(java.util.Arrays.asList(true), reported);
        refuse[0] = false;
        button.performClick();
        assertEquals(java.util.Arrays.asList(true, true), reported);
    }
}
