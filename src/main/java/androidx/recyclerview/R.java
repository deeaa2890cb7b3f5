package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130772450;
        public static final int fastScrollHorizontalThumbDrawable = 2130772451;
        public static final int fastScrollHorizontalTrackDrawable = 2130772452;
        public static final int fastScrollVerticalThumbDrawable = 2130772453;
        public static final int fastScrollVerticalTrackDrawable = 2130772454;
        public static final int layoutManager = 2130772618;
        public static final int recyclerViewStyle = 2130772936;
        public static final int reverseLayout = 2130772942;
        public static final int spanCount = 2130773000;
        public static final int stackFromEnd = 2130773011;
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165335;
        public static final int fastscroll_margin = 2131165336;
        public static final int fastscroll_minimum_range = 2131165337;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165346;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165347;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165348;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131362265;
    }

    public static final class styleable {
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        static {
            RecyclerView = new int[]{16842948, 16842987, 16842993, attr.fastScrollEnabled, attr.fastScrollHorizontalThumbDrawable, attr.fastScrollHorizontalTrackDrawable, attr.fastScrollVerticalThumbDrawable, attr.fastScrollVerticalTrackDrawable, attr.layoutManager, attr.reverseLayout, attr.spanCount, attr.stackFromEnd};
        }

    }
}
