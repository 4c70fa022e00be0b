/*
 * Tests two helpers under Robolectric. The first is the requirements wizard, whose three callbacks
 * are turned into strings in one list. The second is RxActivityResult, which starts
 * RxResultActivity as a trampoline. That activity starts the real target, and the result given to
 * it reaches the subscriber. The activity tests act as the system by hand: they take each started
 * intent from the shadow, build the next activity from it and feed a result with receiveResult.
 */
package com.estimote.mustard.rx_goodness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult;
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MustardTest {

    private static List<String> runWizard(Context context) {
        List<String> outcome = new ArrayList<>();
        // The list is returned as soon as fulfillRequirements returns, so the assertions see only
        // callbacks made during that call.
        RequirementsWizardFactory.createEstimoteRequirementsWizard().fulfillRequirements(context,
                () -> { outcome.add("fulfilled"); return Unit.INSTANCE; },
                missing -> { for (Requirement r : missing) outcome.add(r.name()); return Unit.INSTANCE; },
                error -> { outcome.add("error " + error); return Unit.INSTANCE; });
        return outcome;
    }

    @Test
    public void wizardReportsFulfilledOrTheMissingRequirements() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location granted, Bluetooth on and GPS on are the conditions under which a single
        // "fulfilled" entry is expected.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(Collections.singletonList("fulfilled"), runWizard(app));

        // Only the permission and Bluetooth change here, and GPS stays enabled. So exactly those
        // two requirements are expected, in this order.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(java.util.Arrays.asList("LOCATION_PERMISSION", "BLUETOOTH_ENABLED"), runWizard(app));
    }

    @Test
    public void activityResultReachesTheSubscriber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent target = new Intent("some.action.PICK");
        List<Integer> resultCodes = new ArrayList<>();
        // The target intent and request code 123 go to RxActivityResult, which starts the
        // trampoline rather than the target.
        new RxActivityResult(activity).startActivityForResult(target, 123)
                .subscribe(result -> resultCodes.add(result.getResultCode()));

        // The intent started by the host activity is the trampoline. Creating RxResultActivity
        // from it is what starts the target.
        Intent trampoline = shadowOf(activity).getNextStartedActivity();
        RxResultActivity resultActivity = Robolectric.buildActivity(RxResultActivity.class, trampoline).create().get();
        Intent started = shadowOf(resultActivity).getNextStartedActivity();
        assertEquals("some.action.PICK", started.getAction());
        // The target returns RESULT_OK with an empty data intent, and the subscriber should
        // receive that code.
        shadowOf(resultActivity).receiveResult(started, Activity.RESULT_OK, new Intent());

        assertEquals(Collections.singletonList(Activity.RESULT_OK), resultCodes);
    }

    @Test
    public void resultScreenRecreatedByARotationDoesNotStartTheTargetAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The subscription has no consumer, because this test only checks which activities are
        // started.
        new RxActivityResult(activity).startActivityForResult(new Intent("some.action.PICK"), 123).subscribe();

        ActivityController<RxResultActivity> screen =
                Robolectric.buildActivity(RxResultActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // getNextStartedActivity removes the intent from the shadow's queue. The screen has
        // started the target once at this point.
        assertEquals("some.action.PICK", shadowOf(screen.get()).getNextStartedActivity().getAction());
        // Recreation builds a new RxResultActivity instance, as a rotation would. The null below
        // shows that this new instance started nothing.
        screen.recreate();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void twoRequestsStartedTogetherEachGetTheirOwnResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RxActivityResult rxActivityResult = new RxActivityResult(activity);
        List<Integer> requestCodes = new ArrayList<>();
        rxActivityResult.startActivityForResult(new Intent("first"), 1).subscribe(result -> requestCodes.add(result.getRequestCode()));
        rxActivityResult.startActivityForResult(new Intent("second"), 2).subscribe(result -> requestCodes.add(result.getRequestCode()));

        // newest first, the order in which a phone creates screens started together
        List<Intent> trampolines = Arrays.asList(shadowOf(activity).getNextStartedActivity(), shadowOf(activity).getNextStartedActivity());
        // The two getNextStartedActivity calls run left to right. Index 0 is therefore the newest
        // trampoline, the one wrapping "second".
        assertEquals("second", RxResultActivity.Companion.getSrcIntent(trampolines.get(0)).getAction());
        // The trampolines are built and answered in list order, so request 2 is answered before
        // request 1.
        for (Intent trampoline : trampolines) {
            RxResultActivity resultActivity = Robolectric.buildActivity(RxResultActivity.class, trampoline).create().get();
            shadowOf(resultActivity).receiveResult(shadowOf(resultActivity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        }

        // The codes 2 then 1 follow the answer order, which shows that each subscriber got the
        // result of its own request.
        assertEquals(Arrays.asList(2, 1), requestCodes);
    }
}
