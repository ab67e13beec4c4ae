/*
 * Plain holder for one recommendation entry: three ints and three strings with matching getters
 * and setters. Nothing is validated; ints stay 0 and strings null until their setters run.
 */
package com.mivator.jiujiugk.model;

public class ModelTechnologyRecommend{
	/**
	 * Fields are package-private, so code in the same package can read or write them without the
	 * accessors.
	 */
	int id;//推荐id
	int type;//类型
	int videoid;//视频id
	String litpic;//封面图
	String savedName;//推荐标题
	String videourl;//视频播放地址
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVideoid() {
		return videoid;
	}

	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getSavedName() {
		return savedName;
	}

	public void setSavedName(String savedName) {
		this.savedName = savedName;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}
}
