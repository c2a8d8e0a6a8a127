/*
 * Runs an Android live wallpaper that stacks a tilt-shifted backdrop, a stream of star-sprite
 * drops and a foreground earth image. While the wallpaper is visible, the engine keeps posting a
 * draw runnable to itself. Each frame copies the engine's pitch, azimuth and roll into every
 * Thing, then draws the first Thing list, then the drops, then the second Thing list, so the earth
 * covers the drops. Both background classes decode an asset at a screen-matched sample size and
 * reload it when setSize reports new dimensions. Preference changes set the drop count, rain
 * visibility and sprite choice, and a touch puts every drop into its touched state.
 */
package best.live_wallpapers_3d_earth_live_wallpaper_2014;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Earth_wallpaper_service extends WallpaperService {

	/**
	 * Name of the preferences file handed to each new engine; the engine reads and listens on the
	 * default shared preferences.
	 */
	public static final String SHARED_PREFS_NAME="nexus5lwpsettings";
	public static Random mRandom = new Random();	
    private static final int DRAW_MSG = 0;
    private int heightOfCanvas;
    private float bgX = 0;
    /**
     * Filled from the default display in onCreate; onSurfaceCreated tests it against 720 by 1184
     * to choose the earth asset.
     */
    Point screenSize = new Point();
    
    @Override
    public Engine onCreateEngine() {
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_NAME, 0);
        SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);        
        return new SnowEngine(sp, sm);
    }

    /**
     * Handles a message whose what is 1 by reloading both background images and drawing one frame.
     * Runnables posted to this handler, such as the draw and FPS-restore callbacks, run directly
     * and never reach handleMessage.
     */
    static class SnowHandler extends Handler {
        public SnowEngine mEngine;
        void setEngine(SnowEngine se) {
            mEngine = se;
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	mEngine.mBackground.loadImage();
            	mEngine.mBackground2.loadImage();
            	mEngine.drawPaper();
            }
        }
    }

    /**
     * Owns the frame loop, the drop list and the two layer lists. Sensor, surface, offset, touch
     * and preference callbacks only update fields, and drawPaper reads those fields on the next
     * frame.
     */
    class SnowEngine extends Engine
    implements SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnGestureListener {

        /**
         * Upper bound on the drop list: drawPaper stops spawning once 101 drops exist, whatever
         * the amount preference says.
         */
        private static final int MAX_SIZE = 101;
        private final SnowHandler mHandler = new SnowHandler();
        private final Paint mPaint = new Paint();
        private long now, then;
        private Background mBackground = new Background();
        private SensorEventHandler seh;
        private Background2 mBackground2  = new Background2();
        private Handler mHandler1 = new Handler();
        boolean showrain;
        private ArrayList<Drop> myleafList;
        private int heightOfCanvas;
        private Random rand;
        private int count;
        private GestureDetector detector;
        private float touchX;
        private float touchY;
        private int widthOfCanvas;
        /**
         * "0" gives each new drop a random one of the three star bitmaps; "1" to "3" pin one of
         * them; any other string falls back to the first.
         */
        private String colorFlag;
        /**
         * How many drops, counted from the front of the list, are moved and drawn each frame; the
         * list itself may hold more, up to MAX_SIZE.
         */
        private int amount;
        /**
         * Delay in milliseconds for the DRAW_MSG that drawPaper sends on mHandler1 after each
         * posted frame.
         */
        private int interval;
        int max,may;
    
        SnowEngine(SharedPreferences prefs, SensorManager sm) {
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(false);
            mPaint.setStyle(Paint.Style.FILL);
            // Setting both to the same instant makes the first frame's elapsed time 0.
            then = now = SystemClock.uptimeMillis();
            // Must run before any message reaches the handler, because handleMessage reads
            // mEngine.
            mHandler.setEngine(this);
            seh = new SensorEventHandler(this, sm);
        }        

        /**
         * Frame-rate goal used by mDrawCB. 1000 / target_fps is integer division, so 60 gives a 16
         * ms budget; the value must stay non-zero.
         */
        private long target_fps = 60;
        /**
         * -1 means no override is active; any other value is the rate to restore.
         */
        private long orig_target_fps = -1;
        /**
         * Only the first of several overlapping overrides saves the rate. Example: at 60,
         * override(30, 2000) and then override(15, 1000) leave orig at 60, cancel the first
         * restore, and bring back 60 one second after the second call.
         */
        private void overrideTargetFPS(int fps, long howlong) {
            if (orig_target_fps == -1) {
                orig_target_fps = target_fps;
            }
            target_fps = fps;
            mHandler.removeCallbacks(mRestoreFPSCB);
            mHandler.postDelayed(mRestoreFPSCB, howlong);
        }

        private final Runnable mRestoreFPSCB = new Runnable() {
            public void run() {
                // Clearing to -1 lets the next override save the current rate again.
                target_fps = orig_target_fps;
                orig_target_fps = -1;
            }
        };
     
        public void onCreate(SurfaceHolder surfaceHolder) {

            super.onCreate(surfaceHolder);
    		WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
    		screenSize.x = display.getWidth();
    		screenSize.y = display.getHeight();
    		
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Earth_wallpaper_service.this);
            // Only keys stored in the default preferences reach onSharedPreferenceChanged;
            // onDestroy removes this listener.
            pref.registerOnSharedPreferenceChangeListener(this);
            seh.register();

            myleafList = new ArrayList<Drop>();
            star = BitmapFactory.decodeResource(getResources(), R.drawable.star_2);
            star2 = BitmapFactory.decodeResource(getResources(), R.drawable.star_3);
            star3 = BitmapFactory.decodeResource(getResources(), R.drawable.star_7);

            // Starting at -1 means the first drawPaper call raises count to 0, and 0 % 10 == 0
            // spawns a drop at once.
            count = -1;
            rand = new Random();
            detector = new GestureDetector(this);
            setTouchEventsEnabled(true);
            // -1 marks that no touch has been recorded yet.
            touchX = -1;
            touchY = -1;
            String amountStr = pref.getString("leaf_number", "50");
            colorFlag=pref.getString("drop_selection", "0");

			interval=10;
            // Integer.parseInt throws NumberFormatException if the stored value is not a plain
            // integer.
            amount = Integer.parseInt(amountStr);
            showrain = pref.getBoolean("showrain", true); 
        }

        public void onDestroy() {
            // Lets each layer recycle its bitmap before the engine goes away.
            for (int i = 0; i < things.size(); i++) {
            	 Thing thing = things.get(i);
                thing.destroyEngine();
            }
            for (int i = 0; i < things2.size(); i++) {
               	 Thing thing = things2.get(i);
                   thing.destroyEngine();
               }
            // Cancels a pending frame so nothing is drawn after teardown.
            mHandler.removeCallbacks(mDrawCB);
            seh.unregister();
            PreferenceManager.getDefaultSharedPreferences(Earth_wallpaper_service.this)
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        private boolean mVisible;

        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
            // Removing any queued frame before starting a new one keeps a single self-posting draw
            // chain.
            mHandler.removeCallbacks(mDrawCB);
            if (visible) {
                seh.register();
                // Resetting the clocks keeps time spent hidden out of the first elapsed value.
                then = now = SystemClock.uptimeMillis();
                // Runs one frame now; the runnable posts the next one while mVisible holds.
                mDrawCB.run();
            } else {
                seh.unregister();
            }
        }
        
        
        private List<Thing> things;
        
        private List<Thing> things2;
        
        private final Runnable mDrawCB = new Runnable() {
            public void run() {
                long start_frame = SystemClock.uptimeMillis();
                // Caps the step at 60 ms so a stall does not jump the animation: a 250 ms gap
                // still ticks as 60.
                long elapsed = Math.min(now - then, 60);
                then = now;
                tickFrame(elapsed);
                drawPaper();
                now = SystemClock.uptimeMillis();
                // Drops any duplicate post, for example one queued by onVisibilityChanged, before
                // scheduling the next frame.
                mHandler.removeCallbacks(mDrawCB);
                if (mVisible) {
                    // Subtracts the frame's own cost from the budget: at 60 fps a 5 ms frame waits
                    // 16 - 5 = 11 ms, and a 20 ms frame is posted with 0.
                    long delay = Math.max(0,
                                          ( 1000 / target_fps ) -
                                          (now - start_frame));
                    mHandler.postDelayed(mDrawCB, delay);
                }
            }
        };

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            
            try {
                // Locks the canvas once only to learn its size, which each new Drop receives; if
                // this throws, the sizes keep their earlier values, 0 on the first surface.
                Canvas c = holder.lockCanvas();
                heightOfCanvas = c.getHeight();	
                widthOfCanvas = c.getWidth();	
                System.out.println("Width = "+widthOfCanvas+", Height = "+heightOfCanvas);
                holder.unlockCanvasAndPost(c);
                mHandler1.sendEmptyMessage(DRAW_MSG);
            } catch (Exception t) {
            }

            // Both lists are rebuilt on every new surface, but the same background objects are
            // added back, so they keep their bitmap and sample size.
            things = new ArrayList<Thing>();
            things2 = new ArrayList<Thing>();
            
            System.gc();

            // things is drawn before the drops and things2 after them, so the earth layer covers
            // the drops.
            things.add(mBackground);
            things2.add(mBackground2);

            mBackground.setImageAsset("data/nexux_bg_1.jpg");

            // Both sides must be below the limits: a 480 by 800 display gets nexus_earth.png,
            // while 720 by 1280 or 600 by 1280 gets earthfinal111.png.
            if(screenSize.x<720 && screenSize.y<1184)
            {
            mBackground2.setImageAsset("data/nexus_earth.png");
            }
            else
            {
            mBackground2.setImageAsset("data/earthfinal111.png");
            }

        }

        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // Stored for the engine; each layer keeps its own copy through setSize below.
            mWidth = width;
            mHeight = height;
            
            Log.d("screenSize",""+screenSize.y);

            for (int i = 0; i < things.size(); i++) {
                Thing thing = things.get(i);
                // setSize calls onSizeChanged, which in both background classes reloads the image
                // at a sample size matched to the new surface.
                thing.setSize(width, height);
            }
            for (int i = 0; i < things2.size(); i++) {
                Thing thing = things2.get(i);
                thing.setSize(width, height);
            }

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            mVisible = false;
            mHandler.removeCallbacks(mDrawCB);
            super.onSurfaceDestroyed(holder);
        }


        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xOffsetPixels, int yOffsetPixels) {

            bgX = xOffsetPixels;

            // In preview the offsets are pinned: Background gets no horizontal shift, since 0.5 -
            // 0.5 = 0, while Background2 adds a full mWidth before clamping.
            if (isPreview()) {
                xOffset = 0.5f;
                yOffset = 0.0f;
            }

            for (int i = 0; i < things.size(); i++) {
                Thing thing = things.get(i);
                thing.setOffsets(xOffset, yOffset);
            }
            for (int i = 0; i < things2.size(); i++) {
                Thing thing = things2.get(i);
                thing.setOffsets(xOffset, yOffset);
            }
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);

            // Thing stores the desired size; neither background class overrides onLWPSizeChanged,
            // so nothing else happens.
            for (int i = 0; i < things.size(); i++) {
                Thing thing = things.get(i);
                thing.setLWPSize(desiredWidth, desiredHeight);
            }
            for (int i = 0; i < things2.size(); i++) {
                Thing thing = things2.get(i);
                thing.setLWPSize(desiredWidth, desiredHeight);
            }
        }

        @Override
        public void onSharedPreferenceChanged
            (SharedPreferences sharedPreferences, String key) {
        	
        	
            // Takes effect on the next frame through the min(amount, size) bound in drawPaper.
            if (key.equals("leaf_number")) {
            	String amountStr = sharedPreferences.getString(key, "50");
                amount = Integer.parseInt(amountStr);
            } 
            else if (key.equals("showrain")) {
            	showrain = sharedPreferences.getBoolean(key, true);
            	if(!showrain){
            		// Empties the list, so turning rain back on regrows the drops from zero.
            		myleafList.removeAll(myleafList);
            	}
           }
            else if(key.equals("drop_selection")){
                colorFlag=sharedPreferences.getString(key, "0");
                // Existing drops are dropped so the new bitmap choice applies to every drop
                // spawned from here on.
                myleafList.removeAll(myleafList);            	
            }           
        }

		/**
		 * Forwards to every layer; Thing.onShake is empty and neither background class overrides
		 * it.
		 */
		public void onShake(float force, float angle,float length, float pitch, float azimuth,float roll) {
            for (int i = 0; i < things.size(); i++) {
                Thing thing = things.get(i);
                thing.onShake(force, angle, length, pitch, azimuth, roll);
            }

            for (int i = 0; i < things2.size(); i++) {
                Thing thing = things2.get(i);
                thing.onShake(force, angle, length, pitch, azimuth, roll);
            }
			
		}


		/**
		 * Thing.tick is empty and no background class overrides it; the angles copied here are
		 * what the background draw methods read.
		 */
		void tickFrame(long elapsed) {

            for (int i = 0; i < things.size(); i++) {
                Thing thing = things.get(i);
                thing.setAngles(mPitch, mAzimuth, mRoll);
                thing.tick(elapsed);
            }
            for (int i = 0; i < things2.size(); i++) {
                Thing thing = things2.get(i);
                thing.setAngles(mPitch, mAzimuth, mRoll);
                thing.tick(elapsed);
            }
		}


        private void drawPaper() {
			// Keeps count in 0 to 9999; since 10000 is a multiple of 10, the every-tenth-frame
			// spawn rhythm survives the wrap.
			count++;
			if(count >= 10000) {
				count = 0;
			}
			
			if(showrain) {
				// One drop per ten frames: spawns fall on counts 0, 10, …, 1000, so the list
				// reaches 101 after 1001 frames, roughly 16 s at a 16 ms frame period.
				if(count % 10 == 0 && myleafList.size() < MAX_SIZE) {
					Bitmap temp = star;
					
					if(colorFlag.equals("0")){
	    				 // nextInt(3) + 1 is always 1, 2 or 3, so the default branch is never
	    				 // taken.
	    				 int index = rand.nextInt(3)+1;
	    				 switch(index){
	    				 case 1:
	    					 temp = star;
	    					 break;
	    				 case 2:
		    					 temp = star2;
		    					 break; 
	    				 case 3:
		    					 temp = star3;
		    					 break; 
	    				 default:
	    					 temp = star;
	    					 break;
	    				 }

					}
					else if(colorFlag.equals("1")){
	    				 temp = star;	
					}
					else if(colorFlag.equals("2")){
	    				 temp = star2;
					}
					else if(colorFlag.equals("3")){
	    				 temp = star3;
					}
					
					
					Drop l = new Drop(temp, heightOfCanvas, widthOfCanvas);
					myleafList.add(l);
				}
			}
			try {
				SurfaceHolder surfaceHolder = getSurfaceHolder();
	            // lockCanvas returns null when the surface is not ready; the NullPointerException
	            // that follows is caught below and the frame is skipped.
	            Canvas c = surfaceHolder.lockCanvas();
				
	            for (int i = 0; i < things.size(); i++) {
	                Thing thing = things.get(i);
	                thing.draw(c, mPaint);
	            }
	           	
				// With amount 50 and 101 drops stored, only the first 50 move and show; the rest
				// wait unchanged.
				int size = Math.min(amount, myleafList.size());
				for(int i = 0; i < size; i++) {
					Drop l = myleafList.get(i);
					// A touched drop moves relative to the last touch point instead of falling.
					if(l.isTouched()) {
						l.handleTouched(touchX, touchY);
					} else {
						l.handleFalling(true);
					}
					l.drawLeaf(c, mPaint);
				}    

	            for (int i = 0; i < things2.size(); i++) {
	                Thing thing = things2.get(i);
	                thing.draw(c, mPaint);
	            }

	            surfaceHolder.unlockCanvasAndPost(c);
	            // Sent on mHandler1, not mHandler, after every frame that reaches this line.
	            mHandler1.sendEmptyMessageDelayed(DRAW_MSG, interval);
			} catch (Exception t) {
			}
			
		}
		Bitmap my;
		Bitmap star;
		Bitmap star2;
		Bitmap star3;
		
	    public double mAzimuth;
	    public double mPitch;
	    public double mRoll;
	    public int mHeight;
	    public int mWidth;

		/**
		 * Every touch event goes through the gesture detector, which calls back into the methods
		 * below.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			detector.onTouchEvent(event);
		}

		/**
		 * A touch pushes every drop away from the touch point until its push dies out.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			// The point is kept for handleTouched on later frames, and every drop in the list is
			// marked, including those beyond amount.
			touchX = event.getX();
			touchY = event.getY();
			for (Drop l : myleafList) {
				l.setTouched(true);
			}
			// Returning true from onDown lets the detector keep tracking the rest of the gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}


    }

    /**
     * Base layer: the setters store a value and then call an empty hook that subclasses override;
     * draw, tick, destroyEngine and onShake do nothing here.
     */
    class Thing {
        public boolean mEnabled = true;
        public int mWidth, mHeight;
        public int lwpWidth, lwpHeight;
        public float xOffset, yOffset;
	    public double mAzimuth;
	    public double mPitch;
	    public double mRoll;

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }
        /**
         * Callers rely on the hook running after the fields are set, since background reloads read
         * mWidth and mHeight.
         */
        void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            onSizeChanged();
        }
        void onSizeChanged() { return; }

        void setOffsets(float ox, float oy) {
            xOffset = ox;
            yOffset = oy;
            onOffsetsChanged();
        }
        void onOffsetsChanged() { return; }
        
        void setLWPSize(int width, int height) {
            lwpWidth = width;
            lwpHeight = height;
            onLWPSizeChanged();
        }
        void onLWPSizeChanged() { return; }

        void draw(Canvas c, Paint p) { return; }
        void tick(long ms) { }
        void destroyEngine() { }

        void onShake(float force, float angle,float length, float pitch, float azimuth,float roll)	{

        }
        
        /**
         * Stored each frame by tickFrame and read by the background draw methods.
         */
        public void setAngles(double pitch, double azimuth, double roll) {
            mPitch = pitch;
            mAzimuth = azimuth; 
            mRoll = roll;
        }

    }

    /**
     * Shows the number of draw calls made in the previous window of just over one second.
     */
    class FPSCounter extends Thing {
        public long now = SystemClock.uptimeMillis();
        public long last = now;
        public int howmany_prev = 0;
        public int howmany_cur = 0;

        FPSCounter() {
        }

        void rearm() {
            last = now;
            howmany_prev = howmany_cur;
            howmany_cur = 0;
        }
		
        /**
         * Counts this call and paints the previous window's total at (40, 120), so the figure on
         * screen lags by one window.
         */
        void draw(Canvas c, Paint p) {
            howmany_cur++;
            now = SystemClock.uptimeMillis();
            p.setColor(Color.WHITE);
            p.setStrokeWidth(1);
            p.setTextSize(20);
            c.drawText(String.valueOf(howmany_prev), 40f, 120f, p);
            // After more than 1000 ms the current count becomes the shown one: 58 draws in a
            // window display 58 throughout the next window.
            if (now - last > 1000) {
                rearm();
            }
        }
    }

    /**
     * Full-screen backdrop that shifts against device tilt and the home-screen offset, clamped so
     * it never exposes an edge when large enough.
     */
    class Background extends Thing {
        String mImgAsset = null;
        Bitmap image = null;
        int mSampleSize = -1;
        Bitmap my3;

        Background() {
        }

        /**
         * Decodes the asset in two passes over a reopened stream. A missing asset or an I/O error
         * on open leaves the current image untouched.
         */
        void loadImage() {
            if (mImgAsset == null) {
                return;
            }
            InputStream istr = null;
            try {
                istr = getAssets().open(mImgAsset);
            } catch (IOException e) {
                return;
            }
            BitmapFactory.Options my_options = new BitmapFactory.Options();

            // The bounds-only pass reads the image's dimensions without allocating pixels.
            my_options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(istr, null, my_options);
            int imwidth = my_options.outWidth;
            int imheight = my_options.outHeight;
            int sample_size;
            // Divides the image's shorter side by the matching screen side. Example: a 1440 by
            // 2560 image on a 720 by 1280 surface gives 1440 / 720 = 2; a 2160 by 1920 image on
            // 1080 by 1920 gives 1920 / 1920 = 1.
            if (imwidth > imheight) {
                sample_size = (int) Math.floor((double) imheight /
                                               (double) mHeight);
            } else {
                sample_size = (int) Math.floor((double) imwidth /
                                               (double) mWidth);
            }
            // Images smaller than the screen would give 0, which is raised to 1, meaning full
            // resolution.
            sample_size = Math.max(sample_size, 1);
            // Reloads only when a finer sample is needed, so a later smaller surface never lowers
            // quality. While mWidth and mHeight are still 0, the division yields infinity, the
            // cast gives Integer.MAX_VALUE, and the next real setSize forces a reload.
            if (sample_size >= mSampleSize && mSampleSize != -1) {
                try {
                    istr.close();
                } catch(IOException i) {
                    i.printStackTrace();
                }
                return;
            }
            recycleImage();
            mSampleSize = sample_size;
            // The bounds pass consumed the stream, so it must be reopened before the real decode.
            try {
                istr.close();
                istr = getAssets().open(mImgAsset);
            } catch(IOException i) {
                i.printStackTrace();
            }
            my_options.inJustDecodeBounds = false;
            my_options.inSampleSize = sample_size;
            try {
                // On OutOfMemoryError the image stays null and draw paints plain black.
                image = BitmapFactory.decodeStream(istr, null, my_options);
            } catch (java.lang.OutOfMemoryError oome) {
                image = null;
            }
            try {
                istr.close();
            } catch(IOException i) {
                i.printStackTrace();
            }
        }

        void recycleImage() {
            if (image != null) {
                image.recycle();
            }
            image = null;
            // Dropping the reference before System.gc lets the old bitmap be collected before a
            // new one is decoded.
            System.gc();
        }

        void destroyEngine() {
            recycleImage();
        }

        void onSizeChanged() {
            loadImage();
        }

        void draw(Canvas c, Paint p) {
            if (!mEnabled) {
                return;
            }
            if (image == null) {
                p.setColor(Color.BLACK);
                c.drawRect(0, 0, mWidth, mHeight, p);
                return;
            }
            
   	     // Portrait and landscape use different signs and rest angles, so a rest roll of 50 in
   	     // portrait, or -45 in landscape, gives no vertical shift.
   	     double x_delta, y_delta;
		   if (mWidth < mHeight) {
		     // portrait
			     x_delta = mPitch;
			     y_delta = mRoll-50;			     
		   } else {
		     // landscape
			     x_delta = -mPitch;
			     y_delta = -(mRoll+45);
		   }

	           int imwidth = image.getWidth();
	           int imheight = image.getHeight();
	           // Centres the bitmap on the surface before tilt and offset shifts are added.
	           int xbase = (int)(((double)mWidth/2.0) - ((double)imwidth/2.0));
	           int ybase = (int)(((double)mHeight/2.0) - ((double)imheight/2.0));
	           int xbase1 = (int)(((double)mWidth/2.0) - ((double)imwidth/2.0));
	           int ybase1 = (int)(((double)mHeight/2.0) - ((double)imheight/2.0));
	           int xbase2 = (int)(((double)mWidth/2.0) - ((double)imwidth/2.0));
	           int ybase2 = (int)(((double)mHeight/2.0) - ((double)imheight/2.0));
	           double xscale = 2.0;
	           double yscale = 2.0;
	           // Compound assignment narrows the double result back to int by truncation.
	           xbase -= x_delta * xscale;
	           ybase -= y_delta * yscale;
	           xbase1 += x_delta * xscale;
	           ybase1 += y_delta * yscale;
	           xbase2 -= x_delta * xscale;
	           ybase2 -= y_delta * yscale;
	           // xOffset runs from 0 to 1 across home pages; at 0.5 there is no shift, and at 0
	           // the image moves right by half the surface width.
	           xbase += (0.5f-xOffset)*mWidth;
	           xbase1 += (0.5f+xOffset)*mWidth;
	           xbase2 += (0.5f-xOffset)*mWidth;
	           // Example on 1080 by 1920 with a 1440 by 2560 image, pitch 10, roll 50, xOffset
	           // 0.5: xbase = -180 - 20 = -200, inside the range -360 to 0; ybase = -320, inside
	           // -640 to 0.
	           if (imwidth >= mWidth &&
	               imheight >= mHeight) {
	               xbase = Math.min(Math.max(xbase, -imwidth+mWidth), 0);
	               ybase = Math.max(ybase, -imheight+mHeight);
	               ybase = Math.min(ybase, 0);
	               xbase2 = Math.min(Math.max(xbase2, -imwidth-mWidth), 0);
	               ybase2 = Math.max(ybase2, -imheight-mHeight);
	               ybase2 = Math.min(ybase2, 0);
	               xbase1 = Math.min(Math.max(xbase1, -imwidth+mWidth), 0);
	               ybase1 = Math.max(ybase1, -imheight+mHeight);
	               ybase1 = Math.min(ybase1, 0);
	           } else {
	               // When the image is smaller than the surface in either direction, black fill
	               // covers whatever the bitmap leaves exposed, and its position is not clamped.
	               p.setColor(Color.BLACK);
	               c.drawRect(0, 0, mWidth, mHeight, p);
	           }
	           c.drawBitmap(image, xbase, ybase, p);              
        }

        public void setImageAsset(String bkgimage) {
            mImgAsset = bkgimage;
            loadImage();
        }
    }
    


    /**
     * Foreground earth layer, decoded the same way as Background but placed and clamped by its own
     * rules.
     */
    class Background2 extends Thing {
        String mImgAsset = null;
        Bitmap image = null;
        int mSampleSize = -1;
        Bitmap my3;

        Background2() {
        }

        /**
         * Same sampling and reload-only-for-a-finer-sample rule as Background.loadImage.
         */
        void loadImage() {
            if (mImgAsset == null) {
                return;
            }
            InputStream istr = null;
            try {
                istr = getAssets().open(mImgAsset);
            } catch (IOException e) {
                return;
            }
            BitmapFactory.Options my_options = new BitmapFactory.Options();

            my_options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(istr, null, my_options);
            int imwidth = my_options.outWidth;
            int imheight = my_options.outHeight;
            int sample_size;
            if (imwidth > imheight) {
                sample_size = (int) Math.floor((double) imheight /
                                               (double) mHeight);
            } else {
                sample_size = (int) Math.floor((double) imwidth /
                                               (double) mWidth);
            }
            sample_size = Math.max(sample_size, 1);
            if (sample_size >= mSampleSize && mSampleSize != -1) {
                try {
                    istr.close();
                } catch(IOException i) {
                    i.printStackTrace();
                }
                return;
            }
            recycleImage();
            mSampleSize = sample_size;
            try {
                istr.close();
                istr = getAssets().open(mImgAsset);
            } catch(IOException i) {
                i.printStackTrace();
            }
            my_options.inJustDecodeBounds = false;
            my_options.inSampleSize = sample_size;
            try {
                image = BitmapFactory.decodeStream(istr, null, my_options);
            } catch (java.lang.OutOfMemoryError oome) {
                image = null;
            }
            try {
                istr.close();
            } catch(IOException i) {
                i.printStackTrace();
            }
        }

        void recycleImage() {
            if (image != null) {
                image.recycle();
            }
            image = null;
            System.gc();
        }

        void destroyEngine() {
            recycleImage();
        }

        void onSizeChanged() {
            loadImage();
        }

        void draw(Canvas c, Paint p) {
            if (!mEnabled) {
                return;
            }
            if (image == null) {
                p.setColor(Color.BLACK);
                c.drawRect(0, 0, mWidth, mHeight, p);
                return;
            }
            
   	     double x_delta, y_delta;
		   if (mWidth < mHeight) {
		     // portrait
			     x_delta = mPitch;
			     // The portrait rest angle here is 45, so a roll of 45 gives no vertical shift.
			     y_delta = mRoll-45;			     
		   } else {
		     // landscape
			     x_delta = -mPitch;
			     y_delta = -(mRoll+45);
		   }

	           int imwidth = image.getWidth();
	           int imheight = image.getHeight();
	           int xbase = (int)(((double)mWidth/2.0) - ((double)imwidth/2.0));
	           int ybase = (int)(((double)mHeight/2.0) - ((double)imheight/2.0));
	           // Subtracts the full image width rather than half, so before offsets the image sits
	           // left of centre.
	           int xbase1 = (int)(((double)mWidth/2.0) - ((double)imwidth/1.0));
	           int ybase1 = (int)(((double)mHeight/2.0) - ((double)imheight/2.0));
	           int xbase2 = (int)(((double)mWidth/2.0) - ((double)imwidth/2.0));
	           int ybase2 = (int)(((double)mHeight/2.0) - ((double)imheight/2.0));
	           double xscale = 2.0;
	           double yscale = 2.0;
	           xbase -= x_delta * xscale;
	           ybase -= y_delta * yscale;
	           // Adding the tilt moves this layer opposite to the backdrop.
	           xbase1 += x_delta * xscale;
	           ybase1 += y_delta * yscale;
	           xbase2 -= x_delta * xscale;
	           ybase2 -= y_delta * yscale;
	           xbase += (0.5f-xOffset)*mWidth;
	           // Example on 1080 by 1920 with a 1080-wide image at xOffset 0.5 and pitch 0: -540 +
	           // 1080 = 540, which the clamp below pulls back to 0.
	           xbase1 += (0.5f+xOffset)*mWidth;
	           xbase2 += (0.5f-xOffset)*mWidth;
	           if (imwidth >= mWidth &&
	               imheight >= mHeight) {
	               // With image and surface the same width the range collapses to exactly 0, so
	               // the earth cannot move sideways.
	               xbase1 = Math.min(Math.max(xbase1, -imwidth+mWidth), 0);
	           // With equal heights the lower bound becomes -100, allowing the earth to rise up to
	           // 100 px: roll 0 gives y_delta -45 and ybase1 -90, which is kept, while roll 95
	           // gives +100, clamped to 0.
	           if(imheight == mHeight)   {    
	        	   imheight = imheight+100; 
	           }
	               
	               ybase1 = Math.max(ybase1, -imheight+mHeight);
	               // These log calls run on every drawn frame.
	               Log.d("ybase2",""+ybase1);
	               Log.d("ybase2",""+screenSize.y);
	               Log.d("ybase2",""+imheight);
	               ybase1 = Math.min(ybase1, 0);
	           }
	           // No black fill here, so an earth image smaller than the surface is drawn unclamped
	           // over the layers drawn before it.
	           c.drawBitmap(image, xbase1, ybase1, p); 
        }

        public void setImageAsset(String bkgimage) {
            mImgAsset = bkgimage;
            loadImage();
        }
    }


}
