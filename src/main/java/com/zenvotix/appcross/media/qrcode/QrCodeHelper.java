/*
 * Launches the QR scanning CaptureActivity for a result, using the scan_request_code integer
 * resource as request code, so the scan comes back to the given BaseActivity's onActivityResult.
 */
package com.zenvotix.appcross.media.qrcode;

import android.content.Intent;

import com.zenvotix.appcross.R;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.media.qrcode.zxing.activity.CaptureActivity;

public class QrCodeHelper
{
   private BaseActivity mBaseActivity = null;

   public QrCodeHelper(BaseActivity baseActivity)
   {
      this.mBaseActivity = baseActivity;
   }

   public void startScan()
   {
      Intent openCameraIntent = new Intent(mBaseActivity,CaptureActivity.class);
      mBaseActivity.startActivityForResult(openCameraIntent, mBaseActivity.getResources().getInteger(R.integer.scan_request_code));
   }
}
