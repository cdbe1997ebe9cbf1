/*
 * Brackets a request: onRequestStart before the call is sent, and onRequestEnd once it finishes or
 * fails.
 */
package com.zenvotix.appcross.net;

//请求开始与结束的回调
public interface IRequest
{
   void onRequestStart();

   void onRequestEnd();
}
