/*
 * Maps an integer animation style to a pair of enter/exit animation resources, looked up by name
 * through RES.anim, and applies it with overridePendingTransition on the given activity.
 * setAnimEnter is meant to follow startActivity and setAnimExit to follow finish; both use the
 * same fade and scale pairs but mirror the slide direction.
 */
package belletec.frame.act;

import android.app.Activity;

import belletec.frame.init.RES;

/**
 * <p>
 * description activity动画工具
 */
public class ActivityAnimUtil {
    //没有动画  [包含搜索动画]
    public final static int NULL = -1;
    //默认动画样式
    public final static int DEFAULT = 0;
    //缩放动画
    public final static int SCALE = 2;
    //淡入淡出动画
    public final static int FADE = 1;
    //横向滑动动画
    public final static int SLIDE_HORIZONTAL = 3;
    //竖向滑动动画
    public final static int SLIDE_VERTICAL = 4;
    //搜索动画
    public final static int SEARCH = 11;

    /**
     * Forward navigation: horizontal slides use the left pair and vertical slides the up pair. A
     * code not listed in the switch, such as 5, changes nothing.
     */
    public static void setAnimEnter(Activity act, int anim) {
        switch (anim) {
            case NULL:
            case SEARCH:
                // Zero resource ids on both sides turn the transition off, so NULL and SEARCH show
                // no animation.
                act.overridePendingTransition(0, 0);
                break;
            // DEFAULT is handled exactly like FADE.
            case DEFAULT:
            case FADE:
                act.overridePendingTransition(RES.anim("belletec_fade_in"), RES.anim("belletec_fade_out"));
                break;
            case SCALE:
                act.overridePendingTransition(RES.anim("belletec_scale_in"), RES.anim("belletec_scale_out"));
                break;
            case SLIDE_HORIZONTAL:
                act.overridePendingTransition(RES.anim("belletec_slide_left_in"), RES.anim("belletec_slide_left_out"));
                break;
            case SLIDE_VERTICAL:
                act.overridePendingTransition(RES.anim("belletec_slide_up_in"), RES.anim("belletec_slide_up_out"));
                break;
        }
    }

    /**
     * Back navigation: slides use the right and down pairs, so the screen leaves in the opposite
     * direction from the one it entered.
     */
    public static void setAnimExit(Activity act, int anim) {
        switch (anim) {
            case NULL:
            case SEARCH:
                act.overridePendingTransition(0, 0);
                break;
            case DEFAULT:
            case FADE:
                act.overridePendingTransition(RES.anim("belletec_fade_in"), RES.anim("belletec_fade_out"));
                break;
            case SCALE:
                act.overridePendingTransition(RES.anim("belletec_scale_in"), RES.anim("belletec_scale_out"));
                break;
            case SLIDE_HORIZONTAL:
                act.overridePendingTransition(RES.anim("belletec_slide_right_in"), RES.anim("belletec_slide_right_out"));
                break;
            case SLIDE_VERTICAL:
                act.overridePendingTransition(RES.anim("belletec_slide_down_in"), RES.anim("belletec_slide_down_out"));
                break;
        }
    }
}
