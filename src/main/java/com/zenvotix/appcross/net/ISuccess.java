/*
 * Receives a successful request's result as a string.
 */
package com.zenvotix.appcross.net;

public interface ISuccess
{
   void onSuccess(String response);
}
