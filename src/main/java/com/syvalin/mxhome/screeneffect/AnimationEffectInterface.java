package com.syvalin.mxhome.screeneffect;

import android.view.View;

/**
 * Holds the callback used when a drop effect finishes.
 */
public interface AnimationEffectInterface {
    // 드래그 에니메이션 효과가 종료되었음을 통지하기 위한 인터페이스 선언
    public interface OnDropEffectListener {
        /**
         * Gets the view the effect was built with, which may be null if the no-argument
         * constructor was used.
         */
        public void onDropEffectEnd(View view);
    }
}
