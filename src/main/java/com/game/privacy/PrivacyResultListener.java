/*
 * Callback that receives true when the privacy terms are accepted and false when they are refused.
 */
package com.game.privacy;

public interface PrivacyResultListener {
    void result(boolean accept);
}
