// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
// No line is opened: each request is answered from its own fields and from the approved
// transactions of this process since the last batch close.
package com.pax.poslink;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PosLink {
    static final String[] EDC_TYPES = {"ALL", "CREDIT", "DEBIT", "CHECK", "EBT", "GIFT", "LOYALTY", "CASH"};
    static final String[] PAYMENT_TYPES = {"ALL", "SALE", "RETURN"};
    static final String[] BATCH_TYPES = {"BATCHCLOSE"};
    static final String[] REPORT_TYPES = {"LOCALTOTALREPORT", "LOCALDETAILREPORT"};
    static final String[] CARD_TYPES = {"ALL"};
    private static final String OK = "000000", ERROR = "100001";

    private static final class Txn {
        int tender, type;
        long cents;
        String ref, auth, time, ecrRef, clerk;
    }

    private static final List<Txn> batch = new ArrayList<>();
    private static int lastRef = 0, batchNum = 1;

    public String appDataFolder;
    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;
    public BatchRequest BatchRequest;
    public BatchResponse BatchResponse;
    public ReportRequest ReportRequest;
    public ReportResponse ReportResponse;

    public PosLink(Context context, Class<?> cls) {
    }

    static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return i;
        return -1;
    }

    public void SetCommSetting(CommSetting setting) {
        // nothing to connect to
    }

    // The stand-in never waits for card, PIN or signature, so there is no status to report.
    public int GetReportedStatus() {
        return -1;
    }

    // Requests are answered at once; nothing is ever in flight to cancel.
    public void CancelTrans() {
    }

    public ProcessTransResult ProcessTrans() {
        synchronized (batch) {
            if (PaymentRequest != null) PaymentResponse = pay(PaymentRequest);
            else if (BatchRequest != null) BatchResponse = close(BatchRequest);
            else ReportResponse = report(ReportRequest);
        }
        return new ProcessTransResult();
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    private static PaymentResponse pay(PaymentRequest r) {
        PaymentResponse p = new PaymentResponse();
        p.RequestedAmount = r.Amount;
        p.ResultCode = ERROR;
        if (r.TransType < 1 || r.TenderType < 1) p.ResultTxt = "UNSUPPORTED TRANS OR TENDER TYPE";
        else if (!r.Amount.matches("0*[1-9][0-9]{0,8}")) p.ResultTxt = "INVALID AMOUNT";
        else {
            Txn t = new Txn();
            t.tender = r.TenderType;
            t.type = r.TransType;
            t.cents = Long.parseLong(r.Amount);
            t.ref = String.valueOf(++lastRef);
            t.auth = String.format(Locale.US, "%06d", lastRef);
            t.time = now();
            t.ecrRef = r.ECRRefNum;
            t.clerk = r.ClerkID;
            batch.add(t);
            p.ResultCode = OK;
            p.ResultTxt = "APPROVED";
            p.ApprovedAmount = String.valueOf(t.cents);
            p.RefNum = t.ref;
            p.AuthCode = t.auth;
            p.Timestamp = t.time;
        }
        p.Message = p.ResultTxt;
        return p;
    }

    // [0][edc] counts, [1][edc] amounts in cents; a return takes its amount off.
    private static long[][] totals(List<Txn> txns) {
        long[][] tot = new long[2][EDC_TYPES.length];
        for (Txn t : txns) {
            tot[0][t.tender]++;
            tot[1][t.tender] += t.type == 2 ? -t.cents : t.cents;
        }
        return tot;
    }

    private static BatchResponse close(BatchRequest r) {
        BatchResponse b = new BatchResponse();
        b.ResultCode = ERROR;
        b.ResultTxt = b.Message = "UNSUPPORTED TRANS OR EDC TYPE";
        if (r.TransType < 0 || r.EDCType < 0) return b;
        List<Txn> closed = new ArrayList<>();
        for (Txn t : batch) if (r.EDCType == 0 || t.tender == r.EDCType) closed.add(t);
        long[][] tot = totals(closed);
        batch.removeAll(closed);
        b.CreditCount = String.valueOf(tot[0][1]);
        b.CreditAmount = String.valueOf(tot[1][1]);
        b.DebitCount = String.valueOf(tot[0][2]);
        b.DebitAmount = String.valueOf(tot[1][2]);
        b.EBTCount = String.valueOf(tot[0][4]);
        b.EBTAmount = String.valueOf(tot[1][4]);
        b.GiftCount = String.valueOf(tot[0][5]);
        b.GiftAmount = String.valueOf(tot[1][5]);
        b.LoyaltyCount = String.valueOf(tot[0][6]);
        b.LoyaltyAmount = String.valueOf(tot[1][6]);
        b.CashCount = String.valueOf(tot[0][7]);
        b.CashAmount = String.valueOf(tot[1][7]);
        b.BatchNum = String.valueOf(batchNum++);
        b.Timestamp = now();
        b.ResultCode = OK;
        b.ResultTxt = b.Message = "BATCH CLOSED";
        return b;
    }

    private static ReportResponse report(ReportRequest r) {
        ReportResponse p = new ReportResponse();
        p.ResultCode = ERROR;
        p.ResultTxt = p.Message = "UNSUPPORTED REPORT, EDC, CARD OR PAYMENT TYPE";
        if (r.TransType < 0 || r.EDCType < 0 || r.CardType < 0 || r.PaymentType < 0) return p;
        List<Txn> found = new ArrayList<>();
        for (Txn t : batch)
            if ((r.EDCType == 0 || t.tender == r.EDCType) && (r.PaymentType == 0 || t.type == r.PaymentType)
                    && (r.RefNum.isEmpty() || r.RefNum.equals(t.ref)) && (r.AuthCode.isEmpty() || r.AuthCode.equals(t.auth))
                    && (r.ECRRefNum.isEmpty() || r.ECRRefNum.equals(t.ecrRef))) found.add(t);
        p.ReportType = REPORT_TYPES[r.TransType];
        p.EDCType = EDC_TYPES[r.EDCType];
        p.TotalRecord = String.valueOf(found.size());
        p.BatchNum = String.valueOf(batchNum);
        if (r.TransType == 0) {
            long[][] tot = totals(found);
            p.CreditCount = String.valueOf(tot[0][1]);
            p.CreditAmount = String.valueOf(tot[1][1]);
            p.DebitCount = String.valueOf(tot[0][2]);
            p.DebitAmount = String.valueOf(tot[1][2]);
            p.CHECKCount = String.valueOf(tot[0][3]);
            p.CHECKAmount = String.valueOf(tot[1][3]);
            p.EBTCount = String.valueOf(tot[0][4]);
            p.EBTAmount = String.valueOf(tot[1][4]);
            p.GiftCount = String.valueOf(tot[0][5]);
            p.GiftAmount = String.valueOf(tot[1][5]);
            p.LoyaltyCount = String.valueOf(tot[0][6]);
            p.LoyaltyAmount = String.valueOf(tot[1][6]);
            p.CashCount = String.valueOf(tot[0][7]);
            p.CashAmount = String.valueOf(tot[1][7]);
            p.Timestamp = now();
        } else {
            int n = r.RecordNum.matches("[0-9]{1,9}") ? Integer.parseInt(r.RecordNum) : r.RecordNum.isEmpty() ? 0 : -1;
            if (n < 0 || n >= found.size()) {
                p.ResultTxt = p.Message = "RECORD NOT FOUND";
                return p;
            }
            Txn t = found.get(n);
            p.RecordNumber = String.valueOf(n);
            p.EDCType = EDC_TYPES[t.tender];
            p.PaymentType = PAYMENT_TYPES[t.type];
            p.ApprovedAmount = String.valueOf(t.cents);
            p.RefNum = t.ref;
            p.AuthCode = t.auth;
            p.ECRRefNum = t.ecrRef;
            p.ClerkID = t.clerk;
            p.Timestamp = t.time;
        }
        p.ResultCode = OK;
        p.ResultTxt = p.Message = "OK";
        return p;
    }
}
