package com.fenritro.games.android.wordpizza;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int app_icon = 2131755009;
        public static int app_icon_round = 2131755010;
        public static int ic_launcher_background = 2131755013;
        public static int ic_launcher_foreground = 2131755015;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131951715;

        private string() {}
    }
}
