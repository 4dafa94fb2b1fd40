package com.fenvavia.xinshoushu.beans;

/**
 * Evidence of one signature: its data_type and, when the signature asks for it, the sign time.
 */
public class EvidenceObj {
    public int anySignId;
    public String anySignDate;
}
