package q.rorbin.verticaltablayout;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int indicator_color = 0x7f04020b;

    public static final int indicator_corners = 0x7f04020c;

    public static final int indicator_gravity = 0x7f04020d;

    public static final int indicator_width = 0x7f04020e;

    public static final int tab_height = 0x7f0403d5;

    public static final int tab_margin = 0x7f0403d6;

    public static final int tab_mode = 0x7f0403d7;
  }

  public static final class color {
    private color() {}

    public static final int colorAccent = 0x7f060051;

    public static final int colorPrimary = 0x7f060052;

    public static final int colorPrimaryDark = 0x7f060053;
  }

  public static final class drawable {
    private drawable() {}

    public static final int man_01_none = 0x7f0800b8;

    public static final int man_01_pressed = 0x7f0800b9;

    public static final int man_02_none = 0x7f0800ba;

    public static final int man_02_pressed = 0x7f0800bb;

    public static final int man_03_none = 0x7f0800bc;

    public static final int man_03_pressed = 0x7f0800bd;

    public static final int man_04_none = 0x7f0800be;

    public static final int man_04_pressed = 0x7f0800bf;
  }

  public static final class id {
    private id() {}

    public static final int fill = 0x7f0a015c;

    public static final int fixed = 0x7f0a0161;

    public static final int left = 0x7f0a01b4;

    public static final int right = 0x7f0a0268;

    public static final int scrollable = 0x7f0a027d;
  }

  public static final class layout {
    private layout() {}

    public static final int item_qtabview = 0x7f0d005a;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f110054;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] VerticalTabLayout = { 0x7f04020b, 0x7f04020c, 0x7f04020d, 0x7f04020e, 0x7f0403d5, 0x7f0403d6, 0x7f0403d7 };

    public static final int VerticalTabLayout_indicator_color = 0;

    public static final int VerticalTabLayout_indicator_corners = 1;

    public static final int VerticalTabLayout_indicator_gravity = 2;

    public static final int VerticalTabLayout_indicator_width = 3;

    public static final int VerticalTabLayout_tab_height = 4;

    public static final int VerticalTabLayout_tab_margin = 5;

    public static final int VerticalTabLayout_tab_mode = 6;
  }
}
