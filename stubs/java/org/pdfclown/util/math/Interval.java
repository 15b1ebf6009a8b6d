// Stands in for PDF Clown's interval.
package org.pdfclown.util.math;

public class Interval<T> {
	final T low, high;

	public Interval(T low, T high) {
		this.low = low;
		this.high = high;
	}

	public T getLow() {
		return low;
	}

	public T getHigh() {
		return high;
	}
}
