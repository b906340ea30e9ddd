/*
 * Pairs an id with an int array, which stays null until set.
 */
package com.ixsara.risingcity.datainfo;

public class Enemy_ZhenXingModelInfo {
	public int id = 0;
	public int matrix[] = null;
	// 阵型
}
