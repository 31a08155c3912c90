/*
 * Single no-argument callback invoked when a confirm button is clicked.
 */
package com.ixnonix.app.interfaces;

public interface PositiveButtonClick {
      void onClick();
}
