package com.gu.option;

/**
 * Stand-in for com.gu:option (not served here), which the directory chooser library calls: a
 * function that returns nothing.
 */
public interface UnitFunction<T> {

    void apply(T value);
}
