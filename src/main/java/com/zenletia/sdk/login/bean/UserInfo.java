/*
 * Holds one account's profile and session fields for login callbacks; each field is plain, only
 * some have getters, and clone gives a separate copy that can be changed without touching the
 * original.
 */
package com.zenletia.sdk.login.bean;

public class UserInfo implements Cloneable {
    private String username;
    private String password;
    private String pid;
    private String uid;
    private String nickname;
    private int plat;
    private String email;
    private String token;
    private boolean noAds;
    private Integer sex;
    private String birthday;
    private String phone;
    private String picture;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPlat() {
        return plat;
    }

    public void setPlat(int plat) {
        this.plat = plat;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNoAds() {
        return noAds;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Object.clone copies each field as it stands; the fields are primitives, Strings and an
     * Integer, none of which can be changed through the copy, so a shallow copy is enough here.
     */
    @Override
    public UserInfo clone() {
        try {
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; wrapping it keeps the checked
            // exception out of clone's signature.
            throw new AssertionError(e);
        }
    }
}
