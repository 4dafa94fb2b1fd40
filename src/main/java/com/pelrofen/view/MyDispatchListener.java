/*
 * A single yes/no query, with no state and no required call order.
 */
package com.pelrofen.view;

/**
 * 由容器询问视图是否把触摸事件分发给子视图
 */
public interface MyDispatchListener {

    boolean isDispatchEvent2Children();
}
