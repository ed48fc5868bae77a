/*
 * Generic single-method callback that hands one value of type T to its receiver.
 */
package com.gartezo.imagetool;

public interface IListener<T> {
	public void onCall(T t);
}
