/*
 * Holds one activity list item: ids and image references as strings, start and end as Date, counts
 * and state as Integer, and the collect and like flags as Boolean. Every field is a reference type
 * that starts as null, so null means "not set" and callers must check it before unboxing. The
 * accessors are plain get/set pairs that keep the m prefix, as in getmID.
 */
package com.action.hzzq.model;

import java.util.Date;

public class ActivityListItemModel {

	private String mID = null;//活动id
	private String mImageURL = null;//活动图片地址
	private String mImageLocal = null;//活动图片名称
	private String mImageGUID = null;
	/**
	 * Date objects are stored and returned by reference, so changing a returned Date also changes
	 * this item's time.
	 */
	private Date mStartTime = null;//活动开始时间
	private Date mEndTime = null;//活动结束时间
	/**
	 * Integer rather than int lets the value be absent; auto-unboxing a null here into an int
	 * throws NullPointerException.
	 */
	private Integer mState = null;//活动结果的状态
	private Integer mPeopleCount = null;//活动人数
	private Integer mCollectCount = null;//收藏人数
	private Integer mLikeCount = null;//喜欢人数
	private Integer mSporteType = null;//运动类型
	private String mType = null;//活动类型

	/**
	 * Boolean rather than boolean, so a null flag is distinct from false; using a null in an if
	 * condition unboxes it and throws.
	 */
	private Boolean mIsCollect = null;//是否收藏
	private Boolean mIsLike = null;//是否喜欢

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public String getmImageURL() {
		return mImageURL;
	}

	public void setmImageURL(String mImageURL) {
		this.mImageURL = mImageURL;
	}

	public String getmImageLocal() {
		return mImageLocal;
	}

	public void setmImageLocal(String mImageLocal) {
		this.mImageLocal = mImageLocal;
	}

	public String getmImageGUID() {
		return mImageGUID;
	}

	public void setmImageGUID(String mImageGUID) {
		this.mImageGUID = mImageGUID;
	}

	public Date getmStartTime() {
		return mStartTime;
	}

	public void setmStartTime(Date mStartTime) {
		this.mStartTime = mStartTime;
	}

	public Date getmEndTime() {
		return mEndTime;
	}

	public void setmEndTime(Date mEndTime) {
		this.mEndTime = mEndTime;
	}

	public Integer getmState() {
		return mState;
	}

	public void setmState(Integer mState) {
		this.mState = mState;
	}

	public Integer getmPeopleCount() {
		return mPeopleCount;
	}

	public void setmPeopleCount(Integer mPeopleCount) {
		this.mPeopleCount = mPeopleCount;
	}

	public Integer getmCollectCount() {
		return mCollectCount;
	}

	public void setmCollectCount(Integer mCollectCount) {
		this.mCollectCount = mCollectCount;
	}

	public Integer getmLikeCount() {
		return mLikeCount;
	}

	public void setmLikeCount(Integer mLikeCount) {
		this.mLikeCount = mLikeCount;
	}

	public Integer getmSporteType() {
		return mSporteType;
	}

	public void setmSporteType(Integer mSporteType) {
		this.mSporteType = mSporteType;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public Boolean getmIsCollect() {
		return mIsCollect;
	}

	public void setmIsCollect(Boolean mIsCollect) {
		this.mIsCollect = mIsCollect;
	}

	public Boolean getmIsLike() {
		return mIsLike;
	}

	public void setmIsLike(Boolean mIsLike) {
		this.mIsLike = mIsLike;
	}
}
