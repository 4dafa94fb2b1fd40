/*
 * Holds the back-side ID fields, issuing authority and validity. ICCardUtil fills them directly
 * through package-private fields, and regtimeString is the recognition time in milliseconds, as
 * text.
 */
package com.pelrofen.icrecog.sdk;

import java.io.Serializable;

public class BackIDCardEntity implements Serializable{
    // 签发机关
    String issueauthority;
    // 证件有效期
    String validity;
    /**
     * Absolute path of trim.jpg in the work directory, set whenever a trimmed copy was requested.
     * The next recognition overwrites that file.
     */
    String 	trimCard;
    private String regtimeString;

    public String getIssueauthority() {
        return issueauthority;
    }

    public String getRegtimeString() {
        return regtimeString;
    }

    public String getTrimCard() {
        return trimCard;
    }

    public String getValidity() {
        return validity;
    }

    public void setRegtimeString(String regtimeString) {
        this.regtimeString = regtimeString;
    }
}
