/*
 * Process-wide registry of payment-result listeners: setPayResults appends listeners,
 * getPayResults passes a code and type to each one in the order added, and cancel removes them
 * all.
 */
package com.galdavik.mychild_tw.wxapi;

import java.util.ArrayList;
import java.util.List;

public class PayInterface {
    private static PayInterface payInterface;
    private List<PayResults> payResultsList;

    public static PayInterface getInstance() {
        if (payInterface == null) {
            synchronized (PayInterface.class) {
                // Checked again under the lock so two racing threads cannot both create an
                // instance.
                if (payInterface == null) {
                    payInterface = new PayInterface();
                }
            }
        }
        return payInterface;
    }

    public PayInterface() {
        payResultsList = new ArrayList<>();
    }

    public interface PayResults{
        void onResults(int code, int type);
    }

    /**
     * Duplicates are kept, so adding one listener twice makes it fire twice.
     */
    public void setPayResults(PayResults payResults) {
        payResultsList.add(payResults);
    }
    public void getPayResults(int code, int type) {
        for (PayResults payResults : payResultsList) {
            payResults.onResults(code, type);
        }
    }

    public void cancel() {
        payResultsList.clear();
    }


}
