/*
 * Shows one-time hint overlays inside a host activity. Each hint reads its own SharedPreUtil key;
 * while the key is still empty, it saves a marker under that key, makes the matching overlay
 * visible and wires its close button to the shared listener. Because the marker is saved before
 * the view is shown, each hint appears at most once for as long as the stored preferences remain.
 * The host activity comes from the constructor or setActivity and must be set before any hint or
 * close click uses it.
 */
package com.ixnonix.app.base;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnonix.app.R;
import com.ixnonix.app.util.SharedPreUtil;

public class VersionViewUtil {
    /**
     * Host whose findViewById locates every overlay and close button; it stays null when the
     * no-argument constructor is used until setActivity is called.
     */
    private Activity activity;

    public VersionViewUtil(Activity activity) {
        this.activity = activity;
    }

    public VersionViewUtil() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void initUserView() {
    }

    /**
     * 关闭事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id; ids other than the three close buttons are
            // ignored.
            switch (view.getId()) {
                case R.id.shibie_close:
                    activity.findViewById(R.id.rl_shibie_v).setVisibility(RelativeLayout.GONE);
                    break;
                case R.id.view_baike_close:
                    activity.findViewById(R.id.view_baike).setVisibility(RelativeLayout.GONE);
                    break;
                case R.id.view_my_close:
                    activity.findViewById(R.id.view_my).setVisibility(RelativeLayout.GONE);
                    break;
            }
        }
    };

    /**
     * 百科提示，只显示一次
     */
    private void initBaike() {
        if (!SharedPreUtil.read("view_baike").equals("")) {
            return;
        }
        SharedPreUtil.save("view_baike", "view_baike");
        activity.findViewById(R.id.view_baike).setVisibility(RelativeLayout.VISIBLE);
        activity.findViewById(R.id.view_baike_close).setOnClickListener(listener);
    }

    /**
     * 识别提示，用户类型为2或4时不显示，只显示一次
     */
    private void initShibie() {
        // User types "2" and "4" skip this hint and leave its key unset, so the once-only marker
        // is never written for them.
        if (SharedPreUtil.read("nUserType").equals("2") || SharedPreUtil.read("nUserType").equals("4")) {
        } else {
            if (!SharedPreUtil.read("rl_shibie_v").equals("")) {
                return;
            }
            SharedPreUtil.save("rl_shibie_v", "rl_shibie_v");
            activity.findViewById(R.id.rl_shibie_v).setVisibility(RelativeLayout.VISIBLE);
            activity.findViewById(R.id.shibie_close).setOnClickListener(listener);
        }
    }

    /**
     * 个人中心提示，只显示一次
     */
    private void initMy() {
        if (!SharedPreUtil.read("view_my").equals("")) {
            return;
        }
        SharedPreUtil.save("view_my", "view_my");
        activity.findViewById(R.id.view_my).setVisibility(RelativeLayout.VISIBLE);
        activity.findViewById(R.id.view_my_close).setOnClickListener(listener);
    }
}
