package com.drarelix.agnag.online.wx.api;

import android.os.Bundle;

public abstract class BaseResp {
  public int errCode;
  public String errStr;

  public abstract boolean checkArgs();

  public void fromBundle(Bundle bundle) {
    this.errCode = bundle.getInt(new String(ResultKeys.ERR_CODE));
    this.errStr = bundle.getString(new String(ResultKeys.ERR_STR));
  }

  public abstract int getType();

  public void toBundle(Bundle bundle) {
    bundle.putInt(new String(ResultKeys.TYPE), getType());
    bundle.putInt(new String(ResultKeys.ERR_CODE), this.errCode);
    bundle.putString(new String(ResultKeys.ERR_STR), this.errStr);
  }
}
