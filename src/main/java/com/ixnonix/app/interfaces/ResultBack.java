/*
 * Callback that hands back a result as an untyped Object.
 */
package com.ixnonix.app.interfaces;

public interface ResultBack {
   void onResultBack(Object result);
}
