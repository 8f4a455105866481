/*
 * Shows a compass whose pointer eases toward the device heading. The orientation sensor listener
 * stores each reading, negated and normalized, as targetAngle. A Runnable posted on the Handler
 * every 20 ms moves currentAngle part of the way toward it along the shorter arc, passes it to
 * MainView to rotate the image, and refreshes the degree text. onResume registers the listener and
 * starts this loop; onPause stops it, and the paused flag keeps the Runnable from reposting
 * itself.
 */
package com.zendeno.apps.infinitecompass;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

public class MainActivity extends Activity {

	// Angles
	private float currentAngle;
	/**
	 * targetAngle holds the latest reading in [0, 360); currentAngle is the drawn angle, which
	 * chases it one frame at a time.
	 */
	private float targetAngle;
		
	// Anim interpolator
	private AccelerateInterpolator interpolator;
	
	// Flags
	private boolean paused;
	
	private final float baseScale = 1.0f;
	
	// UI Views
    View compassView;
    MainView pointerView;
    TextView angleText;   
    
    // Sensors data
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Created with the activity, so it runs posted tasks on the main thread, where the views may
     * be touched.
     */
    protected final Handler handler = new Handler();
    
    // Animation task
    protected Runnable updateTask = new Runnable()
	{                       
		public void run()
		{
		    if (pointerView != null && !paused)
		    {		    
		    	// Smooth the animation by interpolating 
		    	// - linear to the target
		    	// - override linear for values farther than 1deg
		    	
		    	if (currentAngle != targetAngle)
			    {
		    		// - smart animation from the lower distance
		    		float d = 0;
		    		// Picks the shorter arc: going from 350 to 10, the raw difference is -340, so
		    		// d=360 gives a delta of +20 rather than turning back 340 degrees.
		    		if (targetAngle - currentAngle > 180) d=-360.0f;
		    		else if (targetAngle - currentAngle < -180) d=360.0f;
		    		
			    	float linearDelta = (targetAngle + d ) - currentAngle;
			    	float interpDelta = linearDelta;
			    	// interpDelta is clamped to plus or minus 1 whenever the gap is wider than one
			    	// degree.
			    	if (Math.abs(linearDelta)> 1.0f)
			    	{
			    		interpDelta=(linearDelta > 0 ? 1.0f : -1.0f);
			    	}
			    	
			    	// Since interpDelta never exceeds 1 in size, the input is 0.3, and the default
			    	// AccelerateInterpolator squares it, so each frame covers 0.09 of the gap: a
			    	// gap of 20 moves 350 to 351.8.
			    	currentAngle = normalizeAngle(currentAngle +  linearDelta*interpolator.getInterpolation(Math.abs(interpDelta)>1.0f ? 0.4f : 0.3f));
			    			    	
			    	pointerView.setAngle(currentAngle);
			    }
		    	
		    	updateAngleText();	    	

				// Continue render
		    	handler.postDelayed(updateTask, 20);
		    }
		   }
    };
    
	private float normalizeAngle(float angle) {		
		// Adding 720 keeps negative inputs down to -720 positive before the modulo, e.g. -30
		// becomes 330.
		return (angle + 720) % 360;
	}

    private SensorEventListener sensorListener = new SensorEventListener() {

    	public void onAccuracyChanged(Sensor sensor, int accuracy) {
          
    	}

        public void onSensorChanged(SensorEvent event) {

        	// Negating the azimuth makes the image turn against the device's rotation.
        	float azimuth = event.values[0]*-1f; // azimuth - rotation around the Z axis (0<=azimuth<360)
        	
        	targetAngle=normalizeAngle(azimuth);
         }

    };

	private void updateAngleText() {
		// Undoes the negation to show the azimuth; the final % 360 turns a rounded 360 into 0,
		// e.g. targetAngle 0.3 gives 359.7, which rounds to 360 and shows 0.
		String s=String.valueOf(Math.round(normalizeAngle(targetAngle*-1f)) % 360);

		s+="°";
        angleText.setText(s);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Init animation
        currentAngle=0;
        targetAngle=0;
        interpolator=new AccelerateInterpolator();
        
        // The loop stays off until onResume clears this flag.
        paused=true;
        
        // Gather UI components
        compassView=findViewById(R.id.view_compass);
        pointerView=(MainView) findViewById(R.id.compass_pointer);
        angleText=(TextView)findViewById(R.id.textViewAngle);
        
        // Custom font
        Typeface t=Typeface.createFromAsset(getAssets(), "mfont.ttf");
        
        angleText.setTypeface(t);
        angleText.setTextColor(Color.WHITE);
        
        // Init compass
        pointerView.setImageResource(R.drawable.compass);
        
        // Init sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);        
        // If there is no orientation sensor, sensor stays null, no listener is registered and
        // targetAngle stays 0.
        if (sensorManager != null) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	    	
    	switch (item.getItemId())
    	{
    	case R.id.menu_exit:
    		finish();
    		return true;
    	}
    	
        return super.onOptionsItemSelected(item);
    }
    
    @Override
	protected void onPause() {
		super.onPause();

		// run stops reposting itself while paused, and the frame already queued is dropped, which
		// ends the loop.
		paused=true;
		handler.removeCallbacks(updateTask);
		
		if (sensor != null) sensorManager.unregisterListener(sensorListener);
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// The listener is registered only when a sensor exists, which matches the guarded
		// unregister in onPause.
		if (sensor != null) this.sensorManager.registerListener(this.sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);

		paused=false;
		
		// Starts the frame loop, which keeps reposting itself every 20 ms while not paused.
		handler.postDelayed(updateTask, 20);
	}
    
}
