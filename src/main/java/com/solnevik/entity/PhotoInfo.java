package com.solnevik.entity;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int imageId;
	/** "file://" 开头的地址 */
	private String pathFile;
	/** 文件的绝对路径 */
	private String pathAbsolute;
	private String fileName;
	/**
	 * Starts unselected; changing it on an instance that sits in a shared list changes it for
	 * every holder of that list.
	 */
	private boolean choose = false;
	/** 宽、高 */
	private int[] widthAndHeight;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getPathFile() {
		return pathFile;
	}

	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}

	public String getPathAbsolute() {
		return pathAbsolute;
	}

	public void setPathAbsolute(String pathAbsolute) {
		this.pathAbsolute = pathAbsolute;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public int[] getWidthAndHeight() {
		return widthAndHeight;
	}

	public void setWidthAndHeight(int[] widthAndHeight) {
		this.widthAndHeight = widthAndHeight;
	}
}
