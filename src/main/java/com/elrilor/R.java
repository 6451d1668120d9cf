package com.elrilor;

public final class R {
    public static final class attr {
        public static final int animation_duration=0x7f010026;
        public static final int bottom_layout=0x7f010024;
        public static final int breakline=0x7f010006;
        public static final int horizontal_spacing=0x7f010003;
        public static final int layout_spacing=0x7f010005;
        public static final int overlap_ratio=0x7f010027;
        public static final int slideable_to_bottom=0x7f010029;
        public static final int slideable_to_top=0x7f010028;
        public static final int top_layout=0x7f010025;
        public static final int vertical_spacing=0x7f010004;
    }
    public static final class styleable {
        public static final int[] FlowLayout={
            0x7f010003, 0x7f010004
        };
        public static final int[] FlowLayout_LayoutParams={
            0x7f010005, 0x7f010006
        };
        public static final int FlowLayout_LayoutParams_breakline=1;
        public static final int FlowLayout_LayoutParams_layout_spacing=0;
        public static final int FlowLayout_horizontal_spacing=0;
        public static final int FlowLayout_vertical_spacing=1;
        public static final int[] PanelsLayout={
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
            0x7f010028, 0x7f010029
        };
        public static final int PanelsLayout_animation_duration=2;
        public static final int PanelsLayout_bottom_layout=0;
        public static final int PanelsLayout_overlap_ratio=3;
        public static final int PanelsLayout_slideable_to_bottom=5;
        public static final int PanelsLayout_slideable_to_top=4;
        public static final int PanelsLayout_top_layout=1;
    }
    public static final class id {
        public static final int description=0x7f0e00eb;
        public static final int editText1=0x7f0e0074;
        public static final int editText2=0x7f0e0075;
        public static final int editText3=0x7f0e0076;
        public static final int editText4=0x7f0e0077;
        public static final int error=0x7f0e0078;
        public static final int passcodeTitle=0x7f0e0073;
    }
    public static final class layout {
        public static final int check_passcode_activity=0x7f03000c;
        public static final int passcode_setter_activity=0x7f030027;
    }
    public static final class string {
        public static final int com_crashlytics_android_build_id=0x7f0c0044;
        public static final int confirm_passcode=0x7f0c0061;
        public static final int conflictPasscodes=0x7f0c0063;
        public static final int enter_passcode=0x7f0c007b;
        public static final int passcodeDescription=0x7f0c00df;
        public static final int passcode_and_confimation_not_the_same=0x7f0c00e0;
        public static final int passcode_description=0x7f0c00e1;
        public static final int passcode_error=0x7f0c00e2;
        public static final int passcode_incorrect=0x7f0c00e3;
    }
}
