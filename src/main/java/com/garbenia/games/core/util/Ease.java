/*
 * Interface for code driven by an easing: one call for each progress factor, and one final call
 * when the easing ends.
 */
package com.garbenia.games.core.util;

public interface Ease <E> {
    public void easeFunction(E e, float fator);
    
    public void onFinishEaseFunction(E e, float percent);
}
