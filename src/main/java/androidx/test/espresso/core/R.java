package androidx.test.espresso.core;

/** Resources for espresso-core. */
public final class R {

  private R() {}

  public static final class style {
    public static int WhiteBackgroundDialogTheme = 0x7f0a000a;

    public static int WhiteBackgroundTheme = 0x7f0a000b;

    private style() {}
  }

}
