/*
 * Names the request kinds, one for each RestService call except download.
 */
package com.zenvotix.appcross.net;

enum HttpMethod
{
   GET,
   POST,
   POST_RAW,
   PUT,
   PUT_RAW,
   DELETE,
   UPLOAD
}
