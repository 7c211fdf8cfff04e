package com.lorberen.client.library_ptruigrowth;

public final class R {

    private R() {}

    public static final class string {
        public static final int app_name = 0x7f10003d;
        private string() {}
    }

    public static final class anim {
        public static final int growth_circling = 0x7f01001a;
        private anim() {}
    }

    public static final class drawable {
        public static final int growth_anim = 0x7f080135;
        public static final int growth_anim_01 = 0x7f080136;
        public static final int growth_anim_02 = 0x7f080137;
        public static final int growth_anim_03 = 0x7f080138;
        public static final int growth_anim_04 = 0x7f080139;
        public static final int growth_anim_05 = 0x7f08013a;
        public static final int growth_anim_06 = 0x7f08013b;
        public static final int growth_anim_07 = 0x7f08013c;
        public static final int growth_anim_08 = 0x7f08013d;
        public static final int growth_anim_09 = 0x7f08013e;
        public static final int growth_anim_10 = 0x7f08013f;
        public static final int growth_anim_11 = 0x7f080140;
        public static final int growth_anim_12 = 0x7f080141;
        public static final int growth_anim_13 = 0x7f080142;
        public static final int growth_anim_14 = 0x7f080143;
        public static final int growth_anim_15 = 0x7f080144;
        public static final int growth_anim_16 = 0x7f080145;
        public static final int growth_anim_17 = 0x7f080146;
        public static final int growth_anim_18 = 0x7f080147;
        public static final int growth_anim_19 = 0x7f080148;
        public static final int growth_anim_20 = 0x7f080149;
        public static final int growth_circle = 0x7f08014a;
        private drawable() {}
    }

    public static final class layout {
        public static final int layout_weplant_growth = 0x7f0c010e;
        private layout() {}
    }

    public static final class id {
        public static final int iv_circle = 0x7f0901f2;
        public static final int iv_growth = 0x7f0901fb;
        private id() {}
    }
}
