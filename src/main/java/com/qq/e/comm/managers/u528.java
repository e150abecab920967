package com.qq.e.comm.managers;

/**
 * Privacy values of the remote config: game privacy url (title), agreement url (content), tips html.
 */
public interface u528 {
    void callback(boolean needShow, String title, String content, String html);
}
