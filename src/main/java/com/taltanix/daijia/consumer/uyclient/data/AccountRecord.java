/*
 * A serializable record of one account ledger entry, made only of public fields with no logic.
 */
package com.taltanix.daijia.consumer.uyclient.data;

import java.io.Serializable;

public class AccountRecord implements Serializable {

    private static final long serialVersionUID = 3443253535366L;
    
    public Long recordId;
    
    /**
     * 账户记录类型
     */
    public int recordType;
    
    /**
     * 账户流动的费用
     */
    public double recordMoney;
    
    /**
     * 账户流水单号
     */
    public String recordFollowNo;
    
    /**
     * 备注信息
     */
    public String recordMemo;
    
    /**
     * 订单编号
     */
    public String recirdOrderNo;
    
    /**
     * 当前账户余额
     */
    public String recordBalance;
    
    /**
     * Boxed Long, so the creation time can be null when the source gave none.
     */
    public Long recordCreated;
    
    public String recordPayType;
}
