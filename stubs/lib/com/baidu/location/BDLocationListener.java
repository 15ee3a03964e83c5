/* Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), which no registry
   serves: the project only extends it and never receives a location, so it declares nothing. */
package com.baidu.location;

public interface BDLocationListener {
}
