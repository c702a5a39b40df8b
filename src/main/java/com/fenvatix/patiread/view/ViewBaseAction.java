/*
 * Contract for views that can show and hide a popup menu.
 */
package com.fenvatix.patiread.view;

public interface ViewBaseAction {
	/**
	 * 显示popupwindow
	 */
	public void showMenu();

	/**
	 * 隐藏popupwindow
	 */
	public void hideMenu();

}
