package com.vivo.mobilead.unified.exitFloat;

import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Stand-in for the vivo mobilead SDK's exit-float ad listener.
 */
public interface UnifiedVivoExitFloatExtraAdListener {
    void onAdShow();

    void onAdClick(int operationType);

    void onAdClose();

    void onAdFailed(VivoAdError vivoAdError);
}
