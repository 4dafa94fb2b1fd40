/*
 * Holds one past invitation read from the server's invite log.
 */
package com.synovik.stepcount.invite;

public class InviteInfo
{
    public String uname;
    public String umobile;
    public long utime;
    public boolean usuc;//是否邀请成功
}
