/*
 * Factory contract: each createObject call supplies an instance of T.
 */
package com.pellafen.Assymetric;

public interface PoolObjectFactory<T> {

    public T createObject();
    
}
