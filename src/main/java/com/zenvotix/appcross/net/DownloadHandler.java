/*
 * Runs one streaming file download. It reports the start through IRequest, enqueues the download
 * call on the shared Retrofit service, and on a successful response hands the body to a
 * SaveFileTask on the thread-pool executor with the directory, extension and name. Non-2xx
 * responses go to IError with the status code and message, and transport failures go to IFailure;
 * in both cases IRequest.onRequestEnd follows. Each callback is optional and skipped when null.
 */
package com.zenvotix.appcross.net;

import android.os.AsyncTask;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class DownloadHandler
{
   private String mUrl = null;
   private Map<String, String> mParams = null;
   private String mDownloadDir = null;
   private String mExtension = null;

   private ISuccess mISuccess = null;
   private IRequest mIRequest = null;
   private IFailure mIFailure = null;
   private IError mIError = null;

   private String mName = null;

   DownloadHandler(String url,
                   Map<String, String> params,
                   String downloadDir,
                   String extension,
                   ISuccess iSuccess,
                   IRequest iRequest,
                   IFailure iFailure,
                   IError iError,
                   String name)
   {
      this.mUrl = url;
      this.mParams = params;
      this.mDownloadDir = downloadDir;
      this.mExtension = extension;
      this.mISuccess = iSuccess;
      this.mIRequest = iRequest;
      this.mIFailure = iFailure;
      this.mIError = iError;
      this.mName = name;
   }

   /**
    * enqueue runs the call asynchronously, so this returns at once and the callbacks below run
    * later on Android's main thread.
    */
   final void handleDownload()
   {
      if(mIRequest != null)
      {
         mIRequest.onRequestStart();
      }

      RestCreator.getRestService().download(mUrl, mParams)
            .enqueue(new Callback<ResponseBody>()
            {
               @Override
               public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
               {
                  // isSuccessful means a status code from 200 to 299.
                  if(response.isSuccessful())
                  {
                     final ResponseBody responseBody = response.body();
                     final SaveFileTask task = new SaveFileTask(mIRequest, mISuccess);

                     // The body is passed still open, and because download is marked @Streaming,
                     // the task reads it from the network rather than from a fully buffered copy.
                     task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                           mDownloadDir, mExtension, responseBody, mName);
                     if(task.isCancelled())
                     {
                        if(mIRequest != null)
                        {
                           mIRequest.onRequestEnd();
                        }
                     }
                  }
                  else
                  {
                     // For example, a 404 reply gives onError(404, the reply's message text).
                     if(mIError != null)
                     {
                        mIError.onError(response.code(), response.message());
                     }
                     if(mIRequest != null)
                     {
                        mIRequest.onRequestEnd();
                     }
                  }
               }

               @Override
               public void onFailure(Call<ResponseBody> call, Throwable t)
               {
                  if(mIFailure != null)
                  {
                     mIFailure.onFailure();
                  }
                  if(mIRequest != null)
                  {
                     mIRequest.onRequestEnd();
                  }
               }
            });
   }

}
