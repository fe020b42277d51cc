// Stand-in for the second location SDK's client: the app only declares a field of this type.
package com.baidu.location;

public class LocationClient {
}
