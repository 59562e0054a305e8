// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves.
// Holds one location result: its type and the city name of the address.
package com.baidu.location;

public class BDLocation {

	/** 卫星定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;
	/** 定位失败（无法获取有效定位依据） */
	public static final int TypeCriteriaException = 62;

	private int locType = TypeCriteriaException;
	private String city;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
