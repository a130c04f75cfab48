package com.evlalio.fragment;

import com.evlalio.callback.OnNfcDetectCallback;

/**
 * Base of the NFC device screens: a BaseFragment that its host activity can hand NFC tag UIDs to
 * ({@link OnNfcDetectCallback}) and scan results to ({@link #reciveActivityResult(String)}).
 */
public abstract class AbFragment extends BaseFragment implements OnNfcDetectCallback {

    @Override
    public void initViews() {
    }

    /**
     * 扫描到NFC标签: uid is the tag id in hex.
     */
    @Override
    public void onNfcDetect(String uid) {
    }

    /**
     * 页面返回值 (e.g. a scanned code) handed to the fragment.
     */
    public void reciveActivityResult(String data) {
    }
}
