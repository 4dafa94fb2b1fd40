/*
 * Gathers phone contacts for the invite screen. getAllInfo reads the device contacts, appends SIM
 * entries not already present by name and number, strips non-digits from every number, then sorts
 * by a pinyin key. The result sits in the public contacts list, and the activity selects by index
 * into it, so the order left by sortContact defines those indexes. ContactInfo is an inner class
 * so that getPhoto can use the outer resolver.
 */
package com.synovik.stepcount.invite;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class MobileInfo {

    /**
     * Empty until getAllInfo runs; each getAllInfo call rebuilds it because getContactInfo clears
     * it first.
     */
    public ArrayList<ContactInfo> contacts;

    private Context _context;
    private ContentResolver resolver;

    private String TAG = "INVITE";

    // 联系人的Uri
    private static final Uri PHONES_CONTRACT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    // 联系人显示名称
    private static final String PHONES_DISPLAY_NAME = ContactsContract.PhoneLookup.DISPLAY_NAME;
    // 电话号码
    private static final String PHONES_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
    // 头像ID
    private static final String PHONES_PHOTO_ID = ContactsContract.CommonDataKinds.Photo.PHOTO_ID;
    // 联系人的ID
    private static final String PHONES_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;

    /**
     * The column order here must match the *_INDEX constants below, which the cursor reads by
     * position.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            PHONES_DISPLAY_NAME, PHONES_NUMBER, PHONES_PHOTO_ID, PHONES_CONTACT_ID };

    /** 联系人显示名称 **/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    /** 电话号码 **/
    private static final int PHONES_NUMBER_INDEX = 1;

    /** 头像ID **/
    private static final int PHONES_PHOTO_ID_INDEX = 2;

    /** 联系人的ID **/
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    // 构造函数
    public MobileInfo(Context context) {
        // Only keeps the resolver and an empty list; no query runs until getAllInfo.
        _context = context;

        resolver = _context.getContentResolver();

        contacts=new ArrayList<ContactInfo>();
    }

    //取得通讯录信息
    private void getContactInfo() {
        // Cleared first so repeated loads do not accumulate entries.
        contacts.clear();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(PHONES_CONTRACT_URI, PHONES_PROJECTION, null, null, null);

        // A null cursor leaves the list empty. Each phone-number row becomes its own entry, so a
        // contact with two numbers appears twice.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                ContactInfo person = new ContactInfo();

                //得到user id
                person.userid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                //得到手机号码
                person.mobile = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //得到联系人头像ID
                person.photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                //得到联系人名称
                person.username = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //根据联系人ID取头像Bitmap
                person.getPhoto();
                //获取拼音
                person.pinyin=getPinYin(person.username);

                contacts.add(person);
            }
            phoneCursor.close();
        }
    }

    //取得SIM信息
    private void getSIMInfo() {
        // Queries the SIM phonebook with the same projection but reads only name and number, so
        // userid and photoid stay -1 and no photo is loaded.
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                //得到手机号码
                ContactInfo person = new ContactInfo();
                person.mobile = phoneCursor.getString(PHONES_NUMBER_INDEX);

                //得到联系人名称
                person.username = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                //获取拼音
                person.pinyin=getPinYin(person.username);

                //避免重复
                if (findContact(person.username,person.mobile)<0) contacts.add(person);
            }
            phoneCursor.close();
        }
    }

    //是否存在相同名字+手机号
    private int findContact(String username,String mobile){
        // Linear scan that returns the first index matching both name and number, or -1. It
        // compares raw numbers because getAllInfo strips digits only afterwards.
        int count=contacts.size();
        if (count>=1){
            for (int i=0;i<count;i++){
                if ((contacts.get(i).username.equals(username))
                        &&(contacts.get(i).mobile.equals(mobile))) return i;
            }
            return -1;
        }else{
            return -1;
        }
    }

    //规范手机号 去除所有非数字
    public void dealMobileNumber(){
        int count=contacts.size();
        if (count>=1){
            // Removes every character that is not an ASCII digit. Example: "(010) 555-12" becomes
            // "01055512".
            String regEx="[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m;

            for (int i=0;i<count;i++){
                m = p.matcher(contacts.get(i).mobile);
                contacts.get(i).mobile=m.replaceAll("").trim();
            }
        }
    }

    //获取姓名拼音
    public String getPinYin(String inputString) {
        // Lowercase pinyin with no tone marks, and ü written as v.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (int i = 0; i < input.length; i++) {
                // Each character in U+4E00 to U+9FA5 is replaced by its first pinyin reading, for
                // example 张 gives "zhang"; other characters are kept as they are.
                if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    output += temp[0];
                }else{
                    // An uppercase letter is appended and the whole output is then lowercased, so
                    // "AB" gives "ab".
                    if (input[i]>='A'&&input[i]<='Z') {
                        output += Character.toString(input[i]);
                        output = output.toLowerCase(Locale.CHINESE);
                    } else {
                        output += Character.toString(input[i]);
                    }
                }
            }
        } catch (Exception e) {

        }
        // If conversion throws part way, the pinyin built up to that point is returned.
        return output;
    }

    //按拼音排序
    public void sortContact(){
        // Exchange sort by pinyin with String.compareTo, which orders by UTF-16 code units.
        // Example: keys "wang", "li", "zhang" end up as "li", "wang", "zhang".
        int count=contacts.size();
        if (count>=2){
            ContactInfo citmp=new ContactInfo();
            int flag=0;
            for (int i=0;i<count-1;i++){
                for (int j=i+1;j<count;j++){
                    flag=contacts.get(i).pinyin.compareTo(contacts.get(j).pinyin);
                    if (flag>0) {
                        // Swaps the two entries through citmp by copying fields, so the
                        // ContactInfo objects stay in place while their contents move.
                        citmp.copyFrom(contacts.get(i));
                        contacts.get(i).copyFrom(contacts.get(j));
                        contacts.get(j).copyFrom(citmp);
                    }
                }
            }
        }
    }

    /**
     * Per-contact record; its fields are package-private so InviteActivity reads them directly.
     */
    public class ContactInfo{
        long userid=-1;
        String mobile;
        String username;
        String pinyin;
        long photoid=-1;
        Bitmap photo=null;

        public void getPhoto(){
            // Only contacts with a photo id try to load a picture; others keep photo null.
            if (photoid>0){
                //根据userid取bitmap
                Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userid);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                photo= BitmapFactory.decodeStream(input);
            }
        }

        /**
         * Copies every field; the photo goes through Bitmap.createBitmap and stays null when the
         * source has none.
         */
        public void copyFrom(ContactInfo other){
            userid=other.userid;
            mobile=other.mobile;
            username=other.username;
            pinyin=other.pinyin;
            photoid=other.photoid;
            photo=null;
            if (other.photo!=null) photo=Bitmap.createBitmap(other.photo);
        }

    }

    /**
     * Order matters: the SIM merge needs the device entries already loaded to skip duplicates, and
     * sorting runs last so the final indexes match what the activity shows.
     */
    public void getAllInfo(){
        getContactInfo();
        getSIMInfo();

        dealMobileNumber();//去除所有非数字
        sortContact();//按拼音排序
    }

}
