/*
 * Keeps a process-wide stack of activities, with the last element taken as the top. pushActivity
 * adds entries, and the pop methods finish an activity and then apply an ActivityAnimUtil exit
 * animation. popAllActivity, popToTop and popToActivity work by popping the top repeatedly.
 * Identity checks compare class simple names case-insensitively, so same-named classes in
 * different packages count as the same activity.
 */
package belletec.frame.act;

import android.app.Activity;

import belletec.frame.log.D;

import java.util.Stack;

/**
 * Activity管理工具类
 */
public class ActivityStack {
    private static volatile ActivityStack instance = null;
    private static final String TAG = ActivityStack.class.getCanonicalName();

    private ActivityStack() {
        activityStack = new Stack<>();
    }

    /**
     * Double-checked lazy creation; the volatile field lets other threads see a fully built
     * instance.
     */
    public static ActivityStack instance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * Static, yet assigned in the private constructor, so it exists only after instance() has run
     * once.
     */
    private static Stack<Activity> activityStack;

    /**
     * 获得下一个activity
     */
    public void popActivity() {
        popActivity(ActivityAnimUtil.DEFAULT);
    }

    public void popActivity(Activity activity) {
        popActivity(activity, ActivityAnimUtil.DEFAULT);
    }

    /**
     * Pops the top, finishes it and applies the exit animation; on an empty stack Stack.pop throws
     * EmptyStackException.
     */
    public void popActivity(int anim) {
        Activity activity = activityStack.pop();
        D.d(TAG, "pop activity-->" + activity.getClass().getSimpleName());
        if (activity != null) {
            activity.finish();
            ActivityAnimUtil.setAnimExit(activity, anim);
        }
    }

    /**
     * 获取下一个activity
     *
     * @param activity
     */
    public void popActivity(Activity activity, int anim) {
        D.d(TAG, "pop activity-->" + activity.getClass().getSimpleName());
        if (activity != null) {
            // Only the top entry can be removed: if the given activity's name does not match the
            // top's, nothing is finished or popped.
            if (equalsActivity(activity, currentActivity())) {
                activity.finish();
                ActivityAnimUtil.setAnimExit(activity, anim);
                activityStack.pop();
            }
        }
    }

    /**
     * 出栈到指定的Activity
     */
    public void popToActivity(Class<?> cls) {
        // Stops when the top's class equals cls exactly; if cls is not in the stack, every entry
        // is popped and the stack ends empty.
        while (true) {
            Activity activity = currentActivity();
            if (null == activity)
                break;
            if (activity.getClass().equals(cls))
                break;
            popActivity();
        }
    }


    /**
     * 从花名册判断当前activity
     *
     * @return
     */
    public String currentActivityName() {
        return activityStack.isEmpty() ? "" : activityStack.lastElement().getClass().getSimpleName();
    }

    /**
     * 获得当前activity
     *
     * @return
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 放入activity
     *
     * @param activity
     */
    public void pushActivity(Activity activity, int flag) {
        String actName = activity.getClass().getSimpleName();
        D.d(TAG, "push activity-->" + actName);

        switch (flag) {
            // Example: pushing B onto [A, B, C] with flag 1 pops and finishes C, then B, then adds
            // the new B, giving [A, B].
            case 1:  //栈顶有该activity时，destroy两个中间的
                if (Contains(actName)) {
                    Activity act = null;
                    while (true) {
                        act = activityStack.pop();
                        String last_act_name = act.getClass().getSimpleName();
                        act.finish();
                        if (actName.equals(last_act_name))
                            break;
                    }
                }
                break;
            case 2: //撤销之前全部已放入栈的Activity
                Activity act = null;
                // Keeps only the bottom entry: pushing D onto [A, B, C] with flag 2 finishes C and
                // B and ends with [A, D].
                while (activityStack.size() > 1) {
                    act = activityStack.pop();
                    act.finish();
                }
                break;
            default:
                break;
        }
        // Added after any clearing, so the new activity always becomes the top; any other flag
        // value just pushes.
        activityStack.add(activity);
    }

    /**
     * 删除所有活动
     */
    public void popAllActivity() {
        D.d(TAG, "---pop all activity---");
        while (true) {
            Activity activity = currentActivity();
            if (null == activity)
                break;

            popActivity();
        }
    }

    /**
     * 推出到栈底
     */
    public void popToTop() {
        D.d(TAG, "---pop to top activity---");
        // Leaves only the first pushed entry, popping each of the others with the DEFAULT exit
        // animation.
        while (true) {
            if (activityStack.size() <= 1)
                break;
            popActivity();
        }
    }

    /**
     * 循环当前花名册，判断是否含有 activity
     *
     * @param activity
     * @return
     */
    public boolean Contains(Activity activity) {
        String actName = activity.getClass().getSimpleName();
        return Contains(actName);
    }

    public boolean Contains(String actName) {
        boolean result = false;
        for (Activity act : activityStack) {
            if (actName.equalsIgnoreCase(act.getClass().getSimpleName())) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * 判断两个activity是否相等
     *
     * @param act1
     * @param act2
     * @return boolean
     */
    public boolean equalsActivity(Activity act1, Activity act2) {
        boolean result = false;
        if (act1 != null && act2 != null) {
            String actName1 = act1.getClass().getSimpleName();
            String actName2 = act2.getClass().getSimpleName();
            // A null on either side gives false.
            result = actName1.equalsIgnoreCase(actName2);
        }
        return result;
    }

    public boolean equalsActivity(Activity act1, String act2) {
        boolean result = false;

        if (act1 == null) {
            result = false;
        } else {
            String actName1 = act1.getClass().getSimpleName();
            result = actName1.equalsIgnoreCase(act2);
        }
        return result;
    }

    /**
     * 通过Activity名称返回
     *
     * @param activity
     * @param <T>
     * @return
     */
    public <T> T getActivityByName(String activity) {
        // Checks only the top entry and returns it cast to the caller's T when its simple name
        // matches, else null. The cast is unchecked, so a wrong T fails at the caller's
        // assignment; an empty stack makes currentActivity() null and the call throw.
        return (T) (instance().currentActivity().getClass().getSimpleName().
                equalsIgnoreCase(activity) ? instance().currentActivity() : null);
    }

}
