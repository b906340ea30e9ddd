/*
 * Single-method callback that receives one string argument when notified.
 */
package com.ixsara.risingcity.view;

/**
 * @description 动画播放完监听
 */
public interface RotateListener {	
	public void showEndRotate(String strrid);
}
