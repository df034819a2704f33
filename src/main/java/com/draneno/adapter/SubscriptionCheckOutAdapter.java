/*
 * Holds parallel lists of subscriptions and their quantities and sums them into a dollar total
 * string, where qty_array element i is the quantity of product_array element i.
 */
package com.draneno.adapter;

import com.draneno.classfile.Subscription;

import java.util.ArrayList;

public class SubscriptionCheckOutAdapter extends MyBaseAdapter {

	ArrayList<Subscription> product_array = new ArrayList<Subscription>();
	ArrayList<Integer> qty_array = new ArrayList<Integer>();

	public interface SubscriptionCheckOutAdapterCallBack {
		public void onSubscriptionCheckOutAdapterCallBack();
	}

	public ArrayList<Subscription> getProductArray() {
		return product_array;
	}

	public ArrayList<Integer> getQtyArray() {
		return qty_array;
	}

	public String getTotalText() {
		double total = 0;
		for (int i = 0; i < product_array.size(); i++) {
			try {
				// qty_array must be at least as long as product_array, or get(i) throws; an
				// unparsable price adds nothing, so quantity 2 at "4.50" plus one bad price gives
				// "$9.00".
				total += qty_array.get(i) * Double.valueOf(product_array.get(i).price);
			} catch (NumberFormatException e) {
			}
		}
		return "$" + String.format("%.2f", total);
	}
}
