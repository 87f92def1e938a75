package com.tencent.hardcoder.app2sys;

public final class R {

  public static final class string {
    public static final int app_name = 0x7f0f009a;

    private string() {}
  }

  private R() {}
}
