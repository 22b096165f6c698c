/*
 * Extends User with an application name, its own stored user name and a notification flag that
 * starts as true, and prints inherited values under readable labels in toString.
 */
package io.norrozo.users;

import com.applozic.mobicomkit.api.account.user.User;

public class KMUser extends User {
    private String applicationName;
    private String userName;
    private boolean chatNotificationMailSent=true;

    public KMUser() {
        O(true);
    }

    /**
     * Keeps the name in this class's own field and also passes it on to Q.
     */
    public void assignUserName(String userName){
        this.userName = userName;
        Q(userName);
    }

    @Override
    public String toString() {
        return "KMUser{ " +
                " userId : " + s() +
                ", Role Type : " + q() +
                ", Role Name : " + p() +
                ", Email id : " + h() +
                ", Contact number : " + c() +
                ", Display name : " + g() +
                '}';
    }
}
