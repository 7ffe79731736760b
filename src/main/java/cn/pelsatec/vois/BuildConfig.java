package cn.pelsatec.vois;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
