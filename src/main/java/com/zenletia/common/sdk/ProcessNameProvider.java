/*
 * Gives the current process name, which ZenletiaSdk.getProcessName prefers over ActivityManager.
 */
package com.zenletia.common.sdk;

public interface ProcessNameProvider {
    String getProcessName();
}
