/*
 * Callback that receives a request's result string or its error text.
 */
package com.draranor.westernroad.Ordering;

public interface VolleyCallBack {
    void onSuccess(String result);
    void onError(String error);
}
