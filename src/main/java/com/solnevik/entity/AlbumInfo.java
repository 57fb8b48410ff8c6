package com.solnevik.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 相册（同一目录的图片）：封面与图片列表
 */
public class AlbumInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain int with no uniqueness check here.
	 */
	private int imageId;
	/** 封面 "file://" 地址 */
	private String pathFile;
	/** 封面绝对路径 */
	private String pathAbsolute;
	private String nameAlbum;
	/**
	 * PhotoInfo is Serializable, so the whole album, list included, can be serialized as long as
	 * the list's own implementation is serializable.
	 */
	private List<PhotoInfo> list;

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

	public String getNameAlbum() {
		return nameAlbum;
	}

	public void setNameAlbum(String nameAlbum) {
		this.nameAlbum = nameAlbum;
	}

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
