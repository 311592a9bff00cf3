package com.valnovo.library;

public final class R {
    public static final class attr {
        /** Boolean that indicates if swipe list open when you performed long click on item */
        public static final int swipeOpenOnLongPress = 0x7f01000e;
        /** Animation time when the RowItem is opening */
        public static final int swipeAnimationTime = 0x7f01000f;
        /** Offset in pixels for the right of the SwipeListView[end screen] */
        public static final int swipeOffsetLeft = 0x7f010010;
        /** Offset in pixels for the left of the SwipeListView[end screen] */
        public static final int swipeOffsetRight = 0x7f010011;
        /** Boolean that indicates if all item is closed when user click on ListView */
        public static final int swipeCloseAllItemsWhenMoveList = 0x7f010012;
        /** Assign the id of the RowFrontView */
        public static final int swipeFrontView = 0x7f010013;
        /** Assign the id of the RowBackView */
        public static final int swipeBackView = 0x7f010014;
        /** Default action when user perform click without swipe */
        public static final int swipeMode = 0x7f010015;
        /** Action to launch on left side when user performed left swipe */
        public static final int swipeActionLeft = 0x7f010016;
        /** Action to launch on right side when user performed right swipe */
        public static final int swipeActionRight = 0x7f010017;
        /** Drawable that indicate the checked state of the RowItem */
        public static final int swipeDrawableChecked = 0x7f010018;
        /** Drawable that indicate the unchecked state of the RowItem */
        public static final int swipeDrawableUnchecked = 0x7f010019;
    }
    public static final class color {
        public static final int black=0x7f050003;
        public static final int dark_slate_gray=0x7f050000;
        public static final int gray_1=0x7f050002;
        public static final int gray_2=0x7f050001;
    }
    public static final class dimen {
        public static final int height_list=0x7f060000;
    }
    public static final class drawable {
        public static final int action_bar_icon_discard=0x7f020070;
        public static final int action_bar_icon_settings=0x7f020071;
        public static final int choice_selected=0x7f02008d;
        public static final int choice_unselected=0x7f02008e;
        public static final int costum_progress_bar=0x7f0200d0;
        public static final int ic_launcher=0x7f0200e0;
        public static final int ic_pulltorefresh_arrow=0x7f0200e5;
    }
    public static final class id {
        public static final int both=0x7f04000e;
        public static final int choice=0x7f040010;
        public static final int dismiss=0x7f040011;
        public static final int left=0x7f04000a;
        public static final int load_more_footer=0x7f0400fa;
        public static final int load_more_progressBar=0x7f0400fc;
        public static final int menu_delete=0x7f040134;
        public static final int menu_settings=0x7f040133;
        public static final int none=0x7f04000f;
        public static final int pull_to_refresh_header=0x7f04010c;
        public static final int pull_to_refresh_image=0x7f04010e;
        public static final int pull_to_refresh_progress=0x7f04010d;
        public static final int pull_to_refresh_text=0x7f04010f;
        public static final int pull_to_refresh_updated_at=0x7f040110;
        public static final int reveal=0x7f040012;
        public static final int right=0x7f04000b;
        public static final int top_line=0x7f0400fb;
    }
    public static final class layout {
        public static final int load_more_footer=0x7f03003b;
        public static final int pull_to_refresh_header=0x7f030041;
    }
    public static final class menu {
        public static final int menu_app=0x7f0b0000;
        public static final int menu_choice_items=0x7f0b0001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int pull_to_refresh_pull_label=0x7f070001;
        public static final int pull_to_refresh_refreshing_label=0x7f070003;
        public static final int pull_to_refresh_release_label=0x7f070002;
        public static final int pull_to_refresh_tap_label=0x7f070004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int ListBackContent=0x7f080002;
    }
    public static final class styleable {
        /** Attributes that can be used with a SwipeListView. */
        public static final int[] SwipeListView = {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
    }
}
