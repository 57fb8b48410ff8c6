/*
 * Holds one entry of the server-configured bottom menu: a label, link, normal and selected image
 * URLs, and a menu type. All values are plain strings kept as given; it implements Serializable,
 * so it can be placed in a Bundle.
 */
package com.solnevik.entity;

import java.io.Serializable;

/**
 * 服务器配置的底部菜单中的一项
 */
public class TabData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shortName;
	private String linkUrl;
	private String imageUrl;
	/**
	 * Kept separate from imageUrl; nothing here falls back to imageUrl when this is null.
	 */
	private String selectedImageUrl;
	private String menuType;

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSelectedImageUrl() {
		return selectedImageUrl;
	}

	public void setSelectedImageUrl(String selectedImageUrl) {
		this.selectedImageUrl = selectedImageUrl;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}
}
