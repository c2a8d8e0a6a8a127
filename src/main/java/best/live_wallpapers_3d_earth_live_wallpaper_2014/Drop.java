/*
 * Draws one small bitmap sprite that drifts down the screen, fades with its height and is pushed
 * away from a touch point. The caller decides the mode: handleFalling(true) moves the sprite and
 * records the falling state, handleTouched nudges it while touched is set, and drawLeaf paints it.
 * The alpha comes from setAlpha, which reads y and the falling flag left by the last handleFalling
 * call. fadePaint is static, so every Drop draws with the alpha set most recently by any instance.
 */
package best.live_wallpapers_3d_earth_live_wallpaper_2014;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

public class Drop {
	private float y;
	
	private Bitmap bitmap;
	private float yinitial;
	private float xinitial;
	private float speedY;
    /**
     * Shared by all instances; each constructor resets it to fully opaque.
     */
    static Paint fadePaint=new Paint();
	private float x;
	private boolean touched;

	/**
	 * Counts falling steps since the last respawn; handleFalling resets it once it passes 10.
	 */
	public int counterWaterDrop=0;
	float angle; 
	long startime=System.currentTimeMillis();
	int devicew;
	int deviceh;
	private int width;

	private int height;
	private int heightBound;
	private boolean isFalling;
	private float bounceOffset;
	private float xOffset;

	
	public float getX() {
		return x;
	}



	public void setX(float x) {
		this.x = x;
	}



	public float getY() {
		return y;
	}



	public void setY(float y) {
		this.y = y;
	}



	public float getSpeedY() {
		return speedY;
	}



	public void setSpeedY(float speedY) {
		this.speedY = speedY;
	}



	public boolean isTouched() {
		return touched;
	}



	public void setTouched(boolean touched) {
		this.touched = touched;
	}



	public Bitmap getBitmap() {
		return bitmap;
	}



	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}



	/**
	 * The paint argument is ignored; the shared fadePaint carries the alpha from setAlpha.
	 */
	public void drawLeaf(Canvas c, Paint paint) {
		
		c.drawBitmap(bitmap, x, y, fadePaint);
		
	}



	public Drop(Bitmap bitmap, int screenHight, int screenWidth) {
		
		 Random generator = new Random();
		 devicew=screenWidth;
		 deviceh=screenHight;
	     // Pixels moved per falling step, somewhere in the range 0 to 0.3.
	     speedY = (float)(0.3* generator.nextFloat());
		 this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

		 xinitial = generator.nextFloat() * screenWidth;
		 this.x = xinitial;
	 	 // Integer division on screenHight/25; for a 1920 px screen this adds 76 px, so start y
	 	 // lies between 76 and 1996.
	 	 yinitial = (generator.nextFloat() * screenHight+screenHight/25);
		 this.y = yinitial;
		 // Lower limit of travel used by setAlpha: a 1920 px screen and an 80 px bitmap give 2000.
		 heightBound = this.bitmap.getHeight() + screenHight;
		 bounceOffset=8f;
		 touched=false;
		// Ends up in the range -1.5 to 1.5: a draw of 2.1 becomes -0.9.
		xOffset = generator.nextFloat() * 3;
		 if(xOffset >= 1.5)
		 xOffset -= 3;

		 fadePaint.setAlpha(255);
	}



	public void setAlpha() {
		
		
		// Check where the image is and assign it an alpha value based on its position
		
		if (isFalling)
		{
			// Bands use integer division on heightBound; with 2000, y = 150 falls in the first
			// band (up to 200) and gets alpha 75.
			if (y <= heightBound / 10)
			fadePaint.setAlpha(75);
			
			else if (y > heightBound / 10 && y <= heightBound * 2 / 10)
			fadePaint.setAlpha(100);
			
			else if (y > heightBound * 2 / 10 && y <= heightBound * 3/ 10)
			fadePaint.setAlpha(150);
			
			else if (y > heightBound * 3/ 10 && y <= heightBound * 4/ 10)
			fadePaint.setAlpha(200);

			else if (y > heightBound * 4/ 10 && y <= heightBound / 2)
			fadePaint.setAlpha(255);
	
			else if (y > heightBound / 2 && y <= heightBound * 6 / 12)
			fadePaint.setAlpha(255);
	
			else if (y > heightBound * 6 / 12 && y <= heightBound * 7 / 12)
			fadePaint.setAlpha(200);

			else if (y > heightBound * 7 / 12 && y <= heightBound * 8/ 12)
			fadePaint.setAlpha(140);

			else if (y > heightBound * 8/ 12&& y <= heightBound * 9 / 12)
			fadePaint.setAlpha(60);
	
			else if (y > heightBound * 9 / 12 && y <= heightBound * 10 / 12)
			fadePaint.setAlpha(30);
			
			else if (y > heightBound * 10 / 7 && y <= heightBound * 11 / 12)
			fadePaint.setAlpha(0);
			
			else
			fadePaint.setAlpha(0);

		}
		
		else
		{
			// With heightBound 2000 the top band starts at 1833, so y = 1900 gets alpha 20.
			if (y >= heightBound * 11 / 12)
			fadePaint.setAlpha(20);
			
			else if (y < heightBound * 11 / 12 && y >= heightBound * 10 / 12)
			fadePaint.setAlpha(60);
					
			else if (y < heightBound * 10 / 12 && y >= heightBound * 9/ 12)
			fadePaint.setAlpha(120);
			
			else if (y < heightBound * 9/ 12 && y >= heightBound * 8/ 12)
			fadePaint.setAlpha(180);
			
			else if (y < heightBound * 8/ 12 && y >= heightBound * 7  / 12)
			fadePaint.setAlpha(255);

			else if (y < heightBound * 7  / 12 && y >= heightBound * 6 / 12)
			fadePaint.setAlpha(255);

			else if (y < heightBound * 6 / 12 && y >= heightBound * 5 / 12)
			fadePaint.setAlpha(200);

			else if (y < heightBound * 5 / 12 && y >= heightBound * 4 / 12)
			fadePaint.setAlpha(150);

			else if (y < heightBound * 4 / 12 && y >= heightBound * 3 / 12)
			fadePaint.setAlpha(125);
				
			else if (y < heightBound * 3 / 12 && y >= heightBound * 2 / 12)
			fadePaint.setAlpha(100);
			
			else if (y < heightBound * 2 / 12 && y >= heightBound * 1 / 12)
			fadePaint.setAlpha(75);
			
			else
			fadePaint.setAlpha(20);
		
		}
	}



	public void handleFalling(boolean fallingDown)

	{
		
		 // Stored even when false so that setAlpha picks the branch matching the current mode.
		 isFalling=fallingDown;
		// Only move the drop while falling is enabled; after a few steps it respawns at a random spot
			if (fallingDown)
			{
				y += speedY;
				counterWaterDrop++;
				// The eleventh step in a row moves the drop to a new random spot anywhere on the
				// screen.
				if(counterWaterDrop>10){Random r=new Random();
				y=r.nextFloat()*deviceh+1;
				x=r.nextFloat()*devicew+1;
				Log.e("image number",y+"");
				counterWaterDrop=0;}
				
				
				
			}
		
	}



	public void handleTouched(float x2, float y2) {
		
		// Compares the touch point with the bitmap centre, not its top-left corner.
		float currentLeafX=this.x+bitmap.getWidth()/2.0f;
		float currentLeafY=this.y+bitmap.getHeight()/2.0f;
		
		// Each axis moves away from the touch: a centre left of or above the touch moves further
		// left or up.
		if(currentLeafX<=x2)
		{   
			this.x-=bounceOffset;
			if(currentLeafY<=y2)
			{
				this.y-=bounceOffset;
				setAlpha();
			}
			else
			{
				this.y+=bounceOffset;
				setAlpha();
			}
				
		}
		
		else
		{   
			this.x+=bounceOffset;
			if(currentLeafY<=y2)
			{
				this.y-=bounceOffset;
				setAlpha();
			}
			else
			{
				this.y+=bounceOffset;
				setAlpha();
			}
			
		}
	
		
		// The step shrinks by 10% per call, so starting from 8 it drops below 1 on the 20th call.
		// The push then ends and the step resets for the next touch.
		bounceOffset=(float) (bounceOffset*0.9);
		if(bounceOffset<1){
			bounceOffset=8f;
			touched=false;
		}
	
		
	}
	
	
	
}
