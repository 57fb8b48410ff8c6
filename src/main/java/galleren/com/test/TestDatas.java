/*
 * Fixed media addresses for trying playback: three .m3u8 playlists that differ only by a 360p,
 * 480p or 720p suffix, plus single MP4, MP3 and .m3u8 addresses. The fields are public, static and
 * not final, so any code can reassign them.
 */
package galleren.com.test;

import java.util.ArrayList;
import java.util.List;

/**
 * 一些要用到的视频源地址
 */
public class TestDatas {
	/**
	 * getUrls returns these entries in this order.
	 */
	public static String[] urls = {
			"http://stream-test.example/test/orgs/orgc/knowledge/video/201606/1d1154c9-6ec2-4eee-8542-60c17acbd515_9756055547_360p_enc.m3u8",
			"http://stream-test.example/test/orgs/orgc/knowledge/video/201606/1d1154c9-6ec2-4eee-8542-60c17acbd515_8787617129_480p_enc.m3u8",
			"http://stream-test.example/test/orgs/orgc/knowledge/video/201606/1d1154c9-6ec2-4eee-8542-60c17acbd515_1737836203_720p_enc.m3u8" };

	public static String mp4Url = "http://media.example/coursewarefiles/orga/files/201508/37e10e55ce959a9db2044cd31beb40d2dad32496df5e26eb8f427d6370d9d425.mp4";
	public static String mp3Url = "http://media-cn.example/knowledgefiles/orgb/videos/201606/b4c276f34ccb4a6d8608476cf33b8493.mp3";
	public static String urlDelay = "http://media-cn.example/knowledgefiles/orgb/videos/201608/3353d9f1d876474c8fcc5f3cd5b70d04.m3u8";


	//test url
	public static String remoteUrl = "http://media.example/microcoursewarefiles/demo1/files/201605/5e566f93bf061ab0e9a42be329a01b0b91e06f1d47c7aea63faaad6250613a24.m3u8";
	public static String newUrl = "http://media.example/coursefiles/demo1/videos/201409/d5c57865cc30a19c192f4a73c941c3b8eda03b21c1d99d38d2c93217bf5eab04.m3u8";
	public static String brokenUrl = "http://media.example/coursewarefiles/demo1/files/201608/67447a33427041b14c1ac9f82f5f0dce39fe6b9540a727c917cca50b2b7f5918.m3u8";

	//视频列表
	public List<String> getUrls() {
		// Builds a new list on each call, so adding to or removing from the result leaves the
		// array unchanged. Assigning into the array changes what later calls return.
		List<String> sourceUrls = new ArrayList<String>();
		for (int i = 0; i < urls.length; i++) {
			sourceUrls.add(urls[i]);
		}
		return sourceUrls;
	}
}
