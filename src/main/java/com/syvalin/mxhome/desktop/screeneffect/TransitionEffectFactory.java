/*
 * Keeps one shared list of transition effects and looks them up by type number. The list is built
 * on the first lookup and holds four anonymous effects: two cube rotations of the whole page, and
 * two per-child effects that move or flip the icons. Each effect reads the scroll parent's
 * position and size and the page's bounds along the direction, measures how far the page is from
 * the viewport centre, and turns that into a Camera rotation or a translation in the given Matrix.
 * A type with no entry, such as TYPE_NOEFFECT or TYPE_HORIZONTAL, yields null.
 */
package com.syvalin.mxhome.desktop.screeneffect;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class TransitionEffectFactory {

	private static String LOG_TAG = "MXHome";	
	
	/** 
	 * TransitionEffectFactory::TYPE_NOEFFECT
	 * 화면전환 효과가 발생하지 않음을 표시한다.
	 */
	public static final int TYPE_NOEFFECT       = 0;

	/** 
	 * TransitionEffectFactory::TYPE_EXTERNALCUBE
	 * 큐브가 회전하는 화면전환 효과가 적용됨을 표시한다.
	 */
	public static final int TYPE_EXTERNALCUBE   = 1;

	/** 
	 * TransitionEffectFactory::TYPE_FASTEXTERNALCUBE
	 * 빠르게 회전하는 큐브 화면전환 효과가 적용됨을 표시한다.
	 */
	public static final int TYPE_FASTEXTERNALCUBE   = 2;

	/** 
	 * TransitionEffectFactory::TYPE_CENTERFOCUS
	 * 화면전환 시 중심에 초점을 맞추는 화면전환 효과가 적용됨을 표시한다.
	 */
	public static final int TYPE_CENTERFOCUS	= 3;

	/** 
	 * TransitionEffectFactory::TYPE_FLIPICON
	 * 아이콘들이 회전되는 화면전환 효과가 적용됨을 표시한다.
	 */
	public static final int TYPE_FLIPICON = 4;

	/** 
	 * TransitionEffectFactory::TYPE_HORIZONTAL
	 * 좌, 우만 스크롤되는 효과가 적용됨을 표시한다.
	 */
	public static final int TYPE_HORIZONTAL = 5;	
	
    /**
     * Filled by createList and shared by every caller of getTransitionEffect.
     */
    static ArrayList<TransitionEffect> 		sList = new ArrayList<TransitionEffect>();


	/**
	 * Does a linear search that returns the first entry with a matching type. effector is reset to
	 * null after each miss, so a search that finds no match returns null.
	 */
	public static TransitionEffect getTransitionEffect(int type) {
	    // Builds the list lazily on first use, so no setup call is needed.
	    if( sList.size() == 0 ) {
	        createList();
	    }
		Iterator itr = sList.iterator();
		TransitionEffect effector = null;
		while (itr.hasNext()) {
			effector = (TransitionEffect) itr.next();
			if (type == effector.getType()) {
				break;
			}
			effector = null;
		}
		return effector;
	}
	
    static void createList() {
        // Flags 0x111: hold the page in place, target the container and clip to the scrolled area.
        sList.add(new TransitionEffect(TYPE_EXTERNALCUBE, TransitionEffect.FLAG_ENABLE_HOLDSCROLL
                | TransitionEffect.FLAG_TARGET_CONTAINER | TransitionEffect.FLAG_CLIP_SCROLL)
        {
            void applyEffect(ViewGroup scrollparent, View scrolltarget, View target, Matrix matrix, int direction,
                    Camera camera)
            {
                // Like every effect below, it starts by reading the scroll position, the parent
                // and page sizes and the page's edges along the scroll direction.
                int scrollpos = 0;

                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrollpos = scrollparent.getScrollX();
                } else {
                    scrollpos = scrollparent.getScrollY();
                }

                int       scrollparentrange = 0;
                int       scrolltargetrange = 0;

                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrollparentrange = scrollparent.getMeasuredWidth();
                } else {
                    scrollparentrange = scrollparent.getMeasuredHeight();
                }
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetrange = scrolltarget.getMeasuredWidth();
                } else {
                    scrolltargetrange = scrolltarget.getMeasuredHeight();
                }
                
                int     scrolltargetstartpos = 0;
                int     scrolltargetendpos = 0;
                
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetstartpos = scrolltarget.getLeft();
                } else {
                    scrolltargetstartpos = scrolltarget.getTop();
                }
                
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetendpos = scrolltarget.getRight();
                } else {
                    scrolltargetendpos = scrolltarget.getBottom();
                }
                
                float   degressgap = 0.0f;
                float   distance = 0.0f;
                
                float scrollparentcentervalue = ((float)scrollparentrange) / 2.0f;
                float scrolltargetcentervalue = ((float)scrolltargetrange / 2.0f);
                // Position of the viewport centre in the parent's scrolled coordinates, the same
                // space as the page's edges.
                float scrollparentpos = scrollpos + scrollparentcentervalue;
                
                // A page starting before the scroll position takes its distance from its far edge
                // with a base of -135 degrees. A page starting at or after it uses its near edge
                // and -45.
                if (scrolltargetstartpos < scrollpos) { // 나감 수록
                    distance = scrollparentpos - scrolltargetendpos;
                    degressgap = -135.0f;
                } else { // 들어 오면서
                    distance = scrollparentpos - scrolltargetstartpos;
                    degressgap = -45.0f;
                }

                // With a 45 degree base, depth is half the page size and radius is that half times
                // the square root of 2, the reach from an axis depth behind the page to a page
                // edge.
                float baseradian = (float) Math.toRadians(45);
                float depth = (float) Math.tan(baseradian) * scrolltargetcentervalue;
                float radius = scrolltargetcentervalue / (float) Math.cos(baseradian);

                // Example: width 480 for both, page at left 480, scrollX 240. The distance is 480
                // - 480 = 0 and acos(0) gives 90, so the page turns 90 - 45 = 45 degrees. The page
                // at left 0 has distance 0 and turns 90 - 135 = -45 degrees.
                float radian = (float) Math.acos(distance / radius);
                float degrees = radian * 180 / (float) Math.PI;

                float interporate = 0;

                // At distance 0, tan(90 degrees) is unbounded, so the extra z offset is set
                // directly to radius - depth, about 339 - 240 = 99 in the example.
                if (distance == 0) {
                    interporate = radius - depth;
                } else {
                    interporate = (float) ((distance * Math.tan(radian)) - depth);
                }

                // Moves out along z, rotates, then moves back by depth, so the turn is about an
                // axis depth behind the page. Save and restore leave the shared camera as it was.
                camera.save();
                camera.translate(0, 0, depth + interporate);

                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    camera.rotateY(degrees + degressgap);
                } else {
                    // Vertical scrolling rotates about X with the angle's sign flipped.
                    camera.rotateX(-(degrees + degressgap));
                }
                camera.translate(0, 0, -depth);
                camera.getMatrix(matrix);
                camera.restore();

                // Moves the origin to the page centre before the camera transform and back after
                // it, so the turn is centred on the page instead of its top-left corner.
                matrix.preTranslate(-scrolltarget.getMeasuredWidth() / 2.0f, -scrolltarget.getMeasuredHeight() / 2.0f);
                matrix.postTranslate(scrolltarget.getMeasuredWidth() / 2.0f, scrolltarget.getMeasuredHeight() / 2.0f);
                
            }
        });
        
        // Same flags as the first cube: hold the page, target the container and clip to the
        // scrolled area.
        sList.add(new TransitionEffect(TYPE_FASTEXTERNALCUBE, TransitionEffect.FLAG_ENABLE_HOLDSCROLL
                | TransitionEffect.FLAG_TARGET_CONTAINER | TransitionEffect.FLAG_CLIP_SCROLL)
        {
            void applyEffect(ViewGroup scrollparent, View scrolltarget, View target, Matrix matrix, int direction,
                    Camera camera) {
                int scrollpos = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrollpos = scrollparent.getScrollX();
                } else {
                    scrollpos = scrollparent.getScrollY();
                }
                int scrollparentrange = 0;
                int scrolltargetrange = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrollparentrange = scrollparent.getMeasuredWidth();
                } else {
                    scrollparentrange = scrollparent.getMeasuredHeight();
                }
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetrange = scrolltarget.getMeasuredWidth();
                } else {
                    scrolltargetrange = scrolltarget.getMeasuredHeight();
                }
                int scrolltargetstartpos = 0;
                int scrolltargetendpos = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetstartpos = scrolltarget.getLeft();
                } else {
                    scrolltargetstartpos = scrolltarget.getTop();
                }
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetendpos = scrolltarget.getRight();
                } else {
                    scrolltargetendpos = scrolltarget.getBottom();
                }

                int rotationAngle = 0;

                float scrollparentcentervalue = ((float)scrollparentrange) / 2.0f;
                float scrolltargetcentervalue = ((float)scrolltargetrange / 2.0f);
                float scrollparentpos = scrollpos + scrollparentcentervalue;
                float scrolltargetpos = scrolltargetstartpos + scrolltargetcentervalue;
                // Distance from the viewport centre to the page centre. maxdistance is the
                // distance at which the page edge just meets the viewport edge.
                float distance = scrollparentpos - scrolltargetpos;
                float maxdistance = scrollparentcentervalue + scrolltargetcentervalue;

                // Example: width 480, scrollX 240, page at left 480. The distance is 480 - 720 =
                // -240, and -240 / 480 of 90 gives -45 degrees.
                rotationAngle = (int) (90.0f * (distance / maxdistance));

                // Clamps the angle to plus or minus 74 degrees.
                if (rotationAngle < -74) {
                    rotationAngle = -74;
                }
                if (rotationAngle > 74) {
                    rotationAngle = 74;
                }

                // Zoom grows with the angle up to 45 degrees, then shrinks toward 90. Examples: 45
                // gives 180, 60 gives |60 - 90| × 4 = 120, the 74 limit gives 64 and 0 gives 0.
                int Zoom = Math.abs(rotationAngle);
                if (Zoom > 45.0f) {
                    Zoom = (int) (Zoom - 90.0f);
                }
                Zoom = Math.abs(Zoom) * 4;

                camera.save();
                // Pushes the page away by the zoom plus half the parent, then turns it about an
                // axis half the parent behind it. The rotation is about Y whatever the direction.
                camera.translate(0, 0, Zoom + scrollparentcentervalue);
                camera.rotateY(-rotationAngle);
                camera.translate(0, 0, -scrollparentcentervalue);
                camera.getMatrix(matrix);
                camera.restore();

                matrix.preTranslate(-scrolltarget.getMeasuredWidth() / 2.0f, -scrolltarget.getMeasuredHeight() / 2.0f);
                matrix.postTranslate(scrolltarget.getMeasuredWidth() / 2.0f, scrolltarget.getMeasuredHeight() / 2.0f);
                
            }
        });
        
        // Flags: hold the page in place, target each child and skip pages more than half a page
        // from the scroll position.
        sList.add(new TransitionEffect(TYPE_CENTERFOCUS, TransitionEffect.FLAG_ENABLE_HOLDSCROLL
                | TransitionEffect.FLAG_TARGET_CHILD | TransitionEffect.FLAG_CLIP_HALFLINE)
        {
            void applyEffect(ViewGroup scrollparent, View scrolltarget, View target, Matrix matrix, int direction,
                   Camera camera) {
                int scrollpos = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrollpos = scrollparent.getScrollX();
                } else {
                    scrollpos = scrollparent.getScrollY();
                }
                
                int       scrollparentrange = 0;
                int       scrolltargetrange = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrollparentrange = scrollparent.getMeasuredWidth();
                } else {
                    scrollparentrange = scrollparent.getMeasuredHeight();
                }
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetrange = scrolltarget.getMeasuredWidth();
                } else {
                    scrolltargetrange = scrolltarget.getMeasuredHeight();
                }
                
                int     scrolltargetstartpos = 0;
                int     scrolltargetendpos = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetstartpos = scrolltarget.getLeft();
                } else {
                    scrolltargetstartpos = scrolltarget.getTop();
                }
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetendpos = scrolltarget.getRight();
                } else {
                    scrolltargetendpos = scrolltarget.getBottom();
                }
                
                float       scrollparentcentervalue = ((float)scrollparentrange) / 2.0f;
                float       scrolltargetcentervalue = ((float)scrolltargetrange / 2.0f);
                float       scrollparentpos = scrollpos + scrollparentcentervalue;
                float       scrolltargetpos = scrolltargetstartpos + scrolltargetcentervalue;
                float       distance = scrollparentpos - scrolltargetpos;
                float       maxdistance = scrollparentcentervalue + scrolltargetcentervalue;
                
                // ratio is 0 when the page is centred in the viewport and 1 when it is maxdistance
                // away.
                float       ratio = Math.abs(distance / maxdistance);
                
                float tx = scrolltarget.getMeasuredWidth()/2.0f;
                float ty = scrolltarget.getMeasuredHeight()/2.0f;
                // Centre of the child, from its own left and top edges; tx and ty are the page's
                // centre, taken from its measured size.
                float tpx =   target.getLeft() + (float)target.getMeasuredWidth()/2.0f;
                float tpy =   target.getTop() + (float)target.getMeasuredHeight()/2.0f;
                
                float        tdx = (tx - tpx) * ratio;
                float        tdy = (ty - tpy) * ratio;

                // Moves the child toward the page centre by twice the ratio. A child 100 left of
                // the centre reaches the centre at ratio 0.5 and ends 100 right of it at ratio 1.
                // setTranslate replaces whatever the matrix held, and the camera is not used.
                matrix.setTranslate(tdx*2.0f, tdy*2.0f );
            }
            
        });

        
        // Same flags as the centre-focus effect: hold the page, target each child and skip pages
        // beyond half a page.
        sList.add(new TransitionEffect(TYPE_FLIPICON, TransitionEffect.FLAG_ENABLE_HOLDSCROLL
                | TransitionEffect.FLAG_TARGET_CHILD | TransitionEffect.FLAG_CLIP_HALFLINE)
        {
            void applyEffect(ViewGroup scrollparent, View scrolltarget, View target, Matrix matrix, int direction,
                   Camera camera) {
                int     scrollpos = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrollpos = scrollparent.getScrollX();
                } else {
                    scrollpos = scrollparent.getScrollY();
                }
                
                int scrollparentrange = 0;
                int scrolltargetrange = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrollparentrange = scrollparent.getMeasuredWidth();
                } else {
                    scrollparentrange = scrollparent.getMeasuredHeight();
                }
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetrange = scrolltarget.getMeasuredWidth();
                } else {
                    scrolltargetrange = scrolltarget.getMeasuredHeight();
                }
                
                int scrolltargetstartpos = 0;
                int scrolltargetendpos = 0;
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetstartpos = scrolltarget.getLeft();
                } else {
                    scrolltargetstartpos = scrolltarget.getTop();
                }
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    scrolltargetendpos = scrolltarget.getRight();
                } else {
                    scrolltargetendpos = scrolltarget.getBottom();
                }
                float       scrollparentcentervalue = ((float)scrollparentrange) / 2.0f;
                float       scrolltargetcentervalue = ((float)scrolltargetrange / 2.0f);
                float       scrollparentpos = scrollpos + scrollparentcentervalue;
                float       scrolltargetpos = scrolltargetstartpos + scrolltargetcentervalue;
                float       distance = scrollparentpos - scrolltargetpos;
                float       maxdistance = scrollparentcentervalue + scrolltargetcentervalue;
                // ratio is 0 with the page centred and 1 at maxdistance, as in the centre-focus
                // effect.
                float       ratio = Math.abs(distance / maxdistance);
                float    drawable = 0;
                float        degree = 0;

                // Pivot offset along the flip axis: half the child's width for horizontal
                // scrolling, half its height for vertical.
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    drawable = ((float)(target.getMeasuredWidth()))/2.0f;
                } else {
                    drawable = ((float)(target.getMeasuredHeight()))/2.0f;
                }
                
                // A leaving page turns from 360 degrees at ratio 0 to 180 at ratio 1; an entering
                // page turns from 0 to 180. Example: an entering page at ratio 0.25 gives 45
                // degrees.
                if (scrolltargetstartpos < scrollpos) { // 나감 수록
                    degree = 180.0f * (1.0f - ratio) + 180.0f;
                } else { // 들어 오면서
                    degree = 180.0f * ratio;
                }
                
                camera.save();
                
                if (direction == ScreenEffector.DIRECTION_HORIZONTAL) {
                    camera.rotateY(degree);
                } else {
                    camera.rotateX(degree);
                }
                camera.getMatrix(matrix);
                camera.restore();
                // Pivots the flip on the child: the x offset is drawable, and the y offset is
                // always half the child's height.
                matrix.preTranslate(-drawable, -target.getMeasuredHeight()/2.0f);
                matrix.postTranslate(drawable, target.getMeasuredHeight()/2.0f);
            }
        });
    }
}
