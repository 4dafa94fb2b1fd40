package com.fenvavia.xinshoushu.beans;

/**
 * A data slot of a business (10–19, 50–59 attachments, 300–399): text set by setData and sent in
 * the upload datagram. name is used in the message when a necessary slot is empty.
 */
public class DataObj {
    public int data_type;
    public String mData;
    public boolean nessesary;
    public String name;

    private DataObj() {
    }

    public DataObj(int data_type) {
        this.data_type = data_type;
        this.name = "data " + data_type;
    }
}
