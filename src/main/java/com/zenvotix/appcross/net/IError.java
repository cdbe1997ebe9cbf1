/*
 * Callback for an HTTP reply outside the success range, given its status code and message.
 */
package com.zenvotix.appcross.net;

public interface IError
{
   void onError(int errCode, String errMessage);
}
