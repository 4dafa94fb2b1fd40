/*
 * Lets a team leader pick phone contacts and invite them by SMS, and records the invitations on a
 * server. onCreate builds the screen, then startFunc runs once READ_CONTACTS is granted, or
 * straight away on older Android. startFunc loads contacts through MobileInfo and the past invite
 * log on a worker thread, then posts afterGetInfo to rebuild the list. refreshList draws one
 * checkbox row for each contact not already invited, and allRB keys each checkbox by its contact
 * index plus one. Send opens the SMS app with the checked numbers while doInvite posts them to the
 * server. Back and Cancel both leave through closeMe.
 */
package com.synovik.stepcount.invite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synovik.stepcount.R;
import com.synovik.stepcount.util.BaseFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONObject;

public class InviteActivity extends Activity {

    /**
     * Scroll container for layList, which holds one horizontal row per contact; both are built
     * once in createContent and refilled by refreshList.
     */
    private ScrollView scrollList=null;
    private LinearLayout layList=null;
    private MobileInfo mobileInf=null;
    /**
     * Base text size in sp; every height and margin in createContent is derived from its pixel
     * value.
     */
    private float normalTxtSize=12;
    private int normalIconHeight=16;//头像高度
    private int hMargin;//所有margin
    private int screenWidth=0;
    private RelativeLayout mainLayout;//背景图层
    /**
     * Maps contact index plus one to that row's checkbox; it is rebuilt by each refreshList and
     * read by both startSendSMS and doInvite.
     */
    private HashMap<Integer,CheckBox> allRB = new HashMap<Integer,CheckBox>();
    /**
     * Static handler used to get work from the loading thread back onto the thread that owns the
     * views.
     */
    private static Handler mhandler=new Handler();//UI刷新用
    private BroadcastReceiver recSent=null;
    private BroadcastReceiver recDelivered=null;
    private ProgressDialog pd;
    /**
     * Base for server requests, with the method name (invitelog or inviteusers) appended;
     * svrAddrSit replaces it whenever isTest is true.
     */
    private String svrAddr="https://runsvr.example/AppSvr?method=";
    private String svrAddrSit="https://runsvrsit.example/AppSvr?method=";
    /**
     * Sent as leadermobile in both server requests; it stays empty when the intent has no such
     * extra.
     */
    private String leadermobile="";//领队手机号
    /**
     * Defaults to true here and in onCreate, so the svrAddrSit server is used unless the caller
     * passes istest=false.
     */
    private boolean isTest=true;
    /**
     * Filled by GetInviteLog on the loading thread before afterGetInfo is posted, then read by
     * refreshList on the UI thread.
     */
    private ArrayList<InviteInfo> hasInvited=new ArrayList<InviteInfo>();//已邀请用户
    /**
     * Default message, replaced when the intent carries an smsbody extra.
     */
    private String smsBody="您好，我是您的示例保险专属客户经理，我们的“示例寿险APP”新上线了健康跑活动，有趣又有益，还有丰富奖品等您拿，赶快来加入我的跑团吧！";
    /**
     * Request code that onRequestPermissionsResult matches on to decide whether to start loading.
     */
    private final int REQUEST_CODE_ASK_CONTACT=101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent it = getIntent();
        // Each extra only overwrites its default when present, so a missing leadermobile or
        // smsbody keeps the field initialiser.
        if (it.getExtras() != null){
            if (it.getExtras().getString("leadermobile") != null)
                leadermobile=it.getExtras().getString("leadermobile");
            if (it.getExtras().getString("smsbody") != null)
                smsBody=it.getExtras().getString("smsbody");
            isTest=it.getExtras().getBoolean("istest",true);
        }

        mainLayout=(RelativeLayout)findViewById(R.id.invite_mainLayout);
        mobileInf=new MobileInfo(getApplicationContext());

        // The list built here is empty because contacts are filled only in startFunc; afterGetInfo
        // rebuilds it once loading ends.
        createContent();

        // Above LOLLIPOP_MR1 (API 23 and up) READ_CONTACTS is a runtime permission, so loading
        // waits for the grant; older versions grant it at install and load at once.
        if (baseFunc.getAndroidVersion()>Build.VERSION_CODES.LOLLIPOP_MR1)
            requestPermission(Manifest.permission.READ_CONTACTS,
                    REQUEST_CODE_ASK_CONTACT,"未授权读取通讯录将无法继续客户邀请，是否前往开启该权限？");
        else startFunc();
    }

    /**
     * Shows a modal progress dialog and loads on a worker thread so the contact query and network
     * call stay off the UI thread. GetInviteLog must finish before afterGetInfo is posted,
     * otherwise refreshList could not hide numbers already invited.
     */
    private void startFunc(){
        pd = ProgressDialog.show(InviteActivity.this, "提示", "读取数据，请稍候...");
        Thread tAll=new Thread(){
            @Override
            public void run() {
                mobileInf.getAllInfo();
                GetInviteLog();
                // afterGetInfo touches views and dismisses pd, so it is posted to run on the UI
                // thread instead of running here.
                mhandler.post(afterGetInfo);
            }

        };
        tAll.start();
    }

    /**
     * Starts loading at once when the permission is already held; otherwise it asks for it, first
     * showing failInfo in a dialog when the system says a rationale is due.
     */
    @SuppressLint("NewApi")
    public void requestPermission(final String perm, final int code, String failInfo){
        if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) { // 没有授权，申请授权

            if (shouldShowRequestPermissionRationale(perm)) {
                // 返回值：
                // 如果应用之前请求过此权限但用户拒绝过此请求，这个方法将返回 true。
                // 如果应用第一次请求权限或 用户在过去拒绝了权限请求，并在权限请求系统对话框中选择了 Don't ask again 选项，此方法将返回 false。
                final String f_perm=perm;
                final int f_code=code;
                AlertDialog.Builder dialog=new AlertDialog.Builder(this);
                // Re-requests with the same code so the answer arrives in
                // onRequestPermissionsResult.
                dialog.setPositiveButton("前往开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 请求权限
                        requestPermissions(new String[]{f_perm},f_code);
                    }
                });
                // Declining only closes the dialog; nothing is loaded and the list stays empty.
                dialog.setNegativeButton("不予开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                dialog.setTitle("需要授权");
                dialog.setMessage(failInfo);
                dialog.create().show();
            } else { // 没有权限，提示用户
                 Toast.makeText(getApplicationContext(),"未授权使用读取通讯录权限",Toast.LENGTH_LONG).show();
                 // When the user has chosen not to be asked again, the system denies this request
                 // without showing a dialog, so the toast is the only feedback.
                 requestPermissions(new String[]{perm},code);
            }
        } else {
            // 已经拥有该权限，则继续FUNC
            startFunc();
        }
    }

    /**
     * 权限获取回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only REQUEST_CODE_ASK_CONTACT is handled; an empty result array (request cancelled) or a
        // denial leaves the list empty, and the user can then only cancel.
        switch (requestCode) {
            case REQUEST_CODE_ASK_CONTACT:
            {
                // 如果请求被取消，那么结果数组为空
                if (grantResults.length == 0
                        || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // 授权被拒绝或请求被取消，不继续
                } else {
                    // 权限被授权，则FUNC
                    startFunc();
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {

        switch(keyCode)      //覆盖back按钮，关闭页面
        {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the key, so the default back handling does not also
                // finish the activity.
                closeMe();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared exit for the back key and the Cancel button. It unregisters recSent and recDelivered
     * when set and always reports RESULT_OK, whether or not anything was sent.
     */
    public void closeMe(){
        if (recSent!=null) unregisterReceiver(recSent);
        if (recDelivered!=null) unregisterReceiver(recDelivered);
        setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Builds the title bar, the two buttons and the scroll area in code on top of mainLayout, with
     * sizes scaled from the pixel height of the text size.
     */
    private void createContent(){
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        //尺寸均按字号的倍数计算
        float largeTxtSize=14;
        final float bigTxtSize=20;
        // Example: if sp2px returns 36 for 12sp, the icon is 36*8/3 = 96 px and every margin is 18
        // px; if 20sp gives 60, the title bar is 180 px tall.
        final int normalHeight=baseFunc.sp2px(getApplicationContext(),normalTxtSize);//1倍字号
        int bigHeight=baseFunc.sp2px(getApplicationContext(),bigTxtSize);//为保证显示效果，title字体深度为大字号
        final int titleHeight=bigHeight*3;//标题高度为大字号的3倍
        normalIconHeight=normalHeight*8/3;//头像长宽
        hMargin=normalHeight/2;//所有margin

        //title
        TextView tvTitle = new TextView(this);
        // The title needs an id because the scroll area is placed BELOW it.
        tvTitle.setId(R.id.InviteActivityTitle);
        tvTitle.setText("邀请团员");
        tvTitle.setTextSize(bigTxtSize);
        tvTitle.setIncludeFontPadding(false);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lptitle = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,titleHeight);
        lptitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        lptitle.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        mainLayout.addView(tvTitle, lptitle);

        //关闭按钮
        Button btnBack = new Button(this);
        btnBack.setText("取消");
        btnBack.setTextSize(largeTxtSize);
        btnBack.setIncludeFontPadding(false);
        btnBack.setOnClickListener(clickClose);
        RelativeLayout.LayoutParams lpback = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpback.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lpback.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The buttons are added after the full-width title, so they are drawn above it in the same
        // top band and still receive taps.
        mainLayout.addView(btnBack, lpback);

        //发送
        Button btnSend = new Button(this);
        btnSend.setText("发送");
        btnSend.setTextSize(largeTxtSize);
        btnSend.setIncludeFontPadding(false);
        btnSend.setOnClickListener(clickSend);
        RelativeLayout.LayoutParams lpsend = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpsend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lpsend.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mainLayout.addView(btnSend, lpsend);

        scrollList=new ScrollView(this);
        scrollList.setVerticalScrollBarEnabled(true);
        scrollList.setBackgroundColor(Color.LTGRAY);

        layList=new LinearLayout(this);
        layList.setOrientation(LinearLayout.VERTICAL);
        layList.setGravity(Gravity.START|Gravity.TOP);

        scrollList.addView(layList,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //布置中部
        RelativeLayout.LayoutParams lpscCenterList=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed below the title and stretched to the parent bottom, the list fills the rest of
        // the screen.
        lpscCenterList.addRule(RelativeLayout.BELOW,tvTitle.getId());
        lpscCenterList.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        mainLayout.addView(scrollList,lpscCenterList);

        //数据
        refreshList();
    }

    /**
     * Clears the rows and allRB before rebuilding, so checkboxes from an earlier build can never
     * be counted as selected.
     */
    private void refreshList(){
        layList.removeAllViews();
        allRB.clear();

        // With no contacts nothing is added and the list stays empty.
        final int count=mobileInf.contacts.size();
        if (count >= 1) {
            // These layout params are shared by every row built in the loop below.
            LinearLayout.LayoutParams lpcheck =new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpcheck.leftMargin=hMargin;
            lpcheck.rightMargin=hMargin;
            lpcheck.topMargin=hMargin;
            lpcheck.bottomMargin=hMargin;
            LinearLayout.LayoutParams lpicon =new LinearLayout.LayoutParams(
                    normalIconHeight, normalIconHeight);
            lpicon.leftMargin=hMargin;
            lpicon.rightMargin=hMargin;
            lpicon.topMargin=hMargin;
            lpicon.bottomMargin=hMargin;
            LinearLayout.LayoutParams lprow = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lprow.topMargin=1;
            LinearLayout.LayoutParams lpname = new LinearLayout.LayoutParams(
                    screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpname.leftMargin=hMargin;
            lpname.rightMargin=hMargin;
            LinearLayout.LayoutParams lpmobile = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpmobile.leftMargin=hMargin;
            // i indexes mobileInf.contacts directly, so skipped rows leave gaps in the allRB keys.
            for (int i=0;i<count;i++) {
                //已邀请的，不再展示
                if (alreadyInvite(mobileInf.contacts.get(i).mobile)) continue;
                //各行
                LinearLayout layRow = new LinearLayout(this);
                layRow.setBackgroundColor(Color.WHITE);
                layRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                //checkbox
                CheckBox rbSel = new CheckBox(this);
                // The key is i+1. Example: with three contacts where index 1 is already invited,
                // allRB holds keys 1 and 3.
                rbSel.setTag(i + 1);
                allRB.put(i + 1, rbSel);
                layRow.addView(rbSel,lpcheck);

                //photo
                ImageView ivphoto = new ImageView(this);
                // SIM entries and contacts without a photo have a null bitmap and show an empty
                // icon slot.
                ivphoto.setImageBitmap(mobileInf.contacts.get(i).photo);
                layRow.addView(ivphoto,lpicon);

                // name部分
                TextView tvname = new TextView(this);
                tvname.setText(mobileInf.contacts.get(i).username);
                tvname.setTextSize(normalTxtSize);
                tvname.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                //可以多行
                tvname.setIncludeFontPadding(false);
                layRow.addView(tvname,lpname);

                //mobile
                TextView tvmobile = new TextView(this);
                tvmobile.setText(mobileInf.contacts.get(i).mobile);
                tvmobile.setTextSize(normalTxtSize);
                tvmobile.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                //可以多行
                tvmobile.setIncludeFontPadding(false);
                layRow.addView(tvmobile,lpmobile);

                //当前组件加入layout
                layList.addView(layRow,lprow);
            }
            scrollList.invalidate();
        }
    }

    /**
     * Runs on the UI thread after loading: it redraws the list from the loaded data and closes the
     * progress dialog.
     */
    private Runnable afterGetInfo=new Runnable() {
        @Override
        public void run() {
            refreshList();
            pd.dismiss();
        }
    };

    public OnClickListener clickClose=new OnClickListener() {

        @Override
        public void onClick(View v) {
            closeMe();

        }
    };

    public OnClickListener clickSend=new OnClickListener() {

        @Override
        public void onClick(View v) {
            startSendSMS();

        }
    };

    /**
     * Turns the checked rows into one recipient string, opens the SMS app with it, then records
     * the invites on a separate thread.
     */
    private void startSendSMS() {
        //最终选中的index，对应mobileInfo.contacts
        final int count=allRB.size();
        if (count>=1) {
            ArrayList<Integer> idxs=new ArrayList<Integer>();

            // HashMap iteration does not follow key order, so recipients may come out in any
            // order.
            Iterator<Entry<Integer, CheckBox>> iter = allRB.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<Integer, CheckBox> entry = iter.next();
                Integer key = entry.getKey();
                CheckBox rb = entry.getValue();
                if (rb.isChecked()){
                    idxs.add(key);
                }
            }

            String numbers="";
            int which=-1;
            for (int i=0;i<idxs.size();i++){
                // Undoes the +1 from refreshList to get back the contact index; the range check
                // drops keys that no longer fit the contacts list.
                which=idxs.get(i)-1;
                if (which>-1&&which<mobileInf.contacts.size())
                    numbers+=mobileInf.contacts.get(which).mobile+";";
            }

            // The string is non-empty only when at least one number was added. Example: "A;B;"
            // becomes "A;B" after the trailing separator is cut.
            if (numbers.length()>1){
                numbers=numbers.substring(0,numbers.length()-1);//去掉最后一个;
                // doInvite starts as soon as the SMS app is opened, whether or not the user
                // actually sends the message there.
                openSmsSender(numbers,smsBody);//body已经是公共变量，需要时可修改内容
                Thread tAll=new Thread(){
                    @Override
                    public void run() {
                        doInvite();
                    }

                };
                tAll.start();

            }
        }
    }

    /**
     * Opens the system messaging app through an smsto: URI holding the semicolon-separated
     * numbers, with the sms_body extra prefilling the text.
     */
    private void openSmsSender(String phoneNum,
                                      String smsContent) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
        intent.putExtra("sms_body", smsContent);
        startActivity(intent);
    }

    /**
     * Field initialisers run before onCreate, so this is ready when onCreate and createContent
     * call it.
     */
    private BaseFunc baseFunc=new BaseFunc();

    //获取已经邀请过的用户
    private void GetInviteLog(){
        // Rebuilds hasInvited from the server. It sends {"leadermobile": ...} and reads a reply
        // with success, total and one object per invite under the keys "1" to total.
        hasInvited.clear();
        JSONObject result;
        JSONObject obj;
        String pObjStr="";
        JSONObject pObj=new JSONObject();
        InviteInfo newii;
        try {
            //parameter json
            pObj.put("leadermobile", leadermobile);
            pObjStr=pObj.toString();

            String addr=svrAddr;
            if (isTest) addr=svrAddrSit;
            // A null result leaves hasInvited empty, so every contact is shown.
            result = baseFunc.openURLConn(addr + "invitelog", pObjStr);

            if (result!=null) {
                int suc = result.getInt("success");
                if (suc > 0) {
                    long count = result.getLong("total");
                    if (count > 0) {
                        obj = new JSONObject();
                        // Keys are one-based strings, for example total 2 gives "1" and "2". A
                        // missing key throws and ends parsing, while entries added so far stay in
                        // the list.
                        for (long i = 1; i <= count; i++) {
                            obj = result.getJSONObject(String.valueOf(i));
                            newii = new InviteInfo();
                            newii.uname = baseFunc.getJsonString(obj, "uname");
                            newii.umobile = baseFunc.getJsonString(obj, "umobile");
                            newii.utime = baseFunc.getJsonLong(obj, "utime");
                            // The server's usuc integer is true only when it is greater than zero.
                            newii.usuc = baseFunc.getJsonInt(obj, "usuc")>0;
                            hasInvited.add(newii);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //判断当前手机号是否已经邀请过
    private boolean alreadyInvite(String mobile){
        // Exact string match against umobile; because contact numbers are stripped to digits by
        // MobileInfo, a stored number only matches when it is in that same digit-only form.
        int count=hasInvited.size();
        if (count>=1){
            for (int i=0;i<count;i++){
                if (mobile.equals(hasInvited.get(i).umobile)){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    //向服务器提交添加
    private boolean doInvite(){

        // Runs on a worker thread. It rebuilds the same selection as startSendSMS and returns true
        // only when the server replies with success greater than zero.
        boolean rvalue=false;

        final int count1=allRB.size();
        if (count1<1) {
            rvalue=false;
        }else {
            ArrayList<Integer> idxs=new ArrayList<Integer>();

            Iterator<Entry<Integer, CheckBox>> iter = allRB.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<Integer, CheckBox> entry = iter.next();
                Integer key = entry.getKey();
                CheckBox rb = entry.getValue();
                if (rb.isChecked()){
                    idxs.add(key);
                }
            }
            //已选好团员，下面构造提交

            ArrayList<SelUserInfo> sels=new ArrayList<SelUserInfo>();
            int which=-1;
            for (int i=0;i<idxs.size();i++){
                // The same key-minus-one mapping back to contact indexes as in startSendSMS.
                which=idxs.get(i)-1;
                if (which>-1&&which<mobileInf.contacts.size()) {
                    SelUserInfo ci = new SelUserInfo();
                    ci.username = mobileInf.contacts.get(which).username;
                    ci.mobile = mobileInf.contacts.get(which).mobile;
                    sels.add(ci);
                }
            }

            final int count=sels.size();
            // When no selected key maps to a contact, it returns false without any request.
            if (count<1) {
                rvalue=false;
            }else{
                JSONObject result;
                String pObjStr="";
                JSONObject pObj,pObjTmp;

                try {
                    //parameter json
                    pObj=new JSONObject();
                    // The payload mirrors the invitelog reply format: total gives the count, and
                    // the entries sit under the keys "1" to total.
                    pObj.put("total", count);
                    pObj.put("leadermobile", leadermobile);

                    if (count>0) {
                        for (int i = 0; i < count; i++) {
                            pObjTmp = new JSONObject();
                            pObjTmp.put("uname", sels.get(i).username);
                            pObjTmp.put("umobile", sels.get(i).mobile);
                            // Example: two selections give
                            // {"total":2,"leadermobile":...,"1":{uname,umobile},"2":{uname,umobile}}.
                            pObj.put(String.valueOf(i + 1), pObjTmp);
                        }
                    }

                    pObjStr=pObj.toString();
                    String addr=svrAddr;
                    if (isTest) addr=svrAddrSit;
                    result=baseFunc.openURLConn(addr +"inviteusers", pObjStr);
                    if (result!=null){
                        int suc=result.getInt("success");
                        // Any exception during building or sending is caught here and leaves
                        // rvalue false.
                        if (suc>0){
                            rvalue=true;
                        }
                    }else{
                        rvalue=false;
                    }
                } catch(Exception e) {
                }
            }
        }

        return rvalue;
    }

}
