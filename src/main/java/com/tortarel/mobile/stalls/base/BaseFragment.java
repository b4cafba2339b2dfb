package com.tortarel.mobile.stalls.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;

/**
 * Base of the app's support fragments: the shared settings (mSp, ready from onAttach, so it can be
 * used in onCreateView), the error-style toast and the slide-in start, as in BaseActivity.
 */
public class BaseFragment extends Fragment {
    public JustSP mSp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSp = new JustSP(context.getApplicationContext());
    }

    public void showToast(String str) {
        DialogJst.showError(getActivity(), str, 1);
    }

    public void startMActivity(Intent intent) {
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }
}
