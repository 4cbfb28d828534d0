// Stand-in for the Baidu location client: the app declares one but never makes or uses it.
package com.baidu.location;

public class LocationClient {
}
