package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int coordinatorLayoutStyle = 2130903422;
        public static int keylines = 2130903723;
        public static int layout_anchor = 2130903740;
        public static int layout_anchorGravity = 2130903741;
        public static int layout_behavior = 2130903742;
        public static int layout_dodgeInsetEdges = 2130903791;
        public static int layout_insetEdge = 2130903801;
        public static int layout_keyline = 2130903802;
        public static int statusBarBackground = 2130904200;
    }

    public static final class id {
        private id() {}

        public static int bottom = 2131296389;
        public static int end = 2131296543;
        public static int left = 2131296652;
        public static int none = 2131296754;
        public static int right = 2131296829;
        public static int start = 2131296913;
        public static int top = 2131296990;
    }

    public static final class style {
        private style() {}

        public static int Widget_Support_CoordinatorLayout = 2131952865;
    }

    public static final class styleable {
        private styleable() {}

        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] CoordinatorLayout = {2130903723, 2130904200};
        public static int[] CoordinatorLayout_Layout = {16842931, 2130903740, 2130903741, 2130903742,
                2130903791, 2130903801, 2130903802};
    }
}
