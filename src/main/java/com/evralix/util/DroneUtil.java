/*
 * Converts between displayed and real distances, and both methods return the input unchanged.
 */
package com.evralix.util;

public class DroneUtil {
	
	//P4P飞机屏显距离转真实距离
	public static int PDFakeDistance2RealDistance(int mFakeDistance){
		return mFakeDistance;
	}
	
	//P4P飞机真实距离转屏显距离
	public static int PDRealDidstance2FakeDistance(int mRealDistance){
		return mRealDistance;
	}

}
