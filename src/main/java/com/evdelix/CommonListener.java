/*
 * Declares a generic single-method callback that receives one value of type T.
 */
package com.evdelix;

public interface CommonListener<T> {
    void result(T t);
}
