package com.solnevik.pdf;

/**
 * 阅读器的页数回调。
 */
public interface PDFPageChangeListener {

	/** 文档打开后的总页数 */
	void pageCount(int count);

	/** 当前页变化 */
	void pageChange(int page);
}
