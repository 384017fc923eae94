// Stand-in for the unserved com.zhusx core library: base fragment that reports its first showing.
package com.zhusx.core.app;

import androidx.fragment.app.Fragment;

public abstract class _BaseFragment extends Fragment {
    private boolean shown;

    /** Called once, the first time the fragment is resumed, visible to the user and has its view. */
    public void __onFragmentFirstVisible() {
    }

    private void checkFirstVisible() {
        if (!shown && getView() != null && isResumed() && getUserVisibleHint() && !isHidden()) {
            shown = true;
            __onFragmentFirstVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkFirstVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkFirstVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkFirstVisible();
    }
}
