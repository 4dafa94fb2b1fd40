/*
 * Opens InviteActivity from the given activity, passing the leader's mobile number, SMS text and
 * test flag as extras. Returns false when parent is null or when the launch throws.
 */
package com.synovik.stepcount.util;

import android.app.Activity;
import android.content.Intent;

import com.synovik.stepcount.invite.InviteActivity;

public class InviteController {

	public boolean openInvite(Activity parent, String mobilenum, String sms, boolean istest) {
		boolean ret = false;

		if (parent == null) return ret;
		
		try{
			Intent i = new Intent();
			i.putExtra("leadermobile", mobilenum);
			i.putExtra("smsbody", sms);
			i.putExtra("istest", istest);
			i.setClass(parent, InviteActivity.class);
			parent.startActivity(i);
			ret = true;
		}catch(Exception e){
        }
		
		return ret;
	}

}
