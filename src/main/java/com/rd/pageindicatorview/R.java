package com.rd.pageindicatorview;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int color = 0x7f09008c;
        public static final int fill = 0x7f0900cf;
        public static final int off = 0x7f090147;
        public static final int scale = 0x7f090173;
        public static final int slide = 0x7f09019b;
        public static final int thinWorm = 0x7f0901c5;
        public static final int worm = 0x7f0901e4;
        public static final int swap = 0x7f0901b2;
        public static final int none = 0x7f09013f;
        public static final int drop = 0x7f0900c4;
        public static final int on = 0x7f090149;
        public static final int horizontal = 0x7f0900f3;
        public static final int auto = 0x7f090061;
        public static final int vertical = 0x7f0901d9;

        private id() {
        }
    }

    public static final class attr {
        public static final int piv_dynamicCount = 0x7f040166;
        public static final int piv_unselectedColor = 0x7f040170;
        public static final int piv_selectedColor = 0x7f04016e;
        public static final int piv_viewPager = 0x7f040171;
        public static final int piv_count = 0x7f040165;
        public static final int piv_orientation = 0x7f040168;
        public static final int piv_strokeWidth = 0x7f04016f;
        public static final int piv_scaleFactor = 0x7f04016c;
        public static final int piv_autoVisibility = 0x7f040164;
        public static final int piv_animationType = 0x7f040163;
        public static final int piv_animationDuration = 0x7f040162;
        public static final int piv_padding = 0x7f040169;
        public static final int piv_radius = 0x7f04016a;
        public static final int piv_select = 0x7f04016d;
        public static final int piv_rtl_mode = 0x7f04016b;
        public static final int piv_interactiveAnimation = 0x7f040167;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int PageIndicatorView_piv_viewPager = 15;
        public static final int PageIndicatorView_piv_autoVisibility = 2;
        public static final int PageIndicatorView_piv_unselectedColor = 14;
        public static final int[] PageIndicatorView = { 0x7f040162, 0x7f040163, 0x7f040164, 0x7f040165, 0x7f040166, 0x7f040167, 0x7f040168, 0x7f040169, 0x7f04016a, 0x7f04016b, 0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f04016f, 0x7f040170, 0x7f040171 };
        public static final int PageIndicatorView_piv_selectedColor = 12;
        public static final int PageIndicatorView_piv_animationDuration = 0;
        public static final int PageIndicatorView_piv_animationType = 1;
        public static final int PageIndicatorView_piv_radius = 8;
        public static final int PageIndicatorView_piv_padding = 7;
        public static final int PageIndicatorView_piv_interactiveAnimation = 5;
        public static final int PageIndicatorView_piv_scaleFactor = 10;
        public static final int PageIndicatorView_piv_rtl_mode = 9;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_orientation = 6;
        public static final int PageIndicatorView_piv_strokeWidth = 13;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_select = 11;

        private styleable() {
        }
    }
}
