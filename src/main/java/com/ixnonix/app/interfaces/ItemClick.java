package com.ixnonix.app.interfaces;

public interface ItemClick {
    /**
     *
     * @param pisition 被点击项的位置
     */
    void onItemClick( int pisition);
}
