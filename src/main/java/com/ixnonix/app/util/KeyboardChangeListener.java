/*
 * Watches every layout pass of the activity's content view and tells one listener when the
 * keyboard goes from hidden to shown or back, with the covered height when shown. The constructor
 * registers at once, so layout passes before setKeyBoardListener update the state without telling
 * anyone.
 */
package com.ixnonix.app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听: the keyboard counts as shown when it covers more than a quarter of the
 * window.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View contentView;
    private KeyBoardListener keyBoardListener;
    private boolean showing = false;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = contentView.getRootView().getHeight();
        // The height is the root height minus the bottom of the visible frame: root 1920 with
        // visible bottom 1100 gives 820, above 1920 / 4 = 480, so shown. Any part of the root
        // below the visible frame adds to it, not only the keyboard.
        int keyboardHeight = rootHeight - rect.bottom;
        boolean show = keyboardHeight > rootHeight / 4;
        // Only a change of state notifies, so a later height change while the keyboard stays open
        // is not reported.
        if (show != showing) {
            showing = show;
            if (keyBoardListener != null) keyBoardListener.onKeyboardChange(show, show ? keyboardHeight : 0);
        }
    }

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
