/*
 * Serializable holder for six string values with plain getters and setters, each setter simply
 * stores its argument. Nothing is validated or derived, so a getter returns what its setter last
 * stored, or null if never set.
 */
package com.mivator.jiujiugk.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape and adding or
 * removing fields changes it.
 */
public class ModelTech implements Serializable{
	private String title;
	private String zhuanjia;
	private String yiyuan;
	/**职称 */
	private String zhicheng;
	private String videost;
	private String nrurl;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getZhuanjia() {
		return zhuanjia;
	}
	public void setZhuanjia(String zhuanjia) {
		this.zhuanjia = zhuanjia;
	}
	public String getYiyuan() {
		return yiyuan;
	}
	public void setYiyuan(String yiyuan) {
		this.yiyuan = yiyuan;
	}
	public String getZhicheng() {
		return zhicheng;
	}
	public void setZhicheng(String zhicheng) {
		this.zhicheng = zhicheng;
	}
	public String getVideost() {
		return videost;
	}
	public void setVideost(String videost) {
		this.videost = videost;
	}
	public String getNrurl() {
		return nrurl;
	}
	public void setNrurl(String nrurl) {
		this.nrurl = nrurl;
	}
}
