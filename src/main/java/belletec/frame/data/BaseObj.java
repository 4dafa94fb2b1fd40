/*
 * Serializable base for data objects, offering reflective reads by method name and an unchecked
 * self-cast.
 */
package belletec.frame.data;

import belletec.frame.log.D;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * <p>
 * description obj 的基类
 */
public abstract class BaseObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = BaseObj.class.getCanonicalName();
    // Method is not serializable
    private transient Method method = null;

    public String getValue(String methodName) {
        String value = "";
        try {
            // Finds only no-argument methods declared on the runtime class itself, not inherited
            // ones; any failure, including a null return, is logged and gives an empty string.
            method = getClass().getDeclaredMethod(methodName);
            value = method.invoke(this).toString();
        } catch (Exception e) {
            D.e(TAG, "getValue error:" + e.getMessage());
        }
        return value;
    }

    public <T> T toObj() {
        return (T) this;
    }
}
