/*
 * Holds the values for one transfer, passed from TransferActivity to TransferPopWindow, with the
 * amount as a string in bits.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

public class TransferParams {

    public String btcAddr;
    public String amount;
    public String transferUuid;
    public String note;
    public String requestId;

    public TransferParams(String btcAddr, String amountBits, String transferUuid, String note, String requestId) {
        this.btcAddr = btcAddr;
        this.amount = amountBits;
        this.transferUuid = transferUuid;
        this.note = note;
        this.requestId = requestId;
    }
}
