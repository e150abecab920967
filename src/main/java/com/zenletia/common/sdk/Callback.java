/*
 * Receives one result of type T, such as checkVivoState's Boolean.
 */
package com.zenletia.common.sdk;

public interface Callback<T> {

    void accept(T result);

}
