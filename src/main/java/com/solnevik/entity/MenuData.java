/*
 * Holds one popup menu row's label and icon drawable. It does not implement Serializable, so
 * unlike most entities here it cannot be placed in a Bundle as a Serializable.
 */
package com.solnevik.entity;

import android.graphics.drawable.Drawable;

/**
 * 弹出菜单的一行：名称与图标
 */
public class MenuData {

	private String menuName;
	private Drawable menuPic;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public Drawable getMenuPic() {
		return menuPic;
	}

	public void setMenuPic(Drawable menuPic) {
		this.menuPic = menuPic;
	}
}
