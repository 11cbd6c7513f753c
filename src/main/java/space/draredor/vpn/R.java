package space.draredor.vpn;

public final class R {

    private R() {}

    public static final class string {

        private string() {}

        public static int app_name = 2131689502;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;
    }

    public static final class drawable {

        private drawable() {}

        public static int ic_launcher_background = 2131165328;

        public static int ic_launcher_foreground = 2131165329;
    }

    public static final class xml {

        private xml() {}

        public static int backup_rules = 2131886080;

        public static int data_extraction_rules = 2131886081;
    }

    public static final class style {

        private style() {}

        public static int Theme_DrareDor = 2131755640;
    }
}
