/*
 * A Camera whose constructor only stores the given name, uid, user and password in inherited
 * fields.
 */
package com.belrilor.P2P;

import com.tutk.IOTC.Camera;

/**
 * A P2P camera of the app's list.
 */
public class MyCamera extends Camera
{
	public MyCamera(String name, String uid, String user, String pwd)
	{
		this.name = name;
		this.uid = uid;
		this.user = user;
		this.pwd = pwd;
	}
}
