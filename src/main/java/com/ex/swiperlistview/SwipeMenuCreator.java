/*
 * Contract for code that fills a SwipeMenu passed to create.
 */
package com.ex.swiperlistview;

public abstract interface SwipeMenuCreator
{
  public abstract void create(SwipeMenu menu);
}
