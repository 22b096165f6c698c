/*
 * Stand-in for the support-chat SDK's user (renamed and obfuscated, not served): the members
 * KMUser calls, under the names it calls.
 */
package com.applozic.mobicomkit.api.account.user;

public class User {
    private boolean flag;
    private String userId;
    private Short roleType;
    private String roleName;
    private String email;
    private String contactNumber;
    private String displayName;

    public void O(boolean flag) {
        this.flag = flag;
    }

    public void Q(String userId) {
        this.userId = userId;
    }

    public String s() {
        return userId;
    }

    public Short q() {
        return roleType;
    }

    public String p() {
        return roleName;
    }

    public String h() {
        return email;
    }

    public String c() {
        return contactNumber;
    }

    public String g() {
        return displayName;
    }
}
