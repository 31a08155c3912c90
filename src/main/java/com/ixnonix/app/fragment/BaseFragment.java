/*
 * Adds lazy loading to a support Fragment. The root view is built and wired once. Subclasses get
 * viewLoad the first time the view exists while the fragment is marked visible, then refreshLoad
 * on each later visible hint. Both setUserVisibleHint and onCreateView feed onVisible, so
 * whichever of them comes last triggers the first load.
 */
package com.ixnonix.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment
{
    /**
     * isCreateView turns true once the root exists; isLoaded turns true when viewLoad has run and
     * is never reset.
     */
    private boolean isCreateView, isLoaded;//判断视图是否加载过
    public boolean isVisible;//fragment是否可见
    private View mRoot;//绘制的View
    private String TAG = BaseFragment.class.getSimpleName();

    public BaseFragment()
    {
    }

    /**
     * 当VIEWPAGER结合fragment使用时，viewpager左右滑动，切换不同的fragment时，被调用用来刷新fragment
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint())
        {
            onVisible();
        }
        else
        {
            onInvisible();
        }
    }

    /**
     * fragment创建
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root is cached, so createView, initView and initListener run once per instance even
        // when the view is requested again.
        if (mRoot == null)
        {
            mRoot = createView(inflater, container, savedInstanceState);
            isCreateView = true;
            initView(mRoot);
            initListener();
            // Covers the case where the visible hint arrived before the view existed, when the
            // earlier onVisible call could not load.
            if (getUserVisibleHint())
            {
                onVisible();
            }
        }
        return mRoot;
    }

    /**
     * 用户可见时执行的操作
     */
    protected void onVisible()
    {
        isVisible = true;

        // This is checked before the first-load branch, so the call that runs viewLoad does not
        // also refresh. For example, hint true followed by onCreateView gives viewLoad only, and a
        // later true hint gives refreshLoad.
        if (isLoaded)
        {
            refreshLoad();
        }

        if (!isLoaded && isCreateView && getUserVisibleHint())
        {
            isLoaded = true;
            viewLoad();
            return;
        }
    }

    /**
     * 不可见时执行的操作
     */
    protected void onInvisible()
    {
        isVisible = false;
    }

    /**
     * 刷新加载
     */
    protected void refreshLoad()
    {
    }

    /**
     * 视图加载
     */
    protected abstract void viewLoad();

    /**
     * 初始化监听器
     */
    protected abstract void initListener();

    /**
     * 创建视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState);

    /**
     * 初始化控件
     *
     * @param view
     */
    protected abstract void initView(View view);
}
