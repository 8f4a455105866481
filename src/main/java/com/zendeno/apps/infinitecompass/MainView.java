/*
 * Draws its image rotated about the view's centre. setAngle stores the angle in degrees and
 * invalidates the view, so the next onDraw uses the new angle. onDraw does not call the ImageView
 * drawing path.
 */
package com.zendeno.apps.infinitecompass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MainView extends ImageView {

	private float angle = 0.0f;
	private Drawable drawable = null;
	
	public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MainView(Context context) {
        super(context);
    }
	
    public void setAngle(float angle)
    {
    	this.angle=angle;
    	this.invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	// The drawable is fetched and sized to the view only on the first draw, then reused.
    	if (drawable==null)
    	{
    		this.drawable = getDrawable();            
    		this.drawable.setBounds(0, 0, getWidth(), getHeight());
    	}        
    	            canvas.save();
    	            // save and restore keep this rotation from carrying over to later drawing on
    	            // the same canvas.
    	            canvas.rotate(angle, getWidth()/2, getHeight()/2);
    	            this.drawable.draw(canvas);
    	            canvas.restore();
    	}
}
