/*
 * Callback for a request that ended without any HTTP reply; no details are passed.
 */
package com.zenvotix.appcross.net;

public interface IFailure
{
   void onFailure();
}
