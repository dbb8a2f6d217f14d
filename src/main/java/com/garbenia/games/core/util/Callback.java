package com.garbenia.games.core.util;

/**
 * 
 * @param <E> The class to be returned for the execute function. 
 */
public interface Callback<E> {

    /**
     * This function is call when the execution takes place.
     * @param e The value passed to the callback.
     */
    public void execute(E e);
    
}
