/*
 * Calls ArAccessoryReceiver.onReceive directly with broadcast intents and checks, through
 * Robolectric's record of started services, when it starts ArAccessoryService. started takes the
 * next started service and checks its class. charging sends a battery broadcast and advances the
 * main looper 2.1 s, so a delayed start has run before started is checked.
 */
package com.evralix.usb_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The other USB engines (dormant: the manifest gives ArAccessoryReceiver no filter, as the
 * first commit starts it nowhere; the controller's accessory belongs to the Saga engine). What the
 * receiver decides when handed a broadcast is when to start ArAccessoryService: at once when an
 * accessory is attached, and after USB charging only if an accessory is there.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbEnginesJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent started() {
        Intent i = shadowOf(app).getNextStartedService();
        // Only checked when a service was started; null passes through so a test can assert that
        // none was.
        if (i != null) assertEquals(ArAccessoryService.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private void charging(ArAccessoryReceiver receiver, int plugged) {
        receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // The start after charging comes later than the broadcast, so the looper is advanced past
        // that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void theAccessoryServiceStartsOnlyWhenAControllerIsThere() {
        ArAccessoryReceiver receiver = new ArAccessoryReceiver();
        receiver.onReceive(app, new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        assertNotNull("attached: the service starts", started());
        receiver.onReceive(app, new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        assertNull(started());

        charging(receiver, BatteryManager.BATTERY_PLUGGED_USB);
        assertNull("USB charging with nothing attached", started());

        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The accessory is added only after the first USB-charging check, so the same broadcast is
        // seen both without and with an accessory.
        shadowOf(usb).setAttachedUsbAccessory(new UsbAccessory("Maker", "RC", "remote", "1.0", "", "0001"));
        charging(receiver, BatteryManager.BATTERY_PLUGGED_AC);
        assertNull("a wall charger is not the controller", started());
        charging(receiver, BatteryManager.BATTERY_PLUGGED_USB);
        assertNotNull("USB charging with the controller attached", started());
    }
}
