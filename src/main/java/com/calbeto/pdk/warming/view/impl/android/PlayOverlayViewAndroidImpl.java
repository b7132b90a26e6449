/*
 * An ImageView laid over the player view that draws a centred play icon. A click on it fires an
 * OverlayButtonValue change event to the handlers registered through
 * getOverlayButtonValueChangeHandler. It starts invisible and detached. The first show adds it to
 * the parent at match-parent size and installs the click listener, and onDraw paints only after
 * that. The icon is the app's "play_button" drawable if one exists. Otherwise it is a white
 * triangle in a ring generated at the view's current size. Either way it is cached in overlay
 * after the first draw.
 */
package com.calbeto.pdk.warming.view.impl.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.warming.view.api.shared.HasOverlayButtonValueChangeHandler;
import com.calbeto.pdk.warming.view.api.shared.OverlayButtonValue;
import com.calbeto.pdk.warming.view.api.shared.PlayOverlayView;

import javax.inject.Inject;
import javax.inject.Named;

public class PlayOverlayViewAndroidImpl extends ImageView implements PlayOverlayView, HasOverlayButtonValueChangeHandler {

	private ViewGroup parentView;
	private boolean isAddedToParent;
	private BitmapDrawable overlay;
	/**
	 * Holds the registered handlers; the click listener and the getter share this one instance.
	 */
	private final HasValueChangeHandlers<OverlayButtonValue> hasOverlayButtonValueChangeHandlersTrait = new HasValueChangeHandlersTrait<OverlayButtonValue>();
	
	@Inject
	public PlayOverlayViewAndroidImpl(@Named("playerView") ViewGroup parentView) {
		super(parentView.getContext());
		this.parentView = parentView;
		this.isAddedToParent = false;
		// Stays hidden until show runs on the UI thread.
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public void show() {
		// Posted so show and hide can be called from any thread. The view is attached lazily, on
		// the first show only, so the parent posts it: a view not yet attached holds its posts.
		parentView.post(new Runnable() {
			@Override
			public void run() {
				// The flag is read and set only inside posted runnables, so on the UI thread, and
				// a second show does not add the view twice.
				if (!isAddedToParent) {
					addToParent();
				}
				setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void hide() {
		// hide posts on the view itself; before the first show it is still invisible, so nothing
		// changes.
		post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.INVISIBLE);
			}
		});
	}

	private void addToParent() {
		// onDraw paints the icon only once this is true.
		isAddedToParent = true;
		this.parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	// The listener is installed once, together with the attach, so clicks can fire only after
    	// the first show.
    	setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hasOverlayButtonValueChangeHandlersTrait.fireEvent(new ValueChangeEvent<OverlayButtonValue>(new OverlayButtonValue()));
			}
		});
	}
	
    /** Custom draw */
    protected void onDraw(Canvas canvas) {
       super.onDraw(canvas);
       if ( isAddedToParent ) {
	       // The icon is built once and reused; later size changes keep the first icon and its
	       // size.
	       if ( overlay == null ) {
	    	   Context c = this.parentView.getContext();
	    	   // A "play_button" drawable in the app's resources overrides the drawn default.
	    	   // getIdentifier returns ID_NULL when there is none.
	    	   int id = c.getResources().getIdentifier("play_button", "drawable", c.getPackageName());
	    	   if (id == Resources.ID_NULL) {
	    		   overlay = new BitmapDrawable(c.getResources(), getPlayOverlayBitmap());
	    	   } else {
	    		   // found the play_button drawable in the app's resources
	    		   overlay = (BitmapDrawable) c.getResources().getDrawable(id);
	    	   }
	       }
	       final int overlayWidth = overlay.getIntrinsicWidth();
	       final int overlayHeight = overlay.getIntrinsicHeight();
	       final int myWidth = this.getWidth();
	       final int myHeight = this.getHeight();
	       // Centres the icon, e.g. a 1080x600 view and a 200 px icon give x = 440 and y = 200.
	       final int x = (int) (myWidth*0.5 - overlayWidth*0.5);
	       final int y = (int) (myHeight*0.5 - overlayHeight*0.5);
	       overlay.setBounds(x, y, x+overlayWidth, y+overlayHeight);
	       overlay.draw(canvas);
       }
    }

    private Bitmap getPlayOverlayBitmap() {
    	int overlayWidth = 0; 
    	final int width = this.getWidth();
    	final int height = this.getHeight();
    	// The icon is square and sized from the smaller side: below 400 it fills that side,
    	// otherwise it is 200. So 300x250 gives 250, 399 gives 399 and 400 gives 200.
    	final int smallestSide = width > height ? height : width;
    	if (smallestSide == 0) {
    		return null;
    	}
    	if (smallestSide < 400) {
    		overlayWidth = smallestSide;
    	} else {
    		overlayWidth = 200;
    	}
    	final Bitmap bm = Bitmap.createBitmap(overlayWidth, overlayWidth, Bitmap.Config.ARGB_8888);
    	
    	final Canvas sub = new Canvas(bm);
       
    	// Create new paint object             
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);               
        paint.setColor(Color.WHITE);          
        paint.setStyle(Paint.Style.FILL_AND_STROKE);         
        Path path = new Path();     
        // Triangle corners as fractions of the side; for 200 px they are (64,45), (64,155) and
        // (164,100).
        path.moveTo((float) (0.32d * overlayWidth), (float) (0.225d*overlayWidth));  
        path.lineTo((float) (0.32d * overlayWidth), (float) (0.775d*overlayWidth));   
        path.lineTo((float) (0.82d * overlayWidth),(float) (0.5d*overlayWidth));   
        path.lineTo((float) (0.32d * overlayWidth), (float) (0.225d*overlayWidth));
        path.close();                                 
        sub.drawPath(path, paint);  
        
        path = new Path();     
        paint = new Paint();                
        paint.setColor(Color.WHITE);         
        paint.setStrokeWidth((float) (0.12d*overlayWidth));                
        paint.setStyle(Paint.Style.STROKE);           
        // Ring radius 0.43 plus half the 0.12 stroke puts the outer edge at 0.49 of the side,
        // inside the bitmap; for 200 px that is radius 86, stroke 24, outer edge 98.
        path.addCircle((float) (0.5*overlayWidth), (float) (overlayWidth*0.5), 0.43f*overlayWidth, Path.Direction.CW);  
        sub.drawPath(path, paint);   
        return bm;
    }

	@Override
	public void refresh() {
	}

	@Override
	public HasValueChangeHandlers<OverlayButtonValue> getOverlayButtonValueChangeHandler() {
		return hasOverlayButtonValueChangeHandlersTrait;
	}
}
