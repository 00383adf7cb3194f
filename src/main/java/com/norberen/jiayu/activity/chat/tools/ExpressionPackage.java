/*
 * Maps emoji tokens such as "[开心]" to drawable resources and source names through three static
 * arrays that are kept in step by index. Lookups by token scan the name array linearly and return
 * the entry at the same position in another array, so the first match wins. Lookup by position
 * indexes the name array directly.
 */
package com.norberen.jiayu.activity.chat.tools;

import com.norberen.jiayuclient.R;

public class ExpressionPackage {
    /**
     * Drawable ids in the same order as the token and source-name arrays; position i here must
     * correspond to position i there.
     */
    private static final int []ExpressionSourceArray = {
            R.drawable.nsdk_drawable_rg_route_desc_end_point, com.norberen.jiayuclient.R.drawable.wq002, com.norberen.jiayuclient.R.drawable.lw003, com.norberen.jiayuclient.R.drawable.zj004,
            R.drawable.nsdk_drawable_rg_route_desc_bg_above, com.norberen.jiayuclient.R.drawable.yw006, R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight, com.norberen.jiayuclient.R.drawable.qiang008, com.norberen.jiayuclient.R.drawable.tu009, R.drawable.nsdk_drawable_rg_ic_turn_right_side_s, R.drawable.nsdk_drawable_rg_progressbar_raster_first,
            R.drawable.nsdk_drawable_rg_btn_zoom_out_normal_night, com.norberen.jiayuclient.R.drawable.ruo013, com.norberen.jiayuclient.R.drawable.zan014, com.norberen.jiayuclient.R.drawable.qian015, com.norberen.jiayuclient.R.drawable.zy016, R.drawable.nsdk_drawable_rg_ic_turn_left_back, com.norberen.jiayuclient.R.drawable.shui018, R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night,
            R.drawable.nsdk_drawable_rg_ic_speed_1_night, com.norberen.jiayuclient.R.drawable.pen021, R.drawable.nsdk_drawable_rg_ic_turn_ring, R.drawable.nsdk_drawable_rg_route_desc_bg_below,
            com.norberen.jiayuclient.R.drawable.zhm024, com.norberen.jiayuclient.R.drawable.mg025, R.drawable.nsdk_drawable_rg_ic_speed_2, com.norberen.jiayuclient.R.drawable.xs027, com.norberen.jiayuclient.R.drawable.qn028, R.drawable.nsdk_drawable_rg_ic_turn_left_back_s, R.drawable.nsdk_drawable_rg_space_search_parking_disabled, R.drawable.nsdk_drawable_rg_ic_turn_dest, R.drawable.nsdk_drawable_rg_popup_pointer_button, R.drawable.nsdk_drawable_rg_ic_search_space_night, R.drawable.nsdk_drawable_rg_popup_bg, R.drawable.nsdk_drawable_rg_ic_turn_left_front, com.norberen.jiayuclient.R.drawable.yy036, R.drawable.nsdk_drawable_rg_main_auxiliary_switch,
            R.drawable.nsdk_drawable_rg_ic_rem_dist, com.norberen.jiayuclient.R.drawable.ye039, com.norberen.jiayuclient.R.drawable.ts040, R.drawable.nsdk_drawable_rg_ic_rem_time, com.norberen.jiayuclient.R.drawable.wx042, R.drawable.nsdk_drawable_rg_ic_turn_ring_out, R.drawable.nsdk_drawable_rg_next_road_progressbar};
    /**
     * Source names by position, returned by getExpressionSourceName.
     */
    private static final String []ExpressionSourceNameArray={"kx001","wq002","lw003","zj004","kf005","yw006","fn007","qiang008","tu009","hx010","ka011","bs012","ruo013","zan014","qian015","zy016","han017","shui018","aini019","dp020","pen021","hx022","ku023","zhm024"
        ,"mg025","dx026","xs027","qn028","hh029","lh030","gh031","jx032","dk033","jq034","hh035","yy036","jiong037","cb038","ye039","ts040","ch041","wx042","hy043","jk044"};
    /**
     * Tokens as they appear in message text. Both lookup loops run over this array's length, so
     * the other two arrays must be at least as long.
     */
    private static final String []ExpressionNameArray={"[开心]","[委屈]","[礼物]","[惊恐]","[咖啡]","[疑问]","[生气]","[很强]","[狂吐]","[呼呼]","[可爱]","[鄙视]","[很弱]","[真棒]","[钱币]","[勉强]","[流汗]","[睡觉]","[爱你]","[灯泡]","[我喷]","[阴险]","[好酷]","[大怒]","[玫瑰]","[笑靥]","[滑稽]","[亲你]","[好冷]","[黑线]","[狂汗]","[惊哭]","[大哭]","[金钱]","[哈哈]","[音乐]","[难过]","[乖乖]","[胜利]","[吐舌]","[彩虹]","[呵呵]","[咦咦]","[惊讶]"};

    /**
     * Returns the drawable for an exact token match, or 0 when nothing matches, which is not a
     * valid resource id. A null name throws NullPointerException.
     */
    public static int getExpressionResource(String emojiName){
        for(int i=0;i<ExpressionNameArray.length;i++)
        {
        if(emojiName.equals(ExpressionNameArray[i])){
            return ExpressionSourceArray[i];
        }
        }
        return 0;
    }
    /**
     * There is no bounds check: a position outside the name array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getExpressionName(int position){
        return ExpressionNameArray[position] ;
    }

    /**
     * Returns the internal array itself, so a caller writing into it changes the table for every
     * later lookup.
     */
    public static int[] getExpressionSourceArray() {
        return ExpressionSourceArray;
    }

    /**
     * Also returns the internal token array itself rather than a copy.
     */
    public static String[] getExpressionNameArray() {
        return ExpressionNameArray;
    }
    /**
     * Scans the same way as getExpressionResource but returns the source name, or an empty string
     * when the token is unknown.
     */
    public static String getExpressionSourceName(String expressionName){
        for(int i=0;i<ExpressionNameArray.length;i++)
        {
            if(expressionName.equals(ExpressionNameArray[i])){
                return ExpressionSourceNameArray[i];
            }
        }
        return "";
    }
}
