/*
 * Hosts the flower folder view, its close button and a centered background inside a layout
 * inflated from XML. After inflation it wires up the children and plays an enter animation, and
 * when that ends it starts the folder's own animation. bind must follow, supplying the folder data
 * and the Context the close button casts to Launcher. destroy plays an exit animation and tears
 * the folder down.
 */
package com.syvalin.mxhome.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syvalin.mxhome.ApplicationsAdapter;
import com.syvalin.mxhome.DragLayer;
import com.syvalin.mxhome.FolderInfo;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.UserFolderInfo;
import com.syvalin.mxhome.iconpack.IconpackManager;

/**
 * FlowerFolderLayout contains FlowerFolder
 */
public class FlowerFolderLayout extends RelativeLayout implements Animation.AnimationListener {

    /**
     * Null until bind runs, so the close button must not be clicked before binding.
     */
    private Context mContext;
    
    private Button mFolderClose;
    
    private FlowerFolder mFlowerFolder;

    private Drawable mBackDraw;
    
    private FolderInfo mInfo;
    
    public FlowerFolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FlowerFolderLayout fromXml(Context context) {
        return (FlowerFolderLayout) LayoutInflater.from(context).inflate(R.layout.flower_folder_layout, null);
    }
    
    /**
     * Runs from onFinishInflate because the child lookups below need the inflated children in
     * place.
     */
    private void initLayout() {
    	// device version is 3.0 or later,
    	// set view hardware acceleration
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		setLayerType(View.LAYER_TYPE_HARDWARE, null);
    	}
    	
    	mFlowerFolder = (FlowerFolder) findViewById(R.id.flower_folder);
    	
    	mBackDraw = getResources().getDrawable(R.drawable.flower_folder_bg2);
    	
    	// flower folder close button 
    	mFolderClose = (Button) findViewById(R.id.flower_folder_close);
    	mFolderClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Launcher) mContext).closeFolder();
			}
		});
    	
    	Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.quickmenu_center_enter);
    	// Listening here lets onAnimationEnd start the folder's animation only after the enter
    	// animation finishes.
    	ani.setAnimationListener(this);
		startAnimation(ani);
    }
    
    /**
     * <p>Binds the specified folder to this layout.</p>
     *
     * @param info the folder to bind
     */
    public void bind(FolderInfo info, Context context) {
        mContext = context;
        mInfo = info;
        mFlowerFolder.setFolderInfo(mInfo);
        // The info must be a UserFolderInfo, otherwise this cast throws ClassCastException.
        mFlowerFolder.setAdapter(((UserFolderInfo)mInfo).contents);
    }
    
    public void setIconpackManager(IconpackManager im) {
    	// mFlowerFolder is null until inflation finishes; calls made earlier are silently ignored.
    	if (mFlowerFolder != null) {
    		mFlowerFolder.setIconpackManager(im);
    	}
    }
    
    public FolderInfo getInfo() {
         return mInfo;
    }
    
	public DragLayer getDragLayout() {
		// Assumes the DragLayer sits exactly three parents up; another hierarchy fails with a cast
		// or null error.
		return (DragLayer) getParent().getParent().getParent();
	}
	
	public void setApplicationAdapter(ApplicationsAdapter adapter) {
		if (mFlowerFolder != null) {
			mFlowerFolder.setAllAppAdapter(adapter);
		}
	}
    
	public void destroy() {
		Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.quickmenu_center_exit);
		startAnimation(ani);
		
		// The exit animation is not waited on; the folder is destroyed right away while the
		// animation plays.
		mFlowerFolder.destroy();
	}

	/** 
	* @return whether FlowerFolder is fling 
	*/ 
	 public boolean isFlowerFolderFling() { 
	 return mFlowerFolder.isFling(); 
	 } 
	 
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps it from reaching views behind the open folder.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// draw background of FlowerFolderLayout
    	if (mBackDraw != null) {
	    	// A square twice the half radius, centered; e.g. half radius 150 gives 300, and a
	    	// 720-wide layout offsets it by (720-300)/2 = 210 plus the scroll.
	    	int w = mFlowerFolder.getHalfRadius() * 2;
	    	int h = mFlowerFolder.getHalfRadius() * 2;
	    	// Saving and restoring keeps the translation from shifting whatever super.onDraw draws
	    	// afterward.
	    	canvas.save();
	    	canvas.translate(getScrollX() + (getWidth() - w) / 2, getScrollY() + (getHeight() - h) / 2);
	    	mBackDraw.setBounds(0, 0, w, h);
	    	mBackDraw.draw(canvas);
			canvas.restore();
    	}
    	
        super.onDraw(canvas);
    }

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mFlowerFolder != null) {
		mFlowerFolder.startAni();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
