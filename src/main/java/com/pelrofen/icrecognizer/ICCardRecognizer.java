/*
 * Exposes a native card-recognition library to Java and defines the codes it works with: card
 * types, item types, result codes and string keys. The static block loads the library "icrecog".
 * The init methods load a template, the recognize methods read an image from a byte array or a
 * file path into a ResultCard, and destroy frees the template. Results arrive as ResultItems, each
 * with a type code, text and position array. ResultCard's helpers work on that item array: they
 * enlarge address areas, look up positions by type or by text, and sort items from top to bottom,
 * then left to right.
 */
package com.pelrofen.icrecognizer;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ICCardRecognizer {
    static {
        // Loading in a static initializer links the native methods before any of them can be
        // called; if the library cannot be found, initializing this class fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("icrecog");
    }

    public static final String ID_PREFERENCE_NAME = "id_card_preference";
    
    public static final String KEY_SAVE_NUMBER = "id_number";// 身份证号
    public static final String KEY_SAVE_NAME = "name";// 姓名
    public static final String KEY_SAVE_SEX = "sex";// 性别
    public static final String KEY_SAVE_NATION = "nation";// 民族
    public static final String KEY_SAVE_BIRTH = "birth";// 出生年月
    public static final String KEY_SAVE_ADDRESS = "address";// 地址
    public static final String KEY_SAVE_ISSUE_DATA = "issue_data";// 发证机关
    public static final String KEY_SAVE_VALIDITY = "validity";// 有效期限
    public static final String KEY_SAVE_EXPIRE_DATA = "expire_data";// 证件有效期
    public static final String KEY_SAVE_HM_NUMBER = "hm_number";

    public static final String KEY_SAVE_TW_ID_NUMBER = "tw_id_number";// 台湾身份证证号
    public static final String KEY_SAVE_PASSPORT_LINE1 = "passport_line1";// 护照行1
    public static final String KEY_SAVE_PASSPORT_LINE2 = "passport_line2";// 护照行2
    public static final String KEY_SAVE_OFFICIER_NUMBER = "officier_number";// 军官证号
    public static final String KEY_SAVE_POSITION = "position";// 军官职务
    public static final String KEY_SAVE_LEVEL = "level";// 军官级别
    public static final String KEY_SAVE_ARMY_DEPARTMENT = "army_department";// 军队单位
    public static final String KEY_SAVE_AGE = "age";// 年龄
    public static final String KEY_SAVE_JOIN_DATE = "join_date";// 参军时间

    public static final String KEY_SAVE_HU_BIE = "hu_bie";// 户籍所在地类型
    public static final String KEY_SAVE_HU_HAO = "hu_hao";// 户号
    public static final String KEY_SAVE_ENG_NAME = "eng_name";// 英文名
    public static final String KEY_SAVE_DRIVETYPE = "drive_type"; // 驾驶证类型
    public static final String KEY_SAVE_DIAN_MA = "dian_ma";// 点码
    public static final String KEY_SAVE_BIRTHPLACE = "birth_place";// 出生地点
    public static final String KEY_SAVE_ISSUE_PLACE = "issue_place";// 发证地点
    public static final String KEY_SAVE_ISSUE_AUTHORITY = "issue_authority";// 发证民警或机关或驾驶证管理处
    public static final String KEY_SAVE_OCCUPATION = "occupation";// 职业
    public static final String KEY_SAVE_PASSPORT_NATION = "passport_nation";// 护照国籍
    public static final String KEY_SAVE_PASSPORT_NUMBER = "passport_number";// 护照号码
    public static final String KEY_SAVE_MACAU_ID_PORTUGUESE_STRING = "macau_id_portuguese_string";// 澳门身份证的葡萄牙文名字相关
    public static final String KEY_SAVE_PERSONAL_HEIGHT = "personal_height";// 个人身高 单位: 英寸inch
    public static final String KEY_SAVE_FIRST_ISSUE_DATE = "first_issue_date";// 首次领证日期
    public static final String KEY_SAVE_MACAU_ID_BACK_CARD_TYPE = "macau_id_back_card_type";// 澳门身份证背面类别

    public static final String KEY_SAVE_CARD_PICTURE = "card_picture";// 证件照
    public static final String KEY_SAVE_HEAD_PICTURE = "head_picture";// 头像照

    /**
     * Card type codes. They are not declared in numeric order (7 sits between 0 and 3), and 19 and
     * 20 are not used here.
     */
    public static final int CARD_IC_SECOND = 0; // _CARD_IC_SECOND：二代身份证正面
    public static final int CARD_IC_FIRST = 1; // _CARD_IC_FIRST：一代身份证
    public static final int CARD_IC_COVER = 2; // _CARD_IC_COVER：二代身份证反面
    public static final int CARD_IC_SECOND_TEMP = 7;
    public static final int CARD_DRIVER = 3; // 驾驶证
    public static final int CARD_HM_RETURN = 4;
    public static final int CARD_HM_PASS1 = 5;
    public static final int CARD_HM_PASS2 = 6;
    public static final int CARD_TAIWAN_RESIDENT = 8;// 台湾居留证
    public static final int CARD_PASSPORT = 9;// 护照
    public static final int CARD_OTHER = 10;// 未知
    public static final int CARD_TAIWAN_PASS = 11;// 台湾通行证
    public static final int CARD_OFFICIER = 12;// 军官证
    public static final int CARD_SOLDIER = 13;// 士兵证
    public static final int CARD_HUKOUBEN_OWNER = 14;// 户口本的户主
    public static final int CARD_HUKOUBEN_MEMBER = 15;// 户口本的成员
    public static final int CARD_HONGKONG_IC = 16;// 香港身份证
    public static final int CARD_MACAU_IC = 17;// 澳门身份证
    public static final int CARD_MACAU_IC_BACK = 18;// 澳门身份证 背面
    public static final int CARD_CHS_VEHICLE_LICENSE_MAIN = 21;// 大陆新版机动车行驶证 主证
    /**
     * 临时文件处理时出错
     */
    public static final int TEMP_DATA_ERROR = -6;
    /**
     * 证件没有任何内容
     */
    public static final int FIND_NO_TEXT_LINE_IN_CARD = -5;
    /**
     * 16位流水号错误
     */
    public static final int ERROR_SERIAL_NUMBER = -100;
    /**
     * 不是身份证
     */
    public static final int ERROR_NOT_ID_CARD = 100;
    /**
     * 内存分配出错
     */
    public static final int CARD_ERROR_MEMORY_ALLOCATION = -3;
    /**
     * 内存没有对齐
     */
    public static final int CARD_ERROR_MEMORY_ALIGHMENT = -2;
    /**
     * 内存释放出错
     */
    public static final int CARD_ERROR_MEMORY_POINTER = -1;
    /**
     * <B>无法进行图片识别</B>
     */
    public static final int CARD_NOT_RECOGNIZABLE = -4;

    /**
     * Item type codes, compared with ResultItem.pLineType by adjustAddressAreaHeight and
     * getThePos.
     */
    public static final int ITEM_ID_NUMBER = 0;
    public static final int ITEM_NAME = 1;
    public static final int ITEM_SEX = 2;
    public static final int ITEM_PEOPLE = 3;
    public static final int ITEM_BIRTHDAY = 4;
    public static final int ITEM_ADDRESS = 5;
    public static final int ITEM_ISSUE_DATA = 6;
    public static final int ITEM_VALIDITY = 7;
    public static final int ITEM_EXPIRE_DATA = 8;
    public static final int ITEM_HM_NUMBER = 9;
    public static final int ITEM_TW_ID_NUMBER = 10;
    public static final int ITEM_PASSPORT_LINE1 = 11;
    public static final int ITEM_PASSPORT_LINE2 = 12;
    public static final int ITEM_BIRTHPLACE = 13;
    public static final int ITEM_ISSUE_PLACE = 14;
    public static final int ITEM_ISSUE_AUTHORITY = 15;
    public static final int ITEM_OCCUPATION = 16;
    public static final int ITEM_DRIVETYPE = 17;
    public static final int ITEM_LEVEL = 18;
    public static final int ITEM_POSITION = 19;
    public static final int ITEM_ARMY_DEPARTMENT = 20;
    public static final int ITEM_OFFICIER_NUMBER = 21;
    public static final int ITEM_JOIN_DATE = 22;
    public static final int ITEM_AGE = 23;
    public static final int ITEM_HU_BIE = 24;
    public static final int ITEM_NOTE = 25;
    /**
     * ITEM_NOTE and ITEM_HU_HAO share the value 25, so an item of type 25 matches both, and
     * getThePos returns the same item for either one.
     */
    public static final int ITEM_HU_HAO = 25;
    public static final int ITEM_ENG_NAME = 26;
    public static final int ITEM_DIAN_MA = 27;

    public static final int ITEM_PASSPORT_NATION = 28;
    public static final int ITEM_PASSPORT_NUMBER = 29;
    public static final int ITEM_MACAU_ID_PORTUGUESE_STRING = 30;// 澳门身份证的葡萄牙文名字相关 - 澳门身份证背面也会出现这个字符串
    public static final int ITEM_PERSONAL_HEIGHT = 31;// 个人身高 单位: 英寸inch

    public static final int ITEM_FIRST_ISSUE_DATE = 32;// 首次领证日期
    public static final int ITEM_MACAU_ID_BACK_CARD_TYPE = 33;// 澳门身份证背面类别
    public static final int ITEM_MACAU_ID_BACK_LINE1 = 34; // 汉字
    public static final int ITEM_MACAU_ID_BACK_LINE2 = 35; // 英文
    public static final int ITEM_MACAU_ID_BACK_LINE3 = 36; // 葡萄牙文

    /**
     * <b>初始化模版</b> <br >
     * 
     * @param context
     *
     * @param fd
     *            <br />
     *            <br />
     * @param offset
     *            <br />
     * @param length
     *            <br />
     * @param tmpFolder
     *            <br />
     *            <br />
     * @return 0表示成功, 非0表示失败
     */
    public native static int initByFD(Context context, FileDescriptor fd, long offset, long length, String tmpFolder);

    /**
     * <b>初始化模版</b> <br >
     * 
     * @param context
     *            <br />
     *            <br />
     * @param configDirPath
     *            <br />
     *            <br />
     * @param tmpFolder
     *            <br />
     *            <br />
     * @return 0表示成功, 非0表示失败
     */
    public native static int initByTemplatePath(Context context, String configDirPath, String tmpFolder);

    /**
     * <b>释放模版空间</b>
     */
    public native static void destroy();

    /**
     * <b>根据证件图像信息和模版信息进行证件识别</b>
     * 
     * @param cardImageData
     *            图像数据 <br />
     * @param resultCard
     *            <br />
     *            <br />
     * @return 见 {@link #CARD_ERROR_MEMORY_ALLOCATION} <br />
     *         {@link #CARD_ERROR_MEMORY_ALIGHMENT} <br />
     *         {@link #CARD_ERROR_MEMORY_POINTER} <br />
     *         {@link #CARD_NOT_RECOGNIZABLE} <br />
     *         {@link #TEMP_DATA_ERROR} <br />
     *         {@link #ERROR_NOT_ID_CARD} <br />
     *         {@link #FIND_NO_TEXT_LINE_IN_CARD}
     */
    public native static int recognizeCardData(byte[] cardImageData, ResultCard resultCard);

    /**
     * <b>根据证件图像文件信息和模版信息进行证件识别</b>
     * 
     * @param cardImageDataFile
     *            图像文件路径
     * @param resultCard
     *            <br />
     *            <br />
     * @return 见 {@link #CARD_ERROR_MEMORY_ALLOCATION} <br />
     *         {@link #CARD_ERROR_MEMORY_ALIGHMENT} <br />
     *         {@link #CARD_ERROR_MEMORY_POINTER} <br />
     *         {@link #CARD_NOT_RECOGNIZABLE} <br />
     *         {@link #TEMP_DATA_ERROR} <br />
     *         {@link #ERROR_NOT_ID_CARD} <br />
     *         {@link #FIND_NO_TEXT_LINE_IN_CARD}
     */
    public native static int recognizeCardJpg(String cardImageDataFile, ResultCard resultCard);

    public native static int init(String fileName);

    /**
     * Entries of items may be null. Every helper below skips them.
     */
    public static class ResultCard implements Serializable {
        public ResultItem[] items; // 存放的是所有的条目
        public int iLineNum;
        public int cardType;

        public int headWidth;
        public int headHeight;
        public int headLeft;
        public int headTop;
        public int rotAngle;

        @Override
        public String toString() {
            // Arrays.toString prints "null" for a null array and calls each item's own toString.
            return "ResultCard [items=" + Arrays.toString(items) + ", iLineNum=" + iLineNum + ", cardType=" + cardType
                    + ", headWidth=" + headWidth + ", headHeight=" + headHeight + ", headLeft=" + headLeft
                    + ", headTop=" + headTop + ", rotAngle=" + rotAngle + "]";
        }

        /**
         * 把地址条目区域的高度放大为原来的三倍
         */
        public void adjustAddressAreaHeight() {
            // A null or empty item array leaves nothing to change.
            if (isEmptyObjects(items)) {
                return;
            }
            for (int i = 0; i < items.length; i++) {
                ResultItem resultItem = items[i];
                if (resultItem == null) {
                    continue;

                }
                // Every address item is enlarged, not only the first one found.
                if (resultItem.pLineType == ITEM_ADDRESS) {
                    if (isEmptyObjects(resultItem.pLinePos)) {
                        continue;
                    }
                    // Index 3 is used as the area height, so a height of 40 becomes 120. The array
                    // is changed in place, so later getThePos results show the new height, and a
                    // second call multiplies again, making it 9 times the first value. Each
                    // address item needs at least four position values.
                    resultItem.pLinePos[3] = 3 * resultItem.pLinePos[3];

                }
            }
        }

        /**
         * Returns the item's own position array, not a copy, so writes by the caller change the
         * item. The first item of the given type wins, and null means there is no match or no
         * items at all.
         */
        public int[] getThePos(int itemType) {
            if (isEmptyObjects(items)) {
                return null;
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    continue;

                }
                if (items[i].pLineType == itemType) {
                    return items[i].pLinePos;
                }
            }
            return null;
        }

        /**
         * Needs an exact, case-sensitive text match, and the first match wins. Null entries are
         * skipped, as getThePos does.
         */
        public int[] getTheLinePos(String text) {
            // TextUtils.isEmpty covers both null and "", so neither can match an item.
            if (TextUtils.isEmpty(text) || isEmptyObjects(items)) {
                return null;
            }
            for (int i = 0; i < items.length; i++) {
                // Calling equals on the non-null argument means items whose pLineText is null
                // simply fail to match.
                if (items[i] != null && text.equals(items[i].pLineText)) {
                    return items[i].pLinePos;
                }
            }
            return null;
        }

        /**
         * A ResultItem[] passed here becomes the varargs array itself rather than a one-element
         * wrapper, so the length test checks items. A null array arrives as null.
         */
        private boolean isEmptyObjects(Object... objects) {
            return objects == null || objects.length <= 0;
        }

        /**
         * <b>按条目位置对条目排序</b>
         */
        public void sortResultItem() {
            // Null entries are skipped. Every other entry must have at least two position values,
            // because the comparator reads pLinePos[0] and pLinePos[1] of each entry.
            if (items == null || items.length <= 0) {
                return;
            }
            List<ResultItem> resultItems = new ArrayList<ResultItem>();
            for (ResultItem resultItem : items) {
                if (resultItem != null) {
                    resultItems.add(resultItem);
                }
            }
            // Collections.sort is stable, so items at the same position keep the order they had
            // before.
            Collections.sort(resultItems, new CompareValues());
            // The target array has the old length, so toArray fills it and returns it unchanged in
            // length, the skipped null entries moved to its end.
            items = resultItems.toArray(new ResultItem[items.length]);
        }

        /**
         * <b>数据比较,按照先上后左的顺序</b>
         */
        private static final class CompareValues implements Comparator<ResultItem> {

            /**
             * Orders by index 1 (top) ascending, then by index 0 (left) ascending. For example,
             * positions (10,20) and (5,20) have the same top, and 10 > 5 returns 1, so the second
             * one sorts first. Comparing with relational operators rather than subtracting avoids
             * overflow on large coordinates.
             */
            @Override
            public int compare(ResultItem o1, ResultItem o2) {
                int[] pLinePos1 = o1.pLinePos;
                int[] pLinePos2 = o2.pLinePos;
                if (pLinePos1[1] > pLinePos2[1]) {
                    return 1;
                } else if (pLinePos1[1] == pLinePos2[1]) {
                    // 左
                    if (pLinePos1[0] > pLinePos2[0]) {
                        return 1;
                    } else if (pLinePos1[0] < pLinePos2[0]) {
                        return -1;
                    }
                    return 0;
                }
                return -1;
            }
        }

    }


    /**
     * One recognized line: a type code matching the ITEM_ constants, its text, and a position
     * array.
     */
    public static class ResultItem implements Serializable {
        public int pLineType;
        public String pLineTypeString;
        public String pLineText;
        /**
         * Starts as four zeros. The sort reads index 0 as left and index 1 as top, and
         * adjustAddressAreaHeight treats index 3 as height.
         */
        public int[] pLinePos = new int[4];

        @Override
        public String toString() {
            return "ResultItem [pLineType=" + pLineType + ", pLineTypeString=" + pLineTypeString + ", pLineText="
                    + pLineText + ", pLinePos=" + Arrays.toString(pLinePos) + "]";
        }

    }
}
