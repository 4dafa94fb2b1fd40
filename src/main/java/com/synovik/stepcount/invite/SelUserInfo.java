/*
 * Carries one selected contact's name and number for the invite request.
 */
package com.synovik.stepcount.invite;

//下面是提交数据用
public class SelUserInfo
{
    public String username;
    public String mobile;
}
