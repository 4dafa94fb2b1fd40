/*
 * Holds the front-side ID fields, which ICCardUtil.recognizeCard writes directly through
 * package-private fields. Outside the package they are read-only, except regtimeString.
 */
package com.pelrofen.icrecog.sdk;

import java.io.Serializable;

public class FrontIDCardEntity implements Serializable {
    String name; // 名字
    String sex; // 性别
    String birthday; // 出生日期
    String idnumber; // 身份证号码
    String nation; // 民族
    String address; // 地址
    /**
     * Path of head.jpg in the work directory, set only when a portrait was requested and written;
     * otherwise null.
     */
    String head;//照片路径
    String trimCard;// 图片路径
    //识别耗时
    private String regtimeString;

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHead() {
        return head;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public String getName() {
        return name;
    }

    public String getNation() {
        return nation;
    }

    public String getRegtimeString() {
        return regtimeString;
    }

    public String getSex() {
        return sex;
    }
    public String getTrimCard() {
        return trimCard;
    }

    public void setRegtimeString(String regtimeString) {
        this.regtimeString = regtimeString;
    }
}
