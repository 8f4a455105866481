/*
 * Robolectric tests that drive MainActivity through its lifecycle with ActivityController and feed
 * it fake orientation readings. Readings go through the shadow SensorManager to the registered
 * listener. The main looper is then idled, so tasks posted to the activity's handler run and
 * update the angle label and the MainView pointer. Results are read from that label and, by
 * reflection, from the pointer's private angle field. JUnit creates a new instance for each test,
 * so every test gets its own controller and sensor.
 */
package com.zendeno.apps.infinitecompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

// Runs MainActivity as Android starts it; `mvn -B test -Dtest=MainActivityTest#start` is the app's start here.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private final SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
    /**
     * An orientation event carries the azimuth in degrees in values[0]; heading() fills only that
     * slot.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    private static void run(long millis) {
        // Advances the paused main looper's clock, running every posted callback that falls due
        // within the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text() {
        return ((TextView) controller.get().findViewById(R.id.textViewAngle)).getText().toString();
    }

    private float pointerAngle() throws Exception {
        // Bound to the private field name "angle"; renaming it makes every pointer check throw
        // NoSuchFieldException.
        Field angle = MainView.class.getDeclaredField("angle");
        angle.setAccessible(true);
        return angle.getFloat(controller.get().findViewById(R.id.compass_pointer));
    }

    private MainActivity startWithSensor() {
        // The sensor must be registered before setup(), because create, start and resume run
        // inside it and the listener can attach only to a sensor that exists.
        shadowOf(sensors).addSensor(orientation);
        return controller.setup().get();
    }

    private void heading(float degrees) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[] {degrees, 0, 0}).build());
        run(20);
    }

    @Test
    public void start() {
        MainActivity activity = controller.setup().get();
        MainView pointer = activity.findViewById(R.id.compass_pointer);
        assertEquals(R.drawable.compass, shadowOf(pointer.getDrawable()).getCreatedFromResId());
        run(20);
        // No sensor was added here, yet the label still reads 0°.
        assertEquals("0°", text());
    }

    @Test
    public void headingTurnsPointerTheShortWay() throws Exception {
        startWithSensor();
        heading(30);
        assertEquals("30°", text());
        assertTrue(pointerAngle() > 330f); // down from 0 across north
        run(5000);
        // The target is 360 minus the heading: 360 − 30 = 330.
        assertEquals(330f, pointerAngle(), 0.01f);

        heading(350);
        assertEquals("350°", text());
        assertTrue(pointerAngle() > 330f); // up from 330 across north
        run(5000);
        // Target 360 − 350 = 10; going from 330 up across 360 is 40°, rather than 320° down.
        assertEquals(10f, pointerAngle(), 0.01f);
    }

    @Test
    public void pauseStopsSensorAndLoopAndResumeRestartsThem() {
        MainActivity activity = startWithSensor();
        controller.pause();
        run(100);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // The 100 ms idle would have run any update still pending, so an empty queue shows the
        // loop is really stopped.
        assertFalse(activity.handler.hasCallbacks(activity.updateTask));

        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        heading(30);
        assertEquals("30°", text());
    }

    @Test
    public void exitMenuFinishes() {
        MainActivity activity = controller.setup().get();
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem exit = menu.findItem(R.id.menu_exit);
        assertEquals("Exit", exit.getTitle().toString());
        assertFalse(activity.isFinishing());
        // Returning true and then finishing shows the exit item is handled by the activity itself.
        assertTrue(activity.onOptionsItemSelected(exit));
        assertTrue(activity.isFinishing());
    }
}
