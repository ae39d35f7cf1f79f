package com.drarelix.agnag.online.wx.api;

import android.os.Bundle;

/**
 * A pay result read from a Bundle. Its type is always 1, and checkArgs never refuses it.
 */
public class PayResp extends BaseResp {
  public String prepayId;

  public PayResp(Bundle bundle) {
    fromBundle(bundle);
  }

  @Override
  public boolean checkArgs() {
    return true;
  }

  @Override
  public void fromBundle(Bundle bundle) {
    super.fromBundle(bundle);
    // The key must keep the plug-in's bytes. If it differs, Bundle.getString finds nothing and
    // prepayId stays null.
    this.prepayId = bundle.getString(new String(ResultKeys.PREPAY_ID));
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public void toBundle(Bundle bundle) {
    super.toBundle(bundle);
    bundle.putString(new String(ResultKeys.PREPAY_ID), this.prepayId);
  }
}
