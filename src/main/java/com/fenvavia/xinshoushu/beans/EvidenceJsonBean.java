package com.fenvavia.xinshoushu.beans;

import java.util.ArrayList;

/**
 * The evidence list as written into data type 17.
 */
public class EvidenceJsonBean {
    public ArrayList evidence;

    public EvidenceJsonBean(ArrayList evidenceObjs) {
        this.evidence = evidenceObjs;
    }
}
