/*
 * Plain data holder for one activity entry: twelve String fields, each with one getter and one
 * setter and no other logic.
 */
package com.action.hzzq.adapter;

public class MainAcitvityListInfo
{

	/**
	 * No field has an initializer, so each getter returns null until its setter has been called;
	 * no value is checked or converted.
	 */
	private String activity_user_logo, activity_id, activity_name, sport_name,
			activity_logo, activity_user_guid, activity_dtime, activity_Status,
			temperature, address, is_offical, offset_id;

	/**
	 * The accessor names use a lowercase s while the field is activity_Status; both refer to the
	 * same value.
	 */
	public String getActivity_status()
	{
		return activity_Status;
	}

	public void setActivity_status(String activity_status)
	{
		this.activity_Status = activity_status;
	}

	public String getTemperature()
	{
		return temperature;
	}

	public void setTemperature(String temperature)
	{
		this.temperature = temperature;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getIs_offical()
	{
		return is_offical;
	}

	public void setIs_offical(String is_offical)
	{
		this.is_offical = is_offical;
	}

	/**
	 * Stored and returned exactly as given, like every other field here.
	 */
	public String getOffset_id()
	{
		return offset_id;
	}

	public void setOffset_id(String offset_id)
	{
		this.offset_id = offset_id;
	}

	public String getActivity_user_logo()
	{
		return activity_user_logo;
	}

	public void setActivity_user_logo(String activity_user_logo)
	{
		this.activity_user_logo = activity_user_logo;
	}

	public String getActivity_id()
	{
		return activity_id;
	}

	public void setActivity_id(String activity_id)
	{
		this.activity_id = activity_id;
	}

	public String getActivity_name()
	{
		return activity_name;
	}

	public void setActivity_name(String activity_name)
	{
		this.activity_name = activity_name;
	}

	public String getSport_name()
	{
		return sport_name;
	}

	public void setSport_name(String sport_name)
	{
		this.sport_name = sport_name;
	}

	public String getActivity_logo()
	{
		return activity_logo;
	}

	public void setActivity_logo(String activity_logo)
	{
		this.activity_logo = activity_logo;
	}

	public String getActivity_user_guid()
	{
		return activity_user_guid;
	}

	public void setActivity_user_guid(String activity_user_guid)
	{
		this.activity_user_guid = activity_user_guid;
	}

	public String getActivity_dtime()
	{
		return activity_dtime;
	}

	public void setActivity_dtime(String activity_dtime)
	{
		this.activity_dtime = activity_dtime;
	}

}
