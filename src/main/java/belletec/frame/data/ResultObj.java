/*
 * Generic result holder: a status code that defaults to -1, plus one slot for each kind of value
 * (string, integer, boolean, BaseObj, list and any object). The slots are filled through setters
 * and read by the caller.
 */
package belletec.frame.data;

import java.util.List;

/**
 * <p>
 * description 统一接口返回对象
 */
public class ResultObj extends BaseObj {
    private static final long serialVersionUID = -8874096970535386585L;

    public int code = -1;
    private String string = "";
    private Integer integer = 0;
    private Boolean bool = false;
    private BaseObj obj = null;
    /**
     * Stored as Object so getList can cast it to any element type; the cast is unchecked, so a
     * wrong type surfaces only when the elements are used.
     */
    private Object list = null;
    private Object object = null;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public Integer getInteger() {
        return integer;
    }

    public void setInteger(Integer integer) {
        this.integer = integer;
    }

    public boolean isBool() {
        return bool;
    }

    /**
     * Takes a primitive, so bool never becomes null and the unboxing in isBool holds.
     */
    public void setBool(boolean bool) {
        this.bool = bool;
    }

    public BaseObj getObj() {
        return obj;
    }

    public void setObj(BaseObj obj) {
        this.obj = obj;
    }

    public <T> List<T> getList() {
        return (List<T>) list;
    }

    public <T> void setList(List<T> objList) {
        this.list = objList;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
