/*
 * Singleton that relays payment results to listeners: setPayResults adds one, getPayResults calls
 * each in insertion order with the error code and payment index, and cancel removes them all.
 */
package com.galdavik.mychild.wxapi;

import java.util.ArrayList;
import java.util.List;

public class PayInterface {

	private List<PayResults> payResultsList = new ArrayList<>();
	
	private static PayInterface payInterface;
	
	public static PayInterface getInstance(){
		if (payInterface == null) {
			synchronized (PayInterface.class) {
				// Rechecked under the lock so that two threads which both passed the first check
				// create only one instance.
				if (payInterface == null) {
					payInterface = new PayInterface();
				}
			}
		}
		return payInterface;
	}
	
	public void setPayResults(PayResults payResults){
		// Adding the same listener twice makes it receive each result twice.
		payResultsList.add(payResults);
	}
	
	public void getPayResults(int errCode, int payIndex){
		for (PayResults payResults : payResultsList) {
			payResults.onResults(errCode, payIndex);
		}
	}
	
	public void cancel(){
		payResultsList.clear();
	}
	
	public static interface PayResults{
		void onResults(int errCode, int payIndex);
	}
	
}
